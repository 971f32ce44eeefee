/*
 * Picks points on an entity's body in a normalized frame, where x and z are fractions of body
 * width centred on zero and y runs from 0 to 1 over body height. Points come from a seeded set on
 * that box, or from projecting a world direction onto its side walls.
 */
package dev.denis1888.arsenalstation.client.vfx;

import dev.denis1888.arsenalstation.vfx.VfxMath;

import java.util.List;

import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class EntitySurfaceAttachmentResolver {
    private static final AABB NORMALIZED_BODY = new AABB(-0.5, 0, -0.5, 0.5, 1, 0.5);

    private EntitySurfaceAttachmentResolver() {
    }

    public static List<Vec3> stablePoints(long seed, int count) {
        return VfxMath.generateStableSurfacePoints(seed, NORMALIZED_BODY, count);
    }

    public static Vec3 choose(
            List<Vec3> stablePoints,
            RandomSource random,
            Vec3 avoidPoint
    ) {
        if (stablePoints == null || stablePoints.isEmpty()) {
            // Fallback point on the +x face, just above mid height.
            return new Vec3(0.5, 0.55, 0.0);
        }
        Vec3 selected = stablePoints.get(random.nextInt(stablePoints.size()));
        if (avoidPoint == null || stablePoints.size() == 1) {
            return selected;
        }
        // Rerolls at most four times while the pick is within about 0.35 (squared distance 0.12)
        // of avoidPoint, so a close point can still be returned. A one-point list skips this at
        // the check above, since rerolling could not change the result.
        for (int attempt = 0; attempt < 4 && selected.distanceToSqr(avoidPoint) < 0.12; attempt++) {
            selected = stablePoints.get(random.nextInt(stablePoints.size()));
        }
        return selected;
    }

    public static Vec3 facingPoint(
            Vec3 worldDirectionFromEntityToSource,
            float entityYaw,
            RandomSource random
    ) {
        Vec3 direction = worldDirectionFromEntityToSource == null
                || worldDirectionFromEntityToSource.lengthSqr() < 1.0E-8
                ? new Vec3(1.0, 0.0, 0.0)
                : worldDirectionFromEntityToSource.normalize();
        double radians = Math.toRadians(entityYaw);
        // Applies the inverse of the yaw rotation that ArcAnchor.resolve uses. This turns the
        // world direction into the entity's local frame.
        double localX = direction.x * Math.cos(radians) + direction.z * Math.sin(radians);
        double localZ = -direction.x * Math.sin(radians) + direction.z * Math.cos(radians);
        // Scales the vector so its larger horizontal component reaches 0.5, which puts it on a
        // side wall. For example, direction (1,0,1) at yaw 0 normalizes to about (0.707,0,0.707),
        // so the scale is about 0.707 and the result is x = z = 0.5, a corner. The 1.0E-6 floor
        // covers a vertical direction, which then lands at x = z = 0.
        double scale = 0.5 / Math.max(1.0E-6, Math.max(Math.abs(localX), Math.abs(localZ)));
        double x = Math.clamp(localX * scale, -0.5, 0.5);
        double z = Math.clamp(localZ * scale, -0.5, 0.5);
        // Height is random in [0.36, 0.78).
        double y = 0.36 + random.nextDouble() * 0.42;
        return new Vec3(x, y, z);
    }
}
