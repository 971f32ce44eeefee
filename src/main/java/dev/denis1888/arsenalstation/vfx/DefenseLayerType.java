/*
 * Names which defense layers an entity shows; CUSTOM counts as neither shield nor overguard.
 */
package dev.denis1888.arsenalstation.vfx;

public enum DefenseLayerType {
    NONE,
    SHIELD,
    OVERGUARD,
    SHIELD_AND_OVERGUARD,
    CUSTOM;

    public boolean hasShield() {
        return this == SHIELD || this == SHIELD_AND_OVERGUARD;
    }

    public boolean hasOverguard() {
        return this == OVERGUARD || this == SHIELD_AND_OVERGUARD;
    }

    /**
     * Ids are ordinals, so reordering the constants changes what each id means on the wire;
     * out-of-range ids fall back to NONE.
     */
    public static DefenseLayerType fromNetworkId(int id) {
        DefenseLayerType[] values = values();
        return id >= 0 && id < values.length ? values[id] : NONE;
    }
}
