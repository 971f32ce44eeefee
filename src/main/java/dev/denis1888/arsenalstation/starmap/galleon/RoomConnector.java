/*
 * Describes one doorway of a room template and decides whether two doorways fit together. canJoin
 * needs the same profile, opposite facings and the same floorY; x, y and z play no part in the
 * check.
 */
package dev.denis1888.arsenalstation.starmap.galleon;

import java.util.Objects;

public record RoomConnector(String id, ConnectorProfile profile, GalleonDirection facing,
                            int x, int y, int z, int floorY) {
    public RoomConnector {
        Objects.requireNonNull(id, "id");
        Objects.requireNonNull(profile, "profile");
        Objects.requireNonNull(facing, "facing");
        if (id.isBlank()) throw new IllegalArgumentException("Connector id must not be blank");
    }

    public boolean canJoin(RoomConnector other) {
        return other != null && profile == other.profile
                && facing.opposite() == other.facing
                && floorY == other.floorY;
    }
}
