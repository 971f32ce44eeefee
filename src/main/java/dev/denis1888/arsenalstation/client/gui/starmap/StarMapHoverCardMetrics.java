/*
 * Fixes the hover card width and derives its height from line counts. The base is 62 plus 9 per
 * summary line (1 to 2 counted), then 10 plus 9 per objective line when there is at least one (up
 * to 2). The total is clamped to 84..108. One summary line and no objectives gives 71, which is
 * raised to 84; two and two give exactly 108.
 */
package dev.denis1888.arsenalstation.client.gui.starmap;

final class StarMapHoverCardMetrics {
    static final int WIDTH = 176;
    static final int MIN_HEIGHT = 84;
    static final int MAX_HEIGHT = 108;
    static final int MAX_SUMMARY_LINES = 2;
    static final int MAX_OBJECTIVE_LINES = 2;

    private StarMapHoverCardMetrics() {
    }

    static int heightForContent(int summaryLines, int objectiveLines) {
        int visibleSummaryLines = Math.max(1, Math.min(MAX_SUMMARY_LINES, summaryLines));
        int visibleObjectiveLines = Math.max(0, Math.min(MAX_OBJECTIVE_LINES, objectiveLines));

        int contentHeight = 62 + visibleSummaryLines * 9;
        if (visibleObjectiveLines > 0) {
            contentHeight += 10 + visibleObjectiveLines * 9;
        }
        return Math.max(MIN_HEIGHT, Math.min(MAX_HEIGHT, contentHeight));
    }
}
