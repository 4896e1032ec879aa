/*
 * Checks several renderer hooks through the game classes they act on: whether a face shows between
 * neighbouring blocks, how a humanoid model is drawn under armor, entity removal and level
 * clearing, pose reuse in PoseStack, and the pacing of atlas animation ticks. Each test builds its
 * own objects from the shared ClientLevel. Only the animation test opens a window, because its
 * tickers read the bound texture back from GL.
 */
package com.evvilio.meshrender;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.GlassBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.StainedGlassBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.opengl.GL11;

/** Face culling, armor, leak fixes, pose pooling and animation pacing. */
class RendererHooksTest {
    private final ClientLevel level = new ClientLevel();

    /**
     * Puts the neighbour east of pos and asks whether the EAST face of the block at pos is drawn.
     * Later calls overwrite the same neighbour position.
     */
    private boolean faceDrawn(Block block, Block neighbour) {
        BlockPos pos = new BlockPos(0, 64, 0), next = new BlockPos(1, 64, 0);
        level.setBlock(next, new BlockState(neighbour));
        return Block.m_152444_(new BlockState(block), level, pos, Direction.EAST, next);
    }

    @Test
    void innerFacesBetweenLeavesAndBetweenLikeGlassAreHidden() {
        Block stone = new Block(), oak = new LeavesBlock(), birch = new LeavesBlock(), glass = new GlassBlock();
        Block red = new StainedGlassBlock(), blue = new StainedGlassBlock();
        // Two different leaves blocks hide the face between them, but leaves next to stone do not.
        assertFalse(faceDrawn(oak, birch));
        assertTrue(faceDrawn(oak, stone));
        // Stained glass hides a face only next to the same block instance; red and blue are
        // separate instances.
        assertFalse(faceDrawn(red, red));
        assertTrue(faceDrawn(red, blue));
        // Plain glass hides the face next to any other GlassBlock instance. Stained glass fails
        // that instanceof test, so glass next to red shows its face.
        assertFalse(faceDrawn(glass, new GlassBlock()));
        assertTrue(faceDrawn(glass, red), "stained glass is no GlassBlock");
        assertTrue(faceDrawn(stone, stone));
    }

    @Test
    void torsoAndLegsHiddenUnderArmorForOneRenderCall() {
        HumanoidModel<LivingEntity> model = new HumanoidModel<>();
        LivingEntityRenderer<LivingEntity, HumanoidModel<LivingEntity>> renderer = new LivingEntityRenderer<>(model);
        LivingEntity zombie = new LivingEntity(level, 0, 64, 0) {};
        List<Vec3> parts = new ArrayList<>();
        // Each part that reaches any buffer adds one entry, so parts.size() is a count of the
        // parts drawn, as the messages name them.
        MultiBufferSource buffers = () -> (x, y, z) -> parts.add(new Vec3(x, y, z));

        zombie.setItemSlot(EquipmentSlot.CHEST, new ItemStack(new ArmorItem(ArmorItem.Type.CHESTPLATE)));
        renderer.m_7392_(zombie, 0f, 0f, new PoseStack(), buffers, 0);
        // With a chestplate the torso is skipped, leaving the head and the two legs.
        assertEquals(3, parts.size(), "head and legs");
        // After the call the torso's f_104207_ flag is true again, so the hiding lasts for that
        // one render call only.
        assertTrue(model.f_102810_.f_104207_, "torso shown again");

        // A plain Item in the chest slot hides nothing, so only the leggings act in the next
        // render.
        zombie.setItemSlot(EquipmentSlot.CHEST, new ItemStack(new Item()));
        zombie.setItemSlot(EquipmentSlot.LEGS, new ItemStack(new ArmorItem(ArmorItem.Type.LEGGINGS)));
        parts.clear();
        renderer.m_7392_(zombie, 0f, 0f, new PoseStack(), buffers, 0);
        // Leggings hide both legs, leaving the head and the torso.
        assertEquals(2, parts.size(), "head and torso");
        assertTrue(model.f_102813_.f_104207_ && model.f_102814_.f_104207_, "legs shown again");

        zombie.setItemSlot(EquipmentSlot.LEGS, new ItemStack(new ArmorItem(ArmorItem.Type.BOOTS)));
        parts.clear();
        renderer.m_7392_(zombie, 0f, 0f, new PoseStack(), buffers, 0);
        // Boots hide nothing, so all four parts are drawn.
        assertEquals(4, parts.size());
    }

    @Test
    void removedEntityForgetsItsMemoriesAndClearedLevelDropsTheCrosshairTarget() {
        LivingEntity villager = new LivingEntity(level, 0, 64, 0) {};
        villager.m_6274_().memories.put("attack_target", new Entity(level, 1, 64, 0, 0.6f, 1.8f));
        // Removing the entity empties the memories map reached through m_6274_.
        villager.m_142687_(Entity.RemovalReason.KILLED);
        assertTrue(villager.m_6274_().memories.isEmpty());

        Minecraft minecraft = new Minecraft();
        minecraft.level = level;
        minecraft.f_91076_ = villager;
        minecraft.f_91077_ = new HitResult();
        // With a level set, m_91398_ must clear both fields that hold the hovered entity and the
        // hit result.
        minecraft.m_91398_();
        assertNull(minecraft.f_91076_);
        assertNull(minecraft.f_91077_);
    }

    @Test
    void poppedPosesAreReusedWithTheTopPoseCopied() {
        PoseStack stack = new PoseStack();
        PoseStack.Pose root = stack.last();
        root.m_252922_().translate(1, 2, 3);
        stack.m_85836_();
        PoseStack.Pose pushed = stack.last();
        // Both of the pushed pose's matrices are scaled, so that the later copy can be seen to
        // overwrite them.
        pushed.m_252922_().scale(5);
        pushed.m_252943_().scale(5);
        stack.m_85849_();
        assertSame(root, stack.last());

        stack.m_85836_();
        // The next push hands back the same Pose object that was popped, instead of a new one.
        assertSame(pushed, stack.last(), "the popped pose is reused");
        // The scale by 5 is gone: both matrices now equal the root's, which shows they were copied
        // from the top pose.
        assertEquals(root.m_252922_(), pushed.m_252922_());
        assertEquals(root.m_252943_(), pushed.m_252943_());
        assertNotSame(root, pushed);
        // The root still holds only its translation by (1, 2, 3); copying into the reused pose
        // left it unchanged.
        assertEquals(new Matrix4f().translate(1, 2, 3), root.m_252922_(), "the root pose is left alone");
    }

    @Test
    void moreThanFourAnimationsTickAQuarterAtATimeInTurn() {
        // A current context is needed for glGetInteger inside the tickers.
        long window = Main.openWindow();
        int[] ticks = new int[10];
        int[] boundAtTick = new int[1];
        List<TextureAtlasSprite.Ticker> tickers = new ArrayList<>();
        for (int i = 0; i < ticks.length; i++) {
            int index = i;
            tickers.add(() -> {
                ticks[index]++;
                // Records which texture is bound at the moment a ticker runs, to check that
                // uploads go to the atlas texture.
                boundAtTick[0] = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
            });
        }
        TextureAtlas atlas = new TextureAtlas(tickers);
        atlas.m_118270_();
        assertEquals(atlas.m_117963_(), boundAtTick[0], "uploads go to the atlas texture");
        // With ten tickers, one call ticks only a group of them, here indices 3 to 5, and ticks
        // each of those four times.
        assertArrayEquals(new int[] {0, 0, 0, 4, 4, 4, 0, 0, 0, 0}, ticks);
        for (int call = 0; call < 3; call++) atlas.m_118270_();
        // After four calls every ticker has four ticks, the same total as one tick per call.
        assertArrayEquals(new int[] {4, 4, 4, 4, 4, 4, 4, 4, 4, 4}, ticks, "four ticks every four calls: full speed");

        int[] few = new int[1];
        TextureAtlas small = new TextureAtlas(List.of(() -> few[0]++, () -> {}, () -> {}, () -> {}));
        small.m_118270_();
        small.m_118270_();
        // With four tickers or fewer, each call ticks every one once, so two calls give 2.
        assertEquals(2, few[0], "four or fewer all tick each call");
        GLFW.glfwDestroyWindow(window);
    }
}
