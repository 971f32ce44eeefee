/*
 * Stateless damage math for one packet. Armor becomes a reduction fraction that scales health
 * damage. Crit, multishot and status chances are each split into a guaranteed whole count plus one
 * extra that is rolled from the fractional part with the caller's Random. The Steel Path
 * adjustment sends health, shield or armor values through the mission scaling helpers, but only on
 * that difficulty.
 */
package dev.denis1888.arsenalstation.stats.arsenal;

import dev.denis1888.arsenalstation.starmap.DifficultyMode;
import dev.denis1888.arsenalstation.starmap.MissionEnemyScaling;

import java.util.Random;

/** Warframe-style damage formulas applied to a single packet. */
public final class ArsenalDamageCalculator {
    private ArsenalDamageCalculator() { }

    /**
     * The fraction rises toward 1 without reaching it: 300 armor gives 300/600 = 0.5, and 900
     * gives 900/1200 = 0.75.
     */
    public static double armorReduction(double armor) {
        return armor / (armor + 300.0);
    }

    public static double applyArmor(double incomingHealthDamage, double armor) {
        // Negative armor is clamped to 0 first. For example, 100 damage against 300 armor gives
        // 100 * (1 - 0.5) = 50.
        return incomingHealthDamage * (1.0 - armorReduction(Math.max(0.0, armor)));
    }

    /** Converts chance such as 4.75 into four guaranteed tiers plus a 75% fifth tier. */
    public static int rollCritTier(double totalCritChance, Random random) {
        double chance = Math.max(0.0, totalCritChance);
        int tiers = (int) Math.floor(chance);
        // Exactly one nextDouble draw is taken even when the chance is whole, so the stream of
        // random values advances the same way every call.
        if (random.nextDouble() < chance - tiers) {
            tiers++;
        }
        return tiers;
    }

    public static double critMultiplier(int critTier, double criticalMultiplier) {
        // Each tier adds (multiplier - 1): tier 2 at 2.0x gives 1 + 2 * 1 = 3.0, and tier 0 gives
        // 1.0. Multipliers below 1 count as 1.
        return 1.0 + Math.max(0, critTier) * (Math.max(1.0, criticalMultiplier) - 1.0);
    }

    /** Converts 1.75 into one guaranteed projectile plus a 75% second projectile. */
    public static int rollMultishotProjectiles(double multishot, Random random) {
        // Multishot is floored at 1, so a shot always yields at least one projectile.
        double chance = Math.max(1.0, multishot);
        int guaranteed = (int) Math.floor(chance);
        return guaranteed + (random.nextDouble() < chance - guaranteed ? 1 : 0);
    }

    /** The whole part of the chance is guaranteed procs, the fractional part rolls one more. */
    public static int rollStatusCount(double statusChance, Random random) {
        double chance = Math.max(0.0, statusChance);
        int guaranteed = (int) Math.floor(chance);
        return guaranteed + (random.nextDouble() < chance - guaranteed ? 1 : 0);
    }

    public static double applySteelPathBonus(double normalScaled, String statKind,
                                             DifficultyMode difficulty) {
        // Every other difficulty returns the scaled value unchanged.
        if (difficulty != DifficultyMode.STEEL_PATH) {
            return normalScaled;
        }
        return switch (statKind) {
            case "health" -> MissionEnemyScaling.applySteelPathHealth(normalScaled);
            case "shield" -> MissionEnemyScaling.applySteelPathShield(normalScaled);
            case "armor" -> MissionEnemyScaling.applySteelPathArmor(normalScaled);
            // Unrecognised stat kinds pass through unscaled.
            default -> normalScaled;
        };
    }
}
