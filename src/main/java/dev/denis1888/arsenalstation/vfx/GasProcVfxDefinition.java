/*
 * Loads the Toxic Bloom Gas visual composition from a bundled JSON resource once, at class
 * initialisation, and exposes it through toxicBloom(). The compact constructor validates each
 * nested section, then checks cross-section rules: the burst and linger custom counts against
 * their performance caps, and each pass's share of custom to total particles against the
 * configured minimum. Any violation, a missing resource or a parse failure ends in an exception,
 * so no partially valid definition is ever returned.
 */
package dev.denis1888.arsenalstation.vfx;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import dev.denis1888.arsenalstation.ArsenalStationMod;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/** Composition of the Toxic Bloom Gas phase passes and particle-count budgets. */
public record GasProcVfxDefinition(
        int schemaVersion,
        String id,
        String displayName,
        Timing timing,
        Burst burst,
        Linger linger,
        DamagePulse damagePulse,
        Performance performance) {
    private static final String RESOURCE = "data/arsenal_station/vfx/status/gas_toxic_bloom.json";
    private static final Gson GSON = new Gson();
    /**
     * Static initialisers run in textual order, so this must stay below GSON; moving it above
     * would call load() while GSON is still null.
     */
    private static final GasProcVfxDefinition TOXIC_BLOOM = load();

    /**
     * Rejects any schema other than version 1 and any id but the Toxic Bloom one, so the resource
     * cannot silently describe a different effect.
     */
    public GasProcVfxDefinition {
        if (schemaVersion != 1) {
            throw new IllegalArgumentException("Unsupported Gas VFX schema version: " + schemaVersion);
        }
        if (!"arsenal_station:gas_toxic_bloom".equals(id)) {
            throw new IllegalArgumentException("Unexpected Gas VFX id: " + id);
        }
        if (displayName == null || displayName.isBlank()) {
            throw new IllegalArgumentException("Gas VFX display name is required");
        }
        if (timing == null || burst == null || linger == null || damagePulse == null
                || performance == null) {
            throw new IllegalArgumentException("Gas VFX composition sections must all be present");
        }
        // Section validation runs before the cap checks below, so negative counts are reported as
        // such rather than slipping under a cap.
        timing.validate();
        burst.validate();
        linger.validate();
        damagePulse.validate();
        performance.validate();
        if (burst.customParticleCount() > performance.maxCustomParticlesPerBurst()) {
            throw new IllegalArgumentException("Gas burst exceeds its custom particle cap");
        }
        if (linger.customParticleCount() > performance.maxCustomParticlesPerLingerPass()) {
            throw new IllegalArgumentException("Gas linger pass exceeds its custom particle cap");
        }
        // Example: a burst of 4 puffs, 3 motes, 2 spores, 1 ring and 2 vanilla poofs has 10 custom
        // of 12 total, a share of about 0.83, which passes a 0.70 minimum.
        if (burst.customShare() < performance.minimumCustomParticleShare()
                || linger.customShare() < performance.minimumCustomParticleShare()) {
            throw new IllegalArgumentException(
                    "Gas VFX must remain predominantly original custom particles");
        }
    }

    public static GasProcVfxDefinition toxicBloom() { return TOXIC_BLOOM; }

    /**
     * Reads the resource as UTF-8; try-with-resources closes the stream on every path, including
     * the throws inside the block.
     */
    private static GasProcVfxDefinition load() {
        try (InputStream stream = GasProcVfxDefinition.class.getClassLoader()
                .getResourceAsStream(RESOURCE)) {
            if (stream == null) {
                throw new IllegalStateException(
                        "Missing bundled Gas VFX definition: " + RESOURCE);
            }
            GasProcVfxDefinition definition = GSON.fromJson(
                    new InputStreamReader(stream, StandardCharsets.UTF_8),
                    GasProcVfxDefinition.class);
            // Gson returns null for an empty document, so an empty file is reported here instead
            // of surfacing later as a null definition.
            if (definition == null) {
                throw new IllegalStateException("Gas VFX definition was empty: " + RESOURCE);
            }
            return definition;
        } catch (IOException | JsonParseException exception) {
            ArsenalStationMod.LOGGER.error("Failed to load {}", RESOURCE, exception);
            throw new IllegalStateException("Failed to load bundled Gas VFX definition", exception);
        }
    }

    /**
     * Phase end ticks must be strictly increasing from at least 1; the smallest accepted timing is
     * 1, 2, 3, 4.
     */
    public record Timing(int triggerEndTick, int bloomEndTick, int lingerEndTick, int decayEndTick) {
        private void validate() {
            if (triggerEndTick < 1 || bloomEndTick <= triggerEndTick
                    || lingerEndTick <= bloomEndTick || decayEndTick <= lingerEndTick) {
                throw new IllegalArgumentException("Gas VFX timing phases must be strictly increasing");
            }
        }
    }

    public record Burst(int puffCount, int moteCount, int sporeCount, int ringCount,
                        int vanillaPoofCount) {
        private void validate() { requireNonNegative(puffCount, moteCount, sporeCount, ringCount, vanillaPoofCount); }
        /**
         * Vanilla poofs are left out of the custom count, so only original particles count toward
         * the per-burst cap.
         */
        public int customParticleCount() { return puffCount + moteCount + sporeCount + ringCount; }
        public int totalParticleCount() { return customParticleCount() + vanillaPoofCount; }
        public double customShare() { return share(customParticleCount(), totalParticleCount()); }
    }

    public record Linger(int intervalTicks, int puffCount, int moteCount, int sporeCount,
                         int residueCount, int vanillaAshCount) {
        private void validate() {
            if (intervalTicks < 1) throw new IllegalArgumentException("Gas linger interval must be positive");
            requireNonNegative(puffCount, moteCount, sporeCount, residueCount, vanillaAshCount);
        }
        /**
         * Vanilla ash is left out here the same way; intervalTicks is a cadence, not a count, and
         * is never summed.
         */
        public int customParticleCount() { return puffCount + moteCount + sporeCount + residueCount; }
        public int totalParticleCount() { return customParticleCount() + vanillaAshCount; }
        public double customShare() { return share(customParticleCount(), totalParticleCount()); }
    }

    public record DamagePulse(int moteCount, int sporeCount, int ringCount) {
        private void validate() { requireNonNegative(moteCount, sporeCount, ringCount); }
        public int customParticleCount() { return moteCount + sporeCount + ringCount; }
    }

    public record Performance(int maxCustomParticlesPerBurst, int maxCustomParticlesPerLingerPass,
                              int maxCustomParticlesPerDamagePulse, double minimumCustomParticleShare) {
        private void validate() {
            if (maxCustomParticlesPerBurst < 1 || maxCustomParticlesPerLingerPass < 1
                    || maxCustomParticlesPerDamagePulse < 1) {
                throw new IllegalArgumentException("Gas VFX particle caps must be positive");
            }
            // The share floor is bounded to 0.70 through 1.0, so the definition cannot lower it
            // below 0.70.
            if (minimumCustomParticleShare < 0.70D || minimumCustomParticleShare > 1.0D) {
                throw new IllegalArgumentException("Gas VFX custom particle share must be between 0.7 and 1.0");
            }
        }
    }

    private static void requireNonNegative(int... values) {
        for (int value : values) {
            if (value < 0) {
                throw new IllegalArgumentException("Gas VFX particle counts cannot be negative");
            }
        }
    }

    /**
     * A pass with no particles at all reports a share of 1.0, so an all-zero pass never fails the
     * minimum-share check and never divides by zero.
     */
    private static double share(int custom, int total) {
        return total <= 0 ? 1.0 : (double) custom / total;
    }
}
