/*
 * The generator's result: a leader polyline and its branches, both unmodifiable, with null lists
 * stored as empty.
 */
package dev.denis1888.arsenalstation.vfx.arc;

import java.util.List;

import net.minecraft.world.phys.Vec3;

public record ElectricArcPath(List<Vec3> leader,
                              List<ElectricArcBranch> branches) {

    public ElectricArcPath {
        leader = leader == null ? List.of() : List.copyOf(leader);
        branches = branches == null ? List.of() : List.copyOf(branches);
    }
}
