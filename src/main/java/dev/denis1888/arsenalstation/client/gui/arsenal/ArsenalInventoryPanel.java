/*
 * Computes the inventory tab layout and decides which entries pass the filter and search. The
 * layout covers the search box, deposit button, filter tabs and a scrolling grid of item cards
 * with their buttons. Every rectangle is derived from screen width, plus a scroll value measured
 * in 66-pixel card rows, so it can be recomputed for drawing and hit testing alike. The grid uses
 * two columns below 620 px and three from there up.
 */
package dev.denis1888.arsenalstation.client.gui.arsenal;

import java.util.Locale;

/** Geometry and filtering for the inventory panel grid. */
final class ArsenalInventoryPanel {
    /**
     * matches compares the constant's name(), not its label, with the entry's category. So
     * RESOURCES accepts the category "resources" but not "res".
     */
    enum Filter {
        ALL("ALL"),
        MODS("MODS"),
        RESOURCES("RES"),
        UPGRADES("UPGR"),
        OTHER("OTHER");

        final String label;

        Filter(String label) {
            this.label = label;
        }
    }

    private ArsenalInventoryPanel() {
    }

    static ArsenalScreenLayout.Rect searchBox(int width) {
        // The width is clamped between 90 and 220 px, leaving the right side for the deposit
        // button.
        return new ArsenalScreenLayout.Rect(18, 38, Math.max(90, Math.min(220, width - 166)), 18);
    }

    static ArsenalScreenLayout.Rect depositButton(int width) {
        return new ArsenalScreenLayout.Rect(Math.max(18, width - 132), 38, 114, 18);
    }

    static ArsenalScreenLayout.Rect filterButton(int width, int index) {
        // Five tabs share 180 to 330 px. Example: width 400 gives 330 px, so each tab is
        // (330-20)/5 = 62 px wide.
        int available = Math.min(330, Math.max(180, width - 36));
        int gap = 5;
        int buttonWidth = (available - gap * (Filter.values().length - 1)) / Filter.values().length;
        return new ArsenalScreenLayout.Rect(18 + index * (buttonWidth + gap), 62, buttonWidth, 17);
    }

    static ArsenalScreenLayout.Rect card(int width, double scroll, int index) {
        int columns = columns(width);
        int gap = 8;
        int margin = 12;
        int cardWidth = (width - margin * 2 - gap * (columns - 1)) / columns;
        int x = margin + (index % columns) * (cardWidth + gap);
        // Example: width 800 gives 3 columns and cardWidth (800-24-16)/3 = 253. Index 4 lands at x
        // = 12+261 = 273 and y = 88+66 = 154 at scroll 0.
        int y = 88 + (index / columns) * 66 - (int) Math.round(scroll * 66);
        return new ArsenalScreenLayout.Rect(x, y, cardWidth, 58);
    }

    static ArsenalScreenLayout.Rect primaryButton(ArsenalScreenLayout.Rect card) {
        return new ArsenalScreenLayout.Rect(card.right() - 78, card.y + 6, 68, 20);
    }

    static ArsenalScreenLayout.Rect secondaryButton(ArsenalScreenLayout.Rect card) {
        return new ArsenalScreenLayout.Rect(card.right() - 78, card.y + 32, 68, 20);
    }

    /**
     * The split buttons sit in the same row as secondaryButton and divide its 68 px span into two
     * 32 px halves, 4 px apart.
     */
    static ArsenalScreenLayout.Rect splitLeftButton(ArsenalScreenLayout.Rect card) {
        return new ArsenalScreenLayout.Rect(card.right() - 78, card.y + 32, 32, 20);
    }

    static ArsenalScreenLayout.Rect splitRightButton(ArsenalScreenLayout.Rect card) {
        return new ArsenalScreenLayout.Rect(card.right() - 42, card.y + 32, 32, 20);
    }

    static double maxScroll(int width, int height, int entryCount) {
        int rows = (entryCount + columns(width) - 1) / columns(width);
        // Example: 10 entries at width 800 make 4 rows. Height 300 fits (300-88)/66 = 3 rows, so
        // max scroll is 1.
        int visibleRows = Math.max(1, (height - 88) / 66);
        return Math.max(0, rows - visibleRows);
    }

    static boolean matches(Filter filter, String search, String name, String id, String category) {
        // A null category counts as OTHER, and the ALL filter ignores the category entirely.
        String normalizedCategory = category == null ? "OTHER" : category.toUpperCase(Locale.ROOT);
        if (filter != Filter.ALL && !filter.name().equals(normalizedCategory)) {
            return false;
        }
        // The search is trimmed and case-insensitive and matches a substring of either the name or
        // the id. A blank query passes every entry that passed the filter.
        String query = search == null ? "" : search.trim().toLowerCase(Locale.ROOT);
        return query.isEmpty()
                || (name != null && name.toLowerCase(Locale.ROOT).contains(query))
                || (id != null && id.toLowerCase(Locale.ROOT).contains(query));
    }

    private static int columns(int width) {
        return width < 620 ? 2 : 3;
    }
}
