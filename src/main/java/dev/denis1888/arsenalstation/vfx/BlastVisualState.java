/*
 * Maps a Blast proc's stack count, remaining fuse time and triggering event to one visual state,
 * with event types taking priority over the stack-based states.
 */
package dev.denis1888.arsenalstation.vfx;

public enum BlastVisualState {
    NONE,
    CHARGE_ATTACHED,
    FUSE_ACTIVE,
    NEAR_DETONATION,
    SMALL_DETONATION,
    FORCED_DETONATION,
    DEATH_DETONATION,
    DISSIPATING;

    public static BlastVisualState from(
            int stacks,
            int maxStacks,
            int remainingFuseTicks,
            VfxEventType eventType
    ) {
        if (eventType == VfxEventType.BLAST_PROC_SMALL_DETONATION) {
            return SMALL_DETONATION;
        }
        if (eventType == VfxEventType.BLAST_PROC_FORCED_DETONATION) {
            return FORCED_DETONATION;
        }
        if (eventType == VfxEventType.BLAST_PROC_DEATH_DETONATION) {
            return DEATH_DETONATION;
        }
        if (eventType == VfxEventType.BLAST_PROC_CANCEL
                || eventType == VfxEventType.BLAST_PROC_END) {
            return DISSIPATING;
        }
        if (stacks <= 0 || maxStacks <= 0) {
            return NONE;
        }
        // Checked before CHARGE_ATTACHED, so a short fuse wins. With maxStacks 10, nine or ten
        // stacks also count as near detonation.
        if (remainingFuseTicks <= 6 || stacks >= maxStacks - 1) {
            return NEAR_DETONATION;
        }
        if (remainingFuseTicks >= 24 && stacks <= 1) {
            return CHARGE_ATTACHED;
        }
        // For example, 3 stacks with 20 fuse ticks left falls through to here.
        return FUSE_ACTIVE;
    }
}
