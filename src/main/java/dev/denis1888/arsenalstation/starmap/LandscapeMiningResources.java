/*
 * Spawns bonus mineral drops when a survival-mode player breaks a host rock block with a suitable
 * tool during a free-roam star-map mission. onBlockBroken runs a chain of early returns over the
 * player, the active mission data, the dimension, the block and the held tool, then asks roll for
 * a result and drops it at the block's centre. roll applies a flat 28% chance, then picks an entry
 * from the planet's table, weighted by rarity, with an amount range derived from the entry's kind
 * and rarity. The tables and host block sets are built once into immutable maps keyed by planet
 * name; an unknown planet gets an empty list and an empty set, so nothing drops there.
 */
package dev.denis1888.arsenalstation.starmap;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

final class LandscapeMiningResources {
    private static final String PREFIX = "arsenal_station:";
    private static final double MINERAL_CHANCE = 0.28D;
    /**
     * Both maps are filled during class initialization and are never changed afterwards.
     */
    private static final Map<String, List<Entry>> BY_LANDSCAPE = createTables();
    private static final Map<String, Set<String>> HOST_BLOCK_IDS = createHostBlockIds();

    private LandscapeMiningResources() {
    }

    static void onBlockBroken(ServerPlayer player, BlockState state, BlockPos position) {
        // Creative players never get bonus drops.
        if (player == null || state == null || position == null || player.isCreative()) {
            return;
        }
        CompoundTag active = StarMapPlayerData.active(StarMapPlayerData.get(player));
        // An empty tag means there is no active mission. Only missions whose stored environment
        // name is FREE_ROAM qualify.
        if (active.isEmpty() || !MissionEnvironment.FREE_ROAM.name().equals(active.getString("environment"))) {
            return;
        }
        // The player must be in the mission's own dimension; the full "namespace:path" string is
        // compared with the stored dimensionKey.
        if (!player.level().dimension().location().toString().equals(active.getString("dimensionKey"))) {
            return;
        }

        String landscape = active.getString("planet");
        // The block must be in the planet's host set and also carry the pickaxe-mineable tag, so
        // both checks must pass.
        if (!isNaturalHost(landscape, state) || !state.is(BlockTags.MINEABLE_WITH_PICKAXE)) {
            return;
        }
        // A speed of 1.0 or less means the held item gives this block no mining bonus, as with an
        // empty hand or the wrong tool, so no drop is rolled.
        if (player.getMainHandItem().getDestroySpeed(state) <= 1.0F) {
            return;
        }

        Roll roll = roll(landscape, player.getRandom());
        if (roll == null) {
            return;
        }

        ResourceLocation id = ResourceLocation.tryParse(roll.itemId());
        if (id == null) {
            return;
        }

        // If the id names no registered item, the item registry returns air and the stack comes
        // out empty, which the next check catches.
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(id), roll.amount());
        if (stack.isEmpty()) {
            return;
        }

        // The drop is centred in the broken block's space. The default pickup delay stops it from
        // being collected on the very tick it spawns.
        ItemEntity pickup = new ItemEntity(player.level(), position.getX() + 0.5D, position.getY() + 0.5D, position.getZ() + 0.5D, stack);
        pickup.setDefaultPickUpDelay();
        player.level().addFreshEntity(pickup);
    }

    /**
     * Every table holds four common, two uncommon and four rare entries, so the total weight is
     * 4·50 + 2·22 + 4·5 = 264. Any single common entry then drops with probability 0.28·50/264 ≈
     * 5.3% per block, and any single rare entry with about 0.53%.
     */
    static Roll roll(String landscape, RandomSource random) {
        List<Entry> entries = resourcesFor(landscape);
        // An empty table returns before any random value is drawn. Otherwise a draw of 0.28 or
        // higher, about 72% of calls, gives no drop.
        if (entries.isEmpty() || random.nextDouble() >= MINERAL_CHANCE) {
            return null;
        }

        int totalWeight = entries.stream().mapToInt(entry -> entry.rarity().weight).sum();
        // choice lies in [0, total). Weights are subtracted in table order until the result goes
        // negative. Example on the Earth table with choice 210: 160, 110, 88, 83, 33, then -17, so
        // devar is chosen.
        int choice = random.nextInt(totalWeight);
        for (Entry entry : entries) {
            choice -= entry.rarity().weight;
            if (choice < 0) {
                // The amount is uniform over [min, max]. A common ore gives 3 + nextInt(4), so 3
                // to 6; a rare gem gives 1 + nextInt(1), which is always 1.
                int amount = entry.minAmount() + random.nextInt(entry.maxAmount() - entry.minAmount() + 1);
                return new Roll(PREFIX + entry.itemPath(), amount);
            }
        }
        // This is reached only if the weights stop adding up to the total; with the positive
        // Rarity weights, some entry is always chosen first.
        throw new IllegalStateException("Landscape mineral weights produced no selection for " + landscape);
    }

    static List<Entry> resourcesFor(String landscape) {
        return BY_LANDSCAPE.getOrDefault(landscape, List.of());
    }

    /**
     * Collects the full namespaced id of every entry across all planets, removes duplicates and
     * returns an unmodifiable set.
     */
    static Set<String> allResourceIds() {
        LinkedHashSet<String> ids = new LinkedHashSet<>();
        BY_LANDSCAPE.values().forEach(entries -> entries.forEach(entry -> ids.add(PREFIX + entry.itemPath())));
        return Set.copyOf(ids);
    }

    static Set<String> naturalHostIdsFor(String landscape) {
        return HOST_BLOCK_IDS.getOrDefault(landscape, Set.of());
    }

    static boolean isNaturalHost(String landscape, BlockState state) {
        if (state == null) {
            return false;
        }
        // The match uses the block's registry key as a string, for example "minecraft:stone",
        // against the ids listed in createHostBlockIds.
        ResourceLocation blockId = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        return blockId != null && naturalHostIdsFor(landscape).contains(blockId.toString());
    }

    /**
     * The keys are case-sensitive planet names, matched exactly against the mission tag's "planet"
     * string. Map.copyOf makes the result immutable.
     */
    private static Map<String, List<Entry>> createTables() {
        LinkedHashMap<String, List<Entry>> tables = new LinkedHashMap<>();
        tables.put("Earth", List.of(
                ore("coprun", Rarity.COMMON),
                ore("pyrol", Rarity.COMMON),
                ore("ferros", Rarity.UNCOMMON),
                ore("auron", Rarity.RARE),
                gem("azurite", Rarity.COMMON),
                gem("devar", Rarity.COMMON),
                gem("veridos", Rarity.UNCOMMON),
                gem("crimzian", Rarity.RARE),
                gem("sentirum", Rarity.RARE),
                gem("nyth", Rarity.RARE)
        ));
        tables.put("Venus", List.of(
                ore("axidite", Rarity.COMMON),
                ore("travoride", Rarity.COMMON),
                ore("venerol", Rarity.UNCOMMON),
                ore("hesperon", Rarity.RARE),
                gem("phasmin", Rarity.COMMON),
                gem("noctrul", Rarity.COMMON),
                gem("goblite", Rarity.UNCOMMON),
                gem("amarast", Rarity.RARE),
                gem("zodian", Rarity.RARE),
                gem("thyst", Rarity.RARE)
        ));
        tables.put("Deimos", List.of(
                ore("adramalium", Rarity.COMMON),
                ore("bapholite", Rarity.COMMON),
                ore("namalon", Rarity.UNCOMMON),
                ore("thaumica", Rarity.RARE),
                gem("dagonic", Rarity.COMMON),
                gem("tiametrite", Rarity.COMMON),
                gem("heciphron", Rarity.UNCOMMON),
                gem("necrathene", Rarity.RARE),
                gem("embolos", Rarity.RARE),
                gem("xenorhast", Rarity.RARE)
        ));
        return Map.copyOf(tables);
    }

    /**
     * Uses the same planet keys as createTables; a planet with a table but no host set would never
     * drop anything, because isNaturalHost would always be false there.
     */
    private static Map<String, Set<String>> createHostBlockIds() {
        LinkedHashMap<String, Set<String>> hosts = new LinkedHashMap<>();
        hosts.put("Earth", Set.of(
                "minecraft:stone",
                "minecraft:deepslate",
                "minecraft:granite",
                "minecraft:diorite",
                "minecraft:andesite",
                "minecraft:tuff",
                "minecraft:calcite"
        ));
        hosts.put("Venus", Set.of(
                "minecraft:stone",
                "minecraft:packed_ice",
                "minecraft:blue_ice",
                "minecraft:calcite",
                "minecraft:tuff"
        ));
        hosts.put("Deimos", Set.of(
                "minecraft:deepslate",
                "minecraft:netherrack",
                "minecraft:blackstone",
                "minecraft:basalt",
                "minecraft:tuff"
        ));
        return Map.copyOf(hosts);
    }

    private static Entry ore(String itemPath, Rarity rarity) {
        return new Entry(itemPath, MineralKind.ORE, rarity);
    }

    private static Entry gem(String itemPath, Rarity rarity) {
        return new Entry(itemPath, MineralKind.GEM, rarity);
    }

    record Roll(String itemId, int amount) {
    }

    record Entry(String itemPath, MineralKind kind, Rarity rarity) {
        /**
         * Gems always start at 1; for ores the minimum falls with rarity (3, 2, 1).
         */
        int minAmount() {
            return kind == MineralKind.GEM ? 1 : switch (rarity) {
                case COMMON -> 3;
                case UNCOMMON -> 2;
                case RARE -> 1;
            };
        }

        /**
         * The resulting ranges are: gems common 1 to 3, uncommon 1 to 2, rare exactly 1; ores
         * common 3 to 6, uncommon 2 to 4, rare 1 to 2. Each maximum is at least its minimum, which
         * keeps the bound passed to nextInt in roll positive.
         */
        int maxAmount() {
            return kind == MineralKind.GEM ? switch (rarity) {
                case COMMON -> 3;
                case UNCOMMON -> 2;
                case RARE -> 1;
            } : switch (rarity) {
                case COMMON -> 6;
                case UNCOMMON -> 4;
                case RARE -> 2;
            };
        }
    }

    enum MineralKind {
        ORE,
        GEM
    }

    /**
     * The weights are relative: an entry's share is its weight divided by the sum of its table's
     * weights, not a percentage.
     */
    enum Rarity {
        COMMON(50),
        UNCOMMON(22),
        RARE(5);

        private final int weight;

        Rarity(int weight) {
            this.weight = weight;
        }
    }
}
