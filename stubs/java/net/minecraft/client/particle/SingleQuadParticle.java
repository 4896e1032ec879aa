package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.phys.Vec3;

/** Stand-in for Minecraft 1.20.1's SingleQuadParticle (not the real class): a camera-relative quad. */
public abstract class SingleQuadParticle extends Particle {
    protected SingleQuadParticle(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z);
    }

    @Override
    public void m_5744_(VertexConsumer buffer, Camera camera, float partialTicks) {
        Vec3 cam = camera.m_90583_();
        // A fixed 0.2-block square in the x-y plane, with no camera facing or tick interpolation,
        // unlike the game's quad.
        double x = f_107209_ - cam.f_82479_, y = f_107210_ - cam.f_82480_, z = f_107211_ - cam.f_82481_;
        buffer.vertex(x - 0.1, y - 0.1, z);
        buffer.vertex(x - 0.1, y + 0.1, z);
        buffer.vertex(x + 0.1, y + 0.1, z);
        buffer.vertex(x + 0.1, y - 0.1, z);
    }
}
