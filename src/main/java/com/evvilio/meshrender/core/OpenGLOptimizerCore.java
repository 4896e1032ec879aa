package com.evvilio.meshrender.core;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL14;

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
            GL11.glDisable(GL11.GL_DITHER);

            // 2. Fastest driver hints: perspective correction, polygon smoothing,
            //    mipmap generation and texture compression
            GL11.glHint(GL11.GL_PERSPECTIVE_CORRECTION_HINT, GL11.GL_FASTEST);
            GL11.glHint(GL11.GL_POLYGON_SMOOTH_HINT, GL11.GL_FASTEST);
            GL11.glHint(GL14.GL_GENERATE_MIPMAP_HINT, GL11.GL_FASTEST);
            GL11.glHint(GL13.GL_TEXTURE_COMPRESSION_HINT, GL11.GL_FASTEST);

            // 3. Disable point & line smoothing
            GL11.glDisable(GL11.GL_POINT_SMOOTH);
            GL11.glDisable(GL11.GL_LINE_SMOOTH);

            LOGGER.info("[MapleMeshRender] Global OpenGL pipeline optimizations applied (dithering disabled, fastest driver hints active).");
        } catch (Throwable t) {
            LOGGER.warn("[MapleMeshRender] Failed to apply OpenGL pipeline optimizations", t);
        }
    }
}
