// Stand-in for NeoForge's RegisterEvent: a plain replacement written from the mod's calls (posted on the mod bus once per registry; DeferredRegisters fill it).
package net.neoforged.neoforge.registries;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterEvent extends Event implements IModBusEvent {
    private final ResourceKey<? extends Registry<?>> registryKey;
    private final Registry<?> registry;

    public RegisterEvent(ResourceKey<? extends Registry<?>> registryKey, Registry<?> registry) {
        this.registryKey = registryKey;
        this.registry = registry;
    }

    public ResourceKey<? extends Registry<?>> getRegistryKey() { return registryKey; }

    public Registry<?> getRegistry() { return registry; }

    // Stand-in helper for the launcher: posts one RegisterEvent per registry, blocks before items.
    public static void postAll(IEventBus modBus) {
        List<ResourceKey<? extends Registry<?>>> order = List.of(Registries.BLOCK, Registries.ITEM, Registries.DATA_COMPONENT_TYPE,
                Registries.PARTICLE_TYPE, Registries.ENTITY_TYPE, Registries.ATTRIBUTE, NeoForgeRegistries.Keys.ATTACHMENT_TYPES,
                Registries.CREATIVE_MODE_TAB);
        for (ResourceKey<? extends Registry<?>> key : order) {
            modBus.post(new RegisterEvent(key, BuiltInRegistries.lookup(key)));
        }
    }
}
