/*
 * Loads the Cold proc's particle budget from a JSON resource bundled on the classpath and holds it
 * as one validated instance, reached through crystalLock(). The compact constructor pins the
 * schema version, id and stack count and requires every section. Each nested record then validates
 * itself, and four pass totals are checked against the matching Performance caps. Loading runs
 * once, during class initialisation, so a missing, empty or malformed resource makes the class
 * unusable rather than falling back to defaults.
 */
package dev.denis1888.arsenalstation.vfx;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import dev.denis1888.arsenalstation.ArsenalStationMod;
import dev.denis1888.arsenalstation.stats.arsenal.WarframeStatusMechanics;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public record ColdProcVfxDefinition(
        int schemaVersion,
        String id,
        String displayName,
        int maxStacks,
        Timing timing,
        Pass impact,
        Pass stack,
        Pass freeze,
        Pass hit,
        Pass thaw,
        Pass death,
        Performance performance
) {
    private static final String RESOURCE =
            "data/arsenal_station/vfx/status/cold_crystal_lock.json";
    private static final Gson GSON = new Gson();
    /**
     * Must stay after RESOURCE and GSON, because static fields initialise in textual order and
     * load() reads both.
     */
    private static final ColdProcVfxDefinition CRYSTAL_LOCK = load();

    /**
     * Only the impact, freeze, hit and death totals are capped; the stack and thaw passes are
     * checked only for negative counts.
     */
    public ColdProcVfxDefinition {
        if (schemaVersion != 1) {
            throw new IllegalArgumentException("Unsupported Cold VFX schema version: " + schemaVersion);
        }
        if (!"arsenal_station:cold_crystal_lock".equals(id)) {
            throw new IllegalArgumentException("Unexpected Cold VFX id: " + id);
        }
        if (displayName == null || displayName.isBlank()) {
            throw new IllegalArgumentException("Cold VFX display name is required");
        }
        if (maxStacks != WarframeStatusMechanics.COLD_MAX_STACKS) {
            throw new IllegalArgumentException("Cold must use exactly 10 authoritative stacks");
        }
        if (timing == null || impact == null || stack == null || freeze == null
                || hit == null || thaw == null || death == null || performance == null) {
            throw new IllegalArgumentException("Cold VFX composition sections must all be present");
        }
        // Sections are validated before the cap comparisons below, so negative counts or bad caps
        // are reported first.
        timing.validate();
        impact.validate();
        stack.validate();
        freeze.validate();
        hit.validate();
        thaw.validate();
        death.validate();
        performance.validate();
        requireAtMost(impact.totalParticleCount(), performance.maxImpactParticles(), "impact");
        requireAtMost(freeze.totalParticleCount(), performance.maxFreezeParticles(), "freeze");
        requireAtMost(hit.totalParticleCount(), performance.maxHitParticles(), "hit");
        requireAtMost(death.totalParticleCount(), performance.maxDeathParticles(), "death");
    }

    public static ColdProcVfxDefinition crystalLock() {
        return CRYSTAL_LOCK;
    }

    /**
     * Reads the resource as UTF-8 and parses it with Gson; try-with-resources closes the stream on
     * every path.
     */
    private static ColdProcVfxDefinition load() {
        try (InputStream stream = ColdProcVfxDefinition.class.getClassLoader()
                .getResourceAsStream(RESOURCE)) {
            // Neither this exception nor the one for a null result is caught below, so both
            // propagate without the error log.
            if (stream == null) {
                throw new IllegalStateException("Missing bundled Cold VFX definition: " + RESOURCE);
            }
            ColdProcVfxDefinition definition = GSON.fromJson(
                    new InputStreamReader(stream, StandardCharsets.UTF_8),
                    ColdProcVfxDefinition.class
            );
            // Gson returns null for an empty document instead of throwing.
            if (definition == null) {
                throw new IllegalStateException("Cold VFX definition was empty: " + RESOURCE);
            }
            return definition;
        } catch (IOException | JsonParseException exception) {
            ArsenalStationMod.LOGGER.error("Failed to load {}", RESOURCE, exception);
            throw new IllegalStateException("Failed to load bundled Cold VFX definition", exception);
        }
    }

    private static void requireAtMost(int actual, int cap, String pass) {
        if (actual > cap) {
            throw new IllegalArgumentException("Cold " + pass + " pass exceeds its particle cap");
        }
    }

    /**
     * Throws on the first negative value; varargs lets one call cover all eight counts of a Pass.
     */
    private static void requireNonNegative(int... values) {
        for (int value : values) {
            if (value < 0) {
                throw new IllegalArgumentException("Cold VFX particle counts cannot be negative");
            }
        }
    }

    public record Timing(
            int syncIntervalTicks,
            int crackLifetimeTicks,
            int thawDurationTicks,
            int staleStateTicks
    ) {
        /**
         * All three durations must be at least one tick, and staleStateTicks may not be below
         * syncIntervalTicks.
         */
        private void validate() {
            if (syncIntervalTicks < 1 || crackLifetimeTicks < 1 || thawDurationTicks < 1
                    || staleStateTicks < syncIntervalTicks) {
                throw new IllegalArgumentException("Cold VFX timing values must be positive and ordered");
            }
        }
    }

    public record Pass(
            int flashCount,
            int moteCount,
            int mistCount,
            int crystalCount,
            int shardCount,
            int crackCount,
            int waveCount,
            int dropletCount
    ) {
        /**
         * Delegates to the outer helper, which rejects any negative count.
         */
        private void validate() {
            requireNonNegative(flashCount, moteCount, mistCount, crystalCount, shardCount,
                    crackCount, waveCount, dropletCount);
        }

        public int totalParticleCount() {
            return flashCount + moteCount + mistCount + crystalCount + shardCount
                    + crackCount + waveCount + dropletCount;
        }
    }

    public record Performance(
            int maxImpactParticles,
            int maxFreezeParticles,
            int maxHitParticles,
            int maxDeathParticles,
            int maxPersistentParticlesPerTick,
            int maxCracksPerEntity
    ) {
        /**
         * The per-pass caps only need a lower bound of one. Persistent particles per tick are
         * limited to 1–5, and cracks per entity to 1–6.
         */
        private void validate() {
            if (maxImpactParticles < 1 || maxFreezeParticles < 1 || maxHitParticles < 1
                    || maxDeathParticles < 1 || maxPersistentParticlesPerTick < 1
                    || maxPersistentParticlesPerTick > 5
                    || maxCracksPerEntity < 1 || maxCracksPerEntity > 6) {
                throw new IllegalArgumentException("Cold VFX performance caps are invalid");
            }
        }
    }
}
