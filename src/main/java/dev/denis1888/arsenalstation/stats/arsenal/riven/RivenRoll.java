/*
 * One rolled result: riven name, polarity and effects, with the effects copied into an
 * unmodifiable list on construction.
 */
package dev.denis1888.arsenalstation.stats.arsenal.riven;

import dev.denis1888.arsenalstation.stats.arsenal.ModEffect;
import dev.denis1888.arsenalstation.stats.arsenal.Polarity;

import java.util.List;

public record RivenRoll(String name, Polarity polarity, List<ModEffect> effects) {
    public RivenRoll {
        effects = List.copyOf(effects);
    }
}
