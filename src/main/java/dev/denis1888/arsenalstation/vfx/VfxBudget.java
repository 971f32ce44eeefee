/*
 * Carries the per-effect particle counts, detail flags and arc geometry limits that
 * VfxBudgetManager computes.
 */
package dev.denis1888.arsenalstation.vfx;

public record VfxBudget(
        int persistentParticlesPerTick,
        int pulseParticles,
        int ashParticles,
        boolean detailed,
        boolean distortion,
        int majorArcsPerEntity,
        int crawlArcsPerEntity,
        int arcSegments,
        int arcBranches) {}
