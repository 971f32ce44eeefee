/*
 * Static entry points for client-side Gas status visuals: the linger cadence is read from the
 * bundled Toxic Bloom definition, and applied or damage-pulse events pass the target, the radius
 * narrowed to float, the stack count and the fixed Gas duration to VfxManager.
 */
package dev.denis1888.arsenalstation.vfx;

import dev.denis1888.arsenalstation.stats.arsenal.WarframeStatusMechanics;

import net.minecraft.world.entity.LivingEntity;

/** Client-side Toxic Bloom Gas visuals, forwarded to the shared VFX manager. */
public final class GasProcVfx {
    /**
     * Initialising this field loads and validates the JSON definition, so a broken resource fails
     * the first use of this class rather than a later emit call.
     */
    private static final GasProcVfxDefinition DEFINITION = GasProcVfxDefinition.toxicBloom();

    private GasProcVfx() {}

    public static int lingerIntervalTicks() {
        return DEFINITION.linger().intervalTicks();
    }

    public static void emitApplied(LivingEntity target, double radius, int stacks) {
        VfxManager.startGas(target, (float) radius, stacks, WarframeStatusMechanics.GAS_DURATION,
                null);
    }

    public static void emitLingering(LivingEntity target, double radius, int stacks) {}

    public static void emitDamagePulse(LivingEntity target, double radius, int stacks) {
        VfxManager.pulseGas(target, (float) radius, stacks, WarframeStatusMechanics.GAS_DURATION);
    }
}
