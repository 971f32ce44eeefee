/*
 * Keeps a bounded queue of short-lived lightning arcs for the current client level and draws them
 * each frame as camera-facing ribbons. The add methods resolve both ends, build a jagged path
 * once, clamp lifetime and width, and evict the oldest arc when full. At the after-entities stage,
 * expired arcs are dropped, along with arcs whose entity is gone or whose ends jumped too far. The
 * fixed path is shifted by how far each end has moved, then drawn as glow, core and branches. All
 * methods share the static queue and its level, which is wiped whenever the level changes.
 */
package dev.denis1888.arsenalstation.client.vfx.arcs;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.denis1888.arsenalstation.vfx.ElectricityProcVfxDefinition;
import dev.denis1888.arsenalstation.vfx.arc.ElectricArcBranch;
import dev.denis1888.arsenalstation.vfx.arc.ElectricArcGenerator;
import dev.denis1888.arsenalstation.vfx.arc.ElectricArcPath;

import java.util.ArrayDeque;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;

public final class ElectricArcRenderer {

    /**
     * Read only for its maxActiveArcs cap.
     */
    private static final ElectricityProcVfxDefinition DEFINITION =
            ElectricityProcVfxDefinition.teslaCrawl();

    /**
     * Oldest arc first: new arcs go to the tail, and eviction takes from the head.
     */
    private static final ArrayDeque<ActiveArc> ACTIVE = new ArrayDeque<>();
    /**
     * Level the queued arcs belong to, compared by identity in resetForLevel.
     */
    private static ClientLevel activeLevel;

    private ElectricArcRenderer() {
    }

    /**
     * Both ends follow entities. Nulls, removed entities, entities in different levels and
     * non-client levels are ignored.
     */
    public static void addAttachedArc(
            Entity source,
            Vec3 sourceLocal,
            Entity target,
            Vec3 targetLocal,
            long seed,
            int segments,
            double displacement,
            int branches,
            int lifetimeTicks,
            float width,
            boolean propagating
    ) {
        if (source == null || target == null
                || source.level() != target.level()
                || source.isRemoved()
                || target.isRemoved()
        ) {
            return;
        }

        ClientLevel level = source.level() instanceof ClientLevel clientLevel
                ? clientLevel
                : null;

        if (level == null) {
            return;
        }

        // Runs before add so arcs left from another level are dropped first.
        resetForLevel(level);

        add(
                level,
                ArcAnchor.attached(source, sourceLocal),
                ArcAnchor.attached(target, targetLocal),
                seed,
                segments,
                displacement,
                branches,
                lifetimeTicks,
                width,
                propagating
        );
    }

    /**
     * The source end is a fixed world point. The arc is always marked propagating, which allows
     * jumps up to 16 blocks per frame.
     */
    public static void addWorldToAttachedArc(
            ClientLevel level,
            Vec3 sourceWorld,
            Entity target,
            Vec3 targetLocal,
            long seed,
            int segments,
            double displacement,
            int branches,
            int lifetimeTicks,
            float width
    ) {
        if (level == null
                || sourceWorld == null
                || target == null
                || target.level() != level
                || target.isRemoved()
        ) {
            return;
        }

        resetForLevel(level);

        add(
                level,
                ArcAnchor.world(sourceWorld),
                ArcAnchor.attached(target, targetLocal),
                seed,
                segments,
                displacement,
                branches,
                lifetimeTicks,
                width,
                true
        );
    }

    /**
     * Fixed displacement of 0.12 and no branches. Not propagating, so an end moving more than 4
     * blocks in one frame removes the arc.
     */
    public static void addGroundingArc(
            Entity source,
            Vec3 sourceLocal,
            Vec3 groundPoint,
            long seed,
            int segments,
            int lifetimeTicks,
            float width
    ) {
        if (source == null || groundPoint == null) {
            return;
        }

        if (!(source.level() instanceof ClientLevel level)) {
            return;
        }

        resetForLevel(level);

        add(
                level,
                ArcAnchor.attached(source, sourceLocal),
                ArcAnchor.world(groundPoint),
                seed,
                segments,
                0.12,
                0,
                lifetimeTicks,
                width,
                false
        );
    }

    public static void clear() {
        ACTIVE.clear();
        activeLevel = null;
    }

    public static void onRenderLevel(RenderLevelStageEvent event) {
        // Only this stage draws, so each arc is emitted once per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) {
            return;
        }

        // Skips buffer and camera work when nothing is queued.
        if (ACTIVE.isEmpty()) {
            return;
        }

        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel level = minecraft.level;

        if (level == null) {
            // No level means no world to draw in, so queued arcs are discarded.
            clear();
            return;
        }

        // Wipes the queue if the level changed since the arcs were added.
        resetForLevel(level);

        float partialTick = event.getPartialTick()
                .getGameTimeDeltaPartialTick(true);

        // Compared against each arc's absolute expiresAt tick.
        long gameTime = level.getGameTime();

        Camera camera = minecraft.gameRenderer.getMainCamera();
        Vec3 cameraPosition = camera.getPosition();

        // The camera look vector is copied into a Vec3 so the same vector type can be used in the
        // cross products.
        Vec3 cameraLook = new Vec3(
                camera.getLookVector().x,
                camera.getLookVector().y,
                camera.getLookVector().z
        );

        PoseStack poseStack = event.getPoseStack();
        MultiBufferSource.BufferSource bufferSource =
                minecraft.renderBuffers().bufferSource();

        // The lightning type takes position and color only, matching the addVertex and setColor
        // calls. It draws quads, so each group of four vertices emitted per segment forms one
        // face.
        RenderType renderType = RenderType.lightning();
        VertexConsumer consumer = bufferSource.getBuffer(renderType);

        // Arc points are world coordinates. Translating by minus the camera position makes them
        // camera-relative, and popPose below must pair with this push.
        poseStack.pushPose();
        poseStack.translate(
                -cameraPosition.x,
                -cameraPosition.y,
                -cameraPosition.z
        );

        Matrix4f matrix = poseStack.last().pose();

        Iterator<ActiveArc> iterator = ACTIVE.iterator();

        while (iterator.hasNext()) {
            ActiveArc arc = iterator.next();

            // Expiry is checked before the anchors are looked up, so expired arcs cost no entity
            // lookup.
            if (gameTime >= arc.expiresAt) {
                iterator.remove();
                continue;
            }

            Vec3 currentStart = arc.start.resolve(
                    level,
                    partialTick
            );

            Vec3 currentEnd = arc.end.resolve(
                    level,
                    partialTick
            );

            // A null end means the anchor entity is missing or removed.
            if (currentStart == null || currentEnd == null) {
                iterator.remove();
                continue;
            }

            // teleported also stores these positions as the new reference, so it must be called
            // exactly once per arc per frame.
            if (arc.teleported(currentStart, currentEnd)) {
                iterator.remove();
                continue;
            }

            // Fraction of lifetime left. With a lifetime of 6, 3 ticks elapsed and partialTick
            // 0.5, alpha is (6 − 3 − 0.5) / 6 ≈ 0.42.
            float alpha = Mth.clamp(
                    (arc.expiresAt - gameTime - partialTick)
                            / Math.max(1.0F, arc.lifetime),
                    0.0F,
                    1.0F
            );

            // Flicker swings between 0.56 and 1.0. The seed's low five bits shift the phase so
            // arcs do not pulse in step.
            float flicker = 0.78F + 0.22F * Mth.sin(
                    (gameTime + partialTick) * 4.7F
                            + (arc.seed & 31L)
            );

            // Glow pass: 2.5 times the width, peak alpha 72, in the cooler blue color.
            renderPath(
                    consumer,
                    matrix,
                    arc.path.leader(),
                    currentStart,
                    currentEnd,
                    arc.initialStart,
                    arc.initialEnd,
                    cameraPosition,
                    cameraLook,
                    arc.width * 2.5F,
                    (int) (72.0F * alpha * flicker),
                    false
            );

            // Core pass along the same leader at base width, peak alpha 235.
            renderPath(
                    consumer,
                    matrix,
                    arc.path.leader(),
                    currentStart,
                    currentEnd,
                    arc.initialStart,
                    arc.initialEnd,
                    cameraPosition,
                    cameraLook,
                    arc.width,
                    (int) (235.0F * alpha * flicker),
                    true
            );

            // Branches use 58% width and peak alpha 145. They are shifted by the same start and
            // end deltas as the leader.
            for (ElectricArcBranch branch : arc.path.branches()) {
                renderPath(
                        consumer,
                        matrix,
                        branch.points(),
                        currentStart,
                        currentEnd,
                        arc.initialStart,
                        arc.initialEnd,
                        cameraPosition,
                        cameraLook,
                        arc.width * 0.58F,
                        (int) (145.0F * alpha * flicker),
                        true
                );
            }
        }

        poseStack.popPose();

        // Flushes only the lightning buffer.
        bufferSource.endBatch(renderType);
    }

    private static void add(
            ClientLevel level,
            ArcAnchor start,
            ArcAnchor end,
            long seed,
            int segments,
            double displacement,
            int branches,
            int lifetimeTicks,
            float width,
            boolean propagating
    ) {
        // Partial tick 1.0 resolves entity anchors to their current-tick position. These points
        // are the reference that later movement is measured from.
        Vec3 initialStart = start.resolve(
                level,
                1.0F
        );

        Vec3 initialEnd = end.resolve(
                level,
                1.0F
        );

        if (initialStart == null || initialEnd == null) {
            return;
        }

        // Evicts the oldest arcs until one slot is free under the cap.
        while (ACTIVE.size() >= DEFINITION.performance().maxActiveArcs()) {
            ACTIVE.removeFirst();
        }

        // The path is built once in world space between the initial ends and never rebuilt. Later
        // frames only translate it.
        ElectricArcPath path = ElectricArcGenerator.generate(
                initialStart,
                initialEnd,
                seed,
                segments,
                displacement,
                branches
        );

        // Lifetime is kept within 2 to 10 ticks, so a request of 30 lives 10 ticks.
        int clampedLifetime = Math.clamp(
                lifetimeTicks,
                2,
                10
        );

        // Width is clamped to [0.006, 0.080] before storing.
        ACTIVE.addLast(
                new ActiveArc(
                        start,
                        end,
                        path,
                        initialStart,
                        initialEnd,
                        level.getGameTime() + clampedLifetime,
                        clampedLifetime,
                        Math.clamp(width, 0.006F, 0.080F),
                        seed,
                        propagating
                )
        );
    }

    /**
     * Draws one polyline as quads. Each point is offset by a blend of the start and end anchor
     * displacements, weighted by the point's index along the list. In a 5-point path, point 2 gets
     * the average of the two deltas, while the first and last points move exactly with their
     * anchors.
     */
    private static void renderPath(
            VertexConsumer consumer,
            Matrix4f matrix,
            List<Vec3> localPoints,
            Vec3 currentStart,
            Vec3 currentEnd,
            Vec3 initialStart,
            Vec3 initialEnd,
            Vec3 cameraPosition,
            Vec3 cameraLook,
            float width,
            int alpha,
            boolean hotCore
    ) {
        // Fewer than two points make no segment, and alpha 0 would be invisible.
        if (localPoints.size() < 2 || alpha <= 0) {
            return;
        }

        Vec3 startDelta = currentStart.subtract(initialStart);
        Vec3 endDelta = currentEnd.subtract(initialEnd);

        for (int index = 0; index < localPoints.size() - 1; index++) {
            double progressA =
                    index / (double) (localPoints.size() - 1);

            double progressB =
                    (index + 1) / (double) (localPoints.size() - 1);

            Vec3 pointA = localPoints.get(index).add(
                    startDelta.lerp(endDelta, progressA)
            );

            Vec3 pointB = localPoints.get(index + 1).add(
                    startDelta.lerp(endDelta, progressB)
            );

            Vec3 segment = pointB.subtract(pointA);

            // Degenerate segments are skipped because they have no direction to build a side
            // vector from.
            if (segment.lengthSqr() < 1.0E-8) {
                continue;
            }

            Vec3 center =
                    pointA.add(pointB).scale(0.5);

            // The side vector is perpendicular to both the segment and the line to the camera, so
            // the ribbon's face turns toward the viewer.
            Vec3 side = segment.cross(
                    cameraPosition.subtract(center)
            );

            if (side.lengthSqr() < 1.0E-8) {
                // If the camera lies on the segment's line, the look vector is used instead.
                side = segment.cross(cameraLook);
            }

            if (side.lengthSqr() < 1.0E-8) {
                // Last resort is a vertical offset of the same width.
                side = new Vec3(0.0, width, 0.0);
            } else {
                side = side.normalize().scale(width);
            }

            // The core color is near white (228,250,255) and the glow is blue (65,190,255).
            int red = hotCore ? 228 : 65;
            int green = hotCore ? 250 : 190;
            int blue = 255;

            // Order A−, A+, B+, B− walks the quad's edge so the four vertices form one face rather
            // than a crossed shape.
            consumer.addVertex(
                            matrix,
                            (float) (pointA.x - side.x),
                            (float) (pointA.y - side.y),
                            (float) (pointA.z - side.z)
                    )
                    .setColor(red, green, blue, alpha);

            consumer.addVertex(
                            matrix,
                            (float) (pointA.x + side.x),
                            (float) (pointA.y + side.y),
                            (float) (pointA.z + side.z)
                    )
                    .setColor(red, green, blue, alpha);

            consumer.addVertex(
                            matrix,
                            (float) (pointB.x + side.x),
                            (float) (pointB.y + side.y),
                            (float) (pointB.z + side.z)
                    )
                    .setColor(red, green, blue, alpha);

            consumer.addVertex(
                            matrix,
                            (float) (pointB.x - side.x),
                            (float) (pointB.y - side.y),
                            (float) (pointB.z - side.z)
                    )
                    .setColor(red, green, blue, alpha);
        }
    }

    /**
     * Any change of level object, such as a dimension switch or a rejoin, drops all queued arcs.
     */
    private static void resetForLevel(ClientLevel level) {
        if (activeLevel == level) {
            return;
        }

        ACTIVE.clear();
        activeLevel = level;
    }

    /**
     * Either attached to an entity by id, with a point in body fractions, or a fixed world point
     * marked by id −1. Storing the id means the entity is looked up again on every resolve.
     */
    private record ArcAnchor(
            int entityId,
            Vec3 localPoint,
            Vec3 worldPoint
    ) {
        private static ArcAnchor attached(
                Entity entity,
                Vec3 point
        ) {
            // A null point falls back to (0.5, 0.55, 0), the same default that
            // EntitySurfaceAttachmentResolver.choose returns.
            return new ArcAnchor(
                    entity.getId(),
                    point == null ? new Vec3(0.5, 0.55, 0.0) : point,
                    Vec3.ZERO
            );
        }

        private static ArcAnchor world(Vec3 point) {
            return new ArcAnchor(
                    -1,
                    Vec3.ZERO,
                    point
            );
        }

        private Vec3 resolve(
                ClientLevel level,
                float partialTick
        ) {
            if (entityId < 0) {
                return worldPoint;
            }

            Entity entity = level.getEntity(entityId);

            // Returning null makes add refuse the arc, or makes the render loop remove it.
            if (entity == null || entity.isRemoved()) {
                return null;
            }

            // Interpolates between the previous and current tick position so the arc end moves
            // smoothly between ticks.
            double x = Mth.lerp(
                    partialTick,
                    entity.xo,
                    entity.getX()
            );

            double y = Mth.lerp(
                    partialTick,
                    entity.yo,
                    entity.getY()
            );

            double z = Mth.lerp(
                    partialTick,
                    entity.zo,
                    entity.getZ()
            );

            // rotLerp takes the short way around, so yaw from 350 to 10 passes through 0 rather
            // than 180.
            double yawRadians = Math.toRadians(
                    Mth.rotLerp(
                            partialTick,
                            entity.yRotO,
                            entity.getYRot()
                    )
            );

            // x and z scale by the bounding box width and y by its height. At yaw 0, point (0.5,
            // 0.55, 0) on a 0.6 by 1.8 entity lands 0.3 to the side and 0.99 above the entity's y.
            double localX = localPoint.x * entity.getBbWidth();
            double localZ = localPoint.z * entity.getBbWidth();

            // Rotates the local offset around the vertical axis by the interpolated yaw.
            double rotatedX = localX * Math.cos(yawRadians)
                    - localZ * Math.sin(yawRadians);

            double rotatedZ = localX * Math.sin(yawRadians)
                    + localZ * Math.cos(yawRadians);

            return new Vec3(
                    x + rotatedX,
                    y + localPoint.y * entity.getBbHeight(),
                    z + rotatedZ
            );
        }
    }

    /**
     * Mutable per-arc state. Only lastStart and lastEnd change after construction.
     */
    private static final class ActiveArc {
        private final ArcAnchor start;
        private final ArcAnchor end;
        private final ElectricArcPath path;

        /**
         * Positions the path was generated between, used to measure how far each end has moved.
         */
        private final Vec3 initialStart;
        private final Vec3 initialEnd;

        /**
         * Absolute game tick at which the arc is removed.
         */
        private final long expiresAt;
        private final int lifetime;
        private final float width;
        private final long seed;
        private final boolean propagating;

        private Vec3 lastStart;
        private Vec3 lastEnd;

        private ActiveArc(
                ArcAnchor start,
                ArcAnchor end,
                ElectricArcPath path,
                Vec3 initialStart,
                Vec3 initialEnd,
                long expiresAt,
                int lifetime,
                float width,
                long seed,
                boolean propagating
        ) {
            this.start = start;
            this.end = end;
            this.path = path;
            this.initialStart = initialStart;
            this.initialEnd = initialEnd;
            // Seeding the last positions with the initial ones makes the first jump check measure
            // from the moment of creation.
            this.lastStart = initialStart;
            this.lastEnd = initialEnd;
            this.expiresAt = expiresAt;
            this.lifetime = lifetime;
            this.width = width;
            this.seed = seed;
            this.propagating = propagating;
        }

        private boolean teleported(
                Vec3 currentStart,
                Vec3 currentEnd
        ) {
            // Propagating arcs tolerate 16 blocks of movement per frame, others 4. A
            // non-propagating end moving 5 blocks gives a squared distance of 25, which is over
            // 16, so the arc is dropped.
            double maxDistance = propagating ? 16.0 : 4.0;

            boolean teleported =
                    currentStart.distanceToSqr(lastStart)
                            > maxDistance * maxDistance
                            || currentEnd.distanceToSqr(lastEnd)
                            > maxDistance * maxDistance;

            lastStart = currentStart;
            lastEnd = currentEnd;

            return teleported;
        }
    }
}
