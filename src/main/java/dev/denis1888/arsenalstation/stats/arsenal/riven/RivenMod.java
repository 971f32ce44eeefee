/*
 * Holds a riven mod as an immutable value that moves from INDISTINCT through VEILED to UNVEILED.
 * Every change returns a new instance, and a call that doesn't apply returns the same one.
 * bindToWeapon gives an indistinct mod a random serial and challenge. recordKill counts qualifying
 * kills up to the goal and then rolls stats through RivenRoller. cycle stores a fresh roll as
 * pendingRoll until acceptPendingRoll or keepCurrentRoll resolves it.
 */
package dev.denis1888.arsenalstation.stats.arsenal.riven;

import dev.denis1888.arsenalstation.stats.arsenal.ModDefinition;
import dev.denis1888.arsenalstation.stats.arsenal.ModEffect;
import dev.denis1888.arsenalstation.stats.arsenal.Polarity;

import java.util.List;
import java.util.Random;
import java.util.UUID;

public record RivenMod(
        String serial,
        RivenState state,
        RivenWeaponType weaponType,
        String weaponId,
        String weaponName,
        RivenChallenge challenge,
        int progress,
        int rank,
        int cycles,
        String name,
        Polarity polarity,
        List<ModEffect> effects,
        RivenRoll pendingRoll
) {
    /**
     * Kuva cost by number of cycles done, capped at the last entry: 0 cycles costs 900, and 12
     * cycles costs 3500.
     */
    private static final int[] KUVA_COSTS = {900, 1000, 1200, 1400, 1700, 2000, 2350, 2750, 3150, 3500};

    public RivenMod {
        // Copies effects into an unmodifiable list so the caller's list can't change the record; a
        // null list throws here.
        effects = List.copyOf(effects);
    }

    public static RivenMod indistinct(RivenWeaponType weaponType) {
        // Empty serial and weapon fields mark an unbound mod; id() uses the weapon type instead of
        // the serial in this state.
        return new RivenMod("", RivenState.INDISTINCT, weaponType, "", "", null, 0, 0, 0, "??? Riven Mod", Polarity.NONE, List.of(), null);
    }

    public RivenMod bindToWeapon(String weaponId, String weaponName, Random random) {
        // Only an indistinct mod can be bound; binding a veiled or unveiled one is a no-op.
        if (state != RivenState.INDISTINCT) return this;
        // The serial comes from two draws of the given Random, so the same seeded Random yields
        // the same serial.
        UUID serial = new UUID(random.nextLong(), random.nextLong());
        return new RivenMod(serial.toString(), RivenState.VEILED, weaponType, weaponId, weaponName, RivenChallenge.random(random),
                0, 0, 0, "Veiled " + weaponType.name() + " Riven Mod", Polarity.NONE, List.of(), null);
    }

    public RivenMod recordKill(String weaponId, boolean hostile, boolean flawless, Random random) {
        // A kill counts only while the mod is veiled, the weapon id matches and the kill meets the
        // challenge key.
        if (state != RivenState.VEILED || !this.weaponId.equals(weaponId) || !qualifies(hostile, flawless)) return this;
        // Progress is capped at the goal: with goal 20 and progress 19 this gives 20, which
        // unveils the mod.
        int nextProgress = Math.min(challenge.goal(), progress + 1);
        if (nextProgress < challenge.goal()) {
            return new RivenMod(serial, state, weaponType, this.weaponId, weaponName, challenge, nextProgress, rank, cycles, name, polarity, effects, pendingRoll);
        }
        // Reaching the goal rolls name, polarity and effects at once and clears any pending roll.
        RivenRoll roll = RivenRoller.roll(weaponType, weaponName, random);
        return new RivenMod(serial, RivenState.UNVEILED, weaponType, this.weaponId, weaponName, challenge, nextProgress, rank, cycles, roll.name(), roll.polarity(), roll.effects(), null);
    }

    public int kuvaCost() {
        return KUVA_COSTS[Math.min(cycles, KUVA_COSTS.length - 1)];
    }

    public RivenMod cycle(Random random) {
        // Cycling needs an unveiled mod with no unresolved roll; the count rises before the choice
        // is made, so kuvaCost already prices the next cycle.
        if (state != RivenState.UNVEILED || pendingRoll != null) return this;
        return new RivenMod(serial, state, weaponType, weaponId, weaponName, challenge, progress, rank, cycles + 1,
                name, polarity, effects, RivenRoller.roll(weaponType, weaponName, random));
    }

    public RivenMod keepCurrentRoll() {
        // Drops the pending roll and keeps the current stats; the cycle count stays raised.
        if (pendingRoll == null) return this;
        return new RivenMod(serial, state, weaponType, weaponId, weaponName, challenge, progress, rank, cycles,
                name, polarity, effects, null);
    }

    public RivenMod acceptPendingRoll() {
        // Replaces name, polarity and effects with the pending roll, then clears it.
        if (pendingRoll == null) return this;
        return new RivenMod(serial, state, weaponType, weaponId, weaponName, challenge, progress, rank, cycles,
                pendingRoll.name(), pendingRoll.polarity(), pendingRoll.effects(), null);
    }

    public RivenMod withRank(int rank) {
        if (state != RivenState.UNVEILED) return this;
        return new RivenMod(serial, state, weaponType, weaponId, weaponName, challenge, progress,
                Math.max(0, Math.min(8, rank)), cycles, name, polarity, effects, pendingRoll);
    }

    public boolean matchesWeapon(RivenWeaponType type, String weaponId) {
        // An indistinct mod matches any weapon of its type; a bound one needs the exact weapon id.
        return weaponType == type && (state == RivenState.INDISTINCT || this.weaponId.equals(weaponId));
    }

    public String id() {
        // Indistinct mods share one id per weapon type, such as riven:indistinct:melee; bound mods
        // use their serial.
        return state == RivenState.INDISTINCT ? "riven:indistinct:" + weaponType.name().toLowerCase() : "riven:" + serial;
    }

    public ModDefinition definition() {
        // Cursed when any effect is negative, which is how RivenRoller encodes a curse.
        boolean cursed = effects.stream().anyMatch(effect -> effect.maxValue() < 0.0D);
        // Only an unveiled mod exposes its effects; earlier states pass an empty list.
        return new ModDefinition(id(), name, weaponType.category(), "", "RIVEN", polarity, 10, 8,
                state == RivenState.UNVEILED ? effects : List.of(), false, false, false, cursed,
                false, false, false, false, "");
    }

    private boolean qualifies(boolean hostile, boolean flawless) {
        // Maps the challenge key to the kill flag that must be true; "kills" and any unknown key
        // accept every kill.
        return switch (challenge.key()) {
            case "hostile_kills" -> hostile;
            case "flawless_kills" -> flawless;
            default -> true;
        };
    }
}
