package com.evvilio.meshrender.mixin;

import com.mojang.blaze3d.platform.GlStateManager;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL20;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * OpenGL 纯状态层级的冗余 API 拦截缓存。
 */
@Mixin(GlStateManager.class)
public class GlStateManagerCacheMixin {

    // 三个 OpenGL 核心状态的缓存值，-1 表示尚未记录
    private static int maple$cachedProgram = -1;
    private static int maple$cachedBlendEquation = -1;
    private static int maple$cachedActiveTexture = -1;

    /**
     * 拦截并抑制重复的 glUseProgram 状态切换
     */
    @Inject(method = "_glUseProgram", at = @At("HEAD"), cancellable = true, remap = false)
    private static void maple$filterRedundantGlUseProgram(int program, CallbackInfo ci) {
        // A repeat of the last program id skips the real call, unless GL no longer holds it because
        // another renderer bound its own program directly. The -1 start value lets the first id
        // through, and any new id is recorded before the call runs.
        if (program == maple$cachedProgram && program == GL11.glGetInteger(GL20.GL_CURRENT_PROGRAM)) {
            ci.cancel();
        } else {
            maple$cachedProgram = program;
        }
    }

    /**
     * 拦截并抑制重复的 glBlendEquation (混合融合方程) 状态配置
     */
    @Inject(method = "_blendEquation", at = @At("HEAD"), cancellable = true, remap = false)
    private static void maple$filterRedundantBlendEquation(int mode, CallbackInfo ci) {
        // Only an exact repeat of the previous mode that GL still holds is dropped. A different mode
        // updates the cache, then the original method runs.
        if (mode == maple$cachedBlendEquation && mode == GL11.glGetInteger(GL20.GL_BLEND_EQUATION_RGB)
                && mode == GL11.glGetInteger(GL20.GL_BLEND_EQUATION_ALPHA)) {
            ci.cancel();
        } else {
            maple$cachedBlendEquation = mode;
        }
    }

    /**
     * 拦截并抑制重复的 glActiveTexture (贴图层级激活) 调用
     */
    @Inject(method = "_activeTexture", at = @At("HEAD"), cancellable = true, remap = false)
    private static void maple$filterRedundantActiveTexture(int texture, CallbackInfo ci) {
        // The same rule applies to the active texture unit.
        if (texture == maple$cachedActiveTexture && texture == GL11.glGetInteger(GL13.GL_ACTIVE_TEXTURE)) {
            ci.cancel();
        } else {
            maple$cachedActiveTexture = texture;
        }
    }
}
