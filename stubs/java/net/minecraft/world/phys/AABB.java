package net.minecraft.world.phys;

/** Stand-in for Minecraft 1.20.1's AABB (not the real class): a box's x and y extents, all the mod reads. */
public class AABB {
    public final double f_82288_, f_82289_, f_82291_, f_82292_;

    public AABB(double minX, double minY, double maxX, double maxY) {
        this.f_82288_ = minX;
        this.f_82289_ = minY;
        this.f_82291_ = maxX;
        this.f_82292_ = maxY;
    }
}
