package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

/** Stand-in for Minecraft 1.20.1's Block (not the real class). */
public class Block {
    /** shouldRenderFace: the stand-in draws every face. */
    public static boolean m_152444_(BlockState state, BlockGetter level, BlockPos pos, Direction face, BlockPos neighborPos) {
        return true;
    }
}
