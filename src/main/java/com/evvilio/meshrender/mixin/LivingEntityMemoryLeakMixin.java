/*
 * After the remove method of a living entity finishes, gets its Brain through the shadowed m_6274_
 * and calls m_276084_ on it.
 */
package com.evvilio.meshrender.mixin;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.Brain;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@SuppressWarnings("null")
@Mixin(LivingEntity.class)
public abstract class LivingEntityMemoryLeakMixin {
    @Shadow public abstract Brain<?> m_6274_();

    /**
     * TAIL runs after the original removal logic, for every removal reason.
     */
    @Inject(method = {"remove", "m_142687_"}, at = @At("TAIL"), remap = false)
    private void maple$cleanEntityBrainLeaks(Entity.RemovalReason reason, CallbackInfo ci) {
        // A null brain skips the call, and any Throwable is swallowed so a failure here never
        // interrupts the removal.
        try {
            Brain<?> brain = this.m_6274_();
            if (brain != null) brain.m_276084_();
        } catch (Throwable ignored) {}
    }
}
