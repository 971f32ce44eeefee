/*
 * Defines the fixed catalog of star-map mission nodes, built once at class load and exposed as an
 * immutable list plus an id index. buildMissions adds nineteen hand-placed nodes.
 * addRequiredMissionTypes then gives each planet defense, survival and exterminate variants, and
 * addRequiredMissionEnvironments gives it ground, spaceship and free-roam variants, each copied
 * from that planet's first node. byId, planets and nodesForPlanet read this catalog, and
 * isIsolatedMissionDimension uses the node dimensions to tell mission worlds from the overworld.
 */
package dev.denis1888.arsenalstation.starmap;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

public final class StarMapMissions {
    /**
     * BY_ID must stay declared after MISSIONS: static fields initialize in textual order, and
     * index would otherwise receive null.
     */
    private static final List<MissionNode> MISSIONS = buildMissions();
    private static final Map<String, MissionNode> BY_ID = index(MISSIONS);

    private StarMapMissions() {
    }

    public static List<MissionNode> all() {
        return MISSIONS;
    }

    /**
     * A null id is looked up as the empty string, which no node uses, so it returns null like any
     * unknown id.
     */
    public static MissionNode byId(String id) {
        return BY_ID.get(id == null ? "" : id);
    }

    /**
     * Returns a new list with each planet once, in the order its first node was added.
     */
    public static List<String> planets() {
        ArrayList<String> planets = new ArrayList<>();
        for (MissionNode node : MISSIONS) {
            if (!planets.contains(node.planet())) {
                planets.add(node.planet());
            }
        }
        return planets;
    }

    /**
     * Results are sorted by id, so Earth lists earth_mantle, then earth_mantle_defense,
     * earth_mantle_free_roam, earth_mantle_spaceship and earth_mantle_survival.
     */
    public static List<MissionNode> nodesForPlanet(String planet) {
        ArrayList<MissionNode> nodes = new ArrayList<>();
        for (MissionNode node : MISSIONS) {
            if (node.planet().equals(planet)) {
                nodes.add(node);
            }
        }
        nodes.sort(Comparator.comparing(MissionNode::id));
        return nodes;
    }

    /**
     * The overworld exclusion is needed because Earth's free-roam node points at the overworld;
     * without it the spawn filter in StarMapEvents would cancel overworld spawns.
     */
    public static boolean isIsolatedMissionDimension(ResourceLocation dimension) {
        return dimension != null
                && !Level.OVERWORLD.location().equals(dimension)
                && MISSIONS.stream().anyMatch(node -> node.dimensionKey().equals(dimension));
    }

    /**
     * Keeps list order; a later node with a repeated id would overwrite an earlier one.
     */
    private static Map<String, MissionNode> index(List<MissionNode> nodes) {
        LinkedHashMap<String, MissionNode> result = new LinkedHashMap<>();
        for (MissionNode node : nodes) {
            result.put(node.id(), node);
        }
        return result;
    }

    private static List<MissionNode> buildMissions() {
        ArrayList<MissionNode> nodes = new ArrayList<>();
        // Arguments after the mission type are minimum level, maximum level, map X, map Y, unlock
        // requirements and tileset.
        add(nodes, "earth_mantle", "Mantle", "Earth", MissionType.EXTERMINATE, 1, 25, -330, 68,
                List.of(), "forest_grineer");
        add(nodes, "venus_linea", "Linea", "Venus", MissionType.DEFENSE, 3, 18, -240, 18, List.of("earth_mantle"), "frozen_corpus");
        add(nodes, "mercury_tolstoj", "Tolstoj", "Mercury", MissionType.ASSASSINATION, 6, 11, -170, 92, List.of("earth_mantle"), "asteroid");
        add(nodes, "mars_war", "War", "Mars", MissionType.EXTERMINATE, 8, 20, -95, -8, List.of("venus_linea"), "desert_grineer");
        add(nodes, "phobos_stickney", "Stickney", "Phobos", MissionType.SURVIVAL, 10, 25, -35, 64, List.of("mars_war"), "asteroid");
        add(nodes, "deimos_horend", "Horend", "Deimos", MissionType.DEFENSE, 12, 35, 36, -62, List.of("mars_war"), "infested_derelict");
        add(nodes, "ceres_exta", "Exta", "Ceres", MissionType.ASSASSINATION, 12, 25, 84, 52, List.of("phobos_stickney"), "shipyard");
        add(nodes, "jupiter_themisto", "Themisto", "Jupiter", MissionType.ASSASSINATION, 15, 40, 154, -14, List.of("ceres_exta"), "gas_city");
        add(nodes, "europa_baal", "Baal", "Europa", MissionType.EXTERMINATE, 18, 33, 222, 60, List.of("jupiter_themisto"), "ice_corpus");
        add(nodes, "saturn_tethys", "Tethys", "Saturn", MissionType.ASSASSINATION, 21, 36, 300, -26, List.of("europa_baal"), "galleon");
        add(nodes, "uranus_titania", "Titania", "Uranus", MissionType.SURVIVAL, 24, 37, 370, 48, List.of("saturn_tethys"), "sealab");
        add(nodes, "neptune_psamathe", "Psamathe", "Neptune", MissionType.DEFENSE, 27, 40, 448, -10, List.of("uranus_titania"), "ice_corpus");
        add(nodes, "pluto_hades", "Hades", "Pluto", MissionType.ASSASSINATION, 30, 45, 520, 62, List.of("neptune_psamathe"), "outpost");
        add(nodes, "sedna_merrow", "Merrow", "Sedna", MissionType.ASSASSINATION, 30, 85, 600, -42, List.of("pluto_hades"), "fortress");
        add(nodes, "eris_naeglar", "Naeglar", "Eris", MissionType.EXTERMINATE, 30, 45, 684, 36, List.of("pluto_hades"), "infested_ship");
        add(nodes, "kuva_tamu", "Tamu", "Kuva Fortress", MissionType.SURVIVAL, 28, 34, 760, -30, List.of("sedna_merrow"), "kuva_fortress");
        add(nodes, "void_hepit", "Hepit", "Void", MissionType.EXTERMINATE, 10, 45, 116, 128, List.of("phobos_stickney"), "void");
        add(nodes, "lua_plato", "Plato", "Lua", MissionType.DEFENSE, 25, 40, 254, 126, List.of("jupiter_themisto"), "moon");
        add(nodes, "zariman_halako", "Halako Perimeter", "Zariman", MissionType.SURVIVAL, 50, 55, 846, 70, List.of("sedna_merrow", "eris_naeglar"), "zariman");
        // Types are filled in before environments so the environment pass counts the generated
        // type nodes, which inherit their anchor's environment.
        addRequiredMissionTypes(nodes);
        addRequiredMissionEnvironments(nodes);
        return List.copyOf(nodes);
    }

    private static void addRequiredMissionTypes(List<MissionNode> nodes) {
        // Iterating a snapshot avoids ConcurrentModificationException while nodes grows; the
        // presence check still scans the live list, so each type is added at most once per planet.
        List<MissionNode> planetAnchors = List.copyOf(nodes);
        for (MissionNode anchor : planetAnchors) {
            for (MissionType type : List.of(MissionType.DEFENSE, MissionType.SURVIVAL, MissionType.EXTERMINATE)) {
                boolean present = nodes.stream().anyMatch(node -> node.planet().equals(anchor.planet()) && node.missionType() == type);
                if (!present) {
                    String suffix = type.name().toLowerCase(Locale.ROOT);
                    // A copy differs from its anchor only in id, display name and type:
                    // venus_linea, a defense node, gains venus_linea_survival ("Linea Survival")
                    // and venus_linea_exterminate.
                    nodes.add(new MissionNode(anchor.id() + "_" + suffix, anchor.displayName() + " " + title(type),
                            anchor.planet(), type, anchor.levelMin(), anchor.levelMax(), anchor.dimensionKey(),
                            anchor.mapX(), anchor.mapY(), anchor.unlockRequirements(), anchor.tileset(), anchor.environment()));
                }
            }
        }
    }

    private static void addRequiredMissionEnvironments(List<MissionNode> nodes) {
        // The first node seen for each planet becomes its anchor; since generated nodes are
        // appended, that is the hand-written node.
        ArrayList<MissionNode> planetAnchors = new ArrayList<>();
        for (MissionNode node : nodes) {
            if (planetAnchors.stream().noneMatch(anchor -> anchor.planet().equals(node.planet()))) {
                planetAnchors.add(node);
            }
        }
        for (MissionNode anchor : planetAnchors) {
            for (MissionEnvironment environment : MissionEnvironment.values()) {
                boolean present = nodes.stream()
                        .anyMatch(node -> node.planet().equals(anchor.planet()) && node.environment() == environment);
                // eris_naeglar has a ship tileset, so it gains eris_naeglar_ground as a survival
                // node plus a free-roam node, while phobos_stickney, on ground, gains a spaceship
                // defense node and a free-roam node.
                if (!present) {
                    // The switch is exhaustive over the enum, so a new MissionEnvironment constant
                    // will not compile until it gets a case here.
                    MissionType type = switch (environment) {
                        case GROUND -> MissionType.SURVIVAL;
                        case SPACESHIP -> MissionType.DEFENSE;
                        case FREE_ROAM -> MissionType.FREE_ROAM;
                    };
                    String suffix = environment.name().toLowerCase(Locale.ROOT);
                    // Only Earth's free-roam node uses the overworld; every other generated node
                    // shares its anchor's mission dimension.
                    ResourceLocation dimension = environment == MissionEnvironment.FREE_ROAM && "Earth".equals(anchor.planet())
                            ? Level.OVERWORLD.location()
                            : anchor.dimensionKey();
                    nodes.add(new MissionNode(anchor.id() + "_" + suffix, anchor.displayName() + " " + environment.label(),
                            anchor.planet(), type, anchor.levelMin(), anchor.levelMax(), dimension,
                            anchor.mapX(), anchor.mapY(), anchor.unlockRequirements(), anchor.tileset(), environment));
                }
            }
        }
    }

    /**
     * Turns DEFENSE into Defense for display names.
     */
    private static String title(MissionType type) {
        String value = type.name().toLowerCase(Locale.ROOT);
        return Character.toUpperCase(value.charAt(0)) + value.substring(1);
    }

    private static void add(List<MissionNode> nodes, String id, String displayName, String planet, MissionType type,
            int levelMin, int levelMax, double mapX, double mapY, List<String> requirements, String tileset) {
        // Each hand-written node gets its own dimension, e.g. earth_mantle maps to
        // arsenal_station:starmap/earth_mantle.
        String path = "starmap/" + id.toLowerCase(Locale.ROOT);
        nodes.add(new MissionNode(
                id,
                displayName,
                planet,
                type,
                levelMin,
                levelMax,
                ResourceLocation.fromNamespaceAndPath("arsenal_station", path),
                mapX,
                mapY,
                requirements,
                tileset,
                inferEnvironment(tileset)
        ));
    }

    /**
     * Plain substring matches: "ship" also catches shipyard and infested_ship, and "fortress"
     * catches kuva_fortress; anything else, including a null tileset, is GROUND, so Deimos's
     * infested_derelict counts as ground.
     */
    private static MissionEnvironment inferEnvironment(String tileset) {
        String value = tileset == null ? "" : tileset.toLowerCase(Locale.ROOT);
        return value.contains("galleon") || value.contains("shipyard") || value.contains("gas_city")
                || value.contains("ship") || value.contains("zariman") || value.contains("fortress")
                || value.contains("void") ? MissionEnvironment.SPACESHIP : MissionEnvironment.GROUND;
    }
}
