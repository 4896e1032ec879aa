/*
 * Skips drawing a single-quad particle during the shadow pass, or when the view-state cache
 * reports its position as not visible, by cancelling the render call at its start.
 */
package com.evvilio.meshrender.mixin;

import com.evvilio.meshrender.core.ShadowCullerCore;
import com.evvilio.meshrender.core.ViewStateCache;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.SingleQuadParticle;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(SingleQuadParticle.class)
public abstract class SingleQuadParticleMixin extends Particle {

    /**
     * Required because the mixin extends Particle, which has no no-argument constructor.
     */
    protected SingleQuadParticleMixin(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z);
    }

    /**
     * 在阴影渲染阶段，或粒子位置不可见时，跳过单面粒子的渲染。
     */
    @Inject(method = {"render", "m_5744_"}, at = @At("HEAD"), cancellable = true, remap = false)
    private void maple$fastCullOffscreenAndDistantParticles(VertexConsumer buffer, Camera camera, float partialTicks, CallbackInfo ci) {
        // The shadow-pass check comes first, so no visibility lookup is made while shadows are
        // drawn.
        if (ShadowCullerCore.isShadowPassActive()) {
            ci.cancel();
            return;
        }
        // A false result cancels before anything is written to the buffer.
        if (!ViewStateCache.isPosVisible(this.f_107209_, this.f_107210_, this.f_107211_)) {
            ci.cancel();
        }
    }
}
