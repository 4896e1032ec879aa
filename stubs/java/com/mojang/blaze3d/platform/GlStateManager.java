package com.mojang.blaze3d.platform;

import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL14;
import org.lwjgl.opengl.GL20;

/** Stand-in for Minecraft 1.20.1's GlStateManager (not the real class): the calls go straight to OpenGL. */
public class GlStateManager {
    public static void _glUseProgram(int program) {
        GL20.glUseProgram(program);
    }

    public static void _blendEquation(int mode) {
        GL14.glBlendEquation(mode);
    }

    public static void _activeTexture(int texture) {
        GL13.glActiveTexture(texture);
    }
}
