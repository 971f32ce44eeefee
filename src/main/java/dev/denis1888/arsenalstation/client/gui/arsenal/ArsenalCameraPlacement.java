/*
 * Picks a camera yaw by probing the preferred direction and seven offsets, out to the opposite
 * side. It keeps whichever yaw has the largest clear distance, as reported by the caller's
 * function. Yaws are normalised into [0, 360) before probing, and negative distances count as
 * zero.
 */
package dev.denis1888.arsenalstation.client.gui.arsenal;

import java.util.function.DoubleUnaryOperator;

/** Chooses the camera yaw with the most unobstructed distance. */
public final class ArsenalCameraPlacement {
    private static final float[] YAW_OFFSETS = {
            0.0F, 45.0F, -45.0F, 90.0F, -90.0F, 135.0F, -135.0F, 180.0F
    };

    private ArsenalCameraPlacement() {
    }

    /**
     * Offsets are tried in array order, and index 0 is the preferred yaw itself. A candidate
     * replaces the best only when it exceeds it by more than 0.05. Example: if the preferred yaw
     * gives 3.0, a candidate giving 3.04 is ignored but one giving 3.06 wins.
     */
    public static Choice choose(float preferredYaw, DoubleUnaryOperator availableDistance) {
        float bestYaw = normalize(preferredYaw);
        double bestDistance = Math.max(0.0, availableDistance.applyAsDouble(bestYaw));
        for (int index = 1; index < YAW_OFFSETS.length; index++) {
            float candidateYaw = normalize(preferredYaw + YAW_OFFSETS[index]);
            double candidateDistance = Math.max(0.0, availableDistance.applyAsDouble(candidateYaw));
            // The small epsilon preserves the preferred view when geometry ties it.
            if (candidateDistance > bestDistance + 0.05) {
                bestYaw = candidateYaw;
                bestDistance = candidateDistance;
            }
        }
        return new Choice(bestYaw, bestDistance);
    }

    private static float normalize(float yaw) {
        // Java's % keeps the sign of the dividend, so -30 % 360 stays -30 and is then shifted to
        // 330.
        float normalized = yaw % 360.0F;
        return normalized < 0.0F ? normalized + 360.0F : normalized;
    }

    public record Choice(float yaw, double distance) {
    }
}
