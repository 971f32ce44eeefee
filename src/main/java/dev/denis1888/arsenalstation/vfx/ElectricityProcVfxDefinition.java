/*
 * Describes the Electricity proc's visual budget: timing, seven passes of particle and arc counts,
 * and Performance caps. Timing and Performance clamp out-of-range values into fixed ranges instead
 * of rejecting them, while Pass still rejects negative counts. The outer constructor then checks
 * each pass against the clamped caps. passes() returns the passes in the same order the
 * constructor checks them.
 */
package dev.denis1888.arsenalstation.vfx;

import java.util.List;

public record ElectricityProcVfxDefinition(
        String id,
        Timing timing,
        Pass impact,
        Pass stack,
        Pass damageTick,
        Pass chainArrival,
        Pass stun,
        Pass dissipation,
        Pass death,
        Performance performance
) {
    public ElectricityProcVfxDefinition {
        if (id == null || id.isBlank()) {
            throw new IllegalArgumentException("Electricity VFX id is required");
        }
        if (timing == null || performance == null) {
            throw new IllegalArgumentException("Electricity timing and performance are required");
        }
        // Particles, major arcs and crawl arcs are capped separately, so arcs never count toward
        // maxParticlesPerPass.
        for (Pass pass : List.of(impact, stack, damageTick, chainArrival, stun, dissipation, death)) {
            if (pass == null) {
                throw new IllegalArgumentException("Electricity passes are required");
            }
            if (pass.particleCount() > performance.maxParticlesPerPass()) {
                throw new IllegalArgumentException("Electricity particle cap exceeded");
            }
            if (pass.majorArcs() > performance.maxBodyArcsPerEntity()) {
                throw new IllegalArgumentException("Electricity body arc cap exceeded");
            }
            if (pass.crawlArcs() > performance.maxCrawlArcsPerEntity()) {
                throw new IllegalArgumentException("Electricity crawl cap exceeded");
            }
        }
    }

    /**
     * Builds a new instance on each call. The largest pass, death, holds 1+14+4+3+1+7=30 particles
     * against a cap of 36, with 5 major arcs against 5 and 3 crawl arcs against 6.
     */
    public static ElectricityProcVfxDefinition teslaCrawl() {
        return new ElectricityProcVfxDefinition(
                "tesla_crawl",
                new Timing(5, 4, 6, 8),
                new Pass(1, 12, 4, 3, 1, 0, 3, 2),
                new Pass(1, 7, 2, 2, 0, 0, 2, 2),
                new Pass(1, 9, 3, 3, 1, 0, 3, 3),
                new Pass(1, 5, 1, 2, 0, 0, 2, 2),
                new Pass(1, 6, 2, 3, 0, 0, 4, 2),
                new Pass(0, 2, 2, 0, 0, 5, 0, 1),
                new Pass(1, 14, 4, 3, 1, 7, 5, 3),
                new Performance(36, 5, 6, 18, 3, 256)
        );
    }

    /**
     * Returns an unmodifiable list in the order impact, stack, damage tick, chain arrival, stun,
     * dissipation, death.
     */
    public List<Pass> passes() {
        return List.of(impact, stack, damageTick, chainArrival, stun, dissipation, death);
    }

    public record Timing(
            int impactDurationTicks,
            int bodyArcLifetimeTicks,
            int chainArcLifetimeTicks,
            int dissipationDurationTicks
    ) {
        /**
         * Out-of-range values are clamped rather than rejected; for example, an impact duration of
         * 10 ticks becomes 6.
         */
        public Timing {
            impactDurationTicks = Math.clamp(impactDurationTicks, 1, 6);
            bodyArcLifetimeTicks = Math.clamp(bodyArcLifetimeTicks, 2, 8);
            chainArcLifetimeTicks = Math.clamp(chainArcLifetimeTicks, 2, 8);
            dissipationDurationTicks = Math.clamp(dissipationDurationTicks, 4, 12);
        }
    }

    /**
     * Counts for one pass; the constructor throws on any negative value rather than clamping it.
     */
    public record Pass(
            int flashes,
            int sparks,
            int motes,
            int glows,
            int rings,
            int residue,
            int majorArcs,
            int crawlArcs
    ) {
        public Pass {
            flashes = nonNegative(flashes);
            sparks = nonNegative(sparks);
            motes = nonNegative(motes);
            glows = nonNegative(glows);
            rings = nonNegative(rings);
            residue = nonNegative(residue);
            majorArcs = nonNegative(majorArcs);
            crawlArcs = nonNegative(crawlArcs);
        }

        /**
         * Excludes majorArcs and crawlArcs, which are checked against their own caps.
         */
        public int particleCount() {
            return flashes + sparks + motes + glows + rings + residue;
        }

        private static int nonNegative(int value) {
            if (value < 0) {
                throw new IllegalArgumentException("Electricity pass counts cannot be negative");
            }
            return value;
        }
    }

    public record Performance(
            int maxParticlesPerPass,
            int maxBodyArcsPerEntity,
            int maxCrawlArcsPerEntity,
            int maxSegmentsPerArc,
            int maxBranchesPerArc,
            int maxActiveArcs
    ) {
        /**
         * Clamping happens before the outer constructor compares passes with these caps. A
         * requested maxActiveArcs of 10 is stored as 32, and a body-arc cap of 9 as 5.
         */
        public Performance {
            maxParticlesPerPass = Math.clamp(maxParticlesPerPass, 1, 64);
            maxBodyArcsPerEntity = Math.clamp(maxBodyArcsPerEntity, 1, 5);
            maxCrawlArcsPerEntity = Math.clamp(maxCrawlArcsPerEntity, 0, 6);
            maxSegmentsPerArc = Math.clamp(maxSegmentsPerArc, 3, 18);
            maxBranchesPerArc = Math.clamp(maxBranchesPerArc, 0, 3);
            maxActiveArcs = Math.clamp(maxActiveArcs, 32, 512);
        }
    }
}
