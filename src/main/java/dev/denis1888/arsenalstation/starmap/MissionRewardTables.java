/*
 * Loads a fixed list of JSON reward tables from the classpath once, at class initialisation, into
 * an immutable map keyed by table id, then rolls them for mission rewards. Each entry is filtered
 * by first clear, difficulty, mission type, rotation and enemy level, then rolled on its own with
 * weight read as a percent chance. A missing file is skipped; a malformed one is logged and left
 * out, and rolling an absent table yields an empty list.
 */
package dev.denis1888.arsenalstation.starmap;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.denis1888.arsenalstation.ArsenalStationMod;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public final class MissionRewardTables {
	private static final String ROOT = "data/arsenal_station/arsenal/reward_tables/";
	/**
	 * Ids are paths under ROOT with .json appended; a file not named here is never loaded.
	 */
	private static final List<String> TABLE_IDS = List.of(
			"normal/exterminate_early",
			"normal/exterminate_high",
			"normal/assassination",
			"normal/survival_mid",
			"normal/defense_late",
			"steel_path/common",
			"steel_path/endless");
	private static final Map<String, List<Entry>> TABLES = load();

	private MissionRewardTables() {
	}

	/**
	 * Entries roll independently, so the result can hold none, some or all of them.
	 */
	public static List<Roll> roll(String tableId, MissionNode node, DifficultyMode mode, boolean firstClear, String rotation, Random random) {
		ArrayList<Roll> result = new ArrayList<>();
		for (Entry entry : TABLES.getOrDefault(tableId, List.of())) {
			// A blank missionType or rotation matches anything; non-blank ones compare
			// case-insensitively, missionType against the enum name.
			if (entry.firstTimeOnly && !firstClear
					|| entry.requiresSteelPath && mode != DifficultyMode.STEEL_PATH
					|| !entry.missionType.isBlank() && !entry.missionType.equalsIgnoreCase(node.missionType().name())
					|| !entry.rotation.isBlank() && !entry.rotation.equalsIgnoreCase(rotation)) {
				continue;
			}
			// Steel Path checks the level bounds against steelPathLevelMin instead of levelMin.
			int level = mode == DifficultyMode.STEEL_PATH ? node.steelPathLevelMin() : node.levelMin();
			if (level < entry.minEnemyLevel || level > entry.maxEnemyLevel) {
				continue;
			}
			// Weight 25 passes when nextDouble times 100 is below 25, a 25% chance; 0, the
			// default, never passes and 100 or more always does.
			if (random.nextDouble() * 100.0D < entry.weight) {
				// Amount is uniform over min to max inclusive: min 2, max 4 gives 2 plus
				// nextInt(3), so 2 to 4. If max is below min, the bound clamps to 1 and the amount
				// is min.
				int amount = entry.minAmount + random.nextInt(Math.max(1, entry.maxAmount - entry.minAmount + 1));
				result.add(new Roll(entry.item, amount, entry.id));
			}
		}
		return result;
	}

	private static Map<String, List<Entry>> load() {
		LinkedHashMap<String, List<Entry>> tables = new LinkedHashMap<>();
		for (String id : TABLE_IDS) {
			try (InputStream stream = MissionRewardTables.class.getClassLoader().getResourceAsStream(ROOT + id + ".json")) {
				if (stream == null) {
					continue;
				}
				JsonObject root = JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject();
				ArrayList<Entry> entries = new ArrayList<>();
				// A missing entries array or a value of the wrong JSON type throws, which drops
				// the whole table after logging.
				for (JsonElement element : root.getAsJsonArray("entries")) {
					JsonObject json = element.getAsJsonObject();
					entries.add(new Entry(
							string(json, "id", "reward"),
							string(json, "item", "minecraft:air"),
							number(json, "weight", 0D),
							integer(json, "minAmount", 1),
							integer(json, "maxAmount", 1),
							bool(json, "firstTimeOnly"),
							bool(json, "requiresSteelPath"),
							string(json, "requiresMissionType", ""),
							string(json, "rotation", ""),
							integer(json, "minEnemyLevel", 0),
							integer(json, "maxEnemyLevel", Integer.MAX_VALUE)));
				}
				tables.put(id, List.copyOf(entries));
			} catch (RuntimeException | IOException exception) {
				ArsenalStationMod.LOGGER.error("Failed to load mission reward table {}", id, exception);
			}
		}
		return Map.copyOf(tables);
	}

	private static String string(JsonObject json, String key, String fallback) {
		return json.has(key) ? json.get(key).getAsString() : fallback;
	}

	private static int integer(JsonObject json, String key, int fallback) {
		return json.has(key) ? json.get(key).getAsInt() : fallback;
	}

	private static double number(JsonObject json, String key, double fallback) {
		return json.has(key) ? json.get(key).getAsDouble() : fallback;
	}

	private static boolean bool(JsonObject json, String key) {
		return json.has(key) && json.get(key).getAsBoolean();
	}

	private record Entry(String id, String item, double weight, int minAmount, int maxAmount,
						 boolean firstTimeOnly, boolean requiresSteelPath, String missionType,
						 String rotation, int minEnemyLevel, int maxEnemyLevel) {
	}

	public record Roll(String itemId, int amount, String entryId) {
	}
}
