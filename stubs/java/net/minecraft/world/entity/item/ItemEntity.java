package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/** Stand-in for Minecraft 1.20.1's ItemEntity (not the real class). */
public class ItemEntity extends Entity {
    public ItemEntity(Level level, double x, double y, double z) {
        super(level, x, y, z, 0.25f, 0.25f);
    }
}
