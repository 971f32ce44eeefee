/*
 * Pure helpers for the overview: the stat scroll range depends only on the stat count and the
 * number of visible rows.
 */
package dev.denis1888.arsenalstation.client.gui.arsenal;

import dev.denis1888.arsenalstation.data.arsenal.ArsenalCategory;

final class ArsenalOverviewUiPolicy {
    static final int VISIBLE_STAT_ROWS = 8;

    private ArsenalOverviewUiPolicy() {
    }

    static double maxStatScroll(int statCount, int visibleRows) {
        // Visible rows below 1 count as 1. With 12 stats and 8 rows the offsets run 0 to 4; 5
        // stats allow no scrolling.
        return Math.max(0, statCount - Math.max(1, visibleRows));
    }

    static double scrollTarget(double current, double delta, int statCount, int visibleRows) {
        return clamp(current + delta, 0.0, maxStatScroll(statCount, visibleRows));
    }

    static ArsenalCategory retainDisplayCategory(ArsenalCategory selectedCategory, ArsenalCategory hoveredCategory) {
        // A hovered category, when there is one, is shown in place of the selected one.
        return hoveredCategory == null ? selectedCategory : hoveredCategory;
    }

    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }
}
