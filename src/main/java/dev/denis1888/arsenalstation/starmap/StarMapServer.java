/*
 * Runs the server side of a per-player mission flow: a countdown chosen from the map screen, a
 * mission instance placed in a target dimension with generated rooms or terrain, per-tick
 * objective upkeep, and extraction, failure or disconnect that sends the player back to where they
 * started. All mission state lives in the player's saved data as tags read through
 * StarMapPlayerData. Each handler reads those tags, changes the active or pending tag, writes it
 * back with set, and usually pushes a fresh state packet. tick drives countdown expiry and
 * per-mission updates, while the kill, damage and pickup hooks feed progress and statistics into
 * the same active tag. Spawned mobs, the defense golem and air capsules carry an owner and a
 * mission id in persistent data, so cleanup, counting and pickup can match them to one player.
 */
package dev.denis1888.arsenalstation.starmap;

import dev.denis1888.arsenalstation.networking.arsenal.ArsenalErrorPacket;
import dev.denis1888.arsenalstation.networking.starmap.StarMapActionPacket;
import dev.denis1888.arsenalstation.networking.starmap.StarMapStatePacket;
import dev.denis1888.arsenalstation.registry.ArsenalRegistries;
import dev.denis1888.arsenalstation.stats.arsenal.StatusEffectController;
import dev.denis1888.arsenalstation.stats.arsenal.WarframeStatusMechanics;

import java.util.List;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Holds only static handlers. Every method reloads the player's data from StarMapPlayerData, so
 * nothing is cached between calls.
 */
public final class StarMapServer {
    /**
     * Length of the wait between choosing a mission and entering it. tick and buildState compare
     * it against differences in the server tick counter.
     */
    private static final int COUNTDOWN_TICKS = StarMapConfig.MISSION_START_COUNTDOWN_TICKS;
    private StarMapServer() {}

    /**
     * Sends the full state with the open flag set to true; every other call to sync in this class
     * passes false.
     */
    public static void open(ServerPlayer player) {
        sync(player, true);
    }

    /**
     * Resolves what the last session left behind. An active mission does not resume: its owned
     * entities are removed and the player is sent to the saved return spot. When no mission is
     * active, a recorded failed-mission return is used instead. Otherwise only a pending countdown
     * is dropped.
     */
    public static void onPlayerLogin(ServerPlayer player) {
        CompoundTag data = StarMapPlayerData.get(player);
        CompoundTag state = StarMapPlayerData.active(data);
        CompoundTag returnState = StarMapPlayerData.failedMissionReturn(data);
        if (!state.isEmpty()) {
            cleanupMission(player, state);
            StarMapPlayerData.clearMissionState(data);
            // The cleared data is stored before the teleport, so later reads in tick no longer
            // find this mission as active.
            StarMapPlayerData.set(player, data);
            returnFromActiveMission(player, state);
        } else if (!returnState.isEmpty()) {
            StarMapPlayerData.clearFailedMissionReturn(data);
            StarMapPlayerData.clearMissionState(data);
            StarMapPlayerData.set(player, data);
            returnAfterFailedRespawn(player, returnState);
        } else {
            // With neither an active mission nor a return record, any pending countdown is
            // discarded at login.
            StarMapPlayerData.clearPending(data);
            StarMapPlayerData.set(player, data);
        }
        // Sent with open set to false, unlike open().
        sync(player, false);
    }

    /**
     * Does nothing unless a mission is running or counting down. Mission mobs are cleared only
     * when a mission is active. The rest of the death bookkeeping is left to
     * StarMapPlayerData.failActiveMissionOnDeath, and the player is not teleported here.
     */
    public static void onPlayerDeath(ServerPlayer player) {
        CompoundTag data = StarMapPlayerData.get(player);
        CompoundTag active = StarMapPlayerData.active(data);
        CompoundTag pending = StarMapPlayerData.pending(data);
        if (active.isEmpty() && pending.isEmpty()) return;
        if (!active.isEmpty()) cleanupMission(player, active);
        StarMapPlayerData.failActiveMissionOnDeath(data);
        StarMapPlayerData.set(player, data);
        sync(player, false);
    }

    /**
     * Clears mission state unconditionally. If a failed-mission return record exists, it is
     * consumed and the respawned player is moved to the dimension, position and rotation it holds.
     */
    public static void onPlayerRespawn(ServerPlayer player) {
        CompoundTag data = StarMapPlayerData.get(player);
        CompoundTag returnState = StarMapPlayerData.failedMissionReturn(data);
        StarMapPlayerData.clearMissionState(data);
        if (!returnState.isEmpty()) StarMapPlayerData.clearFailedMissionReturn(data);
        // The record is removed and saved before the teleport, so it is used only once.
        StarMapPlayerData.set(player, data);
        if (!returnState.isEmpty()) returnAfterFailedRespawn(player, returnState);
        sync(player, false);
    }

    /**
     * No sync is sent here. An active mission is cleaned up and the player is placed back at the
     * return spot, so the next login starts outside the mission. A pending countdown or a
     * failed-return record is simply erased.
     */
    public static void onPlayerLogout(ServerPlayer player) {
        CompoundTag data = StarMapPlayerData.get(player);
        CompoundTag state = StarMapPlayerData.active(data);
        if (!state.isEmpty()) {
            cleanupMission(player, state);
            StarMapPlayerData.clearMissionState(data);
            StarMapPlayerData.clearFailedMissionReturn(data);
            StarMapPlayerData.set(player, data);
            returnFromActiveMission(player, state);
        } else if (!StarMapPlayerData.pending(data).isEmpty()
                || !StarMapPlayerData.failedMissionReturn(data).isEmpty()) {
            StarMapPlayerData.clearMissionState(data);
            StarMapPlayerData.clearFailedMissionReturn(data);
            StarMapPlayerData.set(player, data);
        }
    }

    /**
     * Dispatches client requests by exact action string. Only start and set_difficulty read the
     * difficulty field, which DifficultyMode.byName parses. Any other string sends an error packet
     * back.
     */
    public static void handleAction(ServerPlayer player, StarMapActionPacket packet) {
        String action = packet.action();
        if ("start".equals(action)) startCountdown(player, packet.missionId(), DifficultyMode.byName(packet.difficultyMode()));
        else if ("cancel".equals(action)) cancelCountdown(player);
        else if ("complete_objective".equals(action)) completeObjective(player);
        else if ("extract".equals(action)) tryExtract(player);
        else if ("ack_rewards".equals(action)) acknowledgeRewards(player);
        else if ("set_difficulty".equals(action)) setPreferredDifficulty(player, DifficultyMode.byName(packet.difficultyMode()));
        else if ("leave".equals(action)) leaveMission(player);
        else reject(player, "Unknown Star Map action.");
    }

    /**
     * Builds the tag sent to the client. It holds one entry per mission node, with the node's
     * static description plus this player's unlock and completion flags. After the nodes come
     * global flags, the preferred difficulty, unclaimed rewards, and any pending or active
     * mission.
     */
    public static CompoundTag buildState(ServerPlayer player) {
        CompoundTag data = StarMapPlayerData.get(player);
        CompoundTag root = new CompoundTag();
        ListTag nodes = new ListTag();
        for (MissionNode node : StarMapMissions.all()) {
            CompoundTag tag = new CompoundTag();
            tag.putString("id", node.id());
            tag.putString("displayName", node.displayName());
            tag.putString("planet", node.planet());
            tag.putString("missionType", node.missionType().label());
            tag.putInt("levelMin", node.levelMin());
            tag.putInt("levelMax", node.levelMax());
            tag.putInt("steelLevelMin", node.steelPathLevelMin());
            tag.putInt("steelLevelMax", node.steelPathLevelMax());
            tag.putString("dimensionKey", node.dimensionKey().toString());
            tag.putDouble("x", node.mapX());
            tag.putDouble("y", node.mapY());
            tag.putString("tileset", node.tileset());
            tag.putString("environment", node.environment().name());
            tag.putString("normalRewardTable", node.rewardTableId(DifficultyMode.NORMAL));
            tag.putString("steelRewardTable", node.rewardTableId(DifficultyMode.STEEL_PATH));
            ListTag requirements = new ListTag();
            for (String requirement : node.unlockRequirements()) requirements.add(StringTag.valueOf(requirement));
            tag.put("requirements", requirements);
            // Both difficulties are evaluated for every node, giving four availability and
            // completion booleans per entry.
            tag.putBoolean("availableNormal", StarMapPlayerData.isUnlocked(data, node, DifficultyMode.NORMAL));
            tag.putBoolean("availableSteel", StarMapPlayerData.isUnlocked(data, node, DifficultyMode.STEEL_PATH));
            tag.putBoolean("completedNormal", StarMapPlayerData.isCompleted(data, node.id(), DifficultyMode.NORMAL));
            tag.putBoolean("completedSteel", StarMapPlayerData.isCompleted(data, node.id(), DifficultyMode.STEEL_PATH));
            tag.putBoolean("assassination", node.missionType() == MissionType.ASSASSINATION);
            nodes.add(tag);
        }
        root.put("nodes", nodes);
        // Uses the same allNormalNodesCompleted check that claimCompletionRewards uses before it
        // grants the steel path unlock rewards.
        root.putBoolean("steelPathUnlocked", StarMapPlayerData.allNormalNodesCompleted(data));
        root.putString("preferredDifficultyMode", StarMapPlayerData.preferredDifficulty(data).name());
        // Copied, so the packet does not share the stored reward tag.
        root.put("pendingRewards", StarMapPlayerData.pendingRewards(data).copy());
        CompoundTag pending = StarMapPlayerData.pending(data);
        if (!pending.isEmpty()) {
            // Remaining time is derived, not stored. For example, with a 100-tick countdown
            // started at tick 500 and the server now at 530, 100 - 30 = 70 ticks remain. Math.max
            // keeps the value at zero once the countdown has run out but tick has not yet begun
            // the mission.
            int remaining = Math.max(0, COUNTDOWN_TICKS - (player.server.getTickCount() - pending.getInt("startTick")));
            pending.putInt("remainingTicks", remaining);
            root.put("pendingMission", pending.copy());
        }
        CompoundTag active = StarMapPlayerData.active(data);
        if (!active.isEmpty()) {
            MissionNode activeNode = StarMapMissions.byId(active.getString("missionId"));
            // Elapsed time and the current enemy level are refreshed on the tag before copying, so
            // the client sees values as of this call rather than as of the last tick update.
            active.putInt("elapsedTicks", Math.max(0, player.server.getTickCount() - active.getInt("startTick")));
            if (activeNode != null) {
                updateEnemyLevel(player, active, activeNode);
            }
            // The terrain chunk array is removed only from the copy placed in the packet; the
            // server-side tag keeps it.
            CompoundTag clientState = active.copy();
            clientState.remove(StarMapRoomGenerator.TERRAIN_CHUNKS);
            root.put("activeMission", clientState);
        }
        return root;
    }

    /**
     * Runs once per server tick for every online player. It starts missions whose countdown has
     * run out, ends missions whose player is no longer in the mission dimension, advances the
     * rest, and re-syncs at a fixed interval.
     */
    public static void tick(MinecraftServer server) {
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            CompoundTag data = StarMapPlayerData.get(player);
            CompoundTag pending = StarMapPlayerData.pending(data);
            // The countdown ends once at least COUNTDOWN_TICKS have passed since the recorded
            // start tick. beginMission then builds the instance from the stored mission id and
            // difficulty name.
            if (!pending.isEmpty() && server.getTickCount() - pending.getInt("startTick") >= COUNTDOWN_TICKS) {
                beginMission(player, data, pending.getString("missionId"),
                        DifficultyMode.byName(pending.getString("difficultyMode")));
            }
            CompoundTag active = StarMapPlayerData.active(data);
            if (!active.isEmpty()) {
                // Leaving the mission dimension ends the mission with no return teleport. The
                // continue also skips the periodic sync for this player on this tick.
                if (!isInMissionDimension(player, active)) {
                    abortMissionAfterDimensionExit(player, data, active);
                    continue;
                }
                updateMission(player, data, active);
            }
            // Syncs only on ticks that are a multiple of MISSION_SYNC_INTERVAL_TICKS, and only
            // while something is pending or active. The pending tag tested here is the one read at
            // the top of this loop pass.
            if (server.getTickCount() % StarMapConfig.MISSION_SYNC_INTERVAL_TICKS == 0 && (!pending.isEmpty() || !active.isEmpty())) sync(player, false);
        }
    }

    /**
     * Kill hook. The enemy must die in the mission dimension. A mob tagged with another player's
     * UUID is ignored, but an untagged mob still counts. Progress rises by one but never past
     * target: with a target of 30, a progress of 30 stays 30.
     */
    public static void onMissionEnemyKilled(ServerPlayer player, LivingEntity enemy) {
        CompoundTag data = StarMapPlayerData.get(player);
        CompoundTag active = StarMapPlayerData.active(data);
        if (active.isEmpty() || !enemy.level().dimension().location().toString().equals(active.getString("dimensionKey"))) return;
        String owner = enemy.getPersistentData().getString("arsenalMissionOwner");
        if (!owner.isEmpty() && !owner.equals(player.getUUID().toString())) return;
        MissionNode node = StarMapMissions.byId(active.getString("missionId"));
        if (node == null) return;
        StarMapPlayerData.recordKill(active);
        active.putInt("progress", Math.min(active.getInt("target"), active.getInt("progress") + 1));
        // Defense advances a wave once the wave's kill quota is met, and exterminate and
        // assassination unlock extraction. Survival instead rolls for a capsule drop, using the
        // mission seed and the enemiesKilled count.
        if (node.missionType() == MissionType.DEFENSE && !active.getBoolean("objectiveComplete")
                && active.getInt("progress") >= active.getInt("target")) {
            completeDefenseWave(player, data, active, node);
        } else if ((node.missionType() == MissionType.EXTERMINATE || node.missionType() == MissionType.ASSASSINATION)
                && active.getInt("progress") >= active.getInt("target")) {
            markObjectiveComplete(active);
        } else if (node.missionType() == MissionType.SURVIVAL
                && SurvivalAirSupply.shouldDropCapsule(active.getLong("missionSeed"), active.getInt("enemiesKilled"))) {
            spawnAirSupplyCapsule(player, active, enemy);
        }
        // The HUD text is rebuilt and the active tag is put back under activeMission before
        // saving, so the wave, progress and air values shown match what was stored.
        active.putString("objectiveText", objectiveText(node, active));
        data.put("activeMission", active);
        StarMapPlayerData.set(player, data);
        sync(player, false);
    }

    /**
     * Adds damage to the mission statistics only when the player is in the mission dimension and
     * the target is in the same level. No sync is sent, so the client sees the new total at the
     * next sync.
     */
    public static void onMissionDamage(ServerPlayer player, LivingEntity target, double amount) {
        CompoundTag data = StarMapPlayerData.get(player);
        CompoundTag active = StarMapPlayerData.active(data);
        if (active.isEmpty() || target == null
                || !player.level().dimension().location().toString().equals(active.getString("dimensionKey"))
                || target.level() != player.level()) {
            return;
        }
        StarMapPlayerData.recordDamage(active, amount);
        data.put("activeMission", active);
        StarMapPlayerData.set(player, data);
    }

    /**
     * Ignores empty stacks and non-positive amounts before loading any data. Pickups are tallied
     * by the item's registry id, and only while the player is in the mission dimension. As with
     * damage, this saves without syncing.
     */
    public static void onMissionPickup(ServerPlayer player, ItemStack stack, int amount) {
        if (stack == null || stack.isEmpty() || amount <= 0) return;
        CompoundTag data = StarMapPlayerData.get(player);
        CompoundTag active = StarMapPlayerData.active(data);
        if (active.isEmpty()
                || !player.level().dimension().location().toString().equals(active.getString("dimensionKey"))) {
            return;
        }
        StarMapPlayerData.recordPickup(active, BuiltInRegistries.ITEM.getKey(stack.getItem()).toString(), amount);
        data.put("activeMission", active);
        StarMapPlayerData.set(player, data);
    }

    /**
     * A capsule must match both the item type and the persistent marker set in
     * spawnAirSupplyCapsule, so an ordinary capsule item dropped in the world does not count.
     */
    public static boolean isMissionAirSupplyCapsule(ItemEntity item) {
        return item != null
                && item.getItem().is(ArsenalRegistries.AIR_SUPPLY_CAPSULE.get())
                && item.getPersistentData().getBoolean("arsenalAirSupplyCapsule");
    }

    /**
     * Returns true only after crediting the capsule. It must be a marked capsule owned by this
     * player and tagged with the current survival mission's id, and the player must be in the
     * mission dimension. SurvivalAirSupply.collectCapsule computes the new air and reserve from
     * the current values.
     */
    public static boolean collectAirSupplyCapsule(ServerPlayer player, ItemEntity item) {
        if (!isMissionAirSupplyCapsule(item)
                || !player.getUUID().toString().equals(item.getPersistentData().getString("arsenalMissionOwner"))) {
            return false;
        }
        CompoundTag data = StarMapPlayerData.get(player);
        CompoundTag active = StarMapPlayerData.active(data);
        if (active.isEmpty()
                || !"SURVIVAL".equals(active.getString("missionType"))
                || !active.getString("missionId").equals(item.getPersistentData().getString("arsenalMissionId"))
                || !player.level().dimension().location().toString().equals(active.getString("dimensionKey"))) {
            return false;
        }
        SurvivalAirSupply.State updated = SurvivalAirSupply.collectCapsule(
                active.getInt("lifeSupport"), active.getInt("airSupplyReserve"));
        active.putInt("lifeSupport", updated.air());
        active.putInt("airSupplyReserve", updated.reserve());
        // The collected count is kept apart from the reserve, and it rises by exactly one per
        // successful pickup.
        active.putInt("airSupplyCapsulesCollected", active.getInt("airSupplyCapsulesCollected") + 1);
        MissionNode node = StarMapMissions.byId(active.getString("missionId"));
        if (node != null) active.putString("objectiveText", objectiveText(node, active));
        data.put("activeMission", active);
        StarMapPlayerData.set(player, data);
        sync(player, false);
        return true;
    }

    /**
     * True when the target is a defense reactor and either the attacker or the direct source is a
     * player.
     */
    public static boolean blocksPlayerDamageToReactor(LivingEntity target, Entity source, Entity directSource) {
        return isDefenseReactor(target) && (source instanceof Player || directSource instanceof Player);
    }

    /**
     * Manual extraction. It needs extractionUnlocked, which markObjectiveComplete sets, and which
     * defense also sets from the extraction wave onward.
     */
    public static void tryExtract(ServerPlayer player) {
        CompoundTag data = StarMapPlayerData.get(player);
        CompoundTag active = StarMapPlayerData.active(data);
        if (active.isEmpty()) {
            reject(player, "No active mission.");
            return;
        }
        if (!active.getBoolean("extractionUnlocked")) {
            reject(player, "Extraction is not unlocked.");
            return;
        }
        finishMission(player, data, active);
    }

    /**
     * Saves the preferred mode without touching any pending or active mission.
     */
    private static void setPreferredDifficulty(ServerPlayer player, DifficultyMode mode) {
        CompoundTag data = StarMapPlayerData.get(player);
        StarMapPlayerData.setPreferredDifficulty(data, mode);
        StarMapPlayerData.set(player, data);
        sync(player, false);
    }

    /**
     * Voluntary exit. Owned mobs and capsules are removed and the player is teleported back before
     * the state is cleared. No completion or reward is recorded.
     */
    private static void leaveMission(ServerPlayer player) {
        CompoundTag data = StarMapPlayerData.get(player);
        CompoundTag active = StarMapPlayerData.active(data);
        if (active.isEmpty()) {
            reject(player, "No active mission.");
            return;
        }
        cleanupMission(player, active);
        returnFromActiveMission(player, active);
        StarMapPlayerData.clearMissionState(data);
        StarMapPlayerData.set(player, data);
        sync(player, false);
    }

    /**
     * Checks the mission id, that no mission is active, and that the node is unlocked for the
     * chosen mode, in that order. Rejections after the data is loaded also resync the client.
     */
    private static void startCountdown(ServerPlayer player, String missionId, DifficultyMode mode) {
        MissionNode node = StarMapMissions.byId(missionId);
        if (node == null) {
            reject(player, "Unknown mission.");
            return;
        }
        CompoundTag data = StarMapPlayerData.get(player);
        if (!StarMapPlayerData.active(data).isEmpty()) {
            reject(player, "A mission is already active.");
            sync(player, false);
            return;
        }
        if (!StarMapPlayerData.isUnlocked(data, node, mode)) {
            reject(player, mode == DifficultyMode.STEEL_PATH
                    ? "Steel Path is locked." : "Mission node is locked.");
            sync(player, false);
            return;
        }
        // The pending tag records the start tick, which tick compares against the server tick
        // count to decide when beginMission runs.
        CompoundTag pending = new CompoundTag();
        pending.putString("missionId", node.id());
        pending.putString("missionName", node.displayName());
        pending.putString("difficultyMode", mode.name());
        pending.putInt("startTick", player.server.getTickCount());
        // Starting a mission also makes its difficulty the player's preferred mode.
        StarMapPlayerData.setPreferredDifficulty(data, mode);
        StarMapPlayerData.setPending(data, pending);
        StarMapPlayerData.set(player, data);
        sync(player, false);
    }

    /**
     * Clearing is unconditional, so cancelling with nothing pending still saves and syncs.
     */
    private static void cancelCountdown(ServerPlayer player) {
        CompoundTag data = StarMapPlayerData.get(player);
        StarMapPlayerData.clearPending(data);
        StarMapPlayerData.set(player, data);
        sync(player, false);
    }

    /**
     * Turns an expired countdown into a running mission. It picks a location, prepares the area,
     * writes a full active tag, teleports the player and spawns the first enemies. If the node or
     * its dimension no longer exists, the countdown is cleared and the player is told why.
     */
    private static void beginMission(ServerPlayer player, CompoundTag data, String missionId, DifficultyMode mode) {
        MissionNode node = StarMapMissions.byId(missionId);
        if (node == null) {
            StarMapPlayerData.clearPending(data);
            StarMapPlayerData.set(player, data);
            reject(player, "Mission no longer exists.");
            return;
        }
        ServerLevel target = levelFor(player.server, node.dimensionKey());
        if (target == null) {
            reject(player, "Mission dimension is missing: " + node.dimensionKey());
            StarMapPlayerData.clearPending(data);
            StarMapPlayerData.set(player, data);
            return;
        }
        // The seed mixes the player, the start tick, the node and the difficulty. It feeds room
        // generation, the first wave and the survival capsule rolls.
        long seed = player.getUUID().getMostSignificantBits()
                ^ player.server.getTickCount()
                ^ node.id().hashCode()
                ^ mode.ordinal();
        // Each player gets a slot in a 32-wide grid of widely spaced mission instances
        int instance = Math.floorMod(player.getUUID().hashCode(), 1024);
        // Spacing between slots, in blocks. Slot 37 lands at x = (37 % 32) * 16384 = 81920 and z =
        // (37 / 32) * 16384 = 16384.
        int instanceSpacing = 16384;
        // Free-roam missions set in the overworld reuse the world around the shared spawn instead
        // of a private slot. There, no entity clearing or generation happens.
        boolean existingWorld = node.environment() == MissionEnvironment.FREE_ROAM
                && node.dimensionKey().equals(Level.OVERWORLD.location());
        BlockPos origin = existingWorld
                ? target.getSharedSpawnPos()
                : new BlockPos(
                        (instance % 32) * instanceSpacing,
                        node.environment() == MissionEnvironment.FREE_ROAM ? 64 : 96,
                        (instance / 32) * instanceSpacing);
        // Owned leftovers from an earlier run in the same slot are removed before the rooms are
        // generated.
        if (!existingWorld) clearMissionEntities(target, origin, player);
        StarMapRoomGenerator.Layout layout = existingWorld
                ? StarMapRoomGenerator.existingWorld(target, origin)
                : StarMapRoomGenerator.generate(target, origin, seed, node);
        CompoundTag active = new CompoundTag();
        active.putString("missionId", node.id());
        active.putString("missionName", node.displayName());
        active.putString("planet", node.planet());
        active.putString("missionType", node.missionType().name());
        active.putString("environment", node.environment().name());
        active.putString("tileset", node.tileset());
        active.putLong("missionSeed", seed);
        // The chunks produced by generation are stored with the mission; buildState strips this
        // array from the client copy.
        active.putLongArray(StarMapRoomGenerator.TERRAIN_CHUNKS, layout.generatedChunks());
        active.putBoolean("generatedFreeRoamTerrain",
                node.environment() == MissionEnvironment.FREE_ROAM && !existingWorld);
        active.putString("difficultyMode", mode.name());
        // The base level range and the starting enemy level come from the node's steel path or
        // normal values. updateEnemyLevel later raises currentEnemyLevel from this base.
        active.putInt("baseLevelMin", mode == DifficultyMode.STEEL_PATH ? node.steelPathLevelMin() : node.levelMin());
        active.putInt("baseLevelMax", mode == DifficultyMode.STEEL_PATH ? node.steelPathLevelMax() : node.levelMax());
        active.putInt("currentEnemyLevel", mode == DifficultyMode.STEEL_PATH
                ? node.steelPathLevelMin() : node.levelMin());
        active.putInt("startTick", player.server.getTickCount());
        active.putInt("progress", 0);
        active.putInt("enemiesKilled", 0);
        active.putDouble("damageDealt", 0.0D);
        active.put("pickups", new ListTag());
        // Kill quota per mission type. The switch has no default, so it must list every
        // MissionType. Survival and free roam have no kill quota.
        active.putInt("target", switch (node.missionType()) {
            case EXTERMINATE -> StarMapConfig.EXTERMINATE_TARGET;
            case DEFENSE -> StarMapConfig.DEFENSE_ENEMIES_PER_WAVE;
            case ASSASSINATION -> 1;
            case SURVIVAL -> 0;
            case FREE_ROAM -> 0;
        });
        active.putInt("wave", 1);
        active.putInt("completedRotations", 0);
        // Survival air starts full at 100 with an empty capsule reserve. The first drain is due
        // one interval after the start tick.
        active.putInt("lifeSupport", 100);
        active.putInt("airSupplyReserve", 0);
        active.putInt("airSupplyCapsulesCollected", 0);
        active.putInt("nextAirSupplyDrainTick", player.server.getTickCount() + StarMapConfig.SURVIVAL_AIR_DRAIN_INTERVAL_TICKS);
        // Reactor health starts at the configured value; updateDefenseReactor later overwrites it
        // from the live entity.
        active.putInt("objectiveHealth", StarMapConfig.DEFENSE_OBJECTIVE_HEALTH);
        active.putInt("objectiveMaxHealth", StarMapConfig.DEFENSE_OBJECTIVE_HEALTH);
        active.putBoolean("objectiveComplete", false);
        active.putBoolean("extractionUnlocked", false);
        // Reads only fields already written above. Survival time shows as zero here because
        // elapsedTicks has not been set yet.
        active.putString("objectiveText", objectiveText(node, active));
        active.putString("dimensionKey", node.dimensionKey().toString());
        active.putInt("originX", layout.spawn().getX());
        active.putInt("originY", layout.spawn().getY());
        active.putInt("originZ", layout.spawn().getZ());
        // The player's position before the teleport is saved here. The leave, finish, fail, login
        // and logout paths all teleport back to these values.
        active.putDouble("returnX", player.getX());
        active.putDouble("returnY", player.getY());
        active.putDouble("returnZ", player.getZ());
        active.putFloat("returnYaw", player.getYRot());
        active.putFloat("returnPitch", player.getXRot());
        active.putString("returnDimension", player.level().dimension().location().toString());
        active.putInt("objectiveX", layout.objective().getX());
        active.putInt("objectiveY", layout.objective().getY());
        active.putInt("objectiveZ", layout.objective().getZ());
        BlockPos extraction = layout.extraction();
        active.putInt("extractionX", extraction.getX());
        active.putInt("extractionY", extraction.getY());
        active.putInt("extractionZ", extraction.getZ());
        // Spawned before setActive, so the reactor's UUID, written into active when the spawn
        // succeeds, is saved with the mission.
        if (node.missionType() == MissionType.DEFENSE) spawnDefenseReactor(target, player, active, node);
        // Data is saved before the teleport and the first spawn, so the stored mission already
        // exists when the player arrives.
        StarMapPlayerData.setActive(data, active);
        StarMapPlayerData.set(player, data);
        // The player arrives centred on the spawn block, facing yaw 90.
        player.teleportTo(target, layout.spawn().getX() + 0.5D, layout.spawn().getY(),
                layout.spawn().getZ() + 0.5D, 90.0F, 0.0F);
        // The first wave uses the mission seed, so its enemy placement is the same for the same
        // seed.
        spawnMissionWave(target, player, active, node, seed);
        sync(player, false);
    }

    /**
     * Per-tick upkeep of a running mission. An unknown mission id clears the active state without
     * any teleport. The steps run in order: survival rewards and air, defense reactor health,
     * exterminate top-ups, then the extraction check. A failure or finish returns before the final
     * save.
     */
    private static void updateMission(ServerPlayer player, CompoundTag data, CompoundTag active) {
        MissionNode node = StarMapMissions.byId(active.getString("missionId"));
        if (node == null) {
            StarMapPlayerData.clearActive(data);
            StarMapPlayerData.set(player, data);
            return;
        }
        // Elapsed ticks are recomputed from the start tick on every call. The elapsed % N checks
        // below therefore fire on the tick where elapsed is an exact multiple of N.
        long elapsed = player.server.getTickCount() - active.getInt("startTick");
        DifficultyMode mode = DifficultyMode.byName(active.getString("difficultyMode"));
        active.putLong("elapsedTicks", elapsed);
        updateEnemyLevel(player, active, node);
        // Generated free-roam terrain is extended around the player's current block, using the
        // mission seed and tileset.
        if (node.environment() == MissionEnvironment.FREE_ROAM
                && active.getBoolean("generatedFreeRoamTerrain")) {
            ServerLevel terrainLevel = levelFor(player.server, node.dimensionKey());
            if (terrainLevel != null) {
                StarMapRoomGenerator.ensureFreeRoamTerrain(
                        terrainLevel,
                        player.blockPosition(),
                        active.getLong("missionSeed"),
                        node.tileset(),
                        active);
            }
        }
        if (node.missionType() == MissionType.SURVIVAL) {
            // Survival rewards are paid per completed rotation. The while loop catches up if
            // elapsed passes several boundaries: with completedRotations at 0 and rotation at 2,
            // rotations 1 and 2 are granted in order, each with its own Random.
            int rotation = (int) (elapsed / StarMapConfig.ENDLESS_ROTATION_INTERVAL_TICKS);
            while (active.getInt("completedRotations") < rotation) {
                int completed = active.getInt("completedRotations") + 1;
                active.putInt("completedRotations", completed);
                MissionRewardManager.grantEndlessRotation(player, data, node, mode,
                        completed, new Random(player.server.getTickCount() ^ completed));
            }

            // Air drains, and the survival objective is judged, only until the objective
            // completes. Because the minimum-time check comes first, reaching it counts as a win
            // even if air hit zero on the same tick.
            if (!active.getBoolean("objectiveComplete")) {
                drainSurvivalAirSupply(player.server.getTickCount(), active);

                if (elapsed >= StarMapConfig.SURVIVAL_MINIMUM_TICKS) {
                    markObjectiveComplete(active);
                } else if (active.getInt("lifeSupport") <= 0) {
                    failMission(player, data, active, "Air supply depleted.");
                    return;
                }
            }

            // Every 600 ticks survival adds enemies, but only while fewer than six owned mobs
            // remain in the counting box. The current tick is used as the spawn seed.
            if (elapsed > 0L && elapsed % 600L == 0L) {
                ServerLevel level = levelFor(player.server, node.dimensionKey());
                if (level != null && missionMobCount(level, player, active) < 6) {
                    spawnMissionWave(level, player, active, node, player.server.getTickCount());
                }
            }
        }
        // The defense reactor is checked every 20 ticks. A missing or dead reactor, or an unloaded
        // mission dimension, fails the mission.
        if (node.missionType() == MissionType.DEFENSE && player.server.getTickCount() % 20 == 0) {
            ServerLevel level = levelFor(player.server, node.dimensionKey());
            if (level == null || !updateDefenseReactor(level, player, active)) {
                failMission(player, data, active, "Defense reactor destroyed.");
                return;
            }
        }
        // Until the objective completes, exterminate adds two enemies at each replenish interval.
        // This happens only while fewer than twelve owned mobs remain.
        if (node.missionType() == MissionType.EXTERMINATE && !active.getBoolean("objectiveComplete")
                && elapsed > 0L && elapsed % StarMapConfig.EXTERMINATE_REPLENISH_INTERVAL_TICKS == 0L) {
            ServerLevel level = levelFor(player.server, node.dimensionKey());
            if (level != null && missionMobCount(level, player, active) < 12) {
                spawnMissionEnemies(level, player, active, node, player.server.getTickCount(), 2);
            }
        }
        // Automatic extraction. Once unlocked, coming within squared distance 18 of the extraction
        // block finishes the mission. For example, dx 3, dy 0, dz 3 gives 9 + 0 + 9 = 18 and
        // triggers, a radius of about 4.24 blocks.
        if (active.getBoolean("extractionUnlocked")) {
            double dx = player.getX() - active.getInt("extractionX");
            double dy = player.getY() - active.getInt("extractionY");
            double dz = player.getZ() - active.getInt("extractionZ");
            if (dx * dx + dy * dy + dz * dz <= 18.0D) {
                finishMission(player, data, active);
                return;
            }
        }
        // Reached only while the mission continues. The tag is stored back under activeMission and
        // saved without a sync; tick sends syncs on its interval.
        active.putString("objectiveText", objectiveText(node, active));
        data.put("activeMission", active);
        StarMapPlayerData.set(player, data);
    }

    /**
     * Client request to mark the objective done. It succeeds only when objectiveRequirementMet
     * agrees with the stored values.
     */
    private static void completeObjective(ServerPlayer player) {
        CompoundTag data = StarMapPlayerData.get(player);
        CompoundTag active = StarMapPlayerData.active(data);
        if (active.isEmpty()) {
            reject(player, "No active mission.");
            return;
        }
        MissionNode node = StarMapMissions.byId(active.getString("missionId"));
        if (node == null || !objectiveRequirementMet(player, node, active)) {
            reject(player, "Objective is not complete.");
            return;
        }
        markObjectiveComplete(active);
        data.put("activeMission", active);
        StarMapPlayerData.set(player, data);
        sync(player, false);
    }

    /**
     * Rechecks the objective from stored values. Defense needs both the final wave and the current
     * wave's quota. Survival measures ticks since the start. Free roam always passes.
     */
    private static boolean objectiveRequirementMet(ServerPlayer player, MissionNode node, CompoundTag active) {
        if (active.getBoolean("objectiveComplete")) return true;
        return switch (node.missionType()) {
            case EXTERMINATE, ASSASSINATION -> active.getInt("progress") >= active.getInt("target");
            case DEFENSE -> active.getInt("wave") >= StarMapConfig.DEFENSE_FINAL_WAVE && active.getInt("progress") >= active.getInt("target");
            case SURVIVAL -> player.server.getTickCount() - active.getInt("startTick") >= StarMapConfig.SURVIVAL_MINIMUM_TICKS;
            case FREE_ROAM -> true;
        };
    }

    /**
     * Completing the objective always unlocks extraction and sets the HUD text directly.
     */
    private static void markObjectiveComplete(CompoundTag active) {
        active.putBoolean("objectiveComplete", true);
        active.putBoolean("extractionUnlocked", true);
        active.putString("objectiveText", "MOVE TO EXTRACTION");
    }

    /**
     * Completes the mission. It records completion, grants rewards, removes owned entities around
     * the origin, clears the mission state and teleports the player back.
     */
    private static void finishMission(ServerPlayer player, CompoundTag data, CompoundTag active) {
        DifficultyMode mode = DifficultyMode.byName(active.getString("difficultyMode"));
        String completedMissionId = active.getString("missionId");
        MissionNode completedNode = StarMapMissions.byId(completedMissionId);
        // firstCompletion must be read before markCompleted; read afterwards, it would always be
        // false.
        boolean firstCompletion = !StarMapPlayerData.isCompleted(data, completedMissionId, mode);
        StarMapPlayerData.markCompleted(data, completedMissionId, mode);
        if (completedNode != null) {
            // Mission rewards are skipped when the node is no longer known, but completion is
            // still recorded above.
            MissionRewardManager.grantMissionRewards(player, data, completedNode, mode,
                    firstCompletion, new Random(player.server.getTickCount() ^ completedMissionId.hashCode()));
        }
        // The planet and full-map checks run after markCompleted, so this mission already counts
        // toward them.
        claimPlanetRewards(player, data, active.getString("planet"));
        claimCompletionRewards(player, data);
        ServerLevel missionLevel = levelFor(player.server, ResourceLocation.tryParse(active.getString("dimensionKey")));
        if (missionLevel != null) {
            clearMissionEntities(missionLevel,
                    new BlockPos(active.getInt("originX"), active.getInt("originY"), active.getInt("originZ")), player);
        }
        // Saved before the teleport, as on the other return paths.
        StarMapPlayerData.clearMissionState(data);
        StarMapPlayerData.set(player, data);
        returnFromActiveMission(player, active);
        sync(player, false);
    }

    /**
     * Grants the planet reward once every objective-bearing node on that planet is complete on
     * normal difficulty; node types without an objective are ignored. The claimed flag is set even
     * when planetReward has nothing for that name.
     */
    private static void claimPlanetRewards(ServerPlayer player, CompoundTag data, String planet) {
        if (planet == null || planet.isBlank() || StarMapPlayerData.isPlanetRewardClaimed(data, planet)) return;
        boolean completeNormal = true;
        for (MissionNode node : StarMapMissions.nodesForPlanet(planet)) {
            if (node.missionType().hasObjective()
                    && !StarMapPlayerData.isCompleted(data, node.id(), DifficultyMode.NORMAL)) {
                completeNormal = false;
                break;
            }
        }
        if (!completeNormal) return;
        StarMapPlayerData.markPlanetRewardClaimed(data, planet);
        UpgradeRewardType reward = planetReward(planet);
        if (reward != null) {
            MissionRewardManager.grantProgressionReward(player, data, reward,
                    "PLANET_COMPLETION_" + planet.toUpperCase());
        }
        // Claiming Sedna also sets the star map completion flag, so claimCompletionRewards then
        // skips its STAR_MAP_COMPLETION grant.
        if ("Sedna".equals(planet)) StarMapPlayerData.markStarMapCompletionClaimed(data);
        // The first planet to be fully completed, whichever it is, also grants one Forma
        // blueprint.
        if (!StarMapPlayerData.claimedFirstPlanet(data)) {
            StarMapPlayerData.markFirstPlanetClaimed(data);
            MissionRewardManager.grantProgressionReward(player, data,
                    UpgradeRewardType.FORMA_BLUEPRINT, "FIRST_PLANET_COMPLETION");
        }
    }

    /**
     * Runs after every finish but grants only once all normal nodes are complete. Each of its two
     * grants has its own claimed flag, so each happens at most once.
     */
    private static void claimCompletionRewards(ServerPlayer player, CompoundTag data) {
        if (!StarMapPlayerData.allNormalNodesCompleted(data)) return;
        if (!StarMapPlayerData.claimedStarMapCompletion(data)) {
            StarMapPlayerData.markStarMapCompletionClaimed(data);
            MissionRewardManager.grantProgressionReward(player, data,
                    UpgradeRewardType.CAPACITY_CORE, "STAR_MAP_COMPLETION");
        }
        if (!StarMapPlayerData.claimedSteelPathUnlock(data)) {
            StarMapPlayerData.markSteelPathUnlockClaimed(data);
            MissionRewardManager.grantProgressionReward(player, data,
                    UpgradeRewardType.CAPACITY_CORE, "STEEL_PATH_UNLOCK");
            MissionRewardManager.grantProgressionReward(player, data,
                    UpgradeRewardType.FORMA, "STEEL_PATH_UNLOCK");
        }
    }

    // The level of the mission's enemies now: its base level, raised by elapsed time (survival) or by wave (defense).
    private static void updateEnemyLevel(ServerPlayer player, CompoundTag active, MissionNode node) {
        active.putInt("currentEnemyLevel", MissionEnemyScaling.getCurrentEnemyLevel(node,
                DifficultyMode.byName(active.getString("difficultyMode")),
                player.server.getTickCount() - active.getInt("startTick"), active.getInt("wave")));
    }

    /**
     * Called when a defense wave's quota is met. Every fifth wave pays an endless rotation reward
     * numbered wave / 5, so wave 10 pays rotation 2. The final wave completes the objective and
     * stops. From the extraction wave on, extraction unlocks while the waves continue.
     */
    private static void completeDefenseWave(ServerPlayer player, CompoundTag data, CompoundTag active, MissionNode node) {
        int wave = active.getInt("wave");
        if (wave % 5 == 0) {
            MissionRewardManager.grantEndlessRotation(player, data, node,
                    DifficultyMode.byName(active.getString("difficultyMode")),
                    wave / 5, new Random(player.server.getTickCount() ^ wave));
        }
        if (wave >= StarMapConfig.DEFENSE_FINAL_WAVE) {
            markObjectiveComplete(active);
            return;
        }
        if (wave >= StarMapConfig.DEFENSE_EXTRACTION_WAVE) active.putBoolean("extractionUnlocked", true);
        // The next wave begins with progress reset and a level recomputed from the new wave
        // number, before its enemies spawn.
        active.putInt("wave", wave + 1);
        updateEnemyLevel(player, active, node);
        active.putInt("progress", 0);
        ServerLevel level = levelFor(player.server, ResourceLocation.tryParse(active.getString("dimensionKey")));
        // Seeded with the current tick XOR the finished wave number.
        if (level != null) spawnMissionWave(level, player, active, node, player.server.getTickCount() ^ wave);
    }

    /**
     * Clears the pendingRewards list that buildState sends to the client.
     */
    private static void acknowledgeRewards(ServerPlayer player) {
        CompoundTag data = StarMapPlayerData.get(player);
        StarMapPlayerData.clearPendingRewards(data);
        StarMapPlayerData.set(player, data);
        sync(player, false);
    }

    /**
     * Failure path. Owned entities are cleared, the state is wiped and saved, the player is sent
     * back, and the reason reaches the client as an error message. No completion or reward is
     * recorded.
     */
    private static void failMission(ServerPlayer player, CompoundTag data, CompoundTag active, String reason) {
        cleanupMission(player, active);
        StarMapPlayerData.clearMissionState(data);
        StarMapPlayerData.set(player, data);
        returnFromActiveMission(player, active);
        reject(player, reason);
        sync(player, false);
    }

    /**
     * Same as failMission, except that there is no teleport.
     */
    private static void abortMissionAfterDimensionExit(ServerPlayer player, CompoundTag data, CompoundTag active) {
        cleanupMission(player, active);
        StarMapPlayerData.clearMissionState(data);
        StarMapPlayerData.set(player, data);
        reject(player, "Mission failed after leaving the mission dimension.");
        sync(player, false);
    }

    /**
     * Compares dimension ids as strings, the same form stored in dimensionKey.
     */
    private static boolean isInMissionDimension(ServerPlayer player, CompoundTag state) {
        return player.level().dimension().location().toString().equals(state.getString("dimensionKey"));
    }

    /**
     * Removes this player's mission mobs and capsules around the stored origin. It does nothing if
     * the dimension id cannot be parsed or the level is not loaded.
     */
    private static void cleanupMission(ServerPlayer player, CompoundTag state) {
        ServerLevel missionLevel = levelFor(player.server, ResourceLocation.tryParse(state.getString("dimensionKey")));
        if (missionLevel != null) clearMissionEntities(missionLevel,
                new BlockPos(state.getInt("originX"), state.getInt("originY"), state.getInt("originZ")), player);
    }

    private static void returnFromActiveMission(ServerPlayer player, CompoundTag active) {
        teleportToReturn(player, active.getString("returnDimension"), active.getDouble("returnX"),
                active.getDouble("returnY"), active.getDouble("returnZ"),
                active.getFloat("returnYaw"), active.getFloat("returnPitch"));
    }

    /**
     * The failed-return record uses short keys (dimension, x, y, z, yaw, pitch), unlike the return
     * fields in the active tag.
     */
    private static void returnAfterFailedRespawn(ServerPlayer player, CompoundTag returnState) {
        teleportToReturn(player, returnState.getString("dimension"), returnState.getDouble("x"),
                returnState.getDouble("y"), returnState.getDouble("z"),
                returnState.getFloat("yaw"), returnState.getFloat("pitch"));
    }

    /**
     * If the stored dimension cannot be resolved, the player is placed at the same coordinates in
     * the overworld.
     */
    private static void teleportToReturn(ServerPlayer player, String dimensionId,
                                         double x, double y, double z, float yRot, float xRot) {
        ServerLevel returnLevel = levelFor(player.server, ResourceLocation.tryParse(dimensionId));
        if (returnLevel == null) returnLevel = player.server.overworld();
        player.teleportTo(returnLevel, x, y, z, yRot, xRot);
    }

    /**
     * The cleanup box spans x from origin - 32 to origin + 112, y from -8 to +24 and z within ±20.
     * Only mobs and capsules tagged with this player's UUID are discarded, so other players'
     * instances and ordinary mobs are left alone.
     */
    private static void clearMissionEntities(ServerLevel level, BlockPos origin, ServerPlayer player) {
        AABB area = new AABB(origin.getX() - 32, origin.getY() - 8, origin.getZ() - 20,
                origin.getX() + 112, origin.getY() + 24, origin.getZ() + 20);
        for (Mob mob : level.getEntitiesOfClass(Mob.class, area)) {
            String owner = mob.getPersistentData().getString("arsenalMissionOwner");
            if (owner.equals(player.getUUID().toString())) mob.discard();
        }
        for (ItemEntity item : level.getEntitiesOfClass(ItemEntity.class, area)) {
            if (item.getPersistentData().getBoolean("arsenalAirSupplyCapsule")
                    && item.getPersistentData().getString("arsenalMissionOwner")
                            .equals(player.getUUID().toString())) {
                item.discard();
            }
        }
    }

    /**
     * Spawn size per mission type: exterminate spawns its quota plus a surplus, defense one wave's
     * quota, assassination a single target, survival twelve, and free roam none.
     */
    private static void spawnMissionWave(ServerLevel level, ServerPlayer owner, CompoundTag active, MissionNode node, long seed) {
        int count = switch (node.missionType()) {
            case EXTERMINATE -> active.getInt("target") + StarMapConfig.EXTERMINATE_INITIAL_SURPLUS;
            case DEFENSE -> StarMapConfig.DEFENSE_ENEMIES_PER_WAVE;
            case ASSASSINATION -> 1;
            case SURVIVAL -> 12;
            case FREE_ROAM -> 0;
        };
        if (count > 0) {
            spawnMissionEnemies(level, owner, active, node, seed, count);
        }
    }

    /**
     * Spawns mobs along a strip east of the origin, with x from origin + 16 to + 73 and z within
     * ±4. Assassination spawns iron golems. Otherwise every fifth mob (i = 0, 5, 10 and so on) is
     * a skeleton and the rest are zombies. The same seed gives the same placement.
     */
    private static void spawnMissionEnemies(ServerLevel level, ServerPlayer owner, CompoundTag active,
                                            MissionNode node, long seed, int count) {
        Random random = new Random(seed);
        BlockPos origin = new BlockPos(active.getInt("originX"), active.getInt("originY"), active.getInt("originZ"));
        for (int i = 0; i < count; i++) {
            EntityType<? extends Mob> type = node.missionType() == MissionType.ASSASSINATION
                    ? EntityType.IRON_GOLEM : (i % 5 == 0 ? EntityType.SKELETON : EntityType.ZOMBIE);
            Mob mob = type.create(level);
            // A null result from create skips that mob, so fewer than count may spawn.
            if (mob == null) continue;
            int spawnX = origin.getX() + 16 + random.nextInt(58);
            int spawnZ = origin.getZ() + random.nextInt(9) - 4;
            // Free-roam heights come from the generator's surface function for that column; room
            // missions use one block above the origin.
            int spawnY = node.environment() == MissionEnvironment.FREE_ROAM
                    ? StarMapRoomGenerator.surfaceY(active.getLong("missionSeed"),
                            node.tileset(), spawnX, spawnZ) + 1
                    : origin.getY() + 1;
            mob.moveTo(spawnX + 0.5D, spawnY, spawnZ + 0.5D, random.nextFloat() * 360.0F, 0.0F);
            // Kill counting, mob counting and cleanup all match on these owner and mission id
            // tags.
            mob.getPersistentData().putString("arsenalMissionOwner", owner.getUUID().toString());
            mob.getPersistentData().putString("arsenalMissionId", node.id());
            // Defense mobs also target iron golems, but the predicate limits this to this player's
            // reactor for this mission.
            if (node.missionType() == MissionType.DEFENSE) {
                mob.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(
                        mob,
                        IronGolem.class,
                        10,
                        true,
                        false,
                        candidate -> isMatchingDefenseReactor(candidate, owner, node.id())));
            }
            // Scaling is applied before the entity is added to the level.
            applyEnemyScaling(mob, active, node);
            level.addFreshEntity(mob);
            StatusEffectController.refreshOverhead(mob);
        }
    }

    /**
     * Scales a new mob from the mission's base level and current level. Health becomes base times
     * the multiplier: a 20-health zombie with multiplier 3 gets 60 and is healed to full. A shield
     * of 15% of base health times the shield multiplier is stored and given as absorption, for
     * example 20 × 0.15 × 2 = 6.
     */
    private static void applyEnemyScaling(Mob mob, CompoundTag active, MissionNode node) {
        int baseLevel = active.getInt("baseLevelMin");
        int currentLevel = active.getInt("currentEnemyLevel");
        mob.getPersistentData().putInt("arsenalEnemyLevel", currentLevel);
        mob.getPersistentData().putString("arsenalMissionRegion", node.planet());
        boolean steelPath = DifficultyMode.byName(active.getString("difficultyMode")) == DifficultyMode.STEEL_PATH;
        mob.getPersistentData().putBoolean("arsenalSteelPath", steelPath);
        // Base health is read before scaling and also sizes the shield. Without a health attribute
        // the current max health is used instead. Either way the value is at least 1.
        double baseHealth = mob.getAttribute(Attributes.MAX_HEALTH) == null
                ? Math.max(1.0D, mob.getMaxHealth())
                : Math.max(1.0D, mob.getAttribute(Attributes.MAX_HEALTH).getBaseValue());
        double healthMultiplier = MissionEnemyScaling.getHealthMultiplier(baseLevel, currentLevel, node.tileset());
        if (steelPath) healthMultiplier = MissionEnemyScaling.applySteelPathHealth(healthMultiplier);
        if (mob.getAttribute(Attributes.MAX_HEALTH) != null) {
            mob.getAttribute(Attributes.MAX_HEALTH).setBaseValue(Math.max(1.0D, baseHealth * healthMultiplier));
            mob.setHealth(mob.getMaxHealth());
        }
        if (mob.getAttribute(Attributes.ATTACK_DAMAGE) != null) {
            // Attack damage multiplies the mob's existing base value.
            mob.getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(mob.getAttribute(Attributes.ATTACK_DAMAGE).getBaseValue()
                    * MissionEnemyScaling.getDamageMultiplier(baseLevel, currentLevel));
        }
        if (mob.getAttribute(Attributes.ARMOR) != null) {
            double armorMultiplier = MissionEnemyScaling.getArmorMultiplier(baseLevel, currentLevel);
            if (steelPath) armorMultiplier = MissionEnemyScaling.applySteelPathArmor(armorMultiplier);
            double scaledArmor = Math.max(0.0D, mob.getAttribute(Attributes.ARMOR).getBaseValue() * armorMultiplier);
            mob.getPersistentData().putDouble("arsenalArmor", scaledArmor);
            // The scaled armor lives only in the arsenalArmor persistent value; vanilla armor is
            // set to zero.
            mob.getAttribute(Attributes.ARMOR).setBaseValue(0.0D);
        }
        double shieldMultiplier = MissionEnemyScaling.getShieldMultiplier(baseLevel, currentLevel, node.tileset());
        if (steelPath) shieldMultiplier = MissionEnemyScaling.applySteelPathShield(shieldMultiplier);
        float scaledShield = (float) Math.max(0.0D, baseHealth * 0.15D * shieldMultiplier);
        mob.getPersistentData().putDouble("arsenalMaxShield", scaledShield);
        mob.setAbsorptionAmount(scaledShield);
    }

    /**
     * Counts mobs owned by this player in a box like the cleanup box but twice as deep in z (±40),
     * whatever their mission id.
     */
    private static int missionMobCount(ServerLevel level, ServerPlayer owner, CompoundTag active) {
        BlockPos origin = new BlockPos(active.getInt("originX"), active.getInt("originY"), active.getInt("originZ"));
        AABB area = new AABB(origin.getX() - 32, origin.getY() - 8, origin.getZ() - 40,
                origin.getX() + 112, origin.getY() + 24, origin.getZ() + 40);
        return level.getEntitiesOfClass(Mob.class, area, mob -> owner.getUUID().toString()
                .equals(mob.getPersistentData().getString("arsenalMissionOwner"))).size();
    }

    /**
     * Places an iron golem with no AI, persistence, a visible name and glowing at the objective,
     * to act as the reactor. Its UUID is recorded only if the level accepted the entity. Otherwise
     * findDefenseReactor falls back to searching by tags.
     */
    private static void spawnDefenseReactor(ServerLevel level, ServerPlayer owner, CompoundTag active, MissionNode node) {
        IronGolem reactor = EntityType.IRON_GOLEM.create(level);
        if (reactor == null) return;
        BlockPos spawn = new BlockPos(
                active.getInt("objectiveX"), active.getInt("objectiveY"), active.getInt("objectiveZ"));
        reactor.moveTo(spawn.getX() + 0.5D, spawn.getY(), spawn.getZ() + 0.5D, 0.0F, 0.0F);
        reactor.setNoAi(true);
        reactor.setPersistenceRequired();
        reactor.setCustomName(Component.literal("DEFENSE REACTOR"));
        reactor.setCustomNameVisible(true);
        reactor.setGlowingTag(true);
        reactor.getPersistentData().putBoolean("arsenalDefenseReactor", true);
        reactor.getPersistentData().putString("arsenalMissionOwner", owner.getUUID().toString());
        reactor.getPersistentData().putString("arsenalMissionId", node.id());
        if (reactor.getAttribute(Attributes.MAX_HEALTH) != null) {
            reactor.getAttribute(Attributes.MAX_HEALTH).setBaseValue(StarMapConfig.DEFENSE_OBJECTIVE_HEALTH);
        }
        reactor.setHealth(StarMapConfig.DEFENSE_OBJECTIVE_HEALTH);
        if (level.addFreshEntity(reactor)) active.putUUID("objectiveEntityId", reactor.getUUID());
    }

    /**
     * Returns false when the reactor is gone or dead, which makes updateMission fail the mission.
     * Otherwise the reactor is pinned to the objective block centre with zero velocity, healed on
     * regen ticks, and its health copied to the tag rounded up, so 37.2 becomes 38.
     */
    private static boolean updateDefenseReactor(ServerLevel level, ServerPlayer owner, CompoundTag active) {
        IronGolem reactor = findDefenseReactor(level, owner, active);
        if (reactor == null || !reactor.isAlive()) {
            active.putInt("objectiveHealth", 0);
            return false;
        }
        BlockPos objective = new BlockPos(
                active.getInt("objectiveX"), active.getInt("objectiveY"), active.getInt("objectiveZ"));
        reactor.setPos(objective.getX() + 0.5D, objective.getY(), objective.getZ() + 0.5D);
        reactor.setDeltaMovement(0.0D, 0.0D, 0.0D);
        // updateMission calls this only on multiples of 20, so healing happens on ticks divisible
        // by both 20 and the regen interval.
        if (owner.server.getTickCount() % StarMapConfig.DEFENSE_REACTOR_REGEN_INTERVAL_TICKS == 0 && reactor.getHealth() < reactor.getMaxHealth()) {
            reactor.heal(StarMapConfig.DEFENSE_REACTOR_REGEN_AMOUNT);
        }
        active.putInt("objectiveHealth", Math.max(0, (int) Math.ceil(reactor.getHealth())));
        active.putInt("objectiveMaxHealth", Math.max(1, (int) Math.ceil(reactor.getMaxHealth())));
        return true;
    }

    /**
     * Tries the stored UUID first. If that entity is missing or does not match, it searches 8
     * blocks around the objective for a matching reactor and stores the first one's UUID.
     */
    private static IronGolem findDefenseReactor(ServerLevel level, ServerPlayer owner, CompoundTag active) {
        if (active.hasUUID("objectiveEntityId")) {
            Entity entity = level.getEntity(active.getUUID("objectiveEntityId"));
            if (entity instanceof IronGolem reactor
                    && isMatchingDefenseReactor(reactor, owner, active.getString("missionId"))) {
                return reactor;
            }
        }
        BlockPos objective = new BlockPos(
                active.getInt("objectiveX"), active.getInt("objectiveY"), active.getInt("objectiveZ"));
        AABB search = new AABB(objective).inflate(8.0D);
        List<IronGolem> reactors = level.getEntitiesOfClass(IronGolem.class, search,
                candidate -> isMatchingDefenseReactor(candidate, owner, active.getString("missionId")));
        if (reactors.isEmpty()) return null;
        IronGolem reactor = reactors.getFirst();
        active.putUUID("objectiveEntityId", reactor.getUUID());
        return reactor;
    }

    /**
     * A reactor matches only if it is tagged as one and carries both this owner's UUID and this
     * mission id.
     */
    private static boolean isMatchingDefenseReactor(LivingEntity candidate, ServerPlayer owner, String missionId) {
        return isDefenseReactor(candidate)
                && owner.getUUID().toString().equals(candidate.getPersistentData().getString("arsenalMissionOwner"))
                && missionId.equals(candidate.getPersistentData().getString("arsenalMissionId"));
    }

    private static boolean isDefenseReactor(LivingEntity candidate) {
        // Returns false for null.
        return candidate != null && candidate.getPersistentData().getBoolean("arsenalDefenseReactor");
    }

    /**
     * Drops a marked capsule at the killed enemy, 0.4 blocks above its position, with the default
     * pickup delay. isMissionAirSupplyCapsule and collectAirSupplyCapsule check its marker, owner
     * and mission id. Nothing spawns if the enemy is not in a server level.
     */
    private static void spawnAirSupplyCapsule(ServerPlayer owner, CompoundTag active, LivingEntity source) {
        if (!(source.level() instanceof ServerLevel level)) return;
        ItemEntity capsule = new ItemEntity(
                level,
                source.getX(),
                source.getY() + 0.4D,
                source.getZ(),
                new ItemStack(ArsenalRegistries.AIR_SUPPLY_CAPSULE.get()));
        capsule.setDefaultPickUpDelay();
        capsule.setGlowingTag(true);
        capsule.setCustomName(Component.literal("AIR SUPPLY CAPSULE"));
        capsule.setCustomNameVisible(true);
        capsule.getPersistentData().putBoolean("arsenalAirSupplyCapsule", true);
        capsule.getPersistentData().putString("arsenalMissionOwner", owner.getUUID().toString());
        capsule.getPersistentData().putString("arsenalMissionId", active.getString("missionId"));
        level.addFreshEntity(capsule);
    }

    // Drains one unit every 40 ticks, catching up on any intervals that were missed
    private static void drainSurvivalAirSupply(int currentTick, CompoundTag active) {
        // A schedule of zero or less counts as unset. The next drain is then scheduled one
        // interval ahead and nothing drains now.
        int schedule = active.getInt("nextAirSupplyDrainTick");
        if (schedule <= 0) {
            active.putInt("nextAirSupplyDrainTick", currentTick + StarMapConfig.SURVIVAL_AIR_DRAIN_INTERVAL_TICKS);
            return;
        }
        if (currentTick < schedule) return;
        // Example with an interval of 40: schedule 1000 and current tick 1085 give 1 + 85 / 40 = 3
        // units, and the next drain moves to 1000 + 3 × 40 = 1120, which keeps the original
        // cadence.
        int dueUnits = 1 + ((currentTick - schedule) / StarMapConfig.SURVIVAL_AIR_DRAIN_INTERVAL_TICKS);
        SurvivalAirSupply.State updated = SurvivalAirSupply.drain(
                active.getInt("lifeSupport"), active.getInt("airSupplyReserve"), dueUnits);
        active.putInt("lifeSupport", updated.air());
        active.putInt("airSupplyReserve", updated.reserve());
        active.putInt("nextAirSupplyDrainTick", schedule + dueUnits * StarMapConfig.SURVIVAL_AIR_DRAIN_INTERVAL_TICKS);
    }

    /**
     * One reward per listed planet. Any other name gives null, in which case claimPlanetRewards
     * only marks the claim.
     */
    private static UpgradeRewardType planetReward(String planet) {
        return switch (planet) {
            case "Mercury" -> UpgradeRewardType.EXILUS_WEAPON_ADAPTER_BLUEPRINT;
            case "Venus" -> UpgradeRewardType.FORMA;
            case "Mars" -> UpgradeRewardType.EXILUS_FRAME_ADAPTER_BLUEPRINT;
            case "Jupiter" -> UpgradeRewardType.CAPACITY_CORE_BLUEPRINT;
            case "Saturn" -> UpgradeRewardType.EXILUS_WEAPON_ADAPTER;
            case "Uranus" -> UpgradeRewardType.EXILUS_FRAME_ADAPTER;
            case "Sedna" -> UpgradeRewardType.CAPACITY_CORE;
            default -> null;
        };
    }

    /**
     * HUD line for the active mission. Once extraction is unlocked the text is MOVE TO EXTRACTION,
     * except for defense before its objective completes, which shows the defend-or-extract choice
     * with the wave and reactor health.
     */
    private static String objectiveText(MissionNode node, CompoundTag active) {
        if (active.getBoolean("extractionUnlocked")) {
            if (node.missionType() == MissionType.DEFENSE && !active.getBoolean("objectiveComplete")) {
                return "DEFEND OR EXTRACT  WAVE: " + active.getInt("wave")
                        + "  REACTOR: " + active.getInt("objectiveHealth")
                        + " / " + active.getInt("objectiveMaxHealth");
            }
            return "MOVE TO EXTRACTION";
        }
        return switch (node.missionType()) {
            case EXTERMINATE -> "KILL ENEMIES: " + active.getInt("progress") + " / " + active.getInt("target");
            case DEFENSE -> "DEFEND THE REACTOR  WAVE: " + active.getInt("wave")
                    + "  REACTOR: " + active.getInt("objectiveHealth")
                    + " / " + active.getInt("objectiveMaxHealth");
            case ASSASSINATION -> "ELIMINATE TARGET";
            // Survival time uses the stored elapsedTicks, so it reflects the last updateMission or
            // buildState call.
            case SURVIVAL -> "SURVIVE: " + formatTime(elapsedTicks(active))
                    + "  AIR SUPPLY: " + active.getInt("lifeSupport") + "%"
                    + "  CAPSULE RESERVE: " + active.getInt("airSupplyReserve") + "%";
            case FREE_ROAM -> "";
        };
    }

    /**
     * Negative values read as zero.
     */
    private static long elapsedTicks(CompoundTag active) {
        return Math.max(0L, active.getLong("elapsedTicks"));
    }

    /**
     * Minutes and seconds, zero-padded. At 20 ticks per second, 2500 ticks is 125 seconds, shown
     * as 02:05.
     */
    private static String formatTime(long ticks) {
        long seconds = ticks / WarframeStatusMechanics.TICKS_PER_SECOND;
        return String.format("%02d:%02d", seconds / 60L, seconds % 60L);
    }

    /**
     * Returns null for a null id or for a dimension the server has not loaded; callers treat null
     * as missing.
     */
    private static ServerLevel levelFor(MinecraftServer server, ResourceLocation id) {
        if (id == null) return null;
        return server.getLevel(ResourceKey.create(Registries.DIMENSION, id));
    }

    /**
     * Rebuilds the entire state, including the full node list, on every call.
     */
    private static void sync(ServerPlayer player, boolean open) {
        PacketDistributor.sendToPlayer(player, new StarMapStatePacket(buildState(player), open));
    }

    /**
     * Errors go to the client in a separate error packet, not inside the state packet.
     */
    private static void reject(ServerPlayer player, String message) {
        PacketDistributor.sendToPlayer(player, new ArsenalErrorPacket(message));
    }
}
