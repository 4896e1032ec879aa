package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.Entity;

/** Stand-in for Minecraft 1.20.1's EntityRenderDispatcher (not the real class): one vertex per entity, camera-relative. */
public class EntityRenderDispatcher {
    /** render */
    public <E extends Entity> void m_114384_(E entity, double x, double y, double z, float rotationYaw,
                                             float partialTicks, PoseStack poseStack, MultiBufferSource buffer,
                                             int packedLight) {
        buffer.getBuffer().vertex(x, y, z);
    }
}
