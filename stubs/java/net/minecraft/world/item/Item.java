package net.minecraft.world.item;

/** Stand-in for Minecraft 1.20.1's Item (not the real class). */
public class Item {
}
