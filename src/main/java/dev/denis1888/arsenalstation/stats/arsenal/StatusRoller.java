/*
 * Chooses which damage types proc status on a hit: the proc count comes from the status chance,
 * and each proc picks a type weighted by its share of the profile's damage.
 */
package dev.denis1888.arsenalstation.stats.arsenal;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

public final class StatusRoller {
    private StatusRoller() {
    }

    public static List<ArsenalDamageType> roll(DamageProfile profile, double statusChance, Random random) {
        int count = ArsenalDamageCalculator.rollStatusCount(statusChance, random);
        ArrayList<ArsenalDamageType> result = new ArrayList<>();
        double total = profile.total();
        // A profile with no positive total gives no procs even when the count is above zero.
        if (total <= 0.0D) return result;
        for (int i = 0; i < count; i++) {
            // Weighted pick by each damage type's share of the total
            double pick = random.nextDouble() * total;
            double cursor = 0.0D;
            for (Map.Entry<ArsenalDamageType, Double> entry : profile.entries()) {
                cursor += Math.max(0.0D, entry.getValue());
                if (pick <= cursor) {
                    result.add(entry.getKey());
                    break;
                }
            }
        }
        return result;
    }
}
