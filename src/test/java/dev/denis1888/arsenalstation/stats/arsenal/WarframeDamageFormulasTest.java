/*
 * Checks the damage formulas directly with fixed inputs and a seeded Random, without running the
 * game. It covers armor, crit and status rolls, the per-stack status curves, status damage built
 * from a DamageSnapshot, and how elements combine by slot order. The random rolls are checked by
 * range over 50 draws from seed 7, so every run sees the same sequence.
 */
package dev.denis1888.arsenalstation.stats.arsenal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Random;

import org.junit.jupiter.api.Test;

// The damage formulas the hits and statuses rest on (ArsenalDamageCalculator, WarframeStatusMechanics, element combos).
class WarframeDamageFormulasTest {
    @Test
    void armorClampCritTiersAndWholeRolls() {
        // Negative armor gives no bonus, and the damage stays at 10.
        assertEquals(10.0, ArsenalDamageCalculator.applyArmor(10.0, -50.0));
        Random random = new Random(7);
        for (int i = 0; i < 50; i++) {
            // A crit chance of 2.25 always gives two tiers, with a chance of a third. A status
            // chance of 1.5 gives one guaranteed proc and a possible second.
            int tier = ArsenalDamageCalculator.rollCritTier(2.25, random);
            assertTrue(tier == 2 || tier == 3, "2.25 -> two guaranteed tiers, got " + tier);
            int procs = ArsenalDamageCalculator.rollStatusCount(1.5, random);
            assertTrue(procs == 1 || procs == 2);
        }
        assertEquals(0, ArsenalDamageCalculator.rollCritTier(0.0, random));
        assertEquals(3.0, ArsenalDamageCalculator.critMultiplier(2, 2.0)); // 1 + tiers * (cd - 1)
        // With a crit damage of 0.5 the result is 1.0 rather than 1 + 3 * (0.5 - 1) = -0.5.
        assertEquals(1.0, ArsenalDamageCalculator.critMultiplier(3, 0.5));
    }

    @Test
    void statusStackCurves() {
        assertEquals(1.0, WarframeStatusMechanics.viralMultiplier(0));
        // Ten corrosive stacks remove 80% of armor.
        assertEquals(0.80, WarframeStatusMechanics.corrosiveReduction(10), 1e-9);
        assertEquals(1.0, WarframeStatusMechanics.combinedArmorReduction(0.5, 0.8, -1.0));
        assertEquals(0.9, WarframeStatusMechanics.coldSlow(10), 1e-9);
        assertEquals(0.1, WarframeStatusMechanics.coldCritBonus(1, false), 1e-9);
        assertEquals(6.0, WarframeStatusMechanics.gasRadius(30));
        // Heat strips armor over two seconds, then recovers from where it was.
        assertEquals(List.of(0.0, 0.15, 0.30, 0.40, 0.50), List.of(
                WarframeStatusMechanics.heatArmorReduction(100, 109), WarframeStatusMechanics.heatArmorReduction(100, 110),
                WarframeStatusMechanics.heatArmorReduction(100, 120), WarframeStatusMechanics.heatArmorReduction(100, 130),
                WarframeStatusMechanics.heatArmorReduction(100, 500)));
        // Recovering from 0.5 that started at tick 0, the reduction is 0.15 at 35 and gone by 40.
        assertEquals(0.15, WarframeStatusMechanics.recoveringHeatArmorReduction(0.5, 0, 35));
        assertEquals(0.0, WarframeStatusMechanics.recoveringHeatArmorReduction(0.5, 0, 40));
    }

    @Test
    void statusDamageUsesModdedBaseFactionTwiceElementAndCrit() {
        DamageSnapshot snapshot = new DamageSnapshot(10, 1.0, 0.5, 0.9, 0, 0, 0.5, 2.0, 1, 1, 1, 1);
        // 0.5 * 10 * 2 (base) * 1.5 (faction) * 1.9 (heat) * 1.5 (faction again) * 1.5 (status dmg) * 2 (crit)
        assertEquals(0.5 * 10 * 2 * 1.5 * 1.9 * 1.5 * 1.5 * 2,
                WarframeStatusMechanics.statusPreDefenseDamage(ArsenalDamageType.HEAT, 0.5, snapshot), 1e-9);
        // Cold has no element factor like heat's 1.9, so its value is the same product without
        // that factor.
        assertEquals(0.5 * 10 * 2 * 1.5 * 1.5 * 1.5 * 2,
                WarframeStatusMechanics.statusPreDefenseDamage(ArsenalDamageType.COLD, 0.5, snapshot), 1e-9);
    }

    @Test
    void elementsCombineInSlotOrderAndLeftoverStays() {
        DamageProfile physical = new DamageProfile().add(ArsenalDamageType.SLASH, 10);
        // Ten slash is combined with toxin 3 in slot 2, heat 2 in slot 0 and cold 4 in slot 1.
        var result = ElementCombinationResolver.resolve(physical, List.of(
                new ElementCombinationResolver.ElementalBonus(ArsenalDamageType.TOXIN, 3, 2),
                new ElementCombinationResolver.ElementalBonus(ArsenalDamageType.HEAT, 2, 0),
                new ElementCombinationResolver.ElementalBonus(ArsenalDamageType.COLD, 4, 1)));
        assertEquals(6.0, result.profile().get(ArsenalDamageType.BLAST)); // heat (slot 0) + cold (slot 1)
        // Toxin has no partner left once heat and cold have combined, so it stays at 3, and the
        // total is 10 + 6 + 3 = 19.
        assertEquals(3.0, result.profile().get(ArsenalDamageType.TOXIN));
        assertEquals(19.0, result.profile().total());
    }
}
