/*
 * Places a star map node's hover card. It starts at the top of the screen half opposite the node,
 * just below the top bar. If the card would cover the node, it moves below the node, or else above
 * it, or else to whichever vertical extreme is farther from the node. The result is then clamped
 * inside the margins.
 */
package dev.denis1888.arsenalstation.client.gui.starmap;

final class StarMapHoverCardLayout {
    private static final int MARGIN = 12;
    private static final int NODE_CLEARANCE = 22;

    private StarMapHoverCardLayout() {
    }

    static Card place(
            int screenWidth,
            int screenHeight,
            int topBarHeight,
            int nodeX,
            int nodeY,
            int cardWidth,
            int cardHeight
    ) {
        // The upper bounds are floored at the lower ones, so the clamps below stay valid even on
        // screens smaller than the card.
        int maxX = Math.max(MARGIN, screenWidth - cardWidth - MARGIN);
        int maxY = Math.max(topBarHeight + MARGIN, screenHeight - cardHeight - MARGIN);

        int x = nodeX >= screenWidth / 2 ? MARGIN : maxX;
        int y = topBarHeight + MARGIN;

        // On a 400x300 screen with a 20 px bar and a 176x84 card, a node at (200, 60) puts the
        // card at (12, 32), which covers it. Below is 82, within maxY 204, so y becomes 82.
        if (coversNode(x, y, cardWidth, cardHeight, nodeX, nodeY)) {
            int below = nodeY + NODE_CLEARANCE;
            int above = nodeY - cardHeight - NODE_CLEARANCE;
            if (below <= maxY) {
                y = below;
            } else if (above >= topBarHeight + MARGIN) {
                y = above;
            } else {
                y = nodeY < screenHeight / 2 ? maxY : topBarHeight + MARGIN;
            }
        }

        x = clamp(x, MARGIN, maxX);
        y = clamp(y, topBarHeight + MARGIN, maxY);
        return new Card(x, y, cardWidth, cardHeight);
    }

    private static boolean coversNode(
            int cardX,
            int cardY,
            int cardWidth,
            int cardHeight,
            int nodeX,
            int nodeY
    ) {
        // The node is treated as a square reaching 22 px out on each side, with edges inclusive.
        return nodeX + NODE_CLEARANCE >= cardX
                && nodeX - NODE_CLEARANCE <= cardX + cardWidth
                && nodeY + NODE_CLEARANCE >= cardY
                && nodeY - NODE_CLEARANCE <= cardY + cardHeight;
    }

    private static int clamp(int value, int minimum, int maximum) {
        return Math.max(minimum, Math.min(maximum, value));
    }

    record Card(int x, int y, int width, int height) {
        /**
         * Inclusive on all four edges.
         */
        boolean covers(int pointX, int pointY) {
            return pointX >= x && pointX <= x + width && pointY >= y && pointY <= y + height;
        }
    }
}
