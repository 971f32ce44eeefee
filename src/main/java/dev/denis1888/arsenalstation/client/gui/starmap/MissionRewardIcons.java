/*
 * Turns an item id string such as "arsenal_station:forma" into a one-item stack, giving
 * ItemStack.EMPTY for a null or blank id, an id that tryParse rejects, or an id with no registered
 * item.
 */
package dev.denis1888.arsenalstation.client.gui.starmap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

final class MissionRewardIcons {
    private MissionRewardIcons() {}

    static ItemStack stack(String itemId) {
        if (itemId == null || itemId.isBlank()) {
            return ItemStack.EMPTY;
        }
        ResourceLocation location = ResourceLocation.tryParse(itemId);
        Item item = location == null
                ? null
                : BuiltInRegistries.ITEM.getOptional(location).orElse(null);
        return item == null ? ItemStack.EMPTY : new ItemStack(item);
    }
}
