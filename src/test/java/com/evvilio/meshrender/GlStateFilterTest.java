package com.evvilio.meshrender;

import static org.junit.jupiter.api.Assertions.*;

import java.util.function.IntConsumer;

import com.mojang.blaze3d.platform.GlStateManager;

import net.minecraft.client.main.Main;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL14;
import org.lwjgl.opengl.GL20;

/** A repeated GL state call with the same value is not sent again; a new value is. */
class GlStateFilterTest {
    private static long window;

    @BeforeAll
    static void openWindow() {
        window = Main.openWindow();
    }

    @AfterAll
    static void closeWindow() {
        GLFW.glfwDestroyWindow(window);
    }

    /** Sets a through the state manager, b behind its back, a again (sent: GL no longer holds it), then c (sent). */
    private static void assertRepeatFiltered(IntConsumer manager, IntConsumer direct, int query, int a, int b, int c) {
        assertEquals(window, GLFW.glfwGetCurrentContext());
        manager.accept(a);
        assertEquals(a, GL11.glGetInteger(query));
        direct.accept(b);
        manager.accept(a);
        assertEquals(a, GL11.glGetInteger(query), "a value changed behind the manager's back was not set again");
        manager.accept(c);
        assertEquals(c, GL11.glGetInteger(query), "a new value was not sent");
    }

    @Test
    void repeatedProgramBlendEquationAndActiveTextureAreNotSentAgain() {
        int first = GL20.glCreateProgram(), second = GL20.glCreateProgram();
        GL20.glLinkProgram(first);
        GL20.glLinkProgram(second);
        assertRepeatFiltered(GlStateManager::_glUseProgram, GL20::glUseProgram, GL20.GL_CURRENT_PROGRAM, first, 0, second);
        assertRepeatFiltered(GlStateManager::_blendEquation, GL14::glBlendEquation, GL20.GL_BLEND_EQUATION_RGB,
                GL14.GL_FUNC_SUBTRACT, GL14.GL_FUNC_ADD, GL14.GL_MAX);
        assertRepeatFiltered(GlStateManager::_activeTexture, GL13::glActiveTexture, GL13.GL_ACTIVE_TEXTURE,
                GL13.GL_TEXTURE3, GL13.GL_TEXTURE0, GL13.GL_TEXTURE5);

        // A repeat is not sent: using a program whose relink failed would be an error.
        GlStateManager._glUseProgram(first);
        int broken = GL20.glCreateShader(GL20.GL_VERTEX_SHADER);
        GL20.glShaderSource(broken, "not glsl");
        GL20.glCompileShader(broken);
        GL20.glAttachShader(first, broken);
        GL20.glLinkProgram(first);
        GL11.glGetError();
        GlStateManager._glUseProgram(first);
        assertEquals(GL11.GL_NO_ERROR, GL11.glGetError(), "the repeated program was sent");
    }
}
