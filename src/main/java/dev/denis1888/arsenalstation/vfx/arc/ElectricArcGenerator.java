/*
 * Builds a jagged lightning path from start to end, plus up to three side branches, all from one
 * RandomSource seeded by the caller. The same arguments therefore give the same path, as long as
 * the order of random draws stays the same. Interior leader points are pushed off the straight
 * line along two perpendicular axes, under a sine envelope that pins both ends. Each branch starts
 * at an interior leader point and leans outward and forward.
 */
package dev.denis1888.arsenalstation.vfx.arc;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

public final class ElectricArcGenerator {

    /**
     * Bounds used to clamp the requested segment and branch counts.
     */
    public static final int MIN_SEGMENTS = 3;
    public static final int MAX_SEGMENTS = 18;
    public static final int MAX_BRANCHES = 3;

    private ElectricArcGenerator() {
    }

    public static ElectricArcPath generate(Vec3 start,
                                           Vec3 end,
                                           long seed,
                                           int requestedSegments,
                                           double requestedDisplacement,
                                           int requestedBranches) {
        // A null start becomes the origin, and a null end becomes the start, giving a zero-length
        // arc.
        Vec3 safeStart = start == null ? Vec3.ZERO : start;
        Vec3 safeEnd = end == null ? safeStart : end;
        int segments = Math.clamp(requestedSegments, MIN_SEGMENTS, MAX_SEGMENTS);
        int branchLimit = Math.clamp(requestedBranches, 0, MAX_BRANCHES);
        double length = safeStart.distanceTo(safeEnd);
        // Displacement is capped at 48% of the arc length, but the cap is at least 0.04 so short
        // arcs still jitter; a length of 2 caps it at 0.96.
        double displacement = Math.clamp(
                requestedDisplacement,
                0.0D,
                Math.max(0.04D, length * 0.48D)
        );
        RandomSource random = RandomSource.create(seed);
        Vec3 direction = safeEnd.subtract(safeStart);
        if (direction.lengthSqr() < 1.0E-8D) {
            direction = new Vec3(0.0D, 1.0D, 0.0D);
        }
        direction = direction.normalize();
        // The first axis is random for each seed, so arcs between the same points twist
        // differently.
        Vec3 firstAxis = perpendicular(direction, random);
        Vec3 secondAxis = direction.cross(firstAxis).normalize();

        List<Vec3> leader = new ArrayList<>(segments + 1);
        for (int index = 0; index <= segments; index++) {
            double progress = (double) index / segments;
            if (index == 0) {
                leader.add(safeStart);
                continue;
            }
            if (index == segments) {
                leader.add(safeEnd);
                continue;
            }
            // The envelope is 0 at the ends and 1 at the middle; with 4 segments, points 1, 2 and
            // 3 get 0.71, 1 and 0.71 of the displacement.
            double envelope = Math.sin(Math.PI * progress);
            double firstOffset = (random.nextDouble() * 2.0D - 1.0D) * displacement * envelope;
            // Scaling by 0.55 flattens the second axis, so the jitter is wider in one plane.
            double secondOffset = (random.nextDouble() * 2.0D - 1.0D)
                    * displacement
                    * envelope
                    * 0.55D;
            leader.add(safeStart
                    .lerp(safeEnd, progress)
                    .add(firstAxis.scale(firstOffset))
                    .add(secondAxis.scale(secondOffset)));
        }

        List<ElectricArcBranch> branches = new ArrayList<>(branchLimit);
        for (int branchIndex = 0; branchIndex < branchLimit; branchIndex++) {
            // The first branch is always made; each later one survives only when its float draw is
            // at most 0.68.
            if (branchIndex > 0 && random.nextFloat() > 0.68F) {
                continue;
            }
            // The anchor is always an interior leader point, from 1 to segments - 1; 3 segments
            // give index 1 or 2.
            int anchorIndex = 1 + random.nextInt(Math.max(1, segments - 1));
            Vec3 anchor = leader.get(anchorIndex);
            Vec3 outward = perpendicular(direction, random);
            // Branch length is 8%–21% of the arc length, at least 0.08; an arc of length 2 gives
            // 0.16–0.42.
            double branchLength = Math.max(0.08D, length * (0.08D + random.nextDouble() * 0.13D));
            int branchSegments = 2 + random.nextInt(4);
            Vec3 branchEnd = anchor
                    .add(outward.scale(branchLength))
                    .add(direction.scale(branchLength * 0.24D));
            List<Vec3> points = new ArrayList<>(branchSegments + 1);
            points.add(anchor);
            for (int index = 1; index < branchSegments; index++) {
                double progress = (double) index / branchSegments;
                // The wobble is perpendicular to the branch, up to 18% of its length, and fades to
                // 0 at both ends.
                Vec3 wobble = perpendicular(outward, random)
                        .scale(
                                (random.nextDouble() * 2.0D - 1.0D)
                                        * branchLength
                                        * 0.18D
                                        * Math.sin(Math.PI * progress)
                        );
                points.add(anchor.lerp(branchEnd, progress).add(wobble));
            }
            points.add(branchEnd);
            branches.add(new ElectricArcBranch(points));
        }
        return new ElectricArcPath(leader, branches);
    }

    /**
     * Crosses the direction with a random vector, falling back to up or X when that cross nearly
     * vanishes; a null or zero direction counts as up, and the result has unit length.
     */
    public static Vec3 perpendicular(Vec3 direction, RandomSource random) {
        Vec3 normalized = direction == null || direction.lengthSqr() < 1.0E-8D
                ? new Vec3(0.0D, 1.0D, 0.0D)
                : direction.normalize();
        Vec3 candidate = normalized.cross(new Vec3(
                random.nextDouble() * 2.0D - 1.0D,
                random.nextDouble() * 2.0D - 1.0D,
                random.nextDouble() * 2.0D - 1.0D
        ));
        if (candidate.lengthSqr() < 1.0E-8D) {
            candidate = normalized.cross(Math.abs(normalized.y) < 0.9D
                    ? new Vec3(0.0D, 1.0D, 0.0D)
                    : new Vec3(1.0D, 0.0D, 0.0D));
        }
        return candidate.normalize();
    }
}
