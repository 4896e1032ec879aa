package net.minecraft.world.entity.ai;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.LivingEntity;

/** Stand-in for Minecraft 1.20.1's Brain (not the real class): the entity's memories by name. */
public class Brain<E extends LivingEntity> {
    public final Map<String, Object> memories = new HashMap<>();

    /** clearMemories */
    public void m_276084_() { memories.clear(); }
}
