package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;

/** Stand-in for Minecraft 1.20.1's TheEndGatewayBlockEntity (not the real class). */
public class TheEndGatewayBlockEntity extends BlockEntity {
    public TheEndGatewayBlockEntity(BlockPos pos) {
        super(pos);
    }
}
