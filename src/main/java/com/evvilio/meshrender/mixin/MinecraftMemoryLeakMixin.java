/*
 * At the head of clearLevel (or m_91398_), sets the shadowed fields f_91076_ and f_91077_ to null
 * so Minecraft stops holding objects from the level being cleared.
 */
package com.evvilio.meshrender.mixin;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.HitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * 在清理客户端世界时清除 Minecraft 主类中残留的目标实体引用。
 */
@Mixin(Minecraft.class)
public class MinecraftMemoryLeakMixin {

    @Shadow public Entity f_91076_; // 准星下的实体对象引用
    @Shadow public HitResult f_91077_; // 准星射线的击中结果

    /**
     * 在游戏清理当前客户端世界时，清空 Minecraft 单例中残留的旧世界引用。
     */
    @Inject(method = {"clearLevel", "m_91398_"}, at = @At("HEAD"), remap = false)
    private void maple$clearTargetMemoryLeaks(CallbackInfo ci) {
        // Both fields are cleared before the original clearLevel body runs, since the injection
        // point is HEAD.
        this.f_91076_ = null;
        this.f_91077_ = null;
    }
}
