/*
 * Keeps each loadout's rank, XP, polarities and installed mods in an NBT CompoundTag and computes
 * mod capacity from it. Frame data goes through ArsenalReflectionAttachments and weapon data
 * through an item data component, and both setters run normalize before storing. Callers read a
 * tag, edit it with these helpers and write it back, because getWeaponData returns a copy. Normal
 * mods sit in a list keyed by their slot field, while the aura, exilus and stance mods each have
 * their own key.
 */
package dev.denis1888.arsenalstation.data.arsenal;

import dev.denis1888.arsenalstation.registry.ArsenalRegistries;
import dev.denis1888.arsenalstation.stats.arsenal.ArsenalModDefinitions;
import dev.denis1888.arsenalstation.stats.arsenal.ModDefinition;
import dev.denis1888.arsenalstation.stats.arsenal.Polarity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Function;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class ArsenalData {
    /**
     * Normal mods use slots 0 to 7. The special slots start at 100 so they never overlap that
     * range, and every router checks them first.
     */
    public static final int NORMAL_SLOT_COUNT = 8;
    public static final int AURA_SLOT = 100;
    public static final int CORE_SLOT = 101;
    public static final int EXILUS_SLOT = 102;
    public static final int STANCE_SLOT = 103;
    /**
     * Caps rank in clamp and addXp, and is the rank used by maxCapacity.
     */
    public static final int MAX_RANK = 30;

    private static final String RANK = "rank";
    private static final String XP = "xp";
    private static final String POTATO = "potato";
    private static final String MODS = "mods";
    private static final String SLOT = "slot";
    private static final String ID = "id";
    private static final String LEVEL = "level";
    private static final String AURA = "aura";
    private static final String EXILUS = "exilus";
    private static final String AURA_POLARITY = "auraPolarity";
    private static final String NORMAL_POLARITIES = "normalPolarities";
    private static final String EXILUS_UNLOCKED = "exilusUnlocked";
    private static final String EXILUS_POLARITY = "exilusPolarity";
    private static final String FORMA_COUNT = "formaCount";
    private static final String STANCE = "stance";
    private static final String STANCE_POLARITY = "stancePolarity";
    private static final String WAS_POLARIZED = "wasPolarized";
    private static final String INSTANCE_ID = "instanceId";
    private static final String INNATE_POLARITIES = "innatePolarities";

    private ArsenalData() {
    }

    /**
     * Extends the shared defaults with frame-only keys. Slots 0 and 1 get innate Madurai and
     * Vazarin, the other six are padded with empty strings, and a fresh random instance id is
     * assigned.
     */
    public static CompoundTag defaultFrameData() {
        CompoundTag data = defaultLoadoutData();
        data.putString(AURA_POLARITY, "");
        ListTag innate = new ListTag();
        innate.add(StringTag.valueOf(Polarity.MADURAI.name()));
        innate.add(StringTag.valueOf(Polarity.VAZARIN.name()));
        while (innate.size() < NORMAL_SLOT_COUNT) innate.add(StringTag.valueOf(""));
        // The live list and the innate list each get their own copy, so polarizing a slot changes
        // only normalPolarities and the starting layout is kept.
        data.put(NORMAL_POLARITIES, innate.copy());
        data.put(INNATE_POLARITIES, innate.copy());
        data.putString(EXILUS_POLARITY, "");
        data.putBoolean(EXILUS_UNLOCKED, false);
        data.putInt(FORMA_COUNT, 0);
        data.putString(STANCE_POLARITY, "");
        data.putBoolean(WAS_POLARIZED, false);
        data.putString(INSTANCE_ID, UUID.randomUUID().toString());
        return data;
    }

    public static CompoundTag defaultWeaponData() {
        return defaultLoadoutData();
    }

    private static CompoundTag defaultLoadoutData() {
        CompoundTag data = new CompoundTag();
        data.putInt(RANK, 1);
        data.putLong(XP, 0L);
        data.putBoolean(POTATO, false);
        data.put(MODS, new ListTag());
        data.put(NORMAL_POLARITIES, new ListTag());
        data.putString(EXILUS_POLARITY, "");
        data.putBoolean(EXILUS_UNLOCKED, false);
        data.putInt(FORMA_COUNT, 0);
        return data;
    }

    public static CompoundTag getFrameData(Player player) {
        return ArsenalReflectionAttachments.getFrameData(player);
    }

    /**
     * normalize edits the caller's tag in place before it is stored, so that tag also gains any
     * missing keys.
     */
    public static void setFrameData(Player player, CompoundTag data) {
        normalize(data, true);
        ArsenalReflectionAttachments.setFrameData(player, data);
    }

    /**
     * An empty stack gets a default tag that is never stored. A stack without the component has
     * the default written to it first. The result is a normalized copy, so edits persist only
     * through setWeaponData.
     */
    public static CompoundTag getWeaponData(ItemStack stack) {
        if (stack.isEmpty()) return defaultWeaponData();
        CompoundTag data = stack.getOrDefault(ArsenalRegistries.WEAPON_DATA.get(), null);
        if (data == null) {
            data = defaultWeaponData();
            setWeaponData(stack, data);
        }
        CompoundTag copy = data.copy();
        normalize(copy, false);
        return copy;
    }

    /**
     * The caller's tag is normalized in place and then stored as a copy, so later edits to that
     * tag do not reach the stack.
     */
    public static void setWeaponData(ItemStack stack, CompoundTag data) {
        if (stack.isEmpty()) return;
        normalize(data, false);
        stack.set(ArsenalRegistries.WEAPON_DATA.get(), data.copy());
    }

    public static int rank(CompoundTag data) {
        return clamp(data.getInt(RANK), 1, MAX_RANK);
    }

    public static long xp(CompoundTag data) {
        return Math.max(0L, data.getLong(XP));
    }

    public static boolean hasPotato(CompoundTag data) {
        return data.getBoolean(POTATO);
    }

    public static void setPotato(CompoundTag data, boolean potato) {
        data.putBoolean(POTATO, potato);
    }

    public static String auraPolarity(CompoundTag data) {
        return data.getString(AURA_POLARITY);
    }

    public static void setAuraPolarity(CompoundTag data, String polarity) {
        data.putString(AURA_POLARITY, polarity == null ? "" : polarity);
    }

    public static boolean exilusUnlocked(CompoundTag data) {
        return data.getBoolean(EXILUS_UNLOCKED);
    }

    public static void setExilusUnlocked(CompoundTag data, boolean unlocked) {
        data.putBoolean(EXILUS_UNLOCKED, unlocked);
    }

    public static int formaCount(CompoundTag data) {
        return Math.max(0, data.getInt(FORMA_COUNT));
    }

    /**
     * Marks the loadout as polarized as well. A negative stored count is treated as 0 before
     * adding one.
     */
    public static void incrementFormaCount(CompoundTag data) {
        data.putInt(FORMA_COUNT, formaCount(data) + 1);
        data.putBoolean(WAS_POLARIZED, true);
    }

    public static boolean wasPolarized(CompoundTag data) {
        return data.getBoolean(WAS_POLARIZED);
    }

    public static String instanceId(CompoundTag data) {
        return data.getString(INSTANCE_ID);
    }

    /**
     * Indexes outside the innate list, including the special slots, give NONE.
     */
    public static Polarity innateSlotPolarity(CompoundTag data, int slot) {
        ListTag innate = data.getList(INNATE_POLARITIES, Tag.TAG_STRING);
        return slot >= 0 && slot < innate.size() ? Polarity.byName(innate.getString(slot)) : Polarity.NONE;
    }

    public static void resetRankAfterForma(CompoundTag data) {
        data.putInt(RANK, 1);
        data.putLong(XP, 0L);
    }

    /**
     * Special slots read their own string key and normal slots index into normalPolarities. A
     * normal slot past the end of a short list, or any other number, gives NONE.
     */
    public static Polarity slotPolarity(CompoundTag data, int slot) {
        if (slot == AURA_SLOT) return Polarity.byName(data.getString(AURA_POLARITY));
        if (slot == EXILUS_SLOT) return Polarity.byName(data.getString(EXILUS_POLARITY));
        if (slot == STANCE_SLOT) return Polarity.byName(data.getString(STANCE_POLARITY));
        if (slot >= 0 && slot < NORMAL_SLOT_COUNT) {
            ListTag normalPolarities = data.getList(NORMAL_POLARITIES, Tag.TAG_STRING);
            return slot < normalPolarities.size() ? Polarity.byName(normalPolarities.getString(slot)) : Polarity.NONE;
        }
        return Polarity.NONE;
    }

    /**
     * Null and NONE are both stored as an empty string. For a normal slot the list is padded
     * first, so a two-entry list grows to six entries for slot 5. Other slot numbers are ignored.
     */
    public static void setSlotPolarity(CompoundTag data, int slot, Polarity polarity) {
        Polarity normalized = polarity == null ? Polarity.NONE : polarity;
        if (slot == AURA_SLOT) {
            data.putString(AURA_POLARITY, normalized == Polarity.NONE ? "" : normalized.name());
            return;
        }
        if (slot == EXILUS_SLOT) {
            data.putString(EXILUS_POLARITY, normalized == Polarity.NONE ? "" : normalized.name());
            return;
        }
        if (slot == STANCE_SLOT) {
            data.putString(STANCE_POLARITY, normalized == Polarity.NONE ? "" : normalized.name());
            return;
        }
        if (slot >= 0 && slot < NORMAL_SLOT_COUNT) {
            ListTag normalPolarities = data.getList(NORMAL_POLARITIES, Tag.TAG_STRING);
            while (normalPolarities.size() <= slot) normalPolarities.add(StringTag.valueOf(""));
            normalPolarities.set(slot, StringTag.valueOf(normalized == Polarity.NONE ? "" : normalized.name()));
            // Re-put so the list is attached even when none was stored and getList returned a new
            // empty one.
            data.put(NORMAL_POLARITIES, normalPolarities);
        }
    }

    /**
     * Special slots return the tag under their key, which is empty when nothing is installed.
     * Normal slots return a copy of the first filtered entry with that slot, or an empty tag.
     */
    public static CompoundTag modAt(CompoundTag data, int slot) {
        if (slot == AURA_SLOT) return data.getCompound(AURA);
        if (slot == EXILUS_SLOT) return data.getCompound(EXILUS);
        if (slot == STANCE_SLOT) return data.getCompound(STANCE);
        for (CompoundTag mod : normalMods(data)) if (mod.getInt(SLOT) == slot) return mod.copy();
        return new CompoundTag();
    }

    /**
     * Copies of the stored entries with a slot from 0 to 7 and a non-blank id, in stored order.
     * Other entries are skipped.
     */
    public static List<CompoundTag> normalMods(CompoundTag data) {
        List<CompoundTag> mods = new ArrayList<>();
        ListTag list = data.getList(MODS, Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag mod = list.getCompound(i);
            int modSlot = mod.getInt(SLOT);
            if (modSlot >= 0 && modSlot < NORMAL_SLOT_COUNT && !mod.getString(ID).isBlank()) {
                mods.add(mod.copy());
            }
        }
        return mods;
    }

    public static void setMod(CompoundTag data, int slot, ModDefinition definition, int level) {
        if (definition == null) {
            removeMod(data, slot);
            return;
        }
        setMod(data, slot, definition.id(), level);
    }

    /**
     * Keeps extra payload fields such as cost and polarity, which usedCapacity reads. It stamps
     * the target slot and drops inventorySlot and count. An empty or null payload clears the slot.
     * A normal slot's previous occupant is removed first, so each slot holds one entry.
     */
    public static void setMod(CompoundTag data, int slot, CompoundTag payload) {
        if (payload == null || payload.isEmpty()) {
            removeMod(data, slot);
            return;
        }
        CompoundTag copy = payload.copy();
        copy.putInt(SLOT, slot);
        copy.remove("inventorySlot");
        copy.remove("count");
        if (slot == AURA_SLOT) data.put(AURA, copy);
        else if (slot == EXILUS_SLOT) data.put(EXILUS, copy);
        else if (slot == STANCE_SLOT) data.put(STANCE, copy);
        else if (slot >= 0 && slot < NORMAL_SLOT_COUNT) {
            removeMod(data, slot);
            ListTag mods = data.getList(MODS, Tag.TAG_COMPOUND);
            mods.add(copy);
            data.put(MODS, mods);
        }
    }

    /**
     * Special slots are overwritten directly and normal slots replace any existing entry. Other
     * slot numbers are ignored. A null id becomes an empty string and a negative level becomes 0.
     */
    public static void setMod(CompoundTag data, int slot, String id, int level) {
        if (slot == AURA_SLOT) {
            data.put(AURA, modTag(AURA_SLOT, id, level));
            return;
        }
        if (slot == EXILUS_SLOT) {
            data.put(EXILUS, modTag(EXILUS_SLOT, id, level));
            return;
        }
        if (slot == STANCE_SLOT) {
            data.put(STANCE, modTag(STANCE_SLOT, id, level));
            return;
        }
        if (slot < 0 || slot >= NORMAL_SLOT_COUNT) return;
        removeMod(data, slot);
        ListTag mods = data.getList(MODS, Tag.TAG_COMPOUND);
        mods.add(modTag(slot, id, level));
        data.put(MODS, mods);
    }

    /**
     * For normal slots the list is rebuilt from normalMods, so entries with blank ids or
     * out-of-range slots are dropped too.
     */
    public static void removeMod(CompoundTag data, int slot) {
        if (slot == AURA_SLOT) data.remove(AURA);
        else if (slot == EXILUS_SLOT) data.remove(EXILUS);
        else if (slot == STANCE_SLOT) data.remove(STANCE);
        else {
            ListTag kept = new ListTag();
            for (CompoundTag mod : normalMods(data)) if (mod.getInt(SLOT) != slot) kept.add(mod);
            data.put(MODS, kept);
        }
    }

    public static int modSlot(CompoundTag data) {
        return data.getInt(SLOT);
    }

    public static String modId(CompoundTag data) {
        return data.getString(ID);
    }

    public static int modLevel(CompoundTag data) {
        return Math.max(0, data.getInt(LEVEL));
    }

    public static int modCost(ModDefinition definition, int rank) {
        return definition == null ? 0 : definition.drainAtRank(rank);
    }

    /**
     * Sums the drain of the normal mods and the exilus mod. Aura and stance are left out because
     * they add capacity instead. A cost or polarity stored on the mod tag wins over the resolved
     * definition; with neither, cost is 0 and polarity is NONE. The slot's polarity then turns
     * each cost into the final drain.
     */
    public static int usedCapacity(CompoundTag data, Function<String, ModDefinition> resolver) {
        int total = 0;
        for (CompoundTag mod : normalMods(data)) {
            ModDefinition definition = resolver.apply(modId(mod));
            int cost = mod.contains("cost") ? mod.getInt("cost") : modCost(definition, modLevel(mod));
            Polarity polarity = mod.contains("polarity") ? Polarity.byName(mod.getString("polarity"))
                    : definition == null ? Polarity.NONE : definition.polarity();
            total += slotPolarity(data, modSlot(mod)).normalDrain(cost, polarity);
        }
        CompoundTag exilus = modAt(data, EXILUS_SLOT);
        if (!exilus.isEmpty()) {
            ModDefinition definition = resolver.apply(modId(exilus));
            int cost = exilus.contains("cost") ? exilus.getInt("cost") : modCost(definition, modLevel(exilus));
            Polarity polarity = exilus.contains("polarity") ? Polarity.byName(exilus.getString("polarity"))
                    : definition == null ? Polarity.NONE : definition.polarity();
            total += slotPolarity(data, EXILUS_SLOT).normalDrain(cost, polarity);
        }
        return total;
    }

    /**
     * The drain comes from ArsenalModDefinitions when that registry knows the id, and only
     * otherwise from the resolver. The polarity always comes from the resolver.
     */
    public static int auraBonus(CompoundTag data, Function<String, ModDefinition> resolver) {
        CompoundTag aura = data.getCompound(AURA);
        if (aura.isEmpty()) return 0;
        ModDefinition resolved = resolver.apply(modId(aura));
        ModDefinition known = ArsenalModDefinitions.byId(modId(aura));
        int drain = known == null ? modCost(resolved, modLevel(aura)) : known.drainAtRank(modLevel(aura));
        Polarity polarity = resolved == null ? Polarity.NONE : resolved.polarity();
        return slotPolarity(data, AURA_SLOT).auraOrStanceBonus(drain, polarity);
    }

    /**
     * Only the resolver is consulted. An unresolved stance gives drain 0 with polarity NONE.
     */
    public static int stanceBonus(CompoundTag data, Function<String, ModDefinition> resolver) {
        CompoundTag stance = data.getCompound(STANCE);
        if (stance.isEmpty()) return 0;
        ModDefinition definition = resolver.apply(modId(stance));
        int drain = definition == null ? 0 : definition.drainAtRank(modLevel(stance));
        Polarity polarity = definition == null ? Polarity.NONE : definition.polarity();
        return slotPolarity(data, STANCE_SLOT).auraOrStanceBonus(drain, polarity);
    }

    /**
     * Weapons get at least 16, while frames and abilities use the raw rank. The potato doubles the
     * total after the bonus. A rank 10 frame with an aura bonus of 7 and a potato gives (10 + 7) *
     * 2 = 34. A rank 5 primary gives 16.
     */
    public static int capacity(ArsenalCategory category, CompoundTag data, Function<String, ModDefinition> resolver) {
        int capacity = category == ArsenalCategory.PRIMARY || category == ArsenalCategory.SECONDARY || category == ArsenalCategory.MELEE
                ? Math.max(16, rank(data)) : rank(data);
        if (category == ArsenalCategory.FRAME) capacity += auraBonus(data, resolver);
        else if (category == ArsenalCategory.MELEE) capacity += stanceBonus(data, resolver);
        if (hasPotato(data)) capacity *= 2;
        return capacity;
    }

    /**
     * Same as capacity, but with rank fixed at MAX_RANK, so a melee with a stance bonus of 5 and a
     * potato gives (30 + 5) * 2 = 70.
     */
    public static int maxCapacity(ArsenalCategory category, CompoundTag data, Function<String, ModDefinition> resolver) {
        int capacity = MAX_RANK;
        if (category == ArsenalCategory.FRAME) capacity += auraBonus(data, resolver);
        else if (category == ArsenalCategory.MELEE) capacity += stanceBonus(data, resolver);
        if (hasPotato(data)) capacity *= 2;
        return capacity;
    }

    /**
     * 10 * rank^1.35 * e^(0.08 * rank), rounded up. Rank 1 needs 11 XP and rank 2 needs 30.
     */
    public static int xpToNext(int rank) {
        int clampedRank = clamp(rank, 1, MAX_RANK);
        return (int) Math.ceil(10.0 * Math.pow(clampedRank, 1.35) * Math.exp(0.08 * clampedRank));
    }

    /**
     * Surplus XP carries across as many rank-ups as it covers. From rank 1 with 0 XP, adding 45
     * spends 11 and then 30, ending at rank 3 with 4 left, since rank 3 needs 57. A non-positive
     * amount returns false; any positive amount returns true.
     */
    public static boolean addXp(CompoundTag data, long amount) {
        if (amount <= 0L) return false;
        int rank = rank(data);
        long xp = xp(data) + amount;
        boolean leveled = false;
        while (rank < MAX_RANK) {
            int need = xpToNext(rank);
            if (xp < need) break;
            xp -= need;
            rank++;
            leveled = true;
        }
        // At the cap, leftover XP is discarded.
        if (rank >= MAX_RANK) xp = 0L;
        data.putInt(RANK, rank);
        data.putLong(XP, Math.max(0L, xp));
        return leveled || amount > 0L;
    }

    private static CompoundTag modTag(int slot, String id, int level) {
        CompoundTag tag = new CompoundTag();
        tag.putInt(SLOT, slot);
        tag.putString(ID, id == null ? "" : id);
        tag.putInt(LEVEL, Math.max(0, level));
        return tag;
    }

    /**
     * Fills every missing key and leaves present values alone, except rank, which is always
     * rewritten clamped. Weapon data never gets auraPolarity from here. A missing innate list is
     * copied from the current normal polarities, and a missing or blank instance id gets a new
     * UUID.
     */
    private static void normalize(CompoundTag data, boolean includeAura) {
        if (!data.contains(RANK)) data.putInt(RANK, 1);
        data.putInt(RANK, rank(data));
        if (!data.contains(XP)) data.putLong(XP, 0L);
        if (!data.contains(MODS, Tag.TAG_LIST)) data.put(MODS, new ListTag());
        if (includeAura && !data.contains(AURA_POLARITY)) data.putString(AURA_POLARITY, "");
        if (!data.contains(NORMAL_POLARITIES, Tag.TAG_LIST)) data.put(NORMAL_POLARITIES, new ListTag());
        if (!data.contains(EXILUS_POLARITY)) data.putString(EXILUS_POLARITY, "");
        if (!data.contains(EXILUS_UNLOCKED)) data.putBoolean(EXILUS_UNLOCKED, false);
        if (!data.contains(FORMA_COUNT)) data.putInt(FORMA_COUNT, 0);
        if (!data.contains(STANCE_POLARITY)) data.putString(STANCE_POLARITY, "");
        if (!data.contains(WAS_POLARIZED)) data.putBoolean(WAS_POLARIZED, false);
        if (!data.contains(INSTANCE_ID) || data.getString(INSTANCE_ID).isBlank()) data.putString(INSTANCE_ID, UUID.randomUUID().toString());
        if (!data.contains(INNATE_POLARITIES, Tag.TAG_LIST)) data.put(INNATE_POLARITIES, data.getList(NORMAL_POLARITIES, Tag.TAG_STRING).copy());
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }
}
