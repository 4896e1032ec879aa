/*
 * Runs at the start of the block face test and forces false, so the face is not drawn, when a
 * leaves block touches another leaves block, a stained glass block touches the same block, or a
 * glass block touches another glass block. In every other case no value is set and the original
 * test runs.
 */
package com.evvilio.meshrender.mixin;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.GlassBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.StainedGlassBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@SuppressWarnings("null")
@Mixin(Block.class)
public class BlockMixin {

    @Inject(method = {"shouldRenderFace", "m_152444_"}, at = @At("HEAD"), cancellable = true, remap = false)
    private static void maple$smartCullAdjacentLeafFaces(
            BlockState currentState, BlockGetter level, BlockPos currentPos,
            Direction face, BlockPos neighborPos,
            CallbackInfoReturnable<Boolean> cir) {

        if (currentState.m_60734_() instanceof LeavesBlock) {
            // The neighbour comes from m_8055_ at neighborPos; a null result leaves the decision
            // to the original test.
            BlockState neighbor = level.m_8055_(neighborPos);
            if (neighbor != null && neighbor.m_60734_() instanceof LeavesBlock) {
                cir.setReturnValue(false);
                return;
            }
        }

        if (currentState.m_60734_() instanceof StainedGlassBlock) {
            BlockState neighbor = level.m_8055_(neighborPos);
            // Identity comparison with ==, so two different stained glass blocks keep the face
            // between them, while two of the same block cull it.
            if (neighbor != null && neighbor.m_60734_() == currentState.m_60734_()) {
                cir.setReturnValue(false);
                return;
            }
        }

        if (currentState.m_60734_() instanceof GlassBlock) {
            BlockState neighbor = level.m_8055_(neighborPos);
            if (neighbor != null && neighbor.m_60734_() instanceof GlassBlock) {
                // No return is needed here because this is the last check.
                cir.setReturnValue(false);
            }
        }
    }
}
