package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Stand-in for Minecraft 1.20.1's LivingEntity (not the real class): a brain and equipment slots. */
public abstract class LivingEntity extends Entity {
    private final Brain<?> brain = new Brain<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);

    protected LivingEntity(Level level, double x, double y, double z) {
        // Every subclass is 0.6 by 1.8 here, while the game sizes each entity type.
        super(level, x, y, z, 0.6f, 1.8f);
    }

    public Brain<?> m_6274_() { return brain; }

    public ItemStack m_6844_(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.EMPTY); }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }

    @Override
    public void m_142687_(RemovalReason reason) { super.m_142687_(reason); }
}
