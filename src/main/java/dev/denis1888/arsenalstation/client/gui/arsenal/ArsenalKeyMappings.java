/*
 * Declares two client key mappings in one shared category, Z for the arsenal and J for syndicates,
 * registers both once through the key-mapping registration event, and gives package code a way to
 * drain each key's pending presses.
 */
package dev.denis1888.arsenalstation.client.gui.arsenal;

import com.mojang.blaze3d.platform.InputConstants;

import dev.denis1888.arsenalstation.ArsenalStationMod;

import net.minecraft.client.KeyMapping;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;

public final class ArsenalKeyMappings {
    private static final String CATEGORY = "key.categories.arsenal_station";
    private static final KeyMapping OPEN_ARSENAL = new KeyMapping(
            "key.arsenal_station.open",
            InputConstants.Type.KEYSYM,
            InputConstants.KEY_Z,
            CATEGORY
    );
    private static final KeyMapping OPEN_SYNDICATES = new KeyMapping(
            "key.arsenal_station.open_syndicates",
            InputConstants.Type.KEYSYM,
            InputConstants.KEY_J,
            CATEGORY
    );
    /**
     * Set only after both mappings are registered and never cleared, so a second register call
     * logs and skips instead of handing the same KeyMapping instances to the event again.
     */
    private static boolean registered;

    private ArsenalKeyMappings() {
    }

    public static void register(RegisterKeyMappingsEvent event) {
        if (registered) {
            ArsenalStationMod.LOGGER.debug("Arsenal key mapping already registered");
            return;
        }

        event.register(OPEN_ARSENAL);
        event.register(OPEN_SYNDICATES);
        registered = true;

        ArsenalStationMod.LOGGER.debug("Registered Arsenal key mapping");
    }

    /**
     * Each call consumes at most one queued press, so a caller must poll repeatedly (for example
     * once per tick) to see every press; two separate pollers would split the presses between
     * them.
     */
    static boolean consumeOpenClick() {
        return OPEN_ARSENAL.consumeClick();
    }

    static boolean consumeSyndicateClick() {
        return OPEN_SYNDICATES.consumeClick();
    }
}
