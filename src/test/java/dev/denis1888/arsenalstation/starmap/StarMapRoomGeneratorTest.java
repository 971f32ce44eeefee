package dev.denis1888.arsenalstation.starmap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import org.junit.jupiter.api.Test;

class StarMapRoomGeneratorTest {
    private static final long[] SEEDS = {0L, 1L, -7L, 123456789L, Long.MIN_VALUE, 0x5DEECE66DL};

    @Test
    void layoutStaysInsideTheMissionBox() {
        for (MissionNode node : generatedNodes()) {
            for (long seed : SEEDS) {
                BlockPos origin = origin(node, seed);
                StarMapRoomGenerator.Layout layout = StarMapRoomGenerator.plan(origin, seed, node);
                BlockPos spawn = layout.spawn();
                for (BlockPos pos : List.of(spawn, layout.objective(), layout.extraction())) {
                    assertInBox(origin, pos.getX(), pos.getY(), pos.getZ(), node.id());
                    assertInBox(spawn, pos.getX(), pos.getY(), pos.getZ(), node.id());
                }
                assertTrue(spawn.getX() < layout.objective().getX(), node.id());
                assertTrue(layout.objective().getX() < layout.extraction().getX(), node.id());
                if (node.environment() == MissionEnvironment.FREE_ROAM) {
                    // the terrain enemies stand on, and the ground the level is made of, stays in the box
                    for (int dx = -32; dx <= 112; dx++) {
                        for (int dz = -20; dz <= 20; dz++) {
                            int x = origin.getX() + dx;
                            int z = origin.getZ() + dz;
                            int y = StarMapRoomGenerator.surfaceY(seed, node.tileset(), x, z) + 1;
                            assertInBox(spawn, x, y, z, node.id());
                        }
                    }
                } else {
                    assertEquals(origin.getY(), spawn.getY(), node.id());
                    for (BlockPos pos : List.of(layout.objective(), layout.extraction())) {
                        assertTrue(pos.getX() - origin.getX() < StarMapRoomGenerator.LENGTH, node.id());
                        assertEquals(origin.getZ(), pos.getZ(), node.id());
                    }
                }
            }
        }
    }

    @Test
    void corridorHoldsTheEnemiesAndFitsTheBox() {
        assertTrue(-StarMapRoomGenerator.BACK >= -32 && StarMapRoomGenerator.LENGTH <= 112);
        assertTrue(StarMapRoomGenerator.HALF_WIDTH <= 20 && StarMapRoomGenerator.HEIGHT <= 24);
        // enemies spawn at x+16..x+73, z-4..z+4, y+1, inside the walls and under the ceiling (an iron golem is 3 high)
        assertTrue(-StarMapRoomGenerator.BACK < 16 && 73 < StarMapRoomGenerator.LENGTH);
        assertTrue(4 < StarMapRoomGenerator.HALF_WIDTH);
        assertTrue(1 + 3 <= StarMapRoomGenerator.HEIGHT);
    }

    @Test
    void layoutIsDeterministicFromTheSeed() {
        Set<Integer> objectiveOffsets = new HashSet<>();
        for (MissionNode node : generatedNodes()) {
            for (long seed : SEEDS) {
                BlockPos origin = origin(node, seed);
                StarMapRoomGenerator.Layout first = StarMapRoomGenerator.plan(origin, seed, node);
                StarMapRoomGenerator.Layout second = StarMapRoomGenerator.plan(origin, seed, node);
                assertEquals(coords(first.spawn()), coords(second.spawn()), node.id());
                assertEquals(coords(first.objective()), coords(second.objective()), node.id());
                assertEquals(coords(first.extraction()), coords(second.extraction()), node.id());
                objectiveOffsets.add(first.objective().getX() - origin.getX());
                for (int x = -40; x <= 120; x += 7) {
                    assertEquals(StarMapRoomGenerator.surfaceY(seed, node.tileset(), x, x / 3),
                            StarMapRoomGenerator.surfaceY(seed, node.tileset(), x, x / 3));
                }
            }
        }
        assertTrue(objectiveOffsets.size() > 1, "the seed should move the objective");
    }

    @Test
    void surfaceStaysNearTheFreeRoamBase() {
        for (long seed : SEEDS) {
            for (int x = -300; x <= 300; x += 13) {
                for (int z = -300; z <= 300; z += 11) {
                    int y = StarMapRoomGenerator.surfaceY(seed, "frozen_corpus", x, z);
                    assertTrue(Math.abs(y - StarMapRoomGenerator.SURFACE_BASE) <= StarMapRoomGenerator.SURFACE_AMPLITUDE);
                }
            }
        }
    }

    // Every node whose level is generated (all but Earth free roam, which uses the overworld as it is)
    private static List<MissionNode> generatedNodes() {
        List<MissionNode> nodes = StarMapMissions.all().stream()
                .filter(node -> StarMapMissions.isIsolatedMissionDimension(node.dimensionKey()))
                .toList();
        assertTrue(nodes.stream().anyMatch(node -> node.environment() == MissionEnvironment.FREE_ROAM));
        return nodes;
    }

    // The origin StarMapServer.beginMission picks: a grid slot, y 64 for free roam and 96 inside
    private static BlockPos origin(MissionNode node, long seed) {
        int instance = Math.floorMod((int) seed, 1024);
        return new BlockPos((instance % 32) * 16384,
                node.environment() == MissionEnvironment.FREE_ROAM ? 64 : 96, (instance / 32) * 16384);
    }

    private static void assertInBox(BlockPos center, int x, int y, int z, String id) {
        assertTrue(x >= center.getX() - 32 && x <= center.getX() + 112, id + " x " + x);
        assertTrue(y >= center.getY() - 8 && y <= center.getY() + 24, id + " y " + y);
        assertTrue(z >= center.getZ() - 20 && z <= center.getZ() + 20, id + " z " + z);
    }

    private static List<Integer> coords(BlockPos pos) {
        return List.of(pos.getX(), pos.getY(), pos.getZ());
    }
}
