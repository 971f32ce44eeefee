/*
 * Describes the Blast proc's particle budget as one fixed, validated instance. Four passes
 * (impact, small, major and death detonation) each give per-kind particle counts, and a
 * Performance record gives the caps those counts must fit. The compact constructor ties the id,
 * stack count and radius to the shared Blast mechanics constants. It then checks each pass total
 * against its cap and range-checks the caps, so an invalid definition can never be built. Callers
 * get the single instance through shapedCharge().
 */
package dev.denis1888.arsenalstation.vfx;

import dev.denis1888.arsenalstation.stats.arsenal.WarframeStatusMechanics;

public record BlastProcVfxDefinition(
        String id,
        int maxStacks,
        double majorRadius,
        Pass impact,
        Pass smallDetonation,
        Pass majorDetonation,
        Pass deathDetonation,
        Performance performance
) {
    /**
     * Built during class initialisation, so any failed check in the constructor surfaces as an
     * ExceptionInInitializerError on first use of the class. The pass totals here are 11, 19, 66
     * and 71, against caps of 14, 24, 72 and 80.
     */
    private static final BlastProcVfxDefinition SHAPED_CHARGE = new BlastProcVfxDefinition(
            "arsenal_station:blast_shaped_charge",
            10,
            5.0D,
            new Pass(1, 1, 7, 1, 0, 1, 0, 0),
            new Pass(1, 0, 8, 3, 3, 2, 2, 0),
            new Pass(1, 0, 20, 12, 10, 12, 5, 6),
            new Pass(1, 0, 18, 14, 14, 12, 5, 7),
            new Performance(14, 24, 72, 80, 1, 4, 6, 48, 4, 6)
    );

    public BlastProcVfxDefinition {
        // The radius is a double, so it is compared with a 1e-9 tolerance rather than with exact
        // equality.
        if (!"arsenal_station:blast_shaped_charge".equals(id) || maxStacks != WarframeStatusMechanics.BLAST_MAX_STACKS
                || Math.abs(majorRadius - WarframeStatusMechanics.BLAST_RADIUS) > 1.0E-9
                || impact == null || smallDetonation == null || majorDetonation == null
                || deathDetonation == null || performance == null) {
            throw new IllegalArgumentException("Invalid Blast VFX definition");
        }
        // Pass totals are compared with the caps before the caps themselves are range-checked
        // below.
        requireAtMost(impact.totalParticleCount(), performance.maxImpactParticles(), "impact");
        requireAtMost(smallDetonation.totalParticleCount(),
                performance.maxSmallDetonationParticles(), "small detonation");
        requireAtMost(majorDetonation.totalParticleCount(),
                performance.maxMajorDetonationParticles(), "major detonation");
        requireAtMost(deathDetonation.totalParticleCount(),
                performance.maxDeathDetonationParticles(), "death detonation");
        performance.validate();
    }

    public static BlastProcVfxDefinition shapedCharge() {
        return SHAPED_CHARGE;
    }

    private static void requireAtMost(int actual, int cap, String pass) {
        if (actual > cap) {
            throw new IllegalArgumentException("Blast " + pass + " exceeds its particle cap");
        }
    }

    /**
     * Counts of each particle kind that one pass spawns; every count must be zero or more.
     */
    public record Pass(int flashes, int charges, int sparks, int smoke, int debris,
                       int pressure, int residue, int dust) {
        public Pass {
            if (flashes < 0 || charges < 0 || sparks < 0 || smoke < 0 || debris < 0
                    || pressure < 0 || residue < 0 || dust < 0) {
                throw new IllegalArgumentException("Blast VFX counts cannot be negative");
            }
        }

        public int totalParticleCount() {
            return flashes + charges + sparks + smoke + debris + pressure + residue + dust;
        }
    }

    public record Performance(
            int maxImpactParticles,
            int maxSmallDetonationParticles,
            int maxMajorDetonationParticles,
            int maxDeathDetonationParticles,
            int lowVisibleCharges,
            int mediumVisibleCharges,
            int highVisibleCharges,
            int maxShockwaveSegments,
            int maxPersistentParticlesPerTick,
            int maxEnvironmentalRaycasts
    ) {
        /**
         * Each visible-charge tier must be at least the tier below it, for example 1, 4 and 6 for
         * low, medium and high.
         */
        private void validate() {
            if (maxImpactParticles < 1 || maxImpactParticles > 14
                    || maxSmallDetonationParticles < 1 || maxSmallDetonationParticles > 24
                    || maxMajorDetonationParticles < 1 || maxMajorDetonationParticles > 90
                    || maxDeathDetonationParticles < 1 || maxDeathDetonationParticles > 90
                    || lowVisibleCharges < 1 || lowVisibleCharges > 2
                    || mediumVisibleCharges < lowVisibleCharges || mediumVisibleCharges > 4
                    || highVisibleCharges < mediumVisibleCharges || highVisibleCharges > 6
                    || maxShockwaveSegments < 12 || maxShockwaveSegments > 48
                    || maxPersistentParticlesPerTick < 1 || maxPersistentParticlesPerTick > 5
                    || maxEnvironmentalRaycasts < 0 || maxEnvironmentalRaycasts > 8) {
                throw new IllegalArgumentException("Blast VFX performance caps are invalid");
            }
        }
    }
}
