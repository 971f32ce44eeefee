/*
 * Builds a seeded mission graph in three steps: a straight critical chain from entrance to
 * extraction, then two to four dead-end side branches, then one extra link that forms a loop. The
 * same seed and room count give the same graph. The result is checked with
 * GalleonMissionGraph.validate before it is returned.
 */
package dev.denis1888.arsenalstation.starmap.galleon;

import java.util.Random;

public final class GalleonMissionGraphPlanner {
    public GalleonMissionGraph create(long seed, int criticalRoomCount) {
        if (criticalRoomCount < 8) throw new IllegalArgumentException("A galleon mission needs at least 8 critical rooms");
        Random random = new Random(seed);
        GalleonMissionGraph graph = new GalleonMissionGraph();
        // The objective sits three rooms before the end. With 8 rooms it is at index 5 and the
        // extraction at index 7; the minimum of 8 keeps this index at least 5.
        int objectiveIndex = Math.max(5, criticalRoomCount - 3);
        for (int index = 0; index < criticalRoomCount; index++) {
            RoomRole role = index == 0 ? RoomRole.ENTRANCE
                    : index == objectiveIndex ? RoomRole.OBJECTIVE
                    : index == criticalRoomCount - 1 ? RoomRole.EXTRACTION
                    : criticalRole(index, objectiveIndex, random);
            graph.addNode(new GalleonMissionGraph.Node(index, role, true));
            if (index > 0) graph.connect(index - 1, index);
        }
        int nextId = criticalRoomCount;
        int branches = 2 + random.nextInt(3);
        for (int branch = 0; branch < branches; branch++) {
            int anchor = 2 + random.nextInt(Math.max(1, objectiveIndex - 3));
            int branchLength = 1 + random.nextInt(3);
            int previous = anchor;
            for (int step = 0; step < branchLength; step++) {
                RoomRole role = step == branchLength - 1 ? RoomRole.OPTIONAL : RoomRole.CORRIDOR;
                graph.addNode(new GalleonMissionGraph.Node(nextId, role, false));
                graph.connect(previous, nextId);
                previous = nextId++;
            }
        }
        int loopStart = 2 + random.nextInt(Math.max(1, objectiveIndex - 5));
        // loopEnd is capped just before the objective. With 8 rooms, loopStart is always 2 and
        // loopEnd is always 4.
        int loopEnd = Math.min(objectiveIndex - 1, loopStart + 3 + random.nextInt(3));
        if (!graph.neighbours(loopStart).contains(loopEnd)) {
            graph.connect(loopStart, loopEnd);
        }
        if (!graph.validate().isEmpty()) throw new IllegalStateException(String.join("; ", graph.validate()));
        return graph;
    }

    private static RoomRole criticalRole(int index, int objectiveIndex, Random random) {
        // ARENA is checked first, so the room just before the objective is always an arena. After
        // that, multiples of 6 take priority over multiples of 5 and 4, so index 12 becomes
        // VERTICAL.
        if (index == objectiveIndex - 1) return RoomRole.ARENA;
        if (index % 6 == 0) return RoomRole.VERTICAL;
        if (index % 5 == 0) return RoomRole.FUNCTIONAL;
        if (index % 4 == 0) return RoomRole.JUNCTION;
        return random.nextBoolean() ? RoomRole.CORRIDOR : RoomRole.TRANSITION;
    }
}
