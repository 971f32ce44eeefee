/*
 * Converts riven mods to and from Minecraft NBT compound tags. write stores each record field and
 * nests effects as a list of compounds. It leaves out the challenge and the pending roll when they
 * are null. read reverses this through the same helpers. Unknown enum names fall back to defaults
 * and numbers are clamped to the ranges RivenMod uses.
 */
package dev.denis1888.arsenalstation.stats.arsenal.riven;

import dev.denis1888.arsenalstation.stats.arsenal.ArsenalDamageType;
import dev.denis1888.arsenalstation.stats.arsenal.ModEffect;
import dev.denis1888.arsenalstation.stats.arsenal.Polarity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

public final class RivenNbt {
    /**
     * Format version stored in every written tag.
     */
    private static final int VERSION = 1;

    private RivenNbt() {}

    public static CompoundTag write(RivenMod riven) {
        CompoundTag tag = new CompoundTag();
        tag.putInt("version", VERSION);
        tag.putString("serial", riven.serial());
        tag.putString("state", riven.state().name());
        tag.putString("weaponType", riven.weaponType().name());
        tag.putString("weaponId", riven.weaponId());
        tag.putString("weaponName", riven.weaponName());
        // Indistinct mods have no challenge, so the key is left out and read restores null.
        if (riven.challenge() != null) tag.put("challenge", writeChallenge(riven.challenge()));
        tag.putInt("progress", riven.progress());
        tag.putInt("rank", riven.rank());
        tag.putInt("cycles", riven.cycles());
        tag.putString("name", riven.name());
        tag.putString("polarity", riven.polarity().name());
        tag.put("effects", writeEffects(riven.effects()));
        // Present only while a cycle is unresolved.
        if (riven.pendingRoll() != null) tag.put("pending", writeRoll(riven.pendingRoll()));
        return tag;
    }

    public static RivenMod read(CompoundTag tag) {
        // A null or empty tag means no riven is stored, so the caller gets null.
        if (tag == null || tag.isEmpty()) return null;
        // Missing or unknown names fall back to INDISTINCT and PRIMARY instead of failing the
        // load.
        RivenState state = enumValue(RivenState.class, tag.getString("state"), RivenState.INDISTINCT);
        RivenWeaponType type = enumValue(RivenWeaponType.class, tag.getString("weaponType"), RivenWeaponType.PRIMARY);
        Polarity polarity = Polarity.byName(tag.getString("polarity"));
        // Only a compound under the key counts; a missing or wrongly typed entry reads as null.
        RivenChallenge challenge = tag.contains("challenge", Tag.TAG_COMPOUND) ? readChallenge(tag.getCompound("challenge")) : null;
        RivenRoll pending = tag.contains("pending", Tag.TAG_COMPOUND) ? readRoll(tag.getCompound("pending")) : null;
        // Missing ints read as 0; progress and cycles are kept at 0 or above and rank is kept
        // within 0..8, matching withRank.
        return new RivenMod(tag.getString("serial"), state, type, tag.getString("weaponId"), tag.getString("weaponName"),
                challenge, Math.max(0, tag.getInt("progress")), Math.max(0, Math.min(8, tag.getInt("rank"))),
                Math.max(0, tag.getInt("cycles")), tag.getString("name"), polarity,
                readEffects(tag.getList("effects", Tag.TAG_COMPOUND)), pending);
    }

    private static CompoundTag writeChallenge(RivenChallenge challenge) {
        CompoundTag tag = new CompoundTag();
        tag.putString("key", challenge.key());
        tag.putString("description", challenge.description());
        tag.putInt("goal", challenge.goal());
        return tag;
    }

    private static RivenChallenge readChallenge(CompoundTag tag) {
        // The goal is raised to at least 1, so a missing goal, read as 0, becomes 1.
        return new RivenChallenge(tag.getString("key"), tag.getString("description"), Math.max(1, tag.getInt("goal")));
    }

    private static CompoundTag writeRoll(RivenRoll roll) {
        CompoundTag tag = new CompoundTag();
        tag.putString("name", roll.name());
        tag.putString("polarity", roll.polarity().name());
        tag.put("effects", writeEffects(roll.effects()));
        return tag;
    }

    private static RivenRoll readRoll(CompoundTag tag) {
        return new RivenRoll(tag.getString("name"), Polarity.byName(tag.getString("polarity")),
                readEffects(tag.getList("effects", Tag.TAG_COMPOUND)));
    }

    private static ListTag writeEffects(List<ModEffect> effects) {
        ListTag result = new ListTag();
        for (ModEffect effect : effects) {
            CompoundTag tag = new CompoundTag();
            tag.putString("stat", effect.statKey());
            // Stores maxValue, whose sign carries the curse that definition() checks.
            tag.putDouble("value", effect.maxValue());
            tag.putString("condition", effect.conditionKey());
            // The damage type is optional; leaving it out makes readEffects restore null through
            // the enumValue fallback.
            if (effect.damageType() != null) tag.putString("damageType", effect.damageType().name());
            tag.putString("faction", effect.factionType());
            result.add(tag);
        }
        return result;
    }

    private static List<ModEffect> readEffects(ListTag tags) {
        ArrayList<ModEffect> effects = new ArrayList<>();
        for (int index = 0; index < tags.size(); index++) {
            CompoundTag tag = tags.getCompound(index);
            // A missing or unknown damage type name falls back to null, which marks a plain stat
            // effect.
            ArsenalDamageType damageType = enumValue(ArsenalDamageType.class, tag.getString("damageType"), null);
            effects.add(new ModEffect(tag.getString("stat"), tag.getDouble("value"), tag.getString("condition"),
                    damageType, tag.getString("faction")));
        }
        // The list is mutable, but the RivenMod and RivenRoll constructors copy it.
        return effects;
    }

    /**
     * Returns the fallback when the name matches no constant or is null, covering both exceptions
     * Enum.valueOf throws.
     */
    private static <T extends Enum<T>> T enumValue(Class<T> type, String value, T fallback) {
        try {
            return Enum.valueOf(type, value);
        } catch (IllegalArgumentException | NullPointerException ignored) {
            return fallback;
        }
    }
}
