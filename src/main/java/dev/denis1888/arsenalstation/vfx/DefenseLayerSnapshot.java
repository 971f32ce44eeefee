/*
 * Immutable view of one entity's shield and overguard that normalizes its values and decides which
 * layer to display, preferring overguard over shield.
 */
package dev.denis1888.arsenalstation.vfx;

public record DefenseLayerSnapshot(
        float shieldCurrent,
        float shieldMaximum,
        float overguardCurrent,
        float overguardMaximum,
        boolean customOverguardMarker,
        boolean regenerationBlocked
) {
    public DefenseLayerSnapshot {
        shieldMaximum = finite(shieldMaximum);
        // Maxima are sanitized first because each current value is clamped to its maximum; for
        // example, shield 150 with maximum 100 becomes 100.
        shieldCurrent = Math.clamp(finite(shieldCurrent), 0.0F, shieldMaximum);
        overguardMaximum = finite(overguardMaximum);
        overguardCurrent = Math.clamp(finite(overguardCurrent), 0.0F, overguardMaximum);
        // Regeneration can only be marked blocked on an entity that has a shield maximum.
        regenerationBlocked = regenerationBlocked && shieldMaximum > 0.0F;
    }

    public DefenseLayerType type() {
        boolean shield = shieldCurrent > 0.0F;
        boolean overguard = overguardCurrent > 0.0F;
        if (shield && overguard) {
            return DefenseLayerType.SHIELD_AND_OVERGUARD;
        }
        if (overguard) {
            return DefenseLayerType.OVERGUARD;
        }
        if (shield) {
            return DefenseLayerType.SHIELD;
        }
        return customOverguardMarker ? DefenseLayerType.CUSTOM : DefenseLayerType.NONE;
    }

    public float currentValue() {
        if (overguardCurrent > 0.0F) {
            return overguardCurrent;
        }
        if (shieldCurrent > 0.0F) {
            return shieldCurrent;
        }
        // A bare overguard marker reports 1 of 1, so normalizedValue() reads as full.
        return customOverguardMarker ? 1.0F : 0.0F;
    }

    public float maximumValue() {
        if (overguardCurrent > 0.0F) {
            return overguardMaximum;
        }
        if (shieldCurrent > 0.0F) {
            return shieldMaximum;
        }
        return customOverguardMarker ? 1.0F : Math.max(overguardMaximum, shieldMaximum);
    }

    /**
     * For example, shield 50/100 alone gives 0.5, but with overguard 20/80 present it gives 0.25.
     * A zero maximum gives 0 instead of dividing.
     */
    public float normalizedValue() {
        float maximum = maximumValue();
        return maximum <= 0.0F ? 0.0F : Math.clamp(currentValue() / maximum, 0.0F, 1.0F);
    }

    public static DefenseLayerSnapshot none() {
        return new DefenseLayerSnapshot(0.0F, 0.0F, 0.0F, 0.0F, false, false);
    }

    private static float finite(float value) {
        return Float.isFinite(value) ? Math.clamp(value, 0.0F, 1_000_000_000.0F) : 0.0F;
    }
}
