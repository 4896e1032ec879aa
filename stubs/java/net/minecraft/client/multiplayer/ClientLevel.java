package net.minecraft.client.multiplayer;

import net.minecraft.world.level.Level;

/** Stand-in for Minecraft 1.20.1's ClientLevel (not the real class). */
public class ClientLevel extends Level {
}
