package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;

/** Stand-in for Minecraft 1.20.1's SkullBlockEntity (not the real class). */
public class SkullBlockEntity extends BlockEntity {
    public SkullBlockEntity(BlockPos pos) {
        super(pos);
    }
}
