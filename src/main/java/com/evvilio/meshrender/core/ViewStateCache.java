/*
 * Decides whether a world position should be drawn, using the camera and look vector stored in
 * ParticleRenderContext and the distance limit from VelocityLODCore. isPosVisible rejects points
 * beyond the fine limit and accepts points within 3 units. Other points are looked up in a 17×17
 * grid of 16-unit cells centred on the camera cell. The grid is rebuilt when the camera has moved
 * more than one unit from its reference point and has also changed cell or turned past ROT_COS.
 * Cells are labelled visible, hidden or unknown from the horizontal direction of their centre;
 * hidden cells and cells outside the grid get an exact dot-product test, and an unknown cell is
 * resolved once and then cached. Counters record which path each lookup took.
 */
package com.evvilio.meshrender.core;

import java.util.concurrent.atomic.AtomicLong;

public final class ViewStateCache {

    private static final int GRID_RADIUS_CELLS = 8;
    private static final int GRID_SIZE = GRID_RADIUS_CELLS * 2 + 1;
    /**
     * A point passes when the dot product of the look vector and the unit direction to the point
     * is at least -0.35, so points somewhat behind the side of the view still count as visible.
     */
    private static final float CULL_COS = -0.35f;
    private static final double MOVE_THRESHOLD_SQ = 1.0 * 1.0;
    private static final float ROT_COS = 0.9848077f;
    private static final double OUT_OF_RANGE_SQ = 70.0 * 70.0;
    /**
     * UNKNOWN is 0, so a newly allocated grid starts with every cell undecided.
     */
    private static final byte UNKNOWN = 0, HIDDEN = 1, VISIBLE = 2;
    private static final byte[] grid = new byte[GRID_SIZE * GRID_SIZE];
    /**
     * Double.MAX_VALUE marks that no reference exists yet, which makes the first lookup rebuild.
     */
    private static double refX = Double.MAX_VALUE, refY = 0, refZ = 0;
    private static float refLX = 0, refLY = 0, refLZ = 1;
    private static int camCellX = Integer.MIN_VALUE, camCellZ = Integer.MIN_VALUE;
    /**
     * Incremented on every full rebuild; volatile so a read through getVersion from another thread
     * sees the latest count.
     */
    private static volatile long version = 0;

    public static long getVersion() { return version; }

    private static final AtomicLong LOOKUPS = new AtomicLong();
    private static final AtomicLong REBUILDS = new AtomicLong();
    private static final AtomicLong GRID_HITS = new AtomicLong();
    private static final AtomicLong DIRECT_MATH = new AtomicLong();
    private static final AtomicLong DISTANT_CULLS = new AtomicLong();

    private ViewStateCache() {}

    /**
     * Fresh means a reference exists, the camera is within one unit of it (compared squared), and
     * the dot product of the current and stored look vectors is at least ROT_COS.
     */
    private static boolean isCameraFresh(double camX, double camY, double camZ,
                                         float lookX, float lookY, float lookZ) {
        if (refX == Double.MAX_VALUE) return false;
        double dx = camX - refX, dy = camY - refY, dz = camZ - refZ;
        if (dx*dx + dy*dy + dz*dz > MOVE_THRESHOLD_SQ) return false;
        return lookX*refLX + lookY*refLY + lookZ*refLZ >= ROT_COS;
    }

    private static void rebuild(double camX, double camY, double camZ,
                                float lookX, float lookY, float lookZ) {
        // floor keeps negative coordinates in the correct cell: camX -1 gives cell -1, not 0.
        int cx = (int) Math.floor(camX / 16.0);
        int cz = (int) Math.floor(camZ / 16.0);
        boolean sameCell = (cx == camCellX && cz == camCellZ);
        float rotDot = lookX*refLX + lookY*refLY + lookZ*refLZ;

        // Same cell and nearly the same view direction: keep the grid, only move the reference point.
        if (sameCell && rotDot >= ROT_COS) {
            refX = camX; refY = camY; refZ = camZ;
            return;
        }

        camCellX = cx; camCellZ = cz;
        refX = camX; refY = camY; refZ = camZ;
        refLX = lookX; refLY = lookY; refLZ = lookZ;
        version++;
        REBUILDS.incrementAndGet();

        // Each cell is judged by the horizontal offset of its centre from the camera; the Y
        // component of the look vector is left out of the dot product.
        for (int gi = 0; gi < GRID_SIZE; gi++) {
            for (int gj = 0; gj < GRID_SIZE; gj++) {
                int wcx = cx + (gi - GRID_RADIUS_CELLS);
                int wcz = cz + (gj - GRID_RADIUS_CELLS);
                double ex = wcx * 16.0 + 8.0 - camX;
                double ez = wcz * 16.0 + 8.0 - camZ;
                double h2 = ex*ex + ez*ez;

                byte state;
                // Cell centres farther than 70 units are labelled visible without any direction
                // test.
                if (h2 > OUT_OF_RANGE_SQ) {
                    state = VISIBLE;
                } else {
                    double inv = 1.0 / Math.sqrt(h2 + 1e-6);
                    double dot = (ex * lookX + ez * lookZ) * inv;
                    // A positive dot means in front and a dot below CULL_COS means behind; a cell
                    // between the two stays UNKNOWN until a lookup resolves it.
                    if (dot > 0) state = VISIBLE;
                    else if (dot < CULL_COS) state = HIDDEN;
                    else state = UNKNOWN;
                }
                // Rows are indexed by gz: index = gz * 17 + gx.
                grid[gj * GRID_SIZE + gi] = state;
            }
        }
    }

    private static boolean dotCheck(double dx, double dy, double dz, double distSq) {
        // A zero distance would divide by zero, so a point at the camera counts as visible.
        if (distSq <= 0) return true;
        double inv = 1.0 / Math.sqrt(distSq);
        double dot = (dx * ParticleRenderContext.lookX +
                dy * ParticleRenderContext.lookY +
                dz * ParticleRenderContext.lookZ) * inv;
        return dot >= CULL_COS;
    }

    public static boolean isPosVisible(double x, double y, double z) {
        LOOKUPS.incrementAndGet();
        double camX = ParticleRenderContext.camX, camY = ParticleRenderContext.camY,
                camZ = ParticleRenderContext.camZ;

        double dx = x - camX, dy = y - camY, dz = z - camZ;
        double distSq = dx*dx + dy*dy + dz*dz;

        // The limit is already squared, so it is compared with distSq directly; at rest that is
        // 4096, a radius of 64.
        float maxFin = VelocityLODCore.maxFineDistSq();
        if (distSq > maxFin) {
            DISTANT_CULLS.incrementAndGet();
            return false;
        }
        // Points within 3 units are always drawn, whatever their direction.
        if (distSq <= 3.0 * 3.0) return true;

        if (!isCameraFresh(camX, camY, camZ,
                ParticleRenderContext.lookX,
                ParticleRenderContext.lookY,
                ParticleRenderContext.lookZ)) {
            rebuild(camX, camY, camZ,
                    ParticleRenderContext.lookX,
                    ParticleRenderContext.lookY,
                    ParticleRenderContext.lookZ);
        }

        int ci = (int) Math.floor(camX / 16.0);
        int cj = (int) Math.floor(camZ / 16.0);
        // The camera cell sits at index 8, so a point two cells east of the camera gives gx = 10.
        int gx = (int) Math.floor(x / 16.0) - ci + GRID_RADIUS_CELLS;
        int gz = (int) Math.floor(z / 16.0) - cj + GRID_RADIUS_CELLS;

        if (gx < 0 || gx >= GRID_SIZE || gz < 0 || gz >= GRID_SIZE) {
            DIRECT_MATH.incrementAndGet();
            return dotCheck(dx, dy, dz, distSq);
        }

        byte state = grid[gz * GRID_SIZE + gx];
        if (state == VISIBLE) { GRID_HITS.incrementAndGet(); return true; }
        // HIDDEN is not final: these points still get the exact test, so only VISIBLE labels skip
        // the math.
        if (state == HIDDEN) return dotCheck(dx, dy, dz, distSq);

        // Undecided cell: resolve it with the exact check and cache the outcome.
        boolean vis = dotCheck(dx, dy, dz, distSq);
        // Whichever point is looked up first in an unknown cell decides the label for the whole
        // cell until the next rebuild.
        grid[gz * GRID_SIZE + gx] = vis ? VISIBLE : HIDDEN;
        return vis;
    }

    /**
     * getAndSet(0) reads and clears each counter in one step, so each report covers only the
     * lookups since the previous call.
     */
    public static String statsAndReset() {
        return "ViewStateCache lookups=" + LOOKUPS.getAndSet(0)
                + " gridRebuilds=" + REBUILDS.getAndSet(0)
                + " gridHits=" + GRID_HITS.getAndSet(0)
                + " directMath=" + DIRECT_MATH.getAndSet(0)
                + " distantCulls=" + DISTANT_CULLS.getAndSet(0)
                + " | " + VelocityLODCore.stats();
    }
}
