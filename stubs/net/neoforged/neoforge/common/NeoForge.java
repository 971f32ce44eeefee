// Stand-in for NeoForge's NeoForge: a plain replacement written from the mod's calls.
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;

public class NeoForge {
    /** The game event bus (the real bus). */
    public static final IEventBus EVENT_BUS = BusBuilder.builder().build();
}
