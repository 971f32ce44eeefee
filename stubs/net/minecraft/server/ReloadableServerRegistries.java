// Stand-in for Minecraft's ReloadableServerRegistries: a plain replacement written from the mod's calls.
package net.minecraft.server;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.storage.loot.LootTable;

public class ReloadableServerRegistries {
    public static class Holder {
        /** The stand-in has no vanilla loot tables: every key gives the empty table. */
        public LootTable getLootTable(ResourceKey<LootTable> key) {
            return LootTable.EMPTY;
        }
    }
}
