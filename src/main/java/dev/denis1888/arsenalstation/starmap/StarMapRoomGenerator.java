/*
 * Lays out and builds mission levels from a seed. plan turns the seed into spawn, objective and
 * extraction positions. generate then either writes a walled corridor box around those positions,
 * or fills the terrain chunks around the spawn and returns their keys in the Layout.
 * ensureFreeRoamTerrain can be called again with the same tag as the player moves: the tag keeps
 * the keys of chunks already filled, so each chunk is filled once. surfaceY is shared by plan and
 * fillChunk, so free-roam positions always sit one block above the generated ground.
 */
package dev.denis1888.arsenalstation.starmap;

import java.util.LinkedHashSet;
import java.util.Random;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

// Builds mission levels: a closed corridor running along +X from the spawn past the objective to
// the extraction, or free-roam terrain generated chunk by chunk around the player.
final class StarMapRoomGenerator {
    /**
     * Key in the CompoundTag under which the packed chunk keys are kept, both in the tag passed to
     * ensureFreeRoamTerrain and in the temporary one used by generate.
     */
    static final String TERRAIN_CHUNKS = "generatedTerrainChunks";
    /**
     * The corridor spans dx from -7 to 105 around the origin and dz from -6 to 6, with floor at dy
     * -1 and ceiling at dy 6. This leaves an 11-wide, 6-high interior from dx -6 to 104.
     */
    static final int BACK = 7;
    static final int LENGTH = 105;
    static final int HALF_WIDTH = 6;
    static final int HEIGHT = 6;
    static final int SURFACE_BASE = 64;
    static final int SURFACE_AMPLITUDE = 4;
    private static final int SURFACE_CELL = 16;
    private static final int TERRAIN_BOTTOM = 48;
    /**
     * 64 + 4 + 8 = 76, while the highest surface is 68, so at least eight air layers are cleared
     * above the ground in each column from 48 up.
     */
    private static final int TERRAIN_TOP = SURFACE_BASE + SURFACE_AMPLITUDE + 8;
    /**
     * A radius of 2 covers a 5 by 5 square, 25 chunks centred on the player's chunk.
     */
    private static final int TERRAIN_RADIUS = 2;

    private StarMapRoomGenerator() {
    }

    /**
     * generatedChunks holds packed chunk keys for free roam and is empty for corridor layouts.
     */
    record Layout(BlockPos spawn, BlockPos objective, BlockPos extraction, long[] generatedChunks) {
    }

    private record Palette(Block base, Block wall, Block surface) {
    }

    static Layout generate(ServerLevel level, BlockPos origin, long seed, MissionNode node) {
        Layout layout = plan(origin, seed, node);
        // The tag is new, so every chunk in the square around the spawn is filled, and the keys it
        // collects are returned so the caller can keep them.
        if (node.environment() == MissionEnvironment.FREE_ROAM) {
            CompoundTag terrain = new CompoundTag();
            ensureFreeRoamTerrain(level, layout.spawn(), seed, node.tileset(), terrain);
            return new Layout(layout.spawn(), layout.objective(), layout.extraction(), terrain.getLongArray(TERRAIN_CHUNKS));
        }
        Palette palette = palette(node.tileset());
        // Every cell of the box is written, air included, so whatever stood inside it before is
        // replaced.
        for (int dx = -BACK; dx <= LENGTH; dx++) {
            for (int dz = -HALF_WIDTH; dz <= HALF_WIDTH; dz++) {
                for (int dy = -1; dy <= HEIGHT; dy++) {
                    boolean edge = dx == -BACK || dx == LENGTH || Math.abs(dz) == HALF_WIDTH;
                    // Floor at dy -1, ceiling at dy HEIGHT, walls on the box's edge, air inside.
                    // Along the centre line (dz 0) the ceiling gets glowstone where dx is a
                    // multiple of 8: at 0, 8, up to 104.
                    Block block = dy == -1 ? palette.base()
                            : dy == HEIGHT ? (dz == 0 && dx % 8 == 0 ? Blocks.GLOWSTONE : palette.wall())
                            : edge ? palette.wall() : Blocks.AIR;
                    place(level, origin.getX() + dx, origin.getY() + dy, origin.getZ() + dz, block);
                }
            }
        }
        BlockPos objective = layout.objective();
        BlockPos extraction = layout.extraction();
        // The marker blocks replace the floor directly under the objective and the extraction.
        place(level, objective.getX(), objective.getY() - 1, objective.getZ(), Blocks.GLOWSTONE);
        place(level, extraction.getX(), extraction.getY() - 1, extraction.getZ(), Blocks.EMERALD_BLOCK);
        return layout;
    }

    // Earth free roam takes place in the overworld as it is: the player lands at the world spawn and extracts there
    static Layout existingWorld(ServerLevel level, BlockPos origin) {
        // All three positions are the origin and no chunks are recorded.
        return new Layout(origin, origin, origin, new long[0]);
    }

    // The positions a level gets, without building anything: the same seed always gives the same layout
    static Layout plan(BlockPos origin, long seed, MissionNode node) {
        // The two nextInt calls run in this order, objective first, so reordering them changes the
        // layout of every existing seed. The objective x falls in origin+40 to origin+56 and the
        // extraction x in origin+92 to origin+100, both inside the corridor's interior.
        Random random = new Random(seed);
        int objectiveX = origin.getX() + 40 + random.nextInt(17);
        int extractionX = origin.getX() + 92 + random.nextInt(9);
        if (node.environment() != MissionEnvironment.FREE_ROAM) {
            return new Layout(origin, new BlockPos(objectiveX, origin.getY(), origin.getZ()),
                    new BlockPos(extractionX, origin.getY(), origin.getZ()), new long[0]);
        }
        // Free roam keeps the same x values but lifts each position to one block above the terrain
        // surface at that column.
        return new Layout(onSurface(seed, node.tileset(), origin.getX(), origin.getZ()),
                onSurface(seed, node.tileset(), objectiveX, origin.getZ()),
                onSurface(seed, node.tileset(), extractionX, origin.getZ()), new long[0]);
    }

    static void ensureFreeRoamTerrain(ServerLevel level, BlockPos playerPos, long seed, String tileset, CompoundTag active) {
        Set<Long> generated = new LinkedHashSet<>();
        // Keys already stored in the tag seed the set, so chunks filled on earlier calls are
        // skipped.
        for (long chunk : active.getLongArray(TERRAIN_CHUNKS)) generated.add(chunk);
        int size = generated.size();
        // The arithmetic shift floors negative coordinates: x = -1 gives chunk -1, not 0.
        int centerX = playerPos.getX() >> 4;
        int centerZ = playerPos.getZ() >> 4;
        for (int chunkX = centerX - TERRAIN_RADIUS; chunkX <= centerX + TERRAIN_RADIUS; chunkX++) {
            for (int chunkZ = centerZ - TERRAIN_RADIUS; chunkZ <= centerZ + TERRAIN_RADIUS; chunkZ++) {
                // The key has chunkZ in the high 32 bits and chunkX in the low 32. The mask stops
                // a negative chunkX from sign-extending over the Z half: chunkX -1, chunkZ 0 gives
                // 0x00000000FFFFFFFF. add returns true only for a new key, so only new chunks are
                // filled.
                if (generated.add(((long) chunkZ << 32) | (chunkX & 0xFFFFFFFFL))) {
                    fillChunk(level, seed, tileset, chunkX, chunkZ);
                }
            }
        }
        // The tag is rewritten only when a chunk was added. LinkedHashSet keeps the stored keys in
        // insertion order.
        if (generated.size() != size) {
            active.putLongArray(TERRAIN_CHUNKS, generated.stream().mapToLong(Long::longValue).toArray());
        }
    }

    // Smooth value noise: a seeded height at each 16-block grid corner, blended between corners
    static int surfaceY(long seed, String tileset, int x, int z) {
        // A null tileset leaves the salt equal to the seed. Otherwise the tileset hash changes the
        // terrain for the same seed.
        long salt = seed ^ ((tileset == null ? 0 : tileset.hashCode()) * 0x9E3779B97F4A7C15L);
        // floorDiv and floorMod keep negative coordinates in the right cell: x = -1 lands in cell
        // -1 with fraction 15/16.
        int cellX = Math.floorDiv(x, SURFACE_CELL);
        int cellZ = Math.floorDiv(z, SURFACE_CELL);
        double fx = Math.floorMod(x, SURFACE_CELL) / (double) SURFACE_CELL;
        double fz = Math.floorMod(z, SURFACE_CELL) / (double) SURFACE_CELL;
        // Neighbouring cells share corner values, and at fraction 0 the blend equals the corner,
        // so heights are continuous across cell borders.
        double north = lerp(fx, corner(salt, cellX, cellZ), corner(salt, cellX + 1, cellZ));
        double south = lerp(fx, corner(salt, cellX, cellZ + 1), corner(salt, cellX + 1, cellZ + 1));
        // Corners lie in -4..4 and blending stays between them, so the result is always 60..68.
        return SURFACE_BASE + (int) Math.round(lerp(fz, north, south));
    }

    private static int corner(long salt, int cellX, int cellZ) {
        // The Random is seeded only by salt and the corner's cell coordinates, so a corner gets
        // the same value whichever cell asks for it.
        Random random = new Random(salt ^ (cellX * 341873128712L + cellZ * 132897987541L));
        // nextInt(9) - 4 gives an integer from -4 to 4.
        return random.nextInt(SURFACE_AMPLITUDE * 2 + 1) - SURFACE_AMPLITUDE;
    }

    private static double lerp(double t, double from, double to) {
        return from + (to - from) * t;
    }

    private static BlockPos onSurface(long seed, String tileset, int x, int z) {
        // The +1 puts the position in the air block above the surface block.
        return new BlockPos(x, surfaceY(seed, tileset, x, z) + 1, z);
    }

    private static void fillChunk(ServerLevel level, long seed, String tileset, int chunkX, int chunkZ) {
        Palette palette = palette(tileset);
        for (int x = chunkX << 4; x < (chunkX << 4) + 16; x++) {
            for (int z = chunkZ << 4; z < (chunkZ << 4) + 16; z++) {
                int surface = surfaceY(seed, tileset, x, z);
                for (int y = TERRAIN_BOTTOM; y <= TERRAIN_TOP; y++) {
                    // Blocks below TERRAIN_BOTTOM are left as they are. Between bottom and top,
                    // below the surface is the base block, the surface itself is the surface
                    // block, and above it is air.
                    place(level, x, y, z, y < surface ? palette.base() : y == surface ? palette.surface() : Blocks.AIR);
                }
            }
        }
    }

    private static void place(ServerLevel level, int x, int y, int z, Block block) {
        // UPDATE_CLIENTS sends the change to clients but does not set the neighbour-update flag.
        level.setBlock(new BlockPos(x, y, z), block.defaultBlockState(), Block.UPDATE_CLIENTS);
    }

    // Free-roam ground is made of the blocks LandscapeMiningResources counts as natural hosts for the planet
    // (Venus: frozen_corpus, Deimos: infested_derelict), so mining it can yield minerals
    private static Palette palette(String tileset) {
        // A null or unknown tileset falls to the default palette. The corridor uses base for its
        // floor and wall for its walls and ceiling, while surface is used only by free-roam
        // terrain.
        return switch (tileset == null ? "" : tileset) {
            case "forest_grineer" -> new Palette(Blocks.STONE, Blocks.MOSSY_STONE_BRICKS, Blocks.GRASS_BLOCK);
            case "frozen_corpus", "ice_corpus" -> new Palette(Blocks.STONE, Blocks.WHITE_CONCRETE, Blocks.PACKED_ICE);
            case "desert_grineer" -> new Palette(Blocks.SANDSTONE, Blocks.SANDSTONE, Blocks.SAND);
            case "infested_derelict", "infested_ship", "kuva_fortress" ->
                    new Palette(Blocks.DEEPSLATE, Blocks.BLACKSTONE, Blocks.NETHERRACK);
            case "asteroid", "moon" -> new Palette(Blocks.TUFF, Blocks.CALCITE, Blocks.CALCITE);
            case "sealab" -> new Palette(Blocks.PRISMARINE, Blocks.PRISMARINE, Blocks.SAND);
            case "void", "zariman" -> new Palette(Blocks.QUARTZ_BLOCK, Blocks.QUARTZ_BLOCK, Blocks.QUARTZ_BLOCK);
            default -> new Palette(Blocks.SMOOTH_STONE, Blocks.IRON_BLOCK, Blocks.STONE);
        };
    }
}
