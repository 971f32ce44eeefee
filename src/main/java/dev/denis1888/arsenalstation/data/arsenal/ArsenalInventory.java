package dev.denis1888.arsenalstation.data.arsenal;

import dev.denis1888.arsenalstation.config.ArsenalConfig;
import dev.denis1888.arsenalstation.item.ArsenalModItem;
import dev.denis1888.arsenalstation.registry.ArsenalRegistries;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Stores the player's arsenal items as a list of item tags in the player's inventory attachment.
 * Each change re-reads the whole list, edits it and writes it all back through save.
 */
public final class ArsenalInventory {
    private static final String ITEMS = "items";

    private ArsenalInventory() {
    }

    public static CompoundTag createDefault() {
        CompoundTag data = new CompoundTag();
        data.put(ITEMS, new ListTag());
        data.putBoolean("legacyMigrated", false);
        return data;
    }

    /**
     * Runs once per player. It moves every arsenal item out of the vanilla inventory into the
     * stored list, then sets the legacyMigrated flag.
     */
    public static void migrateLegacyItems(Player player) {
        CompoundTag data = player.getData(ArsenalRegistries.INVENTORY_DATA.get());
        if (data.getBoolean("legacyMigrated")) {
            return;
        }
        List<ItemStack> migrated = new ArrayList<>();
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (isArsenalItem(stack)) {
                migrated.add(stack.copy());
                player.getInventory().setItem(slot, ItemStack.EMPTY);
            }
        }
        player.getInventory().setChanged();
        // The flag is set on a copy, not on the tag that getData returned.
        data = data.copy();
        data.putBoolean("legacyMigrated", true);
        // The flag must be written before the add calls. save re-reads legacyMigrated from the
        // attachment, so adding first would write false back and let the migration run again.
        player.setData(ArsenalRegistries.INVENTORY_DATA.get(), data);
        for (ItemStack stack : migrated) {
            add(player, stack);
        }
    }

    /**
     * The air supply capsule is in the mod's namespace but is deliberately kept out of the arsenal
     * store.
     */
    public static boolean isArsenalItem(ItemStack stack) {
        if (stack == null || stack.isEmpty() || stack.is(ArsenalRegistries.AIR_SUPPLY_CAPSULE.get())) {
            return false;
        }
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        return "arsenal_station".equals(id.getNamespace());
    }

    public static boolean canStore(ItemStack stack) {
        return isArsenalItem(stack) || ArsenalConfig.allowExternalInventoryItems();
    }

    /**
     * Returns freshly parsed stacks, so edits to them only persist through save. Empty or
     * unparsable entries are skipped, which means indexes count non-empty entries only.
     */
    public static List<ItemStack> items(Player player) {
        List<ItemStack> result = new ArrayList<>();
        if (player == null) {
            return result;
        }
        ListTag stored = player.getData(ArsenalRegistries.INVENTORY_DATA.get()).getList(ITEMS, Tag.TAG_COMPOUND);
        for (int index = 0; index < stored.size(); index++) {
            ItemStack stack = ItemStack.parseOptional(player.registryAccess(), stored.getCompound(index));
            if (!stack.isEmpty()) {
                result.add(stack);
            }
        }
        return result;
    }

    public static ItemStack item(Player player, int index) {
        List<ItemStack> items = items(player);
        return index >= 0 && index < items.size() ? items.get(index) : ItemStack.EMPTY;
    }

    /**
     * Tops up matching stored stacks first, then splits the rest into stacks of at most max size.
     * For example, with a max of 64, stored 60 and offered 10, 4 go onto the stored stack and a
     * new stack of 6 is appended. The offered stack is never changed.
     */
    public static void add(Player player, ItemStack offered) {
        if (player == null || offered == null || offered.isEmpty()) {
            return;
        }
        List<ItemStack> items = items(player);
        ItemStack remaining = offered.copy();
        for (ItemStack stored : items) {
            if (!ItemStack.isSameItemSameComponents(stored, remaining)) {
                continue;
            }
            // The max(0, …) keeps a stored stack already above max size from producing a negative
            // move.
            int moved = Math.min(remaining.getCount(), Math.max(0, stored.getMaxStackSize() - stored.getCount()));
            if (moved > 0) {
                stored.grow(moved);
                remaining.shrink(moved);
            }
            if (remaining.isEmpty()) {
                break;
            }
        }
        while (!remaining.isEmpty()) {
            int amount = Math.min(remaining.getCount(), remaining.getMaxStackSize());
            items.add(remaining.copyWithCount(amount));
            remaining.shrink(amount);
        }
        save(player, items);
    }

    /**
     * An empty or null stack removes the entry, which shifts every later index down by one.
     */
    public static void set(Player player, int index, ItemStack stack) {
        List<ItemStack> items = items(player);
        if (index < 0 || index >= items.size()) {
            return;
        }
        if (stack == null || stack.isEmpty()) {
            items.remove(index);
        } else {
            items.set(index, stack.copy());
        }
        save(player, items);
    }

    /**
     * Matches only on exact count plus item and components. expected must not be null.
     */
    public static boolean replaceFirst(Player player, ItemStack expected, ItemStack replacement) {
        List<ItemStack> items = items(player);
        for (int index = 0; index < items.size(); index++) {
            ItemStack stored = items.get(index);
            if (stored.getCount() != expected.getCount()
                    || !ItemStack.isSameItemSameComponents(stored, expected)) {
                continue;
            }
            if (replacement == null || replacement.isEmpty()) {
                items.remove(index);
            } else {
                items.set(index, replacement.copy());
            }
            save(player, items);
            return true;
        }
        return false;
    }

    /**
     * Returns at most the stored count. The entry is dropped once it is fully taken.
     */
    public static ItemStack remove(Player player, int index, int amount) {
        List<ItemStack> items = items(player);
        if (index < 0 || index >= items.size() || amount <= 0) {
            return ItemStack.EMPTY;
        }
        ItemStack stored = items.get(index);
        int taken = Math.min(amount, stored.getCount());
        ItemStack result = stored.copyWithCount(taken);
        stored.shrink(taken);
        if (stored.isEmpty()) {
            items.remove(index);
        }
        save(player, items);
        return result;
    }

    public static int count(Player player, Item item) {
        int count = 0;
        for (ItemStack stack : items(player)) {
            if (stack.getItem() == item) {
                count += stack.getCount();
            }
        }
        return count;
    }

    /**
     * Returns how many were actually removed, which can be less than asked. For example, asking
     * for 10 with stacks of 3 and 4 removes both and returns 7. This always saves, even if nothing
     * matched.
     */
    public static int consume(Player player, Item item, int amount) {
        if (amount <= 0) {
            return 0;
        }
        List<ItemStack> items = items(player);
        int remaining = amount;
        for (int index = 0; index < items.size() && remaining > 0; index++) {
            ItemStack stack = items.get(index);
            if (stack.getItem() != item) {
                continue;
            }
            int taken = Math.min(remaining, stack.getCount());
            stack.shrink(taken);
            remaining -= taken;
        }
        items.removeIf(ItemStack::isEmpty);
        save(player, items);
        return amount - remaining;
    }

    /**
     * slot is the index into items(), so it matches item, set and remove only until the list next
     * changes.
     */
    public static ListTag networkItems(Player player) {
        ListTag result = new ListTag();
        List<ItemStack> items = items(player);
        for (int index = 0; index < items.size(); index++) {
            ItemStack stack = items.get(index);
            CompoundTag entry = new CompoundTag();
            ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
            entry.putInt("slot", index);
            entry.putString("id", id.toString());
            entry.putString("name", stack.getHoverName().getString());
            entry.putString("category", category(stack, id));
            entry.put("stack", stack.save(player.registryAccess()));
            result.add(entry);
        }
        return result;
    }

    /**
     * Checks run in order. A mod item wins over the namespace check, and path substrings decide
     * UPGRADES before the fallback to RESOURCES.
     */
    private static String category(ItemStack stack, ResourceLocation id) {
        if (stack.getItem() instanceof ArsenalModItem) {
            return "MODS";
        }
        if (!"arsenal_station".equals(id.getNamespace())) {
            return "OTHER";
        }
        String path = id.getPath();
        if (path.contains("forma") || path.contains("capacity_core") || path.contains("exilus")
                || path.contains("fragment") || path.endsWith("blueprint")) {
            return "UPGRADES";
        }
        return path.equals("arsenal_station") || path.equals("air_supply_capsule") ? "OTHER" : "RESOURCES";
    }

    /**
     * Rebuilds the tag from createDefault, so only items and legacyMigrated survive. The flag is
     * read fresh so callers cannot overwrite it.
     */
    private static void save(Player player, List<ItemStack> items) {
        boolean migrated = player.getData(ArsenalRegistries.INVENTORY_DATA.get()).getBoolean("legacyMigrated");
        ListTag stored = new ListTag();
        for (ItemStack stack : items) {
            if (!stack.isEmpty()) {
                stored.add(stack.save(player.registryAccess()));
            }
        }
        CompoundTag data = createDefault();
        data.put(ITEMS, stored);
        data.putBoolean("legacyMigrated", migrated);
        player.setData(ArsenalRegistries.INVENTORY_DATA.get(), data);
    }
}
