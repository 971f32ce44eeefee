/*
 * Describes one expanding blast ring; the constructor replaces a null center and clamps radius,
 * segment count, distortion and lifetime into fixed ranges.
 */
package dev.denis1888.arsenalstation.vfx.shockwave;

import net.minecraft.world.phys.Vec3;

public record BlastShockwave(
        Vec3 center,
        double maximumRadius,
        long seed,
        int segmentCount,
        double distortion,
        int lifetimeTicks
) {
    public static final int MIN_SEGMENTS = 12;
    public static final int MAX_SEGMENTS = 48;

    public BlastShockwave {
        if (center == null) {
            center = Vec3.ZERO;
        }
        maximumRadius = Math.clamp(maximumRadius, 0.1D, 64.0D);
        segmentCount = Math.clamp(segmentCount, MIN_SEGMENTS, MAX_SEGMENTS);
        distortion = Math.clamp(distortion, 0.0D, 0.16D);
        lifetimeTicks = Math.clamp(lifetimeTicks, 3, 20);
    }
}
