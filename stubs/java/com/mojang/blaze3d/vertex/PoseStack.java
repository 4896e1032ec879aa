/*
 * Unlike the game's PoseStack, this stub cannot translate, scale or rotate, so a pose changes only
 * through its returned matrices.
 */
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/** Stand-in for Minecraft 1.20.1's PoseStack (not the real class): a stack of poses over a root pose. */
public class PoseStack {
    private final Deque<PoseStack.Pose> f_85834_ = new ArrayDeque<>();

    public PoseStack() {
        f_85834_.add(new Pose(new Matrix4f(), new Matrix3f()));
    }

    /** pushPose */
    public void m_85836_() {
        Pose top = f_85834_.getLast();
        f_85834_.addLast(new Pose(new Matrix4f(top.pose), new Matrix3f(top.normal)));
    }

    /** popPose */
    public void m_85849_() {
        f_85834_.removeLast();
    }

    public Pose last() {
        return f_85834_.getLast();
    }

    public static final class Pose {
        final Matrix4f pose;
        final Matrix3f normal;

        Pose(Matrix4f pose, Matrix3f normal) {
            this.pose = pose;
            this.normal = normal;
        }

        public Matrix4f m_252922_() { return pose; }
        public Matrix3f m_252943_() { return normal; }
    }
}
