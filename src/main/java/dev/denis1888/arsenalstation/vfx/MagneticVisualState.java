/*
 * Derives the boolean flags that drive Magnetic rendering from one event, the target's defence
 * layer, its remaining defence fraction and whether regeneration is blocked. A null event counts
 * as proc end and a null layer as NONE, so the method never fails on null input. End and death
 * events set only dissipating, plus breakDischarge when the event is a break.
 */
package dev.denis1888.arsenalstation.vfx;

public record MagneticVisualState(
        boolean impacting,
        boolean fieldActive,
        boolean shieldDisrupted,
        boolean overguardDisrupted,
        boolean regenerationSuppressed,
        boolean defenseCollapsing,
        boolean breakDischarge,
        boolean dissipating) {

    public static MagneticVisualState from(VfxEventType eventType,
                                           DefenseLayerType defenseLayer,
                                           float defenseFraction,
                                           boolean regenerationBlocked) {
        VfxEventType type = eventType == null ? VfxEventType.MAGNETIC_PROC_END : eventType;
        DefenseLayerType layer = defenseLayer == null ? DefenseLayerType.NONE : defenseLayer;
        boolean end = type == VfxEventType.MAGNETIC_PROC_END
                || type == VfxEventType.MAGNETIC_PROC_DEATH;
        boolean shieldBreak = type == VfxEventType.MAGNETIC_SHIELD_BREAK;
        boolean overguardBreak = type == VfxEventType.MAGNETIC_OVERGUARD_BREAK;
        // Every flag except impacting, breakDischarge and dissipating depends on active, so a
        // non-magnetic event clears them all.
        boolean active = type.isMagnetic() && !end;
        // Clamping keeps out-of-range fractions, such as 1.4 or -0.2, from skewing the collapse
        // threshold used below.
        float fraction = Math.clamp(defenseFraction, 0.0F, 1.0F);
        boolean hasDefense = layer != DefenseLayerType.NONE;
        boolean starting = type == VfxEventType.MAGNETIC_PROC_START;
        // A break event marks its layer as disrupted even when the reported layer no longer has
        // that defence, so the break frame still renders the layer.
        boolean shieldActive = active && (layer.hasShield() || shieldBreak);
        boolean overguardActive = active && (layer.hasOverguard() || overguardBreak);
        boolean regenSuppressed = active && regenerationBlocked;
        boolean breakActive = shieldBreak || overguardBreak;
        return new MagneticVisualState(
                starting,
                active,
                shieldActive,
                overguardActive,
                regenSuppressed,
                active && hasDefense && fraction <= 0.30F,
                breakActive,
                end);
    }
}
