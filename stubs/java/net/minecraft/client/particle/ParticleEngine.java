package net.minecraft.client.particle;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;

/** Stand-in for Minecraft 1.20.1's ParticleEngine (not the real class): renders every particle it holds. */
public class ParticleEngine {
    private final List<Particle> particles = new ArrayList<>();

    /**
     * Added at once; the game queues new particles until its next tick.
     */
    public void add(Particle particle) { particles.add(particle); }

    /** render */
    public void m_107336_(PoseStack poseStack, MultiBufferSource.BufferSource bufferSource,
                          LightTexture lightTexture, Camera camera, float partialTick) {
        for (Particle particle : particles) {
            particle.m_5744_(bufferSource.getBuffer(), camera, partialTick);
        }
    }
}
