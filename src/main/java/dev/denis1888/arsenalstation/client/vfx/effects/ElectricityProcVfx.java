/*
 * Draws the client-side visuals of an electric status effect. Most lifecycle hooks pair a particle
 * pass (spawnPass) with arcs that crawl between points on the entity's own body (spawnBodyArcs).
 * Both are driven by a Pass from one shared static definition and a per-hook strength multiplier.
 * The persistent tick throttles itself by game time offset by entity id, so different entities
 * pulse on different ticks. onChain draws an arc from the source entity, or from the event
 * position when there is none, to each affected entity, and splits a capped arrival-particle
 * budget across them. Counts are clamped by the context's budget, and first-person views get no
 * arcs and fewer particles.
 */
package dev.denis1888.arsenalstation.client.vfx.effects;

import dev.denis1888.arsenalstation.client.vfx.EntitySurfaceAttachmentResolver;
import dev.denis1888.arsenalstation.client.vfx.StatusVfxDefinition;
import dev.denis1888.arsenalstation.client.vfx.VfxSpawnContext;
import dev.denis1888.arsenalstation.client.vfx.arcs.ElectricArcRenderer;
import dev.denis1888.arsenalstation.registry.ArsenalParticles;
import dev.denis1888.arsenalstation.vfx.ElectricityProcVfxDefinition;
import dev.denis1888.arsenalstation.vfx.VfxMath;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class ElectricityProcVfx implements StatusVfxDefinition {
    /**
     * Every hook reads its passes, timing and performance limits from this single definition.
     */
    private static final ElectricityProcVfxDefinition DEFINITION = ElectricityProcVfxDefinition.teslaCrawl();

    @Override
    public void onStart(VfxSpawnContext context) {
        spawnPass(context, DEFINITION.impact(), 1.0);
        spawnBodyArcs(context, DEFINITION.impact(), 1.0, DEFINITION.timing().impactDurationTicks());
    }

    @Override
    public void onStack(VfxSpawnContext context) {
        spawnPass(context, DEFINITION.stack(), 0.82);
        spawnBodyArcs(context, DEFINITION.stack(), 1.05, DEFINITION.timing().bodyArcLifetimeTicks());
    }

    @Override
    public void onPersistentTick(VfxSpawnContext context) {
        // Returns before any work, so in first person or without an entity this tick spawns no
        // particles at all, not just no arcs.
        if (context.entity() == null || context.firstPerson()) return;
        long now = context.level().getGameTime();
        int tier = VfxMath.electricityVisualTier(context.stacks());
        // Higher tiers and full freeze pulse more often: tier 0 gives every 8 ticks, tier 3 with
        // full freeze gives 8 - 3 - 2 = 3, and the floor of 2 applies from tier 6, or tier 4 with
        // freeze.
        int interval = Math.max(2, 8 - tier - (context.fullFreeze() ? 2 : 0));
        // Adding the entity id staggers entities, so two entities whose ids differ modulo the
        // interval pulse on different ticks.
        if ((now + context.entity().getId()) % interval == 0) {
            // A pass whose values are zero except the last two. spawnBodyArcs reads only the arc
            // counts of a pass, clamped again by the budget.
            ElectricityProcVfxDefinition.Pass pulse = new ElectricityProcVfxDefinition.Pass(
                    0,
                    0,
                    0,
                    0,
                    0,
                    0,
                    1,
                    tier >= 3 ? 1 : 0
            );
            // Frozen entities get larger, wider arcs (1.18) than the idle crawl (0.72).
            spawnBodyArcs(context, pulse, context.fullFreeze() ? 1.18 : 0.72, DEFINITION.timing().bodyArcLifetimeTicks());
        }
        // At most 2 particles per tick from tier 3 and 1 below it, never more than the budget; a
        // zero budget spawns none.
        int particles = Math.min(context.budget().persistentParticlesPerTick(), tier >= 3 ? 2 : 1);
        // The first particle is a mote and any second one is a spark.
        for (int i = 0; i < particles; i++) {
            Vec3 point = surfacePoint(context, context.random());
            Vec3 drift = VfxMath.visualWind(
                    context.velocity(),
                    VfxMath.randomUnitVector(context.random()).scale(0.012),
                    0.42,
                    0.09
            );
            context.level().addParticle(
                    i == 0 ? ArsenalParticles.ELECTRIC_MOTE.get() : ArsenalParticles.ELECTRIC_SPARK.get(),
                    point.x,
                    point.y,
                    point.z,
                    drift.x,
                    drift.y,
                    drift.z
            );
        }
        // lengthSqr above 0.012 means a speed above about 0.11 blocks per tick; the trail spark is
        // thrown backward at 28% of the velocity on every third tick.
        if (context.velocity().lengthSqr() > 0.012 && now % 3L == 0L) {
            Vec3 point = surfacePoint(context, context.random());
            Vec3 trail = context.velocity().scale(-0.28);
            context.level().addParticle(ArsenalParticles.ELECTRIC_SPARK.get(), point.x, point.y, point.z, trail.x, trail.y, trail.z);
        }
        // About once a second per entity; floorMod keeps the id's phase in 0..19 even for a
        // negative id, so it can match now % 20.
        if (context.budget().detailed() && now % 20L == Math.floorMod(context.entity().getId(), 20)) {
            tryGroundingArc(context);
        }
    }

    @Override
    public void onDamageTick(VfxSpawnContext context) {
        // Unlike the persistent tick, a damage tick tries a grounding arc every time on detailed
        // budgets.
        spawnPass(context, DEFINITION.damageTick(), 0.92);
        spawnBodyArcs(context, DEFINITION.damageTick(), 1.16, DEFINITION.timing().impactDurationTicks());
        if (context.budget().detailed()) {
            tryGroundingArc(context);
        }
    }

    @Override
    public void onChain(VfxSpawnContext context) {
        // The source may be null; then arcs start from the event position in the world instead.
        Entity source = context.entity();
        if (context.event().affectedEntityIds().isEmpty()) return;
        List<Integer> ids = context.event().affectedEntityIds();
        // Splits 144 segments across targets, clamped to 3..budget: 12 targets give 12, and 60
        // targets give 144 / 60 = 2, which is raised to 3.
        int segments = Math.max(3, Math.min(
                context.budget().arcSegments(),
                144 / Math.max(1, ids.size())
        ));
        // Arcs lose their branches when there are more than 8 targets.
        int branches = ids.size() > 8 ? 0 : context.budget().arcBranches();
        int remainingArrivalParticles = Math.min(
                DEFINITION.performance().maxParticlesPerPass(),
                context.budget().pulseParticles()
        );
        // Advances only for targets actually drawn, so each drawn arc's seed differs by 31 from
        // the previous one.
        int channel = 0;
        for (int targetIndex = 0; targetIndex < ids.size(); targetIndex++) {
            int id = ids.get(targetIndex);
            Entity target = context.level().getEntity(id);
            // Skipped targets consume no arrival particles, leaving more for later targets.
            if (target == null || target.isRemoved()) continue;
            Vec3 sourcePosition = source == null ? context.event().position() : source.position();
            Vec3 direction = target.position().subtract(sourcePosition);
            // A per-target random: the context seed XOR the id multiplied as a long by a fixed
            // 64-bit constant, so the same seed and target always give the same attachment points.
            RandomSource random = RandomSource.create(context.seed() ^ (id * 0x9E3779B97F4A7C15L));
            // The negated direction picks a point on the side of the target that faces the source.
            Vec3 endLocal = EntitySurfaceAttachmentResolver.facingPoint(
                    direction.scale(-1.0),
                    target.getYRot(),
                    random
            );
            // Arc amplitude below is length * 0.14 capped at 0.72: a 3-block arc gets 0.42, and
            // anything beyond about 5.14 blocks gets 0.72. The 0.1 floor keeps very close targets
            // from having zero amplitude.
            double length = Math.max(0.1, sourcePosition.distanceTo(target.position()));
            long seed = context.seed() + channel++ * 31L;
            // Without a source entity only the target end is attached; the start stays fixed at
            // the world position.
            if (source == null) {
                ElectricArcRenderer.addWorldToAttachedArc(
                        context.level(),
                        sourcePosition,
                        target,
                        endLocal,
                        seed,
                        segments,
                        Math.min(0.72, length * 0.14),
                        branches,
                        DEFINITION.timing().chainArcLifetimeTicks(),
                        0.026F + context.intensity() * 0.016F
                );
            } else {
                // This uses the same random as endLocal, so the start point also depends only on
                // the seed and the target id.
                Vec3 startLocal = EntitySurfaceAttachmentResolver.facingPoint(
                        direction,
                        source.getYRot(),
                        random
                );
                ElectricArcRenderer.addAttachedArc(
                        source,
                        startLocal,
                        target,
                        endLocal,
                        seed,
                        segments,
                        Math.min(0.72, length * 0.14),
                        branches,
                        DEFINITION.timing().chainArcLifetimeTicks(),
                        0.026F + context.intensity() * 0.016F,
                        true
                );
            }
            // Spread the remaining particle budget evenly over the targets still to come
            int unresolvedTargets = ids.size() - targetIndex;
            // A ceiling share, capped at 6: 20 particles over 3 targets gives (20 + 2) / 3 = 7,
            // then 6; next 14 over 2 gives 7, then 6; the last gets 8, then 6.
            int arrivalAllowance = remainingArrivalParticles <= 0
                    ? 0
                    : Math.min(
                    6,
                    (remainingArrivalParticles + unresolvedTargets - 1) / unresolvedTargets
            );
            // Allowance 0 makes spawnArrival return at once, so once the budget is spent, later
            // targets get arcs only.
            spawnArrival(context, target, random, arrivalAllowance);
            remainingArrivalParticles -= arrivalAllowance;
        }
    }

    @Override
    public void onControl(VfxSpawnContext context) {
        // Only a full freeze shows anything; other control events are ignored.
        if (!context.fullFreeze()) return;
        spawnPass(context, DEFINITION.stun(), 0.72);
        spawnBodyArcs(context, DEFINITION.stun(), 1.24, DEFINITION.timing().impactDurationTicks());
    }

    @Override
    public void onEnd(VfxSpawnContext context) {
        // Dissipation is particles only, with no body arcs.
        spawnPass(context, DEFINITION.dissipation(), 0.54);
    }

    @Override
    public void onDeath(VfxSpawnContext context) {
        spawnPass(context, DEFINITION.death(), 1.0);
        spawnBodyArcs(context, DEFINITION.death(), 1.34, DEFINITION.timing().impactDurationTicks());
    }

    /**
     * budgetScale is the pulse budget over the pass's particleCount, capped at 1: a budget of 30
     * for a pass of 60 halves every count. First person scales it again by 0.36 and drops flashes
     * and rings. strength scales the size parameter of the flash, ring and glow particles and the
     * spark speed.
     */
    private static void spawnPass(
            VfxSpawnContext context,
            ElectricityProcVfxDefinition.Pass pass,
            double strength
    ) {
        double budgetScale = Math.min(
                1,
                context.budget().pulseParticles() / (double) Math.max(1, pass.particleCount())
        );
        if (context.firstPerson()) budgetScale *= 0.36;
        Vec3 center = context.center();
        // Small entities still get a flash and ring radius of at least 0.45.
        double radius = Math.max(0.45, context.entityScale());
        // Flashes and rings are essential: at least one each when the pass defines any, whatever
        // the budget.
        int flashes = context.firstPerson() ? 0 : scaled(pass.flashes(), budgetScale, true);
        int rings = context.firstPerson() ? 0 : scaled(pass.rings(), budgetScale, true);
        for (int i = 0; i < flashes; i++) {
            context.level().addParticle(
                    ArsenalParticles.ELECTRIC_FLASH.get(),
                    center.x,
                    center.y,
                    center.z,
                    radius * strength,
                    0,
                    0
            );
        }
        for (int i = 0; i < rings; i++) {
            context.level().addParticle(
                    ArsenalParticles.DISCHARGE_RING.get(),
                    center.x,
                    center.y,
                    center.z,
                    radius * strength,
                    0,
                    0
            );
        }
        for (int i = 0; i < scaled(pass.sparks(), budgetScale, false); i++) {
            Vec3 point = surfacePoint(context, context.random());
            // Sparks scatter at 0.045 to 0.135 times strength in a random direction and inherit
            // 35% of the entity's velocity.
            Vec3 velocity = VfxMath.randomUnitVector(context.random())
                    .scale((0.045 + context.random().nextDouble() * 0.09) * strength)
                    .add(context.velocity().scale(0.35));
            context.level().addParticle(
                    ArsenalParticles.ELECTRIC_SPARK.get(),
                    point.x,
                    point.y,
                    point.z,
                    velocity.x,
                    velocity.y,
                    velocity.z
            );
        }
        for (int i = 0; i < scaled(pass.motes(), budgetScale, false); i++) {
            Vec3 point = surfacePoint(context, context.random());
            // Motes barely move on their own (0.012) and inherit 18% of the entity's velocity.
            Vec3 velocity = VfxMath.randomUnitVector(context.random())
                    .scale(0.012)
                    .add(context.velocity().scale(0.18));
            context.level().addParticle(
                    ArsenalParticles.ELECTRIC_MOTE.get(),
                    point.x,
                    point.y,
                    point.z,
                    velocity.x,
                    velocity.y,
                    velocity.z
            );
        }
        for (int i = 0; i < scaled(pass.glows(), budgetScale, false); i++) {
            Vec3 point = surfacePoint(context, context.random());
            context.level().addParticle(
                    ArsenalParticles.ION_GLOW.get(),
                    point.x,
                    point.y,
                    point.z,
                    radius * 0.22 * strength,
                    0,
                    0
            );
        }
        for (int i = 0; i < scaled(pass.residue(), budgetScale, false); i++) {
            Vec3 point = surfacePoint(context, context.random());
            // Residue drifts slowly with a slight upward bias of 0.006 and ignores the entity's
            // motion.
            Vec3 velocity = VfxMath.randomUnitVector(context.random()).scale(0.009).add(0, 0.006, 0);
            context.level().addParticle(
                    ArsenalParticles.ELECTRIC_RESIDUE.get(),
                    point.x,
                    point.y,
                    point.z,
                    velocity.x,
                    velocity.y,
                    velocity.z
            );
        }
    }

    /**
     * Draws each arc from one of 12 body points to another on the same entity. The points are
     * seeded from the context seed XOR the entity id, so they are the same on every call with that
     * seed. Major arcs come first. The crawl arcs after them use half the segments (min 3), half
     * the amplitude and width, no branches and one tick less lifetime (min 2).
     */
    private static void spawnBodyArcs(
            VfxSpawnContext context,
            ElectricityProcVfxDefinition.Pass pass,
            double strength,
            int lifetime
    ) {
        Entity entity = context.entity();
        if (entity == null || context.firstPerson()) return;
        RandomSource random = context.random();
        List<Vec3> points = EntitySurfaceAttachmentResolver.stablePoints(
                context.seed() ^ entity.getId(),
                12
        );
        // Both counts are clamped by the per-entity budget, so a pass may request more arcs than
        // are drawn.
        int major = Math.min(pass.majorArcs(), context.budget().majorArcsPerEntity());
        int crawl = Math.min(pass.crawlArcs(), context.budget().crawlArcsPerEntity());
        for (int i = 0; i < major + crawl; i++) {
            Vec3 start = EntitySurfaceAttachmentResolver.choose(points, random, null);
            Vec3 end = EntitySurfaceAttachmentResolver.choose(points, random, start);
            boolean minor = i >= major;
            ElectricArcRenderer.addAttachedArc(
                    entity,
                    start,
                    entity,
                    end,
                    context.seed() ^ random.nextLong(),
                    minor ? Math.max(3, context.budget().arcSegments() / 2) : context.budget().arcSegments(),
                    context.entityScale() * (minor ? 0.055 : 0.11) * strength,
                    minor ? 0 : context.budget().arcBranches(),
                    minor ? Math.max(2, lifetime - 1) : lifetime,
                    (float) (context.entityScale() * (minor ? 0.008 : 0.014) * strength),
                    false
            );
        }
    }

    /**
     * One flash takes the first unit of the allowance and sparks take the rest. An allowance of 1
     * gives just the flash. For a 0.6-wide, 1.8-tall target the flash size is max(0.6, 0.81) *
     * 0.48 ≈ 0.39, never below 0.32.
     */
    private static void spawnArrival(
            VfxSpawnContext context,
            Entity target,
            RandomSource random,
            int particleAllowance
    ) {
        if (particleAllowance <= 0) return;
        AABB bounds = target.getBoundingBox();
        Vec3 center = bounds.getCenter();
        context.level().addParticle(
                ArsenalParticles.ELECTRIC_FLASH.get(),
                center.x,
                center.y,
                center.z,
                Math.max(0.32, Math.max(target.getBbWidth(), target.getBbHeight() * 0.45) * 0.48),
                0,
                0
        );
        int sparks = Math.min(
                particleAllowance - 1,
                Math.min(DEFINITION.chainArrival().sparks(), Math.max(2, context.budget().pulseParticles() / 5))
        );
        for (int i = 0; i < sparks; i++) {
            Vec3 direction = VfxMath.randomUnitVector(random);
            // Sparks start on an ellipsoid at 35% of the box extents around the centre and move
            // outward along the same direction.
            Vec3 point = center.add(direction.multiply(
                    bounds.getXsize() * 0.35,
                    bounds.getYsize() * 0.35,
                    bounds.getZsize() * 0.35
            ));
            Vec3 velocity = direction.scale(0.04 + random.nextDouble() * 0.05)
                    .add(target.getDeltaMovement().scale(0.22));
            context.level().addParticle(
                    ArsenalParticles.ELECTRIC_SPARK.get(),
                    point.x,
                    point.y,
                    point.z,
                    velocity.x,
                    velocity.y,
                    velocity.z
            );
        }
    }

    /**
     * Skipped in water or bubbles and when the block 0.1 below the box bottom is air. The start is
     * a random point within ±0.35 horizontally at local height 0.05. The end sits just above the
     * box bottom, and seeding with the block position keeps the arc shape stable for that block.
     */
    private static void tryGroundingArc(VfxSpawnContext context) {
        Entity entity = context.entity();
        if (entity == null || entity.isInWaterOrBubble()) return;
        AABB bounds = entity.getBoundingBox();
        Vec3 startLocal = new Vec3(
                (context.random().nextDouble() - 0.5) * 0.7,
                0.05,
                (context.random().nextDouble() - 0.5) * 0.7
        );
        Vec3 ground = new Vec3(bounds.getCenter().x, bounds.minY + 0.015, bounds.getCenter().z);
        BlockPos below = BlockPos.containing(ground.x, bounds.minY - 0.1, ground.z);
        if (context.level().getBlockState(below).isAir()) return;
        ElectricArcRenderer.addGroundingArc(
                entity,
                startLocal,
                ground,
                context.seed() ^ below.asLong(),
                Math.max(3, context.budget().arcSegments() / 2),
                3,
                0.012F
        );
        context.level().addParticle(
                ArsenalParticles.ION_GLOW.get(),
                ground.x,
                ground.y,
                ground.z,
                0.12,
                0,
                0
        );
    }

    private static Vec3 surfacePoint(VfxSpawnContext context, RandomSource random) {
        return VfxMath.randomPointOnBoundingBoxSurface(random, context.bounds(), 0.08, 0.94);
    }

    /**
     * Rounds down, so small counts vanish under a low scale; essential counts keep at least 1.
     * Count 3 at scale 0.2 gives 0, or 1 if essential, and a count of 0 stays 0 either way.
     */
    private static int scaled(int count, double scale, boolean essential) {
        if (count <= 0) return 0;
        int result = (int) Math.floor(count * scale);
        return essential ? Math.max(1, result) : result;
    }
}
