package net.minecraft.world.level.block;

/** Stand-in for Minecraft 1.20.1's LeavesBlock (not the real class). */
public class LeavesBlock extends Block {
}
