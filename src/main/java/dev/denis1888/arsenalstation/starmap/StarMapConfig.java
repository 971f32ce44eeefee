/*
 * Holds constants for star-map missions: countdown, sync and replenish intervals, survival and
 * defense objective values, enemy level caps, steel path multipliers and shield gate durations.
 * Spans given in seconds or minutes become ticks by multiplying with
 * WarframeStatusMechanics.TICKS_PER_SECOND.
 */
package dev.denis1888.arsenalstation.starmap;

import dev.denis1888.arsenalstation.stats.arsenal.WarframeStatusMechanics;

public final class StarMapConfig {
    /**
     * Literal-valued fields here are compile-time constants that the compiler copies into each
     * class reading them, so changing one needs those classes rebuilt as well.
     */
    public static final boolean ALLOW_STEEL_PATH_WITHOUT_FULL_COMPLETION = false;
    public static final int MISSION_START_COUNTDOWN_TICKS = 5 * WarframeStatusMechanics.TICKS_PER_SECOND;
    public static final int MISSION_SYNC_INTERVAL_TICKS = 10;
    public static final int EXTERMINATE_TARGET = 30;
    public static final int EXTERMINATE_INITIAL_SURPLUS = 8;
    public static final int EXTERMINATE_REPLENISH_INTERVAL_TICKS = 5 * WarframeStatusMechanics.TICKS_PER_SECOND;
    /**
     * Five minutes, as 5 * 60 seconds converted to ticks; the TEST variant below shortens this to
     * 30 seconds.
     */
    public static final int SURVIVAL_MINIMUM_TICKS = 5 * 60 * WarframeStatusMechanics.TICKS_PER_SECOND;
    public static final int TEST_SURVIVAL_MINIMUM_TICKS = 30 * WarframeStatusMechanics.TICKS_PER_SECOND;
    public static final int SURVIVAL_AIR_DRAIN_INTERVAL_TICKS = 2 * WarframeStatusMechanics.TICKS_PER_SECOND;
    public static final int SURVIVAL_CAPSULE_RESTORE = 12;
    public static final int SURVIVAL_CAPSULE_RESERVE_LIMIT = 36;
    public static final int SURVIVAL_CAPSULE_DROP_PERCENT = 18;
    /**
     * Same five-minute span and the same product as SURVIVAL_MINIMUM_TICKS.
     */
    public static final int ENDLESS_ROTATION_INTERVAL_TICKS = 5 * 60 * WarframeStatusMechanics.TICKS_PER_SECOND;
    public static final int DEFENSE_ENEMIES_PER_WAVE = 10;
    public static final int DEFENSE_EXTRACTION_WAVE = 5;
    public static final int DEFENSE_FINAL_WAVE = 20;
    public static final int DEFENSE_OBJECTIVE_HEALTH = 1000;
    public static final int DEFENSE_REACTOR_REGEN_INTERVAL_TICKS = 20;
    public static final float DEFENSE_REACTOR_REGEN_AMOUNT = 1.0F;
    public static final int MAX_ENEMY_LEVEL = 9999;
    public static final int STEEL_PATH_LEVEL_BONUS = 100;
    public static final double STEEL_PATH_HEALTH_BONUS = 3.0D;
    public static final double STEEL_PATH_SHIELD_BONUS = 3.0D;
    public static final double STEEL_PATH_ARMOR_BONUS = 3.0D;
    public static final double FULL_SHIELD_GATE_SECONDS = 2.0D;
    public static final double PARTIAL_SHIELD_GATE_SECONDS = 0.3D;

    private StarMapConfig() {
    }
}
