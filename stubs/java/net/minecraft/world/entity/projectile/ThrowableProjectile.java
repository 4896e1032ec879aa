package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/** Stand-in for Minecraft 1.20.1's ThrowableProjectile (not the real class). */
public abstract class ThrowableProjectile extends Entity {
    protected ThrowableProjectile(Level level, double x, double y, double z) {
        super(level, x, y, z, 0.25f, 0.25f);
    }
}
