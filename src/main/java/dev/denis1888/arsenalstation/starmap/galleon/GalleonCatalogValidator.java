/*
 * Checks a list of room definitions for structural mistakes and reports every problem it finds
 * instead of stopping at the first. validate walks each room and its connectors, then counts rooms
 * per role across the whole list. requireValid runs the same checks and turns a non-empty result
 * into one exception whose message joins the errors with semicolons.
 */
package dev.denis1888.arsenalstation.starmap.galleon;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class GalleonCatalogValidator {
    private GalleonCatalogValidator() {
    }

    public static List<String> validate(List<RoomDefinition> rooms) {
        ArrayList<String> errors = new ArrayList<>();
        Set<String> roomIds = new HashSet<>();
        for (RoomDefinition room : rooms) {
            // Room ids must be unique across the whole list, while connector ids only need to be
            // unique within one room, which is why connectorIds is rebuilt for each room.
            if (!roomIds.add(room.id())) {
                errors.add("Duplicate room id: " + room.id());
            }
            Set<String> connectorIds = new HashSet<>();
            for (RoomConnector connector : room.connectors()) {
                if (!connectorIds.add(connector.id())) {
                    errors.add(room.id() + " has duplicate connector id " + connector.id());
                }
                // Coordinates are zero-based and exclusive of the room size: width 15 allows x
                // from 0 to 14. z is checked against length.
                if (connector.x() < 0 || connector.x() >= room.width()
                        || connector.y() < 0 || connector.y() >= room.height()
                        || connector.z() < 0 || connector.z() >= room.length()) {
                    errors.add(room.id() + " connector outside room bounds: " + connector.id());
                }
                boolean verticalFacing = connector.facing() == GalleonDirection.UP || connector.facing() == GalleonDirection.DOWN;
                if (connector.profile() == ConnectorProfile.VERTICAL_SHAFT && !verticalFacing) {
                    errors.add(room.id() + " vertical shaft connector must face UP or DOWN");
                }
                if (connector.profile() != ConnectorProfile.VERTICAL_SHAFT && verticalFacing) {
                    errors.add(room.id() + " horizontal connector cannot face UP or DOWN");
                }
            }
        }
        // An empty list produces exactly these three role errors and nothing else.
        long entrances = rooms.stream().filter(r -> r.roles().contains(RoomRole.ENTRANCE)).count();
        long extractions = rooms.stream().filter(r -> r.roles().contains(RoomRole.EXTRACTION)).count();
        long objectives = rooms.stream().filter(r -> r.roles().contains(RoomRole.OBJECTIVE)).count();
        if (entrances < 1) errors.add("Catalog has no entrance room");
        if (extractions < 1) errors.add("Catalog has no extraction room");
        if (objectives < 1) errors.add("Catalog has no objective room");
        return List.copyOf(errors);
    }

    public static void requireValid(List<RoomDefinition> rooms) {
        List<String> errors = validate(rooms);
        if (!errors.isEmpty()) throw new IllegalStateException(String.join("; ", errors));
    }
}
