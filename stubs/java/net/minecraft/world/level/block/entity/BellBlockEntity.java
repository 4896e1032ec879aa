package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;

/** Stand-in for Minecraft 1.20.1's BellBlockEntity (not the real class). */
public class BellBlockEntity extends BlockEntity {
    public BellBlockEntity(BlockPos pos) {
        super(pos);
    }
}
