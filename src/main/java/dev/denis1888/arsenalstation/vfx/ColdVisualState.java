/*
 * Picks a Cold visual state; the shatter, thaw and freeze flags override the stack-based chill
 * tiers.
 */
package dev.denis1888.arsenalstation.vfx;

public enum ColdVisualState {
    NONE,
    CHILLED_LOW,
    CHILLED_MEDIUM,
    CHILLED_HIGH,
    FREEZING,
    FROZEN,
    THAWING,
    SHATTERING;

    public static ColdVisualState from(
            int stacks,
            int maxStacks,
            boolean fullFreeze,
            boolean thawing,
            boolean shattering
    ) {
        if (shattering) {
            return SHATTERING;
        }
        if (thawing) {
            return THAWING;
        }
        if (fullFreeze) {
            return FROZEN;
        }
        if (stacks <= 0 || maxStacks <= 0) {
            return NONE;
        }
        // With maxStacks 10 the thresholds are 9 for FREEZING, ceil(6.5)=7 for high and
        // ceil(3.5)=4 for medium, so 1–3 stacks give CHILLED_LOW. The max(1, …) keeps every
        // threshold positive when maxStacks is tiny.
        int normalized = Math.clamp(stacks, 0, maxStacks);
        if (normalized >= Math.max(1, maxStacks - 1)) {
            return FREEZING;
        }
        if (normalized >= Math.max(1, (int) Math.ceil(maxStacks * 0.65D))) {
            return CHILLED_HIGH;
        }
        if (normalized >= Math.max(1, (int) Math.ceil(maxStacks * 0.35D))) {
            return CHILLED_MEDIUM;
        }
        return CHILLED_LOW;
    }
}
