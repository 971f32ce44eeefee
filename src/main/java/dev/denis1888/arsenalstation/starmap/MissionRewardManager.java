/*
 * Grants star-map mission rewards to a player. Each grant adds items through ArsenalInventory.add
 * and records the item id, amount and a source label in the given CompoundTag through
 * StarMapPlayerData.addPendingReward. Mission completions and endless rotations both combine fixed
 * currency grants, rolls from MissionRewardTables and a planet mod from PlanetModLoot, all drawn
 * from the caller's Random. Assassination, survival and defense completions add items specific to
 * their type.
 */
package dev.denis1888.arsenalstation.starmap;

import dev.denis1888.arsenalstation.data.arsenal.ArsenalInventory;
import dev.denis1888.arsenalstation.item.ArsenalModItem;
import dev.denis1888.arsenalstation.item.RivenModItem;
import dev.denis1888.arsenalstation.registry.ArsenalRegistries;
import dev.denis1888.arsenalstation.stats.arsenal.ArsenalModDefinitions;
import dev.denis1888.arsenalstation.stats.arsenal.ModDefinition;
import dev.denis1888.arsenalstation.stats.arsenal.riven.RivenWeaponType;

import java.util.Random;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class MissionRewardManager {
	private MissionRewardManager() {
	}

	public static void grantMissionRewards(ServerPlayer player, CompoundTag data, MissionNode node, DifficultyMode mode, boolean firstClear, Random random) {
		// For example, STEEL_PATH on an ASSASSINATION node gives
		// STEEL_PATH_ASSASSINATION_COMPLETION, the label for every grant below that is not a
		// first-clear bonus.
		String suffix = mode.name() + "_" + node.missionType().name() + "_COMPLETION";
		give(player, data, ArsenalRegistries.UPGRADE_FRAGMENT.get(), mode == DifficultyMode.STEEL_PATH ? 3 : 1, suffix);
		give(player, data, ArsenalRegistries.KUVA.get(), mode == DifficultyMode.STEEL_PATH ? 5 : 2, suffix);
		// Completion passes an empty rotation, so table entries that name a rotation are skipped
		// here.
		grantTable(player, data, node.rewardTableId(mode), node, mode, firstClear, "", random, suffix);
		grantPlanetMod(player, data, node, "", random, suffix);
		if (node.missionType() == MissionType.ASSASSINATION) {
			give(player, data, ArsenalRegistries.RIVEN_SLIVER.get(), mode == DifficultyMode.STEEL_PATH ? 2 : 1, suffix);
			// && binds before ||. A first clear of a node with levelMin 30 or more always gives
			// one indistinct riven of a random weapon type; otherwise Steel Path gives one 15% of
			// the time. The random draw is made only when the first clause is false.
			if (firstClear && node.levelMin() >= 30 || mode == DifficultyMode.STEEL_PATH && random.nextDouble() < 0.15D) {
				RivenWeaponType[] types = RivenWeaponType.values();
				giveStack(player, data, RivenModItem.indistinct(types[random.nextInt(types.length)], 1), suffix);
			}
			if (mode == DifficultyMode.STEEL_PATH || firstClear) {
				// On a first Steel Path clear this gives 3 fragments labelled FIRST_CLEAR_BONUS,
				// because the label takes firstClear over the suffix.
				give(player, data, ArsenalRegistries.CAPACITY_CORE_FRAGMENT.get(), mode == DifficultyMode.STEEL_PATH ? 3 : 1, firstClear ? "FIRST_CLEAR_BONUS" : suffix);
			}
			if (firstClear && node.levelMin() >= 30) {
				// levelMin 40 or more gives a capacity core blueprint; 30 to 39 gives an Exilus
				// frame adapter blueprint.
				give(player, data, node.levelMin() >= 40 ? ArsenalRegistries.CAPACITY_CORE_BLUEPRINT.get() : ArsenalRegistries.EXILUS_FRAME_ADAPTER_BLUEPRINT.get(), 1, "FIRST_CLEAR_BONUS");
			}
		} else if (node.missionType() == MissionType.SURVIVAL || node.missionType() == MissionType.DEFENSE) {
			give(player, data, ArsenalRegistries.EXILUS_FRAGMENT.get(), mode == DifficultyMode.STEEL_PATH ? 2 : 1, suffix);
		}
	}

	public static void grantEndlessRotation(ServerPlayer player, CompoundTag data, MissionNode node, DifficultyMode mode, int completedRotations, Random random) {
		// Rotations cycle A, A, B, C.
		int rotation = Math.floorMod(completedRotations - 1, 4);
		// completedRotations 1 and 2 give A, 3 gives B, 4 gives C and 5 wraps back to A; 0 gives
		// floorMod(-1, 4) = 3, which is C.
		String rotationName = rotation < 2 ? "A" : (rotation == 2 ? "B" : "C");
		String suffix = mode.name() + "_ENDLESS_ROTATION_" + rotationName;
		// firstClear is false here, so first-time-only table entries never pay out on rotations.
		grantTable(player, data, node.rewardTableId(mode), node, mode, false, rotationName, random, suffix);
		grantPlanetMod(player, data, node, rotationName, random, suffix);
		give(player, data, ArsenalRegistries.KUVA.get(), mode == DifficultyMode.STEEL_PATH ? 3 : 1, suffix);
	}

	public static void grantProgressionReward(ServerPlayer player, CompoundTag data, UpgradeRewardType type, String source) {
		give(player, data, item(type), 1, source);
	}

	private static void roll(ServerPlayer player, CompoundTag data, Random random, double chance, Item item, int amount, String source) {
		if (random.nextDouble() < chance) {
			give(player, data, item, amount, source);
		}
	}

	private static void give(ServerPlayer player, CompoundTag data, Item item, int amount, String source) {
		// A null item, such as one from an unparsable table id, or an amount of zero or less
		// grants and records nothing.
		if (item == null || amount <= 0) {
			return;
		}
		ItemStack stack = new ItemStack(item, amount);
		ArsenalInventory.add(player, stack);
		StarMapPlayerData.addPendingReward(data, BuiltInRegistries.ITEM.getKey(item).toString(), amount, source);
	}

	private static void giveStack(ServerPlayer player, CompoundTag data, ItemStack stack, String source) {
		if (stack == null || stack.isEmpty()) {
			return;
		}
		// Count and id are read before the stack goes to ArsenalInventory.add, so the recorded
		// values do not depend on what that call does with the stack.
		int amount = stack.getCount();
		String itemId = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
		ArsenalInventory.add(player, stack);
		StarMapPlayerData.addPendingReward(data, itemId, amount, source);
	}

	private static void grantTable(ServerPlayer player, CompoundTag data, String tableId, MissionNode node, DifficultyMode mode, boolean firstClear, String rotation, Random random, String source) {
		for (MissionRewardTables.Roll roll : MissionRewardTables.roll(tableId, node, mode, firstClear, rotation, random)) {
			ResourceLocation id = ResourceLocation.tryParse(roll.itemId());
			Item item = id == null ? null : BuiltInRegistries.ITEM.get(id);
			// On a first clear, rolls whose entry id contains the lowercase text first are
			// labelled FIRST_CLEAR_BONUS; all other rolls use the caller's source.
			give(player, data, item, roll.amount(), firstClear && roll.entryId().contains("first") ? "FIRST_CLEAR_BONUS" : source);
		}
	}

	private static void grantPlanetMod(ServerPlayer player, CompoundTag data, MissionNode node, String rotation, Random random, String source) {
		PlanetModLoot.MissionRoll roll = PlanetModLoot.rollMission(node.planet(), node.missionType(), rotation, random);
		// null means no table for this planet, mission type and rotation, or a draw that passed
		// every entry's chance share.
		if (roll == null) {
			return;
		}
		ModDefinition definition = ArsenalModDefinitions.byId(roll.modId());
		if (definition == null) {
			return;
		}
		// The label becomes, for example, NORMAL_SURVIVAL_COMPLETION_MOD_ followed by the mod id,
		// _DE_ and the table's officialNode.
		giveStack(player, data, ArsenalModItem.stack(definition, 0), source + "_MOD_" + roll.modId() + "_DE_" + roll.officialNode());
	}

	private static Item item(UpgradeRewardType type) {
		// Each reward type maps to the registry item of the same name; the switch has no default,
		// so a new type needs its own case here.
		return switch (type) {
			case FORMA_BLUEPRINT -> ArsenalRegistries.FORMA_BLUEPRINT.get();
			case FORMA -> ArsenalRegistries.FORMA.get();
			case CAPACITY_CORE_BLUEPRINT -> ArsenalRegistries.CAPACITY_CORE_BLUEPRINT.get();
			case CAPACITY_CORE -> ArsenalRegistries.CAPACITY_CORE.get();
			case EXILUS_FRAME_ADAPTER_BLUEPRINT -> ArsenalRegistries.EXILUS_FRAME_ADAPTER_BLUEPRINT.get();
			case EXILUS_FRAME_ADAPTER -> ArsenalRegistries.EXILUS_FRAME_ADAPTER.get();
			case EXILUS_WEAPON_ADAPTER_BLUEPRINT -> ArsenalRegistries.EXILUS_WEAPON_ADAPTER_BLUEPRINT.get();
			case EXILUS_WEAPON_ADAPTER -> ArsenalRegistries.EXILUS_WEAPON_ADAPTER.get();
			case CAPACITY_CORE_FRAGMENT -> ArsenalRegistries.CAPACITY_CORE_FRAGMENT.get();
			case EXILUS_FRAGMENT -> ArsenalRegistries.EXILUS_FRAGMENT.get();
			case UPGRADE_FRAGMENT -> ArsenalRegistries.UPGRADE_FRAGMENT.get();
		};
	}
}
