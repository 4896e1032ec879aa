/*
 * Holds the latest camera position and look vector in static fields that update refreshes; before
 * the first update the look vector is (0, 0, 1).
 */
package com.evvilio.meshrender.core;

import net.minecraft.client.Camera;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public class ParticleRenderContext {
    public static float camX = 0, camY = 0, camZ = 0;
    public static float lookX = 0, lookY = 0, lookZ = 1;

    public static void update(Camera camera) {
        if (camera == null) return;

        Vec3 pos = camera.m_90583_();
        if (pos != null) {
            camX = (float) pos.f_82479_;
            camY = (float) pos.f_82480_;
            camZ = (float) pos.f_82481_;
        }

        // Position and look are updated independently, and a null part keeps its previous values.
        Vector3f look = camera.m_253058_();
        if (look != null) {
            lookX = look.x;
            lookY = look.y;
            lookZ = look.z;
        }
    }
}
