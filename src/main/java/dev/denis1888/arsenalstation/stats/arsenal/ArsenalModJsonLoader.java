/*
 * Reads a fixed list of JSON mod tables from the classpath and turns each entry of a table's
 * "mods" array into a ModDefinition. A missing table is skipped. A table that fails to read or
 * parse is logged and its remaining entries are dropped, while entries already parsed stay in the
 * result. Absent keys get defaults, and flags such as corrupted, primed, galvanized and set
 * membership come from explicit booleans or from patterns in the display name.
 */
package dev.denis1888.arsenalstation.stats.arsenal;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.denis1888.arsenalstation.ArsenalStationMod;
import dev.denis1888.arsenalstation.data.arsenal.ArsenalCategory;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Loads the built-in Mod/Aura/Stance/Exilus catalogue from partitioned JSON tables. */
public final class ArsenalModJsonLoader {
    /**
     * Tables are read in this order, so the result lists primary, secondary, melee, frame, then
     * utility entries.
     */
    private static final List<String> BUILTIN_TABLES = List.of(
            "data/arsenal_station/arsenal/mods/primary/starter.json",
            "data/arsenal_station/arsenal/mods/secondary/starter.json",
            "data/arsenal_station/arsenal/mods/melee/starter.json",
            "data/arsenal_station/arsenal/mods/frame/starter.json",
            "data/arsenal_station/arsenal/mods/utility/starter.json");

    private ArsenalModJsonLoader() { }

    public static List<ModDefinition> loadBuiltins() {
        ArrayList<ModDefinition> definitions = new ArrayList<>();
        ClassLoader loader = ArsenalModJsonLoader.class.getClassLoader();
        for (String path : BUILTIN_TABLES) {
            // The stream is closed by try-with-resources. getResourceAsStream returns null when
            // the path is not on the classpath, which the next check skips.
            try (InputStream stream = loader.getResourceAsStream(path)) {
                if (stream == null) {
                    continue;
                }
                JsonObject root = JsonParser.parseReader(
                        new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject();
                for (JsonElement element : root.getAsJsonArray("mods")) {
                    definitions.add(parse(element.getAsJsonObject()));
                }
            } catch (RuntimeException | IOException exception) {
                ArsenalStationMod.LOGGER.error("Failed to load Arsenal mod table {}", path, exception);
            }
        }
        return definitions;
    }

    private static ModDefinition parse(JsonObject json) {
        // Defaults: the name falls back to the id, category to FRAME, polarity to NONE, rarity to
        // RARE, and drain and max rank to 0.
        String id = string(json, "id", "");
        String name = string(json, "displayName", id);
        ArsenalCategory category = ArsenalCategory.byName(string(json, "category", "FRAME"));
        String subtype = string(json, "subtype", "");
        Polarity polarity = Polarity.byName(string(json, "polarity", "NONE"));
        ArrayList<ModEffect> effects = new ArrayList<>();
        // getAsJsonArray returns null when "effects" is absent, leaving the mod with an empty
        // effect list.
        JsonArray effectArray = json.getAsJsonArray("effects");
        if (effectArray != null) {
            for (JsonElement e : effectArray) {
                JsonObject o = e.getAsJsonObject();
                String stat = string(o, "stat", "");
                String condition = string(o, "condition", "");
                String faction = string(o, "faction", "");
                // Only stats that name a primary element get a damage type; every other effect
                // gets null.
                var damageType = damageType(stat);
                effects.add(new ModEffect(stat, number(o, "value", 0.0), condition, damageType, faction));
            }
        }
        String lower = name.toLowerCase();
        // A mod counts as conditional when any of its effects has a non-blank condition key.
        boolean conditional = effects.stream().anyMatch(effect -> !effect.conditionKey().isBlank());
        // Each flag is true if the JSON sets it or the lowercase name matches, for example a name
        // starting "primed" marks the mod primed. Without a "description" key, a conditional mod
        // gets its distinct condition keys joined with ", " (keys a, a, b give "a, b"); otherwise
        // the description is empty.
        return new ModDefinition(id, name, category, subtype, string(json, "rarity", "RARE"), polarity,
                integer(json, "baseDrain", 0), integer(json, "maxRank", 0), List.copyOf(effects),
                bool(json, "exilus"), bool(json, "aura"), bool(json, "stance"),
                bool(json, "corrupted") || lower.contains("blind rage") || lower.contains("fleeting")
                        || lower.contains("overextended") || lower.contains("narrow minded")
                        || lower.contains("transient fortitude"),
                bool(json, "primed") || lower.startsWith("primed"),
                bool(json, "galvanized") || lower.startsWith("galvanized"),
                bool(json, "setMod") || lower.startsWith("augur") || lower.startsWith("umbral"),
                conditional,
                string(json, "description", conditional
                        ? effects.stream().filter(effect -> !effect.conditionKey().isBlank())
                            .map(ModEffect::conditionKey).distinct().reduce((a, b) -> a + ", " + b).orElse("")
                        : ""));
    }

    /**
     * Strips the 7-character "_damage" suffix, so "heat_damage" maps to HEAT. Non-primary types
     * such as "blast_damage" and unknown names give null.
     */
    private static ArsenalDamageType damageType(String stat) {
        if (stat == null || !stat.endsWith("_damage")) {
            return null;
        }
        try {
            var type = ArsenalDamageType.valueOf(stat.substring(0, stat.length() - 7).toUpperCase());
            return type.primaryElement() ? type : null;
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }
    /**
     * These helpers return the default only when the key is absent. A present but mistyped value
     * throws, and loadBuiltins catches that and abandons the table.
     */
    private static String string(JsonObject o, String key, String def) {
        return o.has(key) ? o.get(key).getAsString() : def;
    }

    private static int integer(JsonObject o, String key, int def) {
        return o.has(key) ? o.get(key).getAsInt() : def;
    }

    private static double number(JsonObject o, String key, double def) {
        return o.has(key) ? o.get(key).getAsDouble() : def;
    }

    private static boolean bool(JsonObject o, String key) {
        return o.has(key) && o.get(key).getAsBoolean();
    }
}
