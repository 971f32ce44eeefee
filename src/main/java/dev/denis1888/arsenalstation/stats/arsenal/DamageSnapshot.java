/*
 * Immutable bundle of damage inputs: base damage, additive bonuses and multipliers. simple() sets
 * every bonus to 0 and every multiplier to 1, the neutral values for addition and multiplication.
 */
package dev.denis1888.arsenalstation.stats.arsenal;

public record DamageSnapshot(
        double baseDamageTotal,
        double baseDamageBonus,
        double factionDamageBonus,
        double heatDamageBonus,
        double electricityDamageBonus,
        double toxinDamageBonus,
        double statusDamageBonus,
        double critMultiplier,
        double bodyPartMultiplier,
        double stealthMultiplier,
        double otherMultiplier,
        double statusDurationMultiplier) {
    public static DamageSnapshot simple(double baseDamageTotal) {
        return new DamageSnapshot(baseDamageTotal, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D,
                1.0D, 1.0D, 1.0D, 1.0D, 1.0D);
    }
}
