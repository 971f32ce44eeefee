// Stand-in for Minecraft's LootTable: a plain replacement written from the mod's calls.
package net.minecraft.world.level.storage.loot;

import java.util.function.Consumer;

import net.minecraft.world.item.ItemStack;

// The stand-in has no vanilla loot data: every table is empty.
public class LootTable {
    public static final LootTable EMPTY = new LootTable();

    public void getRandomItems(LootParams params, long seed, Consumer<ItemStack> output) {
    }
}
