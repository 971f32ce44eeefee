/*
 * Heat-status particle effects are driven from lifecycle callbacks. Start, stack, each persistent
 * tick, damage ticks, end and death each spawn a mix of flame, ember, smoke, heat-wave and
 * core-flash particles into the context's level. Particle counts come from the context's budget,
 * held between fixed floors and ceilings, and are reduced in first person or underwater. The
 * static emitters are shared by every callback. Smoke is spawned through a copied context whose
 * center is moved up or down.
 */
package dev.denis1888.arsenalstation.client.vfx.effects;

import dev.denis1888.arsenalstation.client.vfx.StatusVfxDefinition;
import dev.denis1888.arsenalstation.client.vfx.VfxSpawnContext;
import dev.denis1888.arsenalstation.client.vfx.emitters.BurstEmitter;
import dev.denis1888.arsenalstation.client.vfx.emitters.SurfaceEmitter;
import dev.denis1888.arsenalstation.client.vfx.emitters.TrailEmitter;
import dev.denis1888.arsenalstation.client.vfx.emitters.VolumeEmitter;
import dev.denis1888.arsenalstation.registry.ArsenalParticles;
import dev.denis1888.arsenalstation.vfx.VfxMath;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.world.phys.Vec3;

public final class HeatProcVfx implements StatusVfxDefinition {
    private static final SurfaceEmitter FLAMES = new SurfaceEmitter(ArsenalParticles.HEAT_FLAME.get(), 0.035, 0.72);
    private static final SurfaceEmitter HOT_FLAMES = new SurfaceEmitter(ArsenalParticles.HEAT_FLAME.get(), 0.07, 0.82);
    private static final SurfaceEmitter EMBERS = new SurfaceEmitter(ArsenalParticles.HEAT_EMBER.get(), 0.045, 0.48);
    private static final TrailEmitter EMBER_TRAIL = new TrailEmitter(ArsenalParticles.HEAT_EMBER.get(), 0.024);

    @Override
    public void onStart(VfxSpawnContext context) {
        Vec3 flash = flashCenter(context);
        add(context, ArsenalParticles.HEAT_FLAME_CORE.get(), flash, context.velocity().scale(0.15));
        int total = context.budget().pulseParticles();
        // The budget is split with floors and caps. A total of 4 gives max(5, 2) = 5 flames and
        // max(3, 1) = 3 embers. A total of 40 gives min(14, 20) = 14 flames and min(10, 13) = 10
        // embers.
        FLAMES.emit(context, Math.min(14, Math.max(5, total / 2)));
        EMBERS.emit(context, Math.min(10, Math.max(3, total / 3)));
        // addWave returns early on its own unless distortion is on and the view is not first
        // person.
        addWave(context, 0.72);
        if (!context.underwater() && context.budget().detailed()) {
            addSmoke(context, 2, 0.7);
        }
    }

    @Override
    public void onStack(VfxSpawnContext context) {
        add(context, ArsenalParticles.HEAT_FLAME_CORE.get(), flashCenter(context), context.velocity().scale(0.12));
        int tier = VfxMath.heatVisualTier(context.stacks());
        // The tier drives the counts: tier 2 gives 5 hot flames and 4 embers. The caps of 9 flames
        // and 7 embers are reached at tiers 6 and 5.
        HOT_FLAMES.emit(context, Math.min(9, 3 + tier));
        EMBERS.emit(context, Math.min(7, 2 + tier));
        if (context.budget().distortion() && tier >= 3) addWave(context, 0.48);
    }

    @Override
    public void onPersistentTick(VfxSpawnContext context) {
        int allowance = context.budget().persistentParticlesPerTick();
        // A zero or negative allowance turns off every persistent particle, underwater bubbles
        // included.
        if (allowance <= 0) return;
        long time = context.level().getGameTime();

        if (context.underwater()) {
            // Underwater, the only output is one bubble every fourth tick, at 0.28 of the entity
            // height above center, plus a 45% chance of one flame. The early return skips all
            // other persistent effects.
            if (time % 4L == 0L) {
                Vec3 top = context.center().add(0.0, context.bounds().getYsize() * 0.28, 0.0);
                context.level().addParticle(ParticleTypes.BUBBLE, top.x, top.y, top.z, 0.0, 0.055, 0.0);
                if (context.random().nextFloat() < 0.45f) FLAMES.emit(context, 1);
            }
            return;
        }

        // For example, allowance 4 at intensity 0.6 gives ceil(4 × 1.0) = 4 flames. The result is
        // clamped to 1..7, and first person overrides it to a single flame.
        int flames = Math.clamp((int) Math.ceil(allowance * (0.55 + context.intensity() * 0.75)), 1, 7);
        FLAMES.emit(context, context.firstPerson() ? 1 : flames);

        double speed = context.velocity().horizontalDistance();
        // Horizontal speed above 0.075, or panicking, leaves an ember trail on even ticks. Speed
        // 0.3 gives 1 + ceil(1.5) = 3 embers, capped at 4. On the other ticks, or when slow, the
        // else branch may drop one ember.
        if ((speed > 0.075 || context.panicking()) && time % 2L == 0L) {
            EMBER_TRAIL.emit(context, Math.min(4, 1 + (int) Math.ceil(speed * 5.0)));
        } else if (context.random().nextFloat() < 0.12f + context.intensity() * 0.12f) {
            EMBERS.emit(context, 1);
        }

        if (context.budget().detailed() && time % 7L == 0L && context.random().nextFloat() < 0.30f + context.intensity() * 0.25f)
            addSmoke(context, 1, 0.76);
        // Armor reduction of 0.30 or more adds one extra ember every 11th tick when the budget is
        // detailed.
        if (context.armorReduction() >= 0.30f && context.budget().detailed() && time % 11L == 0L)
            EMBERS.emit(context, 1);
    }

    @Override
    public void onDamageTick(VfxSpawnContext context) {
        add(context, ArsenalParticles.HEAT_FLAME_CORE.get(), flashCenter(context), new Vec3(0.0, 0.025, 0.0));
        int total = context.budget().pulseParticles();
        // A budget of 12 gives 6 hot flames and 4 embers.
        HOT_FLAMES.emit(context, Math.min(11, Math.max(4, total / 2)));
        EMBERS.emit(context, Math.min(8, Math.max(2, total / 3)));
        if (context.budget().distortion()) addWave(context, 0.56);
        if (!context.underwater() && context.budget().detailed()) addSmoke(context, 1, 0.72);
    }

    @Override
    public void onEnd(VfxSpawnContext context) {
        EMBERS.emit(context, context.firstPerson() ? 2 : 4);
        if (!context.underwater() && !context.firstPerson()) addSmoke(context, context.budget().detailed() ? 5 : 2, 0.60);
    }

    @Override
    public void onDeath(VfxSpawnContext context) {
        add(context, ArsenalParticles.HEAT_FLAME_CORE.get(), context.center(), new Vec3(0.0, 0.035, 0.0));
        // First person caps ash at 8. Embers are half the ash, capped at 12.
        int ash = context.firstPerson() ? Math.min(8, context.budget().ashParticles()) : context.budget().ashParticles();
        new BurstEmitter(ArsenalParticles.HEAT_ASH.get(), 0.052, 0.42, 0.52).emit(context, ash);
        new BurstEmitter(ArsenalParticles.HEAT_EMBER.get(), 0.070, 0.72, 0.34).emit(context, Math.min(12, ash / 2));
        if (!context.underwater() && !context.firstPerson()) addSmoke(context, context.budget().detailed() ? 7 : 3, 0.54);
    }

    private static void addWave(VfxSpawnContext context, double scale) {
        if (!context.budget().distortion() || context.firstPerson()) return;
        // A 1.0 entity scale with wave scale 0.72 gives radius 0.72, clamped to 0.38..2.40. The
        // radius travels in the particle's x-velocity slot.
        double radius = Math.clamp(context.entityScale() * scale, 0.38, 2.40);
        context.level().addParticle(ArsenalParticles.HEAT_WAVE.get(), context.center().x, context.center().y, context.center().z, radius, 0.0, 0.0);
    }

    private static void addSmoke(VfxSpawnContext context, int count, double heightFraction) {
        // heightFraction 0.5 keeps the center. With 0.7 and a height of 1.8, the smoke sits 0.36
        // above center. Every other context field is copied unchanged.
        Vec3 center = context.center().add(0.0, context.bounds().getYsize() * (heightFraction - 0.5), 0.0);
        VfxSpawnContext smokeContext = new VfxSpawnContext(context.level(), context.entity(), center, context.radius(), context.intensity(), context.stacks(), context.durationTicks(), context.random(), context.budget(), context.velocity(), context.localTarget(), context.firstPerson(), context.armorReduction(), context.panicking(), context.maxStacks(), context.fullFreeze(), context.freezeDurationTicks(), context.hitDirection(), context.hitStrength(), context.seed(), context.event());
        new VolumeEmitter(ArsenalParticles.HEAT_SMOKE.get(), 0.015, 0.015, 0.020).emit(smokeContext, count);
    }

    private static Vec3 flashCenter(VfxSpawnContext context) {
        // In first person the flash is lowered by 0.32 of the entity height.
        return context.firstPerson() ? context.center().add(0.0, -context.bounds().getYsize() * 0.32, 0.0) : context.center();
    }

    private static void add(VfxSpawnContext context, SimpleParticleType particle, Vec3 position, Vec3 velocity) {
        context.level().addParticle(particle, position.x, position.y, position.z, velocity.x, velocity.y, velocity.z);
    }
}
