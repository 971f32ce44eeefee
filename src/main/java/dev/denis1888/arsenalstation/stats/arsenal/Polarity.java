/*
 * Slot and mod polarities, with the rules for how a slot's polarity changes a normal mod's drain
 * or an aura or stance mod's capacity bonus.
 */
package dev.denis1888.arsenalstation.stats.arsenal;

import java.util.Locale;

public enum Polarity {
    NONE,
    MADURAI,
    VAZARIN,
    NARAMON,
    ZENURIK,
    UNAIRU,
    UMBRA,
    AURA,
    STANCE,
    UNIVERSAL;

    public static Polarity byName(String value) {
        if (value == null || value.isBlank()) {
            return NONE;
        }
        // Matching ignores case and surrounding spaces; any unknown name becomes NONE.
        String normalized = value.trim().toUpperCase(Locale.ROOT);
        for (Polarity polarity : values()) {
            if (polarity.name().equals(normalized)) {
                return polarity;
            }
        }
        return NONE;
    }

    /**
     * On an unpolarized slot the full drain applies. A match or UNIVERSAL halves the drain
     * rounding up, so 7 becomes 4; a mismatch adds 25% rounded, so 7 becomes 9.
     */
    public int normalDrain(int modDrain, Polarity modPolarity) {
        if (modDrain <= 0) {
            return 0;
        }
        if (this == NONE) {
            return modDrain;
        }
        if (this == UNIVERSAL || modPolarity == UNIVERSAL || this == modPolarity) {
            return (int) Math.ceil(modDrain / 2.0);
        }
        return Math.max(0, Math.round(modDrain * 1.25f));
    }

    /**
     * A match or UNIVERSAL doubles the bonus, so 7 becomes 14. NONE gives the drain unchanged, and
     * a mismatch gives 75% rounded down, so 7 becomes 5.
     */
    public int auraOrStanceBonus(int modDrain, Polarity modPolarity) {
        if (modDrain <= 0) {
            return 0;
        }
        if (this == UNIVERSAL || modPolarity == UNIVERSAL || this == modPolarity) {
            return modDrain * 2;
        }
        if (this == NONE) {
            return modDrain;
        }
        return (int) Math.floor(modDrain * 0.75);
    }
}
