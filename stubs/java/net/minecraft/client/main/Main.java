/*
 * Stand-in for Minecraft 1.20.1's client main with Forge's mod loading (not the real game): opens a
 * hidden window whose GL context is current on the main thread, loads the mod that
 * META-INF/mods.toml names, renders one frame of a small scene through the game's render calls
 * and exits.
 */
package net.minecraft.client.main;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.SimpleBakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.neoforged.bus.api.IEventBus;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL14;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;

public class Main {
    private static final Logger LOGGER = LogManager.getLogger("Minecraft");
    private static final String MOD_ANNOTATION = "Lnet/minecraftforge/fml/common/Mod;";

    public static void main(String[] args) throws Exception {
        long window = openWindow();
        loadMods();
        renderFrame();
        GLFW.glfwDestroyWindow(window);
        GLFW.glfwTerminate();
    }

    /** A hidden window; its GL context is made current on the calling thread. */
    public static long openWindow() {
        if (!GLFW.glfwInit()) throw new IllegalStateException("GLFW could not start: no display?");
        GLFW.glfwDefaultWindowHints();
        GLFW.glfwWindowHint(GLFW.GLFW_VISIBLE, GLFW.GLFW_FALSE);
        long window = GLFW.glfwCreateWindow(320, 240, "Minecraft 1.20.1", 0L, 0L);
        if (window == 0L) throw new IllegalStateException("no OpenGL window could be made");
        GLFW.glfwMakeContextCurrent(window);
        GL.createCapabilities();
        LOGGER.info("OpenGL {} on {}", GL11.glGetString(GL11.GL_VERSION), GL11.glGetString(GL11.GL_RENDERER));
        return window;
    }

    /**
     * Constructs the class whose @Mod value is the mod id in META-INF/mods.toml, posts the common
     * and client setup events on the mod bus, then runs the work the mod enqueued, on this thread.
     */
    public static Object loadMods() throws Exception {
        URL toml = Main.class.getClassLoader().getResource("META-INF/mods.toml");
        if (toml == null) throw new IllegalStateException("no META-INF/mods.toml on the class path");
        String text;
        try (InputStream in = toml.openStream()) {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Takes only the first modId that follows a [[mods]] header, found by pattern; Forge
        // parses the whole TOML file and loads every mod it lists.
        Matcher modId = Pattern.compile("\\[\\[mods]][^\\[]*?modId\\s*=\\s*\"([^\"]+)\"").matcher(text);
        if (!modId.find()) throw new IllegalStateException("mods.toml names no modId");
        // The folder above META-INF is scanned as the class path root, and Path.of cannot open a
        // jar URL, so mods.toml has to lie in a plain directory; Forge reads packed mod jars as
        // well.
        String className = findModClass(Path.of(toml.toURI()).getParent().getParent(), modId.group(1));
        LOGGER.info("Loading mod {} ({})", modId.group(1), className);
        Object mod = Class.forName(className).getConstructor().newInstance();

        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        // Both events go out on this thread, one after the other; Forge dispatches these setup
        // events to mods in parallel on worker threads and then runs the enqueued work on the main
        // thread.
        modBus.post(new FMLCommonSetupEvent());
        modBus.post(new FMLClientSetupEvent()).runEnqueuedWork();
        return mod;
    }

    /** Reads the classes' annotations without loading them, as Forge's scan does. */
    private static String findModClass(Path root, String modId) throws Exception {
        List<Path> classes;
        try (Stream<Path> files = Files.walk(root)) {
            classes = files.filter(p -> p.toString().endsWith(".class")).toList();
        }
        for (Path file : classes) {
            ClassNode node = new ClassNode();
            new ClassReader(Files.readAllBytes(file)).accept(node, ClassReader.SKIP_CODE);
            if (node.visibleAnnotations == null) continue;
            for (AnnotationNode annotation : node.visibleAnnotations) {
                if (MOD_ANNOTATION.equals(annotation.desc) && annotation.values != null
                        && modId.equals(annotation.values.get(1))) {
                    return node.name.replace('/', '.');
                }
            }
        }
        throw new IllegalStateException("no class carries @Mod(\"" + modId + "\")");
    }

    /** One frame: a model bake, then the level, an entity, a block entity, a particle and an armored mob. */
    static void renderFrame() {
        ClientLevel level = new ClientLevel();
        Camera camera = new Camera();
        camera.place(new Vec3(0.5, 65, 0.5), new Vector3f(0, 0, 1));
        PoseStack poseStack = new PoseStack();
        AtomicInteger vertices = new AtomicInteger();
        MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource((x, y, z) -> vertices.incrementAndGet());

        SimpleBakedModel model = new SimpleBakedModel.Builder().m_119526_(new BakedQuad(new int[32], -1, Direction.UP, null, true, true)).m_119533_();
        BlockState leaves = new BlockState(new LeavesBlock());
        level.setBlock(new BlockPos(0, 64, 1), leaves);
        boolean leafFaceDrawn = Block.m_152444_(leaves, level, new BlockPos(0, 64, 0), Direction.SOUTH, new BlockPos(0, 64, 1));

        GlStateManager._activeTexture(GL13.GL_TEXTURE0);
        GlStateManager._blendEquation(GL14.GL_FUNC_ADD);
        GlStateManager._glUseProgram(0);
        LevelRenderer levelRenderer = new LevelRenderer();
        levelRenderer.m_109599_(poseStack, 0f, System.nanoTime(), false, camera, new GameRenderer(), new LightTexture(), new Matrix4f());
        levelRenderer.m_253054_(poseStack, new Matrix4f(), 0f, 0.5, 65, 0.5);
        new TextureAtlas(List.of(() -> {})).m_118270_();

        poseStack.m_85836_();
        Entity item = new ItemEntity(level, 0.5, 64, 4.5);
        new EntityRenderDispatcher().m_114384_(item, 0, -1, 4, 0f, 0f, poseStack, buffers, 0);
        BlockEntityRenderDispatcher blockEntities = new BlockEntityRenderDispatcher();
        blockEntities.f_112249_ = camera;
        blockEntities.m_112267_(new SignBlockEntity(new BlockPos(1, 65, 6)), 0f, poseStack, buffers);
        LivingEntity mob = new LivingEntity(level, 0.5, 64, 8.5) {};
        new LivingEntityRenderer<LivingEntity, HumanoidModel<LivingEntity>>(new HumanoidModel<>()).m_7392_(mob, 0f, 0f, poseStack, buffers, 0);
        poseStack.m_85849_();

        ParticleEngine particles = new ParticleEngine();
        particles.add(new SingleQuadParticle(level, 0.5, 66, 3.5) {});
        particles.m_107336_(poseStack, buffers, new LightTexture(), camera, 0f);

        mob.m_142687_(Entity.RemovalReason.KILLED);
        new Minecraft().m_91398_();
        LOGGER.info("Frame rendered: {} vertices drawn, {} baked quad(s) kept, clouds drawn {} time(s), face between leaves drawn: {}",
                vertices.get(), model.getQuads(null).size(), levelRenderer.cloudsRendered, leafFaceDrawn);
    }
}
