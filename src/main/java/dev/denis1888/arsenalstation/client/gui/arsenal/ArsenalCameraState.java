/*
 * Holds the Arsenal camera's yaw as static global state. rotate moves a target, and each tick
 * eases the current yaw 18% of the remaining way toward it. enable sets both values to the same
 * start angle, so no easing happens on open.
 */
package dev.denis1888.arsenalstation.client.gui.arsenal;

import net.minecraft.util.Mth;

/** Stores the smoothed yaw of the orbital Arsenal camera. */
public final class ArsenalCameraState {
    private static boolean active;
    private static float yaw;
    private static float targetYaw;

    private ArsenalCameraState() {
    }

    public static void enable(float startYaw) {
        active = true;
        yaw = startYaw;
        targetYaw = startYaw;
    }

    public static void disable() {
        active = false;
    }

    public static boolean active() {
        return active;
    }

    public static float yaw() {
        return yaw;
    }

    public static void rotate(float delta) {
        targetYaw += delta;
    }

    public static void tick() {
        // wrapDegrees maps the gap into [-180, 180), so going from 350 to 10 turns +20 rather than
        // -340, moving 3.6 degrees this tick.
        float difference = Mth.wrapDegrees(targetYaw - yaw);
        yaw += difference * 0.18F;
    }
}
