/*
 * Turns mod, stat and category data into the short text shown on the arsenal screen. A mod
 * description first asks the registry for a definition and, if one resolves, builds a header plus
 * one segment per effect joined by " | ". Otherwise it matches keywords in the id and name to pick
 * an element or stat and a bonus scaled by rank. Other helpers add units to stat values, wrap text
 * to a limited number of lines and shorten names. They all share trim, which cuts text and ends it
 * with a period, and format, which prints whole numbers bare and other values with two decimals.
 */
package dev.denis1888.arsenalstation.client.gui.arsenal;

import dev.denis1888.arsenalstation.data.arsenal.ArsenalCategory;
import dev.denis1888.arsenalstation.stats.arsenal.ArsenalModRegistry;
import dev.denis1888.arsenalstation.stats.arsenal.ArsenalStatCalculator;
import dev.denis1888.arsenalstation.stats.arsenal.ModDefinition;
import dev.denis1888.arsenalstation.stats.arsenal.ModEffect;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.nbt.CompoundTag;

final class ArsenalScreenText {
    private ArsenalScreenText() {
    }

    /**
     * The fallback checks elements before stats, so a name holding both an element keyword and a
     * stat keyword is described as elemental. Example for the stat path: id "multishot" at rank 3
     * matches no element, maps to "multishot", and genericModPercent gives 30.0, so the result is
     * "+30% multishot". If nothing matches, only the rank is shown, and a negative rank shows as
     * "Rank 0".
     */
    static String modDescription(String id, String name, int rank) {
        ModDefinition definition = ArsenalModRegistry.resolve(id);
        if (definition != null) {
            return definitionDescription(definition, rank);
        }
        String safeId = id == null ? "" : id;
        String safeName = name == null ? "" : name;
        // Joining id and name and lowercasing them lets one set of keyword checks match either
        // field regardless of case.
        String searchable = (safeId + " " + safeName).toLowerCase(Locale.ROOT);

        String element = elementLabel(searchable);
        if (!element.isBlank()) {
            double bonus = ArsenalStatCalculator.elementalModPercent(rank);
            return signedPercent(bonus) + " " + element + " dmg";
        }

        String stat = modStatLabel(searchable);
        if (!stat.isBlank()) {
            double bonus = genericModPercent(rank);
            return signedPercent(bonus) + " " + stat;
        }

        return "Rank " + Math.max(0, rank);
    }

    /**
     * The rank comes from the "level" key. On the fallback path, missing keys are read through
     * CompoundTag's getters, which give an empty string or 0.
     */
    static String modDescription(CompoundTag data) {
        ModDefinition definition = ArsenalModRegistry.resolve(data);
        if (definition == null) {
            return modDescription(data.getString("id"), data.getString("name"), data.getInt("level"));
        }
        return definitionDescription(definition, data.getInt("level"));
    }

    /**
     * The header is the enum name of the category, an optional uppercased subtype, the rarity and
     * "R<rank>/<max>". Each effect segment has an optional condition prefix, a signed number and a
     * label. A faction type replaces the damage-type or stat label. Example: stat key
     * "crit_chance" with value 0.25 is not flat, so it prints "+25% Crit chance". Negative values
     * need no added sign because format keeps the minus.
     */
    private static String definitionDescription(ModDefinition definition, int rank) {
        ArrayList<String> lines = new ArrayList<>();
        lines.add(definition.category().name()
                + (definition.subtype().isBlank() ? "" : " / " + definition.subtype().toUpperCase(Locale.ROOT))
                + "  " + definition.rarity()
                + "  R" + Math.max(0, rank) + "/" + definition.maxRank());
        for (ModEffect effect : definition.effects()) {
            double value = definition.valueAtRank(effect, rank);
            String prefix = effect.conditionKey().isBlank() ? "" : conditionLabel(effect.conditionKey()) + ": ";
            String label = effect.damageType() != null
                    ? effect.damageType().label() + " Damage"
                    : title(effect.statKey());
            if (!effect.factionType().isBlank()) {
                label = "Damage vs " + title(effect.factionType());
            }
            // Because && binds tighter than ||, range and energy_regen stats are always printed
            // flat. casting_speed is printed flat only when its magnitude exceeds 1, and every
            // other stat is treated as a fraction, multiplied by 100 and given a "%".
            boolean flat = effect.statKey().contains("range")
                    || effect.statKey().contains("energy_regen")
                    || effect.statKey().contains("casting_speed") && Math.abs(value) > 1.0;
            lines.add(prefix + (value >= 0 ? "+" : "") + format(flat ? value : value * 100.0)
                    + (flat ? "" : "%") + " " + label);
        }
        return String.join(" | ", lines);
    }

    /**
     * Greedy word wrap. Each word joins the current line while the line stays within maxChars, and
     * a single word longer than maxChars becomes its own trimmed line. Null, blank or maxLines <=
     * 0 gives an empty list.
     */
    static List<String> wrapLines(String value, int maxChars, int maxLines) {
        ArrayList<String> lines = new ArrayList<>();
        if (value == null || value.isBlank() || maxLines <= 0) {
            return lines;
        }
        String[] words = value.trim().split("\\s+");
        String current = "";
        for (String word : words) {
            String candidate = current.isBlank() ? word : current + " " + word;
            if (candidate.length() <= maxChars) {
                current = candidate;
                continue;
            }
            if (!current.isBlank()) {
                lines.add(trim(current, maxChars));
            }
            current = word;
            // Stops once the limit is reached, so the word held in current at that point is
            // dropped.
            if (lines.size() >= maxLines) {
                break;
            }
        }
        if (lines.size() < maxLines && !current.isBlank()) {
            lines.add(trim(current, maxChars));
        }
        if (lines.size() > maxLines) {
            return lines.subList(0, maxLines);
        }
        // A joined output shorter than the joined input means words were dropped or cut, so the
        // last line is shortened by one more character and given a period. Example: "alpha beta
        // gamma" with maxChars 12 and maxLines 1 yields ["alpha beta."].
        if (lines.size() == maxLines && String.join(" ", words).length() > String.join(" ", lines).length()) {
            int last = lines.size() - 1;
            lines.set(last, trim(lines.get(last), Math.max(1, maxChars - 1)) + ".");
        }
        return lines;
    }

    /**
     * Check order decides the unit. The four ability stats are fractions printed as percent, so
     * ability_duration never reaches the seconds branch. crit_damage is matched before "chance". A
     * chance at or below 1 is treated as a fraction: 0.2 prints "20%", while 25 prints "25%".
     * Example: fire_rate 2.5 prints "2.50/s".
     */
    static String formatStat(String id, double value) {
        String normalized = id.toLowerCase(Locale.ROOT);
        if (normalized.equals("ability_range")
                || normalized.equals("ability_duration")
                || normalized.equals("ability_strength")
                || normalized.equals("ability_efficiency")) {
            return format(value * 100.0) + "%";
        }
        if (normalized.contains("crit_damage")) {
            return format(value) + "x";
        }
        if (normalized.contains("chance")) {
            return format(value <= 1.0 ? value * 100.0 : value) + "%";
        }
        if (normalized.contains("reload") || normalized.contains("duration")) {
            return format(value) + "s";
        }
        if (normalized.contains("fire_rate")) {
            return format(value) + "/s";
        }
        if (normalized.contains("punch_through")) {
            return format(value) + " targets";
        }
        return format(value);
    }

    static String shortCategory(ArsenalCategory category) {
        // The switch expression has no default, so it must stay exhaustive: adding an
        // ArsenalCategory constant will not compile until a case is added here.
        return switch (category) {
            case PRIMARY -> "Primary";
            case SECONDARY -> "Secondary";
            case MELEE -> "Melee";
            case FRAME -> "Frame";
            case ABILITIES -> "Abilities";
        };
    }

    /**
     * Drops any namespace before the last colon and the armor or tool suffix, then caps the
     * uppercased result at 9 characters. Example: "ns:fast_hands_tool_mod" becomes "fast hands",
     * then "FAST HAN.".
     */
    static String shortName(String value) {
        int separator = value.lastIndexOf(':');
        String name = separator >= 0 ? value.substring(separator + 1) : value;
        name = name.replace("_armor_mod", "").replace("_tool_mod", "").replace('_', ' ');
        return trim(name.toUpperCase(Locale.ROOT), 9);
    }

    /**
     * A cut result is exactly maxLength long, with the period in the last position. A non-empty
     * value with maxLength <= 0 becomes ".".
     */
    static String trim(String value, int maxLength) {
        if (value == null) {
            return "";
        }
        return value.length() <= maxLength ? value : value.substring(0, Math.max(0, maxLength - 1)) + ".";
    }

    private static String conditionLabel(String condition) {
        // Conditions not listed here fall back to title case of their key.
        return switch (condition) {
            case "on_kill" -> "On Kill";
            case "on_melee_kill" -> "On Melee Kill";
            case "on_status_count_on_target" -> "Per Target Status";
            case "on_combo_multiplier" -> "Per Combo Above 1x";
            case "on_roll" -> "On Roll";
            case "on_damage_taken" -> "On Damage Taken";
            default -> title(condition);
        };
    }

    /**
     * Only the first character is uppercased, so "crit_chance" becomes "Crit chance". Null or
     * empty input gives "".
     */
    private static String title(String value) {
        String normalized = value == null ? "" : value.toLowerCase(Locale.ROOT).replace('_', ' ');
        return normalized.isEmpty() ? "" : Character.toUpperCase(normalized.charAt(0)) + normalized.substring(1);
    }

    /**
     * The first matching keyword wins, and an empty result tells the caller that no element was
     * found.
     */
    private static String elementLabel(String value) {
        if (value.contains("electricity") || value.contains("electric")) {
            return "electric";
        }
        if (value.contains("heat")) {
            return "heat";
        }
        if (value.contains("cold")) {
            return "cold";
        }
        if (value.contains("toxin") || value.contains("toxic")) {
            return "toxin";
        }
        return "";
    }

    /**
     * Order matters: crit together with damage is checked before crit alone, and "damage" is tried
     * last so that more specific keywords win. Example: "critical damage" gives "crit dmg" rather
     * than "crit chance" or "damage".
     */
    private static String modStatLabel(String value) {
        if (value.contains("crit") && value.contains("damage")) {
            return "crit dmg";
        }
        if (value.contains("crit") || value.contains("critical")) {
            return "crit chance";
        }
        if (value.contains("status")) {
            return "status";
        }
        if (value.contains("multishot")) {
            return "multishot";
        }
        if (value.contains("fire_rate") || value.contains("firerate") || value.contains("fire rate")) {
            return "fire rate";
        }
        if (value.contains("health") || value.contains("vitality")) {
            return "health";
        }
        if (value.contains("shield")) {
            return "shields";
        }
        if (value.contains("armor")) {
            return "armor";
        }
        if (value.contains("energy") || value.contains("flow")) {
            return "energy";
        }
        if (value.contains("efficiency")) {
            return "efficiency";
        }
        if (value.contains("duration") || value.contains("continuity")) {
            return "duration";
        }
        if (value.contains("range") || value.contains("stretch")) {
            return "range";
        }
        if (value.contains("strength") || value.contains("intensify") || value.contains("rage")) {
            return "strength";
        }
        if (value.contains("speed")) {
            return "speed";
        }
        if (value.contains("reach")) {
            return "reach";
        }
        if (value.contains("combo")) {
            return "combo";
        }
        if (value.contains("damage")) {
            return "damage";
        }
        return "";
    }

    /**
     * Ten percent per rank, with negative ranks clamped to zero. Rank 5 gives 50.0.
     */
    private static double genericModPercent(int rank) {
        return Math.max(0, rank) * 10.0;
    }

    private static String signedPercent(double value) {
        return (value >= 0.0 ? "+" : "") + format(value) + "%";
    }

    /**
     * Values within 0.0001 of a whole number print without decimals: 3.00004 prints "3", while 2.5
     * prints "2.50".
     */
    private static String format(double value) {
        return Math.abs(value - Math.rint(value)) < 0.0001
                ? String.valueOf((long) Math.rint(value))
                : String.format(Locale.ROOT, "%.2f", value);
    }
}
