/*
 * Builds seeded polylines for magnetic field effects: either a cubic Bezier arc from a start to an
 * end point, bent along a normal and rippled sideways, or a partial elliptical orbit around an
 * axis. Every input is first sanitized and clamped, so any arguments yield segments + 1 points.
 * One seed drives all variation through mix and signed, so identical arguments always reproduce
 * the same line. Each result is wrapped in a MagneticFieldLine whose stride, offset and polarity
 * decide which segments are hidden.
 */
package dev.denis1888.arsenalstation.vfx.field;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.phys.Vec3;

public final class MagneticFieldGenerator {
    public static final int MIN_SEGMENTS = 6;
    public static final int MAX_SEGMENTS = 24;

    private MagneticFieldGenerator() {
    }

    public static MagneticFieldLine generateFieldLine(
            Vec3 requestedStart,
            Vec3 requestedEnd,
            Vec3 requestedNormal,
            long seed,
            int requestedSegments,
            double requestedCurvature
    ) {
        Vec3 start = finite(requestedStart);
        Vec3 end = finite(requestedEnd);
        Vec3 delta = end.subtract(start);
        // A near-zero span would give no usable direction, so a tiny x step stands in for it.
        if (delta.lengthSqr() < 1.0E-8D) {
            delta = new Vec3(0.01D, 0.0D, 0.0D);
        }
        Vec3 direction = delta.normalize();
        Vec3 normal = finite(requestedNormal);
        // Subtracts the part of the normal lying along the direction, leaving it perpendicular.
        normal = normal.subtract(direction.scale(normal.dot(direction)));
        // When the normal was zero or parallel to the line, a world axis is crossed in instead:
        // up, unless the line is nearly vertical (|y| at least 0.85), where up would itself be
        // almost parallel.
        if (normal.lengthSqr() < 1.0E-8D) {
            Vec3 reference = Math.abs(direction.y) < 0.85D
                    ? new Vec3(0.0D, 1.0D, 0.0D) : new Vec3(1.0D, 0.0D, 0.0D);
            normal = direction.cross(reference);
        }
        normal = normal.normalize();
        // Direction, normal and binormal now form an orthonormal frame used for every offset
        // below.
        Vec3 binormal = direction.cross(normal).normalize();
        int segments = Math.clamp(requestedSegments, MIN_SEGMENTS, MAX_SEGMENTS);
        double curvature = Math.clamp(finite(requestedCurvature), 0.04D, 1.2D);
        // The clamped length only scales the bends. For curvature 0.5 and length 2, control1 sits
        // 0.5 * 2 * 0.62 = 0.62 off the line along the normal.
        double length = Math.clamp(delta.length(), 0.05D, 4.0D);
        // Negative polarity flips control2 to the other side of the line, turning a single bow
        // into an S shape.
        int polarity = (mix(seed) & 1L) == 0L ? 1 : -1;
        // signed gives a value in [-1, 1), so the two control points are pushed opposite ways
        // along the binormal by up to 18% of curvature times length.
        double lateralBias = signed(seed, 1) * curvature * length * 0.18D;

        Vec3 control1 = start
                .add(delta.scale(0.28D))
                .add(normal.scale(curvature * length * 0.62D))
                .add(binormal.scale(lateralBias));
        Vec3 control2 = start
                .add(delta.scale(0.72D))
                .add(normal.scale(curvature * length * 0.48D * polarity))
                .add(binormal.scale(-lateralBias * 0.75D));
        // Amplitude is capped at 0.10; for length 1 it is 0.045 times a factor from 0.45 to 1, so
        // 0.02 to 0.045.
        double wave = Math.min(0.10D, length * 0.045D)
                * (0.45D + Math.abs(signed(seed, 2)) * 0.55D);
        double phase = signed(seed, 3) * Math.PI;
        List<Vec3> points = new ArrayList<>(segments + 1);
        for (int i = 0; i <= segments; i++) {
            // Both endpoints are stored exactly rather than evaluated, so the line meets its
            // targets with no ripple.
            if (i == 0) {
                points.add(start);
                continue;
            }
            if (i == segments) {
                points.add(end);
                continue;
            }
            double t = (double) i / segments;
            double inverse = 1.0D - t;
            // Cubic Bernstein weights of start, control1, control2 and end; they sum to 1 for
            // every t.
            Vec3 point = start.scale(inverse * inverse * inverse)
                    .add(control1.scale(3.0D * inverse * inverse * t))
                    .add(control2.scale(3.0D * inverse * t * t))
                    .add(end.scale(t * t * t));
            // sin(pi t) is 0 at both ends and 1 in the middle, fading the ripple out toward the
            // endpoints.
            double envelope = Math.sin(Math.PI * t);
            point = point.add(binormal.scale(
                    Math.sin(t * Math.PI * 2.0D * 1.5D + phase) * wave * envelope));
            points.add(point);
        }
        // Stride is 4 to 7 and the offset lies in [0, stride); stride 5 with offset 2 hides
        // segments 2, 7, 12 and so on.
        int breakStride = 4 + (int) Math.floorMod(mix(seed ^ 0x5A17L), 4L);
        int breakOffset = Math.floorMod(mix(seed ^ 0x1F3DL), breakStride);
        return new MagneticFieldLine(points, breakStride, breakOffset, polarity);
    }

    public static MagneticFieldLine generateBrokenOrbit(
            Vec3 requestedCenter,
            Vec3 requestedAxis,
            double requestedRadiusX,
            double requestedRadiusY,
            double startAngle,
            double requestedArcLength,
            long seed,
            int requestedSegments
    ) {
        Vec3 center = finite(requestedCenter);
        Vec3 axis = finite(requestedAxis);
        if (axis.lengthSqr() < 1.0E-8D) {
            axis = new Vec3(0.0D, 1.0D, 0.0D);
        }
        axis = axis.normalize();
        // Picks a tangent perpendicular to the axis: cross with up, or, for a near-vertical axis,
        // the x axis with its axial part removed.
        Vec3 tangent = Math.abs(axis.y) < 0.9D
                ? axis.cross(new Vec3(0.0D, 1.0D, 0.0D)).normalize()
                : new Vec3(1.0D, 0.0D, 0.0D).subtract(axis.scale(axis.x)).normalize();
        Vec3 bitangent = axis.cross(tangent).normalize();
        double radiusX = Math.clamp(Math.abs(finite(requestedRadiusX)), 0.02D, 4.0D);
        double radiusY = Math.clamp(Math.abs(finite(requestedRadiusY)), 0.02D, 4.0D);
        // The sweep stays between 0.35 and 1.84 half-turns, so the orbit is never a closed circle.
        double arcLength = Math.clamp(
                Math.abs(finite(requestedArcLength)),
                Math.PI * 0.35D,
                Math.PI * 1.84D
        );
        int segments = Math.clamp(requestedSegments, MIN_SEGMENTS, MAX_SEGMENTS);
        List<Vec3> points = new ArrayList<>(segments + 1);
        for (int i = 0; i <= segments; i++) {
            double progress = (double) i / segments;
            double angle = startAngle + arcLength * progress;
            // Stretches only the tangent radius by up to 8% twice per turn, with a seed-chosen
            // phase.
            double warp = 1.0D + 0.08D * Math.sin(angle * 2.0D + signed(seed, 4) * Math.PI);
            points.add(center
                    .add(tangent.scale(Math.cos(angle) * radiusX * warp))
                    .add(bitangent.scale(Math.sin(angle) * radiusY)));
        }
        // The break stride comes from the mixed seed; bit 0 of the raw seed decides polarity.
        int stride = 4 + (int) Math.floorMod(mix(seed ^ 0xB17L), 4L);
        return new MagneticFieldLine(points, stride, Math.floorMod(seed, stride),
                (seed & 1L) == 0L ? 1 : -1);
    }

    /**
     * A null vector becomes zero and each non-finite component becomes 0.
     */
    private static Vec3 finite(Vec3 value) {
        if (value == null) {
            return Vec3.ZERO;
        }
        return new Vec3(finite(value.x), finite(value.y), finite(value.z));
    }

    private static double finite(double value) {
        return Double.isFinite(value) ? value : 0.0D;
    }

    private static double signed(long seed, int channel) {
        // Each channel shifts the seed by a different multiple of the constant before mixing,
        // giving independent values from one seed.
        long value = mix(seed + (channel * 0x9E3779B97F4A7C15L));
        // The top 53 bits form a double in [0, 1), which is then mapped to [-1, 1).
        return (value >>> 11) * 0x1.0p-53D * 2.0D - 1.0D;
    }

    /**
     * Alternating xor-shifts and multiplications spread every input bit across the whole output.
     */
    private static long mix(long value) {
        value = (value ^ (value >>> 30)) * 0xBF58476D1CE4E5B9L;
        value = (value ^ (value >>> 27)) * 0x94D049BB133111EBL;
        return value ^ (value >>> 31);
    }
}
