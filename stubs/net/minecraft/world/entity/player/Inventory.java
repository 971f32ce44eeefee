// Stand-in for Minecraft's Inventory: a plain replacement written from the mod's calls.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;

// Slots 0-8 hotbar, 9-35 main, 36-39 armor, 40 off hand.
public class Inventory {
    public static final int ITEMS = 36;
    public static final int SLOT_OFFHAND = 40;
    public final Player player;
    private final ItemStack[] slots = new ItemStack[41];
    public int selected;

    public Inventory(Player player) {
        this.player = player;
        java.util.Arrays.fill(slots, ItemStack.EMPTY);
    }

    public int getContainerSize() { return slots.length; }

    public ItemStack getItem(int slot) {
        return slot >= 0 && slot < slots.length ? slots[slot] : ItemStack.EMPTY;
    }

    public void setItem(int slot, ItemStack stack) {
        if (slot >= 0 && slot < slots.length) slots[slot] = stack == null ? ItemStack.EMPTY : stack;
    }

    public ItemStack getSelected() { return getItem(selected); }

    public boolean isEmpty() {
        for (ItemStack stack : slots) if (!stack.isEmpty()) return false;
        return true;
    }

    /**
     * Nothing is counted here, unlike the game's inventory, which raises a change counter.
     */
    public void setChanged() {
    }

    /** Adds the stack (merging, then free slots); the stack shrinks by what went in. */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) return false;
        int before = stack.getCount();
        for (int slot = 0; slot < ITEMS && !stack.isEmpty(); slot++) {
            ItemStack held = slots[slot];
            // Merging scans slots 0 to 35 in order here, unlike the game's inventory, which tries
            // the selected slot and the off hand first.
            if (!held.isEmpty() && ItemStack.isSameItemSameComponents(held, stack) && held.getCount() < held.getMaxStackSize()) {
                int moved = Math.min(stack.getCount(), held.getMaxStackSize() - held.getCount());
                held.grow(moved);
                stack.shrink(moved);
            }
        }
        for (int slot = 0; slot < ITEMS && !stack.isEmpty(); slot++) {
            if (slots[slot].isEmpty()) {
                int moved = Math.min(stack.getCount(), stack.getMaxStackSize());
                slots[slot] = stack.copyWithCount(moved);
                stack.shrink(moved);
            }
        }
        return stack.getCount() < before;
    }

    /** Adds what fits; the rest is dropped at the player's feet. */
    public void placeItemBackInInventory(ItemStack stack) {
        add(stack);
        if (!stack.isEmpty() && !player.level().isClientSide()) {
            player.level().addFreshEntity(new ItemEntity(player.level(), player.getX(), player.getY(), player.getZ(), stack.copy()));
            stack.shrink(stack.getCount());
        }
    }

    public boolean contains(ItemStack stack) {
        for (ItemStack held : slots) if (!held.isEmpty() && ItemStack.isSameItemSameComponents(held, stack)) return true;
        return false;
    }

    /** Empties the inventory into item entities (at death). */
    public void dropAll(Collection<ItemEntity> drops) {
        for (int slot = 0; slot < slots.length; slot++) {
            if (!slots[slot].isEmpty()) {
                drops.add(new ItemEntity(player.level(), player.getX(), player.getY(), player.getZ(), slots[slot]));
                slots[slot] = ItemStack.EMPTY;
            }
        }
    }

    public List<ItemStack> items() {
        List<ItemStack> out = new ArrayList<>();
        for (int slot = 0; slot < ITEMS; slot++) out.add(slots[slot]);
        return out;
    }
}
