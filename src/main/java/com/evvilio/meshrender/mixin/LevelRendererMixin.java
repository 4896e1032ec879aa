/*
 * Two hooks on the level renderer. At the start of each level render the camera is captured into
 * ParticleRenderContext and its position is fed to VelocityLODCore, so the speed limits used by
 * the culling hooks are refreshed once per frame from the same camera values. Cloud rendering is
 * cancelled whenever ShadowCullerCore reports an active shader pack.
 */
package com.evvilio.meshrender.mixin;

import com.evvilio.meshrender.core.ParticleRenderContext;
import com.evvilio.meshrender.core.ShadowCullerCore;
import com.evvilio.meshrender.core.VelocityLODCore;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.LightTexture;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@SuppressWarnings("null")
@Mixin(LevelRenderer.class)
public class LevelRendererMixin {
    /**
     * Not cancellable; it only records state, and the level render always continues.
     */
    @Inject(method = {"renderLevel", "m_109599_"}, at = @At("HEAD"), remap = false)
    private void maple$captureCameraForCaches(
            PoseStack poseStack, float partialTick, long finishNanoTime,
            boolean renderBlockOutline, Camera camera, GameRenderer gameRenderer,
            LightTexture lightTexture, Matrix4f modelViewMatrix, CallbackInfo ci) {
        // Order matters: VelocityLODCore reads the coordinates that ParticleRenderContext.update
        // has just written, and swapping the calls would feed it the previous camera position.
        ParticleRenderContext.update(camera);
        VelocityLODCore.update(ParticleRenderContext.camX, ParticleRenderContext.camY, ParticleRenderContext.camZ);
    }

    @Inject(method = {"renderClouds", "m_253054_"}, at = @At("HEAD"), cancellable = true, remap = false)
    private void maple$cullVanillaCloudsUnderShaders(
            PoseStack poseStack, Matrix4f projectionMatrix, float partialTick,
            double camX, double camY, double camZ, CallbackInfo ci) {
        // Without a shader pack the original cloud rendering runs unchanged.
        if (ShadowCullerCore.isShaderPackActive()) {
            ci.cancel();
        }
    }
}
