/*
 * Builds, once when the class loads, a lookup table of mod definitions. The table holds
 * hand-written entries followed by whatever ArsenalModJsonLoader.loadBuiltins returns, and each
 * definition is stored under both its normalized id and its normalized display name. byId resolves
 * a name against that table, and cost and all read from the same table. infer adds fallbacks: it
 * first tries byId, then substring matching on display names, then keyword rules that build a
 * generic definition. Small factory methods derive ModDefinition's rarity string and boolean flags
 * from patterns in the mod's name, so renaming an entry can change its flags.
 */
package dev.denis1888.arsenalstation.stats.arsenal;

import dev.denis1888.arsenalstation.data.arsenal.ArsenalCategory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class ArsenalModDefinitions {
    /**
     * Filled by build() during static initialization and only read afterwards within this class.
     * Most definitions appear under two keys, so values() holds duplicates, and a later put under
     * an existing key replaces the earlier definition while keeping the key's original iteration
     * position.
     */
    private static final Map<String, ModDefinition> DEFINITIONS = build();

    private ArsenalModDefinitions() {
    }

    /**
     * Returns null for null input or when neither lookup matches; it never synthesizes a
     * definition, unlike infer.
     */
    public static ModDefinition byId(String idOrName) {
        if (idOrName == null) {
            return null;
        }
        // Because add registers both forms, this matches either an id such as "point_strike" or a
        // display name such as "Point Strike".
        ModDefinition direct = DEFINITIONS.get(normalize(idOrName));
        if (direct != null) {
            return direct;
        }

        // Handles a namespaced reference. For example, "arsenal:Point Strike" misses on the first
        // lookup because the colon survives normalization, but the bare part "Point Strike"
        // normalizes to "point_strike" and hits. Without a colon, lastIndexOf gives -1,
        // substring(0) is the whole string, and the second lookup repeats the first.
        int namespace = idOrName.lastIndexOf(':');
        String bare = idOrName.substring(namespace + 1);
        return DEFINITIONS.get(normalize(bare));
    }

    /**
     * Tries four tiers in a fixed order: exact lookup, then the longest display name found inside
     * the text, then an element keyword, then a stat keyword. It returns null only when all four
     * miss.
     */
    public static ModDefinition infer(String id, String name, ArsenalCategory category) {
        ModDefinition exact = byId(id);
        if (exact != null) {
            return exact;
        }

        // Joins id and name with a space, which normalize turns into an underscore. For example,
        // id null and name "Primed Point Strike" give "_primed_point_strike", which contains the
        // normalized name of Point Strike.
        String key = normalize((id == null ? "" : id) + " " + (name == null ? "" : name));
        ModDefinition named = null;
        // Each definition is usually visited twice because values() has duplicates. The strict
        // greater-than keeps the first of equally long names. For text containing "Primed Reach",
        // both "reach" and "primed_reach" match, and the longer display name wins. Length is
        // measured on the raw display name, not the normalized one.
        for (ModDefinition definition : DEFINITIONS.values()) {
            if (key.contains(normalize(definition.displayName()))
                    && (named == null || definition.displayName().length() > named.displayName().length())) {
                named = definition;
            }
        }
        if (named != null) {
            return named;
        }

        // Reached only when no display name matched. The synthesized definition keeps the given
        // id, which may be null, and uses the element's label when the name is blank. It gets
        // fixed drain 6, max rank 5, MADURAI polarity, COMMON rarity and a single elemental effect
        // with all flags false.
        ArsenalDamageType element = elementFromText(key);
        if (element != null) {
            return new ModDefinition(id, name == null || name.isBlank() ? element.label() : name,
                    category, "", "COMMON", Polarity.MADURAI, 6, 5,
                    List.of(ModEffect.elemental(element, 0.9)), false, false, false,
                    false, false, false, false, false, "");
        }
        // The rules are checked in order, so earlier keywords win, and element keywords were
        // already checked above. For example, "status damage" hits the status rule before the
        // damage rule and yields status_chance on NARAMON. Any text containing "critical" also
        // contains "crit".
        if (key.contains("critical") || key.contains("crit")) {
            return simple(id, name, category, "critical_chance", 1.2, Polarity.MADURAI);
        }
        if (key.contains("multishot")) {
            return simple(id, name, category, "multishot", 0.9, Polarity.MADURAI);
        }
        if (key.contains("elementalist")) {
            return simple(id, name, category, "status_damage", 0.9, Polarity.MADURAI);
        }
        if (key.contains("status")) {
            return simple(id, name, category, "status_chance", 0.6, Polarity.NARAMON);
        }
        // The health, shield and armor rules build FRAME definitions whatever category the caller
        // passed.
        if (key.contains("health") || key.contains("vitality")) {
            return simple(id, name, ArsenalCategory.FRAME, "health", 1.0, Polarity.VAZARIN);
        }
        if (key.contains("shield") || key.contains("redirection")) {
            return simple(id, name, ArsenalCategory.FRAME, "shields", 1.0, Polarity.VAZARIN);
        }
        if (key.contains("armor") || key.contains("fiber")) {
            return simple(id, name, ArsenalCategory.FRAME, "armor", 1.0, Polarity.VAZARIN);
        }
        if (key.contains("damage")) {
            // The stat chosen depends on the category argument: "melee_damage" for MELEE and
            // "base_damage" otherwise.
            return simple(id, name, category, category == ArsenalCategory.MELEE ? "melee_damage" : "base_damage", 1.0, Polarity.MADURAI);
        }
        return null;
    }

    /**
     * An unknown id returns the fallback clamped to at least zero, so a fallback of -3 gives 0. A
     * known id delegates to drainAtRank with the rank unchanged. This uses byId only, never infer,
     * so guessed definitions have no cost here.
     */
    public static int cost(String id, int rank, int fallback) {
        ModDefinition definition = byId(id);
        return definition == null ? Math.max(0, fallback) : definition.drainAtRank(rank);
    }

    /**
     * Deduplicates the two-key table by normalized id. Since add puts the id key before the name
     * key, and a LinkedHashMap key keeps its first position when its value is replaced, the first
     * value seen for an id is normally the one currently stored under that id. The result is an
     * unmodifiable list in table order.
     */
    public static List<ModDefinition> all() {
        LinkedHashMap<String, ModDefinition> canonical = new LinkedHashMap<>();
        for (ModDefinition definition : DEFINITIONS.values()) {
            canonical.putIfAbsent(normalize(definition.id()), definition);
        }
        return List.copyOf(canonical.values());
    }

    /**
     * The section order fixes iteration order. Loaded builtins are added last, so on any key
     * collision they replace the hand-written definition for that key.
     */
    private static Map<String, ModDefinition> build() {
        LinkedHashMap<String, ModDefinition> result = new LinkedHashMap<>();
        primary(result);
        secondary(result);
        melee(result);
        frame(result);
        exilus(result);
        for (ModDefinition definition : ArsenalModJsonLoader.loadBuiltins()) {
            add(result, definition);
        }
        return result;
    }

    /**
     * Rifle entries carry subtype "rifle" and shotgun entries "shotgun". The ids and names are the
     * keys that byId and infer match against, so renaming one changes which text resolves to it.
     */
    private static void primary(Map<String, ModDefinition> result) {
        add(result, weapon("serration", "Serration", ArsenalCategory.PRIMARY, "rifle", Polarity.MADURAI, 4, 10, ModEffect.stat("base_damage", 1.65)));
        add(result, weapon("split_chamber", "Split Chamber", ArsenalCategory.PRIMARY, "rifle", Polarity.MADURAI, 10, 5, ModEffect.stat("multishot", 0.9)));
        add(result, weapon("point_strike", "Point Strike", ArsenalCategory.PRIMARY, "rifle", Polarity.MADURAI, 4, 5, ModEffect.stat("critical_chance", 1.5)));
        add(result, weapon("vital_sense", "Vital Sense", ArsenalCategory.PRIMARY, "rifle", Polarity.MADURAI, 4, 5, ModEffect.stat("critical_damage", 1.2)));
        add(result, element("hellfire", "Hellfire", ArsenalCategory.PRIMARY, "rifle", Polarity.MADURAI, ArsenalDamageType.HEAT, 0.9));
        add(result, element("cryo_rounds", "Cryo Rounds", ArsenalCategory.PRIMARY, "rifle", Polarity.MADURAI, ArsenalDamageType.COLD, 0.9));
        add(result, element("stormbringer", "Stormbringer", ArsenalCategory.PRIMARY, "rifle", Polarity.MADURAI, ArsenalDamageType.ELECTRICITY, 0.9));
        add(result, element("infected_clip", "Infected Clip", ArsenalCategory.PRIMARY, "rifle", Polarity.MADURAI, ArsenalDamageType.TOXIN, 0.9));
        // dualStat entries always get drain 7, max rank 3, NARAMON polarity and an empty subtype,
        // even in the primary section where the single-element mods carry "rifle" or "shotgun".
        add(result, dualStat("malignant_force", "Malignant Force", ArsenalCategory.PRIMARY, ArsenalDamageType.TOXIN));
        add(result, dualStat("rime_rounds", "Rime Rounds", ArsenalCategory.PRIMARY, ArsenalDamageType.COLD));
        add(result, dualStat("high_voltage", "High Voltage", ArsenalCategory.PRIMARY, ArsenalDamageType.ELECTRICITY));
        add(result, dualStat("thermite_rounds", "Thermite Rounds", ArsenalCategory.PRIMARY, ArsenalDamageType.HEAT));
        add(result, weapon("rifle_elementalist", "Rifle Elementalist", ArsenalCategory.PRIMARY, "rifle", Polarity.MADURAI, 6, 5, ModEffect.stat("status_damage", 0.9)));
        add(result, weapon("shotgun_elementalist", "Shotgun Elementalist", ArsenalCategory.PRIMARY, "shotgun", Polarity.MADURAI, 6, 5, ModEffect.stat("status_damage", 0.9)));
        // Because the name contains "galvanized", weapon() marks this entry GALVANIZED and sets
        // its galvanized flag. The conditional effect makes hasCondition true and sets the
        // condition text to "on_kill".
        add(result, weapon("galvanized_chamber", "Galvanized Chamber", ArsenalCategory.PRIMARY, "rifle", Polarity.NARAMON, 12, 5,
                ModEffect.stat("multishot", 0.8), ModEffect.conditional("multishot", 0.3, "on_kill")));
        add(result, weapon("galvanized_aptitude", "Galvanized Aptitude", ArsenalCategory.PRIMARY, "rifle", Polarity.NARAMON, 12, 5,
                ModEffect.stat("status_chance", 0.8), ModEffect.conditional("direct_status_damage", 0.4, "on_kill")));
        add(result, weapon("galvanized_hell", "Galvanized Hell", ArsenalCategory.PRIMARY, "shotgun", Polarity.NARAMON, 12, 5,
                ModEffect.stat("multishot", 1.1), ModEffect.conditional("multishot", 0.3, "on_kill")));
        add(result, weapon("galvanized_savvy", "Galvanized Savvy", ArsenalCategory.PRIMARY, "shotgun", Polarity.NARAMON, 12, 5,
                ModEffect.stat("status_chance", 0.8), ModEffect.conditional("direct_status_damage", 0.4, "on_kill")));
        // Each faction-set call adds four entries, one per faction, under the given id and name
        // prefixes.
        addFactionSet(result, ArsenalCategory.PRIMARY, "rifle", "bane_of_", "Bane of ");
        addFactionSet(result, ArsenalCategory.PRIMARY, "shotgun", "cleanse_", "Cleanse ");
        add(result, weapon("point_blank", "Point Blank", ArsenalCategory.PRIMARY, "shotgun", Polarity.MADURAI, 4, 5, ModEffect.stat("base_damage", 0.9)));
        add(result, weapon("hells_chamber", "Hell's Chamber", ArsenalCategory.PRIMARY, "shotgun", Polarity.MADURAI, 10, 5, ModEffect.stat("multishot", 1.2)));
        add(result, weapon("blunderbuss", "Blunderbuss", ArsenalCategory.PRIMARY, "shotgun", Polarity.MADURAI, 4, 5, ModEffect.stat("critical_chance", 0.9)));
        add(result, weapon("ravage", "Ravage", ArsenalCategory.PRIMARY, "shotgun", Polarity.MADURAI, 4, 5, ModEffect.stat("critical_damage", 0.6)));
        add(result, element("charged_shell", "Charged Shell", ArsenalCategory.PRIMARY, "shotgun", Polarity.MADURAI, ArsenalDamageType.ELECTRICITY, 0.9));
        add(result, element("contagious_spread", "Contagious Spread", ArsenalCategory.PRIMARY, "shotgun", Polarity.MADURAI, ArsenalDamageType.TOXIN, 0.9));
        add(result, element("incendiary_coat", "Incendiary Coat", ArsenalCategory.PRIMARY, "shotgun", Polarity.MADURAI, ArsenalDamageType.HEAT, 0.9));
        add(result, element("chilling_grasp", "Chilling Grasp", ArsenalCategory.PRIMARY, "shotgun", Polarity.MADURAI, ArsenalDamageType.COLD, 0.9));
    }

    /**
     * Every secondary entry passes an empty subtype, so secondaries are not split into rifle and
     * shotgun groups.
     */
    private static void secondary(Map<String, ModDefinition> result) {
        add(result, weapon("hornet_strike", "Hornet Strike", ArsenalCategory.SECONDARY, "", Polarity.MADURAI, 4, 10, ModEffect.stat("base_damage", 2.2)));
        add(result, weapon("barrel_diffusion", "Barrel Diffusion", ArsenalCategory.SECONDARY, "", Polarity.MADURAI, 10, 5, ModEffect.stat("multishot", 1.2)));
        add(result, weapon("lethal_torrent", "Lethal Torrent", ArsenalCategory.SECONDARY, "", Polarity.NARAMON, 10, 5,
                ModEffect.stat("fire_rate", 0.6), ModEffect.stat("multishot", 0.6)));
        add(result, weapon("pistol_gambit", "Pistol Gambit", ArsenalCategory.SECONDARY, "", Polarity.MADURAI, 4, 5, ModEffect.stat("critical_chance", 1.2)));
        add(result, weapon("target_cracker", "Target Cracker", ArsenalCategory.SECONDARY, "", Polarity.MADURAI, 4, 5, ModEffect.stat("critical_damage", 0.6)));
        add(result, element("heated_charge", "Heated Charge", ArsenalCategory.SECONDARY, "", Polarity.MADURAI, ArsenalDamageType.HEAT, 0.9));
        add(result, element("deep_freeze", "Deep Freeze", ArsenalCategory.SECONDARY, "", Polarity.MADURAI, ArsenalDamageType.COLD, 0.9));
        add(result, element("convulsion", "Convulsion", ArsenalCategory.SECONDARY, "", Polarity.MADURAI, ArsenalDamageType.ELECTRICITY, 0.9));
        add(result, element("pathogen_rounds", "Pathogen Rounds", ArsenalCategory.SECONDARY, "", Polarity.MADURAI, ArsenalDamageType.TOXIN, 0.9));
        add(result, dualStat("pistol_pestilence", "Pistol Pestilence", ArsenalCategory.SECONDARY, ArsenalDamageType.TOXIN));
        add(result, dualStat("frostbite", "Frostbite", ArsenalCategory.SECONDARY, ArsenalDamageType.COLD));
        add(result, dualStat("jolt", "Jolt", ArsenalCategory.SECONDARY, ArsenalDamageType.ELECTRICITY));
        add(result, dualStat("scorch", "Scorch", ArsenalCategory.SECONDARY, ArsenalDamageType.HEAT));
        add(result, weapon("pistol_elementalist", "Pistol Elementalist", ArsenalCategory.SECONDARY, "", Polarity.MADURAI, 6, 5, ModEffect.stat("status_damage", 0.9)));
        add(result, weapon("galvanized_diffusion", "Galvanized Diffusion", ArsenalCategory.SECONDARY, "", Polarity.NARAMON, 12, 5,
                ModEffect.stat("multishot", 1.1), ModEffect.conditional("multishot", 0.3, "on_kill")));
        add(result, weapon("galvanized_shot", "Galvanized Shot", ArsenalCategory.SECONDARY, "", Polarity.NARAMON, 12, 5,
                ModEffect.stat("status_chance", 0.8), ModEffect.conditional("direct_status_damage", 0.4, "on_kill")));
        addFactionSet(result, ArsenalCategory.SECONDARY, "", "expel_", "Expel ");
    }

    private static void melee(Map<String, ModDefinition> result) {
        add(result, weapon("pressure_point", "Pressure Point", ArsenalCategory.MELEE, "", Polarity.MADURAI, 4, 5, ModEffect.stat("melee_damage", 1.2)));
        // This entry has only a conditional effect and no unconditional stat, so its condition
        // text is its only condition key.
        add(result, weapon("condition_overload", "Condition Overload", ArsenalCategory.MELEE, "", Polarity.NARAMON, 10, 5,
                ModEffect.conditional("melee_damage_per_status", 0.8, "on_status_count_on_target")));
        add(result, weapon("blood_rush", "Blood Rush", ArsenalCategory.MELEE, "", Polarity.MADURAI, 10, 5,
                ModEffect.conditional("melee_combo_crit_chance", 0.4, "on_combo_multiplier")));
        add(result, weapon("weeping_wounds", "Weeping Wounds", ArsenalCategory.MELEE, "", Polarity.NARAMON, 10, 5,
                ModEffect.conditional("melee_combo_status_chance", 0.4, "on_combo_multiplier")));
        add(result, weapon("organ_shatter", "Organ Shatter", ArsenalCategory.MELEE, "", Polarity.MADURAI, 4, 5, ModEffect.stat("critical_damage", 0.9)));
        add(result, weapon("true_steel", "True Steel", ArsenalCategory.MELEE, "", Polarity.MADURAI, 4, 5, ModEffect.stat("critical_chance", 1.2)));
        add(result, weapon("fury", "Fury", ArsenalCategory.MELEE, "", Polarity.NARAMON, 6, 5, ModEffect.stat("melee_attack_speed", 0.3)));
        add(result, weapon("berserker_fury", "Berserker Fury", ArsenalCategory.MELEE, "", Polarity.NARAMON, 9, 5,
                ModEffect.conditional("melee_attack_speed", 0.35, "on_melee_kill")));
        add(result, weapon("reach", "Reach", ArsenalCategory.MELEE, "", Polarity.NARAMON, 4, 5, ModEffect.stat("melee_range", 1.5)));
        // The "primed" in the name sets the primed flag in weapon(). The id and name normalize to
        // the same key, so it occupies one table slot.
        add(result, weapon("primed_reach", "Primed Reach", ArsenalCategory.MELEE, "", Polarity.NARAMON, 10, 10, ModEffect.stat("melee_range", 3.0)));
        add(result, element("north_wind", "North Wind", ArsenalCategory.MELEE, "", Polarity.MADURAI, ArsenalDamageType.COLD, 0.9));
        add(result, element("molten_impact", "Molten Impact", ArsenalCategory.MELEE, "", Polarity.MADURAI, ArsenalDamageType.HEAT, 0.9));
        add(result, element("shocking_touch", "Shocking Touch", ArsenalCategory.MELEE, "", Polarity.MADURAI, ArsenalDamageType.ELECTRICITY, 0.9));
        add(result, element("fever_strike", "Fever Strike", ArsenalCategory.MELEE, "", Polarity.MADURAI, ArsenalDamageType.TOXIN, 0.9));
        add(result, dualStat("virulent_scourge", "Virulent Scourge", ArsenalCategory.MELEE, ArsenalDamageType.TOXIN));
        add(result, dualStat("vicious_frost", "Vicious Frost", ArsenalCategory.MELEE, ArsenalDamageType.COLD));
        add(result, dualStat("voltaic_strike", "Voltaic Strike", ArsenalCategory.MELEE, ArsenalDamageType.ELECTRICITY));
        add(result, dualStat("volcanic_edge", "Volcanic Edge", ArsenalCategory.MELEE, ArsenalDamageType.HEAT));
        add(result, weapon("melee_elementalist", "Melee Elementalist", ArsenalCategory.MELEE, "", Polarity.MADURAI, 6, 5, ModEffect.stat("status_damage", 0.9)));
        addFactionSet(result, ArsenalCategory.MELEE, "", "smite_", "Smite ");
    }

    /**
     * frame() derives the rarity, set-mod flag and the extra flag for mixed-sign mods from the
     * name, so these entries pass only polarity, drain, rank and effects.
     */
    private static void frame(Map<String, ModDefinition> result) {
        add(result, frame("vitality", "Vitality", Polarity.VAZARIN, 4, 10, ModEffect.stat("health", 1.0)));
        add(result, frame("redirection", "Redirection", Polarity.VAZARIN, 4, 10, ModEffect.stat("shields", 1.0)));
        add(result, frame("steel_fiber", "Steel Fiber", Polarity.VAZARIN, 4, 10, ModEffect.stat("armor", 1.0)));
        add(result, frame("flow", "Flow", Polarity.VAZARIN, 4, 5, ModEffect.stat("energy", 1.0)));
        add(result, frame("intensify", "Intensify", Polarity.MADURAI, 6, 5, ModEffect.stat("ability_strength", 0.3)));
        add(result, frame("continuity", "Continuity", Polarity.NARAMON, 6, 5, ModEffect.stat("ability_duration", 0.3)));
        add(result, frame("stretch", "Stretch", Polarity.NARAMON, 6, 5, ModEffect.stat("ability_range", 0.45)));
        add(result, frame("streamline", "Streamline", Polarity.NARAMON, 6, 5, ModEffect.stat("ability_efficiency", 0.3)));
        add(result, frame("rush", "Rush", Polarity.NARAMON, 4, 5, ModEffect.stat("sprint_speed", 0.3)));
        add(result, frame("natural_talent", "Natural Talent", Polarity.NARAMON, 6, 5, ModEffect.stat("casting_speed", 0.5)));
        // The negative value pairs a penalty with the bonus. frame() flags this entry because its
        // name contains "blind".
        add(result, frame("blind_rage", "Blind Rage", Polarity.MADURAI, 6, 10, ModEffect.stat("ability_strength", 0.99), ModEffect.stat("ability_efficiency", -0.55)));
        add(result, frame("transient_fortitude", "Transient Fortitude", Polarity.MADURAI, 6, 10, ModEffect.stat("ability_strength", 0.55), ModEffect.stat("ability_duration", -0.275)));
        add(result, frame("fleeting_expertise", "Fleeting Expertise", Polarity.NARAMON, 6, 5, ModEffect.stat("ability_efficiency", 0.6), ModEffect.stat("ability_duration", -0.6)));
        add(result, frame("overextended", "Overextended", Polarity.NARAMON, 6, 5, ModEffect.stat("ability_range", 0.9), ModEffect.stat("ability_strength", -0.6)));
        add(result, frame("narrow_minded", "Narrow Minded", Polarity.NARAMON, 6, 10, ModEffect.stat("ability_duration", 0.99), ModEffect.stat("ability_range", -0.66)));
        // The four Augur entries share the "shield_on_energy_spent" effect and are flagged as set
        // mods because their names contain "augur", yet they stay RARE.
        add(result, frame("augur_secrets", "Augur Secrets", Polarity.MADURAI, 6, 5, ModEffect.stat("ability_strength", 0.24), ModEffect.stat("shield_on_energy_spent", 0.4)));
        add(result, frame("augur_message", "Augur Message", Polarity.NARAMON, 6, 5, ModEffect.stat("ability_duration", 0.24), ModEffect.stat("shield_on_energy_spent", 0.4)));
        add(result, frame("augur_reach", "Augur Reach", Polarity.NARAMON, 6, 5, ModEffect.stat("ability_range", 0.3), ModEffect.stat("shield_on_energy_spent", 0.4)));
        add(result, frame("augur_accord", "Augur Accord", Polarity.VAZARIN, 6, 5, ModEffect.stat("shields", 0.7), ModEffect.stat("shield_on_energy_spent", 0.4)));
        // Names containing "umbral" get UMBRA rarity and the set-mod flag. The polarity is passed
        // separately as UMBRA.
        add(result, frame("umbral_vitality", "Umbral Vitality", Polarity.UMBRA, 8, 10, ModEffect.stat("health", 1.0)));
        add(result, frame("umbral_fiber", "Umbral Fiber", Polarity.UMBRA, 8, 10, ModEffect.stat("armor", 1.0)));
        add(result, frame("umbral_intensify", "Umbral Intensify", Polarity.UMBRA, 8, 10, ModEffect.stat("ability_strength", 0.44)));
        add(result, frame("primed_continuity", "Primed Continuity", Polarity.NARAMON, 10, 10, ModEffect.stat("ability_duration", 0.55)));
        add(result, frame("primed_flow", "Primed Flow", Polarity.VAZARIN, 10, 10, ModEffect.stat("energy", 1.85)));
        // Names containing "archon" get ARCHON rarity. Each Archon entry pairs a plain stat with a
        // conditional effect, so hasCondition is true for all of them.
        add(result, frame("archon_vitality", "Archon Vitality", Polarity.VAZARIN, 8, 10, ModEffect.stat("health", 1.0), ModEffect.conditional("double_heat_ability_status", 1.0, "on_heat_ability_status")));
        add(result, frame("archon_intensify", "Archon Intensify", Polarity.MADURAI, 8, 10, ModEffect.stat("ability_strength", 0.3), ModEffect.conditional("ability_strength", 0.3, "on_health_restored_by_ability")));
        add(result, frame("archon_stretch", "Archon Stretch", Polarity.NARAMON, 8, 10, ModEffect.stat("ability_range", 0.45), ModEffect.conditional("energy_regen", 2.0, "on_electric_ability_hit")));
        add(result, frame("archon_continuity", "Archon Continuity", Polarity.NARAMON, 8, 10, ModEffect.stat("ability_duration", 0.55), ModEffect.conditional("corrosive_on_toxin_ability", 1.0, "on_toxin_ability_status")));
        add(result, frame("archon_flow", "Archon Flow", Polarity.VAZARIN, 8, 10, ModEffect.stat("energy", 1.85), ModEffect.conditional("energy_on_cold_ability_kill", 25.0, "on_cold_ability_kill")));
    }

    /**
     * utility() gives these entries UNCOMMON rarity, drain 6, max rank 5 and an empty subtype, and
     * sets the first boolean flag that no other factory sets. The category argument decides which
     * slot family each belongs to.
     */
    private static void exilus(Map<String, ModDefinition> result) {
        add(result, utility("sure_footing", "Sure Footing", ArsenalCategory.FRAME, Polarity.VAZARIN, ModEffect.stat("knockdown_resistance", 0.6)));
        add(result, utility("agile_drift", "Agile Drift", ArsenalCategory.FRAME, Polarity.NARAMON, ModEffect.stat("sprint_speed", 0.15)));
        add(result, utility("power_drift", "Power Drift", ArsenalCategory.FRAME, Polarity.MADURAI,
                ModEffect.stat("ability_strength", 0.15), ModEffect.stat("knockdown_resistance", 0.3)));
        add(result, utility("enemy_sense", "Enemy Sense", ArsenalCategory.FRAME, Polarity.NARAMON, ModEffect.stat("enemy_radar_range", 30.0)));
        add(result, utility("tactical_reload", "Tactical Reload", ArsenalCategory.PRIMARY, Polarity.NARAMON, ModEffect.stat("holster_reload_per_second", 0.2)));
        add(result, utility("ammo_stock_utility", "Ammo Stock Utility", ArsenalCategory.PRIMARY, Polarity.NARAMON, ModEffect.stat("ammo_maximum", 0.3)));
        add(result, utility("stabilizer", "Stabilizer", ArsenalCategory.PRIMARY, Polarity.VAZARIN, ModEffect.stat("recoil", -0.6)));
        add(result, utility("projectile_velocity", "Projectile Velocity", ArsenalCategory.PRIMARY, Polarity.MADURAI, ModEffect.stat("projectile_speed", 0.4)));
        add(result, utility("pistol_ammo_reserve", "Pistol Ammo Reserve", ArsenalCategory.SECONDARY, Polarity.NARAMON, ModEffect.stat("ammo_maximum", 0.3)));
        add(result, utility("quiet_sidearm", "Quiet Sidearm", ArsenalCategory.SECONDARY, Polarity.NARAMON, ModEffect.stat("weapon_noise_multiplier", 0.25)));
        add(result, utility("pistol_stabilizer", "Pistol Stabilizer", ArsenalCategory.SECONDARY, Polarity.VAZARIN, ModEffect.stat("recoil", -0.6)));
        add(result, utility("dispatch_overdrive", "Dispatch Overdrive", ArsenalCategory.MELEE, Polarity.NARAMON, ModEffect.conditional("sprint_speed", 0.6, "on_melee_special_hit")));
        add(result, utility("melee_momentum", "Melee Momentum", ArsenalCategory.MELEE, Polarity.MADURAI, ModEffect.stat("lunge_distance", 0.2)));
    }

    /**
     * Used only by infer's keyword rules. A blank or null name falls back to the id, so both may
     * end up null when infer was given no id and no name.
     */
    private static ModDefinition simple(String id, String name, ArsenalCategory category, String stat, double value, Polarity polarity) {
        return new ModDefinition(id, name == null || name.isBlank() ? id : name, category, "", "COMMON", polarity, 6, 5,
                List.of(ModEffect.stat(stat, value)), false, false, false, false, false, false, false, false, "");
    }

    private static ModDefinition weapon(String id, String name, ArsenalCategory category, String subtype, Polarity polarity,
                                        int drain, int maxRank, ModEffect... effects) {
        // Normalizes the display name, so a null name would give "". A galvanized name replaces
        // the RARE rarity with GALVANIZED, and "primed" anywhere in the name sets the primed flag.
        boolean galvanized = normalize(name).contains("galvanized");
        return new ModDefinition(id, name, category, subtype, galvanized ? "GALVANIZED" : "RARE", polarity, drain, maxRank,
                List.of(effects), false, false, false, false, normalize(name).contains("primed"), galvanized, false,
                hasCondition(effects), conditionText(effects));
    }

    /**
     * Rarity precedence is ARCHON, then UMBRA, then RARE, decided by substrings of the normalized
     * name. The fourth boolean is set by name fragments alone, so any future name containing
     * "narrow" or "transient" also gets it.
     */
    private static ModDefinition frame(String id, String name, Polarity polarity, int drain, int maxRank, ModEffect... effects) {
        String normalized = normalize(name);
        boolean setMod = normalized.contains("augur") || normalized.contains("umbral");
        return new ModDefinition(id, name, ArsenalCategory.FRAME, "", normalized.contains("archon") ? "ARCHON" : normalized.contains("umbral") ? "UMBRA" : "RARE",
                polarity, drain, maxRank, List.of(effects), false, false, false, normalized.contains("blind")
                || normalized.contains("fleeting") || normalized.contains("overextended") || normalized.contains("narrow")
                || normalized.contains("transient"), normalized.contains("primed"), false, setMod,
                hasCondition(effects), conditionText(effects));
    }

    /**
     * All utility definitions share fixed drain and rank. Unlike weapon(), the name is not
     * inspected, so no primed or galvanized flag is ever set here.
     */
    private static ModDefinition utility(String id, String name, ArsenalCategory category, Polarity polarity, ModEffect... effects) {
        return new ModDefinition(id, name, category, "", "UNCOMMON", polarity, 6, 5, List.of(effects),
                true, false, false, false, false, false, false, hasCondition(effects), conditionText(effects));
    }

    private static ModDefinition element(String id, String name, ArsenalCategory category, String subtype, Polarity polarity,
                                         ArsenalDamageType type, double value) {
        // Fixes drain at 6 and max rank at 5, and wraps the element in a single elemental effect,
        // going through weapon() for the flags.
        return weapon(id, name, category, subtype, polarity, 6, 5, ModEffect.elemental(type, value));
    }

    /**
     * Produces two effects, an element at 0.6 and status_chance at 0.6, and relies on weapon() for
     * the remaining flags.
     */
    private static ModDefinition dualStat(String id, String name, ArsenalCategory category, ArsenalDamageType type) {
        return weapon(id, name, category, "", Polarity.NARAMON, 7, 3,
                ModEffect.elemental(type, 0.6), ModEffect.stat("status_chance", 0.6));
    }

    /**
     * Registers the definition under two keys. When the id and name normalize alike, as
     * "serration" and "Serration" do, they share one key. A later definition with the same id or
     * name key silently replaces this one for that key only.
     */
    private static void add(Map<String, ModDefinition> result, ModDefinition definition) {
        result.put(normalize(definition.id()), definition);
        result.put(normalize(definition.displayName()), definition);
    }

    private static void addFactionSet(Map<String, ModDefinition> result, ArsenalCategory category, String subtype,
                                      String idPrefix, String namePrefix) {
        // Produces one mod per faction. For "GRINEER" with prefixes "bane_of_" and "Bane of ", the
        // title becomes "Grineer", the id "bane_of_grineer" and the name "Bane of Grineer", both
        // normalizing to the same key. The effect value 0.30 is the same for every faction and
        // category.
        for (String faction : List.of("GRINEER", "CORPUS", "INFESTED", "CORRUPTED")) {
            String title = Character.toUpperCase(faction.charAt(0)) + faction.substring(1).toLowerCase(Locale.ROOT);
            add(result, weapon(idPrefix + faction.toLowerCase(Locale.ROOT), namePrefix + title,
                    category, subtype, Polarity.MADURAI, 4, 5, ModEffect.faction(faction, 0.30)));
        }
    }

    /**
     * Returns true as soon as any effect has a non-blank condition key. conditionKey must not be
     * null, since isBlank is called on it directly.
     */
    private static boolean hasCondition(ModEffect[] effects) {
        for (ModEffect effect : effects) {
            if (!effect.conditionKey().isBlank()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Joins the non-blank condition keys in effect order with ", ". Galvanized Chamber gives
     * "on_kill", and an entry with no conditions gives "".
     */
    private static String conditionText(ModEffect[] effects) {
        ArrayList<String> parts = new ArrayList<>();
        for (ModEffect effect : effects) {
            if (!effect.conditionKey().isBlank()) {
                parts.add(effect.conditionKey());
            }
        }
        return String.join(", ", parts);
    }

    /**
     * Matches substrings of the already normalized key and checks elements in a fixed order, so
     * text mentioning both heat and cold resolves to HEAT. Returns null when no element word
     * appears, letting infer move on to the stat keyword rules.
     */
    private static ArsenalDamageType elementFromText(String key) {
        if (key.contains("heat") || key.contains("hellfire") || key.contains("molten")) {
            return ArsenalDamageType.HEAT;
        }
        if (key.contains("cold") || key.contains("cryo") || key.contains("frost")) {
            return ArsenalDamageType.COLD;
        }
        if (key.contains("electric") || key.contains("storm") || key.contains("jolt") || key.contains("voltaic")) {
            return ArsenalDamageType.ELECTRICITY;
        }
        if (key.contains("toxin") || key.contains("toxic") || key.contains("infected") || key.contains("pathogen")) {
            return ArsenalDamageType.TOXIN;
        }
        return null;
    }

    /**
     * Maps null to "", lowercases with the root locale so results do not depend on the default
     * locale, drops apostrophes, and turns hyphens and spaces into underscores. For example,
     * "Hell's Chamber" becomes "hells_chamber". Other characters, such as colons, are kept, which
     * is why byId strips namespaces separately.
     */
    private static String normalize(String raw) {
        return raw == null ? "" : raw.toLowerCase(Locale.ROOT)
                .replace("'", "")
                .replace("-", "_")
                .replace(" ", "_");
    }
}
