/*
 * Timing and visibility rules for star map animation: the hover pulse shows only while hovering
 * with no planet focused, the idle scale oscillates within ±0.8 percent, and pulse progress wraps
 * into [0, 1).
 */
package dev.denis1888.arsenalstation.client.gui.starmap;

final class StarMapVisualPolicy {

    private static final double HOVER_PULSE_PERIOD_TICKS = 52.0;

    private StarMapVisualPolicy() {}

    static boolean shouldRenderHoverPulse(
            boolean hovered,
            boolean planetFocusActive) {
        return hovered && !planetFocusActive;
    }

    static double idleScale(double time) {
        return 1.0 + Math.sin(time * 0.075) * 0.008;
    }

    /**
     * Each wave is offset by half a period, so at time 26, wave 0 gives 0.5 and wave 1 wraps to
     * 0.0.
     */
    static double hoverPulseProgress(double time, int wave) {
        double value = time / HOVER_PULSE_PERIOD_TICKS + wave * 0.5;
        return value - Math.floor(value);
    }

}
