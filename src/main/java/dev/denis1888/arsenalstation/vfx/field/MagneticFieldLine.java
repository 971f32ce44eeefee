/*
 * Holds an immutable polyline plus a dash pattern: segment i, joining points i and i + 1, is
 * hidden when i mod breakStride equals breakOffset.
 */
package dev.denis1888.arsenalstation.vfx.field;

import java.util.List;

import net.minecraft.world.phys.Vec3;

public record MagneticFieldLine(
        List<Vec3> points,
        int breakStride,
        int breakOffset,
        int polarity
) {
    public MagneticFieldLine {
        // Null becomes an empty list; the copy keeps later changes to the caller's list out.
        points = points == null ? List.of() : List.copyOf(points);
        breakStride = Math.clamp(breakStride, 3, 12);
        breakOffset = Math.floorMod(breakOffset, breakStride);
        polarity = polarity < 0 ? -1 : 1;
    }

    /**
     * With stride 4 and offset 1, segments 1, 5, 9 are hidden; indices outside the polyline are
     * never visible.
     */
    public boolean isSegmentVisible(int segmentIndex) {
        return segmentIndex >= 0
                && segmentIndex + 1 < points.size()
                && Math.floorMod(segmentIndex, breakStride) != breakOffset;
    }

    public int visibleSegmentCount() {
        int count = 0;
        for (int i = 0; i + 1 < points.size(); i++) {
            if (isSegmentVisible(i)) {
                count++;
            }
        }
        return count;
    }
}
