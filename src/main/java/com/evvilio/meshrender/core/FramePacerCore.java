package com.evvilio.meshrender.core;

/**
 * Frame pacing stub: no pacing is performed and the GPU queue is never
 * reported as congested.
 */
public class FramePacerCore {

    /**
     * Empty body, so calling it every frame costs nothing.
     */
    public static void onFrameFlip() {
        // no-op
    }

    public static boolean isGpuQueueCongested() {
        return false;
    }
}
