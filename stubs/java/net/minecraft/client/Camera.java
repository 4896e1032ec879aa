package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/** Stand-in for Minecraft 1.20.1's Camera (not the real class): a position and a look direction. */
public class Camera {
    private Vec3 position = new Vec3(0, 0, 0);
    private final Vector3f look = new Vector3f(0, 0, 1);

    /** The host places the camera each frame; the look vector is normalized. */
    public void place(Vec3 position, Vector3f look) {
        this.position = position;
        this.look.set(look).normalize();
    }

    public Vec3 m_90583_() { return position; }

    public Vector3f m_253058_() { return look; }
}
