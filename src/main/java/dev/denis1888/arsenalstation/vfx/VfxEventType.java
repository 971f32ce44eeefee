/*
 * Enumerates visual-effect events grouped by element, each group declared as a contiguous block
 * from its START to its SYNC constant. The element predicates test ordinal ranges, and
 * fromNetworkId turns an ordinal back into a constant, so both depend on declaration order.
 */
package dev.denis1888.arsenalstation.vfx;

public enum VfxEventType {
    GAS_PROC_START,
    GAS_PROC_PULSE,
    GAS_PROC_END,
    GAS_PROC_SYNC,

    HEAT_PROC_START,
    HEAT_PROC_STACK,
    HEAT_PROC_TICK,
    HEAT_PROC_END,
    HEAT_PROC_DEATH,
    HEAT_PROC_SYNC,

    COLD_PROC_START,
    COLD_PROC_STACK,
    COLD_PROC_REFRESH,
    COLD_PROC_FREEZE,
    COLD_PROC_HIT,
    COLD_PROC_THAW,
    COLD_PROC_END,
    COLD_PROC_DEATH,
    COLD_PROC_SYNC,
    ELECTRIC_PROC_START,
    ELECTRIC_PROC_STACK,
    ELECTRIC_PROC_TICK,
    ELECTRIC_PROC_CHAIN,
    ELECTRIC_PROC_STUN,
    ELECTRIC_PROC_END,
    ELECTRIC_PROC_DEATH,
    ELECTRIC_PROC_SYNC,
    MAGNETIC_PROC_START,
    MAGNETIC_PROC_STACK,
    MAGNETIC_PROC_REFRESH,
    MAGNETIC_PROC_DAMAGE,
    MAGNETIC_SHIELD_BREAK,
    MAGNETIC_OVERGUARD_BREAK,
    MAGNETIC_REGEN_BLOCKED,
    MAGNETIC_PROC_END,
    MAGNETIC_PROC_DEATH,
    MAGNETIC_PROC_SYNC,
    BLAST_PROC_START,
    BLAST_PROC_STACK,
    BLAST_PROC_REFRESH,
    BLAST_PROC_SMALL_DETONATION,
    BLAST_PROC_FORCED_DETONATION,
    BLAST_PROC_DEATH_DETONATION,
    BLAST_PROC_CANCEL,
    BLAST_PROC_END,
    BLAST_PROC_SYNC;

    /**
     * Range tests assume each group's constants sit between its START and SYNC; a constant
     * declared outside that block is not counted, and inserting constants anywhere shifts the
     * ordinals used as network ids.
     */
    public boolean isHeat() {
        return this.ordinal() >= HEAT_PROC_START.ordinal() && this.ordinal() <= HEAT_PROC_SYNC.ordinal();
    }

    public boolean isCold() {
        return this.ordinal() >= COLD_PROC_START.ordinal() && this.ordinal() <= COLD_PROC_SYNC.ordinal();
    }

    public boolean isElectric() {
        return this.ordinal() >= ELECTRIC_PROC_START.ordinal() && this.ordinal() <= ELECTRIC_PROC_SYNC.ordinal();
    }

    public boolean isMagnetic() {
        return this.ordinal() >= MAGNETIC_PROC_START.ordinal() && this.ordinal() <= MAGNETIC_PROC_SYNC.ordinal();
    }

    public boolean isBlast() {
        return this.ordinal() >= BLAST_PROC_START.ordinal() && this.ordinal() <= BLAST_PROC_SYNC.ordinal();
    }

    /**
     * Treats the id as an ordinal; any id below zero or at least values().length, such as -1,
     * falls back to ELECTRIC_PROC_END rather than throwing.
     */
    public static VfxEventType fromNetworkId(int id) {
        VfxEventType[] values = values();
        return id >= 0 && id < values.length ? values[id] : ELECTRIC_PROC_END;
    }
}
