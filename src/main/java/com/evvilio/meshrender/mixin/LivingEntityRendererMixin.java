/*
 * Hides parts of a humanoid model for the length of one render call and then puts them back. At
 * the head of render, if the renderer's model f_115290_ is a HumanoidModel and the chest slot
 * holds an ArmorItem of type CHESTPLATE, f_102810_ gets f_104207_ set false and a flag is
 * recorded. Leggings in the legs slot do the same for f_102813_ and f_102814_. At the return of
 * render, each part whose flag is set gets f_104207_ back to true and its flag cleared. The flags
 * belong to the renderer instance and are shared by every entity it draws, so each head call must
 * be matched by its return.
 */
package com.evvilio.meshrender.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LivingEntityRenderer.class)
public class LivingEntityRendererMixin<T extends LivingEntity, M extends EntityModel<T>> {
    @Shadow protected M f_115290_;

    /**
     * Only the head injection sets these flags and only the return injection clears them, so a
     * part whose flag is unset keeps whatever value it has at return.
     */
    private boolean maple$bodyHidden = false;
    private boolean maple$rightLegHidden = false;
    private boolean maple$leftLegHidden = false;

    @Inject(method = {"render", "m_7392_"}, at = @At("HEAD"), remap = false)
    private void maple$cullOccludedBodyPartsPre(T entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource multiBufferSource, int packedLight, CallbackInfo ci) {
        // Non-humanoid models are left alone here, and the return injection makes the same check.
        if (this.f_115290_ instanceof HumanoidModel<?> humanoid) {
            // 1. 处理上身：如果穿戴了胸甲，隐藏躯干盒子
            ItemStack chestStack = entity.m_6844_(EquipmentSlot.CHEST);
            // A stack that is empty, holds an item that is not an ArmorItem, or holds armor of
            // another type leaves f_102810_ and its flag untouched.
            if (chestStack != null && !chestStack.m_41619_() && chestStack.m_41720_() instanceof ArmorItem chestItem && chestItem.m_266204_() == ArmorItem.Type.CHESTPLATE) {
                humanoid.f_102810_.f_104207_ = false; // Body 躯干不进行渲染
                this.maple$bodyHidden = true;
            }

            // 2. 处理腿部：如果穿戴了护腿，隐藏双腿
            ItemStack legsStack = entity.m_6844_(EquipmentSlot.LEGS);
            if (legsStack != null && !legsStack.m_41619_() && legsStack.m_41720_() instanceof ArmorItem legsItem && legsItem.m_266204_() == ArmorItem.Type.LEGGINGS) {
                humanoid.f_102813_.f_104207_ = false; // RightLeg
                humanoid.f_102814_.f_104207_ = false; // LeftLeg
                this.maple$rightLegHidden = true;
                this.maple$leftLegHidden = true;
            }
        }
    }

    /**
     * Restoring at RETURN means the hidden parts are visible again before the next entity this
     * renderer draws, which may wear no armor.
     */
    @Inject(method = {"render", "m_7392_"}, at = @At("RETURN"), remap = false)
    private void maple$restoreBodyPartsPost(T entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource multiBufferSource, int packedLight, CallbackInfo ci) {
        if (this.f_115290_ instanceof HumanoidModel<?> humanoid) {
            if (this.maple$bodyHidden) {
                humanoid.f_102810_.f_104207_ = true;
                this.maple$bodyHidden = false;
            }
            if (this.maple$rightLegHidden) {
                humanoid.f_102813_.f_104207_ = true;
                this.maple$rightLegHidden = false;
            }
            if (this.maple$leftLegHidden) {
                humanoid.f_102814_.f_104207_ = true;
                this.maple$leftLegHidden = false;
            }
        }
    }
}
