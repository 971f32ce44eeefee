/*
 * Maps a name to a difficulty regardless of case and surrounding spaces, so " steel_path " gives
 * STEEL_PATH, while null, blank or unknown names all give NORMAL.
 */
package dev.denis1888.arsenalstation.starmap;

import java.util.Locale;

public enum DifficultyMode {
    NORMAL,
    STEEL_PATH;

    public static DifficultyMode byName(String value) {
        if (value == null || value.isBlank()) {
            return NORMAL;
        }
        String normalized = value.trim().toUpperCase(Locale.ROOT);
        for (DifficultyMode mode : values()) {
            if (mode.name().equals(normalized)) {
                return mode;
            }
        }
        return NORMAL;
    }
}
