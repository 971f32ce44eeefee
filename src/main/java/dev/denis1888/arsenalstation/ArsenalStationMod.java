/*
 * Bootstraps the mod when the loader constructs it. It registers the content registries and the
 * common config, attaches network payload registration to the mod bus and calls
 * TaczRuntimeIntegration.register(). On the client distribution only, it also wires up client
 * listeners through reflection. A reflective failure aborts loading with an IllegalStateException
 * instead of leaving the client half-registered.
 */
package dev.denis1888.arsenalstation;

import com.mojang.logging.LogUtils;

import dev.denis1888.arsenalstation.compat.tacz.TaczRuntimeIntegration;
import dev.denis1888.arsenalstation.config.ArsenalConfig;
import dev.denis1888.arsenalstation.networking.arsenal.ArsenalNetwork;
import dev.denis1888.arsenalstation.registry.ArsenalRegistries;
import dev.denis1888.arsenalstation.registry.LandscapeResourceRegistries;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLEnvironment;

import org.slf4j.Logger;

@Mod(ArsenalStationMod.MODID)
public final class ArsenalStationMod {
    public static final String MODID = "arsenal_station";
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * The loader passes in the mod event bus and container. Listeners are attached here, while the
     * mod bus is being set up, so they are in place before its events fire.
     */
    public ArsenalStationMod(IEventBus modEventBus, ModContainer modContainer) {
        ArsenalRegistries.register(modEventBus);
        modContainer.registerConfig(ModConfig.Type.COMMON, ArsenalConfig.SPEC);
        LandscapeResourceRegistries.register(modEventBus);
        // The event type this listener receives is inferred from the parameter of
        // ArsenalNetwork.register.
        modEventBus.addListener(ArsenalNetwork::register);
        TaczRuntimeIntegration.register();
        // FMLEnvironment.dist reports the physical side, so a dedicated server skips the client
        // branch entirely.
        if (FMLEnvironment.dist.isClient()) {
            registerClient(modEventBus);
        }
        LOGGER.info("Arsenal Station initialized");
    }

    private static void registerClient(IEventBus eventBus) {
        try {
            // Loaded reflectively so client-only classes are never touched on a dedicated server.
            Class<?> registration = Class.forName("dev.denis1888.arsenalstation.client.gui.arsenal.ArsenalClientRegistration");
            // The first argument to invoke is null because register is static. A missing class or
            // method surfaces as a ReflectiveOperationException.
            registration.getMethod("register", IEventBus.class).invoke(null, eventBus);
            LOGGER.debug("Registered explicit Arsenal client key and tick listeners");
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Failed to register Arsenal client handlers", exception);
        }
    }
}
