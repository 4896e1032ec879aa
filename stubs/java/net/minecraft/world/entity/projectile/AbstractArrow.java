package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/** Stand-in for Minecraft 1.20.1's AbstractArrow (not the real class). */
public abstract class AbstractArrow extends Entity {
    protected AbstractArrow(Level level, double x, double y, double z) {
        super(level, x, y, z, 0.5f, 0.5f);
    }
}
