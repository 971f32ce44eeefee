/*
 * Defines the fixed set of galleon room templates and lets callers list them, look one up by id or
 * filter them by role. Each entry is built by room, which derives connector ids, facings and
 * positions from the dimensions, connector count and profile, so the templates never spell out
 * connector coordinates. BY_ID is built once from the same list when the class is initialised.
 */
package dev.denis1888.arsenalstation.starmap.galleon;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

public final class GalleonRoomCatalog {
    /**
     * Arguments are id, width, height, length, single role, maxPerMap, connector count and
     * connector profile.
     */
    private static final List<RoomDefinition> ROOMS = List.of(
        room("boarding_breach", 15, 10, 21, RoomRole.ENTRANCE, 1, 1, ConnectorProfile.STANDARD_BULKHEAD),
        room("docking_vestibule", 19, 11, 23, RoomRole.ENTRANCE, 1, 2, ConnectorProfile.STANDARD_BULKHEAD),
        room("narrow_service_corridor", 7, 7, 17, RoomRole.CORRIDOR, 4, 2, ConnectorProfile.STANDARD_BULKHEAD),
        room("wide_military_corridor", 11, 9, 21, RoomRole.CORRIDOR, 4, 2, ConnectorProfile.STANDARD_BULKHEAD),
        room("armoured_elbow", 13, 8, 13, RoomRole.CORRIDOR, 3, 2, ConnectorProfile.STANDARD_BULKHEAD),
        room("offset_s_bend", 15, 8, 21, RoomRole.CORRIDOR, 2, 2, ConnectorProfile.STANDARD_BULKHEAD),
        room("t_junction", 15, 9, 15, RoomRole.JUNCTION, 3, 3, ConnectorProfile.STANDARD_BULKHEAD),
        room("four_way_junction", 17, 10, 17, RoomRole.JUNCTION, 1, 4, ConnectorProfile.STANDARD_BULKHEAD),
        room("dogleg_transition", 15, 9, 17, RoomRole.TRANSITION, 2, 2, ConnectorProfile.STANDARD_BULKHEAD),
        room("ramp_deck_transition", 9, 12, 25, RoomRole.VERTICAL, 2, 2, ConnectorProfile.STANDARD_BULKHEAD),
        room("industrial_stairwell", 13, 17, 19, RoomRole.VERTICAL, 2, 2, ConnectorProfile.STANDARD_BULKHEAD),
        room("cargo_lift_shaft", 17, 25, 17, RoomRole.VERTICAL, 1, 2, ConnectorProfile.VERTICAL_SHAFT),
        room("ventilation_bypass", 7, 6, 25, RoomRole.SECRET, 2, 2, ConnectorProfile.MAINTENANCE),
        room("windowed_hull_catwalk", 11, 11, 27, RoomRole.TRANSITION, 2, 2, ConnectorProfile.STANDARD_BULKHEAD),
        room("security_checkpoint", 19, 11, 23, RoomRole.FUNCTIONAL, 2, 2, ConnectorProfile.STANDARD_BULKHEAD),
        room("crew_barracks", 23, 12, 27, RoomRole.FUNCTIONAL, 1, 2, ConnectorProfile.STANDARD_BULKHEAD),
        room("armoury", 21, 11, 25, RoomRole.OPTIONAL, 1, 1, ConnectorProfile.STANDARD_BULKHEAD),
        room("general_storage", 19, 10, 23, RoomRole.OPTIONAL, 2, 1, ConnectorProfile.STANDARD_BULKHEAD),
        room("cargo_sorting", 25, 14, 31, RoomRole.ARENA, 2, 3, ConnectorProfile.STANDARD_BULKHEAD),
        room("crane_cargo_hall", 33, 18, 39, RoomRole.ARENA, 1, 3, ConnectorProfile.HEAVY_BULKHEAD),
        room("engine_machinery", 27, 16, 33, RoomRole.FUNCTIONAL, 1, 3, ConnectorProfile.STANDARD_BULKHEAD),
        room("coolant_pipeworks", 25, 15, 31, RoomRole.FUNCTIONAL, 1, 3, ConnectorProfile.STANDARD_BULKHEAD),
        room("power_relay", 27, 17, 33, RoomRole.FUNCTIONAL, 1, 3, ConnectorProfile.STANDARD_BULKHEAD),
        room("foundry_smelting", 31, 18, 37, RoomRole.ARENA, 1, 2, ConnectorProfile.HEAVY_BULKHEAD),
        room("command_navigation", 29, 16, 35, RoomRole.OBJECTIVE, 1, 2, ConnectorProfile.STANDARD_BULKHEAD),
        room("data_vault", 25, 14, 29, RoomRole.OBJECTIVE, 1, 2, ConnectorProfile.STANDARD_BULKHEAD),
        room("detention_block", 27, 15, 33, RoomRole.OBJECTIVE, 1, 3, ConnectorProfile.STANDARD_BULKHEAD),
        room("reactor_core", 35, 21, 43, RoomRole.OBJECTIVE, 1, 3, ConnectorProfile.HEAVY_BULKHEAD),
        room("hangar_deployment_bay", 39, 23, 51, RoomRole.ARENA, 1, 4, ConnectorProfile.HEAVY_BULKHEAD),
        room("extraction_bay", 25, 15, 33, RoomRole.EXTRACTION, 1, 1, ConnectorProfile.HEAVY_BULKHEAD));

    /**
     * toUnmodifiableMap throws IllegalStateException on a repeated id, so a duplicate entry stops
     * the class from initialising.
     */
    private static final Map<String, RoomDefinition> BY_ID = ROOMS.stream()
            .collect(Collectors.toUnmodifiableMap(RoomDefinition::id, Function.identity()));

    private GalleonRoomCatalog() {}

    /**
     * The list built by List.of is unmodifiable, so handing it out directly does not let callers
     * change the catalog.
     */
    public static List<RoomDefinition> all() { return ROOMS; }
    public static RoomDefinition require(String id) {
        RoomDefinition room = BY_ID.get(id);
        // Unknown ids throw rather than return null, so callers never receive a missing room.
        if (room == null) throw new IllegalArgumentException("Unknown galleon room: " + id);
        return room;
    }
    public static List<RoomDefinition> withRole(RoomRole role) {
        // Results keep catalog order, so RoomRole.ENTRANCE gives boarding_breach and then
        // docking_vestibule.
        return ROOMS.stream().filter(room -> room.roles().contains(role)).toList();
    }

    private static RoomDefinition room(String id, int width, int height, int length, RoomRole role,
                                       int maxPerMap, int connectorCount, ConnectorProfile profile) {
        // Shaft rooms alternate UP and DOWN connectors. All other profiles cycle through NORTH,
        // SOUTH, EAST and WEST in that order, and the index modulo the list size picks the facing.
        List<GalleonDirection> directions = profile == ConnectorProfile.VERTICAL_SHAFT
                ? List.of(GalleonDirection.UP, GalleonDirection.DOWN)
                : List.of(GalleonDirection.NORTH, GalleonDirection.SOUTH, GalleonDirection.EAST, GalleonDirection.WEST);
        List<RoomConnector> connectors = IntStream.range(0, connectorCount)
                .mapToObj(index -> {
                    GalleonDirection direction = directions.get(index % directions.size());
                    // Each connector sits on the wall it faces and is centred on the other
                    // horizontal axis. Horizontal connectors use y 1, and vertical ones use the
                    // top or bottom layer. For t_junction (15 by 9 by 15, three connectors) this
                    // gives NORTH at 7,1,0, SOUTH at 7,1,14 and EAST at 14,1,7. cargo_lift_shaft
                    // (17 by 25 by 17) gets UP at 8,24,8 and DOWN at 8,0,8.
                    int x = direction == GalleonDirection.EAST ? width - 1 : direction == GalleonDirection.WEST ? 0 : width / 2;
                    int y = direction == GalleonDirection.UP ? height - 1 : direction == GalleonDirection.DOWN ? 0 : 1;
                    int z = direction == GalleonDirection.SOUTH ? length - 1 : direction == GalleonDirection.NORTH ? 0 : length / 2;
                    // floorY is always 1, so canJoin tells these connectors apart only by profile
                    // and facing.
                    return new RoomConnector("connector_" + index, profile, direction, x, y, z, 1);
                })
                .toList();
        return new RoomDefinition(id, width, height, length, Set.of(role), maxPerMap, connectors);
    }
}
