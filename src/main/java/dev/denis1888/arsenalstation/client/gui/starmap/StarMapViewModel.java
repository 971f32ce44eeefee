/*
 * Builds the star map's layout data from a fixed table of planet positions and a list of mission
 * nodes. Nodes are grouped by planet name. A group whose name is in the table is placed at the
 * table position, and any other group at the mean of its nodes' coordinates. Requirement links
 * that cross planets become deduplicated planet-to-planet edges. Bounding boxes over the grouped
 * planets feed the zoom that fits the map to the screen. All methods are static and keep no state
 * beyond the two constant tables.
 */
package dev.denis1888.arsenalstation.client.gui.starmap;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class StarMapViewModel {

    /**
     * Each entry holds name, texture key, centre x, centre y and diameter in map units. This list
     * order is the order completePlanets emits planets in, and the order planetSpec searches.
     */
    private static final List<PlanetSpec> PLANET_SPECS = List.of(
            new PlanetSpec("Zariman","zariman",70,210,82),
            new PlanetSpec("Void","void",120,390,76),
            new PlanetSpec("Europa","europa",270,390,54),
            new PlanetSpec("Jupiter","jupiter",390,350,92),
            new PlanetSpec("Saturn","saturn",340,620,86),
            new PlanetSpec("Uranus","uranus",650,710,78),
            new PlanetSpec("Neptune","neptune",950,630,62),
            new PlanetSpec("Pluto","pluto",1250,430,46),
            new PlanetSpec("Eris","eris",1100,245,58),
            new PlanetSpec("Kuva Fortress","kuva_fortress",980,130,74),
            new PlanetSpec("Phobos","phobos",835,150,44),
            new PlanetSpec("Sedna","sedna",700,55,60),
            new PlanetSpec("Ceres","ceres",520,225,64),
            new PlanetSpec("Mars","mars",790,245,60),
            new PlanetSpec("Deimos","deimos",680,335,68),
            new PlanetSpec("Mercury","mercury",540,470,42),
            new PlanetSpec("Venus","venus",670,540,56),
            new PlanetSpec("Earth","earth",840,420,82),
            new PlanetSpec("Lua","lua",975,420,48));

    /**
     * Each entry holds texture key, position, diameter and a phase value. The same texture key
     * appears in several entries.
     */
    private static final List<AsteroidSpec> ASTEROID_SPECS = List.of(
            new AsteroidSpec("asteroid_small",185,120,14,.2),
            new AsteroidSpec("asteroid_1",420,90,18,1.1),
            new AsteroidSpec("asteroid_2",1180,105,16,2.0),
            new AsteroidSpec("asteroid_small",445,535,12,2.8),
            new AsteroidSpec("asteroid_1",1090,550,16,3.7),
            new AsteroidSpec("asteroid_2",110,650,17,4.5),
            new AsteroidSpec("asteroid_small",810,690,11,5.2),
            new AsteroidSpec("asteroid_2",1210,680,15,5.9));

    private StarMapViewModel() {}

    static List<PlanetSpec> planetSpecs() {
        return PLANET_SPECS;
    }

    static List<AsteroidSpec> asteroidSpecs() {
        return ASTEROID_SPECS;
    }

    /**
     * Linear search by exact, case-sensitive name. It returns null when nothing matches, which
     * planets and visualBounds treat as the cue for a computed position and a default radius.
     */
    static PlanetSpec planetSpec(String name) {
        for (PlanetSpec spec : PLANET_SPECS) {
            if (spec.name().equals(name)) return spec;
        }
        return null;
    }

    /**
     * Adds 9 to the rendered radius with a floor of 20, so a radius of 6 gives 20 and a radius of
     * 30 gives 39.
     */
    static double magnetRadius(double renderedRadius) {
        return Math.max(20, renderedRadius + 9);
    }

    /**
     * Offsets are fractions, not pixels. With a count of one or less, a fixed offset of (0.2,
     * 1/12) is returned instead of a point on the ellipse.
     */
    static MissionOffset missionOffset(int index, int count) {
        double radiusX = 0.55;

        if (count <= 1) {
            return new MissionOffset(0.2, 1.0 / 12);
        }

        // Starts at -pi/2 and steps evenly by 2pi/count. With count 4, index 0 lands at (0,
        // -0.396) and index 1 at (0.55, 0).
        double angle = -Math.PI / 2 + index * Math.PI * 2 / count;

        // Missions sit on a flattened ellipse around the planet
        return new MissionOffset(
                Math.cos(angle) * radiusX,
                Math.sin(angle) * radiusX * 0.72);
    }

    /**
     * Groups nodes by planet name in first-seen order, so planets appear in the order of their
     * first node, and a planet with no nodes is not produced. The returned lists are immutable
     * copies.
     */
    static <T extends NodeView> List<Planet<T>> planets(List<T> nodes) {
        LinkedHashMap<String, List<T>> grouped = new LinkedHashMap<>();

        for (T node : nodes) {
            grouped.computeIfAbsent(node.planet(), ignored -> new ArrayList<>()).add(node);
        }

        ArrayList<Planet<T>> planets = new ArrayList<>();

        for (var entry : grouped.entrySet()) {
            PlanetSpec spec = planetSpec(entry.getKey());

            if (spec != null) {
                planets.add(new Planet<>(
                        entry.getKey(),
                        spec.x(),
                        spec.y(),
                        List.copyOf(entry.getValue())));
                continue;
            }

            // A name outside the table is placed at the centroid of its nodes, so nodes at (100,
            // 40) and (200, 60) give (150, 50). Every group holds at least one node, so count is
            // never zero.
            double x = 0;
            double y = 0;

            for (T node : entry.getValue()) {
                x += node.x();
                y += node.y();
            }

            int count = entry.getValue().size();

            planets.add(new Planet<>(
                    entry.getKey(),
                    x / count,
                    y / count,
                    List.copyOf(entry.getValue())));
        }

        return List.copyOf(planets);
    }

    /**
     * Unlike planets, this emits every table planet in table order, even one with no nodes, then
     * appends the groups whose names are not in the table, in first-seen order and at their node
     * centroid.
     */
    static <T extends NodeView> List<Planet<T>> completePlanets(List<T> nodes) {
        LinkedHashMap<String, List<T>> grouped = new LinkedHashMap<>();

        for (T node : nodes) {
            grouped.computeIfAbsent(node.planet(), ignored -> new ArrayList<>())
                    .add(node);
        }

        ArrayList<Planet<T>> planets = new ArrayList<>();

        for (PlanetSpec spec : PLANET_SPECS) {
            planets.add(new Planet<>(
                    spec.name(),
                    spec.x(),
                    spec.y(),
                    List.copyOf(grouped.getOrDefault(spec.name(), List.of()))));
            // Removing each matched group leaves only names absent from the table for the centroid
            // pass below.
            grouped.remove(spec.name());
        }

        for (var entry : grouped.entrySet()) {
            double x = 0;
            double y = 0;

            for (T node : entry.getValue()) {
                x += node.x();
                y += node.y();
            }

            int count = entry.getValue().size();

            planets.add(new Planet<>(
                    entry.getKey(),
                    x / count,
                    y / count,
                    List.copyOf(entry.getValue())));
        }

        return List.copyOf(planets);
    }

    /**
     * First maps each node id to its planet; if two nodes share an id, the later one's planet
     * wins. A requirement whose id is not among the given nodes, or that lies on the same planet,
     * yields no edge. The LinkedHashSet drops repeated pairs through record equality, while A-to-B
     * and B-to-A stay distinct.
     */
    static <T extends NodeView> List<PlanetEdge> planetEdges(List<T> nodes) {
        Map<String, String> nodePlanets = new LinkedHashMap<>();
        for (T node : nodes) nodePlanets.put(node.id(), node.planet());
        Set<PlanetEdge> edges = new LinkedHashSet<>();
        for (T node : nodes) {
            for (String required : node.requirements()) {
                String fromPlanet = nodePlanets.get(required);
                if (fromPlanet != null && !fromPlanet.equals(node.planet())) {
                    edges.add(new PlanetEdge(fromPlanet, node.planet()));
                }
            }
        }
        return List.copyOf(edges);
    }

    /**
     * Linear search by name; returns null when no planet has that name.
     */
    static <T extends NodeView> Planet<T> planet(List<Planet<T>> planets, String name) {
        for (Planet<T> planet : planets) {
            if (planet.name().equals(name)) return planet;
        }
        return null;
    }

    /**
     * The box covers planet centres only, ignoring their sizes. An empty list yields a placeholder
     * box from 0,0 to 1,1.
     */
    static <T extends NodeView> Bounds bounds(List<Planet<T>> planets) {
        if (planets.isEmpty()) return new Bounds(0, 0, 1, 1);

        double minX = Double.POSITIVE_INFINITY;
        double minY = Double.POSITIVE_INFINITY;
        double maxX = Double.NEGATIVE_INFINITY;
        double maxY = Double.NEGATIVE_INFINITY;

        for (Planet<T> planet : planets) {
            minX = Math.min(minX, planet.x());
            minY = Math.min(minY, planet.y());
            maxX = Math.max(maxX, planet.x());
            maxY = Math.max(maxY, planet.y());
        }

        return new Bounds(minX, minY, maxX, maxY);
    }

    /**
     * Like bounds, but each centre is widened by half its table diameter, or by 12 for a planet
     * not in the table. The bottom edge also gets the label clearance, clamped to zero or more. A
     * 60-diameter planet at y 245 with clearance 22 reaches down to 245 + 30 + 22 = 297.
     */
    static <T extends NodeView> Bounds visualBounds(
            List<Planet<T>> planets,
            double labelClearance) {
        if (planets.isEmpty()) return new Bounds(0, 0, 1, 1);
        double minX = Double.POSITIVE_INFINITY;
        double minY = Double.POSITIVE_INFINITY;
        double maxX = Double.NEGATIVE_INFINITY;
        double maxY = Double.NEGATIVE_INFINITY;
        for (Planet<T> planet : planets) {
            PlanetSpec data = planetSpec(planet.name());
            double radius = data == null ? 12.0 : data.diameter() * 0.5;
            minX = Math.min(minX, planet.x() - radius);
            minY = Math.min(minY, planet.y() - radius);
            maxX = Math.max(maxX, planet.x() + radius);
            maxY = Math.max(maxY,
                    planet.y() + radius + Math.max(0.0, labelClearance));
        }
        return new Bounds(minX, minY, maxX, maxY);
    }

    static <T extends NodeView> double overviewZoom(
            List<Planet<T>> planets,
            int width,
            int height,
            int topBarHeight,
            int margin) {
        // Fits the visual box, with 22 units of label clearance, into the screen minus the top bar
        // and a margin on each side, and takes the tighter of the two axis ratios. The available
        // area never drops below 180 by 140, and the result is clamped to 0.24..1.25. A 1000x700
        // screen with a top bar of 40 and a margin of 20 leaves 960x620, so a 1200x700 box fits at
        // min(0.8, 0.886) = 0.8.
        Bounds bounds = visualBounds(planets, 22.0);
        double availableWidth = Math.max(180.0, width - margin * 2.0);
        double availableHeight = Math.max(140.0, height - topBarHeight - margin * 2.0);
        double fit = Math.min(availableWidth / Math.max(1.0, bounds.width()),
                availableHeight / Math.max(1.0, bounds.height()));
        return Math.max(0.24, Math.min(1.25, fit));
    }

    /**
     * Scales the table diameter by zoom and rounds it, never going below 18. A diameter of 42 at
     * zoom 0.3 gives 12.6, rounded to 13, which is then raised to 18.
     */
    static int overviewDiameter(PlanetSpec spec, double zoom) {
        return Math.max(18, (int) Math.round(spec.diameter() * zoom));
    }

    /**
     * Read-only view of a mission node: its id, owning planet name, map position, availability and
     * completion in the normal and steel variants, and the ids of the nodes it requires.
     */
    interface NodeView {
        String id();
        String planet();
        double x();
        double y();
        boolean availableNormal();
        boolean availableSteel();
        boolean completedNormal();
        boolean completedSteel();
        List<String> requirements();
    }

    record PlanetEdge(String fromPlanet, String toPlanet) {}

    record Planet<T extends NodeView>(
            String name,
            double x,
            double y,
            List<T> nodes) {

        /**
         * Returns true as soon as any node is available in the chosen variant, and false for a
         * planet with no nodes.
         */
        boolean available(boolean steelPath) {
            for (T node : nodes) {
                if (steelPath
                        ? node.availableSteel()
                        : node.availableNormal()) {
                    return true;
                }
            }

            return false;
        }

        /**
         * Returns true only when every node is completed in the chosen variant. A planet with no
         * nodes counts as not completed, where a plain all-match would give true.
         */
        boolean completed(boolean steelPath) {
            if (nodes.isEmpty()) return false;
            for (T node : nodes) {
                if (steelPath ? !node.completedSteel()
                        : !node.completedNormal()) return false;
            }
            return true;
        }
    }

    record PlanetSpec(
            String name,
            String texture,
            double x,
            double y,
            double diameter) {}

    record AsteroidSpec(
            String texture,
            double x,
            double y,
            double diameter,
            double phase) {}

    record MissionOffset(double x, double y) {}

    /**
     * Width and height floor at 1, so dividing by them stays finite even when all planets share a
     * coordinate.
     */
    record Bounds(double minX, double minY, double maxX, double maxY) {

        double centerX() {
            return (minX + maxX) * 0.5;
        }

        double centerY() {
            return (minY + maxY) * 0.5;
        }

        double width() {
            return Math.max(1, maxX - minX);
        }

        double height() {
            return Math.max(1, maxY - minY);
        }
    }
}
