/*
 * Draws a beveled GUI panel out of one-pixel fills: a translucent black shadow shape, the filled
 * body, a one-pixel border along the top, bottom and stepped corners, and a short accent stroke.
 * leanRight flips which corners are slanted. The corner cut grows with width, clamped between 2
 * and 7 pixels. drawShape fills the body row by row, shifting both edges by a proportional offset
 * across the full height, so the body is a parallelogram.
 */
package dev.denis1888.arsenalstation.client.gui;

import net.minecraft.client.gui.GuiGraphics;

/** Shared panel with slanted corners. */
public final class HolographicPanelRenderer {
    private HolographicPanelRenderer() {
    }

    /**
     * Draws an angular panel with a drop shadow, border and accent line.
     * {@code leanRight} mirrors the direction of the slanted corners.
     */
    public static void panel(GuiGraphics graphics, int x, int y, int width, int height,
                             boolean leanRight, int fill, int border) {
        // Non-positive sizes draw nothing rather than producing inverted fills.
        if (width <= 0 || height <= 0) return;
        // Example: width 120 gives 120/24 = 5; width 300 gives 12, clamped to 7; width 30 gives 1,
        // raised to 2.
        int cut = Math.min(7, Math.max(2, width / 24));
        // The shadow is offset by two pixels but shrunk by two, so it ends at the panel's own
        // right and bottom edges. Math.max keeps very small panels from getting a zero or negative
        // size.
        drawShape(graphics, x + 2, y + 2, Math.max(1, width - 2), Math.max(1, height - 2),
                leanRight, cut, 0x66000000);
        drawShape(graphics, x, y, width, height, leanRight, cut, fill);

        // The top and bottom border runs skip the cut on the slanted side. With leanRight, the top
        // run stops cut pixels short on the right and the bottom run starts cut pixels in on the
        // left.
        int topStartX = x + (leanRight ? 0 : cut);
        int topEndX = x + width - (leanRight ? cut : 0);
        int bottomStartX = x + (leanRight ? cut : 0);
        int bottomEndX = x + width - (leanRight ? 0 : cut);
        graphics.fill(topStartX, y, topEndX, y + 1, border);
        graphics.fill(bottomStartX, y + height - 1, bottomEndX, y + height, border);

        // Each step places one pixel at each of the four corners, walking diagonally, which builds
        // a 45-degree stair cut pixels long.
        for (int offset = 0; offset < cut; offset++) {
            int top = y + offset;
            int bottom = y + height - offset - 1;
            int leftTopX = leanRight ? x + offset : x + cut - offset - 1;
            int leftBottomX = leanRight ? x + cut - offset - 1 : x + offset;
            int rightTopX = leanRight ? x + width - cut + offset : x + width - offset - 1;
            int rightBottomX = leanRight ? x + width - offset - 1 : x + width - cut + offset;
            graphics.fill(leftTopX, top, leftTopX + 1, top + 1, border);
            graphics.fill(leftBottomX, bottom, leftBottomX + 1, bottom + 1, border);
            graphics.fill(rightTopX, top, rightTopX + 1, top + 1, border);
            graphics.fill(rightBottomX, bottom, rightBottomX + 1, bottom + 1, border);
        }

        // The accent sits two pixels inside the bottom border when leaning right, or inside the
        // top border otherwise. Its length is a fifth of the width but at least 8, and it is
        // clipped 3 pixels short of the right edge.
        int accentStartX = leanRight ? bottomStartX + 2 : topStartX + 2;
        int accentY = leanRight ? y + height - 3 : y + 2;
        graphics.fill(accentStartX, accentY,
                Math.min(x + width - 3, accentStartX + Math.max(8, width / 5)), accentY + 1, border);
    }

    private static void drawShape(GuiGraphics graphics, int x, int y, int width, int height,
                                  boolean leanRight, int cut, int color) {
        for (int row = 0; row < height; row++) {
            // Example: with cut 5 and height 41, row 20 gives round(5*20/40) = round(2.5) = 3.
            // Math.max(1, height - 1) avoids dividing by zero for a one-row shape.
            int offset = (int) Math.round(cut * (double) row / Math.max(1, height - 1));
            int left = x + (leanRight ? offset : cut - offset);
            int right = x + width - (leanRight ? cut - offset : offset);
            // Math.max keeps at least one pixel per row even when the edges cross on narrow
            // panels.
            graphics.fill(left, y + row, Math.max(left + 1, right), y + row + 1, color);
        }
    }
}
