/*
 * Loads the mod once, in the @BeforeAll, the way the start does it, and leaves the tests to read
 * what that loading left behind: the captured log lines, the cache folder and the GL state of the
 * window's context. A root-logger appender copies every formatted message into LOG before loading
 * starts, so the setup listeners' messages can be matched by substring. The cache folder is
 * deleted first, so finding it afterwards shows that client setup made it. Dither is read between
 * opening the window and loading, so the test can tell that loading turned it off.
 */
package com.evvilio.meshrender;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;

import net.minecraft.client.main.Main;
import net.minecraftforge.fml.loading.FMLPaths;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.Property;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.opengl.GL11;

/** The mod loaded by the start, as Forge loads it, on a thread whose GL context is current. */
@Order(1)
class ModLoadingTest {
    private static final Path CACHE = FMLPaths.GAMEDIR.get().resolve(".maple_mesh_cache");
    /**
     * Copy-on-write, so the appender can add lines while a test streams over the list.
     */
    private static final List<String> LOG = new CopyOnWriteArrayList<>();
    private static long window;
    /**
     * Read before loading so the later check shows loading turned dither off, not that it was
     * never on.
     */
    private static boolean ditherBeforeLoad;

    @BeforeAll
    static void loadModThroughTheStart() throws Exception {
        LoggerContext context = (LoggerContext) LogManager.getContext(false);
        // The appender has no filter or layout and keeps only the formatted message text, which is
        // all the assertions match on.
        AbstractAppender capture = new AbstractAppender("capture", null, null, true, Property.EMPTY_ARRAY) {
            @Override
            public void append(LogEvent event) { LOG.add(event.getMessage().getFormattedMessage()); }
        };
        capture.start();
        context.getConfiguration().getRootLogger().addAppender(capture, null, null);
        // The appender is added to the configuration, and updateLoggers is what makes existing
        // loggers see it.
        context.updateLoggers();

        if (Files.exists(CACHE)) {
            try (Stream<Path> files = Files.walk(CACHE)) {
                // Reverse order visits children before their parents, because File.delete leaves a
                // non-empty directory in place.
                files.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
            }
        }
        // The window is opened first so that its context is current when the mod's setup changes
        // GL state.
        window = Main.openWindow();
        ditherBeforeLoad = GL11.glIsEnabled(GL11.GL_DITHER);
        assertInstanceOf(MapleMeshRender.class, Main.loadMods());
    }

    @AfterAll
    static void closeWindow() {
        GLFW.glfwDestroyWindow(window);
    }

    @Test
    void bothSetupListenersRunAndClientSetupMakesTheCacheFolder() {
        assertTrue(LOG.stream().anyMatch(line -> line.contains("Core geometry pipeline active")), "common setup");
        assertTrue(LOG.stream().anyMatch(line -> line.contains("binary disk cache successfully bound")), "client setup");
        assertTrue(Files.isDirectory(CACHE));
    }

    @Test
    void glPipelineHintsAppliedOnTheRenderThread() {
        assertEquals(window, GLFW.glfwGetCurrentContext(), "read-back needs the context that the setup used");
        assertTrue(ditherBeforeLoad);
        assertFalse(GL11.glIsEnabled(GL11.GL_DITHER));
        assertFalse(GL11.glIsEnabled(GL11.GL_POINT_SMOOTH));
        assertFalse(GL11.glIsEnabled(GL11.GL_LINE_SMOOTH));
        // Each of the four hints, named by constant or by raw value, must read back as GL_FASTEST.
        for (int hint : new int[] {GL11.GL_PERSPECTIVE_CORRECTION_HINT, GL11.GL_POLYGON_SMOOTH_HINT, 0x8192, 0x84EF}) {
            assertEquals(GL11.GL_FASTEST, GL11.glGetInteger(hint), "hint " + hint);
        }
        assertTrue(LOG.stream().anyMatch(line -> line.contains("Global OpenGL pipeline optimizations applied")));
    }
}
