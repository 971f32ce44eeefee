/*
 * Holds the fixed particle and timing budgets for the Magnetic Flux Cage effect as one hard-coded
 * instance built at class initialisation. The compact constructor validates timing, performance
 * caps and seven named passes, then checks the impact, shield-break and Overguard-break totals
 * against their caps. Any inconsistency in the constants therefore fails class initialisation
 * instead of reaching the renderer.
 */
package dev.denis1888.arsenalstation.vfx;

/** Fixed composition budgets for the Magnetic Flux Cage renderer. */
public record MagneticProcVfxDefinition(
        String id,
        int maxStacks,
        Timing timing,
        Pass impact,
        Pass stack,
        Pass damage,
        Pass shieldBreak,
        Pass overguardBreak,
        Pass dissipation,
        Pass death,
        Performance performance) {
    /**
     * Pass arguments are positional: flashes, motes, fragments, fieldLines, pulses, ripples,
     * residue. Performance order is impact, shield-break and Overguard-break caps, then field
     * lines, secondary curves, orbital fragments, segments per line and persistent particles per
     * tick.
     */
    private static final MagneticProcVfxDefinition FLUX_CAGE = new MagneticProcVfxDefinition(
            "magnetic_flux_cage",
            10,
            new Timing(8, 14, 8, 18),
            new Pass(1, 8, 5, 2, 1, 1, 1),
            new Pass(1, 5, 3, 1, 1, 1, 0),
            new Pass(0, 3, 3, 1, 0, 1, 0),
            new Pass(1, 10, 10, 3, 2, 2, 4),
            new Pass(1, 12, 14, 4, 2, 3, 5),
            new Pass(0, 4, 2, 0, 0, 0, 5),
            new Pass(1, 8, 8, 2, 1, 2, 6),
            new Performance(22, 35, 45, 4, 5, 12, 24, 5));

    public MagneticProcVfxDefinition {
        // Only the flux cage id with exactly 10 max stacks is accepted.
        if (!"magnetic_flux_cage".equals(id) || maxStacks != 10 || timing == null || performance == null) {
            throw new IllegalArgumentException("Invalid Magnetic VFX definition");
        }
        timing.validate();
        performance.validate();
        // Each pass is null-checked and validated in this loop before the cap checks below call
        // totalParticles(), which would otherwise throw on a null pass.
        for (Pass pass : new Pass[]{impact, stack, damage, shieldBreak, overguardBreak, dissipation, death}) {
            if (pass == null) throw new IllegalArgumentException("Magnetic VFX passes are required");
            pass.validate();
        }
        // Only these three passes are checked against a cap. With the constants above, impact
        // totals 17 of 22, shield break 29 of 35 and Overguard break 37 of 45.
        requireAtMost(impact.totalParticles(), performance.maxImpactParticles(), "impact");
        requireAtMost(shieldBreak.totalParticles(), performance.maxShieldBreakParticles(), "shield break");
        requireAtMost(overguardBreak.totalParticles(), performance.maxOverguardBreakParticles(), "Overguard break");
    }

    public static MagneticProcVfxDefinition fluxCage() { return FLUX_CAGE; }

    private static void requireAtMost(int actual, int cap, String pass) {
        if (actual > cap) {
            throw new IllegalArgumentException("Magnetic " + pass + " exceeds its particle cap");
        }
    }

    public record Timing(int fieldCadenceTicks, int polarityPeriodTicks, int breakDurationTicks,
                         int dissipationTicks) {
        /**
         * The polarity period must be at least 2 ticks; every other timing value needs at least 1.
         */
        private void validate() {
            if (fieldCadenceTicks < 1 || polarityPeriodTicks < 2
                    || breakDurationTicks < 1 || dissipationTicks < 1) {
                throw new IllegalArgumentException("Magnetic VFX timing values must be positive");
            }
        }
    }

    public record Pass(int flashes, int motes, int fragments, int fieldLines, int pulses,
                       int ripples, int residue) {
        private void validate() {
            if (flashes < 0 || motes < 0 || fragments < 0 || fieldLines < 0
                    || pulses < 0 || ripples < 0 || residue < 0) {
                throw new IllegalArgumentException("Magnetic VFX counts cannot be negative");
            }
        }

        /**
         * Field lines are left out of the total because they are limited separately, per entity,
         * by the performance caps.
         */
        public int totalParticles() {
            return flashes + motes + fragments + pulses + ripples + residue;
        }
    }

    public record Performance(int maxImpactParticles, int maxShieldBreakParticles,
                              int maxOverguardBreakParticles, int maxFieldLinesPerEntity,
                              int maxSecondaryCurvesPerEntity, int maxOrbitalFragmentsPerEntity,
                              int maxSegmentsPerFieldLine, int maxPersistentParticlesPerTick) {
        private void validate() {
            // Each cap must fall within a fixed range, and the flux cage constants sit at the
            // upper end of every range, so none of them can be raised without also widening this
            // check.
            if (maxImpactParticles < 1 || maxImpactParticles > 22
                    || maxShieldBreakParticles < 1 || maxShieldBreakParticles > 35
                    || maxOverguardBreakParticles < 1 || maxOverguardBreakParticles > 45
                    || maxFieldLinesPerEntity < 1 || maxFieldLinesPerEntity > 4
                    || maxSecondaryCurvesPerEntity < 0 || maxSecondaryCurvesPerEntity > 5
                    || maxOrbitalFragmentsPerEntity < 1 || maxOrbitalFragmentsPerEntity > 12
                    || maxSegmentsPerFieldLine < 6 || maxSegmentsPerFieldLine > 24
                    || maxPersistentParticlesPerTick < 1 || maxPersistentParticlesPerTick > 5) {
                throw new IllegalArgumentException("Magnetic VFX performance caps are invalid");
            }
        }
    }
}
