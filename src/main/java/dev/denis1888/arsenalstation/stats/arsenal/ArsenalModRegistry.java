/*
 * Resolves mod definitions by id or from an installed-mod tag, decides which slot a definition may
 * occupy, and lists the player's inventory mods that fit a category, slot and weapon as NBT
 * payloads. It also returns removed mods to the player's inventory. Installed tags are checked for
 * riven data first, so a riven resolves and returns as its own stack, while other mods go by id
 * and level. Payloads carry id, name, polarity, clamped level, drain cost and a colon-joined class
 * string.
 */
package dev.denis1888.arsenalstation.stats.arsenal;

import dev.denis1888.arsenalstation.compat.ArsenalWeaponCompatibility;
import dev.denis1888.arsenalstation.data.arsenal.ArsenalCategory;
import dev.denis1888.arsenalstation.data.arsenal.ArsenalData;
import dev.denis1888.arsenalstation.data.arsenal.ArsenalInventory;
import dev.denis1888.arsenalstation.item.ArsenalModItem;
import dev.denis1888.arsenalstation.item.RivenModItem;
import dev.denis1888.arsenalstation.registry.ArsenalRegistries;
import dev.denis1888.arsenalstation.stats.arsenal.riven.RivenMod;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class ArsenalModRegistry {
    private ArsenalModRegistry() { }

    public static ModDefinition resolve(String modId) { return ArsenalModDefinitions.byId(modId); }
    /**
     * Riven data in the installed tag takes precedence over its plain mod id.
     */
    public static ModDefinition resolve(CompoundTag installed) {
        ModDefinition riven = RivenModItem.definition(installed);
        return riven != null ? riven : resolve(ArsenalData.modId(installed));
    }

    /**
     * The definition's category must equal the target category, and ABILITIES never accepts a mod.
     * The aura slot takes frame auras, the stance slot takes melee stances, and the exilus slot
     * takes any exilus mod. Normal slots from 0 up to NORMAL_SLOT_COUNT reject all three special
     * kinds, so an aura mod offered for slot 0 is refused.
     */
    public static boolean accepts(ArsenalCategory cat, int slot, ModDefinition def) {
        if (def == null || cat == ArsenalCategory.ABILITIES || def.category() != cat) {
            return false;
        }
        if (slot == ArsenalData.AURA_SLOT) {
            return cat == ArsenalCategory.FRAME && def.aura();
        }
        if (slot == ArsenalData.STANCE_SLOT) {
            return cat == ArsenalCategory.MELEE && def.stance();
        }
        if (slot == ArsenalData.EXILUS_SLOT) {
            return def.exilus();
        }
        return slot >= 0 && slot < ArsenalData.NORMAL_SLOT_COUNT && !def.aura() && !def.stance() && !def.exilus();
    }

    public static ListTag availableMods(Player player, ArsenalCategory cat, int slot) {
        // Passing an empty weapon stack lets rivens be matched with no specific weapon.
        return availableMods(player, cat, slot, ItemStack.EMPTY);
    }

    public static ListTag availableMods(Player player, ArsenalCategory cat, int slot, ItemStack weapon) {
        ListTag list = new ListTag();
        if (player == null) {
            return list;
        }
        // The index i is recorded as "inventorySlot" so the caller can point back at the exact
        // stack.
        List<ItemStack> items = ArsenalInventory.items(player);
        for (int i = 0; i < items.size(); i++) {
            ItemStack st = items.get(i);
            ModDefinition md = ArsenalModItem.definition(st);
            RivenMod riven = RivenModItem.riven(st);
            // Non-riven items always pass. A riven must match both the category's riven type and
            // the weapon id.
            boolean matchingRiven = riven == null || riven.matchesWeapon(ArsenalWeaponCompatibility.rivenType(cat),
                    ArsenalWeaponCompatibility.weaponId(cat, weapon));
            if (md != null && matchingRiven && accepts(cat, slot, md)) {
                CompoundTag t = modPayload(st, md);
                t.putInt("inventorySlot", i);
                t.putInt("count", st.getCount());
                list.add(t);
            }
        }
        return list;
    }

    public static CompoundTag modPayload(ModDefinition def, int rank) {
        CompoundTag t = new CompoundTag();
        t.putString("id", def.id()); t.putString("name", def.displayName());
        t.putString("polarity", def.polarity().name());
        // The level is clamped to 0..maxRank, so rank 12 on a mod with max rank 10 is stored as
        // 10.
        t.putInt("level", Math.max(0, Math.min(rank, def.maxRank())));
        t.putInt("cost", def.drainAtRank(rank));
        // A FRAME aura with a blank subtype gives "FRAME:AURA". A melee stance with subtype X
        // gives "MELEE:X:STANCE".
        String classes = def.category().name() + (def.subtype().isBlank() ? "" : ":" + def.subtype());
        if (def.aura()) {
            classes += ":AURA";
        }
        if (def.stance()) {
            classes += ":STANCE";
        }
        if (def.exilus()) {
            classes += ":EXILUS";
        }
        t.putString("classes", classes);
        t.putBoolean("exilus", def.exilus());
        t.putBoolean("aura", def.aura()); t.putBoolean("stance", def.stance());
        t.putString("description", def.conditionDescription()); return t;
    }

    public static CompoundTag modPayload(ItemStack stack, ModDefinition def) {
        CompoundTag payload = modPayload(def, ArsenalModItem.rank(stack));
        CompoundTag data = stack.get(ArsenalRegistries.MOD_DATA.get());
        if (data != null && data.contains("riven")) {
            // The riven compound is copied, so later edits to the payload do not reach the item's
            // own data.
            payload.put("riven", data.getCompound("riven").copy());
        }
        return payload;
    }

    public static boolean owns(Player player, String modId, int rank) {
        if (player == null || modId == null || modId.isBlank()) {
            return false;
        }
        for (ItemStack stack : ArsenalInventory.items(player)) {
            // The rank must match exactly, so a stack at rank 3 does not satisfy a request for
            // rank 2.
            if (modId.equals(ArsenalModItem.modId(stack)) && rank == ArsenalModItem.rank(stack)) {
                return true;
            }
        }
        return false;
    }

    public static void returnToCatalogue(Player player, String modId, int rank) {
        // A fresh stack at the given rank is added. Unknown ids and a null player are ignored.
        ModDefinition def = resolve(modId);
        if (player == null || def == null) {
            return;
        }
        ArsenalInventory.add(player, ArsenalModItem.stack(def, rank));
    }

    public static void returnToCatalogue(Player player, CompoundTag installed) {
        if (player == null || installed == null || installed.isEmpty()) {
            return;
        }
        // A non-empty result means the tag held a riven, which goes back whole instead of being
        // rebuilt from its id and level.
        ItemStack riven = RivenModItem.fromInstalled(installed);
        if (!riven.isEmpty()) {
            ArsenalInventory.add(player, riven);
            return;
        }
        returnToCatalogue(player, ArsenalData.modId(installed), ArsenalData.modLevel(installed));
    }
}
