/*
 * Spawns the client-side particles for a cold status, one method per lifecycle callback. Most
 * callbacks take a pass from a shared definition and feed budget-scaled counts into emitters.
 * These are static surface-patch emitters for crystals, motes and droplets, a static mist volume
 * emitter, and burst emitters created on each call. addFlashAndWaves adds the center flash and
 * stacked freeze-wave rings. Persistent ticks split one per-tick allowance across crystals, motes,
 * mist and a movement trail, in that order, each on its own game-time cadence. Several callbacks
 * skip crystal patches and waves in first person.
 */
package dev.denis1888.arsenalstation.client.vfx.effects;

import dev.denis1888.arsenalstation.client.vfx.StatusVfxDefinition;
import dev.denis1888.arsenalstation.client.vfx.VfxSpawnContext;
import dev.denis1888.arsenalstation.client.vfx.emitters.BurstEmitter;
import dev.denis1888.arsenalstation.client.vfx.emitters.SurfacePatchEmitter;
import dev.denis1888.arsenalstation.client.vfx.emitters.VolumeEmitter;
import dev.denis1888.arsenalstation.registry.ArsenalParticles;
import dev.denis1888.arsenalstation.vfx.ColdProcVfxDefinition;
import dev.denis1888.arsenalstation.vfx.ColdVisualState;
import dev.denis1888.arsenalstation.vfx.VfxMath;

import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.world.phys.Vec3;

public final class ColdProcVfx implements StatusVfxDefinition {
    private static final ColdProcVfxDefinition DEFINITION =
            ColdProcVfxDefinition.crystalLock();
    /**
     * The emitters are built once, when the class initializes, so their particle types are looked
     * up only at that point. Each surface emitter is given its own trailing long constant.
     */
    private static final SurfacePatchEmitter CRYSTALS = new SurfacePatchEmitter(
            ArsenalParticles.ICE_CRYSTAL.get(),
            -0.001,
            0.060,
            24,
            0xC01D51A1L
    );
    private static final SurfacePatchEmitter MOTES = new SurfacePatchEmitter(
            ArsenalParticles.FROST_MOTE.get(),
            -0.005,
            0.32,
            28,
            0xC01D51A2L
    );
    private static final SurfacePatchEmitter DROPLETS = new SurfacePatchEmitter(
            ArsenalParticles.THAW_DROPLET.get(),
            -0.022,
            0.18,
            20,
            0xC01D51A3L
    );
    private static final VolumeEmitter MIST = new VolumeEmitter(
            ArsenalParticles.COLD_MIST.get(),
            0.080,
            0.060,
            -0.008
    );

    @Override
    public void onStart(VfxSpawnContext context) {
        // Unlike stack and freeze, the impact pass spawns crystal patches even in first person.
        // Its motes come from a burst emitter rather than the MOTES patch emitter.
        ColdProcVfxDefinition.Pass pass = DEFINITION.impact();
        addFlashAndWaves(
                context,
                pass,
                0.82
        );
        CRYSTALS.emit(
                context,
                count(
                        context,
                        pass.crystalCount(),
                        pass
                )
        );
        new BurstEmitter(
                ArsenalParticles.FROST_MOTE.get(),
                0.045,
                -0.080,
                0.30
        ).emit(
                context,
                count(
                        context,
                        pass.moteCount(),
                        pass
                )
        );
        new BurstEmitter(
                ArsenalParticles.ICE_SHARD.get(),
                0.072,
                0.10,
                0.24
        ).emit(
                context,
                count(
                        context,
                        pass.shardCount(),
                        pass
                )
        );
        MIST.emit(
                context,
                count(
                        context,
                        pass.mistCount(),
                        pass
                )
        );
    }

    @Override
    public void onStack(VfxSpawnContext context) {
        ColdProcVfxDefinition.Pass pass = DEFINITION.stack();
        // The flash and wave size grows with intensity. Example: intensity 0.5 gives 0.48 + 0.10 =
        // 0.58.
        addFlashAndWaves(
                context,
                pass,
                0.48 + context.intensity() * 0.20
        );
        if (!context.firstPerson()) {
            CRYSTALS.emit(
                    context,
                    count(
                            context,
                            pass.crystalCount(),
                            pass
                    )
            );
        }
        MOTES.emit(
                context,
                count(
                        context,
                        pass.moteCount(),
                        pass
                )
        );
        MIST.emit(
                context,
                count(
                        context,
                        pass.mistCount(),
                        pass
                )
        );
        new BurstEmitter(
                ArsenalParticles.ICE_SHARD.get(),
                0.050,
                0.06,
                0.18
        ).emit(
                context,
                count(
                        context,
                        pass.shardCount(),
                        pass
                )
        );
    }

    @Override
    public void onFreeze(VfxSpawnContext context) {
        ColdProcVfxDefinition.Pass pass = DEFINITION.freeze();
        // Freeze uses a larger flash and wave scale (1.08) and faster, higher-flung shards than
        // stack.
        addFlashAndWaves(
                context,
                pass,
                1.08
        );
        if (!context.firstPerson()) {
            CRYSTALS.emit(
                    context,
                    count(
                            context,
                            pass.crystalCount(),
                            pass
                    )
            );
        }
        MOTES.emit(
                context,
                count(
                        context,
                        pass.moteCount(),
                        pass
                )
        );
        MIST.emit(
                context,
                count(
                        context,
                        pass.mistCount(),
                        pass
                )
        );
        new BurstEmitter(
                ArsenalParticles.ICE_SHARD.get(),
                0.105,
                0.22,
                0.42
        ).emit(
                context,
                count(
                        context,
                        pass.shardCount(),
                        pass
                )
        );
    }

    @Override
    public void onPersistentTick(
            VfxSpawnContext context
    ) {
        // The per-tick allowance is the smaller of the definition cap and the budget; zero or less
        // spawns nothing on this tick.
        int allowance = Math.min(
                DEFINITION.performance()
                        .maxPersistentParticlesPerTick(),
                context.budget()
                        .persistentParticlesPerTick()
        );
        if (allowance <= 0) {
            return;
        }

        long time = context.level().getGameTime();
        ColdVisualState state = ColdVisualState.from(
                context.stacks(),
                context.maxStacks(),
                context.fullFreeze(),
                false,
                false
        );
        double coverage = VfxMath.frostCoverage(
                context.stacks(),
                context.maxStacks(),
                context.fullFreeze()
        );

        int remaining = allowance;
        // Crystal patches appear every 2 ticks when the state is FROZEN and every 4 otherwise.
        // Their count is ceil(coverage × allowance), clamped to [1, remaining]. Example: allowance
        // 6 and coverage 0.4 give ceil(2.4) = 3, leaving 3.
        if (remaining > 0
                && !context.firstPerson()
                && time % (
                        state == ColdVisualState.FROZEN ? 2L : 4L
                ) == 0L) {
            int patches = Math.clamp(
                    (int) Math.ceil(
                            coverage * allowance
                    ),
                    1,
                    remaining
            );
            CRYSTALS.emit(
                    context,
                    patches
            );
            remaining -= patches;
        }

        if (remaining > 0 && time % 3L == 0L) {
            // Motes appear every 3 ticks: 1 in first person, otherwise half the allowance but at
            // least 1, and never more than what remains. Continuing the example, min(3, 3) = 3
            // uses up the allowance, so mist is skipped on that tick.
            int motes = Math.min(
                    remaining,
                    context.firstPerson()
                            ? 1
                            : Math.max(
                                    1,
                                    allowance / 2
                            )
            );
            MOTES.emit(
                    context,
                    motes
            );
            remaining -= motes;
        }

        // One mist puff appears every 8 ticks while fully frozen and every 5 ticks otherwise.
        if (remaining > 0 && time % (
                context.fullFreeze() ? 8L : 5L
        ) == 0L) {
            MIST.emit(
                    context,
                    1
            );
            remaining--;
        }

        // The movement trail needs horizontal speed squared above 0.008 (about 0.09 blocks per
        // tick), no full freeze and an even tick. It comes last and does not reduce remaining.
        if (remaining > 0
                && !context.fullFreeze()
                && context.velocity()
                        .horizontalDistanceSqr()
                        > 0.008
                && time % 2L == 0L) {
            Vec3 trail = VfxMath.visualWind(
                    context.velocity(),
                    new Vec3(
                            0.0,
                            -0.004,
                            0.0
                    ),
                    0.70,
                    0.12
            );
            context.level().addParticle(
                    ArsenalParticles.FROST_MOTE.get(),
                    context.center().x,
                    context.center().y,
                    context.center().z,
                    trail.x,
                    trail.y,
                    trail.z
            );
        }
    }

    @Override
    public void onDamageTick(
            VfxSpawnContext context
    ) {
    }

    @Override
    public void onHit(
            VfxSpawnContext context
    ) {
        ColdProcVfxDefinition.Pass pass =
                DEFINITION.hit();
        // A hit direction with near-zero length (squared length not above 1.0E-8) is replaced by a
        // random unit vector, so a zero vector is never normalized. The impact point lies 0.46 ×
        // entityScale out from the center.
        Vec3 direction = context.hitDirection()
                .lengthSqr() > 1.0E-8
                ? context.hitDirection().normalize()
                : VfxMath.randomUnitVector(
                        context.random()
                );
        Vec3 impact = context.center().add(
                direction.scale(
                        context.entityScale() * 0.46
                )
        );
        if (!context.firstPerson()) {
            for (
                    int i = 0;
                    i < count(
                            context,
                            pass.crackCount(),
                            pass
                    );
                    i++
            ) {
                // Crack i is placed up to 0.035 + 0.018 × i from the impact point, so later cracks
                // spread wider.
                Vec3 offset = VfxMath.randomUnitVector(
                        context.random()
                ).scale(0.035 + i * 0.018);
                context.level().addParticle(
                        ArsenalParticles.FROST_CRACK.get(),
                        impact.x + offset.x,
                        impact.y + offset.y,
                        impact.z + offset.z,
                        0.0,
                        0.0,
                        0.0
                );
            }
        }
        // Shards scale by 0.45 + 0.55 × hitStrength, rounded up, with at least 1. Example: 8
        // budgeted shards at strength 0.5 give ceil(5.8) = 6. Shard speed also rises with hit
        // strength.
        int shards = Math.max(
                1,
                (int) Math.ceil(
                        count(
                                context,
                                pass.shardCount(),
                                pass
                        )
                                * (
                                        0.45
                                                + context.hitStrength() * 0.55
                                )
                )
        );
        new BurstEmitter(
                ArsenalParticles.ICE_SHARD.get(),
                0.065 + context.hitStrength() * 0.055,
                0.10,
                0.20
        ).emit(
                context,
                shards
        );
        MIST.emit(
                context,
                count(
                        context,
                        pass.mistCount(),
                        pass
                )
        );
        // The hit flash uses a fixed 0.32 scale and sits at the impact point, not at the entity
        // center.
        if (pass.flashCount() > 0) {
            add(
                    context,
                    ArsenalParticles.COLD_FLASH.get(),
                    impact,
                    new Vec3(
                            0.32,
                            0.0,
                            0.0
                    )
            );
        }
    }

    @Override
    public void onThaw(
            VfxSpawnContext context
    ) {
        ColdProcVfxDefinition.Pass pass =
                DEFINITION.thaw();
        // Thaw spawns no flash or waves. Its shards burst slowly with a negative value in the slot
        // where the other shard bursts use positive ones.
        DROPLETS.emit(
                context,
                count(
                        context,
                        pass.dropletCount(),
                        pass
                )
        );
        MOTES.emit(
                context,
                count(
                        context,
                        pass.moteCount(),
                        pass
                )
        );
        MIST.emit(
                context,
                count(
                        context,
                        pass.mistCount(),
                        pass
                )
        );
        new BurstEmitter(
                ArsenalParticles.ICE_SHARD.get(),
                0.035,
                -0.05,
                0.24
        ).emit(
                context,
                count(
                        context,
                        pass.shardCount(),
                        pass
                )
        );
    }

    @Override
    public void onEnd(
            VfxSpawnContext context
    ) {
        // End counts are fixed and small; they are not scaled by the pulse budget.
        DROPLETS.emit(
                context,
                context.firstPerson() ? 2 : 5
        );
        MOTES.emit(
                context,
                context.firstPerson() ? 1 : 3
        );
        MIST.emit(
                context,
                context.budget().detailed()
                        ? 2
                        : 1
        );
    }

    @Override
    public void onDeath(
            VfxSpawnContext context
    ) {
        ColdProcVfxDefinition.Pass pass =
                DEFINITION.death();
        addFlashAndWaves(
                context,
                pass,
                1.18
        );
        // Death throws crystals out as a burst instead of placing surface patches, and it does so
        // in first person too.
        new BurstEmitter(
                ArsenalParticles.ICE_SHARD.get(),
                0.125,
                0.24,
                0.54
        ).emit(
                context,
                count(
                        context,
                        pass.shardCount(),
                        pass
                )
        );
        new BurstEmitter(
                ArsenalParticles.ICE_CRYSTAL.get(),
                0.075,
                0.12,
                0.40
        ).emit(
                context,
                count(
                        context,
                        pass.crystalCount(),
                        pass
                )
        );
        MOTES.emit(
                context,
                count(
                        context,
                        pass.moteCount(),
                        pass
                )
        );
        MIST.emit(
                context,
                count(
                        context,
                        pass.mistCount(),
                        pass
                )
        );
    }

    /**
     * Adds at most one flash, whatever flashCount is above zero. Waves are skipped in first
     * person; otherwise their number comes from count, so even a tight budget keeps at least one.
     */
    private static void addFlashAndWaves(
            VfxSpawnContext context,
            ColdProcVfxDefinition.Pass pass,
            double scale
    ) {
        if (pass.flashCount() > 0) {
            add(
                    context,
                    ArsenalParticles.COLD_FLASH.get(),
                    context.center(),
                    new Vec3(
                            context.entityScale() * scale,
                            0.0,
                            0.0
                    )
            );
        }
        if (pass.waveCount() <= 0 || context.firstPerson()) {
            return;
        }

        for (
                int i = 0;
                i < count(
                        context,
                        pass.waveCount(),
                        pass
                );
                i++
        ) {
            // The first wave sits 48% of the box height below the center, and later waves sit at
            // the center. Each wave is 14% larger than the last. Example: entityScale 1 and scale
            // 1.08 give sizes 1.08, 1.2312 and 1.3824.
            Vec3 center = context.center().add(
                    0.0,
                    i == 0
                            ? -context.bounds().getYsize() * 0.48
                            : 0.0,
                    0.0
            );
            add(
                    context,
                    ArsenalParticles.FREEZE_WAVE.get(),
                    center,
                    new Vec3(
                            context.entityScale() * scale * (
                                    1.0 + i * 0.14
                            ),
                            0.0,
                            0.0
                    )
            );
        }
    }

    /**
     * Scales a request by the pulse budget divided by the pass total, capped at 1. A positive
     * request never drops below 1, and there is no first-person reduction. Example: pulseParticles
     * 20 and total 50 give a scale of 0.4, so 6 becomes 2 and 1 stays 1.
     */
    private static int count(
            VfxSpawnContext context,
            int requested,
            ColdProcVfxDefinition.Pass pass
    ) {
        if (requested <= 0) {
            return 0;
        }
        double scale = Math.min(
                1.0,
                context.budget()
                        .pulseParticles()
                        / (double) Math.max(
                                1,
                                pass.totalParticleCount()
                        )
        );
        return Math.max(
                1,
                (int) Math.floor(
                        requested * scale
                )
        );
    }

    private static void add(
            VfxSpawnContext context,
            SimpleParticleType particle,
            Vec3 position,
            Vec3 velocity
    ) {
        context.level().addParticle(
                particle,
                position.x,
                position.y,
                position.z,
                velocity.x,
                velocity.y,
                velocity.z
        );
    }
}
