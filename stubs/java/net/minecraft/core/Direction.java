package net.minecraft.core;

/** Stand-in for Minecraft 1.20.1's Direction (not the real class), in the game's order. */
public enum Direction {
    DOWN, UP, NORTH, SOUTH, WEST, EAST
}
