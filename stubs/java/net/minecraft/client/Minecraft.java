package net.minecraft.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.HitResult;

/** Stand-in for Minecraft 1.20.1's Minecraft client class (not the real class). */
public class Minecraft {
    public Entity f_91076_;
    public HitResult f_91077_;
    public ClientLevel level;

    /** clearLevel */
    public void m_91398_() {
        this.level = null;
    }
}
