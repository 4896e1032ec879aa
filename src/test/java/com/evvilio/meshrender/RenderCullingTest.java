/*
 * Drives the level, entity, block entity and particle renderers through their entry points with
 * one shared camera, and counts the vertices each call hands to a recording BufferSource. Anything
 * counts as drawn when at least one vertex arrives. Level frames move the camera and are spaced by
 * real sleeps, so the speed-based limits in VelocityLODCore, and how long they take to recover,
 * can be seen. ShadowRenderer.ACTIVE is a static flag: some tests set it, and it is cleared after
 * every test. Before each test the particle engine call captures the camera into
 * ParticleRenderContext.
 */
package com.evvilio.meshrender;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import com.evvilio.meshrender.core.ParticleRenderContext;
import com.evvilio.meshrender.core.VelocityLODCore;
import com.mojang.blaze3d.vertex.PoseStack;

import net.irisshaders.iris.Iris;
import net.irisshaders.iris.shadows.ShadowRenderer;
import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.block.entity.BeaconBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** What the level, entity, block entity and particle renderers draw, frame by frame. */
class RenderCullingTest {
    private final ClientLevel level = new ClientLevel();
    private final Camera camera = new Camera();
    private final List<Vec3> drawn = new ArrayList<>();
    private final MultiBufferSource.BufferSource buffers =
            new MultiBufferSource.BufferSource((x, y, z) -> drawn.add(new Vec3(x, y, z)));
    private final PoseStack poseStack = new PoseStack();

    /** The camera at (0, 64, 0) looking south (+z), captured by the particle engine as in a frame. */
    @BeforeEach
    void placeCamera() {
        camera.place(new Vec3(0, 64, 0), new Vector3f(0, 0, 1));
        // Passing the camera through the particle engine is what stores it in
        // ParticleRenderContext; the last test shows that this happens only outside the shadow
        // pass.
        new ParticleEngine().m_107336_(poseStack, buffers, new LightTexture(), camera, 0f);
    }

    @AfterEach
    void endShadowPass() {
        // Reset after each test so a test that entered the shadow pass does not change the next
        // one.
        ShadowRenderer.ACTIVE = false;
    }

    /**
     * The entity's world position and the camera-relative offset passed here are kept consistent
     * by the callers: the camera is at (0, 64, 0), so an entity at z = 28 gets offset (0, 0, 28).
     */
    private boolean entityDrawn(Entity entity, double x, double y, double z) {
        drawn.clear();
        new EntityRenderDispatcher().m_114384_(entity, x, y, z, 0f, 0f, poseStack, buffers, 0);
        return !drawn.isEmpty();
    }

    private boolean blockEntityDrawn(BlockEntity blockEntity) {
        BlockEntityRenderDispatcher dispatcher = new BlockEntityRenderDispatcher();
        // Each call makes a new dispatcher, so the shared camera is handed to it every time.
        dispatcher.f_112249_ = camera;
        drawn.clear();
        dispatcher.m_112267_(blockEntity, 0f, poseStack, buffers);
        return !drawn.isEmpty();
    }

    /**
     * One single-quad particle gives 4 vertices when it is drawn and 0 when it is culled.
     */
    private int particleVertices(double x, double y, double z) {
        ParticleEngine engine = new ParticleEngine();
        engine.add(new SingleQuadParticle(level, x, y, z) {});
        drawn.clear();
        engine.m_107336_(poseStack, buffers, new LightTexture(), camera, 0f);
        return drawn.size();
    }

    private void renderLevel(LevelRenderer renderer, double z) throws InterruptedException {
        renderLevel(renderer, z, 30);
    }

    private void renderLevel(LevelRenderer renderer, double z, long frameMillis) throws InterruptedException {
        // The sleep makes the gap between frames real time, so camera speed is the z step over at
        // least frameMillis; for example, 5 blocks per 30 ms is at most about 167 blocks a second.
        Thread.sleep(frameMillis);
        camera.place(new Vec3(0, 64, z), new Vector3f(0, 0, 1));
        renderer.m_109599_(poseStack, 0f, System.nanoTime(), false, camera, new GameRenderer(), new LightTexture(), new Matrix4f());
    }

    @Test
    void fastCameraShrinksDistanceLimitsUntilItSlowsDown() throws Exception {
        LevelRenderer renderer = new LevelRenderer();
        double z = 0;
        // Eight frames 5 blocks apart are fast enough to tighten both limits, to 32² for the fine
        // distance and 20² for the micro distance.
        for (int frame = 0; frame < 8; frame++) renderLevel(renderer, z += 5);
        assertEquals(32f * 32f, VelocityLODCore.maxFineDistSq());
        assertEquals(20f * 20f, VelocityLODCore.maxMicroDistSq());
        // An item 28 blocks ahead is past the 20-block micro limit, so nothing is drawn.
        assertFalse(entityDrawn(new ItemEntity(level, 0, 64, z + 28), 0, 0, 28), "item past the very-fast limit");

        long stopped = System.nanoTime();
        // On the first still frame the fine limit is still 32²: the cut takes effect at once, but
        // the recovery does not.
        renderLevel(renderer, z);
        assertEquals(32f * 32f, VelocityLODCore.maxFineDistSq(), "restored at once");
        // The loop renders still frames until the fine limit reaches 64². It fails after 4 s, and
        // the check after it requires the recovery to have taken more than 1.2 s.
        while (VelocityLODCore.maxFineDistSq() < 64f * 64f) {
            assertTrue(System.nanoTime() - stopped < 4_000_000_000L, "never restored");
            renderLevel(renderer, z);
        }
        assertTrue(System.nanoTime() - stopped > 1_200_000_000L, "restored before 1.2 s");
        assertEquals(32f * 32f, VelocityLODCore.maxMicroDistSq());
        // With the micro limit back at 32², the same item 28 blocks ahead is drawn.
        assertTrue(entityDrawn(new ItemEntity(level, 0, 64, z + 28), 0, 0, 28));

        // At 0.5 blocks per frame and only a 1 ms sleep, each frame's step is small, yet the limit
        // still drops, because the speed over time is high.
        for (int frame = 0; frame < 100; frame++) renderLevel(renderer, z += 0.5, 1);
        assertEquals(32f * 32f, VelocityLODCore.maxFineDistSq(), "fast camera at over 100 frames a second");
        while (VelocityLODCore.maxFineDistSq() < 64f * 64f) renderLevel(renderer, z);
    }

    @Test
    void cloudsSkippedWhileAShaderPackIsActive() throws Exception {
        LevelRenderer renderer = new LevelRenderer();
        Iris.setCurrentPack("test-pack");
        try {
            // The finally block clears the pack even if the assertion fails, so the other tests
            // run without a shader pack.
            renderer.m_253054_(poseStack, new Matrix4f(), 0f, 0, 64, 0);
            assertEquals(0, renderer.cloudsRendered);
        } finally {
            Iris.setCurrentPack(null);
        }
        // The pack state is asked again at most every 2 s, so the clouds come back within that.
        long unloaded = System.nanoTime();
        // Polls every 50 ms and fails after 3 s, which leaves room for the 2 s between checks of
        // the pack state.
        while (renderer.cloudsRendered == 0) {
            assertTrue(System.nanoTime() - unloaded < 3_000_000_000L, "clouds never came back");
            Thread.sleep(50);
            renderer.m_253054_(poseStack, new Matrix4f(), 0f, 0, 64, 0);
        }
    }

    @Test
    void blockEntitiesBehindTheCameraOrFarAwayAreNotDrawnButBeaconsAre() {
        // With the camera at (0, 64, 0) facing +z: a sign 10 ahead is drawn, a sign 10 behind is
        // not, a sign 70 ahead is too far, and a beacon behind the camera is still drawn.
        assertTrue(blockEntityDrawn(new SignBlockEntity(new BlockPos(0, 64, 10))));
        assertFalse(blockEntityDrawn(new SignBlockEntity(new BlockPos(0, 64, -10))));
        assertFalse(blockEntityDrawn(new SignBlockEntity(new BlockPos(0, 64, 70))));
        assertTrue(blockEntityDrawn(new BeaconBlockEntity(new BlockPos(0, 64, -10))));
    }

    @Test
    void inTheShadowPassOnlyBeaconLikeBlockEntitiesAreDrawn() {
        ShadowRenderer.ACTIVE = true;
        // In the shadow pass a sign only 5 blocks ahead is dropped, while a beacon at the same
        // spot is drawn.
        assertFalse(blockEntityDrawn(new SignBlockEntity(new BlockPos(0, 64, 5))));
        assertTrue(blockEntityDrawn(new BeaconBlockEntity(new BlockPos(0, 64, 5))));
    }

    @Test
    void entitiesOutsideTheShadowPassAreCulledByViewConeAndOrbsAndItemsByDistance() {
        // The mob is placed at the camera; only the offsets move it in front of or behind the
        // camera.
        Entity mob = new Entity(level, 0, 64, 0, 0.6f, 1.8f);
        assertTrue(entityDrawn(mob, 0, 0, 10));
        assertFalse(entityDrawn(mob, 0, 0, -10));
        // The orb limit lies between 23 and 25 blocks, and the item limit between 31 and 33.
        assertTrue(entityDrawn(new ExperienceOrb(level, 0, 64, 23), 0, 0, 23));
        assertFalse(entityDrawn(new ExperienceOrb(level, 0, 64, 25), 0, 0, 25));
        assertTrue(entityDrawn(new ItemEntity(level, 0, 64, 31), 0, 0, 31));
        assertFalse(entityDrawn(new ItemEntity(level, 0, 64, 33), 0, 0, 33));
    }

    @Test
    void shadowPassDecisionIsTakenOncePerTick() {
        ShadowRenderer.ACTIVE = true;
        Entity mob = new Entity(level, 0, 64, -30, 0.6f, 1.8f);
        assertFalse(entityDrawn(mob, 0, 0, -30), "far in the shadow pass");
        // The same entity with a closer offset gets the cached answer from the first call, because
        // its f_19797_ has not changed.
        assertFalse(entityDrawn(mob, 0, 0, -5), "same tick: the first decision stands");
        // Bumping f_19797_ is what lets a new decision be taken.
        mob.f_19797_++;
        assertTrue(entityDrawn(mob, 0, 0, -5), "behind the camera, but the view cone is not checked in the shadow pass");
    }

    @Test
    void particlesBehindTooFarOrInTheShadowPassAreNotDrawn() {
        assertEquals(4, particleVertices(0, 64, 10));
        assertEquals(0, particleVertices(0, 64, -10));
        assertEquals(0, particleVertices(0, 64, 70));
        ShadowRenderer.ACTIVE = true;
        assertEquals(0, particleVertices(0, 64, 10));
    }

    @Test
    void particleEngineCapturesTheCameraOutsideTheShadowPassOnly() {
        Camera shadowCamera = new Camera();
        // This camera is deliberately far from (0, 64, 0) and looks straight down, so which one
        // was captured can be told apart.
        shadowCamera.place(new Vec3(100, 200, 300), new Vector3f(0, -1, 0));
        ShadowRenderer.ACTIVE = true;
        new ParticleEngine().m_107336_(poseStack, buffers, new LightTexture(), shadowCamera, 0f);
        // In the shadow pass the values from placeCamera stay in place: x = 0 and looking along
        // +z.
        assertEquals(0f, ParticleRenderContext.camX);
        assertEquals(1f, ParticleRenderContext.lookZ);

        ShadowRenderer.ACTIVE = false;
        new ParticleEngine().m_107336_(poseStack, buffers, new LightTexture(), shadowCamera, 0f);
        // Outside the pass the shadow camera is captured: x = 100 and looking along -y.
        assertEquals(100f, ParticleRenderContext.camX);
        assertEquals(-1f, ParticleRenderContext.lookY);
    }
}
