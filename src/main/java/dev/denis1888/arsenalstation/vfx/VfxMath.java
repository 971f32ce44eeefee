/*
 * Static helpers that turn stack counts into bounded 0–1 visual intensities and 1–4 tiers, and
 * that sample points and directions for particle effects. Each tier method scales its matching
 * intensity by four and rounds up. Cold, magnetic and blast intensities are normalized so a full
 * build-up reaches 1. The sampling methods draw only from the RandomSource or seed they are given
 * and keep no state, so a seeded generator repeats its shapes.
 */
package dev.denis1888.arsenalstation.vfx;

import dev.denis1888.arsenalstation.stats.arsenal.WarframeStatusMechanics;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class VfxMath {

    /**
     * Rates for the curves 1 - exp(-stacks * scale): a larger scale nears 1 in fewer stacks, so
     * heat rises fastest and cold slowest.
     */
    private static final double HEAT_INTENSITY_SCALE = 0.28D;
    private static final double COLD_INTENSITY_SCALE = 0.22D;
    private static final double ELECTRICITY_INTENSITY_SCALE = 0.24D;
    private static final double MAGNETIC_INTENSITY_SCALE = 0.26D;

    private VfxMath() {}

    /**
     * Clamps to [0, 1], then applies 3t² - 2t³, which is flat at both ends; 0.25 maps to 0.15625
     * and 0.5 stays 0.5.
     */
    public static double smoothStep(double progress) {
        double clamped = Math.clamp(progress, 0.0D, 1.0D);
        return clamped * clamped * (3.0D - 2.0D * clamped);
    }

    public static double heatIntensity(int heatStacks) {
        if (heatStacks <= 0) {
            return 0.0D;
        }

        // This curve only approaches 1: one stack gives about 0.24 and five give about 0.75.
        double raw = 1.0D - Math.exp(-heatStacks * HEAT_INTENSITY_SCALE);
        return Math.clamp(raw, 0.0D, 1.0D);
    }

    public static int heatVisualTier(int heatStacks) {
        if (heatStacks <= 0) {
            return 0;
        }

        double intensity = heatIntensity(heatStacks);
        // Intensity is split into quarters and rounded up, so any positive count shows at least
        // tier 1; 2 heat stacks give ceil(1.71) = 2, and 5 give ceil(3.01) = 4.
        return Math.clamp((int) Math.ceil(intensity * 4.0D), 1, 4);
    }

    public static double electricityIntensity(int electricityStacks) {
        if (electricityStacks <= 0) {
            return 0.0D;
        }

        double raw = 1.0D - Math.exp(-electricityStacks * ELECTRICITY_INTENSITY_SCALE);
        return Math.clamp(raw, 0.0D, 1.0D);
    }

    public static int electricityVisualTier(int electricityStacks) {
        if (electricityStacks <= 0) {
            return 0;
        }

        double intensity = electricityIntensity(electricityStacks);
        return Math.clamp((int) Math.ceil(intensity * 4.0D), 1, 4);
    }

    public static double magneticIntensity(int magneticCurrentStacks) {
        if (magneticCurrentStacks <= 0) {
            return 0.0D;
        }

        // Stacks above 10 are capped, and dividing by the 10-stack value makes 10 stacks reach
        // exactly 1; 5 stacks give 0.727 / 0.926 ≈ 0.79, which is tier 4.
        double maximum = 1.0D - Math.exp(-10.0D * MAGNETIC_INTENSITY_SCALE);
        double raw = 1.0D - Math.exp(-Math.clamp(magneticCurrentStacks, 0, 10) * MAGNETIC_INTENSITY_SCALE);
        return Math.clamp(raw / maximum, 0.0D, 1.0D);
    }

    public static int magneticVisualTier(int magneticCurrentStacks) {
        if (magneticCurrentStacks <= 0) {
            return 0;
        }

        double intensity = magneticIntensity(magneticCurrentStacks);
        return Math.clamp((int) Math.ceil(intensity * 4.0D), 1, 4);
    }

    public static double coldIntensity(int currentColdStacks, int thresholdColdStacks) {
        if (currentColdStacks <= 0 || thresholdColdStacks <= 0) {
            return 0.0D;
        }

        // Stacks past the threshold count as the threshold, so reaching it gives 1; with threshold
        // 10, 2 stacks give 0.356 / 0.889 ≈ 0.40, which is tier 2.
        int current = Math.clamp(currentColdStacks, 0, thresholdColdStacks);
        double maximum = 1.0D - Math.exp(-thresholdColdStacks * COLD_INTENSITY_SCALE);
        double raw = 1.0D - Math.exp(-current * COLD_INTENSITY_SCALE);
        return Math.clamp(raw / maximum, 0.0D, 1.0D);
    }

    public static int coldVisualTier(int currentColdStacks,
                                     int thresholdColdStacks,
                                     boolean frozen) {
        // Zero stacks return 0 even when frozen. Otherwise frozen gives tier 5, the only value
        // above 1–4. A non-positive threshold gives intensity 0, which the clamp lifts to tier 1.
        if (currentColdStacks <= 0) {
            return 0;
        }

        if (frozen) {
            return 5;
        }

        double intensity = coldIntensity(currentColdStacks, thresholdColdStacks);
        return Math.clamp((int) Math.ceil(intensity * 4.0D), 1, 4);
    }

    public static double frostCoverage(int currentColdStacks,
                                       int thresholdColdStacks,
                                       boolean frozen) {
        if (currentColdStacks <= 0) {
            return 0.0D;
        }

        if (frozen) {
            return 0.88D;
        }

        // Intensity maps linearly onto 0.08–0.76, and the lower clamp lifts weak chill to 0.10;
        // frozen targets jump to a fixed 0.88.
        return Math.clamp(
                0.08D + coldIntensity(currentColdStacks, thresholdColdStacks) * 0.68D,
                0.10D,
                0.78D
        );
    }

    public static double blastIntensity(int currentBlastStacks, int thresholdBlastStacks) {
        if (currentBlastStacks <= 0 || thresholdBlastStacks <= 0) {
            return 0.0D;
        }

        int current = Math.clamp(currentBlastStacks, 0, thresholdBlastStacks);

        // Capped stacks over the threshold go through smoothStep, so the build-up starts slowly;
        // with threshold 4, stacks 1, 2 and 3 give 0.16, 0.5 and 0.84, which are tiers 1, 2 and 4.
        return smoothStep((double) current / thresholdBlastStacks);
    }

    public static int blastVisualTier(int currentBlastStacks, int thresholdBlastStacks) {
        if (currentBlastStacks <= 0 || thresholdBlastStacks <= 0) {
            return 0;
        }

        double intensity = blastIntensity(currentBlastStacks, thresholdBlastStacks);
        return Math.clamp((int) Math.ceil(intensity * 4.0D), 1, 4);
    }

    public static double blastFuseUrgency(int remainingFuseTicks) {
        // Negative ticks count as 0 and ticks above BLAST_FUSE count as a full fuse; urgency is 0
        // at a full fuse and 1 when it runs out.
        double remaining = Math.clamp(remainingFuseTicks, 0, WarframeStatusMechanics.BLAST_FUSE)
                / (double) WarframeStatusMechanics.BLAST_FUSE;

        return 1.0D - smoothStep(remaining);
    }

    public static int blastFusePulseInterval(int remainingFuseTicks) {
        double urgency = blastFuseUrgency(remainingFuseTicks);

        // The interval shrinks from 12 to 3 as urgency rises; at half fuse the urgency is 0.5, so
        // 12 - 4.5 = 7.5 rounds to 8.
        return Math.clamp((int) Math.round(12.0D - 9.0D * urgency), 3, 12);
    }

    public static Vec3 randomPointOnBoundingBoxSurface(RandomSource random,
                                                       AABB bounds,
                                                       double minHeightFraction,
                                                       double maxHeightFraction) {
        // The fractions may come in either order; they are sorted and clamped into [0, 1], so the
        // band is never inverted.
        double minFraction = Math.clamp(Math.min(minHeightFraction, maxHeightFraction), 0.0D, 1.0D);
        double maxFraction = Math.clamp(Math.max(minHeightFraction, maxHeightFraction), minFraction, 1.0D);
        double y = bounds.minY
                + bounds.getYsize() * (minFraction + random.nextDouble() * (maxFraction - minFraction));
        double width = Math.max(0.000001D, bounds.getXsize());
        double depth = Math.max(0.000001D, bounds.getZsize());
        // This walks the horizontal perimeter, so each side face is picked in proportion to its
        // edge length, and the top and bottom faces are never picked. A box 1 wide and 3 deep
        // sends 6 of every 8 points to the X faces.
        double selected = random.nextDouble() * (width + depth) * 2.0D;

        if (selected < depth) {
            return new Vec3(bounds.minX, y, randomBetween(random, bounds.minZ, bounds.maxZ));
        }
        if (selected < depth * 2.0D) {
            return new Vec3(bounds.maxX, y, randomBetween(random, bounds.minZ, bounds.maxZ));
        }
        if (selected < depth * 2.0D + width) {
            return new Vec3(randomBetween(random, bounds.minX, bounds.maxX), y, bounds.minZ);
        }
        return new Vec3(randomBetween(random, bounds.minX, bounds.maxX), y, bounds.maxZ);
    }

    public static List<Vec3> generateStableSurfacePoints(long seed,
                                                         AABB normalizedBounds,
                                                         int maximumPoints) {
        // At most 64 points, and a negative count gives an empty list. A fresh generator from the
        // seed makes the same seed and bounds yield the same unmodifiable list, with points at
        // 8%–96% of the height.
        int count = Math.clamp(maximumPoints, 0, 64);
        RandomSource random = RandomSource.create(seed);
        List<Vec3> points = new ArrayList<>(count);
        for (int index = 0; index < count; index++) {
            points.add(randomPointOnBoundingBoxSurface(random, normalizedBounds, 0.08D, 0.96D));
        }
        return List.copyOf(points);
    }

    public static Vec3 randomPointInEllipsoid(RandomSource random,
                                              double radiusX,
                                              double radiusY,
                                              double radiusZ) {
        double x;
        double y;
        double z;

        // Rejection sampling keeps cube points inside the unit ball, about 52% of tries; scaling
        // each axis keeps the spread uniform in the ellipsoid.
        do {
            x = random.nextDouble() * 2.0D - 1.0D;
            y = random.nextDouble() * 2.0D - 1.0D;
            z = random.nextDouble() * 2.0D - 1.0D;
        } while (x * x + y * y + z * z > 1.0D);

        return new Vec3(x * radiusX, y * radiusY, z * radiusZ);
    }

    public static Vec3 randomUnitVector(RandomSource random) {
        // A uniform height and a uniform angle spread directions evenly over the sphere, because
        // every height band has equal area.
        double y = random.nextDouble() * 2.0D - 1.0D;
        double angle = random.nextDouble() * Math.PI * 2.0D;
        double horizontal = Math.sqrt(Math.max(0.0D, 1.0D - y * y));
        return new Vec3(Math.cos(angle) * horizontal, y, Math.sin(angle) * horizontal);
    }

    public static Vec3 pointOnRing(Vec3 center,
                                   Vec3 axis,
                                   double radius,
                                   double angle) {
        // A near-zero axis falls back to straight up. For a near-vertical axis, crossing with up
        // would almost vanish, so X becomes the tangent; for an up axis, angle 0 lands at +X and
        // π/2 at -Z.
        Vec3 normal = axis.lengthSqr() < 0.00000001D ? new Vec3(0.0D, 1.0D, 0.0D) : axis.normalize();
        Vec3 tangent = Math.abs(normal.y) < 0.99D
                ? normal.cross(new Vec3(0.0D, 1.0D, 0.0D)).normalize()
                : new Vec3(1.0D, 0.0D, 0.0D);
        Vec3 bitangent = normal.cross(tangent).normalize();
        return center
                .add(tangent.scale(Math.cos(angle) * radius))
                .add(bitangent.scale(Math.sin(angle) * radius));
    }

    public static Vec3 visualWind(Vec3 entityVelocity,
                                  Vec3 ambientDrift,
                                  double motionCompensation,
                                  double maximumSpeed) {
        Vec3 wind = entityVelocity.scale(-Math.max(0.0D, motionCompensation)).add(ambientDrift);
        double cap = Math.max(0.0D, maximumSpeed);
        // Velocity, negated and scaled by the compensation, plus drift; a cap of 0 or less
        // disables the limit. Velocity (0.4, 0, 0), compensation 0.5, drift (0, 0.05, 0) and cap
        // 0.1 give about (-0.097, 0.024, 0).
        return wind.lengthSqr() > cap * cap && cap > 0.0D ? wind.normalize().scale(cap) : wind;
    }

    // SplitMix64-style mixing of seed and sample, mapped to [-1, 1).
    public static double seededNoise(long seed, int sample) {
        // The same seed and sample always give the same value, so noise can be indexed without
        // state; long overflow wraps deterministically.
        long value = seed + 0x9E3779B97F4A7C15L * sample;
        value = (value ^ (value >>> 30)) * 0xBF58476D1CE4E5B9L;
        value = (value ^ (value >>> 27)) * 0x94D049BB133111EBL;
        value = value ^ (value >>> 31);
        // Keeps the top 53 bits, scales them into [0, 1), then stretches the result to [-1, 1).
        return (value >>> 11) * 0x1.0p-53 * 2.0D - 1.0D;
    }

    private static double randomBetween(RandomSource random, double min, double max) {
        return min + random.nextDouble() * (max - min);
    }

}
