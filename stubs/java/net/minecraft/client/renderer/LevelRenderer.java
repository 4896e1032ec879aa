package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;

import org.joml.Matrix4f;

/** Stand-in for Minecraft 1.20.1's LevelRenderer (not the real class): counts the clouds it drew. */
public class LevelRenderer {
    public int cloudsRendered;

    /** renderLevel */
    public void m_109599_(PoseStack poseStack, float partialTick, long finishNanoTime, boolean renderBlockOutline,
                          Camera camera, GameRenderer gameRenderer, LightTexture lightTexture, Matrix4f projectionMatrix) {
        // The stand-in level holds nothing to draw.
    }

    /** renderClouds */
    public void m_253054_(PoseStack poseStack, Matrix4f projectionMatrix, float partialTick,
                          double camX, double camY, double camZ) {
        cloudsRendered++;
    }
}
