/*
 * Checks StarMapRoomGenerator's layouts and block placement. plan runs for every generated mission
 * node with six seeds. The spawn, objective and extraction must lie in a box around both the
 * origin and the spawn, stand in increasing x order, and come out the same from the same seed. The
 * seed must move the objective across the runs. The last test runs generate on the server's real
 * mission levels and checks a corridor's blocks, free-roam terrain, and that ensureFreeRoamTerrain
 * extends the stored chunk list.
 */
package dev.denis1888.arsenalstation.starmap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.Launcher;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

class StarMapRoomGeneratorTest {
    /**
     * Covers zero, negative and extreme seeds. origin folds each into a slot from 0 to 1023 via
     * floorMod; for example, -7 goes to slot 1017.
     */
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
                    // Also checked against the spawn, because a free-roam spawn need not sit at
                    // the origin's height.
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
                    // In a corridor the spawn sits at origin height, and the objective and
                    // extraction lie on its centre line before LENGTH.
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
                // Offsets from all nodes and seeds go into one set; at least two distinct values
                // are required.
                objectiveOffsets.add(first.objective().getX() - origin.getX());
                // x runs from -40 to 120 in steps of 7, with z as x/3 truncated toward zero, so
                // -40 pairs with -13.
                for (int x = -40; x <= 120; x += 7) {
                    assertEquals(StarMapRoomGenerator.surfaceY(seed, node.tileset(), x, x / 3),
                            StarMapRoomGenerator.surfaceY(seed, node.tileset(), x, x / 3));
                }
            }
        }
        assertTrue(objectiveOffsets.size() > 1, "the seed should move the objective");
    }

    // generate() builds into the real level: a closed corridor whose floor holds the enemies' spawn area, the objective
    // and extraction markers; free roam lays terrain under the spawn and more chunks as the player moves.
    @Test
    void generateReallyPlacesTheLevel() {
        Launcher.boot();
        MissionNode corridor = StarMapMissions.byId("earth_mantle");
        ServerLevel level = level(corridor);
        // Negative coordinates, so this origin is none of the non-negative grid slots that
        // origin() produces.
        BlockPos origin = new BlockPos(-3 * 16384, 96, -3 * 16384);
        StarMapRoomGenerator.Layout layout = StarMapRoomGenerator.generate(level, origin, 42L, corridor);
        // Marker blocks: emerald under the extraction and glowstone under the objective.
        assertEquals(Blocks.EMERALD_BLOCK, block(level, layout.extraction().below()));
        assertEquals(Blocks.GLOWSTONE, block(level, layout.objective().below()));
        // For 101 blocks along x: solid floor with air four blocks up across z -4 to 4, walls at
        // ±HALF_WIDTH and a roof at HEIGHT.
        for (int dx = 0; dx <= 100; dx++) {
            for (int dz = -4; dz <= 4; dz++) {
                BlockPos floor = origin.offset(dx, -1, dz);
                assertTrue(!level.getBlockState(floor).isAir() && level.getBlockState(floor.above(4)).isAir(), floor.toString());
            }
            for (int dz : new int[] {-StarMapRoomGenerator.HALF_WIDTH, StarMapRoomGenerator.HALF_WIDTH}) {
                assertTrue(!level.getBlockState(origin.offset(dx, 2, dz)).isAir());
            }
            assertTrue(!level.getBlockState(origin.offset(dx, StarMapRoomGenerator.HEIGHT, 0)).isAir());
        }
        // The corridor is also closed behind the origin, BACK blocks back.
        assertTrue(!level.getBlockState(origin.offset(-StarMapRoomGenerator.BACK, 1, 0)).isAir());

        MissionNode roam = StarMapMissions.byId("venus_linea_free_roam");
        ServerLevel venus = level(roam);
        // Free roam is placed at y 64, as in origin().
        StarMapRoomGenerator.Layout terrain = StarMapRoomGenerator.generate(venus, origin.atY(64), 7L, roam);
        BlockPos spawn = terrain.spawn();
        assertEquals(Blocks.PACKED_ICE, block(venus, spawn.below()));
        assertEquals(Blocks.STONE, block(venus, spawn.below(3)));
        assertTrue(venus.getBlockState(spawn).isAir() && terrain.generatedChunks().length > 0);
        // The chunk list goes into a fresh tag under TERRAIN_CHUNKS, as a mission's active tag
        // would hold it.
        CompoundTag active = new CompoundTag();
        active.putLongArray(StarMapRoomGenerator.TERRAIN_CHUNKS, terrain.generatedChunks());
        BlockPos far = spawn.offset(300, 0, 0);
        // A position 300 blocks east must add chunks and lay packed ice at its surface height.
        StarMapRoomGenerator.ensureFreeRoamTerrain(venus, far, 7L, roam.tileset(), active);
        assertTrue(active.getLongArray(StarMapRoomGenerator.TERRAIN_CHUNKS).length > terrain.generatedChunks().length);
        assertEquals(Blocks.PACKED_ICE, block(venus, far.atY(StarMapRoomGenerator.surfaceY(7L, roam.tileset(), far.getX(), far.getZ()))));
    }

    private static ServerLevel level(MissionNode node) {
        // Looks up the server level for the node's dimension key; generate then builds into that
        // real level.
        return Launcher.server().getLevel(ResourceKey.create(Registries.DIMENSION, node.dimensionKey()));
    }

    private static Block block(ServerLevel level, BlockPos pos) {
        return level.getBlockState(pos).getBlock();
    }

    // Every node whose level is generated (all but Earth free roam, which uses the overworld as it is)
    private static List<MissionNode> generatedNodes() {
        // Asserts at least one free-roam node, so the free-roam branch of the box test always
        // runs.
        List<MissionNode> nodes = StarMapMissions.all().stream()
                .filter(node -> StarMapMissions.isIsolatedMissionDimension(node.dimensionKey()))
                .toList();
        assertTrue(nodes.stream().anyMatch(node -> node.environment() == MissionEnvironment.FREE_ROAM));
        return nodes;
    }

    // The origin StarMapServer.beginMission picks: a grid slot, y 64 for free roam and 96 inside
    private static BlockPos origin(MissionNode node, long seed) {
        int instance = Math.floorMod((int) seed, 1024);
        // Example: slot 1017 gives x 25 × 16384 = 409600 and z 31 × 16384 = 507904.
        return new BlockPos((instance % 32) * 16384,
                node.environment() == MissionEnvironment.FREE_ROAM ? 64 : 96, (instance / 32) * 16384);
    }

    private static void assertInBox(BlockPos center, int x, int y, int z, String id) {
        // Inclusive bounds: x from -32 to +112, y from -8 to +24, z from -20 to +20 around the
        // given centre.
        assertTrue(x >= center.getX() - 32 && x <= center.getX() + 112, id + " x " + x);
        assertTrue(y >= center.getY() - 8 && y <= center.getY() + 24, id + " y " + y);
        assertTrue(z >= center.getZ() - 20 && z <= center.getZ() + 20, id + " z " + z);
    }

    private static List<Integer> coords(BlockPos pos) {
        return List.of(pos.getX(), pos.getY(), pos.getZ());
    }
}
