// Stand-in for Minecraft's LootTable: a plain replacement written from the mod's calls.
package net.minecraft.world.level.storage.loot;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

// The item entries of a table's pools, one roll each (their conditions are taken to hold).
public class LootTable {
    public static final LootTable EMPTY = new LootTable(List.of());

    private final List<ResourceLocation> items;

    public LootTable(List<ResourceLocation> items) {
        this.items = items;
    }

    public void getRandomItems(LootParams params, long seed, Consumer<ItemStack> output) {
        for (ResourceLocation item : items) output.accept(new ItemStack(BuiltInRegistries.ITEM.get(item)));
    }
}
