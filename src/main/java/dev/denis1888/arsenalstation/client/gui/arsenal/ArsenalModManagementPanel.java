/*
 * Places grid cards, each with two stacked buttons, and limits scrolling; card and maxScroll share
 * the column rule, the 52-pixel top and the 66-pixel row pitch, so they must change together.
 */
package dev.denis1888.arsenalstation.client.gui.arsenal;

final class ArsenalModManagementPanel {
    private ArsenalModManagementPanel() {
    }

    static ArsenalScreenLayout.Rect card(int screenWidth, double scrollRows, int index) {
        int columns = screenWidth < 620 ? 2 : 3;
        int gap = 8;
        int margin = 12;
        // Example: width 700 gives 3 columns of (700-24-16)/3 = 220 pixels, so index 4 lands at x
        // 12+228 = 240 in row 1.
        int cardWidth = (screenWidth - margin * 2 - gap * (columns - 1)) / columns;
        int column = index % columns;
        int row = index / columns;
        return new ArsenalScreenLayout.Rect(
                margin + column * (cardWidth + gap),
                52 + row * 66 - (int) Math.round(scrollRows * 66.0),
                cardWidth,
                58);
    }

    static ArsenalScreenLayout.Rect upgradeButton(ArsenalScreenLayout.Rect card) {
        return new ArsenalScreenLayout.Rect(card.right() - 78, card.y + 6, 68, 20);
    }

    static ArsenalScreenLayout.Rect dissolveButton(ArsenalScreenLayout.Rect card) {
        return new ArsenalScreenLayout.Rect(card.right() - 78, card.y + 32, 68, 20);
    }

    static double maxScroll(int screenWidth, int screenHeight, int modCount) {
        int columns = screenWidth < 620 ? 2 : 3;
        int rows = (modCount + columns - 1) / columns;
        // At least one row counts as visible; with 7 mods in 3 columns and height 200, scrolling
        // stops at 3-2 = 1 row.
        int visibleRows = Math.max(1, (screenHeight - 52) / 66);
        return Math.max(0, rows - visibleRows);
    }
}
