package com.evvilio.meshrender.core;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.lwjgl.opengl.GL11;

/**
 * Maple Mesh Render — OpenGL Rendering Pipeline Optimizer
 * Applies OpenGL driver hint parameters and state settings once.
 */
public class OpenGLOptimizerCore {
    private static final Logger LOGGER = LogManager.getLogger("MapleMeshRender");
    private static boolean applied = false;

    public static void applyOptimizations() {
        // The flag is set before the GL calls, so a failure is not retried on later calls.
        if (applied) return;
        applied = true;
        // These GL calls need a current OpenGL context on the calling thread.
        try {
            // 1. Dithering
            org.lwjgl.opengl.GL11.glDisable(org.lwjgl.opengl.GL11.GL_DITHER);

            // 2. Fastest driver hints: perspective correction, polygon smoothing,
            //    mipmap generation (0x8192) and texture compression (0x84EF)
            org.lwjgl.opengl.GL11.glHint(org.lwjgl.opengl.GL11.GL_PERSPECTIVE_CORRECTION_HINT, org.lwjgl.opengl.GL11.GL_FASTEST);
            org.lwjgl.opengl.GL11.glHint(org.lwjgl.opengl.GL11.GL_POLYGON_SMOOTH_HINT, org.lwjgl.opengl.GL11.GL_FASTEST);
            org.lwjgl.opengl.GL11.glHint(33170, org.lwjgl.opengl.GL11.GL_FASTEST);
            org.lwjgl.opengl.GL11.glHint(34031, org.lwjgl.opengl.GL11.GL_FASTEST);

            // 3. Disable point & line smoothing
            org.lwjgl.opengl.GL11.glDisable(org.lwjgl.opengl.GL11.GL_POINT_SMOOTH);
            org.lwjgl.opengl.GL11.glDisable(org.lwjgl.opengl.GL11.GL_LINE_SMOOTH);

            LOGGER.info("[MapleMeshRender] Global OpenGL pipeline optimizations applied (dithering disabled, fastest driver hints active).");
        } catch (Throwable t) {
            LOGGER.warn("[MapleMeshRender] Failed to apply OpenGL pipeline optimizations", t);
        }
    }
}
