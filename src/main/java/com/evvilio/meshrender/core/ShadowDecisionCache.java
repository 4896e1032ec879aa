package com.evvilio.meshrender.core;

import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import net.minecraft.world.entity.Entity;

/**
 * Caches the shadow-pass cull decision per entity id for the entity's
 * current tick, so it is computed at most once per tick.
 *
 * Size is bounded to 4096 entries; the whole cache is cleared when full.
 */
public final class ShadowDecisionCache {

    /**
     * When the cache reaches this size, it is cleared completely instead of evicting single
     * entries.
     */
    private static final int MAX_ENTRIES = 4096;

    private static final class Entry {
        final int tick;
        final boolean decision;
        Entry(int tick, boolean decision) {
            this.tick = tick;
            this.decision = decision;
        }
    }

    private static final Int2ObjectOpenHashMap<Entry> cache =
        new Int2ObjectOpenHashMap<>(256);

    private ShadowDecisionCache() {}

    /**
     * The first call in a tick decides for the whole tick. Later calls in the same tick get that
     * answer even if their dx, dy and dz differ.
     */
    public static boolean shouldCull(final Entity entity,
                                     final double dx, final double dy, final double dz) {
        if (entity == null) return false;
        final int tick = entity.f_19797_;
        final int id = entity.m_19879_();
        final Entry e = cache.get(id);
        // A cached entry counts only for the tick it was stored in. A new tick on the entity
        // recomputes the decision.
        if (e != null && e.tick == tick) {
            return e.decision;
        }
        final boolean decision = ShadowCullerCore.computeShouldCullInShadowPass(entity, dx, dy, dz);
        if (cache.size() >= MAX_ENTRIES) cache.clear();
        cache.put(id, new Entry(tick, decision));
        return decision;
    }

    public static int size() { return cache.size(); }
}
