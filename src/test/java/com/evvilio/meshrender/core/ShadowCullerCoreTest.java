/*
 * Calls ShadowCullerCore's shadow-pass decisions directly, with the caller passing the squared
 * distances. Each test toggles ShadowRenderer.ACTIVE on a level whose sky light at the cave
 * position is set to zero. LightStateCache keeps sky-light answers from one call to the next, so
 * it is cleared before and after every test. The statistics test relies on each statsAndReset call
 * returning the counts so far and then setting them back to zero.
 */
package com.evvilio.meshrender.core;

import static org.junit.jupiter.api.Assertions.*;

import net.irisshaders.iris.shadows.ShadowRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.SignBlockEntity;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The shadow-pass decisions as public calls, and the statistics of the caches under them. */
class ShadowCullerCoreTest {
    private final Level level = new Level();
    private final BlockPos cave = new BlockPos(40, 10, 40);

    @BeforeEach
    void darkCave() {
        LightStateCache.invalidateAll();
        // The cave position gets no sky light, so decisions taken there act as if underground.
        level.setBrightness(LightLayer.SKY, cave, 0);
    }

    @AfterEach
    void endShadowPass() {
        ShadowRenderer.ACTIVE = false;
        LightStateCache.invalidateAll();
    }

    @Test
    void blockEntitiesAreCulledInTheShadowPassByDistanceSkyLightAndSmallTypes() {
        BlockPos open = new BlockPos(40, 80, 40);
        SignBlockEntity sign = new SignBlockEntity(open);
        BlockEntity chest = new BlockEntity(open);
        // Outside the pass nothing is culled, not even a sign 40 blocks away.
        assertFalse(ShadowCullerCore.shouldCullBlockEntityInShadowPass(sign, level, open, 40 * 40), "outside the pass");

        ShadowRenderer.ACTIVE = true;
        // With the pass on, a chest at 33 is too far and a chest in the cave is unlit. The sign
        // limit lies between 10 and 20 blocks, and a chest still counts at 20.
        assertTrue(ShadowCullerCore.shouldCullBlockEntityInShadowPass(chest, level, open, 33 * 33));
        assertTrue(ShadowCullerCore.shouldCullBlockEntityInShadowPass(chest, level, cave, 4));
        assertTrue(ShadowCullerCore.shouldCullBlockEntityInShadowPass(sign, level, open, 20 * 20));
        assertFalse(ShadowCullerCore.shouldCullBlockEntityInShadowPass(chest, level, open, 20 * 20));
        assertFalse(ShadowCullerCore.shouldCullBlockEntityInShadowPass(sign, level, open, 10 * 10));
    }

    @Test
    void entitiesAreCulledInTheShadowPassWhenSmallUndergroundOrSunkInWater() {
        Entity mob = new Entity(level, 40, 80, 40, 0.6f, 1.8f);
        Entity bat = new Entity(level, 41, 80, 40, 0.3f, 0.3f);
        Entity item = new ItemEntity(level, 42, 80, 40);
        Entity caveMob = new Entity(level, 40, 10, 40, 0.6f, 1.8f);
        Entity swimmer = new Entity(level, 43, 80, 40, 0.6f, 1.8f);
        swimmer.inWater = true;
        // Outside the pass the item is kept. Bumping its f_19797_ makes the in-pass call below
        // take a new decision instead of reusing this one.
        assertFalse(ShadowCullerCore.shouldCullInShadowPass(item, 0, 0, 5), "outside the pass");
        item.f_19797_++;

        ShadowRenderer.ACTIVE = true;
        assertFalse(ShadowCullerCore.shouldCullInShadowPass(mob, 0, 0, 5));
        // The bat's small box, the item and the mob in the unlit cave are culled, while the
        // full-size mob in the open is kept.
        assertTrue(ShadowCullerCore.shouldCullInShadowPass(bat, 0, 0, 5));
        assertTrue(ShadowCullerCore.shouldCullInShadowPass(item, 0, 0, 5));
        assertTrue(ShadowCullerCore.shouldCullInShadowPass(caveMob, 0, 0, 5));
        assertFalse(ShadowCullerCore.shouldCullInShadowPass(swimmer, 0, -1, 5));
        swimmer.f_19797_++;
        // For the swimmer the answer turns to culled when the second argument goes from -1 to -2;
        // the tick bump before it allows a new decision.
        assertTrue(ShadowCullerCore.shouldCullInShadowPass(swimmer, 0, -2, 5));
    }

    @Test
    void cacheStatisticsAreReadAndReset() {
        // The first call only clears whatever earlier calls counted.
        LightStateCache.statsAndReset();
        LightStateCache.isSkyLit(level, cave);
        assertFalse(LightStateCache.isSkyLit(level, cave));
        // The first lookup of the cave is a miss that loads one sky section, and the second is a
        // hit.
        assertTrue(LightStateCache.statsAndReset().startsWith("LightStateCache hits=1 misses=1 skySections=1"));
        assertTrue(LightStateCache.statsAndReset().startsWith("LightStateCache hits=0 misses=0"));

        ViewStateCache.statsAndReset();
        // The position is one block off the camera stored in ParticleRenderContext, and it counts
        // as one lookup.
        ViewStateCache.isPosVisible(ParticleRenderContext.camX + 1, ParticleRenderContext.camY, ParticleRenderContext.camZ);
        assertTrue(ViewStateCache.statsAndReset().startsWith("ViewStateCache lookups=1 "));
        assertTrue(ViewStateCache.statsAndReset().startsWith("ViewStateCache lookups=0 "));

        ShadowRenderer.ACTIVE = true;
        int size = ShadowDecisionCache.size();
        ShadowCullerCore.shouldCullInShadowPass(new Entity(level, 40, 80, 40, 0.6f, 1.8f), 0, 0, 5);
        // One shadow decision for a new entity adds exactly one entry to ShadowDecisionCache.
        assertEquals(size + 1, ShadowDecisionCache.size());
    }
}
