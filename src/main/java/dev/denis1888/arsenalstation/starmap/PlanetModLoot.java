package dev.denis1888.arsenalstation.starmap;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.denis1888.arsenalstation.ArsenalStationMod;
import dev.denis1888.arsenalstation.item.ArsenalModItem;
import dev.denis1888.arsenalstation.stats.arsenal.ArsenalModDefinitions;
import dev.denis1888.arsenalstation.stats.arsenal.ModDefinition;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;

final class PlanetModLoot {
	private static final String TABLE_PATH = "data/arsenal_station/arsenal/loot/planet_mod_loot.json";
	private static final Tables TABLES = load();

	private PlanetModLoot() {
	}

	static void enhance(LivingEntity enemy, DamageSource source, Collection<ItemEntity> drops) {
		ServerPlayer player;
		if (source.getEntity() instanceof ServerPlayer serverPlayer) {
			player = serverPlayer;
		} else if (source.getEntity() instanceof TamableAnimal pet
				&& pet.getOwner() instanceof ServerPlayer petOwner) {
			player = petOwner;
		} else {
			return;
		}
		String owner = enemy.getPersistentData().getString("arsenalMissionOwner");
		if (!owner.isEmpty() && !owner.equals(player.getUUID().toString())) {
			return;
		}
		String missionId = enemy.getPersistentData().getString("arsenalMissionId");
		MissionNode node = StarMapMissions.byId(missionId);
		if (node == null) {
			return;
		}
		String modId = rollEnemy(node.planet(), node.missionType(), enemy.getRandom());
		ModDefinition definition = ArsenalModDefinitions.byId(modId);
		if (definition == null) {
			return;
		}
		ItemStack stack = ArsenalModItem.stack(definition, 0);
		drops.add(new ItemEntity(enemy.level(), enemy.getX(), enemy.getY(), enemy.getZ(), stack));
	}

	static String rollEnemy(String planet, MissionType missionType, RandomSource random) {
		List<EnemyTable> eligible = enemyTablesFor(planet, missionType);
		if (eligible.isEmpty()) {
			return "";
		}
		EnemyTable table = eligible.get(random.nextInt(eligible.size()));
		if (random.nextDouble() * 100.0D >= table.enemyModDropChancePercent()) {
			return "";
		}
		double choice = random.nextDouble() * 100.0D;
		for (Entry entry : table.entries()) {
			choice -= entry.tableSharePercent();
			if (choice < 0.0D) {
				return entry.id();
			}
		}
		return "";
	}

	static MissionRoll rollMission(String planet, MissionType missionType, String rotation, Random random) {
		List<MissionTable> eligible = missionTablesFor(planet, missionType, rotation);
		if (eligible.isEmpty()) {
			return null;
		}
		MissionTable table = eligible.get(random.nextInt(eligible.size()));
		double choice = random.nextDouble() * 100.0D;
		for (MissionEntry entry : table.entries()) {
			choice -= entry.chancePercent();
			if (choice < 0.0D) {
				return new MissionRoll(entry.id(), table.officialNode());
			}
		}
		return null;
	}

	static List<EnemyTable> enemyTablesFor(String planet, MissionType missionType) {
		if (planet == null || missionType == null) {
			return List.of();
		}
		List<EnemyTable> result = new ArrayList<>();
		for (EnemyTable table : TABLES.enemyByPlanet().getOrDefault(planet, List.of())) {
			if (table.missionTypes().contains(missionType)) {
				result.add(table);
			}
		}
		return List.copyOf(result);
	}

	static List<MissionTable> missionTablesFor(String planet, MissionType missionType, String rotation) {
		if (planet == null || missionType == null) {
			return List.of();
		}
		return TABLES.missionByKey().getOrDefault(key(planet, missionType, rotation), List.of());
	}

	static SourceMetadata sourceMetadata() {
		return TABLES.source();
	}

	static int runtimeModCount() {
		return TABLES.source().runtimeIntegratedModCount();
	}

	private static Tables load() {
		try (InputStream stream = PlanetModLoot.class.getClassLoader().getResourceAsStream(TABLE_PATH)) {
			if (stream == null) {
				ArsenalStationMod.LOGGER.error("Missing planet mod loot table {}", TABLE_PATH);
				return Tables.empty();
			}
			JsonObject root = JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject();
			SourceMetadata source = parseSource(root.getAsJsonObject("source"));
			Map<String, List<EnemyTable>> enemyByPlanet = parseEnemyTables(root.getAsJsonObject("enemyDrops"));
			Map<String, List<MissionTable>> missionByKey = parseMissionTables(root.getAsJsonArray("missionRewardTables"));
			return new Tables(source, Map.copyOf(enemyByPlanet), Map.copyOf(missionByKey));
		} catch (RuntimeException | IOException exception) {
			ArsenalStationMod.LOGGER.error("Failed to load planet mod loot table {}", TABLE_PATH, exception);
			return Tables.empty();
		}
	}

	private static SourceMetadata parseSource(JsonObject json) {
		if (json == null) {
			return new SourceMetadata("", "", 0L, 0, 0, 0);
		}
		return new SourceMetadata(
				string(json, "provider"),
				string(json, "officialHash"),
				longValue(json, "officialModifiedEpochMillis"),
				integer(json, "generatedModCount"),
				integer(json, "officiallySourcedModCount"),
				integer(json, "runtimeIntegratedModCount"));
	}

	private static Map<String, List<EnemyTable>> parseEnemyTables(JsonObject root) {
		LinkedHashMap<String, List<EnemyTable>> result = new LinkedHashMap<>();
		if (root == null) {
			return result;
		}
		for (Map.Entry<String, JsonElement> planet : root.entrySet()) {
			ArrayList<EnemyTable> tables = new ArrayList<>();
			for (JsonElement element : planet.getValue().getAsJsonArray()) {
				JsonObject json = element.getAsJsonObject();
				ArrayList<MissionType> missionTypes = new ArrayList<>();
				for (JsonElement type : json.getAsJsonArray("missionTypes")) {
					MissionType parsed = parseMissionType(type.getAsString());
					if (parsed != null) {
						missionTypes.add(parsed);
					}
				}
				ArrayList<Entry> entries = new ArrayList<>();
				for (JsonElement rawEntry : json.getAsJsonArray("entries")) {
					JsonObject entry = rawEntry.getAsJsonObject();
					entries.add(new Entry(string(entry, "id"), number(entry, "tableSharePercent")));
				}
				tables.add(new EnemyTable(
						string(json, "officialTableId"),
						string(json, "officialEnemy"),
						List.copyOf(missionTypes),
						number(json, "enemyModDropChancePercent"),
						List.copyOf(entries)));
			}
			result.put(planet.getKey(), List.copyOf(tables));
		}
		return result;
	}

	private static Map<String, List<MissionTable>> parseMissionTables(JsonArray root) {
		LinkedHashMap<String, ArrayList<MissionTable>> mutable = new LinkedHashMap<>();
		if (root == null) {
			return Map.of();
		}
		for (JsonElement element : root) {
			JsonObject json = element.getAsJsonObject();
			MissionType type = parseMissionType(string(json, "missionType"));
			if (type == null) {
				continue;
			}
			ArrayList<MissionEntry> entries = new ArrayList<>();
			for (JsonElement rawEntry : json.getAsJsonArray("entries")) {
				JsonObject entry = rawEntry.getAsJsonObject();
				entries.add(new MissionEntry(string(entry, "id"), number(entry, "chancePercent")));
			}
			MissionTable table = new MissionTable(
					string(json, "planet"),
					type,
					string(json, "rotation"),
					string(json, "officialNode"),
					List.copyOf(entries));
			mutable.computeIfAbsent(key(table.planet(), table.missionType(), table.rotation()), ignored -> new ArrayList<>()).add(table);
		}
		LinkedHashMap<String, List<MissionTable>> result = new LinkedHashMap<>();
		mutable.forEach((key, value) -> result.put(key, List.copyOf(value)));
		return result;
	}

	private static MissionType parseMissionType(String value) {
		if (value == null || value.isBlank()) {
			return null;
		}
		try {
			return MissionType.valueOf(value.trim().toUpperCase(Locale.ROOT));
		} catch (IllegalArgumentException ignored) {
			return null;
		}
	}

	private static String key(String planet, MissionType missionType, String rotation) {
		return planet + "\u0000" + missionType.name() + "\u0000" + (rotation == null ? "" : rotation);
	}

	private static String string(JsonObject json, String key) {
		return json.has(key) ? json.get(key).getAsString() : "";
	}

	private static int integer(JsonObject json, String key) {
		return json.has(key) ? json.get(key).getAsInt() : 0;
	}

	private static long longValue(JsonObject json, String key) {
		return json.has(key) ? json.get(key).getAsLong() : 0L;
	}

	private static double number(JsonObject json, String key) {
		return json.has(key) ? json.get(key).getAsDouble() : 0.0D;
	}

	record SourceMetadata(String provider, String officialHash, long officialModifiedEpochMillis,
						  int generatedModCount, int officiallySourcedModCount, int runtimeIntegratedModCount) {
	}

	record EnemyTable(String officialTableId, String officialEnemy, List<MissionType> missionTypes,
					  double enemyModDropChancePercent, List<Entry> entries) {
	}

	record Entry(String id, double tableSharePercent) {
	}

	record MissionTable(String planet, MissionType missionType, String rotation, String officialNode,
						List<MissionEntry> entries) {
	}

	record MissionEntry(String id, double chancePercent) {
	}

	record MissionRoll(String modId, String officialNode) {
	}

	private record Tables(SourceMetadata source, Map<String, List<EnemyTable>> enemyByPlanet,
						  Map<String, List<MissionTable>> missionByKey) {
		private static Tables empty() {
			return new Tables(new SourceMetadata("", "", 0L, 0, 0, 0), Map.of(), Map.of());
		}
	}
}
