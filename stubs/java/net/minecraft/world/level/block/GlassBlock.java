package net.minecraft.world.level.block;

/** Stand-in for Minecraft 1.20.1's GlassBlock (not the real class). */
public class GlassBlock extends Block {
}
