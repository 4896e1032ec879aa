package net.minecraft.client.renderer;

/** Stand-in for Minecraft 1.20.1's LightTexture (not the real class); the mod only passes it along. */
public class LightTexture {
}
