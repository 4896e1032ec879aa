package com.evvilio.meshrender.mixin;

import com.evvilio.meshrender.core.MeshOptimizerCore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.resources.model.SimpleBakedModel;
import net.minecraft.core.Direction;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Post-processes quads while a simple baked model is being built:
 * drops degenerate quads, reroutes boundary quads to culled faces and optimizes the quad lists before baking.
 */
@Mixin(SimpleBakedModel.Builder.class)
public class SimpleBakedModelBuilderMixin {

    @Shadow @Final private List<BakedQuad> f_119508_; // unculledFaces
    @Shadow @Final private Map<Direction, List<BakedQuad>> f_119509_; // culledFaces

    /**
     * Degenerate quads are discarded; quads whose geometry lies on a block boundary are moved
     * into the culled face list of the inferred direction instead of the unculled list.
     */
    @Inject(method = {"addUnculledFace", "m_119526_"}, at = @At("HEAD"), cancellable = true, remap = false)
    private void maple$autoRouteBoundaryQuads(BakedQuad quad, CallbackInfoReturnable<SimpleBakedModel.Builder> cir) {
        // A degenerate quad is dropped; setting the return value cancels the original add.
        if (MeshOptimizerCore.isDegenerate(quad)) {
            // Returning the builder itself keeps chained builder calls working after the cancel.
            cir.setReturnValue((SimpleBakedModel.Builder) (Object) this);
            return;
        }

        Direction inferredDir = MeshOptimizerCore.inferCullDirection(quad);
        // With no inferred direction or no culled map, the call falls through and the original
        // method adds the quad as unculled.
        if (inferredDir != null && f_119509_ != null) {
            // A direction with no list yet gets a new one.
            f_119509_.computeIfAbsent(inferredDir, k -> new ArrayList<>()).add(quad);
            MeshOptimizerCore.TOTAL_QUADS_REROUTED.incrementAndGet();
            cir.setReturnValue((SimpleBakedModel.Builder) (Object) this);
        }
    }

    /**
     * Optimizes the unculled quad list and every culled face list before the model is built.
     * A list is only replaced when optimization changed its size.
     */
    @Inject(method = {"build", "m_119533_"}, at = @At("HEAD"), remap = false)
    private void maple$optimizeAllQuadsOnBake(CallbackInfoReturnable<?> cir) {
        // unculledFaces
        if (f_119508_ != null && f_119508_.size() > 1) {
            List<BakedQuad> optimizedUnculled = MeshOptimizerCore.optimizeQuadList(f_119508_);
            // If the optimizer returns the input list itself, the sizes match, so it is never
            // cleared before being copied from.
            if (optimizedUnculled.size() != f_119508_.size()) {
                // The field is final, so the contents are replaced in place.
                f_119508_.clear();
                f_119508_.addAll(optimizedUnculled);
            }
        }

        // culledFaces
        if (f_119509_ != null) {
            // Only list contents change, never the map's keys, so iterating the entry set stays
            // valid.
            for (Map.Entry<Direction, List<BakedQuad>> entry : f_119509_.entrySet()) {
                List<BakedQuad> directionQuads = entry.getValue();
                if (directionQuads != null && directionQuads.size() > 1) {
                    List<BakedQuad> optimized = MeshOptimizerCore.optimizeQuadList(directionQuads);
                    if (optimized.size() != directionQuads.size()) {
                        directionQuads.clear();
                        directionQuads.addAll(optimized);
                    }
                }
            }
        }
    }
}
