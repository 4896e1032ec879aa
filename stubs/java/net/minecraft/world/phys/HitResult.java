package net.minecraft.world.phys;

/** Stand-in for Minecraft 1.20.1's HitResult (not the real class): what the crosshair ray hit. */
public class HitResult {
}
