package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.world.entity.Entity;

/** Stand-in for Minecraft 1.20.1's EntityModel (not the real class). */
public abstract class EntityModel<T extends Entity> {
    public abstract void renderToBuffer(VertexConsumer consumer);
}
