/*
 * Computes enemy levels and stat multipliers for missions. The level starts at the mission's
 * minimum for the chosen mode and grows with elapsed time in survival or with the wave number in
 * defense; other mission types keep the base level. It is then rounded and clamped to 1 through
 * MAX_ENEMY_LEVEL. Health, shield and armor multipliers grow with how far the current level is
 * above the base level, and the Steel Path helpers multiply a scaled stat by four.
 */
package dev.denis1888.arsenalstation.starmap;

public final class MissionEnemyScaling {
    private MissionEnemyScaling() {
    }

    public static int getCurrentEnemyLevel(MissionNode mission, DifficultyMode mode, long elapsedTicks, int wave) {
        int base = mode == DifficultyMode.STEEL_PATH ? mission.steelPathLevelMin() : mission.levelMin();
        double bonus = 0.0D;
        if (mission.missionType() == MissionType.SURVIVAL) {
            // There are 1200 ticks to a minute. Example: 10 minutes gives 10^1.28 ≈ 19.05, times 3
            // ≈ 57 extra levels.
            double minutes = Math.max(0.0D, elapsedTicks / 1200.0D);
            bonus = Math.pow(minutes, 1.28D) * 3.0D;
        } else if (mission.missionType() == MissionType.DEFENSE) {
            // Wave 1 adds nothing. Wave 11 gives 10^1.18 ≈ 15.14, times 1.6 ≈ 24 levels.
            bonus = Math.pow(Math.max(0, wave - 1), 1.18D) * 1.6D;
        }
        return clampLevel((int) Math.round(base + bonus));
    }

    public static double getHealthMultiplier(int baseLevel, int currentLevel, String factionType) {
        return statMultiplier(baseLevel, currentLevel, 0.020D, 0.72D, 0.012D, 0.58D);
    }

    public static double getShieldMultiplier(int baseLevel, int currentLevel, String factionType) {
        return statMultiplier(baseLevel, currentLevel, 0.018D, 0.70D, 0.011D, 0.55D);
    }

    public static double getArmorMultiplier(int baseLevel, int currentLevel) {
        return statMultiplier(baseLevel, currentLevel, 0.016D, 0.68D, 0.009D, 0.50D);
    }

    /**
     * Damage has no breakpoint and no cap. A level gap of 20 gives 1 + 0.015·20^1.55 ≈ 2.56.
     */
    public static double getDamageMultiplier(int baseLevel, int currentLevel) {
        int diff = Math.max(0, currentLevel - baseLevel);
        return 1.0D + (0.015D * Math.pow(diff, 1.55D));
    }

    public static double applySteelPathHealth(double normalScaledHealth) {
        return normalScaledHealth * 4.0D;
    }

    public static double applySteelPathShield(double normalScaledShield) {
        return normalScaledShield * 4.0D;
    }

    public static double applySteelPathArmor(double normalScaledArmor) {
        return normalScaledArmor * 4.0D;
    }

    /**
     * A gap at or below zero gives 1.0. Example, health with a gap of 10: 1 + 0.02·10^1.72 ≈ 2.05.
     */
    private static double statMultiplier(int baseLevel, int currentLevel, double lowRate, double lowPower, double highRate, double highPower) {
        int diff = Math.max(0, currentLevel - baseLevel);
        if (diff <= 70) {
            return 1.0D + lowRate * Math.pow(diff, lowPower + 1.0D);
        }
        double low = 1.0D + lowRate * Math.pow(70.0D, lowPower + 1.0D);
        // Below a gap of 80 the max() makes the high term zero, so high equals low there. From 80
        // on, the high curve grows from the value reached at a gap of 70.
        double high = low + highRate * Math.pow(Math.max(0, diff - 80), highPower + 1.0D);
        if (diff >= 80) {
            return high;
        }
        // Smoothstep blend between the low and high curves for a level difference of 70 to 80.
        double t = (diff - 70) / 10.0D;
        double smooth = t * t * (3.0D - 2.0D * t);
        return low + (high - low) * smooth;
    }

    /**
     * Keeps the level within 1 to MAX_ENEMY_LEVEL, whatever the time and wave bonuses add.
     */
    private static int clampLevel(int level) {
        return Math.max(1, Math.min(StarMapConfig.MAX_ENEMY_LEVEL, level));
    }
}
