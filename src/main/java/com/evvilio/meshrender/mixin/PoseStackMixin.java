/*
 * Reuses PoseStack.Pose objects instead of letting the stack allocate new ones. popPose moves the
 * removed pose into a per-stack array of up to 32 entries. pushPose, when that array is not empty,
 * takes the most recently pooled pose, copies both matrices of the current top into it, appends it
 * and cancels the original method; with an empty pool the original push runs.
 */
package com.evvilio.meshrender.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Deque;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@SuppressWarnings("null")
@Mixin(PoseStack.class)
public class PoseStackMixin {
    @Shadow @Final private Deque<PoseStack.Pose> f_85834_;

    // Popped poses are kept here and reused by later pushes instead of allocating new ones.
    private final PoseStack.Pose[] maple$pool = new PoseStack.Pose[32];
    /**
     * Count of pooled poses; entries below this index are the ones available.
     */
    private int maple$poolTop = 0;

    @Inject(method = {"pushPose", "m_85836_"}, at = @At("HEAD"), cancellable = true, remap = false)
    private void maple$zeroAllocPushPose(CallbackInfo ci) {
        // With an empty pool the original pushPose runs and allocates.
        if (maple$poolTop > 0) {
            PoseStack.Pose top = f_85834_.getLast();
            PoseStack.Pose recycled = maple$pool[--maple$poolTop];
            // Copying both matrices from the current top makes the new top start as a copy of the
            // old one.
            recycled.m_252922_().set(top.m_252922_());
            recycled.m_252943_().set(top.m_252943_());
            f_85834_.addLast(recycled);
            ci.cancel();
        }
    }

    @Inject(method = {"popPose", "m_85849_"}, at = @At("HEAD"), cancellable = true, remap = false)
    private void maple$zeroAllocPopPose(CallbackInfo ci) {
        // The bottom pose is never taken here; with one pose left the original popPose runs
        // instead.
        if (f_85834_.size() > 1) {
            PoseStack.Pose popped = f_85834_.removeLast();
            // Once the pool holds 32 poses, any further popped pose is not kept.
            if (maple$poolTop < maple$pool.length) maple$pool[maple$poolTop++] = popped;
            ci.cancel();
        }
    }
}
