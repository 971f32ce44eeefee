/*
 * Lists the damage types and classifies them: four primary elements and three physical channels,
 * plus a capitalised display label built from the constant name.
 */
package dev.denis1888.arsenalstation.stats.arsenal;

import java.util.Locale;

/** Combined Warframe damage model: physical channels, elements and special types. */
public enum ArsenalDamageType {
    IMPACT, PUNCTURE, SLASH, HEAT, COLD, ELECTRICITY, TOXIN, BLAST,
    GAS, RADIATION, MAGNETIC, VIRAL, CORROSIVE, VOID, TRUE, TAU;

    public boolean primaryElement() {
        return this == HEAT || this == COLD || this == ELECTRICITY || this == TOXIN;
    }

    public boolean physical() { return this == IMPACT || this == PUNCTURE || this == SLASH; }

    public String label() {
        // ELECTRICITY becomes "Electricity". Locale.ROOT keeps the lowercasing independent of the
        // system locale.
        String lower = name().toLowerCase(Locale.ROOT);
        return Character.toUpperCase(lower.charAt(0)) + lower.substring(1);
    }
}
