package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.VertexConsumer;

/** Stand-in for Minecraft 1.20.1's ModelPart (not the real class): one vertex at its pivot, drawn while visible. */
public class ModelPart {
    public boolean f_104207_ = true;
    private final float x, y, z;

    public ModelPart(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void render(VertexConsumer consumer) {
        if (f_104207_) consumer.vertex(x, y, z);
    }
}
