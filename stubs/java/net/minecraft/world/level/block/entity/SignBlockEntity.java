package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;

/** Stand-in for Minecraft 1.20.1's SignBlockEntity (not the real class). */
public class SignBlockEntity extends BlockEntity {
    public SignBlockEntity(BlockPos pos) {
        super(pos);
    }
}
