package net.minecraftforge.fml.event.lifecycle;

import net.neoforged.bus.api.Event;

/** Stand-in for Forge 47's FMLCommonSetupEvent (not the real class). */
public class FMLCommonSetupEvent extends Event {
}
