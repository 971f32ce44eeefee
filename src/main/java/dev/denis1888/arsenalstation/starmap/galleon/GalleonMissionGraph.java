/*
 * Holds an undirected room graph for one mission and checks that it can be played. Nodes are added
 * first, each with a unique id, and connect links two existing nodes in both adjacency sets.
 * addNode also records the single entrance, objective and extraction node. validate uses the
 * breadth-first isReachable to confirm paths from entrance to objective and from objective to
 * extraction, and it flags any node that has no edges.
 */
package dev.denis1888.arsenalstation.starmap.galleon;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class GalleonMissionGraph {
    public record Node(int id, RoomRole role, boolean criticalPath) {}

    private final Map<Integer, Node> nodes = new HashMap<>();
    private final Map<Integer, Set<Integer>> edges = new HashMap<>();
    /**
     * Minus one means no node with that role has been added yet; validate treats any negative
     * value as missing.
     */
    private int entranceId = -1;
    private int objectiveId = -1;
    private int extractionId = -1;

    public void addNode(Node node) {
        if (nodes.putIfAbsent(node.id(), node) != null) {
            throw new IllegalArgumentException("Duplicate node id " + node.id());
        }
        // Every node gets an empty neighbour set here, so connect and isReachable can call
        // edges.get without a null check.
        edges.put(node.id(), new HashSet<>());
        if (node.role() == RoomRole.ENTRANCE) entranceId = unique(entranceId, node.id(), "entrance");
        if (node.role() == RoomRole.OBJECTIVE) objectiveId = unique(objectiveId, node.id(), "objective");
        if (node.role() == RoomRole.EXTRACTION) extractionId = unique(extractionId, node.id(), "extraction");
    }

    public void connect(int first, int second) {
        requireNode(first); requireNode(second);
        if (first == second) throw new IllegalArgumentException("Self edge " + first);
        // Adding an existing edge again changes nothing, because both sides are sets.
        edges.get(first).add(second);
        edges.get(second).add(first);
    }

    /**
     * Sorted by id so callers see a stable order whatever the hash map iteration order is.
     */
    public List<Node> nodes() { return nodes.values().stream().sorted(Comparator.comparingInt(Node::id)).toList(); }
    public Set<Integer> neighbours(int id) { requireNode(id); return Collections.unmodifiableSet(edges.get(id)); }
    public int entranceId() { return entranceId; }
    public int objectiveId() { return objectiveId; }
    public int extractionId() { return extractionId; }

    public boolean isReachable(int start, int target) {
        if (!nodes.containsKey(start) || !nodes.containsKey(target)) return false;
        Set<Integer> visited = new HashSet<>();
        ArrayDeque<Integer> queue = new ArrayDeque<>();
        visited.add(start); queue.add(start);
        while (!queue.isEmpty()) {
            int current = queue.removeFirst();
            if (current == target) return true;
            // visited.add returns false for nodes that are already queued, so each node enters the
            // queue at most once.
            for (int next : edges.get(current)) if (visited.add(next)) queue.addLast(next);
        }
        return false;
    }

    public List<String> validate() {
        List<String> errors = new ArrayList<>();
        if (entranceId < 0) errors.add("Missing entrance");
        if (objectiveId < 0) errors.add("Missing objective");
        if (extractionId < 0) errors.add("Missing extraction");
        if (entranceId >= 0 && objectiveId >= 0 && !isReachable(entranceId, objectiveId)) errors.add("Objective is unreachable from entrance");
        if (objectiveId >= 0 && extractionId >= 0 && !isReachable(objectiveId, extractionId)) errors.add("Extraction is unreachable from objective");
        for (Node node : nodes.values()) if (edges.get(node.id()).isEmpty()) errors.add("Disconnected node " + node.id());
        return List.copyOf(errors);
    }

    private void requireNode(int id) { if (!nodes.containsKey(id)) throw new IllegalArgumentException("Unknown node " + id); }
    /**
     * Throws on a second node with the same role; otherwise returns the candidate id to store.
     */
    private static int unique(int current, int candidate, String role) {
        if (current >= 0) throw new IllegalArgumentException("Multiple " + role + " nodes");
        return candidate;
    }
}
