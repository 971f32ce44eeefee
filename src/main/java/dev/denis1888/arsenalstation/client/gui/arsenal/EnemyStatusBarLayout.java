/*
 * Lays out a fixed-width enemy bar split into health and shield parts, and gives fill widths,
 * health color and a stack label.
 */
package dev.denis1888.arsenalstation.client.gui.arsenal;

final class EnemyStatusBarLayout {
    static final int WIDTH = 74;
    static final int HEALTH_UNARMORED = 0xFFDC3545;
    static final int HEALTH_ARMORED = 0xFFFFC94A;
    static final int SHIELD = 0xFF3F9FFF;

    private EnemyStatusBarLayout() {
    }

    /**
     * With no shield, health takes the full width. Otherwise the width is split in proportion, and
     * each part keeps at least one pixel. Health below 1 counts as 1. Example: health 100 and
     * shield 50 give round(74 × 100 / 150) = 49 pixels for health and 25 for shield.
     */
    static Segments segments(double maximumHealth, double maximumShield) {
        if (maximumShield <= 0.0) {
            return new Segments(WIDTH, 0);
        }
        double total = Math.max(1.0, maximumHealth) + maximumShield;
        int health = Math.max(1, Math.min(WIDTH - 1, (int)Math.round(WIDTH * Math.max(1.0, maximumHealth) / total)));
        return new Segments(health, WIDTH - health);
    }

    /**
     * Rounding up keeps any positive value visible: width 49, current 1 and maximum 100 give one
     * pixel. A current value above the maximum is capped at the full width.
     */
    static int filledWidth(int width, double current, double maximum) {
        if (width <= 0 || current <= 0.0 || maximum <= 0.0) {
            return 0;
        }
        return Math.max(1, Math.min(width, (int)Math.ceil(width * current / maximum)));
    }

    static int healthColor(double effectiveArmor) {
        return effectiveArmor > 0.01 ? HEALTH_ARMORED : HEALTH_UNARMORED;
    }

    /**
     * Counts below 1 display as "x1".
     */
    static String stackLabel(int stacks) {
        return "x" + Math.max(1, stacks);
    }

    record Segments(int healthWidth, int shieldWidth) {
    }
}
