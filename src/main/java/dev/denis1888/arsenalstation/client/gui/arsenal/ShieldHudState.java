/*
 * Holds the latest shield values for the HUD in static fields. set() clamps the maximum to at
 * least zero and the current value into zero to maximum, so set(30, 20, false) stores 20 of 20.
 */
package dev.denis1888.arsenalstation.client.gui.arsenal;

public final class ShieldHudState {
    private static double current;
    private static double maximum;
    private static boolean gateActive;

    private ShieldHudState() {}

    public static void set(double currentValue, double maximumValue, boolean gateActiveValue) {
        maximum = Math.max(0.0D, maximumValue);
        current = Math.max(0.0D, Math.min(currentValue, maximum));
        gateActive = gateActiveValue;
    }

    public static double current() {
        return current;
    }

    public static double maximum() {
        return maximum;
    }

    public static boolean gateActive() {
        return gateActive;
    }
}
