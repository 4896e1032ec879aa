package com.evvilio.meshrender.mixin;

import java.util.List;

import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * 将纹理图集的动画更新分摊到多次调用中。
 * 动画数量超过 4 个时，每次只更新其中约 1/4。
 */
@Mixin(TextureAtlas.class)
public class TextureAtlasAnimationMixin {

    @Shadow @Final private List<TextureAtlasSprite.Ticker> f_118262_;

    private int maple$frameCounter = 0;

    @Inject(method = {"cycleAnimationFrames", "m_118270_"}, at = @At("HEAD"), cancellable = true, remap = false)
    private void maple$paceAnimatedTextureUploads(CallbackInfo ci) {
        if (this.f_118262_ == null || this.f_118262_.isEmpty()) return;

        // 如果当前图集只有极少数动画方块，直接运行原版逻辑
        int total = this.f_118262_.size();
        // With four or fewer tickers, every ticker runs on every call, as before.
        if (total <= 4) return;

        ci.cancel(); // 拦截并取消原版的全量更新
        // The original binds the atlas before its uploads; the cancel skips that, so bind it here.
        ((AbstractTexture) (Object) this).m_117966_();

        // 轮询计数：每一帧只计算并上传图集的 1/4 纹理
        this.maple$frameCounter++;
        // The counter increments before masking, so the slices run 1, 2, 3, 0. Int overflow keeps
        // the low two bits cycling.
        int slice = this.maple$frameCounter & 3; // 快速 & 3，等效于 % 4
        
        // 动态计算本帧应当处理的动画范围
        int chunkSize = (total + 3) / 4;
        // With total 10, chunkSize is 3 and the slices cover 0-2, 3-5, 6-8 and 9. A slice comes
        // round once every four calls, so each of its tickers runs four ticks to keep its speed.
        int start = slice * chunkSize;
        int end = Math.min(start + chunkSize, total);

        for (int i = start; i < end; i++) {
            TextureAtlasSprite.Ticker ticker = this.f_118262_.get(i);
            if (ticker != null) {
                for (int tick = 0; tick < 4; tick++) {
                    ticker.m_245385_(); // 运行特定切片的动画纹理上传
                }
            }
        }
    }
}
