package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.LivingEntity;

/** Stand-in for Minecraft 1.20.1's LivingEntityRenderer (not the real class): draws its one model. */
public class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> {
    protected M f_115290_;

    public LivingEntityRenderer(M model) {
        this.f_115290_ = model;
    }

    /** render */
    public void m_7392_(T entity, float entityYaw, float partialTicks, PoseStack poseStack,
                        MultiBufferSource buffer, int packedLight) {
        // Draws the model alone, without posing, animation, layers or render events.
        f_115290_.renderToBuffer(buffer.getBuffer());
    }
}
