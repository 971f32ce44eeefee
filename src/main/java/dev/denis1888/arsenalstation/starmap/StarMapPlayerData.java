/*
 * Keeps each player's star-map progress in one NBT compound attached to the player: completed
 * nodes per difficulty, the active and pending missions, a saved return point after a failed
 * mission, queued rewards, one-time reward flags and the preferred difficulty. Callers take a copy
 * with get, change it through the static helpers, then write it back with set. Writes are lost
 * unless set is called afterwards. The list helpers assume normalize has already run, because
 * getList on an absent key hands back a detached empty list, so additions to it would not be
 * stored.
 */
package dev.denis1888.arsenalstation.starmap;

import dev.denis1888.arsenalstation.registry.ArsenalRegistries;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerPlayer;

/**
 * Static helpers only; every method reads or writes a CompoundTag passed in by the caller and
 * keeps no state of its own.
 */
public final class StarMapPlayerData {
    private static final String COMPLETED_NORMAL = "completedNormalNodes";
    private static final String COMPLETED_STEEL = "completedSteelPathNodes";
    private static final String ACTIVE = "activeMission";
    private static final String PENDING = "pendingMission";
    private static final String CLAIMED_PLANETS = "claimedPlanetCompletionRewards";
    private static final String PENDING_REWARDS = "pendingRewards";
    private static final String CLAIMED_FIRST_PLANET = "claimedFirstPlanetReward";
    private static final String CLAIMED_STAR_MAP = "claimedStarMapCompletionReward";
    private static final String CLAIMED_STEEL_UNLOCK = "claimedSteelPathUnlockReward";
    private static final String FAILED_MISSION_RETURN = "failedMissionReturn";
    private static final String PREFERRED_DIFFICULTY = "preferredDifficultyMode";

    private StarMapPlayerData() {
    }

    /**
     * Returns a copy, so edits to the result do nothing to the player until they are passed to
     * set.
     */
    public static CompoundTag get(ServerPlayer player) {
        return player.getData(ArsenalRegistries.STAR_MAP_DATA.get()).copy();
    }

    /**
     * Normalizes the caller's tag in place, then stores a copy, so later edits to the caller's tag
     * are not seen by the player.
     */
    public static void set(ServerPlayer player, CompoundTag data) {
        normalize(data);
        player.setData(ArsenalRegistries.STAR_MAP_DATA.get(), data.copy());
    }

    public static CompoundTag createDefault() {
        CompoundTag data = new CompoundTag();
        normalize(data);
        return data;
    }

    /**
     * Adds the four lists and the difficulty string only where they are absent or of the wrong
     * type. It leaves existing entries, the mission compounds and the claim flags as they are, so
     * running it again changes nothing.
     */
    public static void normalize(CompoundTag data) {
        if (!data.contains(COMPLETED_NORMAL, Tag.TAG_LIST)) data.put(COMPLETED_NORMAL, new ListTag());
        if (!data.contains(COMPLETED_STEEL, Tag.TAG_LIST)) data.put(COMPLETED_STEEL, new ListTag());
        if (!data.contains(CLAIMED_PLANETS, Tag.TAG_LIST)) data.put(CLAIMED_PLANETS, new ListTag());
        if (!data.contains(PENDING_REWARDS, Tag.TAG_LIST)) data.put(PENDING_REWARDS, new ListTag());
        if (!data.contains(PREFERRED_DIFFICULTY, Tag.TAG_STRING))
            data.putString(PREFERRED_DIFFICULTY, DifficultyMode.NORMAL.name());
    }

    /**
     * Only STEEL_PATH reads the steel list; any other mode, including null, reads the normal list.
     */
    public static boolean isCompleted(CompoundTag data, String nodeId, DifficultyMode mode) {
        return contains(list(data, mode), nodeId);
    }

    /**
     * Skips ids already present, so marking a node twice leaves a single entry.
     */
    public static void markCompleted(CompoundTag data, String nodeId, DifficultyMode mode) {
        ListTag list = list(data, mode);
        if (!contains(list, nodeId)) list.add(StringTag.valueOf(nodeId));
    }

    public static boolean isPlanetRewardClaimed(CompoundTag data, String id) {
        return contains(data.getList(CLAIMED_PLANETS, Tag.TAG_STRING), id);
    }

    public static void markPlanetRewardClaimed(CompoundTag data, String id) {
        ListTag list = data.getList(CLAIMED_PLANETS, Tag.TAG_STRING);
        if (!contains(list, id)) list.add(StringTag.valueOf(id));
    }

    /**
     * Only nodes whose mission type has an objective are checked, and the result is true when
     * there are none.
     */
    public static boolean allNormalNodesCompleted(CompoundTag data) {
        for (MissionNode node : StarMapMissions.all()) {
            if (node.missionType().hasObjective()
                    && !isCompleted(data, node.id(), DifficultyMode.NORMAL)) return false;
        }
        return true;
    }

    /**
     * Steel Path first needs every normal objective node done. After that, a node's requirements
     * are always checked against normal completions, whatever mode is asked for.
     */
    public static boolean isUnlocked(CompoundTag data, MissionNode node, DifficultyMode mode) {
        if (mode == DifficultyMode.STEEL_PATH && !allNormalNodesCompleted(data)) return false;
        if (node.unlockRequirements().isEmpty()) return true;
        for (String required : node.unlockRequirements()) {
            if (!isCompleted(data, required, DifficultyMode.NORMAL)) return false;
        }
        return true;
    }

    public static CompoundTag active(CompoundTag data) {
        return data.getCompound(ACTIVE);
    }

    /**
     * Starting an active mission uses up the pending one, so the two are never left in place
     * together by this call.
     */
    public static void setActive(CompoundTag data, CompoundTag active) {
        data.put(ACTIVE, active);
        data.remove(PENDING);
    }

    public static void clearActive(CompoundTag data) {
        data.remove(ACTIVE);
    }

    public static CompoundTag pending(CompoundTag data) {
        return data.getCompound(PENDING);
    }

    public static void setPending(CompoundTag data, CompoundTag pending) {
        data.put(PENDING, pending);
    }

    public static void clearPending(CompoundTag data) {
        data.remove(PENDING);
    }

    public static void clearMissionState(CompoundTag data) {
        clearActive(data);
        clearPending(data);
    }

    public static DifficultyMode preferredDifficulty(CompoundTag data) {
        return DifficultyMode.byName(data.getString(PREFERRED_DIFFICULTY));
    }

    /**
     * A null mode is stored as NORMAL, so the stored string is always a real mode name.
     */
    public static void setPreferredDifficulty(CompoundTag data, DifficultyMode mode) {
        data.putString(
                PREFERRED_DIFFICULTY,
                mode == null ? DifficultyMode.NORMAL.name() : mode.name());
    }

    /**
     * Works on the active mission compound, not the whole player data. A missing or negative count
     * counts as 0, so the first kill stores 1.
     */
    public static void recordKill(CompoundTag active) {
        active.putInt("enemiesKilled", Math.max(0, active.getInt("enemiesKilled")) + 1);
    }

    public static void recordDamage(CompoundTag active, double amount) {
        // NaN, infinite, zero and negative amounts are ignored. A stored total of -3 is treated as
        // 0, so adding 2.5 gives 2.5.
        if (!Double.isFinite(amount) || amount <= 0.0D) return;
        active.putDouble(
                "damageDealt", Math.max(0.0D, active.getDouble("damageDealt")) + amount);
    }

    /**
     * Pickups merge by item id. If 5 of an item are already stored, picking up 3 more updates that
     * entry to 8 rather than adding a second one.
     */
    public static void recordPickup(CompoundTag active, String itemId, int amount) {
        if (itemId == null || itemId.isBlank() || amount <= 0) return;
        ListTag pickups;
        if (active.contains("pickups", Tag.TAG_LIST)) {
            pickups = active.getList("pickups", Tag.TAG_COMPOUND);
        } else {
            pickups = new ListTag();
            active.put("pickups", pickups);
        }
        for (int i = 0; i < pickups.size(); i++) {
            CompoundTag pickup = pickups.getCompound(i);
            if (!itemId.equals(pickup.getString("itemId"))) continue;
            pickup.putInt("amount", Math.max(0, pickup.getInt("amount")) + amount);
            return;
        }
        CompoundTag pickup = new CompoundTag();
        pickup.putString("itemId", itemId);
        pickup.putInt("amount", amount);
        pickups.add(pickup);
    }

    /**
     * The return point is saved only if a mission was active; missing return fields are read as 0
     * or the empty string. Active and pending are cleared in every case.
     */
    public static void failActiveMissionOnDeath(CompoundTag data) {
        CompoundTag active = active(data);
        if (!active.isEmpty()) {
            CompoundTag returnState = new CompoundTag();
            returnState.putString("dimension", active.getString("returnDimension"));
            returnState.putDouble("x", active.getDouble("returnX"));
            returnState.putDouble("y", active.getDouble("returnY"));
            returnState.putDouble("z", active.getDouble("returnZ"));
            returnState.putFloat("yaw", active.getFloat("returnYaw"));
            returnState.putFloat("pitch", active.getFloat("returnPitch"));
            data.put(FAILED_MISSION_RETURN, returnState);
        }
        clearMissionState(data);
    }

    public static CompoundTag failedMissionReturn(CompoundTag data) {
        return data.getCompound(FAILED_MISSION_RETURN);
    }

    public static void clearFailedMissionReturn(CompoundTag data) {
        data.remove(FAILED_MISSION_RETURN);
    }

    public static ListTag pendingRewards(CompoundTag data) {
        return data.getList(PENDING_REWARDS, Tag.TAG_COMPOUND);
    }

    /**
     * Nothing is checked, so duplicate or non-positive rewards are appended as they are.
     */
    public static void addPendingReward(
            CompoundTag data, String itemId, int amount, String source) {
        CompoundTag reward = new CompoundTag();
        reward.putString("itemId", itemId);
        reward.putInt("amount", amount);
        reward.putString("source", source);
        pendingRewards(data).add(reward);
    }

    public static void clearPendingRewards(CompoundTag data) {
        // Puts a fresh empty list in place, which also restores the entry if it had gone missing.
        data.put(PENDING_REWARDS, new ListTag());
    }

    public static boolean claimedFirstPlanet(CompoundTag data) {
        return data.getBoolean(CLAIMED_FIRST_PLANET);
    }

    public static void markFirstPlanetClaimed(CompoundTag data) {
        data.putBoolean(CLAIMED_FIRST_PLANET, true);
    }

    public static boolean claimedStarMapCompletion(CompoundTag data) {
        return data.getBoolean(CLAIMED_STAR_MAP);
    }

    public static void markStarMapCompletionClaimed(CompoundTag data) {
        data.putBoolean(CLAIMED_STAR_MAP, true);
    }

    public static boolean claimedSteelPathUnlock(CompoundTag data) {
        return data.getBoolean(CLAIMED_STEEL_UNLOCK);
    }

    public static void markSteelPathUnlockClaimed(CompoundTag data) {
        data.putBoolean(CLAIMED_STEEL_UNLOCK, true);
    }

    private static ListTag list(CompoundTag data, DifficultyMode mode) {
        return data.getList(
                mode == DifficultyMode.STEEL_PATH ? COMPLETED_STEEL : COMPLETED_NORMAL,
                Tag.TAG_STRING);
    }

    /**
     * The id must not be null. Entries that are not strings read as the empty string and so only
     * match an empty id.
     */
    private static boolean contains(ListTag list, String id) {
        for (int i = 0; i < list.size(); i++) {
            if (id.equals(list.getString(i))) return true;
        }
        return false;
    }
}
