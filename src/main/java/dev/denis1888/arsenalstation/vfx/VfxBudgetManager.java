/*
 * Turns quality, distance, crowding, world particle load and visibility into one VfxBudget. Step
 * scales for distance, crowd and particle load multiply the quality's base counts, and every
 * result is then floored or clamped to fixed bounds. Detail and distortion are gated separately,
 * and branches survive only for detailed effects.
 */
package dev.denis1888.arsenalstation.vfx;

public final class VfxBudgetManager {
    public static final int MAX_DETAILED_EFFECTS = 10;
    public static final int MAX_SIMPLIFIED_EFFECTS = 36;
    public static final int MAX_PARTICLES_PER_PULSE = 36;
    public static final int MIN_CORE_PULSE_PARTICLES = 5;
    public static final int MAX_MAJOR_ARCS_PER_ENTITY = 5;
    public static final int MAX_CRAWL_ARCS_PER_ENTITY = 6;

    private VfxBudgetManager() {}

    /**
     * A null quality throws NullPointerException at the first switch.
     */
    public static VfxBudget budget(VfxQuality quality, double distance, int activeEffects,
                                   boolean localTarget, int currentParticleCount, boolean visible) {
        // The local target is always treated as at distance zero, and a negative distance is
        // raised to zero.
        double effectiveDistance = localTarget ? 0.0D : Math.max(0.0D, distance);
        double distanceScale = effectiveDistance <= 14.0D ? 1.0D
                : effectiveDistance <= 30.0D ? 0.68D
                : effectiveDistance <= 55.0D ? 0.34D : 0.12D;
        double crowdScale = activeEffects <= VfxBudgetManager.MAX_DETAILED_EFFECTS ? 1.0D
                : activeEffects <= 24 ? 0.58D : 0.28D;
        double particleScale = currentParticleCount < 1500 ? 1.0D
                : currentParticleCount < 3000 ? 0.52D : 0.20D;
        // Hidden, non-local effects get no persistent particles, but pulses, ash and arcs still
        // receive reduced budgets below.
        double visibilityScale = (localTarget || visible) ? 1.0D : 0.0D;

        int basePersistent = switch (quality) {
            case LOW -> 1;
            case MEDIUM -> 3;
            case HIGH -> 5;
        };
        int basePulse = switch (quality) {
            case LOW -> 12;
            case MEDIUM -> 22;
            case HIGH -> 32;
        };
        int baseAsh = switch (quality) {
            case LOW -> 8;
            case MEDIUM -> 20;
            case HIGH -> 34;
        };

        // Example: HIGH quality, distance 20, 5 effects, 1000 particles and visible gives floor(5
        // × 0.68) = 3.
        int persistent = (int) Math.floor(basePersistent * distanceScale * crowdScale * particleScale * visibilityScale);
        // The local target always keeps at least one persistent particle, even under heavy load.
        if (localTarget) persistent = Math.max(1, persistent);
        // The combined scale never drops below 0.22, and a hidden effect is scaled by 0.55. In the
        // HIGH example at distance 20 the result is round(32 × 0.68) = 22, inside the range 5 to
        // 36.
        int pulse = Math.clamp((int) Math.round(basePulse
                * Math.max(0.22D, distanceScale * crowdScale * particleScale * (visible ? 1.0D : 0.55D))),
                VfxBudgetManager.MIN_CORE_PULSE_PARTICLES, VfxBudgetManager.MAX_PARTICLES_PER_PULSE);
        // Ash ignores visibility and floors its scale at 0.24; in the example, round(34 × 0.68) =
        // 23.
        int ash = Math.clamp((int) Math.round(baseAsh
                * Math.max(0.24D, distanceScale * crowdScale * particleScale)), 6, 40);

        // Detail requires a quality above LOW, distance within 40, no more than 10 effects, fewer
        // than 1800 particles and a visible or local target. These bounds are stricter than the
        // scale steps above.
        boolean detailed = quality != VfxQuality.LOW
                && effectiveDistance <= 40.0D
                && activeEffects <= MAX_DETAILED_EFFECTS
                && currentParticleCount < 1800
                && (localTarget || visible);
        boolean distortion = detailed && quality == VfxQuality.HIGH && effectiveDistance <= 32.0D;
        int majorArcs = switch (quality) {
            case LOW -> 1;
            case MEDIUM -> 3;
            case HIGH -> VfxBudgetManager.MAX_MAJOR_ARCS_PER_ENTITY;
        };
        int crawlArcs = switch (quality) {
            case LOW -> 1;
            case MEDIUM -> 3;
            case HIGH -> VfxBudgetManager.MAX_CRAWL_ARCS_PER_ENTITY;
        };
        int segments = switch (quality) {
            case LOW -> 5;
            case MEDIUM -> 11;
            case HIGH -> 18;
        };
        int branches = switch (quality) {
            case LOW -> 0;
            case MEDIUM -> 1;
            case HIGH -> 3;
        };

        // Particle load does not affect geometry; a hidden effect uses 0.35 instead.
        double geometryScale = distanceScale * crowdScale * ((localTarget || visible) ? 1.0D : 0.35D);
        // Ceil with a floor of 0.20 keeps at least one major arc. In the example, ceil(5 × 0.68) =
        // 4 major arcs, floor(6 × 0.68) = 4 crawl arcs and round(18 × 0.68) = 12 segments.
        majorArcs = Math.clamp((int) Math.ceil(majorArcs * Math.max(0.20D, geometryScale)), 1,
                VfxBudgetManager.MAX_MAJOR_ARCS_PER_ENTITY);
        crawlArcs = Math.clamp((int) Math.floor(crawlArcs * geometryScale), 0,
                VfxBudgetManager.MAX_CRAWL_ARCS_PER_ENTITY);
        segments = Math.clamp((int) Math.round(segments * Math.max(0.28D, geometryScale)), 3, 18);
        // Branch counts chosen by quality are discarded for any effect that is not detailed.
        if (!detailed) branches = 0;

        return new VfxBudget(persistent, pulse, ash, detailed, distortion,
                majorArcs, crawlArcs, segments, branches);
    }
}
