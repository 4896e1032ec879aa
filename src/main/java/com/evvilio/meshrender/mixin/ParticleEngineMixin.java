/*
 * Refreshes the shared camera state in ParticleRenderContext at the start of each particle render,
 * except during a shadow pass.
 */
package com.evvilio.meshrender.mixin;

import com.evvilio.meshrender.core.ParticleRenderContext;
import com.evvilio.meshrender.core.ShadowCullerCore;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@SuppressWarnings("null")
@Mixin(ParticleEngine.class)
public class ParticleEngineMixin {
    /**
     * Not cancellable: particle rendering always goes ahead after the capture.
     */
    @Inject(method = {"render", "m_107336_"}, at = @At("HEAD"), remap = false)
    private void maple$captureCameraForParticles(
            PoseStack poseStack, MultiBufferSource.BufferSource bufferSource,
            LightTexture lightTexture, Camera camera, float partialTick,
            CallbackInfo ci) {
        // During a shadow pass the stored camera is left alone, so ParticleRenderContext keeps the
        // values captured outside that pass.
        if (ShadowCullerCore.isShadowPassActive()) return;
        ParticleRenderContext.update(camera);
    }
}
