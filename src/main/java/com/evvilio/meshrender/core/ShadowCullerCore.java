/*
 * Decides whether an entity or block entity may be skipped while the Iris shadow pass is
 * rendering, and outside that pass both cull decisions return false. Iris is detected once by
 * class name, so Iris types are only read when the class exists. Entity decisions go through
 * ShadowDecisionCache, which calls computeShouldCullInShadowPass and reuses a stored answer for
 * the same entity id and tick value. Sky-light checks go through LightStateCache.
 */
package com.evvilio.meshrender.core;

import net.irisshaders.iris.Iris;
import net.irisshaders.iris.shadows.ShadowRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BannerBlockEntity;
import net.minecraft.world.level.block.entity.BellBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.CampfireBlockEntity;
import net.minecraft.world.level.block.entity.DecoratedPotBlockEntity;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.entity.SkullBlockEntity;
import net.minecraft.world.phys.AABB;

/**
 * Decides which entities and block entities are skipped during the Iris
 * shadow pass. Iris presence is checked via Class.forName before any Iris
 * class is touched.
 */
public class ShadowCullerCore {

    // ---------------- Iris soft-link ----------------
    private static boolean irisChecked = false;
    /**
     * Set once by checkIris; while it is false, both Iris queries return false.
     */
    private static boolean irisAvailable = false;

    /** Is the shadow pass currently active? Reads ShadowRenderer.ACTIVE. */
    public static boolean isShadowPassActive() {
        checkIris();
        if (irisAvailable) {
            try {
                // Reached only after checkIris has found the Iris class; the catch turns any error
                // thrown while reading the field into false.
                return ShadowRenderer.ACTIVE;
            } catch (Throwable ignored) {}
        }
        return false;
    }

    private static volatile boolean cachedShaderPackActive = false;
    private static long lastShaderPackCheckTime = 0L;

    /** Does the player have any shader pack active? Re-checked at most every 2 seconds. */
    public static boolean isShaderPackActive() {
        checkIris();
        if (!irisAvailable) return false;

        long currentTime = System.currentTimeMillis();
        // The pack state is re-read at most once every 2000 ms and the cached value is returned in
        // between; a failed read counts as no pack.
        if (currentTime - lastShaderPackCheckTime > 2000L) {
            lastShaderPackCheckTime = currentTime;
            try {
                cachedShaderPackActive = Iris.getCurrentPack().isPresent();
            } catch (Throwable ignored) {
                cachedShaderPackActive = false;
            }
        }
        return cachedShaderPackActive;
    }

    private static void checkIris() {
        if (!irisChecked) {
            try {
                Class.forName("net.irisshaders.iris.Iris");
                irisAvailable = true;
            } catch (Throwable ignored) {
                irisAvailable = false;
            }
            irisChecked = true;
        }
    }

    // ---------------- Micro-entity classification ----------------
    public static boolean isMicroEntity(final Entity entity) {
        if (entity == null) return false;
        if (entity instanceof ItemEntity || entity instanceof ExperienceOrb
                || entity instanceof AbstractArrow || entity instanceof ThrowableProjectile) {
            return true;
        }
        final AABB aabb = entity.m_20191_();
        if (aabb == null) return false;
        final double w = aabb.f_82291_ - aabb.f_82288_;
        final double h = aabb.f_82292_ - aabb.f_82289_;
        // Width and height must both be under 0.35 blocks: a 0.25 by 0.25 box counts as micro, and
        // a 0.25 wide, 0.5 tall one does not. The four listed types count as micro at any size.
        return w < 0.35 && h < 0.35;
    }

    // ---------------- Subterranean ----------------
    public static boolean isSubterranean(final Entity entity) {
        if (entity == null || entity.m_9236_() == null) return false;
        BlockPos pos = entity.m_20183_();
        if (pos == null) return false;
        // An entity counts as underground when the block at its position has no sky light in the
        // cached lookup.
        return !LightStateCache.isSkyLit(entity.m_9236_(), pos);
    }

    // ---------------- Entity cull decision ----------------
    public static boolean shouldCullInShadowPass(final Entity entity,
                                                 final double dx, final double dy, final double dz) {
        return ShadowDecisionCache.shouldCull(entity, dx, dy, dz);
    }

    public static boolean computeShouldCullInShadowPass(final Entity entity,
                                                 final double dx, final double dy, final double dz) {
        // Checks run from cheapest to costliest and the first match culls. Past 24 blocks an
        // entity is culled: an offset of (20, 10, 10) has squared length 600, which is over 576.
        if (!isShadowPassActive()) return false;
        // Shadow culling range 24 blocks.
        if (dx * dx + dy * dy + dz * dz > 24.0 * 24.0) return true;

        if (isMicroEntity(entity)) return true;

        if (isSubterranean(entity)) return true;
        // Also culls when m_20072_ is true and dy is under -1.5, e.g. dy = -2.
        if (entity.m_20072_() && dy < -1.5) return true;

        return false;
    }

    // ---------------- Block entity cull decision ----------------
    public static boolean shouldCullBlockEntityInShadowPass(final BlockEntity be,
                                                            final Level level, final BlockPos pos, final double distSq) {
        if (!isShadowPassActive()) return false;
        // A squared distance beyond 32 blocks (1024) always culls, and after that any block entity
        // without sky light culls.
        if (distSq > 32.0 * 32.0) return true;
        if (level != null && pos != null && !LightStateCache.isSkyLit(level, pos)) {
            return true;
        }
        // Between 16 and 32 blocks only the listed small decorative types are culled: a sign at
        // distSq 400 (20 blocks) is skipped, and any other type at that distance is kept.
        if (distSq > 16.0 * 16.0) {
            if (be instanceof SignBlockEntity || be instanceof SkullBlockEntity ||
                be instanceof BannerBlockEntity || be instanceof CampfireBlockEntity ||
                be instanceof DecoratedPotBlockEntity || be instanceof BellBlockEntity) {
                return true;
            }
        }
        return false;
    }
}
