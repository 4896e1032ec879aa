package net.minecraft.world.phys;

/** Stand-in for Minecraft 1.20.1's HitResult (not the real class): where the crosshair ray hit. */
public class HitResult {
    public final Vec3 location;

    public HitResult(Vec3 location) {
        this.location = location;
    }
}
