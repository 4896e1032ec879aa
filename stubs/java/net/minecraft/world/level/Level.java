package net.minecraft.world.level;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Stand-in for Minecraft 1.20.1's Level (not the real class): block states and light values by
 * position. Open sky (15) and no block light (0) where nothing was set.
 */
public class Level implements BlockGetter {
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<LightLayer, Map<BlockPos, Integer>> light = new EnumMap<>(LightLayer.class);

    @Override
    public BlockState m_8055_(BlockPos pos) { return blocks.get(pos); }

    public void setBlock(BlockPos pos, BlockState state) { blocks.put(pos, state); }

    public int m_45517_(LightLayer layer, BlockPos pos) {
        return light.getOrDefault(layer, Map.of()).getOrDefault(pos, layer == LightLayer.SKY ? 15 : 0);
    }

    public void setBrightness(LightLayer layer, BlockPos pos, int value) {
        light.computeIfAbsent(layer, l -> new HashMap<>()).put(pos, value);
    }
}
