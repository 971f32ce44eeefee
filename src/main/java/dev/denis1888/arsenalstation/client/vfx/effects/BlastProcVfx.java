/*
 * Spawns the client-side particles for a blast status, one method per StatusVfxDefinition
 * lifecycle callback. Burst callbacks go through spawnPass, which shrinks every particle category
 * of a definition pass to fit the context's pulse budget and a per-call cap. It then emits
 * flashes, optional surface charges, radial sparks and debris, and drifting clouds at the context
 * center. spawnMajor adds shockwave rings, flashes on affected entities and raycast dust on nearby
 * blocks. Persistent ticks share a static per-game-tick counter, so each entity gets a limited
 * number of charge markers per tick; that map and tick field are shared by all instances and are
 * not synchronized.
 */
package dev.denis1888.arsenalstation.client.vfx.effects;

import dev.denis1888.arsenalstation.client.vfx.EntitySurfaceAttachmentResolver;
import dev.denis1888.arsenalstation.client.vfx.StatusVfxDefinition;
import dev.denis1888.arsenalstation.client.vfx.VfxSpawnContext;
import dev.denis1888.arsenalstation.client.vfx.emitters.BlastShockwaveEmitter;
import dev.denis1888.arsenalstation.registry.ArsenalParticles;
import dev.denis1888.arsenalstation.vfx.BlastProcVfxDefinition;
import dev.denis1888.arsenalstation.vfx.BlastVisualState;
import dev.denis1888.arsenalstation.vfx.VfxMath;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class BlastProcVfx implements StatusVfxDefinition {
    private static final BlastProcVfxDefinition DEFINITION = BlastProcVfxDefinition
            .shapedCharge();
    /**
     * Maps an entity id to the charge markers already spawned for it during markerTick.
     * claimMarker clears it whenever game time moves to a new tick.
     */
    private static final Map<Integer, Integer> MARKERS_THIS_TICK = new HashMap<>();
    /**
     * Long.MIN_VALUE is a sentinel that no normal game time matches, so the first claimMarker call
     * resets the map.
     */
    private static long markerTick = Long.MIN_VALUE;

    @Override
    public void onStart(VfxSpawnContext context) {
        spawnPass(
                context,
                DEFINITION.impact(),
                1.0,
                true,
                DEFINITION.performance().maxImpactParticles()
        );
    }

    @Override
    public void onStack(VfxSpawnContext context) {
        // A stack replays the impact pass at 0.82 strength, which shrinks the center flash and
        // slows sparks and debris compared with onStart.
        spawnPass(
                context,
                DEFINITION.impact(),
                0.82,
                true,
                DEFINITION.performance().maxImpactParticles()
        );
    }

    @Override
    public void onPersistentTick(VfxSpawnContext context) {
        // The null check must come first, because claimMarker calls getId on the entity. A marker
        // is only counted when the claim succeeds, and claiming is what limits repeated calls for
        // one entity in one tick.
        if (context.entity() == null || !claimMarker(context)) {
            return;
        }

        // The same seed and index 0 are used on every tick, and chargeAnchor rotates the point
        // with the entity's yaw, so the marker follows the body.
        Vec3 anchor = chargeAnchor(context, 0);
        BlastVisualState state = BlastVisualState.from(
                context.stacks(),
                context.maxStacks(),
                context.durationTicks(),
                context.event().type()
        );

        // Example: if blastIntensity returns 0.5, scale = 0.10 + 0.04 = 0.14, or 0.17 in the
        // NEAR_DETONATION state. The value is passed in the x-velocity slot, with y and z left at
        // zero.
        double scale = 0.10
                + VfxMath.blastIntensity(
                        context.stacks(),
                        context.maxStacks()
                ) * 0.08
                + (state == BlastVisualState.NEAR_DETONATION ? 0.03 : 0.0);

        context.level().addParticle(
                ArsenalParticles.BLAST_CHARGE.get(),
                anchor.x,
                anchor.y,
                anchor.z,
                scale,
                0.0,
                0.0
        );

        int interval = VfxMath.blastFusePulseInterval(
                context.durationTicks()
        );
        // floorMod gives a non-negative phase in [0, interval) even for negative seeds, so
        // entities with different seeds spark on different ticks. Example: interval 5 and seed -7
        // give phase 3, so sparks fire at game times 2, 7, 12 and so on. The interval must not be
        // zero, because both floorMod and % throw ArithmeticException on a zero divisor.
        if ((context.level().getGameTime()
                + Math.floorMod(
                        context.seed(),
                        interval
                )) % interval == 0) {
            // Spark speed is 0.035 plus 0.035 per unit of intensity, in a random direction. Adding
            // 24% of the entity's velocity makes sparks trail a moving target.
            Vec3 velocity = VfxMath.randomUnitVector(
                    context.random()
            ).scale(0.035 + context.intensity() * 0.035).add(
                    context.velocity().scale(0.24)
            );
            context.level().addParticle(
                    ArsenalParticles.BLAST_SPARK.get(),
                    anchor.x,
                    anchor.y,
                    anchor.z,
                    velocity.x,
                    velocity.y,
                    velocity.z
            );
        }
    }

    @Override
    public void onDamageTick(VfxSpawnContext context) {
        // Subtracting 12 can bring the cap to zero or below; spawnPass raises the allowance back
        // to at least 1 in that case.
        spawnPass(
                context,
                DEFINITION.smallDetonation(),
                0.86,
                false,
                DEFINITION.performance().maxSmallDetonationParticles() - 12
        );
        // The ring radius is never below 0.55. Example: entityScale 1.0 gives 0.78, while
        // entityScale 0.5 gives 0.39, which is raised to 0.55.
        if (!context.firstPerson()) {
            BlastShockwaveEmitter.emit(
                    context,
                    Math.max(
                            0.55,
                            context.entityScale() * 0.78
                    ),
                    12,
                    6,
                    false,
                    context.seed()
            );
        }
    }

    @Override
    public void onMajorDetonation(VfxSpawnContext context) {
        spawnMajor(
                context,
                DEFINITION.majorDetonation(),
                false
        );
    }

    @Override
    public void onDeath(VfxSpawnContext context) {
        spawnMajor(
                context,
                DEFINITION.deathDetonation(),
                true
        );
    }

    @Override
    public void onEnd(VfxSpawnContext context) {
        Vec3 center = context.center();
        context.level().addParticle(
                ArsenalParticles.BLAST_HEAT_RESIDUE.get(),
                center.x,
                center.y,
                center.z,
                0.0,
                0.008,
                0.0
        );
    }

    private static void spawnMajor(
            VfxSpawnContext context,
            BlastProcVfxDefinition.Pass pass,
            boolean death
    ) {
        // A death uses 1.08 strength and a cap of 40, against 1.0 and 32 for a major detonation.
        // Neither draws surface charges.
        spawnPass(
                context,
                pass,
                death ? 1.08 : 1.0,
                false,
                death ? 40 : 32
        );

        if (!context.firstPerson()) {
            // Math.clamp throws IllegalArgumentException when its minimum exceeds its maximum, so
            // maxShockwaveSegments must be at least 12. Example: arcSegments 30 with a maximum of
            // 20 gives 20, and arcSegments 8 gives 12.
            int primarySegments = Math.clamp(
                    context.budget().arcSegments(),
                    12,
                    Math.min(24, DEFINITION.performance().maxShockwaveSegments())
            );
            BlastShockwaveEmitter.emit(
                    context,
                    context.radius(),
                    primarySegments,
                    9,
                    false,
                    context.seed()
            );
            // The second ring sits at 82% of the radius and has half the segments, but never fewer
            // than 12. Its seed is XORed with a fixed constant, so it differs from the primary
            // ring but stays the same for a given seed.
            if (context.budget().distortion()) {
                BlastShockwaveEmitter.emit(
                        context,
                        context.radius() * 0.82,
                        Math.max(
                                12,
                                primarySegments / 2
                        ),
                        11,
                        true,
                        context.seed() ^ 0xB1A57L
                );
            }
        }

        // Contact flashes and environmental dust run even in first person; only the shockwave
        // rings are skipped there.
        spawnContactFlashes(context);
        spawnEnvironmentalDust(context);
    }

    private static void spawnPass(
            VfxSpawnContext context,
            BlastProcVfxDefinition.Pass pass,
            double strength,
            boolean includeCharges,
            int passCap
    ) {
        // The allowance is the smaller of the pulse budget and the pass cap, and the cap is at
        // least 1. Example: pulseParticles 60, cap 32 and totalParticleCount 80 give allowance 32
        // and budgetScale 0.4. Ten sparks then become 4, and 2 flashes floor to 0 but are raised
        // to 1 because flashes are essential. In first person the scale falls to 0.136, leaving 1
        // spark.
        double allowance = Math.min(
                context.budget().pulseParticles(),
                Math.max(
                        1,
                        passCap
                )
        );
        double budgetScale = Math.min(
                1.0,
                allowance / Math.max(
                        1,
                        pass.totalParticleCount()
                )
        );
        if (context.firstPerson()) {
            budgetScale *= 0.34;
        }

        Vec3 center = context.center();
        // The flash size has a floor of 0.35, so small entities still get a visible flash.
        double flashScale = Math.max(
                0.35,
                context.entityScale() * strength
        );
        for (int i = 0; i < scaled(
                pass.flashes(),
                budgetScale,
                true
        ); i++) {
            context.level().addParticle(
                    ArsenalParticles.BLAST_FLASH.get(),
                    center.x,
                    center.y,
                    center.z,
                    flashScale,
                    0.0,
                    0.0
            );
        }

        // Only the start and stack passes set includeCharges, so detonations never add charge
        // markers.
        if (includeCharges) {
            for (int i = 0; i < scaled(
                    pass.charges(),
                    budgetScale,
                    true
            ); i++) {
                Vec3 anchor = chargeAnchor(context, i);
                context.level().addParticle(
                        ArsenalParticles.BLAST_CHARGE.get(),
                        anchor.x,
                        anchor.y,
                        anchor.z,
                        0.12 + context.intensity() * 0.08,
                        0.0,
                        0.0
                );
            }
        }

        spawnRadial(
                context,
                ArsenalParticles.BLAST_SPARK.get(),
                scaled(
                        pass.sparks(),
                        budgetScale,
                        false
                ),
                0.080 * strength,
                0.32
        );
        spawnRadial(
                context,
                ArsenalParticles.BLAST_DEBRIS.get(),
                scaled(
                        pass.debris(),
                        budgetScale,
                        false
                ),
                0.100 * strength,
                0.18
        );
        spawnCloud(
                context,
                ArsenalParticles.BLAST_SMOKE.get(),
                scaled(
                        pass.smoke(),
                        budgetScale,
                        false
                ),
                0.028,
                0.08
        );
        spawnCloud(
                context,
                ArsenalParticles.BLAST_DUST.get(),
                scaled(
                        pass.dust(),
                        budgetScale,
                        false
                ),
                0.045,
                0.03
        );
        spawnCloud(
                context,
                ArsenalParticles.BLAST_HEAT_RESIDUE.get(),
                scaled(
                        pass.residue(),
                        budgetScale,
                        false
                ),
                0.022,
                0.06
        );
    }

    private static void spawnRadial(
            VfxSpawnContext context,
            SimpleParticleType particle,
            int count,
            double speed,
            double upward
    ) {
        for (int i = 0; i < count; i++) {
            Vec3 direction = VfxMath.randomUnitVector(
                    context.random()
            );
            // Each particle gets 0.55 to 1.30 times the base speed. Only directions pointing up
            // gain extra lift, equal to direction.y × upward × speed. Example: speed 0.08,
            // direction.y 0.5 and upward 0.32 add 0.0128 upward.
            Vec3 velocity = direction.scale(
                    speed * (0.55 + context.random().nextDouble() * 0.75)
            ).add(
                    0.0,
                    Math.max(
                            0.0,
                            direction.y
                    ) * upward * speed,
                    0.0
            );
            context.level().addParticle(
                    particle,
                    context.center().x,
                    context.center().y,
                    context.center().z,
                    velocity.x,
                    velocity.y,
                    velocity.z
            );
        }
    }

    private static void spawnCloud(
            VfxSpawnContext context,
            SimpleParticleType particle,
            int count,
            double speed,
            double lift
    ) {
        for (int i = 0; i < count; i++) {
            // Unlike radial particles, which all start at the center, cloud particles start at
            // random points within 0.24 × entityScale of it. They move at a fixed speed in a
            // random direction plus a constant lift.
            Vec3 offset = VfxMath.randomUnitVector(
                    context.random()
            ).scale(
                    context.random().nextDouble()
                            * context.entityScale()
                            * 0.24
            );
            Vec3 velocity = VfxMath.randomUnitVector(
                    context.random()
            ).scale(speed).add(
                    0.0,
                    lift,
                    0.0
            );
            Vec3 point = context.center().add(offset);
            context.level().addParticle(
                    particle,
                    point.x,
                    point.y,
                    point.z,
                    velocity.x,
                    velocity.y,
                    velocity.z
            );
        }
    }

    private static void spawnContactFlashes(
            VfxSpawnContext context
    ) {
        // At most 8 affected ids are used with a detailed budget, and 3 otherwise, taken in list
        // order. An id that is missing from the client level or already removed still uses up its
        // slot.
        int allowance = Math.min(
                context.event().affectedEntityIds().size(),
                context.budget().detailed() ? 8 : 3
        );
        for (int i = 0; i < allowance; i++) {
            Entity entity = context.level().getEntity(
                    context.event().affectedEntityIds().get(i)
            );
            if (entity == null || entity.isRemoved()) {
                continue;
            }

            Vec3 center = entity.getBoundingBox().getCenter();
            // Example: a body 0.6 wide and 1.8 tall gives max(0.6, 0.81) × 0.52 ≈ 0.421, which
            // lies inside the [0.24, 1.20] clamp.
            double scale = Math.clamp(
                    Math.max(
                            entity.getBbWidth(),
                            entity.getBbHeight() * 0.45
                    ) * 0.52,
                    0.24,
                    1.20
            );
            context.level().addParticle(
                    ArsenalParticles.BLAST_FLASH.get(),
                    center.x,
                    center.y,
                    center.z,
                    scale,
                    0.0,
                    0.0
            );
        }
    }

    private static void spawnEnvironmentalDust(
            VfxSpawnContext context
    ) {
        // Dust needs a detailed budget and a non-null entity; the entity is passed to the
        // ClipContext below.
        if (!context.budget().detailed() || context.entity() == null) {
            return;
        }

        int rays = Math.min(
                DEFINITION.performance().maxEnvironmentalRaycasts(),
                2 + context.budget().arcBranches()
        );
        for (int i = 0; i < rays; i++) {
            // Adding -0.45 to y before normalizing tilts each ray toward the ground, where blocks
            // are most likely to be hit.
            Vec3 direction = VfxMath.randomUnitVector(
                    context.random()
            ).add(
                    0.0,
                    -0.45,
                    0.0
            ).normalize();
            Vec3 end = context.center().add(
                    direction.scale(
                            context.radius()
                    )
            );
            // The ray tests block collision shapes and ignores fluids. A ray that misses is
            // skipped and not retried, so there can be fewer dust particles than rays.
            BlockHitResult hit = context.level().clip(
                    new ClipContext(
                            context.center(),
                            end,
                            ClipContext.Block.COLLIDER,
                            ClipContext.Fluid.NONE,
                            context.entity()
                    )
            );
            if (hit.getType() != HitResult.Type.BLOCK) {
                continue;
            }

            // The hit point is moved 0.03 out along the struck face's normal, so the dust starts
            // just outside the block.
            Vec3 point = hit.getLocation().add(
                    Vec3.atLowerCornerOf(
                            hit.getDirection().getNormal()
                    ).scale(
                            0.03
                    )
            );
            context.level().addParticle(
                    ArsenalParticles.BLAST_DUST.get(),
                    point.x,
                    point.y,
                    point.z,
                    direction.x * -0.02,
                    0.035,
                    direction.z * -0.02
            );
        }
    }

    /**
     * Returns whether this entity may show one more persistent charge marker in the current tick,
     * and counts it when it may. A cap of zero or less blocks every marker.
     */
    private static boolean claimMarker(
            VfxSpawnContext context
    ) {
        long now = context.level().getGameTime();
        if (markerTick != now) {
            markerTick = now;
            MARKERS_THIS_TICK.clear();
        }

        // A persistent budget of at most 1 particle per tick picks the low cap. Otherwise a
        // detailed budget picks the high cap, and any other budget picks the medium cap.
        int cap = context.budget().persistentParticlesPerTick() <= 1
                ? DEFINITION.performance().lowVisibleCharges()
                : context.budget().detailed()
                        ? DEFINITION.performance().highVisibleCharges()
                        : DEFINITION.performance().mediumVisibleCharges();
        int entityId = context.entity().getId();
        int used = MARKERS_THIS_TICK.getOrDefault(
                entityId,
                0
        );
        if (used >= cap) {
            return false;
        }

        MARKERS_THIS_TICK.put(
                entityId,
                used + 1
        );
        return true;
    }

    /**
     * Places stable surface point number index on the entity's box. It scales x and z by the box
     * size and rotates them by the negated yaw about the box center. y becomes minY plus a
     * fraction of the height. Example: local (0.5, 0.5, 0) on a 0.6 × 1.8 × 0.6 box with yRot 90
     * gives an offset of (0, −0.3) and a height of minY + 0.9. With no entity the yaw is 0, so no
     * rotation is applied.
     */
    private static Vec3 chargeAnchor(
            VfxSpawnContext context,
            int index
    ) {
        List<Vec3> points = EntitySurfaceAttachmentResolver.stablePoints(
                context.seed(),
                index + 1
        );
        Vec3 local = points.get(index);
        AABB bounds = context.bounds();
        double yaw = context.entity() == null
                ? 0.0
                : Math.toRadians(
                        -context.entity().getYRot()
                );
        double localX = local.x * bounds.getXsize();
        double localZ = local.z * bounds.getZsize();
        double x = localX * Math.cos(yaw) - localZ * Math.sin(yaw);
        double z = localX * Math.sin(yaw) + localZ * Math.cos(yaw);
        return new Vec3(
                bounds.getCenter().x + x,
                bounds.minY + local.y * bounds.getYsize(),
                bounds.getCenter().z + z
        );
    }

    /**
     * Floors count × scale. Non-essential categories can drop to 0, but an essential one with a
     * positive count keeps at least 1. Example: 3 × 0.3 = 0.9 gives 0, or 1 when essential.
     */
    private static int scaled(
            int count,
            double scale,
            boolean essential
    ) {
        if (count <= 0) {
            return 0;
        }

        int result = (int) Math.floor(
                count * scale
        );
        return essential
                ? Math.max(
                        1,
                        result
                )
                : result;
    }
}
