package com.evvilio.meshrender.core;

import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;

/**
 * Caches whether positions receive sky / block light.
 *
 *  - Values are stored per 16x16x16 section, one byte per block
 *    (-1 unknown, 0 unlit, 1 lit).
 *  - Both caches are flushed once they are older than 1500ms
 *    (checked every 256 lookups).
 *  - Cleared when the level changes to avoid stale data.
 */
public final class LightStateCache {

    /**
     * One byte per block in a 16x16x16 section, which gives 4096 entries.
     */
    private static final int SECTION_SIZE = 16 * 16 * 16;
    private static final long TTL_MS = 1500L;
    private static final byte UNKNOWN = -1;

    /** Sky-light lookup cache: sectionKey → byte[4096]. */
    private static final ConcurrentHashMap<Long, byte[]> SKY =
        new ConcurrentHashMap<>();
    /** Block-light lookup cache: sectionKey → byte[4096]. */
    private static final ConcurrentHashMap<Long, byte[]> BLOCK =
        new ConcurrentHashMap<>();

    /**
     * A TTL flush runs only on every 256th lookup, so a section can outlive 1500ms until that
     * lookup comes.
     */
    private static volatile long lastFlush = 0L;
    private static int callCounter = 0;
    /**
     * Zero means no level has been seen yet. A level whose hashCode is 0 is never recorded.
     */
    private static volatile int lastLevelHash = 0;

    // Stats
    private static final AtomicLong HITS = new AtomicLong();
    private static final AtomicLong MISSES = new AtomicLong();

    private LightStateCache() {}

    /** Called on every lookup; checks for a level change each time, flushes by TTL every 256 calls. */
    private static void periodicMaintenance(final Level level) {
        if (level != null) {
            // The level's hashCode identifies it. Any change clears both caches, not just the
            // section being read.
            final int levelHash = level.hashCode();
            if (lastLevelHash == 0) {
                lastLevelHash = levelHash;
            } else if (lastLevelHash != levelHash) {
                lastLevelHash = levelHash;
                invalidateAll();
            }
        }
        // The low 8 bits wrap to zero once per 256 increments.
        if ((++callCounter & 0xFF) != 0) return; // every 256 calls
        final long now = System.currentTimeMillis();
        if (now - lastFlush > TTL_MS) {
            lastFlush = now;
            if (!SKY.isEmpty() || !BLOCK.isEmpty()) {
                SKY.clear();
                BLOCK.clear();
            }
        }
    }

    /**
     * Packs the section coordinates into one long. cx keeps 18 bits at bit 42, cy keeps 20 bits at
     * bit 20, and cz keeps 20 bits at bit 0. Negative values keep their low bits, e.g. cy=-1
     * becomes 0xFFFFF. Coordinates beyond those widths share keys.
     */
    private static long sectionKey(final int cx, final int cy, final int cz) {
        return ((long) (cx & 0x3FFFF) << 42) |
               ((long) (cy & 0xFFFFF) << 20) |
               ((cz & 0xFFFFF));
    }

    /**
     * Computes y*256 + z*16 + x within the section. For example, block (5, 70, -3) gives 6*256 +
     * 13*16 + 5 = 1749.
     */
    private static int index(final int x, final int y, final int z) {
        return ((y & 0xF) << 8) | ((z & 0xF) << 4) | (x & 0xF);
    }

    /** isLit via LightLayer.SKY — Is the location exposed to sky light? */
    public static boolean isSkyLit(final Level level, final BlockPos pos) {
        // With no level or position, the defaults match the failure path: sky counts as lit, block
        // light as unlit.
        if (level == null || pos == null) return true;
        return lookup(level, pos, SKY, LightLayer.SKY);
    }

    /** Is there at least one block light source? */
    public static boolean isBlockLit(final Level level, final BlockPos pos) {
        if (level == null || pos == null) return false;
        return lookup(level, pos, BLOCK, LightLayer.BLOCK);
    }

    private static boolean lookup(final Level level, final BlockPos pos,
                                  final ConcurrentHashMap<Long, byte[]> cache, final LightLayer layer) {
        periodicMaintenance(level);
        // Shifting each coordinate right by 4 turns block coordinates into section coordinates,
        // rounding toward negative infinity.
        final long key = sectionKey(pos.m_123341_() >> 4, pos.m_123342_() >> 4, pos.m_123343_() >> 4);
        byte[] section = cache.get(key);
        if (section == null) {
            final byte[] fresh = new byte[SECTION_SIZE];
            Arrays.fill(fresh, UNKNOWN);
            // If two threads miss at once, putIfAbsent makes both write into the same array, so
            // neither result is lost.
            final byte[] prev = cache.putIfAbsent(key, fresh);
            section = prev != null ? prev : fresh;
        }
        final int idx = index(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
        final byte cached = section[idx];
        if (cached != UNKNOWN) {
            HITS.incrementAndGet();
            return cached == 1;
        }

        boolean result;
        try {
            // Any level above 0 counts as lit. The stored byte keeps only lit or unlit, not the
            // level.
            result = level.m_45517_(layer, pos) > 0;
        } catch (Throwable ignored) {
            // On failure, sky counts as lit and block light as unlit
            result = (layer == LightLayer.SKY);
        }
        section[idx] = result ? (byte) 1 : (byte) 0;
        MISSES.incrementAndGet();
        return result;
    }

    public static void invalidateAll() {
        SKY.clear();
        BLOCK.clear();
    }

    /**
     * Hit and miss counters restart at zero on each call. Section counts are current sizes and are
     * not reset.
     */
    public static String statsAndReset() {
        return "LightStateCache hits=" + HITS.getAndSet(0) +
               " misses=" + MISSES.getAndSet(0) +
               " skySections=" + SKY.size() +
               " blockSections=" + BLOCK.size();
    }
}
