/*
 * Holds the status-effect numbers and formulas: durations in ticks, stack caps, and pure functions
 * that turn a stack count or elapsed ticks into multipliers, reductions or radii.
 * statusPreDefenseDamage and duration read a DamageSnapshot, and the rest take plain numbers.
 * Every stack formula treats zero or negative stacks as no effect and stops scaling at ten stacks.
 */
package dev.denis1888.arsenalstation.stats.arsenal;

public final class WarframeStatusMechanics {
    /**
     * Durations below are seconds times this value.
     */
    public static final int TICKS_PER_SECOND = 20;
    public static final int HEAT_DURATION = 6 * TICKS_PER_SECOND;
    public static final int COLD_DURATION = 6 * TICKS_PER_SECOND;
    public static final int ELECTRICITY_DURATION = 6 * TICKS_PER_SECOND;
    public static final int TOXIN_DURATION = 6 * TICKS_PER_SECOND;
    public static final int GAS_DURATION = 6 * TICKS_PER_SECOND;
    /**
     * Raw ticks, not scaled by TICKS_PER_SECOND: 1.5 s.
     */
    public static final int BLAST_FUSE = 30;
    public static final int MAGNETIC_DURATION = 6 * TICKS_PER_SECOND;
    public static final int VIRAL_DURATION = 6 * TICKS_PER_SECOND;
    public static final int CORROSIVE_DURATION = 8 * TICKS_PER_SECOND;
    public static final int RADIATION_DURATION = 12 * TICKS_PER_SECOND;
    public static final int TAU_DURATION = 8 * TICKS_PER_SECOND;
    public static final int VOID_DURATION = 3 * TICKS_PER_SECOND;
    public static final int COLD_FREEZE_DURATION = 3 * TICKS_PER_SECOND;
    public static final int COLD_MAX_STACKS = 10;
    public static final int BLAST_MAX_STACKS = 10;
    public static final double BLAST_RADIUS = 5.0D;

    private WarframeStatusMechanics() {
    }

    public static double statusPreDefenseDamage(
            ArsenalDamageType statusType,
            double damageCoefficient,
            DamageSnapshot snapshot) {
        // The faction bonus multiplies in twice, once here and again in the product below.
        double moddedBasePerPellet = snapshot.baseDamageTotal()
                * Math.max(0.0D, 1.0D + snapshot.baseDamageBonus())
                * Math.max(0.0D, 1.0D + snapshot.factionDamageBonus());
        // Only heat, electricity and toxin get an elemental bonus; other types use 1.
        double elementalBonus = switch (statusType) {
            case HEAT -> snapshot.heatDamageBonus();
            case ELECTRICITY -> snapshot.electricityDamageBonus();
            case TOXIN -> snapshot.toxinDamageBonus();
            default -> 0.0D;
        };
        return Math.max(0.0D, damageCoefficient)
                * moddedBasePerPellet
                * Math.max(0.0D, 1.0D + elementalBonus)
                * Math.max(0.0D, 1.0D + snapshot.factionDamageBonus())
                * Math.max(0.0D, 1.0D + snapshot.statusDamageBonus())
                * snapshot.critMultiplier()
                * snapshot.bodyPartMultiplier()
                * snapshot.stealthMultiplier()
                * snapshot.otherMultiplier();
    }

    public static double viralMultiplier(int stacks) {
        if (stacks <= 0) return 1.0D;
        // One stack gives 2.0, and each further stack adds 0.25 up to 4.25 at ten stacks.
        return 2.0D + 0.25D * Math.min(9, stacks - 1);
    }

    public static double magneticMultiplier(int stacks) {
        return viralMultiplier(stacks);
    }

    public static double corrosiveReduction(int stacks) {
        if (stacks <= 0) return 0.0D;
        // One stack gives 0.26, and ten stacks reach the 0.8 cap.
        return Math.min(0.8D, 0.26D + 0.06D * Math.min(9, stacks - 1));
    }

    public static double combinedArmorReduction(double... reductions) {
        double total = 0.0D;
        for (double reduction : reductions) {
            total += Math.max(0.0D, reduction);
        }
        // The reductions add rather than compound, and the sum is capped at full armor removal.
        return Math.min(1.0D, total);
    }

    public static double coldSlow(int stacks) {
        if (stacks <= 0) return 0.0D;
        // One stack gives 0.5, rising by 0.05 to the 0.9 cap at nine stacks.
        return Math.min(0.9D, 0.5D + 0.05D * Math.min(COLD_MAX_STACKS - 2, stacks - 1));
    }

    public static double coldCritBonus(int stacks, boolean frozen) {
        // Being frozen overrides the stacks with a flat 1.0 bonus.
        if (frozen) return 1.0D;
        if (stacks <= 0) return 0.0D;
        return Math.min(0.5D, 0.1D + 0.05D * Math.min(COLD_MAX_STACKS - 2, stacks - 1));
    }

    public static double radiationDamageMultiplier(int stacks) {
        if (stacks <= 0) return 1.0D;
        // One stack gives a multiplier of 2.0, and ten stacks give 1 + 5.5 = 6.5.
        double bonus = Math.min(5.5D, 1.0D + 0.5D * Math.min(9, stacks - 1));
        return 1.0D + bonus;
    }

    public static double gasRadius(int stacks) {
        // Gives 3 blocks at one stack, 4 at four stacks and 6 at ten.
        return stacks <= 0 ? 0.0D : 3.0D + (Math.min(10, stacks) - 1) / 3.0D;
    }

    public static double tauStatusChanceMultiplier(int stacks) {
        // Stacks are clamped to 0–10, so this ranges from 1.0 to 2.0.
        return 1.0D + 0.1D * Math.max(0, Math.min(10, stacks));
    }

    /**
     * Reduction rises in half-second steps after the first hit, reaching 0.5 at 40 ticks.
     */
    public static double heatArmorReduction(long firstHitTick, long gameTick) {
        long elapsed = Math.max(0L, gameTick - firstHitTick);
        if (elapsed < 10L) return 0.0D;
        if (elapsed < 20L) return 0.15D;
        if (elapsed < 30L) return 0.30D;
        if (elapsed < 40L) return 0.40D;
        return 0.50D;
    }

    /**
     * Mirrors the build-up in reverse: the previous value holds for 10 ticks, then the caps step
     * down to zero at 40 ticks.
     */
    public static double recoveringHeatArmorReduction(double previousReduction, long recoveryStartTick, long gameTick) {
        long elapsed = Math.max(0L, gameTick - recoveryStartTick);
        if (elapsed < 10L) return previousReduction;
        if (elapsed < 20L) return Math.min(previousReduction, 0.40D);
        if (elapsed < 30L) return Math.min(previousReduction, 0.30D);
        if (elapsed < 40L) return Math.min(previousReduction, 0.15D);
        return 0.0D;
    }

    public static int duration(int baseTicks, DamageSnapshot snapshot) {
        // Scales the base duration and rounds, with at least one tick; for example, 120 ticks at
        // 1.5× gives 180.
        return Math.max(1, (int) Math.round(baseTicks * snapshot.statusDurationMultiplier()));
    }
}
