package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

/** Stand-in for Minecraft 1.20.1's HumanoidModel (not the real class): head, body and legs. */
public class HumanoidModel<T extends LivingEntity> extends EntityModel<T> {
    /**
     * Four parts, with no arms or hat, unlike the game's humanoid model.
     */
    public final ModelPart head = new ModelPart(0, 24, 0);
    public final ModelPart f_102810_ = new ModelPart(0, 12, 0);
    public final ModelPart f_102813_ = new ModelPart(-2, 0, 0);
    public final ModelPart f_102814_ = new ModelPart(2, 0, 0);

    @Override
    public void renderToBuffer(VertexConsumer consumer) {
        head.render(consumer);
        f_102810_.render(consumer);
        f_102813_.render(consumer);
        f_102814_.render(consumer);
    }
}
