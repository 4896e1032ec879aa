package net.minecraft.world.item;

/** Stand-in for Minecraft 1.20.1's ArmorItem (not the real class). */
public class ArmorItem extends Item {
    private final Type type;

    public ArmorItem(Type type) {
        this.type = type;
    }

    public Type m_266204_() { return type; }

    public enum Type {
        HELMET, CHESTPLATE, LEGGINGS, BOOTS
    }
}
