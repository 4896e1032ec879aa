package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;

/** Stand-in for Minecraft 1.20.1's BeaconBlockEntity (not the real class). */
public class BeaconBlockEntity extends BlockEntity {
    public BeaconBlockEntity(BlockPos pos) {
        super(pos);
    }
}
