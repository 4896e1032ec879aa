package net.minecraft.world.level.block;

/** Stand-in for Minecraft 1.20.1's StainedGlassBlock (not the real class). */
public class StainedGlassBlock extends Block {
}
