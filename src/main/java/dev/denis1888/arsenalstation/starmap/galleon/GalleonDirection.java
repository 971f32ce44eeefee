/*
 * Six axis directions; opposite() pairs each with its reverse, and because the switch has no
 * default, a new constant won't compile until it is mapped.
 */
package dev.denis1888.arsenalstation.starmap.galleon;

public enum GalleonDirection {
    NORTH, SOUTH, EAST, WEST, UP, DOWN;

    public GalleonDirection opposite() {
        return switch (this) {
            case NORTH -> SOUTH;
            case SOUTH -> NORTH;
            case EAST -> WEST;
            case WEST -> EAST;
            case UP -> DOWN;
            case DOWN -> UP;
        };
    }
}
