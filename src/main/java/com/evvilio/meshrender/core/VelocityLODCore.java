/*
 * Tracks how fast the camera moves and shrinks two squared distance limits while it moves fast,
 * restoring them after a delay. update takes one camera position per frame and smooths the speed
 * of each sample with an exponential moving average. It sets deadlines that stay in force for
 * RESTORE_DELAY_MS after the speed last exceeded each threshold, and caches the resulting limits
 * so the getters are plain field reads.
 */
package com.evvilio.meshrender.core;

public final class VelocityLODCore {

    /**
     * Weight of the newest sample, so each update keeps 75% of the old speed; from rest, a steady
     * 20 bps gives 5, then 8.75, then about 11.56.
     */
    private static final double EMA_ALPHA = 0.25;
    private static final double FAST_BPS = 12.0;
    private static final double VERY_FAST_BPS = 22.0;
    private static final long RESTORE_DELAY_MS = 1_200L;

    private VelocityLODCore() {}

    private static boolean inited = false;
    private static double prevX, prevY, prevZ;
    private static long prevTime;
    private static double speedBps = 0.0;
    private static long reducedUntil = 0L, veryReducedUntil = 0L;

    private static float cachedMaxFineDistSq = 64f * 64f;
    private static float cachedMaxMicroDistSq = 32f * 32f;
    private static boolean cachedReduced = false;
    private static boolean cachedVeryReduced = false;

    public static void update(double camX, double camY, double camZ) {
        long now = System.currentTimeMillis();

        // The first call only stores the sample, since there is no earlier position to measure
        // from.
        if (!inited) {
            inited = true;
            prevX = camX; prevY = camY; prevZ = camZ; prevTime = now;
            return;
        }

        // Frame gaps that are too short or too long give unreliable speeds. A short one waits for
        // a later frame, measured from the same sample; a long one just resyncs.
        long dt = now - prevTime;
        if (dt < 10L) return;
        if (dt > 500L) {
            prevX = camX; prevY = camY; prevZ = camZ; prevTime = now;
            return;
        }

        double dx = camX - prevX, dy = camY - prevY, dz = camZ - prevZ;
        // Distance over elapsed milliseconds, scaled to world units per second: moving 0.5 units
        // in 25 ms gives 0.5 * 1000 / 25 = 20.
        double rawBps = Math.sqrt(dx*dx + dy*dy + dz*dz) * 1000.0 / dt;
        speedBps = speedBps * (1.0 - EMA_ALPHA) + rawBps * EMA_ALPHA;

        prevX = camX; prevY = camY; prevZ = camZ; prevTime = now;

        // Deadlines move forward on every fast sample, so the limits stay reduced until 1.2 s
        // after the smoothed speed last exceeded the threshold; a slow sample never clears them
        // early.
        if (speedBps > FAST_BPS) reducedUntil = now + RESTORE_DELAY_MS;
        if (speedBps > VERY_FAST_BPS) veryReducedUntil = now + RESTORE_DELAY_MS;

        cachedReduced = now < reducedUntil;
        cachedVeryReduced = now < veryReducedUntil;

        // Very reduced takes priority over reduced: 32² = 1024, then 48² = 2304, otherwise 64² =
        // 4096; the micro limits are 400, 625 and 1024.
        cachedMaxFineDistSq = cachedVeryReduced ? 32f*32f : (cachedReduced ? 48f*48f : 64f*64f);
        cachedMaxMicroDistSq = cachedVeryReduced ? 20f*20f : (cachedReduced ? 25f*25f : 32f*32f);
    }

    public static double getSpeedBps() { return speedBps; }
    public static float maxFineDistSq() { return cachedMaxFineDistSq; }
    public static float maxMicroDistSq() { return cachedMaxMicroDistSq; }
    public static String stats() {
        return "VelocityLOD speed=" + String.format("%.1f", speedBps) + " bps"
                + " reduced=" + cachedReduced + " veryReduced=" + cachedVeryReduced;
    }
}
