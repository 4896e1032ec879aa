package com.evvilio.meshrender.core;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;

/** Builds baked quads: axis-aligned rectangles in the vertex layout of the game (8 ints a vertex). */
final class TestQuads {
    private TestQuads() {}

    /**
     * A rectangle facing dir on the given plane, spanning min1..max1 and min2..max2 on the two
     * in-plane axes (x/z for DOWN and UP, x/y for NORTH and SOUTH, z/y for WEST and EAST). Its UVs
     * run 16 per block along both axes, so neighbours meet without a seam unless uShift differs.
     */
    static BakedQuad rect(Direction dir, float plane, float min1, float max1, float min2, float max2,
                          float uShift, TextureAtlasSprite sprite) {
        float[][] corners = {{min1, min2}, {min1, max2}, {max1, max2}, {max1, min2}};
        int[] data = new int[32];
        for (int i = 0; i < 4; i++) {
            float c1 = corners[i][0], c2 = corners[i][1];
            float[] xyz = switch (dir) {
                case DOWN, UP -> new float[] {c1, plane, c2};
                case NORTH, SOUTH -> new float[] {c1, c2, plane};
                default -> new float[] {plane, c2, c1};
            };
            data[i * 8] = Float.floatToRawIntBits(xyz[0]);
            data[i * 8 + 1] = Float.floatToRawIntBits(xyz[1]);
            data[i * 8 + 2] = Float.floatToRawIntBits(xyz[2]);
            data[i * 8 + 3] = -1;
            data[i * 8 + 4] = Float.floatToRawIntBits(c1 * 16 + uShift);
            data[i * 8 + 5] = Float.floatToRawIntBits(c2 * 16);
            data[i * 8 + 6] = 0xF000F0;
        }
        return new BakedQuad(data, -1, dir, sprite, true, true);
    }

    static BakedQuad rect(Direction dir, float plane, float min1, float max1, float min2, float max2, TextureAtlasSprite sprite) {
        return rect(dir, plane, min1, max1, min2, max2, 0f, sprite);
    }

    static TextureAtlasSprite sprite(String name) {
        return new TextureAtlasSprite(new SpriteContents(new ResourceLocation("minecraft", name)));
    }

    static float x(BakedQuad quad, int vertex) {
        return Float.intBitsToFloat(quad.m_111303_()[vertex * 8]);
    }
}
