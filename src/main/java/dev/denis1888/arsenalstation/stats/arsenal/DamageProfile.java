/*
 * Sums damage by damage type and accepts only non-null types with positive, finite values, so
 * every stored amount is a positive, finite total.
 */
package dev.denis1888.arsenalstation.stats.arsenal;

import java.util.EnumMap;
import java.util.Map;
import java.util.Set;

public final class DamageProfile {
    private final EnumMap<ArsenalDamageType, Double> values = new EnumMap<>(ArsenalDamageType.class);

    public DamageProfile add(ArsenalDamageType type, double value) {
        if (type != null && value > 0.0 && Double.isFinite(value)) {
            // Adding the same type again sums it, so 3 heat and then 2 heat give 5 heat.
            values.merge(type, value, Double::sum);
        }
        return this;
    }

    public double get(ArsenalDamageType type) {
        return values.getOrDefault(type, 0.0);
    }

    public double total() {
        double total = 0.0;
        for (double value : values.values()) {
            total += Math.max(0.0, value);
        }
        return total;
    }

    public Set<Map.Entry<ArsenalDamageType, Double>> entries() {
        return values.entrySet();
    }

    public DamageProfile copy() {
        DamageProfile copy = new DamageProfile();
        // The Double values are immutable, so copying the map lets later adds on either profile
        // stay independent.
        copy.values.putAll(values);
        return copy;
    }
}
