/*
 * Declares one config option, inventory.allowExternalItems, defaulting to false; its text says it
 * lets players store items from vanilla and other mods in the Arsenal inventory. SPEC is built
 * once in the static initializer.
 */
package dev.denis1888.arsenalstation.config;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class ArsenalConfig {
    public static final ModConfigSpec SPEC;

    private static final ModConfigSpec.BooleanValue ALLOW_EXTERNAL_INVENTORY_ITEMS;

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
        ALLOW_EXTERNAL_INVENTORY_ITEMS = builder
                .comment(
                        "Allow players to store items from other mods and vanilla in the Arsenal inventory.",
                        "Arsenal Station's own items always use the infinite Arsenal inventory."
                )
                .define("inventory.allowExternalItems", false);
        SPEC = builder.build();
    }

    private ArsenalConfig() {
    }

    /**
     * Reads the current value from SPEC on each call instead of caching it.
     */
    public static boolean allowExternalInventoryItems() {
        return ALLOW_EXTERNAL_INVENTORY_ITEMS.get();
    }
}
