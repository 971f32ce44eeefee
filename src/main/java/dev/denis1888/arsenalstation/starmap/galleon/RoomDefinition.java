/*
 * Immutable template for one room's size, role set and connector list. The compact constructor
 * rejects null, blank, non-positive or empty values, then replaces roles and connectors with
 * unmodifiable copies.
 */
package dev.denis1888.arsenalstation.starmap.galleon;

import java.util.List;
import java.util.Objects;
import java.util.Set;

public record RoomDefinition(String id, int width, int height, int length, Set<RoomRole> roles,
                             int maxPerMap, List<RoomConnector> connectors) {
    public RoomDefinition {
        Objects.requireNonNull(id, "id");
        Objects.requireNonNull(roles, "roles");
        Objects.requireNonNull(connectors, "connectors");
        if (id.isBlank() || width < 1 || height < 1 || length < 1 || maxPerMap < 1) {
            throw new IllegalArgumentException("Invalid room definition: " + id);
        }
        if (roles.isEmpty() || connectors.isEmpty()) {
            throw new IllegalArgumentException("Rooms need at least one role and connector: " + id);
        }
        roles = Set.copyOf(roles);
        connectors = List.copyOf(connectors);
    }

    public long volume() {
        // Multiplying in long means the product of the three int sizes cannot overflow int.
        return (long) width * height * length;
    }
}
