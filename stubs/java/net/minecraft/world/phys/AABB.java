package net.minecraft.world.phys;

/** Stand-in for Minecraft 1.20.1's AABB (not the real class): an axis-aligned box. */
public class AABB {
    public final double f_82288_, f_82289_, minZ, f_82291_, f_82292_, maxZ;

    public AABB(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        this.f_82288_ = minX;
        this.f_82289_ = minY;
        this.minZ = minZ;
        this.f_82291_ = maxX;
        this.f_82292_ = maxY;
        this.maxZ = maxZ;
    }
}
