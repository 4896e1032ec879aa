package net.minecraft.client.renderer.texture;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Minecraft 1.20.1's TextureAtlas (not the real class): binds itself and ticks its animated sprites. */
public class TextureAtlas extends AbstractTexture {
    private final List<TextureAtlasSprite.Ticker> f_118262_;

    public TextureAtlas(List<TextureAtlasSprite.Ticker> animatedTextures) {
        this.f_118262_ = new ArrayList<>(animatedTextures);
    }

    /** cycleAnimationFrames */
    public void m_118270_() {
        this.m_117966_();
        for (TextureAtlasSprite.Ticker ticker : f_118262_) {
            ticker.m_245385_();
        }
    }
}
