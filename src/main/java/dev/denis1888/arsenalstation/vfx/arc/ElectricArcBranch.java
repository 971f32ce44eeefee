/*
 * An immutable branch polyline; a null list becomes empty.
 */
package dev.denis1888.arsenalstation.vfx.arc;

import java.util.List;

import net.minecraft.world.phys.Vec3;

public record ElectricArcBranch(List<Vec3> points) {

    public ElectricArcBranch {
        points = points == null ? List.of() : List.copyOf(points);
    }
}
