/*
 * Works out the air and reserve levels for survival missions, and decides from the seed whether a
 * kill drops an air capsule. Every method is pure and returns a clamped State, so callers keep the
 * values themselves.
 */
package dev.denis1888.arsenalstation.starmap;

final class SurvivalAirSupply {
    private static final int MAX_AIR = 100;
    private static final int MAX_RESERVE = StarMapConfig.SURVIVAL_CAPSULE_RESERVE_LIMIT;
    private static final int CAPSULE_AIR = StarMapConfig.SURVIVAL_CAPSULE_RESTORE;
    private static final long SPAWN_PERCENT = StarMapConfig.SURVIVAL_CAPSULE_DROP_PERCENT;

    private SurvivalAirSupply() {}

    /**
     * Fills air up to 100 first and banks the rest in the reserve up to its limit. At 70 air, 30
     * goes to air and any remainder to the reserve.
     */
    static State collectCapsule(int air, int reserve) {
        int missingAir = Math.max(0, MAX_AIR - air);
        int immediate = Math.min(missingAir, CAPSULE_AIR);
        int reserveBonus = CAPSULE_AIR - immediate;
        return new State(
                air + immediate,
                Math.min(MAX_RESERVE, reserve + reserveBonus));
    }

    /**
     * Draws from the reserve before air; negative units count as 0. With reserve 5, draining 8
     * leaves reserve 0 and takes 3 from air.
     */
    static State drain(int air, int reserve, int units) {
        int requested = Math.max(0, units);
        int reserveUsed = Math.min(Math.max(0, reserve), requested);
        int airUsed = requested - reserveUsed;
        return new State(Math.max(0, air - airUsed), reserve - reserveUsed);
    }

    // Deterministic per mission and kill: SplitMix64-style mixing of seed and kill ordinal.
    static boolean shouldDropCapsule(long missionSeed, int killOrdinal) {
        long value = missionSeed + 0x9E3779B97F4A7C15L * Math.max(1, killOrdinal);
        value = (value ^ (value >>> 30)) * 0xBF58476D1CE4E5B9L;
        value = (value ^ (value >>> 27)) * 0x94D049BB133111EBL;
        value = value ^ (value >>> 31);
        // floorMod keeps a negative hash within 0 to 99, and a kill ordinal below 1 is treated as
        // 1.
        return Math.floorMod(value, 100L) < SPAWN_PERCENT;
    }

    record State(int air, int reserve) {
        /**
         * Clamps both fields on construction, so a State always has air from 0 to 100 and a
         * reserve from 0 to its limit.
         */
        State {
            air = Math.max(0, Math.min(MAX_AIR, air));
            reserve = Math.max(0, Math.min(MAX_RESERVE, reserve));
        }
    }
}
