package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;

/** Stand-in for Minecraft 1.20.1's Particle (not the real class). */
public abstract class Particle {
    protected double f_107209_, f_107210_, f_107211_;

    /**
     * Drops the level, which the game's Particle keeps.
     */
    protected Particle(ClientLevel level, double x, double y, double z) {
        this.f_107209_ = x;
        this.f_107210_ = y;
        this.f_107211_ = z;
    }

    /** render */
    public abstract void m_5744_(VertexConsumer buffer, Camera camera, float partialTicks);
}
