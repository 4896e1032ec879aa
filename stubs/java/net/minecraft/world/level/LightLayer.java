package net.minecraft.world.level;

/** Stand-in for Minecraft 1.20.1's LightLayer (not the real class). */
public enum LightLayer {
    SKY, BLOCK
}
