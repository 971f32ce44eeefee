/*
 * Folds elemental bonuses into a copy of a base damage profile and pairs neighbouring elements
 * into combined ones. Bonuses are sorted by slot, and bonuses of the same type are summed at the
 * position where that type first appears. The list is then taken two at a time: a pair with a rule
 * adds both values under the combined type, otherwise the first element stays as itself and the
 * second is tried with the next one. Any element left over is added unchanged, and each step
 * writes one readable explanation line, returned with the profile.
 */
package dev.denis1888.arsenalstation.stats.arsenal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ElementCombinationResolver {
    private ElementCombinationResolver() {
    }

    public static Result resolve(DamageProfile base, List<ElementalBonus> orderedBonuses) {
        DamageProfile result = base.copy();
        ArrayList<ElementalBonus> sorted = new ArrayList<>(orderedBonuses);
        // List.sort is stable, so bonuses with the same slot keep the caller's order.
        sorted.sort(Comparator.comparingInt(ElementalBonus::slot));

        Map<ArsenalDamageType, ElementalBonus> grouped = new LinkedHashMap<>();
        for (ElementalBonus bonus : sorted) {
            ElementalBonus existing = grouped.get(bonus.type());
            // The merged entry keeps the earlier slot, and LinkedHashMap keeps first-insertion
            // order. For example, heat 0.6 in slot 0, cold in slot 1 and heat 0.3 in slot 2 become
            // heat 0.9 followed by cold.
            grouped.put(bonus.type(), existing == null ? bonus
                    : new ElementalBonus(bonus.type(), existing.value() + bonus.value(), existing.slot()));
        }

        ArrayList<ElementalBonus> pending = new ArrayList<>(grouped.values());
        ArrayList<String> explanation = new ArrayList<>();
        while (pending.size() >= 2) {
            ElementalBonus first = pending.remove(0);
            ElementalBonus second = pending.remove(0);
            ArsenalDamageType combined = combined(first.type(), second.type());
            // With blast, heat and cold in that order, blast and heat have no rule, so blast stays
            // as it is and heat is then paired with cold to make more blast.
            if (combined == null) {
                result.add(first.type(), first.value());
                pending.add(0, second);
                explanation.add(first.type().label() + " remained as " + first.type().label());
                continue;
            }
            result.add(combined, first.value() + second.value());
            explanation.add(first.type().label() + " + " + second.type().label() + " combined into " + combined.label());
        }
        // At most one bonus is left after the pairing loop.
        for (ElementalBonus bonus : pending) {
            result.add(bonus.type(), bonus.value());
            explanation.add(bonus.type().label() + " remained as " + bonus.type().label());
        }
        return new Result(result, explanation);
    }

    /**
     * The order of the two types does not matter; any other pair, including a type with itself,
     * gives null.
     */
    public static ArsenalDamageType combined(ArsenalDamageType a, ArsenalDamageType b) {
        if (matches(a, b, ArsenalDamageType.HEAT, ArsenalDamageType.COLD)) return ArsenalDamageType.BLAST;
        if (matches(a, b, ArsenalDamageType.HEAT, ArsenalDamageType.TOXIN)) return ArsenalDamageType.GAS;
        if (matches(a, b, ArsenalDamageType.HEAT, ArsenalDamageType.ELECTRICITY)) return ArsenalDamageType.RADIATION;
        if (matches(a, b, ArsenalDamageType.COLD, ArsenalDamageType.ELECTRICITY)) return ArsenalDamageType.MAGNETIC;
        if (matches(a, b, ArsenalDamageType.COLD, ArsenalDamageType.TOXIN)) return ArsenalDamageType.VIRAL;
        if (matches(a, b, ArsenalDamageType.ELECTRICITY, ArsenalDamageType.TOXIN)) return ArsenalDamageType.CORROSIVE;
        return null;
    }

    private static boolean matches(ArsenalDamageType a, ArsenalDamageType b, ArsenalDamageType x, ArsenalDamageType y) {
        return (a == x && b == y) || (a == y && b == x);
    }

    public record ElementalBonus(ArsenalDamageType type, double value, int slot) {}

    public record Result(DamageProfile profile, List<String> explanation) {}
}
