package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;

/** Stand-in for Minecraft 1.20.1's BannerBlockEntity (not the real class). */
public class BannerBlockEntity extends BlockEntity {
    public BannerBlockEntity(BlockPos pos) {
        super(pos);
    }
}
