package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

/** Stand-in for Minecraft 1.20.1's ExperienceOrb (not the real class). */
public class ExperienceOrb extends Entity {
    public ExperienceOrb(Level level, double x, double y, double z) {
        super(level, x, y, z, 0.5f, 0.5f);
    }
}
