/*
 * Builds the stat sheet that an arsenal screen shows for one equipped item, stored as a
 * CompoundTag with progression fields and a "stats" list. calculate picks a per-category builder,
 * and each builder sums the effects of installed mods through installedStatBonus and applies them
 * to fixed base values or to numbers read from TaczCompat and item attributes. Weapon damage is
 * split into impact, puncture and slash, then merged with elemental mod damage by
 * ElementCombinationResolver. preview runs the same pipeline on a copied root with one mod swapped
 * in, so the caller's data is never changed. The public helpers also expose frame values, faction
 * bonuses and damage profiles to other code.
 */
package dev.denis1888.arsenalstation.stats.arsenal;

import dev.denis1888.arsenalstation.compat.tacz.TaczCompat;
import dev.denis1888.arsenalstation.data.arsenal.ArsenalCategory;
import dev.denis1888.arsenalstation.data.arsenal.ArsenalData;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Static-only utility; the private constructor blocks instantiation.
 */
public final class ArsenalStatCalculator {
    private ArsenalStatCalculator() {
    }

    /**
     * Progression fields come straight from ArsenalData, and the capacity fields resolve mods
     * through ArsenalModRegistry. Any category other than FRAME, PRIMARY, SECONDARY or MELEE falls
     * through to abilityStats, which ignores the player and the stack.
     */
    public static CompoundTag calculate(Player player, ArsenalCategory category, ItemStack stack, CompoundTag root) {
        CompoundTag result = new CompoundTag();
        result.putInt("rank", ArsenalData.rank(root));
        result.putLong("xp", ArsenalData.xp(root));
        result.putInt("xpToNext", ArsenalData.xpToNext(ArsenalData.rank(root)));
        result.putBoolean("potato", ArsenalData.hasPotato(root));
        result.putInt("capacity", ArsenalData.capacity(category, root, ArsenalModRegistry::resolve));
        result.putInt("maxCapacity", ArsenalData.maxCapacity(category, root, ArsenalModRegistry::resolve));
        result.putInt("usedCapacity", ArsenalData.usedCapacity(root, ArsenalModRegistry::resolve));
        ItemStack renderStack = stack;
        if (category == ArsenalCategory.FRAME) {
            result.put("stats", frameStats(player, root));
        } else if (category == ArsenalCategory.PRIMARY || category == ArsenalCategory.SECONDARY) {
            result.put("stats", firearmStats(player, renderStack, root));
        } else if (category == ArsenalCategory.MELEE) {
            result.put("stats", meleeStats(player, renderStack, root));
        } else {
            result.put("stats", abilityStats(root));
        }
        return result;
    }

    /**
     * If modId does not resolve, an empty payload is passed on and the other overload installs a
     * mod only when its own resolve succeeds; the level is used only to build the payload.
     */
    public static CompoundTag preview(Player player, ArsenalCategory category, ItemStack stack, CompoundTag root, int slot, String modId, int level) {
        ModDefinition previewDefinition = ArsenalModRegistry.resolve(modId);
        return preview(player, category, stack, root, slot, previewDefinition == null ? new CompoundTag() : ArsenalModRegistry.modPayload(previewDefinition, level));
    }

    /**
     * Both the root and the stack are copied before calculate runs, so the preview mod lands only
     * in the copy and the caller's tags are left untouched. If the payload does not resolve, the
     * result equals calculate on an unchanged copy.
     */
    public static CompoundTag preview(Player player, ArsenalCategory category, ItemStack stack, CompoundTag root, int slot, CompoundTag previewMod) {
        CompoundTag copy = root.copy();
        ModDefinition previewDefinition = ArsenalModRegistry.resolve(previewMod);
        if (previewDefinition != null) {
            ArsenalData.setMod(copy, slot, previewMod);
        }
        return calculate(player, category, stack.copy(), copy);
    }

    /**
     * Every frame row except the last comes from frameStatValue, so the base numbers live in one
     * place. The last row is the raw summed bonus with no base applied.
     */
    private static ListTag frameStats(Player player, CompoundTag root) {
        ListTag stats = new ListTag();
        addStat(stats, "health", "Health", frameStatValue(player, root, "health"));
        addStat(stats, "armor", "Armor", frameStatValue(player, root, "armor"));
        addStat(stats, "shields", "Shields", frameStatValue(player, root, "shields"));
        addStat(stats, "movement_speed", "Movement Speed", frameStatValue(player, root, "movement_speed"));
        addStat(stats, "energy", "Energy", frameStatValue(player, root, "energy"));
        addStat(stats, "ability_strength", "Ability Strength", frameStatValue(player, root, "ability_strength"));
        addStat(stats, "ability_duration", "Ability Duration", frameStatValue(player, root, "ability_duration"));
        addStat(stats, "ability_efficiency", "Ability Efficiency", frameStatValue(player, root, "ability_efficiency"));
        addStat(stats, "ability_range", "Ability Range", frameStatValue(player, root, "ability_range"));
        addStat(stats, "casting_speed", "Casting Speed", frameStatValue(player, root, "casting_speed"));
        addStat(stats, "shield_recharge_delay", "Shield Recharge Delay", frameStatValue(player, root, "shield_recharge_delay"));
        addStat(stats, "shield_recharge_rate", "Shield Recharge Rate", frameStatValue(player, root, "shield_recharge_rate"));
        addStat(stats, "shield_on_energy_spent", "Augur Shield Conversion", installedStatBonus(root, ArsenalCategory.FRAME, "shield_on_energy_spent"));
        return stats;
    }

    /**
     * Base damage comes from the TaCZ stats; when that is zero or missing and the stack is not
     * empty, the held item's attack-damage attribute is used instead. At least one projectile is
     * always assumed.
     */
    private static ListTag firearmStats(Player player, ItemStack stack, CompoundTag root) {
        ListTag stats = new ListTag();
        CompoundTag taczStats = TaczCompat.baseGunStats(stack);
        double baseDamagePerProjectile = Math.max(0.0D, taczStats.getDouble("baseDamage"));
        if (baseDamagePerProjectile <= 0.0D && !stack.isEmpty()) {
            baseDamagePerProjectile = attribute(player, stack, Attributes.ATTACK_DAMAGE);
        }
        int baseProjectiles = Math.max(1, taczStats.getInt("baseProjectiles"));
        // The mod category comes from the pistol check on the stack, not from the category that
        // calculate was called with.
        ArsenalCategory weaponCategory = TaczCompat.isPistol(stack) ? ArsenalCategory.SECONDARY : ArsenalCategory.PRIMARY;
        double multishot = 1.0D + installedStatBonus(root, weaponCategory, "multishot");
        double fireRateMultiplier = 1.0D + installedStatBonus(root, weaponCategory, "fire_rate");
        // Crit chance, crit damage and status chance scale their base values of 0.1, 2.0 and 0.1
        // multiplicatively. For example, a critical_chance bonus of 1.5 gives 0.1 * 2.5 = 0.25.
        double criticalChance = 0.1D * (1.0D + installedStatBonus(root, weaponCategory, "critical_chance"));
        double criticalDamage = 2.0D * (1.0D + installedStatBonus(root, weaponCategory, "critical_damage"));
        double statusChance = 0.1D * (1.0D + installedStatBonus(root, weaponCategory, "status_chance"));
        addText(stats, "fire_mode", "Mode", fireMode(stack));
        addStat(stats, "magazine", "Magazine", taczStats.getInt("magazine"));
        // Rounds per minute become shots per second before scaling: 600 rpm with a fire_rate bonus
        // of 0.3 gives 10 * 1.3 = 13.
        addStat(stats, "fire_rate", "Fire Rate", (taczStats.getInt("rpm") / 60.0D) * fireRateMultiplier);
        addStat(stats, "reload_speed", "Reload Speed", taczStats.getDouble("reload"));
        addStat(stats, "multishot", "Multishot", multishot);
        addStat(stats, "punch_through", "Punch Through", punchThrough(stack));
        addStat(stats, "status_chance", "Status Chance", statusChance);
        addStat(stats, "crit_chance", "Crit Chance", criticalChance);
        addStat(stats, "crit_damage", "Crit Damage", criticalDamage);
        double damagePerShot = displayedDamagePerShot(baseDamagePerProjectile, baseProjectiles, multishot);
        addDamage(stats, stack, damagePerShot, root, TaczCompat.isPistol(stack) ? ArsenalCategory.SECONDARY : ArsenalCategory.PRIMARY);
        return stats;
    }

    /**
     * Clamps each factor so that negative damage or multishot yields zero and fewer than one
     * projectile counts as one. Example: 10 damage, 8 pellets and multishot 1.5 give 10 * 8 * 1.5
     * = 120.
     */
    static double displayedDamagePerShot(double rawDamagePerProjectile, int rawProjectilesPerShot, double multishot) {
        return Math.max(0.0D, rawDamagePerProjectile)
                * Math.max(1, rawProjectilesPerShot)
                * Math.max(0.0D, multishot);
    }

    /**
     * Melee stats use the held item's attack speed and attack damage with main-hand modifiers
     * applied, while combo duration and range add flat bonuses to fixed bases of 5 and 3. The two
     * combo hook rows are raw summed bonuses.
     */
    private static ListTag meleeStats(Player player, ItemStack stack, CompoundTag root) {
        ListTag stats = new ListTag();
        addStat(stats, "attack_speed", "Attack Speed", attribute(player, stack, Attributes.ATTACK_SPEED) * (1.0D + installedStatBonus(root, ArsenalCategory.MELEE, "melee_attack_speed")));
        addStat(stats, "punch_through", "Punch Through", meleePunchThrough(stack));
        addStat(stats, "combo_duration", "Combo Duration", 5.0D + installedStatBonus(root, ArsenalCategory.MELEE, "combo_duration"));
        addStat(stats, "melee_range", "Melee Range", 3.0D + installedStatBonus(root, ArsenalCategory.MELEE, "melee_range"));
        addStat(stats, "crit_chance", "Crit Chance", 0.1D * (1.0D + installedStatBonus(root, ArsenalCategory.MELEE, "critical_chance")));
        addStat(stats, "crit_damage", "Crit Damage", 2.0D * (1.0D + installedStatBonus(root, ArsenalCategory.MELEE, "critical_damage")));
        addStat(stats, "status_chance", "Status Chance", 0.1D * (1.0D + installedStatBonus(root, ArsenalCategory.MELEE, "status_chance")));
        addStat(stats, "melee_combo_crit_chance", "Combo Crit Hook", installedStatBonus(root, ArsenalCategory.MELEE, "melee_combo_crit_chance"));
        addStat(stats, "melee_combo_status_chance", "Combo Status Hook", installedStatBonus(root, ArsenalCategory.MELEE, "melee_combo_status_chance"));
        addDamage(stats, stack, attribute(player, stack, Attributes.ATTACK_DAMAGE), root, ArsenalCategory.MELEE);
        return stats;
    }

    /**
     * Placeholder rows only: one passive line and four ability lines with fixed text, no matter
     * what the root contains.
     */
    private static ListTag abilityStats(CompoundTag root) {
        ListTag stats = new ListTag();
        addText(stats, "passive", "Passive", "No passive selected");
        for (int i = 1; i <= 4; i++) {
            addText(stats, "ability_" + i, "Ability " + i, "Empty");
        }
        return stats;
    }

    /**
     * Base damage is first scaled by melee_damage or base_damage, then split 20/20/60 for melee or
     * 25/25/50 otherwise. Example: base 10 with a base_damage bonus of 0.5 gives 15, split into
     * 3.75 impact, 3.75 puncture and 7.5 slash. This must stay in step with weaponDamageProfile,
     * or the displayed numbers will drift from that profile.
     */
    private static void addDamage(ListTag stats, ItemStack stack, double baseDamage, CompoundTag root, ArsenalCategory category) {
        double safeBase = Math.max(0.0D, baseDamage);
        double base = safeBase * (1.0D + installedStatBonus(root, category,
                category == ArsenalCategory.MELEE ? "melee_damage" : "base_damage"));
        DamageProfile originalProfile = new DamageProfile();
        if (category == ArsenalCategory.MELEE) {
            originalProfile.add(ArsenalDamageType.IMPACT, base * 0.2D);
            originalProfile.add(ArsenalDamageType.PUNCTURE, base * 0.2D);
            originalProfile.add(ArsenalDamageType.SLASH, base * 0.6D);
        } else {
            originalProfile.add(ArsenalDamageType.IMPACT, base * 0.25D);
            originalProfile.add(ArsenalDamageType.PUNCTURE, base * 0.25D);
            originalProfile.add(ArsenalDamageType.SLASH, base * 0.50D);
        }
        ElementCombinationResolver.Result result = ElementCombinationResolver.resolve(originalProfile, installedElementDamage(root, base, category));
        for (Map.Entry<ArsenalDamageType, Double> entry : result.profile().entries()) {
            // Each resolved damage type becomes a row whose id is "damage_" plus the lowercased
            // enum name.
            addStat(stats, "damage_" + entry.getKey().name().toLowerCase(Locale.ROOT), entry.getKey().label(), entry.getValue());
        }
        addStat(stats, "total_damage", "Total Damage", result.profile().total());
        // The combo text row is added only when the resolver explains at least one combination,
        // with its lines joined by "; ".
        if (!result.explanation().isEmpty()) {
            addText(stats, "element_combo", "Element Combo", String.join("; ", result.explanation()));
        }
    }

    /**
     * Most stats apply a bonus to a fixed base, and movement_speed reads the sprint_speed bonus.
     * Recharge delay shrinks as the bonus grows and never drops below 0.5: a bonus of 0.9 gives 3
     * * 0.1 = 0.3, which is clamped to 0.5. Unknown keys return the raw bonus.
     */
    public static double frameStatValue(Player player, CompoundTag root, String statKey) {
        return switch (statKey) {
            case "health" -> 20.0D * (1.0D + installedStatBonus(root, ArsenalCategory.FRAME, "health"));
            case "armor" -> 100.0D * (1.0D + installedStatBonus(root, ArsenalCategory.FRAME, "armor"));
            case "shields" -> 100.0D * (1.0D + installedStatBonus(root, ArsenalCategory.FRAME, "shields"));
            case "movement_speed" -> 1.0D * (1.0D + installedStatBonus(root, ArsenalCategory.FRAME, "sprint_speed"));
            case "energy" -> 100.0D * (1.0D + installedStatBonus(root, ArsenalCategory.FRAME, "energy"));
            case "ability_strength" -> 1.0D + installedStatBonus(root, ArsenalCategory.FRAME, "ability_strength");
            case "ability_duration" -> 1.0D + installedStatBonus(root, ArsenalCategory.FRAME, "ability_duration");
            case "ability_efficiency" -> 1.0D + installedStatBonus(root, ArsenalCategory.FRAME, "ability_efficiency");
            case "ability_range" -> 1.0D + installedStatBonus(root, ArsenalCategory.FRAME, "ability_range");
            case "casting_speed" -> 1.0D + installedStatBonus(root, ArsenalCategory.FRAME, "casting_speed");
            case "shield_recharge_delay" -> Math.max(0.5D, 3.0D * (1.0D - installedStatBonus(root, ArsenalCategory.FRAME, "shield_recharge_delay")));
            case "shield_recharge_rate" -> 15.0D * (1.0D + installedStatBonus(root, ArsenalCategory.FRAME, "shield_recharge_rate"));
            default -> installedStatBonus(root, ArsenalCategory.FRAME, statKey);
        };
    }

    /**
     * Sums every unconditional effect (blank condition key) for statKey across normal, aura and
     * exilus mods at their installed level. Example: three umbra mods and an Umbral effect worth
     * 0.5 contribute 0.5 * 1.75 = 0.875. Mods that neither resolve nor infer are skipped.
     */
    public static double installedStatBonus(CompoundTag root, ArsenalCategory category, String statKey) {
        double result = 0.0D;
        // The count is taken once, before the loop, and is inferred under FRAME whatever category
        // is being queried.
        int umbralActiveCount = umbralCount(root);
        for (CompoundTag tag : installedModsIncludingAura(root)) {
            ModDefinition definition = installedDefinition(tag, category);
            if (definition == null) {
                continue;
            }
            // Umbral mods grow stronger with the number of umbra-polarity mods installed
            double umbralMultiplier = 1.0D;
            if (definition.displayName().startsWith("Umbral")) {
                if (umbralActiveCount >= 3) {
                    umbralMultiplier = 1.75D;
                } else if (umbralActiveCount >= 2) {
                    umbralMultiplier = 1.25D;
                }
            }
            for (var effect : definition.effects()) {
                if (statKey.equals(effect.statKey()) && effect.conditionKey().isBlank()) {
                    result += definition.valueAtRank(effect, ArsenalData.modLevel(tag)) * umbralMultiplier;
                }
            }
        }
        return result;
    }

    /**
     * Same base scaling, split and elemental merge as addDamage, but it returns the resolved
     * profile instead of writing rows.
     */
    public static DamageProfile weaponDamageProfile(double baseDamage, CompoundTag root, ArsenalCategory category) {
        double safeBase = Math.max(0.0D, baseDamage);
        double base = safeBase * (1.0D + installedStatBonus(root, category,
                category == ArsenalCategory.MELEE ? "melee_damage" : "base_damage"));
        DamageProfile originalProfile = new DamageProfile();
        if (category == ArsenalCategory.MELEE) {
            originalProfile.add(ArsenalDamageType.IMPACT, base * 0.2D);
            originalProfile.add(ArsenalDamageType.PUNCTURE, base * 0.2D);
            originalProfile.add(ArsenalDamageType.SLASH, base * 0.6D);
        } else {
            originalProfile.add(ArsenalDamageType.IMPACT, base * 0.25D);
            originalProfile.add(ArsenalDamageType.PUNCTURE, base * 0.25D);
            originalProfile.add(ArsenalDamageType.SLASH, base * 0.50D);
        }
        return ElementCombinationResolver.resolve(originalProfile, installedElementDamage(root, base, category)).profile();
    }

    /**
     * Reads only the normal mod slots, so aura and exilus mods add no faction damage. Faction
     * names are compared without regard to case, and effects with a blank faction are ignored.
     */
    public static double factionDamageBonus(CompoundTag root, ArsenalCategory category, ArsenalFaction faction) {
        double result = 0.0D;
        for (CompoundTag tag : ArsenalData.normalMods(root)) {
            ModDefinition definition = installedDefinition(tag, category);
            if (definition == null) continue;
            for (var effect : definition.effects()) {
                if (!effect.factionType().isBlank() && effect.factionType().equalsIgnoreCase(faction.name())) {
                    result += definition.valueAtRank(effect, ArsenalData.modLevel(tag));
                }
            }
        }
        return result;
    }

    /**
     * A null or non-primary element gives 0. Otherwise the result is the summed fractional bonus
     * from normal mods, not an absolute damage amount.
     */
    public static double installedElementalBonus(CompoundTag root, ArsenalCategory category, ArsenalDamageType elementType) {
        if (elementType == null || !elementType.primaryElement()) {
            return 0.0D;
        }
        double result = 0.0D;
        for (CompoundTag tag : ArsenalData.normalMods(root)) {
            ModDefinition definition = installedDefinition(tag, category);
            if (definition == null) continue;
            for (var effect : definition.effects()) {
                if (effect.damageType() == elementType) {
                    result += definition.valueAtRank(effect, ArsenalData.modLevel(tag));
                }
            }
        }
        return result;
    }

    /**
     * Walks the normal slots by index and turns each primary-element effect into absolute damage
     * by multiplying by the already-scaled base. Example: base 20 and an effect value of 0.6 give
     * 12. The slot index is stored with each bonus.
     */
    private static List<ElementCombinationResolver.ElementalBonus> installedElementDamage(CompoundTag root, double base, ArsenalCategory category) {
        ArrayList<ElementCombinationResolver.ElementalBonus> result = new ArrayList<>();
        for (int i = 0; i < ArsenalData.NORMAL_SLOT_COUNT; i++) {
            CompoundTag tag = ArsenalData.modAt(root, i);
            ModDefinition definition = installedDefinition(tag, category);
            if (definition == null) continue;
            for (var effect : definition.effects()) {
                if (effect.damageType() != null && effect.damageType().primaryElement()) {
                    result.add(new ElementCombinationResolver.ElementalBonus(
                            effect.damageType(),
                            base * definition.valueAtRank(effect, ArsenalData.modLevel(tag)),
                            i));
                }
            }
        }
        return result;
    }

    /**
     * Returns null for a missing or empty tag. A registry hit is returned directly; otherwise a
     * definition is inferred from the tag's id and its stored "name" string, within the given
     * category.
     */
    private static ModDefinition installedDefinition(CompoundTag tag, ArsenalCategory category) {
        if (tag == null || tag.isEmpty()) {
            return null;
        }
        String id = ArsenalData.modId(tag);
        ModDefinition definition = ArsenalModRegistry.resolve(tag);
        if (definition != null) {
            return definition;
        }
        String displayName = definition == null ? tag.getString("name") : definition.displayName();
        return ArsenalModDefinitions.infer(id, displayName, category);
    }

    /**
     * Normal mods come first, then aura and exilus, each added only when its slot tag is
     * non-empty.
     */
    private static List<CompoundTag> installedModsIncludingAura(CompoundTag root) {
        ArrayList<CompoundTag> result = new ArrayList<>();
        result.addAll(ArsenalData.normalMods(root));
        CompoundTag aura = ArsenalData.modAt(root, ArsenalData.AURA_SLOT);
        if (!aura.isEmpty()) result.add(aura);
        CompoundTag exilus = ArsenalData.modAt(root, ArsenalData.EXILUS_SLOT);
        if (!exilus.isEmpty()) result.add(exilus);
        return result;
    }

    /**
     * Counts installed mods with UMBRA polarity in every slot that installedModsIncludingAura
     * returns.
     */
    private static int umbralCount(CompoundTag root) {
        int count = 0;
        for (CompoundTag tag : installedModsIncludingAura(root)) {
            ModDefinition definition = installedDefinition(tag, ArsenalCategory.FRAME);
            if (definition == null) continue;
            if (definition.polarity() == Polarity.UMBRA) count++;
        }
        return count;
    }

    /**
     * Ten percent per rank, with negative ranks treated as 0: rank 5 gives 0.5, which
     * elementalModPercent reports as 50.
     */
    public static double elementalModMultiplier(int rank) {
        return 0.10D * Math.max(0, rank);
    }

    public static double elementalModPercent(int rank) {
        return elementalModMultiplier(rank) * 100.0D;
    }

    private static double punchThrough(ItemStack stack) {
        return TaczCompat.punchThrough(stack);
    }

    /**
     * Any held item gives 1 and an empty hand gives 0; nothing is read from the item itself.
     */
    private static double meleePunchThrough(ItemStack stack) {
        return stack.isEmpty() ? 0.0D : 1.0D;
    }

    private static String fireMode(ItemStack stack) {
        return TaczCompat.fireMode(stack);
    }

    /**
     * With no entity, returns the attribute's default. Otherwise it builds a detached
     * AttributeInstance with a no-op callback, so the entity's real attributes are never touched.
     * The instance starts from the entity's base value and gets only the stack's main-hand
     * modifiers for this attribute, which leaves out modifiers from other gear or effects.
     */
    public static double attribute(LivingEntity entity, ItemStack stack, Holder<Attribute> attribute) {
        Attribute value = attribute.value();
        if (entity == null) {
            return value.getDefaultValue();
        }
        AttributeInstance instance = new AttributeInstance(attribute, ignored -> {
        });
        instance.setBaseValue(entity.getAttributeBaseValue(attribute));
        stack.forEachModifier(EquipmentSlotGroup.MAINHAND, (holder, modifier) -> {
            if (holder.value() == value) {
                instance.addTransientModifier(modifier);
            }
        });
        return instance.getValue();
    }

    /**
     * Wraps a raw Attribute as a registry holder and delegates to the other overload. If there is
     * no entity, or the wrapping or the lookup throws a RuntimeException, it returns the
     * attribute's default value.
     */
    public static double attribute(LivingEntity entity, ItemStack stack, Attribute attribute) {
        double value = attribute.getDefaultValue();
        if (entity != null) {
            try {
                Holder<Attribute> holder = BuiltInRegistries.ATTRIBUTE.wrapAsHolder(attribute);
                value = attribute(entity, stack, holder);
            } catch (RuntimeException ignored) {
                value = attribute.getDefaultValue();
            }
        }
        return value;
    }

    private static double normalizePercentModifier(double value) {
        if (!Double.isFinite(value)) {
            return 0.0D;
        }
        return Math.abs(value) > 4.0D ? value / 100.0D : value;
    }

    /**
     * Numeric rows store their number under "value", and text rows store theirs under "text". Both
     * append at the end, so rows keep the order in which the builders add them.
     */
    private static void addStat(ListTag stats, String id, String label, double value) {
        CompoundTag stat = new CompoundTag();
        stat.putString("id", id);
        stat.putString("label", label);
        stat.putDouble("value", value);
        stats.add(stats.size(), stat);
    }

    private static void addText(ListTag stats, String id, String label, String value) {
        CompoundTag stat = new CompoundTag();
        stat.putString("id", id);
        stat.putString("label", label);
        stat.putString("text", value);
        stats.add(stats.size(), stat);
    }

    private static String title(String value) {
        String lower = value.toLowerCase(Locale.ROOT).replace('_', ' ');
        return lower.isEmpty() ? "" : Character.toUpperCase(lower.charAt(0)) + lower.substring(1);
    }
}
