package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/** Stand-in for Minecraft 1.20.1's Entity (not the real class): an id, a level, a box and a tick count. */
public class Entity {
    private static int nextId = 0;

    public int f_19797_;
    public boolean inWater;
    private final int id = ++nextId;
    private final Level level;
    private final double x, y, z;
    private final float width, height;
    private RemovalReason removalReason;

    public Entity(Level level, double x, double y, double z, float width, float height) {
        this.level = level;
        this.x = x;
        this.y = y;
        this.z = z;
        this.width = width;
        this.height = height;
    }

    public int m_19879_() { return id; }

    public Level m_9236_() { return level; }

    public AABB m_20191_() {
        // The box spans x and y only, while the game's entity box also spans z, from z - width/2
        // to z + width/2.
        return new AABB(x - width / 2, y, x + width / 2, y + height);
    }

    public BlockPos m_20183_() {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public boolean m_20072_() { return inWater; }

    /** remove */
    public void m_142687_(RemovalReason reason) { this.removalReason = reason; }

    public enum RemovalReason {
        KILLED, DISCARDED, UNLOADED_TO_CHUNK, UNLOADED_WITH_PLAYER, CHANGED_DIMENSION
    }
}
