/*
 * Filters entity rendering at the start of the render call of the dispatcher. During a shadow pass
 * the decision belongs to ShadowDecisionCache.shouldCull alone. Otherwise the camera-relative x,
 * y, z are turned back into world coordinates for ViewStateCache, and experience orbs and item
 * entities are also dropped beyond the speed-dependent micro limit from VelocityLODCore.
 */
package com.evvilio.meshrender.mixin;

import com.evvilio.meshrender.core.ParticleRenderContext;
import com.evvilio.meshrender.core.ShadowCullerCore;
import com.evvilio.meshrender.core.ShadowDecisionCache;
import com.evvilio.meshrender.core.VelocityLODCore;
import com.evvilio.meshrender.core.ViewStateCache;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.item.ItemEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@SuppressWarnings("null")
@Mixin(EntityRenderDispatcher.class)
public class EntityRenderDispatcherMixin {

    @Inject(method = {"render", "m_114384_"}, at = @At("HEAD"), cancellable = true, remap = false)
    private <E extends Entity> void maple$cullShadowAndMicroEntities(
            E entity, double x, double y, double z, float rotY, float partialTicks,
            PoseStack poseStack, MultiBufferSource buffer, int packedLight, CallbackInfo ci) {

        // In the shadow pass no view or distance check runs, whatever shouldCull returns.
        if (ShadowCullerCore.isShadowPassActive()) {
            if (ShadowDecisionCache.shouldCull(entity, x, y, z)) { ci.cancel(); return; }
            return;
        }

        // x, y, z are relative to the camera, so adding the camera position from
        // ParticleRenderContext gives the world coordinates the cache expects.
        double worldX = ParticleRenderContext.camX + x;
        double worldY = ParticleRenderContext.camY + y;
        double worldZ = ParticleRenderContext.camZ + z;
        if (!ViewStateCache.isPosVisible(worldX, worldY, worldZ)) { ci.cancel(); return; }

        double distSq = x * x + y * y + z * z;
        float microLimit = VelocityLODCore.maxMicroDistSq();

        // 0.5625 is 0.75 squared, so orbs get three quarters of the item radius: 24 against 32
        // units at rest, and 15 against 20 at very high speed.
        if (entity instanceof ExperienceOrb && distSq > microLimit * 0.5625f) {
            ci.cancel(); return;
        }
        if (entity instanceof ItemEntity && distSq > microLimit) {
            ci.cancel();
        }
    }
}
