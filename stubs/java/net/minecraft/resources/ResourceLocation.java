package net.minecraft.resources;

/** Stand-in for Minecraft 1.20.1's ResourceLocation (not the real class): a namespace and a path, equal by value. */
public record ResourceLocation(String namespace, String path) {
}
