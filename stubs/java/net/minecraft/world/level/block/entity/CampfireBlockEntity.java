package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;

/** Stand-in for Minecraft 1.20.1's CampfireBlockEntity (not the real class). */
public class CampfireBlockEntity extends BlockEntity {
    public CampfireBlockEntity(BlockPos pos) {
        super(pos);
    }
}
