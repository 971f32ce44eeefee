/*
 * Small value holders the arsenal screen passes between its parts: a held mod, a stat line, a
 * weapon choice and an inventory entry, each with fields set once in its constructor.
 */
package dev.denis1888.arsenalstation.client.gui.arsenal;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

final class ArsenalScreenModels {
    private ArsenalScreenModels() {
    }

    /**
     * Exactly one of the two origin indices is set and the other is -1. Build it with inventory()
     * or installed() and tell the two apart by which index is non-negative.
     */
    static final class HeldMod {
        final int sourceSlot;
        final int inventorySlot;
        final String modId;
        final int level;
        final String label;

        private HeldMod(int sourceSlot, int inventorySlot, String modId, int level, String label) {
            this.sourceSlot = sourceSlot;
            this.inventorySlot = inventorySlot;
            this.modId = modId;
            this.level = level;
            this.label = label;
        }

        static HeldMod inventory(int inventorySlot, String modId, int level, String label) {
            return new HeldMod(-1, inventorySlot, modId, level, label);
        }

        static HeldMod installed(int sourceSlot, String modId, int level, String label) {
            return new HeldMod(sourceSlot, -1, modId, level, label);
        }
    }

    /**
     * As a record it gets equals and hashCode from the CompoundTag's equality plus the flag.
     */
    record StatLine(CompoundTag stat, boolean previewOnly) {
    }

    /**
     * The stack is stored by reference, not copied, so later changes to that ItemStack show
     * through this choice.
     */
    static final class WeaponChoice {
        final int slot;
        final String name;
        final ItemStack stack;

        WeaponChoice(int slot, String name, ItemStack stack) {
            this.slot = slot;
            this.name = name;
            this.stack = stack;
        }
    }

    /**
     * slot, id, category and index are stored as given; nothing here checks that they agree with
     * the stack, which is also kept by reference.
     */
    static final class InventoryEntry {
        final int slot;
        final ItemStack stack;
        final String id;
        final String category;
        final int index;

        InventoryEntry(int slot, ItemStack stack, String id, String category, int index) {
            this.slot = slot;
            this.stack = stack;
            this.id = id;
            this.category = category;
            this.index = index;
        }
    }
}
