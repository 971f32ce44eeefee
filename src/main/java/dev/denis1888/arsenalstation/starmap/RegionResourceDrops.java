/*
 * Adds a chance-based bonus resource drop to enemies a player kills, picked from a per-region
 * table. enhance reads the owner and region tags from the victim's persistent data. It asks roll
 * for a weighted pick and appends an ItemEntity at the victim's position to the drop list. The
 * tables are built once at class load into an immutable map keyed by region name. Each Entry pairs
 * an item path with a Rarity, which fixes the entry's pick weight and its stack size range.
 */
package dev.denis1888.arsenalstation.starmap;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;

final class RegionResourceDrops {
    /**
     * Namespace joined to each item path when a full id is built, so "ferrite" becomes
     * arsenal_station:ferrite.
     */
    private static final String PREFIX = "arsenal_station:";
    /**
     * Probability that a kill yields any resource at all, checked before the weighted pick; 0.18
     * means about 18 in 100 rolls drop something.
     */
    private static final double DROP_CHANCE = 0.18D;
    /**
     * Immutable after class initialization; a region with no table here drops nothing.
     */
    private static final Map<String, List<Entry>> BY_REGION = createTables();

    private RegionResourceDrops() {
    }

    /**
     * Does nothing unless the damage source's responsible entity is a server player, so kills by
     * other mobs or the environment add no drop.
     */
    static void enhance(LivingEntity enemy, DamageSource source, Collection<ItemEntity> drops) {
        if (!(source.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // getString yields an empty string when the tag is absent, so an enemy without an owner
        // tag rewards any player, while a tagged one only rewards the player whose UUID string
        // matches.
        String owner = enemy.getPersistentData().getString("arsenalMissionOwner");
        if (!owner.isEmpty() && !owner.equals(player.getUUID().toString())) {
            return;
        }
        // An enemy without a region tag passes an empty region, which matches no table and so
        // never drops.
        Roll roll = roll(enemy.getPersistentData().getString("arsenalMissionRegion"), enemy.getRandom());
        if (roll == null) {
            return;
        }
        // tryParse returns null for a malformed id, and then no drop is added.
        ResourceLocation id = ResourceLocation.tryParse(roll.itemId());
        if (id == null) {
            return;
        }
        // The count comes straight from the roll (1 to 5); the emptiness check skips ids that
        // resolve to no real item, such as the registry's air default.
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(id), roll.amount());
        if (!stack.isEmpty()) {
            drops.add(new ItemEntity(enemy.level(), enemy.getX(), enemy.getY(), enemy.getZ(), stack));
        }
    }

    /**
     * Returns null when the region has no table or the 18% check fails, otherwise the full item id
     * and a count; random draws happen in a fixed order: chance, then entry, then amount.
     */
    static Roll roll(String region, RandomSource random) {
        List<Entry> entries = resourcesFor(region);
        if (entries.isEmpty() || random.nextDouble() >= DROP_CHANCE) {
            return null;
        }
        // Weights are summed over the region's entries; Mercury gives 4 + 50 + 22 + 22 = 98, so
        // choice falls in 0 to 97.
        int totalWeight = entries.stream().mapToInt(entry -> entry.rarity().weight).sum();
        int choice = random.nextInt(totalWeight);
        // Subtracting each weight in list order maps choice onto cumulative ranges: for Mercury,
        // choice 3 gives 3 - 4 = -1 and picks morphics, while 60 goes to 56, 6, then -16 and picks
        // polymer_bundle.
        for (Entry entry : entries) {
            choice -= entry.rarity().weight;
            if (choice < 0) {
                // Bounds are inclusive: COMMON gives 2 + nextInt(4), so 2 to 5, and RARE gives 1 +
                // nextInt(1), always 1.
                int amount = entry.rarity().minAmount
                        + random.nextInt(entry.rarity().maxAmount - entry.rarity().minAmount + 1);
                return new Roll(PREFIX + entry.itemPath(), amount);
            }
        }
        // Reached only if the loop never drives choice below zero, which positive weights summing
        // to the bound rule out.
        throw new IllegalStateException("Region resource weights produced no selection for " + region);
    }

    /**
     * Keys must match the region string exactly, including case and spaces as in "Kuva Fortress";
     * unknown regions get an immutable empty list.
     */
    static List<Entry> resourcesFor(String region) {
        return BY_REGION.getOrDefault(region, List.of());
    }

    /**
     * Gathers the full id of every item any region can drop; an id shared by several regions, such
     * as ferrite, appears once.
     */
    static Set<String> allResourceIds() {
        LinkedHashSet<String> ids = new LinkedHashSet<>();
        BY_REGION.values().forEach(entries -> entries.forEach(entry -> ids.add(PREFIX + entry.itemPath())));
        // The returned set is unmodifiable, and Set.copyOf makes no promise about iteration order.
        return Set.copyOf(ids);
    }

    /**
     * Nineteen regions, each with four entries except Pluto with five; keys use the same spelling
     * as the planet names in StarMapMissions, and entry order inside a region sets the cumulative
     * ranges roll uses.
     */
    private static Map<String, List<Entry>> createTables() {
        LinkedHashMap<String, List<Entry>> tables = new LinkedHashMap<>();
        tables.put("Mercury", List.of(rare("morphics"), common("ferrite"), uncommon("polymer_bundle"),
                uncommon("detonite_ampule")));
        tables.put("Venus", List.of(common("alloy_plate"), uncommon("polymer_bundle"), uncommon("circuits"),
                uncommon("fieldron_sample")));
        tables.put("Earth", List.of(common("ferrite"), uncommon("rubedo"), rare("neurodes"),
                uncommon("detonite_ampule")));
        tables.put("Lua", List.of(common("ferrite"), uncommon("rubedo"), rare("neurodes"),
                uncommon("detonite_ampule")));
        tables.put("Mars", List.of(rare("morphics"), common("salvage"), rare("gallium"), uncommon("fieldron_sample")));
        tables.put("Deimos", List.of(common("nano_spores"), uncommon("mutagen_sample"), rare("orokin_cell"),
                rare("neurodes")));
        tables.put("Phobos", List.of(uncommon("rubedo"), rare("morphics"), uncommon("plastids"), common("alloy_plate")));
        tables.put("Ceres", List.of(common("alloy_plate"), uncommon("circuits"), rare("orokin_cell"),
                uncommon("detonite_ampule")));
        tables.put("Jupiter", List.of(common("salvage"), uncommon("hexenon"), rare("neural_sensors"),
                common("alloy_plate")));
        tables.put("Europa", List.of(rare("morphics"), uncommon("rubedo"), uncommon("fieldron_sample"),
                rare("control_module")));
        tables.put("Saturn", List.of(common("nano_spores"), uncommon("plastids"), rare("orokin_cell"),
                uncommon("detonite_ampule")));
        tables.put("Uranus", List.of(uncommon("polymer_bundle"), uncommon("plastids"), rare("gallium"),
                uncommon("detonite_ampule")));
        tables.put("Neptune", List.of(common("nano_spores"), common("ferrite"), rare("control_module"),
                uncommon("fieldron_sample")));
        tables.put("Pluto", List.of(common("alloy_plate"), uncommon("rubedo"), uncommon("plastids"),
                rare("morphics"), uncommon("fieldron_sample")));
        tables.put("Sedna", List.of(uncommon("rubedo"), common("alloy_plate"), common("salvage"),
                uncommon("detonite_ampule")));
        tables.put("Eris", List.of(common("nano_spores"), uncommon("plastids"), rare("neurodes"),
                uncommon("mutagen_sample")));
        tables.put("Kuva Fortress", List.of(common("salvage"), uncommon("circuits"), rare("neural_sensors"),
                uncommon("detonite_ampule")));
        tables.put("Void", List.of(common("ferrite"), uncommon("rubedo"), rare("argon_crystal"),
                rare("control_module")));
        tables.put("Zariman", List.of(common("alloy_plate"), common("ferrite"), uncommon("voidgel_orb"),
                rare("entrati_lanthorn")));
        return Map.copyOf(tables);
    }

    private static Entry common(String itemPath) {
        return new Entry(itemPath, Rarity.COMMON);
    }

    private static Entry uncommon(String itemPath) {
        return new Entry(itemPath, Rarity.UNCOMMON);
    }

    private static Entry rare(String itemPath) {
        return new Entry(itemPath, Rarity.RARE);
    }

    /**
     * weight is the relative pick chance within one table, so a common entry is 50/22, about 2.3
     * times as likely as an uncommon one; minAmount and maxAmount bound the stack size
     * inclusively.
     */
    enum Rarity {
        COMMON(50, 2, 5),
        UNCOMMON(22, 1, 3),
        RARE(4, 1, 1);

        private final int weight;
        private final int minAmount;
        private final int maxAmount;

        Rarity(int weight, int minAmount, int maxAmount) {
            this.weight = weight;
            this.minAmount = minAmount;
            this.maxAmount = maxAmount;
        }
    }

    /**
     * itemPath carries no namespace; PREFIX is added when a Roll or the id set is built.
     */
    record Entry(String itemPath, Rarity rarity) {
    }

    /**
     * itemId is the full namespaced id and amount is the stack count already drawn.
     */
    record Roll(String itemId, int amount) {
    }
}
