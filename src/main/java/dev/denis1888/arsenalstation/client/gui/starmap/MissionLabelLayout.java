/*
 * Places text labels in request order so that none overlap. Each label is centred on its anchor,
 * clamped into [minX, maxX], then moved down by whole lines until it clears every label placed
 * before it. Earlier requests keep their anchor row; later ones give way. The result is an
 * unmodifiable list in request order.
 */
package dev.denis1888.arsenalstation.client.gui.starmap;

import java.util.ArrayList;
import java.util.List;

final class MissionLabelLayout {
    private MissionLabelLayout() {}

    static List<Placement> place(List<Request> requests, int minX, int lineHeight, int maxX) {
        List<Placement> placed = new ArrayList<>();
        for (Request request : requests) {
            // Width is kept between 1 and the span maxX - minX. A zero width becomes 1, and a
            // label wider than the span is cut to the span, so the clamp below always has a valid
            // range.
            int width = Math.min(Math.max(1, request.width()), Math.max(1, maxX - minX));
            // Example: anchor 50, width 40, range 0 to 60 gives a left edge of 30, clamped to 20
            // so the right edge stays at 60. If the upper bound falls below minX, Math.max makes
            // minX win.
            int x = clamp(request.anchorX() - width / 2, minX, maxX - width);
            int y = request.anchorY();
            Placement candidate = new Placement(request.text(), x, y, width, lineHeight);
            // Push the label down one line at a time until it no longer overlaps an earlier one
            while (overlapsAny(candidate, placed)) {
                y += lineHeight;
                candidate = new Placement(request.text(), x, y, width, lineHeight);
            }
            placed.add(candidate);
        }
        return List.copyOf(placed);
    }

    private static boolean overlapsAny(Placement candidate, List<Placement> placed) {
        for (Placement existing : placed) {
            if (candidate.overlaps(existing)) return true;
        }
        return false;
    }

    private static int clamp(int value, int minimum, int maximum) {
        return Math.max(minimum, Math.min(maximum, value));
    }

    record Request(String text, int anchorX, int anchorY, int width) {}

    record Placement(String text, int left, int top, int width, int height) {
        int right() {
            return left + width;
        }

        int bottom() {
            return top + height;
        }

        int centerX() {
            return left + width / 2;
        }

        /**
         * Strict comparisons mean rectangles that only touch do not overlap, so labels stacked
         * exactly lineHeight apart sit flush without being pushed further.
         */
        boolean overlaps(Placement other) {
            return left < other.right()
                    && right() > other.left
                    && top < other.bottom()
                    && bottom() > other.top;
        }
    }
}
