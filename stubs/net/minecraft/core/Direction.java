// Stand-in for Minecraft's Direction: a plain replacement written from the mod's calls (the six block faces).
package net.minecraft.core;

import net.minecraft.world.phys.Vec3;

public enum Direction {
    DOWN(0, -1, 0), UP(0, 1, 0), NORTH(0, 0, -1), SOUTH(0, 0, 1), WEST(-1, 0, 0), EAST(1, 0, 0);

    private final int stepX;
    private final int stepY;
    private final int stepZ;

    Direction(int stepX, int stepY, int stepZ) {
        this.stepX = stepX;
        this.stepY = stepY;
        this.stepZ = stepZ;
    }

    public int getStepX() { return stepX; }

    public int getStepY() { return stepY; }

    public int getStepZ() { return stepZ; }

    public Direction getOpposite() {
        return switch (this) {
            case DOWN -> UP;
            case UP -> DOWN;
            case NORTH -> SOUTH;
            case SOUTH -> NORTH;
            case WEST -> EAST;
            case EAST -> WEST;
        };
    }

    public Vec3i getNormal() { return new Vec3i(stepX, stepY, stepZ); }

    public Vec3 getUnitVec3() { return new Vec3(stepX, stepY, stepZ); }

    public String getName() { return name().toLowerCase(java.util.Locale.ROOT); }

    // The face whose direction is closest to the given vector.
    public static Direction getNearest(double x, double y, double z) {
        Direction best = NORTH;
        // Starting below any dot product, a zero vector gives DOWN, the first value; Minecraft
        // starts at Float.MIN_VALUE, so it returns NORTH there.
        double bestDot = Double.NEGATIVE_INFINITY;
        for (Direction d : values()) {
            double dot = x * d.stepX + y * d.stepY + z * d.stepZ;
            if (dot > bestDot) {
                bestDot = dot;
                best = d;
            }
        }
        return best;
    }
}
