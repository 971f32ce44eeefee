/*
 * Fixed description of one mod, covering its slot traits and polarity along with how its capacity
 * drain and effect values scale with rank.
 */
package dev.denis1888.arsenalstation.stats.arsenal;

import dev.denis1888.arsenalstation.data.arsenal.ArsenalCategory;

import java.util.List;

public record ModDefinition(
        String id,
        String displayName,
        ArsenalCategory category,
        String subtype,
        String rarity,
        Polarity polarity,
        int baseDrain,
        int maxRank,
        List<ModEffect> effects,
        boolean exilus,
        boolean aura,
        boolean stance,
        boolean corrupted,
        boolean primed,
        boolean galvanized,
        boolean setMod,
        boolean conditional,
        String conditionDescription
) {
    public int drainAtRank(int rank) {
        // Drain grows by one per rank, and a negative rank counts as 0; base 4 at rank 3 drains 7.
        return Math.max(0, baseDrain + Math.max(0, rank));
    }

    public double valueAtRank(ModEffect effect, int rank) {
        int max = Math.max(0, maxRank);
        // The value scales linearly as (rank+1)/(max+1), limited to 0..1: with max rank 5, rank 2
        // gives half. A max rank of 0 always gives the full value.
        double scale = max == 0 ? 1.0 : Math.min(1.0, Math.max(0.0, (double) (rank + 1) / (max + 1)));
        return effect.maxValue() * scale;
    }
}
