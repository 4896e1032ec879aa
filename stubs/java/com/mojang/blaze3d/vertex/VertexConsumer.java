package com.mojang.blaze3d.vertex;

/** Stand-in for Minecraft 1.20.1's VertexConsumer (not the real interface): takes vertex positions. */
public interface VertexConsumer {
    void vertex(double x, double y, double z);
}
