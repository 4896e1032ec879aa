package net.minecraft.client.renderer.texture;

import org.lwjgl.opengl.GL11;

/** Stand-in for Minecraft 1.20.1's AbstractTexture (not the real class): a GL texture made on first use. */
public abstract class AbstractTexture {
    private int id = -1;

    /** getId */
    public int m_117963_() {
        if (id == -1) id = GL11.glGenTextures();
        return id;
    }

    /** bind */
    public void m_117966_() {
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, m_117963_());
    }
}
