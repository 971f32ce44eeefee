/*
 * Holds the arsenal overview's mutable UI state as static fields: visibility flags, screen size
 * and mouse position, open and hover animation values, the current selection text, per-slot
 * labels, items and upgrade flags, and a scrollable stat list. Writers set the fields and a
 * renderer reads them. reset restores the defaults, and setStats installs a new stat list with its
 * scroll clamped to fit. scrollStats moves only the scroll target, so tickStatsScroll must keep
 * running for the shown offset to follow it.
 */
package dev.denis1888.arsenalstation.client.gui.arsenal;

public final class ArsenalOverview3DState {
    /**
     * Sets the length of slotItems and slotCanUpgrade and the loop bound in reset; the slotLabels
     * literal and the reset switch also hold five entries, so changing this means changing them
     * too.
     */
    public static final int SLOT_COUNT = 5;

    public static boolean active;
    public static boolean overviewActive;
    public static boolean upgradeActive;
    public static int screenWidth;
    public static int screenHeight;
    public static double mouseX;
    public static double mouseY;
    public static boolean hasMouse;
    public static float openProgress;

    // Hover animation values (smoothly grow/shrink)
    public static float starMapHover;
    public static float foundryHover;
    public static float inventoryHover;

    // Slot hover animations
    public static float frameHover;
    public static float primaryHover;
    public static float secondaryHover;
    public static float meleeHover;
    public static float abilitiesHover;

    public static String selectedCategory = "FRAME";
    public static String selectedItem = "";
    public static String selectedRank = "";
    public static String selectedCapacity = "";
    public static boolean selectedHasData;

    /**
     * These array references are final and shared; reset rewrites their contents in place, so
     * references held elsewhere stay valid.
     */
    public static final String[] slotLabels = {"FRAME", "PRIMARY", "SECONDARY", "MELEE", "ABILITIES"};
    public static final String[] slotItems = {"NONE", "NONE", "NONE", "NONE", "NONE"};
    public static final boolean[] slotCanUpgrade = new boolean[SLOT_COUNT];

    /**
     * statCount, not the array lengths, bounds how many rows are read, because the two arrays can
     * differ in length.
     */
    public static String[] statLabels = new String[0];
    public static String[] statValues = new String[0];
    public static int statCount;
    /**
     * Both scroll values are measured in stat rows: the target jumps on input, while the visual
     * value trails it.
     */
    public static double statScrollTarget;
    public static double statScrollVisual;

    private ArsenalOverview3DState() {}

    public static void reset() {
        active = false;
        overviewActive = false;
        upgradeActive = false;
        hasMouse = false;
        openProgress = 0.0F;
        starMapHover = 0.0F;
        foundryHover = 0.0F;
        inventoryHover = 0.0F;
        frameHover = 0.0F;
        primaryHover = 0.0F;
        secondaryHover = 0.0F;
        meleeHover = 0.0F;
        abilitiesHover = 0.0F;
        selectedCategory = "FRAME";
        selectedItem = "NO DATA";
        selectedRank = "";
        selectedCapacity = "";
        selectedHasData = false;

        // Rewrites labels a caller may have overwritten with the same five names as the initial
        // literal; the default branch is never reached for i below SLOT_COUNT.
        for (int i = 0; i < SLOT_COUNT; i++) {
            slotLabels[i] = switch (i) {
                case 0 -> "FRAME";
                case 1 -> "PRIMARY";
                case 2 -> "SECONDARY";
                case 3 -> "MELEE";
                case 4 -> "ABILITIES";
                default -> "FRAME";
            };
            slotItems[i] = "NONE";
            slotCanUpgrade[i] = false;
        }

        statCount = 0;
        statLabels = new String[0];
        statValues = new String[0];
        statScrollTarget = 0.0;
        statScrollVisual = 0.0;
    }

    /**
     * Moves value by the fraction speedStep of the remaining gap, so it eases in and never lands
     * exactly unless the step is 1. With value 0, target 1 and step 0.25, successive calls give
     * 0.25, then 0.4375.
     */
    public static float approach(float value, float target, float speedStep) {
        return value + (target - value) * speedStep;
    }

    /**
     * Keeps the caller's arrays by reference and turns null into an empty array. Both scroll
     * values are clamped to the new maximum so a shorter list never stays scrolled past its end:
     * with 12 stats and 8 visible rows the maximum is 4, and an old offset of 6 drops to 4.
     */
    public static void setStats(String[] labels, String[] values) {
        statLabels = labels == null ? new String[0] : labels;
        statValues = values == null ? new String[0] : values;
        statCount = Math.min(statLabels.length, statValues.length);
        final double maxScroll = ArsenalOverviewUiPolicy.maxStatScroll(statCount, ArsenalOverviewUiPolicy.VISIBLE_STAT_ROWS);
        statScrollTarget = Math.min(statScrollTarget, maxScroll);
        statScrollVisual = Math.min(statScrollVisual, maxScroll);
    }

    /**
     * Negates the wheel delta and scales it by 1.35, so a positive delta lowers the offset; the
     * result stays within 0 and maxStatScroll.
     */
    public static void scrollStats(double verticalDelta) {
        statScrollTarget = ArsenalOverviewUiPolicy.scrollTarget(
                statScrollTarget,
                -verticalDelta * 1.35,
                statCount,
                ArsenalOverviewUiPolicy.VISIBLE_STAT_ROWS);
    }

    /**
     * Closes 30% of the gap on each call and snaps to the target once within 0.005 rows, so it
     * settles instead of creeping forever. A jump from 0 to 4 reads 1.2, then 2.04, then 2.628.
     */
    public static void tickStatsScroll() {
        statScrollVisual += (statScrollTarget - statScrollVisual) * 0.30;
        if (Math.abs(statScrollTarget - statScrollVisual) < 0.005) {
            statScrollVisual = statScrollTarget;
        }
    }
}
