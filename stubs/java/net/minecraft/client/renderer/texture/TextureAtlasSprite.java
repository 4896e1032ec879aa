package net.minecraft.client.renderer.texture;

/** Stand-in for Minecraft 1.20.1's TextureAtlasSprite (not the real class): a named sprite; sprites are told apart by identity. */
public class TextureAtlasSprite {
    private final SpriteContents contents;

    public TextureAtlasSprite(SpriteContents contents) {
        this.contents = contents;
    }

    /** contents */
    public SpriteContents m_245424_() {
        return contents;
    }

    public interface Ticker {
        /** tickAndUpload */
        void m_245385_();
    }
}
