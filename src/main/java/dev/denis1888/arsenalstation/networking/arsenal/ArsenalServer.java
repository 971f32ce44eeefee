/*
 * Server-side handler for the Arsenal UI. The open and action handlers each check the station
 * first: the block must be within reach, or the position must be the remote sentinel. A handler
 * then reads the category's mod data as a CompoundTag (frame data from the player, weapon data
 * from the item in a fixed hotbar slot), validates the request, mutates the data, writes it back
 * through saveData and pushes a freshly built full state to the client. Item costs are counted and
 * taken from two pools, the arsenal inventory first and the vanilla player inventory second. A
 * rejection sends an error packet and, while the station is still valid, a resync so the client
 * shows the server's state again.
 */
package dev.denis1888.arsenalstation.networking.arsenal;

import dev.denis1888.arsenalstation.ArsenalStationMod;
import dev.denis1888.arsenalstation.compat.ArsenalWeaponCompatibility;
import dev.denis1888.arsenalstation.compat.tacz.TaczCompat;
import dev.denis1888.arsenalstation.config.ArsenalConfig;
import dev.denis1888.arsenalstation.data.arsenal.ArsenalCategory;
import dev.denis1888.arsenalstation.data.arsenal.ArsenalData;
import dev.denis1888.arsenalstation.data.arsenal.ArsenalInventory;
import dev.denis1888.arsenalstation.item.ArsenalModItem;
import dev.denis1888.arsenalstation.item.RivenModItem;
import dev.denis1888.arsenalstation.registry.ArsenalRegistries;
import dev.denis1888.arsenalstation.stats.arsenal.ArsenalModRegistry;
import dev.denis1888.arsenalstation.stats.arsenal.ArsenalStatCalculator;
import dev.denis1888.arsenalstation.stats.arsenal.FrameAttributeApplier;
import dev.denis1888.arsenalstation.stats.arsenal.ModDefinition;
import dev.denis1888.arsenalstation.stats.arsenal.Polarity;
import dev.denis1888.arsenalstation.stats.arsenal.riven.RivenMod;
import dev.denis1888.arsenalstation.stats.arsenal.riven.RivenState;
import dev.denis1888.arsenalstation.stats.arsenal.riven.RivenWeaponType;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Holds no mutable state of its own; every persistent change goes through ArsenalData,
 * ArsenalInventory or the player's inventory.
 */
public final class ArsenalServer {
	// Sentinel position used when the UI is opened without a physical station; always treated as valid.
	public static final BlockPos REMOTE_OPEN_POS = new BlockPos(0, -1024, 0);

	private ArsenalServer() {
	}

	/**
	 * Sends the open packet with a full state snapshot only after the station check; a failed
	 * check sends just the error, since there is no valid position to sync against.
	 */
	public static void open(ServerPlayer player, BlockPos stationPos) {
		if (!validStation(player, stationPos)) {
			reject(player, "Move closer to the Arsenal Station.");
			return;
		}
		ArsenalStationMod.LOGGER.debug("Opening Arsenal UI for {} at {}", player.getScoreboardName(), stationPos);
		PacketDistributor.sendToPlayer(player, new OpenArsenalPacket(stationPos, buildState(player, stationPos)));
	}

	/**
	 * Skips the station check and stamps the sentinel position into the packet, so later action
	 * packets that carry it pass validStation regardless of where the player stands.
	 */
	public static void openRemote(ServerPlayer player) {
		ArsenalStationMod.LOGGER.debug("Opening remote Arsenal UI for {}", player.getScoreboardName());
		PacketDistributor.sendToPlayer(player, new OpenArsenalPacket(REMOTE_OPEN_POS, buildState(player,
				REMOTE_OPEN_POS)));
	}

	/**
	 * Picks an action from the slot pair: source -1 with a target of 0 or more installs from the
	 * arsenal inventory, both of 0 or more moves or swaps, and a source of 0 or more with a
	 * negative target removes. For example, source 3 and target -1 removes the mod in slot 3,
	 * while source -1 and target -1 falls through to the rejection.
	 */
	public static void handleAction(ServerPlayer player, ArsenalActionPacket packet) {
		if (!validStation(player, packet.stationPos())) {
			reject(player, "Arsenal Station is too far away.");
			return;
		}
		ArsenalCategory category = ArsenalCategory.byName(packet.category());
		if (category == ArsenalCategory.ABILITIES) {
			rejectAndSync(player, packet.stationPos(), "Ability slots are view-only in this build.");
			return;
		}
			// A negative target skips this check and goes on to the removal branch or the final
			// rejection; a non-negative target outside validTargetSlot's set, such as the aura
			// slot on a weapon, stops here.
			if (!validTargetSlot(category, packet.targetSlot()) && packet.targetSlot() >= 0) {
				rejectAndSync(player, packet.stationPos(), "Invalid target slot.");
				return;
			}
		// FRAME maps to an empty stack, and requiresItem is false for it, so frame actions
		// continue with no item and use the player's frame data instead.
		ItemStack stack = selectedStack(player, category);
		if (requiresItem(category) && stack.isEmpty()) {
			rejectAndSync(player, packet.stationPos(), category.label() + " must be equipped first.");
			return;
		}
		// Each branch that succeeds writes this tag back through saveData; a branch that rejects
		// leaves it unsaved.
		CompoundTag data = dataFor(player, category, stack);
		if (packet.sourceSlot() == -1 && packet.targetSlot() >= 0) {
			installFromInventory(player, packet, category, stack, data);
		} else if (packet.sourceSlot() >= 0 && packet.targetSlot() >= 0) {
			moveInstalled(player, packet, category, stack, data);
		} else if (packet.sourceSlot() >= 0) {
			removeInstalled(player, packet, category, stack, data);
		} else {
			rejectAndSync(player, packet.stationPos(), "Invalid Arsenal action.");
		}
	}

	/**
	 * Installs the Capacity Core flag once per category. The already-installed check runs before
	 * consumption so a second core is never taken, and the flag is only set after one core has
	 * been removed.
	 */
	public static void applyPotato(ServerPlayer player, ApplyPotatoPacket packet) {
		if (!validStation(player, packet.stationPos())) {
			reject(player, "Arsenal Station is too far away.");
			return;
		}
		ArsenalCategory category = ArsenalCategory.byName(packet.category());
		if (category == ArsenalCategory.ABILITIES) {
			rejectAndSync(player, packet.stationPos(), "Abilities do not use Capacity Cores.");
			return;
		}
		ItemStack stack = selectedStack(player, category);
		if (requiresItem(category) && stack.isEmpty()) {
			rejectAndSync(player, packet.stationPos(), category.label() + " must be equipped first.");
			return;
		}
		CompoundTag data = dataFor(player, category, stack);
		if (ArsenalData.hasPotato(data)) {
			rejectAndSync(player, packet.stationPos(), "Capacity Core already installed.");
			return;
		}
		// consumeItem takes one core from the arsenal inventory if it can, otherwise from the
		// first matching player inventory slot.
		if (!consumeItem(player, ArsenalRegistries.CAPACITY_CORE.get())) {
			rejectAndSync(player, packet.stationPos(), "Requires a Capacity Core.");
			return;
		}
		ArsenalData.setPotato(data, true);
		saveData(player, category, stack, data);
		ArsenalStationMod.LOGGER.debug("Applied Arsenal potato for {} {}", player.getScoreboardName(), category);
		sync(player, packet.stationPos());
	}

	/**
	 * Foundry recipes (actions with the craft_ prefix) branch off before the category is resolved,
	 * because crafting reads and writes no category data.
	 */
	public static void applyUpgrade(ServerPlayer player, ArsenalUpgradePacket packet) {
		if (!validStation(player, packet.stationPos())) {
			reject(player, "Arsenal Station is too far away.");
			return;
		}
		if (packet.action().startsWith("craft_")) {
			craftUpgrade(player, packet.stationPos(), packet.action());
			return;
		}
		ArsenalCategory category = ArsenalCategory.byName(packet.category());
		if (category == ArsenalCategory.ABILITIES) {
			rejectAndSync(player, packet.stationPos(), "Abilities cannot receive this upgrade.");
			return;
		}
		ItemStack stack = selectedStack(player, category);
		if (requiresItem(category) && stack.isEmpty()) {
			rejectAndSync(player, packet.stationPos(), category.label() + " must be equipped first.");
			return;
		}
		CompoundTag data = dataFor(player, category, stack);

		if ("unlock_exilus".equals(packet.action())) {
			if (ArsenalData.exilusUnlocked(data)) {
				rejectAndSync(player, packet.stationPos(), "Exilus slot is already unlocked.");
				return;
			}
			// The adapter depends on the category: the frame adapter for FRAME and the weapon
			// adapter for the three weapon categories.
			Item adapter = category == ArsenalCategory.FRAME
					? ArsenalRegistries.EXILUS_FRAME_ADAPTER.get()
					: ArsenalRegistries.EXILUS_WEAPON_ADAPTER.get();
			if (!consumeItem(player, adapter)) {
				rejectAndSync(player, packet.stationPos(), "Requires the matching Exilus Adapter.");
				return;
			}
			ArsenalData.setExilusUnlocked(data, true);
		} else if ("forma".equals(packet.action())) {
			// Forma needs the rank at MAX_RANK, and a slot that validTargetSlot accepts; the
			// exilus slot also has to be unlocked. One Forma is consumed only after both checks
			// pass.
			if (ArsenalData.rank(data) < ArsenalData.MAX_RANK) {
				rejectAndSync(player, packet.stationPos(), "Forma requires rank 30.");
				return;
			}
			if (!validTargetSlot(category, packet.slot())
					|| packet.slot() == ArsenalData.EXILUS_SLOT && !ArsenalData.exilusUnlocked(data)) {
				rejectAndSync(player, packet.stationPos(), "That slot cannot be polarized.");
				return;
			}
			if (!consumeItem(player, ArsenalRegistries.FORMA.get())) {
				rejectAndSync(player, packet.stationPos(), "Requires Forma.");
				return;
			}
			// After the polarity is set, the forma count is raised and the rank is reset,
			// returnModsOverCapacity removes mods until usedCapacity fits the capacity of the
			// updated data, before anything is saved.
			ArsenalData.setSlotPolarity(data, packet.slot(), Polarity.byName(packet.polarity()));
			ArsenalData.incrementFormaCount(data);
			ArsenalData.resetRankAfterForma(data);
			returnModsOverCapacity(player, category, data);
		} else {
			rejectAndSync(player, packet.stationPos(), "Unknown Arsenal upgrade action.");
			return;
		}

		saveData(player, category, stack, data);
		sync(player, packet.stationPos());
	}

	/**
	 * Acts on one mod stack in the arsenal inventory, addressed by slot. originalStack is copied
	 * before any change so that replaceFirst can later find the pre-action stack and put the
	 * result in its place.
	 */
	public static void manageMod(ServerPlayer player, ManageModPacket packet) {
		if (!validStation(player, packet.stationPos())) {
			rejectAndSync(player, packet.stationPos(), "Invalid mod selection.");
			return;
		}
		ItemStack stack = ArsenalInventory.item(player, packet.inventorySlot());
		ItemStack originalStack = stack.copy();
		ModDefinition definition = ArsenalModItem.definition(stack);
		if (definition == null) {
			rejectAndSync(player, packet.stationPos(), "That mod is no longer in inventory.");
			return;
		}
		CompoundTag frame = ArsenalData.getFrameData(player);
		// Mod gold is stored in the frame data; a negative stored value reads as zero here.
		int gold = Math.max(0, frame.getInt("modGold"));

		RivenMod riven = RivenModItem.riven(stack);
		// The riven actions apply only when the stack carries a riven; a plain mod sent a riven_*
		// action falls through to "Unknown mod action".
		if (riven != null && "riven_cycle".equals(packet.action())) {
			if (riven.state() != RivenState.UNVEILED || riven.pendingRoll() != null) {
				rejectAndSync(player, packet.stationPos(), "That Riven cannot be cycled now.");
				return;
			}
			// Each Kuva item counts as 100 Kuva, so the cost is rounded up to whole items.
			int kuvaItems = (riven.kuvaCost() + 99) / 100;
			if (!tryConsumeItems(player, ArsenalRegistries.KUVA.get(), kuvaItems)) {
				rejectAndSync(player, packet.stationPos(), "Requires " + riven.kuvaCost() + " Kuva.");
				return;
			}
			// The cycle gets its own Random, seeded from the player's random source, for each
			// request.
			RivenModItem.update(stack, riven.cycle(new Random(player.getRandom().nextLong())));
		} else if (riven != null && "riven_keep".equals(packet.action())) {
			if (riven.pendingRoll() == null) {
				rejectAndSync(player, packet.stationPos(), "That Riven has no pending cycle.");
				return;
			}
			RivenModItem.update(stack, riven.keepCurrentRoll());
		} else if (riven != null && "riven_accept".equals(packet.action())) {
			if (riven.pendingRoll() == null) {
				rejectAndSync(player, packet.stationPos(), "That Riven has no pending cycle.");
				return;
			}
			RivenModItem.update(stack, riven.acceptPendingRoll());
		} else if ("dissolve".equals(packet.action())) {
			ArsenalInventory.remove(player, packet.inventorySlot(), 1);
			frame.putInt("modGold", gold + 5);
			ArsenalData.setFrameData(player, frame);
			sync(player, packet.stationPos());
			return;
		} else if ("upgrade".equals(packet.action())) {
			// Rivens must be unveiled before they can be ranked; plain mods skip that check.
			int rank = ArsenalModItem.rank(stack);
			if (riven != null && riven.state() != RivenState.UNVEILED) {
				rejectAndSync(player, packet.stationPos(), "Unveil this Riven before upgrading it.");
				return;
			}
			if (rank >= definition.maxRank()) {
				rejectAndSync(player, packet.stationPos(), "Mod is already at maximum rank.");
				return;
			}
			// Cost grows by 5 per rank: rank 0 costs 5, and rank 3 costs (3 + 1) * 5 = 20. The
			// floor of 5 only matters for a negative rank.
			int cost = Math.max(5, (rank + 1) * 5);
			if (gold < cost) {
				rejectAndSync(player, packet.stationPos(), "Requires " + cost + " gold.");
				return;
			}
			// Gold is deducted and the frame data saved before the stack is replaced below.
			frame.putInt("modGold", gold - cost);
			ArsenalData.setFrameData(player, frame);
			if (riven != null) {
				RivenModItem.update(stack, riven.withRank(rank + 1));
			} else {
				// A plain mod is rebuilt from its definition at rank + 1; a riven instead has
				// withRank applied to its existing stack.
				stack = ArsenalModItem.stack(definition, rank + 1);
			}
		} else {
			rejectAndSync(player, packet.stationPos(), "Unknown mod action.");
			return;
		}

		// A false result means no stack equal to the pre-action copy could be found to replace.
		if (!ArsenalInventory.replaceFirst(player, originalStack, stack)) {
			rejectAndSync(player, packet.stationPos(), "That mod changed before the action completed.");
			return;
		}
		sync(player, packet.stationPos());
	}

	/**
	 * A deposit moves a whole stack from a player inventory slot into the arsenal inventory; a
	 * withdraw moves some or all of a stored stack back into the player inventory.
	 */
	public static void manageInventory(ServerPlayer player, InventoryActionPacket packet) {
		if (!validStation(player, packet.stationPos())) {
			reject(player, "Arsenal Station is too far away.");
			return;
		}
		if ("deposit".equals(packet.action())) {
			// The slot index comes from the client, so it is bounded by the player inventory size
			// before it is read.
			if (packet.slot() < 0 || packet.slot() >= player.getInventory().getContainerSize()) {
				rejectAndSync(player, packet.stationPos(), "Invalid player inventory slot.");
				return;
			}
			ItemStack stack = player.getInventory().getItem(packet.slot());
				// An empty slot, or a non-arsenal item while external storage is disabled, ends
				// here with this message.
				if (stack.isEmpty() || (!ArsenalInventory.isArsenalItem(stack)
						&& !ArsenalConfig.allowExternalInventoryItems())) {
					rejectAndSync(player, packet.stationPos(), "External item storage is disabled by the modpack configuration.");
					return;
				}
			// The slot is cleared before the stack is added, so the same stack object never sits
			// in both inventories at once.
			player.getInventory().setItem(packet.slot(), ItemStack.EMPTY);
			player.getInventory().setChanged();
			ArsenalInventory.add(player, stack);
		} else if ("withdraw".equals(packet.action())) {
			ItemStack stored = ArsenalInventory.item(player, packet.slot());
			if (stored.isEmpty()) {
				rejectAndSync(player, packet.stationPos(), "That inventory item no longer exists.");
				return;
			}
			// A request of zero or less takes the whole stack; otherwise the request is capped by
			// what is stored. Example: with 16 stored, 0 gives 16, 40 gives 16 and 5 gives 5.
			int amount = packet.amount() <= 0 ? stored.getCount() : Math.min(packet.amount(), stored.getCount());
			ItemStack withdrawn = ArsenalInventory.remove(player, packet.slot(), amount);
			// The vanilla Inventory.add can take part of a stack and leave the rest in withdrawn;
			// whatever is left goes back into the arsenal inventory, and the sync below still
			// runs.
			if (!player.getInventory().add(withdrawn) && !withdrawn.isEmpty()) {
				ArsenalInventory.add(player, withdrawn);
				reject(player, "Player inventory is full.");
			}
			player.getInventory().setChanged();
		} else {
			rejectAndSync(player, packet.stationPos(), "Unknown inventory action.");
			return;
		}
		sync(player, packet.stationPos());
	}

	/**
	 * Builds the full client snapshot. migrateLegacyItems runs first so the inventory list and the
	 * item counts read the migrated layout. Each category section is keyed by its enum name, and
	 * the station position is packed as a long.
	 */
	public static CompoundTag buildState(ServerPlayer player, BlockPos stationPos) {
		ArsenalInventory.migrateLegacyItems(player);
		CompoundTag root = new CompoundTag();
		root.putLong("station", stationPos.asLong());

		// FRAME has no item, so it is passed an empty stack and item slot -1.
		putCategory(root, player, ArsenalCategory.FRAME, ItemStack.EMPTY, -1, ArsenalData.getFrameData(player));

		// Each weapon category reads only its fixed hotbar slot. If that slot does not hold the
		// right kind of weapon the slot is -1, stackAt returns EMPTY and the section reports
		// validItem as false.
		int primarySlot = equippedPrimarySlot(player);
		ItemStack primary = stackAt(player, primarySlot);
		putCategory(root, player, ArsenalCategory.PRIMARY, primary, primarySlot, ArsenalData.getWeaponData(primary));

		int secondarySlot = equippedSecondarySlot(player);
		ItemStack secondary = stackAt(player, secondarySlot);
		putCategory(root, player, ArsenalCategory.SECONDARY, secondary, secondarySlot,
				ArsenalData.getWeaponData(secondary));

		int meleeSlot = equippedMeleeSlot(player);
		ItemStack melee = stackAt(player, meleeSlot);
		putCategory(root, player, ArsenalCategory.MELEE, melee, meleeSlot, ArsenalData.getWeaponData(melee));

		// Abilities have no stored data, so their stats are calculated from the default frame data
		// with an empty stack.
		CompoundTag abilities = new CompoundTag();
		abilities.putString("itemName", "Abilities");
		abilities.putBoolean("validItem", true);
		abilities.put("calculated", ArsenalStatCalculator.calculate(player, ArsenalCategory.ABILITIES, ItemStack.EMPTY,
				ArsenalData.defaultFrameData()));
		root.put(ArsenalCategory.ABILITIES.name(), abilities);
		root.put("foundry", buildFoundryState(player));
		root.putInt("modGold", Math.max(0, ArsenalData.getFrameData(player).getInt("modGold")));
		// Kuva is shown as item count times 100, the same rate at which manageMod converts cost to
		// items: 3 Kuva items show as 300.
		root.putInt("kuva", countItem(player, ArsenalRegistries.KUVA.get()) * 100);
		root.put("inventory", ArsenalInventory.networkItems(player));
		root.putBoolean("externalInventoryEnabled", ArsenalConfig.allowExternalInventoryItems());
		return root;
	}

	/**
	 * The packet's mod id and level must match the stack still in the inventory slot, so a request
	 * built from an out-of-date UI is rejected. The capacity check runs on a copy of the data, so
	 * a rejection leaves both the data and the inventory untouched.
	 */
	private static void installFromInventory(ServerPlayer player, ArsenalActionPacket packet, ArsenalCategory category,
			ItemStack weapon, CompoundTag data) {
		ItemStack modStack = ArsenalInventory.item(player, packet.inventorySlot());
		ModDefinition definition = ArsenalModItem.definition(modStack);
		if (definition == null || !packet.modId().equals(ArsenalModItem.modId(modStack))
				|| ArsenalModItem.rank(modStack) != packet.level()) {
			rejectAndSync(player, packet.stationPos(), "Mod item no longer exists in that inventory slot.");
			return;
		}
		if (!ArsenalModRegistry.accepts(category, packet.targetSlot(), definition)) {
			rejectAndSync(player, packet.stationPos(), "That mod is not compatible with this slot.");
			return;
		}
		if (!compatibleSubtype(category, weapon, definition)) {
			rejectAndSync(player, packet.stationPos(), "That mod does not match the equipped weapon subtype.");
			return;
		}
		if (!rivenMatchesWeapon(modStack, category, weapon)) {
			rejectAndSync(player, packet.stationPos(), "That Riven belongs to a different weapon.");
			return;
		}
		if (packet.targetSlot() == ArsenalData.EXILUS_SLOT && !ArsenalData.exilusUnlocked(data)) {
			rejectAndSync(player, packet.stationPos(), "Exilus slot is locked.");
			return;
		}
		// The target slot is ignored, so a mod may replace itself in the same slot; the same id in
		// any other slot is rejected.
		if (hasInstalledMod(data, packet.modId(), packet.targetSlot())) {
			rejectAndSync(player, packet.stationPos(), "That mod is already installed.");
			return;
		}
		if (hasIncompatibleVariant(data, definition, packet.targetSlot())) {
			rejectAndSync(player, packet.stationPos(), "A mutually exclusive variant is already installed.");
			return;
		}

		// Binding works on a one-item copy, so if the capacity check later rejects, the riven in
		// the arsenal inventory stays unbound.
		ItemStack installedStack = modStack.copyWithCount(1);
		RivenMod riven = RivenModItem.riven(installedStack);
		// An unbound Riven is tied to the equipped weapon when first installed.
		if (riven != null && riven.state() == RivenState.INDISTINCT) {
			riven = riven.bindToWeapon(ArsenalWeaponCompatibility.weaponId(category, weapon),
					weapon.getHoverName().getString(), new Random(player.getRandom().nextLong()));
			RivenModItem.update(installedStack, riven);
			// Once bound, the riven's own definition replaces the one read from the stack for the
			// payload and the capacity maths.
			definition = riven.definition();
		}
		CompoundTag installed = ArsenalModRegistry.modPayload(installedStack, definition);
		CompoundTag updated = data.copy();
		ArsenalData.setMod(updated, packet.targetSlot(), installed);
		// Capacity is tried on updated, a copy holding the new mod, before the real data is
		// touched.
		if (ArsenalData.usedCapacity(updated, ArsenalModRegistry::resolve) > ArsenalData.capacity(category,
				updated, ArsenalModRegistry::resolve)) {
			rejectAndSync(player, packet.stationPos(), "Capacity exceeded.");
			return;
		}

		// The previous occupant is read before the overwrite so it can be returned to the
		// catalogue rather than lost.
		CompoundTag previous = ArsenalData.modAt(data, packet.targetSlot());
		ArsenalData.setMod(data, packet.targetSlot(), installed);
		ArsenalInventory.remove(player, packet.inventorySlot(), 1);
		if (!previous.isEmpty()) {
			ArsenalModRegistry.returnToCatalogue(player, previous);
		}
		saveData(player, category, weapon, data);
		ArsenalStationMod.LOGGER.debug("Installed Arsenal mod {} into {} slot {}", packet.modId(), category,
				packet.targetSlot());
		sync(player, packet.stationPos());
	}

	/**
	 * Moves an installed mod to another slot, or swaps it with a resolvable mod already there; in
	 * a swap, the source slot must also accept the target's mod. A target holding data that does
	 * not resolve blocks the move. As in installFromInventory, capacity is tried on a copy first
	 * and only then applied to the real data.
	 */
	private static void moveInstalled(ServerPlayer player, ArsenalActionPacket packet, ArsenalCategory category,
			ItemStack weapon, CompoundTag data) {
		CompoundTag source = ArsenalData.modAt(data, packet.sourceSlot());
		ModDefinition sourceDefinition = ArsenalModRegistry.resolve(source);
		if (sourceDefinition == null) {
			rejectAndSync(player, packet.stationPos(), "Source slot is empty.");
			return;
		}
		// Dropping a mod on its own slot changes nothing, so the handler only resyncs.
		if (packet.sourceSlot() == packet.targetSlot()) {
			sync(player, packet.stationPos());
			return;
		}
		if (!ArsenalModRegistry.accepts(category, packet.targetSlot(), sourceDefinition)) {
			rejectAndSync(player, packet.stationPos(), "That mod is not compatible with this slot.");
			return;
		}
		if (!compatibleSubtype(category, weapon, sourceDefinition)) {
			rejectAndSync(player, packet.stationPos(), "That mod does not match the equipped weapon subtype.");
			return;
		}
		if (!rivenMatchesWeapon(source, category, weapon)) {
			rejectAndSync(player, packet.stationPos(), "That Riven belongs to a different weapon.");
			return;
		}
		if (packet.targetSlot() == ArsenalData.EXILUS_SLOT && !ArsenalData.exilusUnlocked(data)) {
			rejectAndSync(player, packet.stationPos(), "Exilus slot is locked.");
			return;
		}
		CompoundTag target = ArsenalData.modAt(data, packet.targetSlot());
		ModDefinition targetDefinition = ArsenalModRegistry.resolve(target);
		boolean targetOccupied = !target.isEmpty();
		if (targetOccupied && targetDefinition == null) {
			rejectAndSync(player, packet.stationPos(), "Target slot is occupied.");
			return;
		}
		boolean swap = targetDefinition != null;
		if (swap && !ArsenalModRegistry.accepts(category, packet.sourceSlot(), targetDefinition)) {
			rejectAndSync(player, packet.stationPos(), "Those slots cannot be swapped.");
			return;
		}
		// The source slot is ignored because the mod is leaving it; a second copy anywhere else
		// still blocks the move.
		if (hasInstalledMod(data, sourceDefinition.id(), packet.sourceSlot())) {
			rejectAndSync(player, packet.stationPos(), "That mod is already installed.");
			return;
		}

		CompoundTag updated = data.copy();
		if (swap) {
			ArsenalData.setMod(updated, packet.sourceSlot(), target);
			ArsenalData.setMod(updated, packet.targetSlot(), source);
		} else {
			ArsenalData.removeMod(updated, packet.sourceSlot());
			ArsenalData.setMod(updated, packet.targetSlot(), source);
		}
		if (ArsenalData.usedCapacity(updated, ArsenalModRegistry::resolve) > ArsenalData.capacity(category,
				updated, ArsenalModRegistry::resolve)) {
			rejectAndSync(player, packet.stationPos(), "Capacity exceeded.");
			return;
		}

		if (swap) {
			ArsenalData.setMod(data, packet.sourceSlot(), target);
			ArsenalData.setMod(data, packet.targetSlot(), source);
		} else {
			ArsenalData.removeMod(data, packet.sourceSlot());
			ArsenalData.setMod(data, packet.targetSlot(), source);
		}
		saveData(player, category, weapon, data);
		ArsenalStationMod.LOGGER.debug(swap ? "Swapped Arsenal mod {} in {} from {} to {}" : "Moved Arsenal mod {} in {} from {} to {}",
				sourceDefinition.id(), category, packet.sourceSlot(), packet.targetSlot());
		sync(player, packet.stationPos());
	}

	/**
	 * A blank mod id marks the slot as empty. Otherwise the mod is removed from the data, returned
	 * to the catalogue and the data is saved.
	 */
	private static void removeInstalled(ServerPlayer player, ArsenalActionPacket packet, ArsenalCategory category,
			ItemStack weapon, CompoundTag data) {
		CompoundTag source = ArsenalData.modAt(data, packet.sourceSlot());
		String modId = ArsenalData.modId(source);
		if (modId.isBlank()) {
			rejectAndSync(player, packet.stationPos(), "Source slot is empty.");
			return;
		}
		ArsenalData.removeMod(data, packet.sourceSlot());
		ArsenalModRegistry.returnToCatalogue(player, source);
		saveData(player, category, weapon, data);
		ArsenalStationMod.LOGGER.debug("Removed Arsenal mod {} from {} slot {}", modId, category, packet.sourceSlot());
		sync(player, packet.stationPos());
	}

	/**
	 * The capacity check is repeated before each removal, and the loop stops as soon as the build
	 * fits. Example: if removing the exilus mod alone brings used capacity within capacity, slots
	 * 7 to 0 are left as they are. Aura and stance slots are not in the list, so they are never
	 * removed here.
	 */
	private static void returnModsOverCapacity(ServerPlayer player, ArsenalCategory category, CompoundTag data) {
		// Exilus first, then regular slots from last to first, until the build fits again.
		int[] slots = { ArsenalData.EXILUS_SLOT, 7, 6, 5, 4, 3, 2, 1, 0 };
		for (int slot : slots) {
			if (ArsenalData.usedCapacity(data, ArsenalModRegistry::resolve) <= ArsenalData.capacity(category,
					data, ArsenalModRegistry::resolve)) {
				break;
			}
			CompoundTag mod = ArsenalData.modAt(data, slot);
			if (!mod.isEmpty()) {
				ArsenalData.removeMod(data, slot);
				ArsenalModRegistry.returnToCatalogue(player, mod);
			}
		}
		player.getInventory().setChanged();
	}

	/**
	 * Frame data is stored on the player, and the frame attributes are then reapplied; weapon data
	 * is stored on the weapon item, and TaczCompat is then notified with the same data.
	 */
	private static void saveData(ServerPlayer player, ArsenalCategory category, ItemStack weapon, CompoundTag data) {
		if (category == ArsenalCategory.FRAME) {
			ArsenalData.setFrameData(player, data);
			FrameAttributeApplier.apply(player);
		} else {
			ArsenalData.setWeaponData(weapon, data);
			TaczCompat.onArsenalDataSaved(weapon, data);
		}
	}

	private static CompoundTag dataFor(ServerPlayer player, ArsenalCategory category, ItemStack weapon) {
		return category == ArsenalCategory.FRAME ? ArsenalData.getFrameData(player) : ArsenalData.getWeaponData(weapon);
	}

	/**
	 * Every sync sends a full rebuilt state, never a diff.
	 */
	private static void sync(ServerPlayer player, BlockPos stationPos) {
		PacketDistributor.sendToPlayer(player, new SyncArsenalStatePacket(buildState(player, stationPos)));
	}

	private static void reject(ServerPlayer player, String message) {
		PacketDistributor.sendToPlayer(player, new ArsenalErrorPacket(message));
	}

	/**
	 * At an invalid or distant station the client gets only the error, with no resync.
	 */
	private static void rejectAndSync(ServerPlayer player, BlockPos stationPos, String message) {
		reject(player, message);
		if (validStation(player, stationPos)) {
			sync(player, stationPos);
		}
	}

	/**
	 * The block at pos must be the Arsenal Station block, and the player must be within a squared
	 * distance of 64 of the block's centre, which is 8 blocks. Example: offsets of 5, 0 and 5 give
	 * 25 + 0 + 25 = 50, which passes.
	 */
	private static boolean validStation(ServerPlayer player, BlockPos pos) {
		if (REMOTE_OPEN_POS.equals(pos)) {
			return true;
		}
		Level level = player.level();
		return level.getBlockState(pos).is(ArsenalRegistries.ARSENAL_STATION.get())
				&& player.distanceToSqr(pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D) <= 64.0D;
	}

	/**
	 * Uses ArsenalInventory.consume's return value as the number taken. If it could not supply one
	 * item, the player inventory is scanned in slot order and the first matching stack is shrunk
	 * by one.
	 */
	private static boolean consumeItem(ServerPlayer player, Item item) {
		if (ArsenalInventory.consume(player, item, 1) == 1) {
			return true;
		}
		for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
			ItemStack stack = player.getInventory().getItem(i);
			if (!stack.isEmpty() && stack.getItem() == item) {
				stack.shrink(1);
				player.getInventory().setChanged();
				return true;
			}
		}
		return false;
	}

	/**
	 * All or nothing: countItem checks both pools before anything is taken. Example: 3 needed, 1
	 * in the arsenal inventory and 5 in one player slot; the arsenal inventory gives 1 and that
	 * slot shrinks by 2.
	 */
	private static boolean tryConsumeItems(ServerPlayer player, Item item, int amount) {
		if (amount <= 0) {
			return true;
		}
		if (countItem(player, item) < amount) {
			return false;
		}
		int remaining = amount - ArsenalInventory.consume(player, item, amount);
		for (int i = 0; i < player.getInventory().getContainerSize() && remaining > 0; i++) {
			ItemStack stack = player.getInventory().getItem(i);
			if (!stack.isEmpty() && stack.getItem() == item) {
				int used = Math.min(remaining, stack.getCount());
				stack.shrink(used);
				remaining -= used;
			}
		}
		player.getInventory().setChanged();
		return true;
	}

	/**
	 * The section starts as a copy of the category data, so the client gets the raw mod data plus
	 * display fields. The owned counts add up both pools. Slot 0 stands for all regular slots when
	 * listing available mods. Aura and stance lists are filled only for FRAME and MELEE; other
	 * categories get empty lists, so those keys are always present.
	 */
	private static void putCategory(CompoundTag root, ServerPlayer player, ArsenalCategory category, ItemStack stack,
			int itemSlot, CompoundTag data) {
		CompoundTag section = data.copy();
		section.putString("label", category.label());
		section.putString("itemName", stack.isEmpty() ? "None" : stack.getHoverName().getString());
		section.putInt("itemSlot", itemSlot);
		section.putBoolean("validItem", category == ArsenalCategory.FRAME || !stack.isEmpty());
		section.putString("instanceId", ArsenalData.instanceId(data));
		section.putInt("ownedCapacityCores", countItem(player, ArsenalRegistries.CAPACITY_CORE.get()));
		section.putInt("ownedForma", countItem(player, ArsenalRegistries.FORMA.get()));
		section.putInt("ownedExilusAdapters", countItem(player,
				category == ArsenalCategory.FRAME
						? ArsenalRegistries.EXILUS_FRAME_ADAPTER.get()
						: ArsenalRegistries.EXILUS_WEAPON_ADAPTER.get()));
		section.put("calculated", ArsenalStatCalculator.calculate(player, category, stack, data));
		section.put("available", ArsenalModRegistry.availableMods(player, category, 0, stack));
		section.put("availableExilus", ArsenalModRegistry.availableMods(player, category, ArsenalData.EXILUS_SLOT,
				stack));
		if (category == ArsenalCategory.FRAME) {
			section.put("availableAura", ArsenalModRegistry.availableMods(player, category, ArsenalData.AURA_SLOT, stack));
		} else {
			section.put("availableAura", new ListTag());
		}
		if (category == ArsenalCategory.MELEE) {
			section.put("availableStance", ArsenalModRegistry.availableMods(player, category,
					ArsenalData.STANCE_SLOT, stack));
		} else {
			section.put("availableStance", new ListTag());
		}
		root.put(category.name(), section);
	}

	/**
	 * FRAME, ABILITIES and any other category without an item map to an empty stack.
	 */
	private static ItemStack selectedStack(ServerPlayer player, ArsenalCategory category) {
		return switch (category) {
			case PRIMARY -> stackAt(player, equippedPrimarySlot(player));
			case SECONDARY -> stackAt(player, equippedSecondarySlot(player));
			case MELEE -> stackAt(player, equippedMeleeSlot(player));
			default -> ItemStack.EMPTY;
		};
	}

	private static boolean requiresItem(ArsenalCategory category) {
		return category == ArsenalCategory.PRIMARY || category == ArsenalCategory.SECONDARY
				|| category == ArsenalCategory.MELEE;
	}

	// Regular slots are 0-7; 100 is the aura, 102 the exilus and 103 the stance slot.
	private static boolean validTargetSlot(ArsenalCategory category, int slot) {
		// && binds tighter than ||, so each line is one allowed case on its own. ABILITIES accepts
		// no slot at all; the aura slot is accepted only for FRAME, and the stance slot only for
		// MELEE.
		return slot >= 0 && slot < ArsenalData.NORMAL_SLOT_COUNT && category != ArsenalCategory.ABILITIES
				|| slot == ArsenalData.AURA_SLOT && category == ArsenalCategory.FRAME
				|| slot == ArsenalData.EXILUS_SLOT && category != ArsenalCategory.ABILITIES
				|| slot == ArsenalData.STANCE_SLOT && category == ArsenalCategory.MELEE;
	}

	/**
	 * Scans the aura, exilus, stance and regular slots for modId, skipping ignoredSlot. A null or
	 * blank id never counts as a duplicate.
	 */
	private static boolean hasInstalledMod(CompoundTag data, String modId, int ignoredSlot) {
		if (modId == null || modId.isBlank()) {
			return false;
		}
		if (ignoredSlot != ArsenalData.AURA_SLOT
					&& modId.equals(ArsenalData.modId(ArsenalData.modAt(data, ArsenalData.AURA_SLOT)))) {
				return true;
			}
		if (ignoredSlot != ArsenalData.EXILUS_SLOT
				&& modId.equals(ArsenalData.modId(ArsenalData.modAt(data, ArsenalData.EXILUS_SLOT)))) {
			return true;
		}
		if (ignoredSlot != ArsenalData.STANCE_SLOT
				&& modId.equals(ArsenalData.modId(ArsenalData.modAt(data, ArsenalData.STANCE_SLOT)))) {
			return true;
		}
		for (int slot = 0; slot < ArsenalData.NORMAL_SLOT_COUNT; slot++) {
			CompoundTag mod = ArsenalData.modAt(data, slot);
			if (slot != ignoredSlot && modId.equals(ArsenalData.modId(mod))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Only PRIMARY mods with a non-blank subtype are checked, against whether the TaCZ gun type
	 * contains "shotgun". A "shotgun" mod needs a shotgun, and any other subtype needs a
	 * non-shotgun: a "shotgun" mod on a rifle fails, and a rifle-subtype mod on a shotgun fails.
	 */
	private static boolean compatibleSubtype(ArsenalCategory category, ItemStack weapon, ModDefinition definition) {
		if (definition == null || category != ArsenalCategory.PRIMARY || definition.subtype().isBlank()) {
			return true;
		}
		boolean shotgun = TaczCompat.gunType(weapon).contains("shotgun");
		return "shotgun".equalsIgnoreCase(definition.subtype()) ? shotgun : !shotgun;
	}

	/**
	 * Checks a riven still held as an item stack; a stack without a riven always matches.
	 */
	private static boolean rivenMatchesWeapon(ItemStack stack, ArsenalCategory category, ItemStack weapon) {
		RivenMod riven = RivenModItem.riven(stack);
		return riven == null || riven.matchesWeapon(ArsenalWeaponCompatibility.rivenType(category),
				ArsenalWeaponCompatibility.weaponId(category, weapon));
	}

	/**
	 * Same check for a riven already installed as a payload tag, as used when moving mods.
	 */
	private static boolean rivenMatchesWeapon(CompoundTag payload, ArsenalCategory category, ItemStack weapon) {
		RivenMod riven = RivenModItem.riven(payload);
		return riven == null || riven.matchesWeapon(ArsenalWeaponCompatibility.rivenType(category),
				ArsenalWeaponCompatibility.weaponId(category, weapon));
	}

	/**
	 * Mods that share a non-empty group are mutually exclusive, and ignoredSlot is skipped so a
	 * variant can replace another in the same slot. Example: galvanized_chamber into slot 2 while
	 * split_chamber is in slot 5 is rejected, since both map to rifle_multishot; into slot 5
	 * itself it is allowed.
	 */
	private static boolean hasIncompatibleVariant(CompoundTag data, ModDefinition candidate, int ignoredSlot) {
		if (candidate == null) {
			return false;
		}
		String group = incompatibilityGroup(candidate.id());
		if (group.isEmpty()) {
			return false;
		}
		for (int slot : new int[] {
				ArsenalData.AURA_SLOT,
				ArsenalData.EXILUS_SLOT,
				ArsenalData.STANCE_SLOT,
				0, 1, 2, 3, 4, 5, 6, 7 }) {
			if (slot == ignoredSlot) {
				continue;
			}
			CompoundTag installed = ArsenalData.modAt(data, slot);
			if (!installed.isEmpty() && group.equals(incompatibilityGroup(ArsenalData.modId(installed)))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A null id or an id not listed maps to the empty group, which turns the exclusivity check off
	 * for that mod.
	 */
	private static String incompatibilityGroup(String modId) {
		if (modId == null) {
			return "";
		}
		return switch (modId) {
			case "split_chamber", "galvanized_chamber" -> "rifle_multishot";
			case "hells_chamber", "galvanized_hell" -> "shotgun_multishot";
			case "barrel_diffusion", "galvanized_diffusion" -> "secondary_multishot";
			case "vitality", "umbral_vitality", "archon_vitality" -> "vitality";
			case "intensify", "umbral_intensify", "archon_intensify" -> "intensify";
			case "continuity", "primed_continuity", "archon_continuity" -> "continuity";
			case "flow", "primed_flow", "archon_flow" -> "flow";
			case "reach", "primed_reach" -> "reach";
			default -> "";
		};
	}

	/**
	 * Each weapon category lives in one fixed hotbar slot from SelectArsenalWeaponPacket; the slot
	 * index is returned only when it holds a gun that counts as primary, otherwise -1.
	 */
	private static int equippedPrimarySlot(ServerPlayer player) {
		ItemStack hand = stackAt(player, SelectArsenalWeaponPacket.fixedHotbarSlot(ArsenalCategory.PRIMARY));
		return TaczCompat.isPrimaryGun(hand) ? SelectArsenalWeaponPacket.fixedHotbarSlot(ArsenalCategory.PRIMARY) : -1;
	}

	private static int equippedSecondarySlot(ServerPlayer player) {
		ItemStack hand = stackAt(player, SelectArsenalWeaponPacket.fixedHotbarSlot(ArsenalCategory.SECONDARY));
		return TaczCompat.isPistol(hand) ? SelectArsenalWeaponPacket.fixedHotbarSlot(ArsenalCategory.SECONDARY) : -1;
	}

	private static int equippedMeleeSlot(ServerPlayer player) {
		ItemStack hand = stackAt(player, SelectArsenalWeaponPacket.fixedHotbarSlot(ArsenalCategory.MELEE));
		return isMelee(hand) ? SelectArsenalWeaponPacket.fixedHotbarSlot(ArsenalCategory.MELEE) : -1;
	}

	/**
	 * Out-of-range slots, including the -1 that the equipped*Slot helpers return, give EMPTY
	 * instead of throwing.
	 */
	private static ItemStack stackAt(ServerPlayer player, int slot) {
		if (slot < 0 || slot >= player.getInventory().getContainerSize()) {
			return ItemStack.EMPTY;
		}
		return player.getInventory().getItem(slot);
	}

	private static boolean isMelee(ItemStack stack) {
		return ArsenalWeaponCompatibility.isMelee(stack);
	}

	/**
	 * Totals the arsenal inventory count plus every player inventory slot up to getContainerSize.
	 */
	private static int countItem(ServerPlayer player, Item item) {
		int count = ArsenalInventory.count(player, item);
		for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
			ItemStack stack = player.getInventory().getItem(i);
			if (!stack.isEmpty() && stack.getItem() == item) {
				count += stack.getCount();
			}
		}
		return count;
	}

	/**
	 * Foundry resource and blueprint counts under fixed keys, each counted across both pools.
	 */
	private static CompoundTag buildFoundryState(ServerPlayer player) {
		CompoundTag foundry = new CompoundTag();
		putCount(foundry, player, "formaBlueprint", ArsenalRegistries.FORMA_BLUEPRINT.get());
		putCount(foundry, player, "capacityCoreBlueprint", ArsenalRegistries.CAPACITY_CORE_BLUEPRINT.get());
		putCount(foundry, player, "exilusWeaponBlueprint",
				ArsenalRegistries.EXILUS_WEAPON_ADAPTER_BLUEPRINT.get());
		putCount(foundry, player, "exilusFrameBlueprint",
				ArsenalRegistries.EXILUS_FRAME_ADAPTER_BLUEPRINT.get());
		putCount(foundry, player, "upgradeFragment", ArsenalRegistries.UPGRADE_FRAGMENT.get());
		putCount(foundry, player, "capacityCoreFragment", ArsenalRegistries.CAPACITY_CORE_FRAGMENT.get());
		putCount(foundry, player, "exilusFragment", ArsenalRegistries.EXILUS_FRAGMENT.get());
		putCount(foundry, player, "alloyPlate", ArsenalRegistries.ALLOY_PLATE.get());
		putCount(foundry, player, "energyCrystal", ArsenalRegistries.ENERGY_CRYSTAL.get());
		putCount(foundry, player, "voidResidue", ArsenalRegistries.VOID_RESIDUE.get());
		putCount(foundry, player, "rivenSliver", ArsenalRegistries.RIVEN_SLIVER.get());
		return foundry;
	}

	private static void putCount(CompoundTag foundry, ServerPlayer player, String key,
			Item item) {
		foundry.putInt(key, countItem(player, item));
	}

	/**
	 * Builds the recipe as an ordered map of item to amount. Every cost is checked before any is
	 * consumed, so a missing resource takes nothing. The crafted item goes into the arsenal
	 * inventory, not the player inventory.
	 */
	private static void craftUpgrade(ServerPlayer player, BlockPos stationPos, String action) {
		Map<Item, Integer> costs = new LinkedHashMap<>();
		ItemStack output;
		switch (action) {
			case "craft_forma" -> {
				costs.put(ArsenalRegistries.FORMA_BLUEPRINT.get(), 1);
				costs.put(ArsenalRegistries.UPGRADE_FRAGMENT.get(), 10);
				costs.put(ArsenalRegistries.ALLOY_PLATE.get(), 4);
				costs.put(ArsenalRegistries.ENERGY_CRYSTAL.get(), 2);
				output = new ItemStack(ArsenalRegistries.FORMA.get());
			}
			case "craft_capacity_core" -> {
				costs.put(ArsenalRegistries.CAPACITY_CORE_BLUEPRINT.get(), 1);
				costs.put(ArsenalRegistries.CAPACITY_CORE_FRAGMENT.get(), 20);
				costs.put(ArsenalRegistries.UPGRADE_FRAGMENT.get(), 10);
				costs.put(ArsenalRegistries.VOID_RESIDUE.get(), 8);
				costs.put(ArsenalRegistries.ENERGY_CRYSTAL.get(), 4);
				output = new ItemStack(ArsenalRegistries.CAPACITY_CORE.get());
			}
			case "craft_exilus_weapon" -> {
				costs.put(ArsenalRegistries.EXILUS_WEAPON_ADAPTER_BLUEPRINT.get(), 1);
				costs.put(ArsenalRegistries.EXILUS_FRAGMENT.get(), 12);
				costs.put(ArsenalRegistries.UPGRADE_FRAGMENT.get(), 5);
				costs.put(ArsenalRegistries.ALLOY_PLATE.get(), 4);
				output = new ItemStack(ArsenalRegistries.EXILUS_WEAPON_ADAPTER.get());
			}
			case "craft_exilus_frame" -> {
				costs.put(ArsenalRegistries.EXILUS_FRAME_ADAPTER_BLUEPRINT.get(), 1);
				costs.put(ArsenalRegistries.EXILUS_FRAGMENT.get(), 12);
				costs.put(ArsenalRegistries.UPGRADE_FRAGMENT.get(), 5);
				costs.put(ArsenalRegistries.ALLOY_PLATE.get(), 4);
				output = new ItemStack(ArsenalRegistries.EXILUS_FRAME_ADAPTER.get());
			}
			case "craft_riven" -> {
				costs.put(ArsenalRegistries.RIVEN_SLIVER.get(), 10);
				RivenWeaponType[] types = RivenWeaponType.values();
				// The riven's weapon type is drawn before resources are checked; the result is
				// only used if the check passes.
				output = RivenModItem.indistinct(types[player.getRandom().nextInt(types.length)], 1);
			}
			default -> {
				rejectAndSync(player, stationPos, "Unknown Foundry recipe.");
				return;
			}
		}
		for (Map.Entry<Item, Integer> cost : costs.entrySet()) {
			if (countItem(player, cost.getKey()) < cost.getValue()) {
				rejectAndSync(player, stationPos, "Missing Foundry resources.");
				return;
			}
		}
		for (Map.Entry<Item, Integer> cost : costs.entrySet()) {
			consumeItems(player, cost.getKey(), cost.getValue());
		}
		ArsenalInventory.add(player, output);
		sync(player, stationPos);
	}

	/**
	 * Takes from the arsenal inventory first, then from player slots in order, and does no count
	 * check of its own; craftUpgrade has already confirmed that both pools hold enough.
	 */
	private static void consumeItems(ServerPlayer player, Item item, int amount) {
		int remaining = amount - ArsenalInventory.consume(player, item, amount);
		for (int i = 0; i < player.getInventory().getContainerSize() && remaining > 0; i++) {
			ItemStack stack = player.getInventory().getItem(i);
			if (!stack.isEmpty() && stack.getItem() == item) {
				int used = Math.min(remaining, stack.getCount());
				stack.shrink(used);
				remaining -= used;
			}
		}
		player.getInventory().setChanged();
	}

}
