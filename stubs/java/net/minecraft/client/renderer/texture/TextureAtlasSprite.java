package net.minecraft.client.renderer.texture;

/** Stand-in for Minecraft 1.20.1's TextureAtlasSprite (not the real class); sprites are told apart by identity. */
public class TextureAtlasSprite {
    public interface Ticker {
        /** tickAndUpload */
        void m_245385_();
    }
}
