/*
 * Reads and writes a player's syndicate progress as an NBT compound kept in a player data
 * attachment. get hands out a copy and set stores a copy, so callers work on their own compound
 * and must call set to keep their changes. The compound holds the pledged syndicate id, a
 * "factions" compound keyed by syndicate id, and a day and amount pair for the daily cap;
 * normalize adds the first two when they are absent.
 */
package dev.denis1888.arsenalstation.syndicate;

import dev.denis1888.arsenalstation.registry.ArsenalRegistries;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerPlayer;

public final class SyndicatePlayerData {
    private static final String PLEDGED = "pledgedSyndicate";
    private static final String FACTIONS = "factions";
    private static final String DAY = "day";
    private static final String DAILY_EARNED = "dailyEarned";

    private SyndicatePlayerData() {
    }

    public static CompoundTag get(ServerPlayer player) {
        return player.getData(ArsenalRegistries.SYNDICATE_DATA.get()).copy();
    }

    public static void set(ServerPlayer player, CompoundTag data) {
        // Normalizing before storing ensures the pledge string and the factions compound exist in
        // every stored compound.
        normalize(data);
        player.setData(ArsenalRegistries.SYNDICATE_DATA.get(), data.copy());
    }

    public static CompoundTag createDefault() {
        CompoundTag data = new CompoundTag();
        normalize(data);
        return data;
    }

    public static void normalize(CompoundTag data) {
        // An empty string means no pledge.
        if (!data.contains(PLEDGED, Tag.TAG_STRING)) data.putString(PLEDGED, "");
        if (!data.contains(FACTIONS, Tag.TAG_COMPOUND)) data.put(FACTIONS, new CompoundTag());
    }

    public static String pledged(CompoundTag data) {
        return data.getString(PLEDGED);
    }

    public static void setPledged(CompoundTag data, String syndicateId) {
        // Null is stored as "", which means unpledged.
        data.putString(PLEDGED, syndicateId == null ? "" : syndicateId);
    }

    // The stored progress of one syndicate: reputation, standing and rank (created empty when missing).
    public static CompoundTag faction(CompoundTag data, String syndicateId) {
        normalize(data);
        // getCompound returns the child that is already stored, so writes to the result change
        // data itself.
        CompoundTag factions = data.getCompound(FACTIONS);
        if (!factions.contains(syndicateId, Tag.TAG_COMPOUND)) factions.put(syndicateId, new CompoundTag());
        return factions.getCompound(syndicateId);
    }

    // Standing earned on the given day; a new day starts again from zero.
    public static int dailyEarned(CompoundTag data, long day) {
        // If day 5 is stored with 300 earned, day 5 gives 300 and day 6 gives 0.
        return data.getLong(DAY) == day ? data.getInt(DAILY_EARNED) : 0;
    }

    public static void setDailyEarned(CompoundTag data, long day, int earned) {
        // The day is overwritten, so a write for a new day discards the previous day's total.
        data.putLong(DAY, day);
        data.putInt(DAILY_EARNED, earned);
    }
}
