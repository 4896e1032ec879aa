/*
 * Runs at the start of the block entity render dispatch and cancels drawing while a shadow pass is
 * active, when ViewStateCache rejects the centre of the block, or when that centre is more than 64
 * units away. Beacon, end portal and end gateway block entities return before any check and are
 * never cancelled here. The distance is measured from the Vec3 that m_90583_ returns on the
 * shadowed field f_112249_, while ViewStateCache uses the camera copy in ParticleRenderContext.
 */
package com.evvilio.meshrender.mixin;

import com.evvilio.meshrender.core.ShadowCullerCore;
import com.evvilio.meshrender.core.ViewStateCache;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BeaconBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.TheEndGatewayBlockEntity;
import net.minecraft.world.level.block.entity.TheEndPortalBlockEntity;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@SuppressWarnings("null")
@Mixin(BlockEntityRenderDispatcher.class)
public class BlockEntityRenderDispatcherMixin {
    @Shadow public Camera f_112249_;

    /**
     * Both method names are listed with remap off, so the target is matched by whichever name is
     * present.
     */
    @Inject(method = {"render", "m_112267_"}, at = @At("HEAD"), cancellable = true, remap = false)
    private <E extends BlockEntity> void maple$cullDistantOrBehindBlockEntities(
            E blockEntity, float partialTick, PoseStack poseStack,
            MultiBufferSource bufferSource, CallbackInfo ci) {

        // These three types skip every check below.
        if (blockEntity instanceof BeaconBlockEntity ||
                blockEntity instanceof TheEndPortalBlockEntity ||
                blockEntity instanceof TheEndGatewayBlockEntity) return;

        // Without a camera or position nothing can be measured, so the render goes ahead.
        if (this.f_112249_ == null) return;
        Vec3 cam = this.f_112249_.m_90583_();
        BlockPos pos = blockEntity.m_58899_();
        if (pos == null || cam == null) return;

        // The 0.5 offsets measure from the centre of the block rather than its corner.
        double bx = pos.m_123341_() + 0.5;
        double by = pos.m_123342_() + 0.5;
        double bz = pos.m_123343_() + 0.5;

        double dx = bx - cam.f_82479_, dy = by - cam.f_82480_, dz = bz - cam.f_82481_;
        double distSq = dx * dx + dy * dy + dz * dz;

        // During a shadow pass every block entity that reaches this point is cancelled, before any
        // visibility test.
        if (ShadowCullerCore.isShadowPassActive()) { ci.cancel(); return; }

        if (!ViewStateCache.isPosVisible(bx, by, bz)) { ci.cancel(); return; }

        // A fixed 64-unit cap, separate from the speed-dependent limit inside isPosVisible: a
        // block entity 70 units away is skipped, and one 60 units away is drawn if it passed the
        // view test.
        if (distSq > 64.0 * 64.0) ci.cancel();
    }
}
