/*
 * Turns a BlastShockwave into points spaced evenly by angle around its center in the plane facing
 * a normal, each radius varied by seeded noise scaled by the wave's distortion.
 */
package dev.denis1888.arsenalstation.vfx.shockwave;

import dev.denis1888.arsenalstation.vfx.VfxMath;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.phys.Vec3;

public final class BlastWaveGenerator {
    private BlastWaveGenerator() {
    }

    public static List<Vec3> generateDistortedRing(
            BlastShockwave wave,
            Vec3 normal,
            boolean broken
    ) {
        // A missing or zero normal falls back to world up.
        Vec3 n = normal == null || normal.lengthSqr() < 1.0E-8D
                ? new Vec3(0.0D, 1.0D, 0.0D) : normal.normalize();
        List<Vec3> points = new ArrayList<>(wave.segmentCount());
        for (int i = 0; i < wave.segmentCount(); i++) {
            // A broken ring skips each index where (7i + seed) mod 11 is below 3, dropping about
            // three of every eleven points; the cast keeps only the seed's low 32 bits.
            if (broken && Math.floorMod(i * 7 + (int) wave.seed(), 11) < 3) {
                continue;
            }
            double angle = Math.PI * 2.0D * i / wave.segmentCount();
            // The 1009 index shift gives broken rings different noise from intact rings of the
            // same seed.
            double noise = VfxMath.seededNoise(wave.seed(), i + (broken ? 1009 : 0));
            double radius = wave.maximumRadius() * (1.0D + noise * wave.distortion());
            points.add(VfxMath.pointOnRing(wave.center(), n, radius, angle));
        }
        return List.copyOf(points);
    }
}
