/*
 * Magnetic-status visuals are driven from lifecycle callbacks. Each callback spawns a pass of
 * flash, pulse, ripple, disruption, mote, fragment and residue particles taken from a static
 * flux-cage definition. MagneticFieldRenderer is told to track or release a field for the entity:
 * start, stack, persistent tick and defense break track it, while end and death only release it.
 * Persistent ticks add sparse flow particles on a cadence that shortens with stack tier and is
 * offset by entity id. They also add collapse and regen-suppression cues from a visual state built
 * from the event.
 */
package dev.denis1888.arsenalstation.client.vfx.effects;

import dev.denis1888.arsenalstation.client.vfx.StatusVfxDefinition;
import dev.denis1888.arsenalstation.client.vfx.VfxSpawnContext;
import dev.denis1888.arsenalstation.client.vfx.fields.MagneticFieldRenderer;
import dev.denis1888.arsenalstation.registry.ArsenalParticles;
import dev.denis1888.arsenalstation.vfx.DefenseLayerType;
import dev.denis1888.arsenalstation.vfx.MagneticProcVfxDefinition;
import dev.denis1888.arsenalstation.vfx.MagneticVisualState;
import dev.denis1888.arsenalstation.vfx.VfxEventType;
import dev.denis1888.arsenalstation.vfx.VfxMath;

import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

public final class MagneticProcVfx implements StatusVfxDefinition {
    private static final MagneticProcVfxDefinition DEFINITION = MagneticProcVfxDefinition.fluxCage();

    @Override
    public void onStart(VfxSpawnContext context) {
        spawnPass(context, DEFINITION.impact(), 1.0, context.event().defenseLayer());
        trackField(context);
    }

    @Override
    public void onStack(VfxSpawnContext context) {
        spawnPass(context, DEFINITION.stack(), 0.82 + context.intensity() * 0.24, context.event().defenseLayer());
        trackField(context);
    }

    @Override
    public void onPersistentTick(VfxSpawnContext context) {
        trackField(context);
        // Field tracking runs even without an entity. Everything after this point needs the entity
        // id.
        if (context.entity() == null) return;

        MagneticVisualState state = MagneticVisualState.from(
                context.event().type(),
                context.event().defenseLayer(),
                context.event().defenseFraction(),
                context.event().regenerationBlocked());
        int tier = VfxMath.magneticVisualTier(context.stacks());
        // The cadence shrinks by one tick per tier, but never below 3. A 6-tick cadence at tier 2
        // would give an interval of 4.
        int interval = Math.max(3, DEFINITION.timing().fieldCadenceTicks() - tier);
        long now = context.level().getGameTime();

        // Adding the entity id staggers entities, so they do not all emit on the same tick.
        if ((now + context.entity().getId()) % interval == 0L) {
            int count = Math.min(DEFINITION.performance().maxPersistentParticlesPerTick(),
                    context.budget().persistentParticlesPerTick());
            // With no defense layer, at most one flow particle is spawned.
            if (context.event().defenseLayer() == DefenseLayerType.NONE) count = Math.min(1, count);
            // The first particle is a mote and the rest are flux fragments.
            for (int i = 0; i < count; i++) spawnFlowParticle(context, i == 0);
        }

        // floorMod keeps the per-entity phase non-negative even for negative ids. The collapse cue
        // fires once every 11 ticks and the regen cue once every 20.
        if (state.defenseCollapsing() && now % 11L == Math.floorMod(context.entity().getId(), 11)) {
            spawnDisruption(context, context.event().defenseLayer(), Math.max(0.28, context.entityScale() * 0.48));
        }
        if (state.regenerationSuppressed() && now % 20L == Math.floorMod(context.entity().getId(), 20)) {
            spawnRegenCue(context);
        }
    }

    @Override
    public void onDamageTick(VfxSpawnContext context) {
        spawnPass(context, DEFINITION.damage(), 0.74 + context.event().hitStrength() * 0.36,
                context.event().defenseLayer());
    }

    @Override
    public void onDefenseBreak(VfxSpawnContext context) {
        boolean overguard = context.event().type() == VfxEventType.MAGNETIC_OVERGUARD_BREAK;
        MagneticProcVfxDefinition.Pass pass = overguard
                ? DEFINITION.overguardBreak()
                : DEFINITION.shieldBreak();
        // The layer comes from the event type, not from the event's own defense layer.
        DefenseLayerType layer = overguard ? DefenseLayerType.OVERGUARD : DefenseLayerType.SHIELD;
        // Discharge strength raises the pass strength: 0.5 gives 1.17.
        spawnPass(context, pass, 1.0 + context.event().dischargeStrength() * 0.34, layer);
        // Here release is followed by trackField. End and death only release.
        MagneticFieldRenderer.release(context.event().entityId());
        trackField(context);
    }

    @Override
    public void onRegenBlocked(VfxSpawnContext context) {
        spawnRegenCue(context);
    }

    @Override
    public void onEnd(VfxSpawnContext context) {
        MagneticFieldRenderer.release(context.event().entityId());
        spawnPass(context, DEFINITION.dissipation(), 0.54, context.event().defenseLayer());
    }

    @Override
    public void onDeath(VfxSpawnContext context) {
        MagneticFieldRenderer.release(context.event().entityId());
        spawnPass(context, DEFINITION.death(), 0.92, DefenseLayerType.NONE);
    }

    private static void trackField(VfxSpawnContext context) {
        // Arc segments are floored at 6, whatever the budget reports.
        MagneticFieldRenderer.track(context.entity(), context.seed(), context.stacks(),
                context.event().defenseLayer(), context.intensity(), context.budget().detailed(),
                Math.max(6, context.budget().arcSegments()), context.firstPerson());
    }

    private static void spawnPass(VfxSpawnContext context, MagneticProcVfxDefinition.Pass pass,
            double strength, DefenseLayerType layer) {
        // The scale is the budget divided by the pass total, capped at 1. A budget of 20 against
        // 40 particles gives 0.5, and first person then gives 0.17. Math.max(1, ...) guards
        // against a pass with no particles.
        double scale = Math.min(1.0, (double) context.budget().pulseParticles()
                / Math.max(1, pass.totalParticles()));
        if (context.firstPerson()) scale *= 0.34;
        Vec3 center = context.center();
        double radius = Math.max(0.42, context.entityScale());

        // Flashes are skipped in first person. Otherwise they count as essential, so a pass with
        // any flashes yields at least one.
        int flashes = context.firstPerson() ? 0 : scaled(pass.flashes(), scale, true);
        for (int i = 0; i < flashes; i++) {
            context.level().addParticle(ArsenalParticles.MAGNETIC_FLASH.get(), center.x, center.y, center.z,
                    radius * strength, 0.0, 0.0);
        }
        // Each later pulse is 0.12 of the radius wider. The size travels in the x-velocity slot.
        for (int i = 0; i < scaled(pass.pulses(), scale, false); i++) {
            context.level().addParticle(ArsenalParticles.MAGNETIC_PULSE.get(), center.x, center.y, center.z,
                    radius * (0.62 + i * 0.12) * strength, 0.0, 0.0);
        }
        for (int i = 0; i < scaled(pass.ripples(), scale, false); i++) {
            Vec3 point = surfacePoint(context, context.random());
            context.level().addParticle(ArsenalParticles.FIELD_RIPPLE.get(), point.x, point.y, point.z,
                    radius * 0.38 * strength, 0.0, 0.0);
        }
        // Disruptions appear only in third person with a real layer. Their count is the larger of
        // pulses and ripples, before scaling.
        int disruptions = !context.firstPerson() && layer != null && layer != DefenseLayerType.NONE
                ? Math.max(pass.pulses(), pass.ripples()) : 0;
        for (int i = 0; i < scaled(disruptions, scale, false); i++) {
            spawnDisruption(context, layer, radius * (0.48 + i * 0.08) * strength);
        }

        for (int i = 0; i < scaled(pass.motes(), scale, false); i++) {
            Vec3 point = surfacePoint(context, context.random());
            // Motes drift toward the center at 0.018 to 0.043, blended with the entity velocity by
            // visualWind.
            Vec3 inward = context.center().subtract(point).normalize()
                    .scale(0.018 + context.random().nextDouble() * 0.025);
            Vec3 velocity = VfxMath.visualWind(context.velocity(), inward, 0.22, 0.10);
            context.level().addParticle(ArsenalParticles.MAGNETIC_MOTE.get(), point.x, point.y, point.z,
                    velocity.x, velocity.y, velocity.z);
        }
        for (int i = 0; i < scaled(pass.fragments(), scale, false); i++) {
            Vec3 point = surfacePoint(context, context.random());
            // Fragments scatter in random directions at speeds scaled by strength, plus 0.28 of
            // the entity velocity.
            Vec3 velocity = VfxMath.randomUnitVector(context.random())
                    .scale((0.025 + context.random().nextDouble() * 0.055) * strength)
                    .add(context.velocity().scale(0.28));
            context.level().addParticle(ArsenalParticles.FLUX_FRAGMENT.get(), point.x, point.y, point.z,
                    velocity.x, velocity.y, velocity.z);
        }
        for (int i = 0; i < scaled(pass.residue(), scale, false); i++) {
            Vec3 point = surfacePoint(context, context.random());
            // Residue drifts slowly with a small upward bias.
            Vec3 velocity = VfxMath.visualWind(context.velocity(),
                    VfxMath.randomUnitVector(context.random()).scale(0.009).add(0.0, 0.004, 0.0), 0.16, 0.055);
            context.level().addParticle(ArsenalParticles.MAGNETIC_RESIDUE.get(), point.x, point.y, point.z,
                    velocity.x, velocity.y, velocity.z);
        }
    }

    private static void spawnFlowParticle(VfxSpawnContext context, boolean mote) {
        Vec3 point = surfacePoint(context, context.random());
        Vec3 radial = point.subtract(context.center());
        // The horizontal radial is rotated a quarter turn about the vertical axis, keeping a small
        // share of the vertical offset. A near-zero result falls back to a random direction.
        Vec3 tangent = new Vec3(-radial.z, radial.y * 0.12, radial.x);
        if (tangent.lengthSqr() < 1.0E-6) tangent = VfxMath.randomUnitVector(context.random());
        // Flow direction flips every half polarity period
        double polarity = Math.sin(context.level().getGameTime() * 2.0 * Math.PI
                / DEFINITION.timing().polarityPeriodTicks()) >= 0.0 ? 1.0 : -1.0;
        // The polarity sign reverses the tangential flow.
        Vec3 velocity = VfxMath.visualWind(context.velocity(),
                tangent.normalize().scale(0.018 * polarity), 0.30, 0.085);
        context.level().addParticle(mote
                        ? ArsenalParticles.MAGNETIC_MOTE.get()
                        : ArsenalParticles.FLUX_FRAGMENT.get(),
                point.x, point.y, point.z, velocity.x, velocity.y, velocity.z);
    }

    private static void spawnDisruption(VfxSpawnContext context, DefenseLayerType layer, double scale) {
        // Layer code passed to the particle: 2 for overguard, 1 otherwise
        double code = layer != null && layer.hasOverguard() ? 2.0 : 1.0;
        // The layer code and scale travel in the particle's x- and y-velocity slots.
        context.level().addParticle(ArsenalParticles.SHIELD_DISRUPTION.get(), context.center().x,
                context.center().y, context.center().z, code, scale, 0.0);
    }

    private static void spawnRegenCue(VfxSpawnContext context) {
        // In first person a single flow mote replaces the disruption and ripple.
        if (context.firstPerson()) {
            spawnFlowParticle(context, true);
            return;
        }
        Vec3 center = context.center();
        double radius = Math.max(0.26, context.entityScale() * 0.42);
        spawnDisruption(context, DefenseLayerType.SHIELD, radius);
        context.level().addParticle(ArsenalParticles.FIELD_RIPPLE.get(), center.x, center.y, center.z,
                radius * 0.72, 0.0, 0.0);
    }

    private static Vec3 surfacePoint(VfxSpawnContext context, RandomSource random) {
        return VfxMath.randomPointOnBoundingBoxSurface(random, context.bounds(), 0.08, 0.94);
    }

    private static int scaled(int count, double scale, boolean essential) {
        if (count <= 0) return 0;
        // A count of 5 at scale 0.17 floors to 0. Essential counts are raised to 1; the others
        // stay at 0.
        int result = (int) Math.floor(count * scale);
        return essential ? Math.max(1, result) : result;
    }
}
