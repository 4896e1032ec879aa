package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;

/** Stand-in for Minecraft 1.20.1's BlockEntityRenderDispatcher (not the real class): one vertex per block entity. */
public class BlockEntityRenderDispatcher {
    public Camera f_112249_;

    /** render */
    public <E extends BlockEntity> void m_112267_(E blockEntity, float partialTick, PoseStack poseStack,
                                                  MultiBufferSource bufferSource) {
        BlockPos pos = blockEntity.m_58899_();
        bufferSource.getBuffer().vertex(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
    }
}
