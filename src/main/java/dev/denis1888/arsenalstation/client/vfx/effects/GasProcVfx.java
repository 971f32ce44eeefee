/*
 * Draws the client-side visuals of a gas status effect from one shared definition. Start and
 * damage ticks emit a ring particle plus emitter bursts, each capped by a fraction of the pulse
 * budget. The persistent tick emits a few volume particles only on ticks that fall on the
 * definition's interval. The end emits residue. Emitters are created per call from a particle type
 * and fixed numeric parameters.
 */
package dev.denis1888.arsenalstation.client.vfx.effects;

import dev.denis1888.arsenalstation.client.vfx.StatusVfxDefinition;
import dev.denis1888.arsenalstation.client.vfx.VfxSpawnContext;
import dev.denis1888.arsenalstation.client.vfx.emitters.BurstEmitter;
import dev.denis1888.arsenalstation.client.vfx.emitters.RingEmitter;
import dev.denis1888.arsenalstation.client.vfx.emitters.VolumeEmitter;
import dev.denis1888.arsenalstation.registry.ArsenalParticles;
import dev.denis1888.arsenalstation.vfx.GasProcVfxDefinition;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.phys.Vec3;

public final class GasProcVfx implements StatusVfxDefinition {
    private static final GasProcVfxDefinition DEFINITION = GasProcVfxDefinition.toxicBloom();

    @Override
    public void onStart(VfxSpawnContext context) {
        // The ring size is 62% of the radius with a floor of 0.8: a radius of 2 gives 1.24.
        context.level().addParticle(
                ArsenalParticles.GAS_BURST_RING.get(),
                context.center().x,
                context.center().y,
                context.center().z,
                Math.max(0.8F, context.radius() * 0.62F),
                0,
                0
        );
        // The budget is split by fraction: puffs take at most half, spores a third and motes a
        // quarter. A total of 24 allows 12, 8 and 6, and integer division gives zero puffs when
        // the total is below 2.
        int total = context.budget().pulseParticles();
        GasProcVfxDefinition.Burst burst = DEFINITION.burst();
        new BurstEmitter(ArsenalParticles.GAS_BLOOM_PUFF.get(), 0.055, 0.42, 0.24)
                .emit(context, Math.min(burst.puffCount(), total / 2));
        new BurstEmitter(ArsenalParticles.GAS_SPORE.get(), 0.074, 0.30, 0.18)
                .emit(context, Math.min(burst.sporeCount(), total / 3));
        new BurstEmitter(ArsenalParticles.GAS_MOTE.get(), 0.082, 0.38, 0.16)
                .emit(context, Math.min(burst.moteCount(), total / 4));
        if (context.budget().detailed()) {
            for (int i = 0; i < burst.vanillaPoofCount(); i++) {
                // Each poof is laid further back along the velocity by 0.04 of it; only x and z
                // are offset.
                Vec3 offset = context.velocity().scale(-0.04 * i);
                context.level().addParticle(
                        ParticleTypes.POOF,
                        context.center().x + offset.x,
                        context.center().y,
                        context.center().z + offset.z,
                        0,
                        0.018,
                        0
                );
            }
        }
    }

    @Override
    public void onPersistentTick(VfxSpawnContext context) {
        int count = context.budget().persistentParticlesPerTick();
        GasProcVfxDefinition.Linger linger = DEFINITION.linger();
        // intervalTicks must be positive for this modulo; a zero budget or an off-interval tick
        // spawns nothing.
        if (count <= 0 || context.level().getGameTime() % linger.intervalTicks() != 0L) return;
        new VolumeEmitter(ArsenalParticles.GAS_BLOOM_PUFF.get(), 0.22, 0.10, 0.014)
                .emit(context, Math.min(Math.min(linger.puffCount(), 2), count));
        new VolumeEmitter(ArsenalParticles.GAS_MOTE.get(), 0.25, 0.12, 0.017)
                .emit(context, Math.min(linger.moteCount(), Math.max(1, count / 2)));
        if (context.budget().detailed() && context.random().nextInt(4) == 0) {
            new VolumeEmitter(ArsenalParticles.GAS_SPORE.get(), 0.22, 0.10, 0.012)
                    .emit(context, 1);
        }
        // vanillaAshCount acts only as an on/off switch: at most one ash particle, on one detailed
        // tick in three.
        if (context.budget().detailed()
                && linger.vanillaAshCount() > 0
                && context.random().nextInt(3) == 0) {
            context.level().addParticle(
                    ParticleTypes.ASH,
                    context.center().x,
                    context.center().y,
                    context.center().z,
                    0,
                    0.006,
                    0
            );
        }
    }

    @Override
    public void onDamageTick(VfxSpawnContext context) {
        // Slightly smaller than the start ring: 58% of the radius with a floor of 0.7.
        context.level().addParticle(
                ArsenalParticles.GAS_BURST_RING.get(),
                context.center().x,
                context.center().y,
                context.center().z,
                Math.max(0.7F, context.radius() * 0.58F),
                0,
                0
        );
        int total = context.budget().pulseParticles();
        GasProcVfxDefinition.DamagePulse pulse = DEFINITION.damagePulse();
        new RingEmitter(ArsenalParticles.GAS_SPORE.get(), 0.040, 0.018)
                .emit(context, Math.min(pulse.sporeCount(), total / 2));
        new BurstEmitter(ArsenalParticles.GAS_MOTE.get(), 0.060, 0.45, 0.18)
                .emit(context, Math.min(pulse.moteCount(), total / 3));
    }

    @Override
    public void onEnd(VfxSpawnContext context) {
        // Residue is 4 particles on detailed budgets and 2 otherwise, not clamped by the
        // persistent budget.
        new VolumeEmitter(ArsenalParticles.GAS_RESIDUE.get(), 0.18, 0.08, 0.006)
                .emit(context, context.budget().detailed() ? 4 : 2);
    }
}
