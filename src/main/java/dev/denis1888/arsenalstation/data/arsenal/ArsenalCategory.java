/*
 * Five loadout kinds, each with a display label.
 */
package dev.denis1888.arsenalstation.data.arsenal;

import java.util.Locale;

public enum ArsenalCategory {
    FRAME("Frame"),
    PRIMARY("Primary Weapon"),
    SECONDARY("Secondary Weapon"),
    MELEE("Melee Weapon"),
    ABILITIES("Abilities");

    private final String label;

    ArsenalCategory(String label) {
        this.label = label;
    }

    public String label() {
        return label;
    }

    /**
     * Matches constant names, not labels, after trimming and upper-casing in the root locale. So "
     * primary " gives PRIMARY, but "Primary Weapon" falls back to FRAME, as do null and unknown
     * names.
     */
    public static ArsenalCategory byName(String name) {
        if (name == null) return FRAME;
        String normalized = name.trim().toUpperCase(Locale.ROOT);
        for (ArsenalCategory category : values()) {
            if (category.name().equals(normalized)) return category;
        }
        return FRAME;
    }
}
