/*
 * Runs star-map missions end to end in one launched world, driving StarMapServer through clicks on
 * rendered frames, action packets sent straight to handleAction, and debug commands. Before each
 * test the player's star-map, arsenal inventory and frame data, every inventory slot, the selected
 * slot and the position are copied. The star-map data is then reset to defaults and the player
 * made invulnerable. After each test the player is respawned if dead, any active mission is left,
 * and all copies are written back. Mission state is read from the star-map tag: a pending tag
 * after start, an active tag once deploy has waited 100 ticks, and a pendingRewards list of itemId
 * and source pairs. Enemies are found by an owner UUID in their persistent data and killed with
 * one huge player attack.
 */
package dev.denis1888.arsenalstation.starmap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.denis1888.arsenalstation.client.gui.starmap.MissionHudState;
import dev.denis1888.arsenalstation.client.gui.starmap.MissionRewardScreen;
import dev.denis1888.arsenalstation.data.arsenal.ArsenalInventory;
import dev.denis1888.arsenalstation.networking.starmap.StarMapActionPacket;
import dev.denis1888.arsenalstation.registry.ArsenalRegistries;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.Launcher;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// Jobs 26-32 through the start and StarMapServer. The world is shared: the player's data, inventory and screen are restored.
class StarMapMissionJobsTest {
    /**
     * Holds copies in a fixed order (star map, inventory, frame) that restore reads back by index
     * 0-2. JUnit's default per-test instance keeps the list fresh for each test.
     */
    private final List<CompoundTag> saved = new ArrayList<>();
    private final List<ItemStack> savedInventory = new ArrayList<>();
    private int savedSlot;
    /**
     * x, y and z, used to teleport the player back into the overworld at the same spot.
     */
    private double[] savedPos;

    @BeforeEach
    void save() {
        Launcher.boot();
        // copy() takes a deep copy of the tag, so changes the test makes do not reach the saved
        // state.
        saved.add(player().getData(ArsenalRegistries.STAR_MAP_DATA.get()).copy());
        saved.add(player().getData(ArsenalRegistries.INVENTORY_DATA.get()).copy());
        saved.add(player().getData(ArsenalRegistries.FRAME_DATA.get()).copy());
        savedSlot = player().getInventory().selected;
        savedPos = new double[] {player().getX(), player().getY(), player().getZ()};
        // Covers every slot of the inventory container, not just the hotbar, because tests clear
        // and refill it.
        for (int i = 0; i < player().getInventory().getContainerSize(); i++) savedInventory.add(player().getInventory().getItem(i).copy());
        // Defaults clear any completions from earlier runs, so locks and first-clear rewards
        // behave as on a new save.
        StarMapPlayerData.set(player(), StarMapPlayerData.createDefault());
        player().getAbilities().invulnerable = true; // mission enemies attack: only the death test lets them kill
        Minecraft.getInstance().setScreen(null);
    }

    @AfterEach
    void restore() {
        // Respawns first, so the steps that follow work on a living player.
        if (!player().isAlive()) Launcher.run("respawn");
        // Ends any mission a test left running; leave needs no mission id.
        if (!active().isEmpty()) act("leave", "", "NORMAL");
        ServerPlayer player = player();
        player.getAbilities().invulnerable = false;
        // Uses the overworld level explicitly because the player may still stand in a mission
        // dimension.
        player.teleportTo(player.server.overworld(), savedPos[0], savedPos[1], savedPos[2], 0, 0);
        player.setData(ArsenalRegistries.STAR_MAP_DATA.get(), saved.get(0));
        player.setData(ArsenalRegistries.INVENTORY_DATA.get(), saved.get(1));
        player.setData(ArsenalRegistries.FRAME_DATA.get(), saved.get(2));
        for (int i = 0; i < savedInventory.size(); i++) player.getInventory().setItem(i, savedInventory.get(i));
        player.getInventory().selected = savedSlot;
        Minecraft.getInstance().setScreen(null);
        Launcher.run("tick");
    }

    // Jobs 26-29, 31: Arsenal STAR MAP, pan, Earth, hover and pick Mantle, BEGIN then CANCEL, BEGIN; deploy among
    // level-scaled enemies, HUD, kill 30, walk to the extraction, rewards, reward screen, CONTINUE.
    @Test
    void exterminateFromTheArsenalStarMapToTheRewardScreen() {
        Launcher.run("key Z");
        Launcher.run("tick");
        // Clicks 4 right and 4 down of the label's reported position.
        click(at(Launcher.run("frame"), "STAR MAP"), 4, 4);
        String frame = Launcher.run("frame");
        // STEEL LOCKED confirms the fresh defaults: steel path is not yet unlocked.
        assertTrue(frame.contains("STEEL LOCKED"), frame);
        int[] earth = at(frame, "EARTH");
        Launcher.run("drag 900 500 860 480");
        Launcher.run("tick 10");
        // After the drag and ten ticks, EARTH must no longer be drawn at its old coordinates,
        // which shows the view moved.
        assertFalse(Launcher.run("frame").contains("EARTH  @" + earth[0] + "," + earth[1]), "the map pans");
        click(at(Launcher.run("frame"), "EARTH"), 15, -12);
        Launcher.run("tick 20");
        int[] mantle = at(Launcher.run("frame"), "MANTLE");
        // Hovers the same point that is clicked next, 18 right and 12 up of the label, so the
        // hover card must appear.
        Launcher.run("move " + (mantle[0] + 18) + " " + (mantle[1] - 12));
        assertTrue(Launcher.run("frame").contains("Eliminate all enemies"), "hover card");
        click(mantle, 18, -12);
        click(at(Launcher.run("frame"), "BEGIN MISSION"), 10, 3);
        frame = Launcher.run("frame");
        // The countdown starts at 5; CANCEL must then clear the pending mission.
        assertTrue(frame.contains("DEPLOYING IN  5"), frame);
        click(at(frame, "CANCEL"), 10, 3);
        assertTrue(pending().isEmpty());
        Launcher.run("tick 5");
        click(at(Launcher.run("frame"), "MANTLE"), 18, -12);
        click(at(Launcher.run("frame"), "BEGIN MISSION"), 10, 3);
        // 100 ticks cover the countdown and the move into the mission dimension.
        Launcher.run("tick 100");

        assertEquals("arsenal_station:starmap/earth_mantle", dimension());
        List<Mob> enemies = missionMobs();
        // 38 enemies spawn at level 1 on normal, while the HUD asks for only 30 kills.
        assertEquals(38, enemies.size());
        assertTrue(enemies.stream().allMatch(mob -> mob.getPersistentData().getInt("arsenalEnemyLevel") == 1));
        assertNull(Minecraft.getInstance().screen, "deploying closes the star map");
        assertTrue(Launcher.run("frame").contains("KILL ENEMIES: 0 / 30"));
        // Counted before the kills so the reward check below can require exactly one more
        // fragment.
        int fragments = ArsenalInventory.count(player(), ArsenalRegistries.UPGRADE_FRAGMENT.get());
        enemies.stream().limit(30).forEach(StarMapMissionJobsTest::kill);
        // One tick lets the objective and HUD update after the 30th kill.
        Launcher.run("tick");
        assertTrue(Launcher.run("frame").contains("MOVE TO EXTRACTION"));
        walkTo("extraction");
        assertEquals("minecraft:overworld", dimension());
        assertTrue(StarMapPlayerData.isCompleted(StarMapPlayerData.get(player()), "earth_mantle", DifficultyMode.NORMAL));
        assertTrue(rewards().contains("arsenal_station:kuva NORMAL_EXTERMINATE_COMPLETION"), rewards().toString());
        assertEquals(fragments + 1, ArsenalInventory.count(player(), ArsenalRegistries.UPGRADE_FRAGMENT.get()));
        // Ten ticks give the reward screen time to open on the client.
        Launcher.run("tick 10");
        frame = Launcher.run("frame");
        assertTrue(Minecraft.getInstance().screen instanceof MissionRewardScreen && frame.contains("MISSION COMPLETE"), frame);
        click(at(frame, "CONTINUE"), 20, 3);
        assertNull(Minecraft.getInstance().screen);
        // CONTINUE empties the pending reward list as well as closing the screen.
        assertTrue(rewards().isEmpty());
    }

    // Unlock rule, assassination and its extras; the planet reward comes though the planet's free roam (no objective)
    // was never done.
    @Test
    void assassinationUnlocksAfterItsRequirementAndPaysThePlanetReward() {
        act("start", "mercury_tolstoj", "NORMAL");
        // A locked node is refused without error: start just leaves pending empty.
        assertTrue(pending().isEmpty(), "locked until earth_mantle is done");
        for (String node : List.of("earth_mantle", "mercury_tolstoj_defense", "mercury_tolstoj_survival",
                "mercury_tolstoj_exterminate", "mercury_tolstoj_spaceship")) {
            // Completes earth_mantle and the planet's other objective nodes, but not the free
            // roam.
            Launcher.run("/arsenal_debug_complete_node " + node);
        }
        deploy("mercury_tolstoj", "NORMAL");
        List<Mob> target = missionMobs();
        assertTrue(target.size() == 1 && target.getFirst() instanceof IronGolem);
        // The debug command refuses while the target lives, so the kill below is what completes
        // the objective.
        assertTrue(Launcher.run("/arsenal_debug_complete_objective").contains("Objective is not complete."));
        kill(target.getFirst());
        // Extract is sent as an action here instead of walking to the extraction point.
        act("extract", "", "NORMAL");
        assertTrue(active().isEmpty());
        assertTrue(rewards().containsAll(List.of("arsenal_station:riven_sliver NORMAL_ASSASSINATION_COMPLETION",
                "arsenal_station:capacity_core_fragment FIRST_CLEAR_BONUS",
                "arsenal_station:exilus_weapon_adapter_blueprint PLANET_COMPLETION_MERCURY",
                "arsenal_station:forma_blueprint FIRST_PLANET_COMPLETION")), rewards().toString());
    }

    // Steel path refused until every normal node is done; then level +100 enemies whose drops are doubled, and the first
    // finish pays the star-map completion and steel path unlock rewards.
    @Test
    void steelPathIsRefusedUntilUnlockedThenPaysItsRewards() {
        act("start", "earth_mantle", "STEEL_PATH");
        assertTrue(pending().isEmpty());
        // buildState reports the lock, matching the refused start above.
        assertFalse(StarMapServer.buildState(player()).getBoolean("steelPathUnlocked"));
        Launcher.run("/arsenal_debug_unlock_steel_path");
        deploy("earth_mantle", "STEEL_PATH");
        List<Mob> enemies = missionMobs();
        // Level 101 is the normal level 1 plus 100, and the scaled health must exceed 20.
        assertTrue(enemies.stream().allMatch(mob -> mob.getPersistentData().getInt("arsenalEnemyLevel") == 101
                && mob.getMaxHealth() > 20.0F));
        List<ItemEntity> drops = new ArrayList<>(List.of(new ItemEntity(player().level(), 0, 0, 0, new ItemStack(Items.IRON_SWORD))));
        // Posts the drops event directly with a one-sword list; the mission's handler must double
        // it to two swords.
        NeoForge.EVENT_BUS.post(new LivingDropsEvent(enemies.getFirst(), player().damageSources().playerAttack(player()), drops, true));
        assertEquals(2, drops.stream().filter(drop -> drop.getItem().is(Items.IRON_SWORD)).count());
        AABB around = player().getBoundingBox().inflate(120);
        // Clears loose items within 120 blocks first, so any item found afterwards came from these
        // kills.
        player().level().getEntitiesOfClass(ItemEntity.class, around).forEach(ItemEntity::discard);
        enemies.forEach(StarMapMissionJobsTest::kill);
        assertFalse(player().level().getEntitiesOfClass(ItemEntity.class, around).isEmpty(), "region resources and mods drop");
        walkTo("extraction");
        assertTrue(StarMapPlayerData.isCompleted(StarMapPlayerData.get(player()), "earth_mantle", DifficultyMode.STEEL_PATH));
        assertTrue(rewards().containsAll(List.of("arsenal_station:capacity_core STAR_MAP_COMPLETION",
                "arsenal_station:forma STEEL_PATH_UNLOCK", "arsenal_station:upgrade_fragment STEEL_PATH_EXTERMINATE_COMPLETION")),
                rewards().toString());
    }

    // Survival: air drains, a kill's capsule refills it, a rotation pays and completes it; at zero air the mission fails.
    @Test
    void survivalAirCapsulesRotationsAndFailure() {
        deploy("earth_mantle_survival", "NORMAL");
        act("start", "earth_mantle", "NORMAL");
        // While earth_mantle_survival is active, a second start leaves pending empty.
        assertTrue(pending().isEmpty(), "no second mission while one is active");
        Launcher.run("tick 400");
        // After 400 ticks life support reads exactly 90.
        assertEquals(90, active().getInt("lifeSupport"));
        // Up to three rounds of killing every enemy, waiting 600 ticks for more whenever no air
        // capsule has dropped.
        for (int round = 0; round < 3 && capsules().isEmpty(); round++) {
            missionMobs().forEach(StarMapMissionJobsTest::kill);
            if (capsules().isEmpty()) Launcher.run("tick 600");
        }
        ItemEntity capsule = capsules().getFirst();
        int air = active().getInt("lifeSupport");
        player().teleportTo(capsule.getX(), capsule.getY(), capsule.getZ());
        // Twelve ticks at the capsule let it be picked up and counted.
        Launcher.run("tick 12");
        assertTrue(active().getInt("lifeSupport") > air && active().getInt("airSupplyCapsulesCollected") >= 1);

        // Moves startTick back so 5990 ticks have passed; the 20 ticks below carry the mission
        // past its first rotation.
        setActive("startTick", player().server.getTickCount() - 5990);
        Launcher.run("tick 20");
        assertTrue(active().getInt("completedRotations") == 1 && active().getBoolean("extractionUnlocked"));
        assertTrue(rewards().contains("arsenal_station:kuva NORMAL_ENDLESS_ROTATION_A"), rewards().toString());

        act("leave", "", "NORMAL");
        deploy("earth_mantle_survival", "NORMAL");
        // With life support at 1, the next 45 ticks drain it to zero, and the tick output reports
        // the failure.
        setActive("lifeSupport", 1);
        assertTrue(Launcher.run("tick 45").contains("Air supply depleted."));
        assertTrue(active().isEmpty());
        assertEquals("minecraft:overworld", dimension());
    }

    // Defense: the reactor at the objective, players cannot hurt it, a cleared wave brings the next; its loss fails.
    @Test
    void defenseReactorWavesAndItsLoss() {
        deploy("earth_mantle_defense", "NORMAL");
        IronGolem reactor = player().level().getEntitiesOfClass(IronGolem.class, player().getBoundingBox().inflate(120),
                golem -> golem.getPersistentData().getBoolean("arsenalDefenseReactor")).getFirst();
        // The reactor stands at the objective block's centre, hence the 0.5.
        assertEquals(active().getInt("objectiveX") + 0.5, reactor.getX());
        reactor.hurt(player().damageSources().playerAttack(player()), 50.0F);
        // A 50-point player attack leaves the reactor at full 1000 health.
        assertEquals(1000.0F, reactor.getHealth());
        assertTrue(Launcher.run("frame").contains("DEFEND THE REACTOR  WAVE: 1"));
        missionMobs().forEach(StarMapMissionJobsTest::kill);
        assertEquals(2, active().getInt("wave"));
        // Killing wave 1 starts wave 2 with 10 enemies.
        assertEquals(10, missionMobs().size());
        int level = MissionEnemyScaling.getCurrentEnemyLevel(StarMapMissions.byId("earth_mantle_defense"), DifficultyMode.NORMAL, 0, 2);
        assertTrue(level > active().getInt("baseLevelMin")); // wave 2's enemies carry wave 2's level, not wave 1's
        assertTrue(missionMobs().stream().allMatch(mob -> mob.getPersistentData().getInt("arsenalEnemyLevel") == level));
        // Wave 20 completes the objective and pays its rotation once; a later kill pays nothing more.
        setActive("wave", 20);
        setActive("progress", 8);
        missionMobs().stream().limit(2).forEach(StarMapMissionJobsTest::kill);
        assertTrue(active().getBoolean("objectiveComplete") && rewards().toString().contains("ENDLESS_ROTATION_C"));
        // Snapshot of the reward list; a kill after completion must leave it unchanged.
        String paid = StarMapPlayerData.pendingRewards(StarMapPlayerData.get(player())).toString();
        kill(missionMobs().getFirst());
        assertEquals(paid, StarMapPlayerData.pendingRewards(StarMapPlayerData.get(player())).toString());
        // Generic damage, unlike a player attack, can destroy the reactor; 5000 exceeds its 1000
        // health.
        reactor.hurt(reactor.damageSources().generic(), 5000.0F);
        assertTrue(Launcher.run("tick 20").contains("Defense reactor destroyed."));
        assertTrue(active().isEmpty() && missionMobs().isEmpty());
    }

    // Free roam: generated terrain (its chunk list kept off the client), minerals mined with a pickaxe, natural spawns
    // refused in the mission dimension; the objective-less mission finishes at the extraction.
    @Test
    void freeRoamTerrainMiningAndNoNaturalSpawns() {
        // venus_linea_free_roam needs earth_mantle done before it can start.
        Launcher.run("/arsenal_debug_complete_node earth_mantle");
        deploy("venus_linea_free_roam", "NORMAL");
        assertTrue(missionMobs().isEmpty() && active().getLongArray("generatedTerrainChunks").length > 0);
        assertTrue(MissionHudState.active().getString("missionId").equals("venus_linea_free_roam")
                && !MissionHudState.active().contains("generatedTerrainChunks"));
        assertTrue(Launcher.run("/summon zombie").contains("Unable to summon entity"));
        for (int i = 0; i < player().getInventory().getContainerSize(); i++) player().getInventory().setItem(i, ItemStack.EMPTY);
        player().getInventory().selected = 0;
        // With every slot empty and slot 0 selected, /give puts the pickaxe in hand.
        Launcher.run("/give minecraft:iron_pickaxe");
        BlockPos feet = player().blockPosition();
        long seed = active().getLong("missionSeed");
        String tileset = StarMapMissions.byId("venus_linea_free_roam").tileset();
        // Breaks a 8 by 5 patch of surface blocks east of the player, at the height surfaceY gives
        // for the mission seed and tileset.
        for (int dx = 1; dx <= 8; dx++) {
            for (int dz = -2; dz <= 2; dz++) { // Venus's surface: packed ice
                int x = feet.getX() + dx, z = feet.getZ() + dz;
                int y = StarMapRoomGenerator.surfaceY(seed, tileset, x, z);
                assertTrue(Launcher.run("break " + x + " " + y + " " + z).contains("minecraft:packed_ice"));
            }
        }
        // At least one dropped item within 16 blocks must be a listed mining resource.
        assertTrue(player().level().getEntitiesOfClass(ItemEntity.class, player().getBoundingBox().inflate(16)).stream()
                .anyMatch(item -> LandscapeMiningResources.allResourceIds().contains(
                        BuiltInRegistries.ITEM.getKey(item.getItem().getItem()).toString())));
        Launcher.run("/arsenal_debug_complete_objective");
        walkTo("extraction");
        assertTrue(StarMapPlayerData.isCompleted(StarMapPlayerData.get(player()), "venus_linea_free_roam", DifficultyMode.NORMAL));
    }

    // Fail or leave (and job 31's mission menu): death then respawn, logout, leaving the dimension, LEAVE MISSION from
    // the Z-key menu each end the mission, clear its enemies and (but for leaving the dimension) bring the player back.
    @Test
    void deathLogoutLeavingTheDimensionAndTheMenuLeaveBringThePlayerBack() {
        // Starting at x 5.5 lets assertBack check that the player was returned there.
        player().teleportTo(5.5, 64, 5.5);
        deploy("earth_mantle", "NORMAL");
        // Invulnerability is turned off so the damage below can kill.
        player().getAbilities().invulnerable = false;
        // Up to 20 hits of 1000, with 21 ticks after each, until the player dies.
        for (int i = 0; i < 20 && player().isAlive(); i++) {
            player().hurt(player().damageSources().generic(), 1000.0F);
            Launcher.run("tick 21");
        }
        // The mission and its enemies are already gone before the respawn.
        assertTrue(active().isEmpty() && missionMobs().isEmpty());
        Launcher.run("respawn");
        assertBack();

        deploy("earth_mantle", "NORMAL");
        // Logout is simulated by posting the event directly on the bus.
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player()));
        assertBack();

        deploy("earth_mantle", "NORMAL");
        // The teleport lands on the same 5.5 spot, so assertBack passes although leaving the
        // dimension does not move the player back.
        player().teleportTo(player().server.overworld(), 5.5, 64, 5.5, 0, 0);
        assertTrue(Launcher.run("tick").contains("Mission failed after leaving the mission dimension."));
        assertBack();

        deploy("earth_mantle", "NORMAL");
        Launcher.run("drop arsenal_station:ferrite 3");
        Launcher.run("tick 21"); // picked up after its pickup delay, then synced to the client
        Launcher.run("key Z");
        String frame = Launcher.run("frame");
        assertTrue(frame.contains("ENEMIES KILLED") && frame.contains("Earth / Exterminate"), frame);
        click(at(frame, "PICKUPS / REWARDS"), 10, 3);
        frame = Launcher.run("frame");
        assertTrue(frame.contains("FERRITE x3"), frame);
        click(at(frame, "LEAVE MISSION"), 10, 3);
        frame = Launcher.run("frame");
        // The confirm dialog repeats LEAVE MISSION. Searching only after its heading finds the
        // dialog's button instead of the menu's.
        click(at(frame.substring(frame.indexOf("ABANDON THE CURRENT MISSION?")), "LEAVE MISSION"), 20, 3);
        assertBack();
    }

    /**
     * Shared check after each way out: no mission, no enemies, overworld, and x back at 5.5.
     */
    private void assertBack() {
        assertTrue(active().isEmpty() && missionMobs().isEmpty());
        assertEquals("minecraft:overworld", dimension());
        assertEquals(5.5, player().getX(), "back where the mission started");
    }

    private static ServerPlayer player() {
        return Launcher.player();
    }

    private static String dimension() {
        return player().level().dimension().location().toString();
    }

    /**
     * Read from a fresh get on each call, so it reflects the latest stored state.
     */
    private static CompoundTag active() {
        return StarMapPlayerData.active(StarMapPlayerData.get(player()));
    }

    private static CompoundTag pending() {
        return StarMapPlayerData.pending(StarMapPlayerData.get(player()));
    }

    /**
     * Edits the active sub-tag and stores the whole star-map tag again with set.
     */
    private static void setActive(String key, int value) {
        CompoundTag data = StarMapPlayerData.get(player());
        StarMapPlayerData.active(data).putInt(key, value);
        StarMapPlayerData.set(player(), data);
    }

    /**
     * Calls the server handler directly with a packet, with no client round trip.
     */
    private static void act(String action, String missionId, String mode) {
        StarMapServer.handleAction(player(), new StarMapActionPacket(action, missionId, mode));
    }

    /**
     * Start must create a pending mission. After 100 ticks the active mission must carry this id
     * and the player must be in its dimension.
     */
    private static void deploy(String missionId, String mode) {
        act("start", missionId, mode);
        assertFalse(pending().isEmpty(), missionId + " " + mode);
        Launcher.run("tick 100");
        assertEquals(missionId, active().getString("missionId"));
        assertEquals(active().getString("dimensionKey"), dimension());
    }

    /**
     * Reads the point's X, Y and Z keys from the active tag; the 0.5 centres the player on the
     * block. The mission must have ended two ticks later.
     */
    private static void walkTo(String point) {
        CompoundTag active = active();
        player().teleportTo(active.getInt(point + "X") + 0.5, active.getInt(point + "Y"), active.getInt(point + "Z") + 0.5);
        Launcher.run("tick 2");
        assertTrue(active().isEmpty());
    }

    // The player's living mission enemies (the defense reactor is none)
    private static List<Mob> missionMobs() {
        String owner = player().getUUID().toString();
        return player().level().getEntitiesOfClass(Mob.class, player().getBoundingBox().inflate(160), mob -> mob.isAlive()
                && owner.equals(mob.getPersistentData().getString("arsenalMissionOwner"))
                && !mob.getPersistentData().getBoolean("arsenalDefenseReactor"));
    }

    /**
     * Air capsules are dropped items that StarMapServer.isMissionAirSupplyCapsule accepts, within
     * 160 blocks.
     */
    private static List<ItemEntity> capsules() {
        return player().level().getEntitiesOfClass(ItemEntity.class, player().getBoundingBox().inflate(160),
                StarMapServer::isMissionAirSupplyCapsule);
    }

    private static void kill(Mob mob) {
        // One attack of 1.0E6 dealt as the player, so it counts as a player kill.
        mob.hurt(player().damageSources().playerAttack(player()), 1.0E6F);
    }

    /**
     * Flattens pending rewards to "itemId source" strings, for example "arsenal_station:kuva
     * NORMAL_EXTERMINATE_COMPLETION".
     */
    private static List<String> rewards() {
        List<String> result = new ArrayList<>();
        ListTag list = StarMapPlayerData.pendingRewards(StarMapPlayerData.get(player()));
        for (int i = 0; i < list.size(); i++) result.add(list.getCompound(i).getString("itemId") + " " + list.getCompound(i).getString("source"));
        return result;
    }

    private static int[] at(String frame, String text) {
        // Unlike the inventory test's finder, the text must fill the line exactly before "  @",
        // negative coordinates match, and no offset is added; callers pass their own.
        Matcher matcher = Pattern.compile("(?m)^" + Pattern.quote(text) + "  @(-?\\d+),(-?\\d+)$").matcher(frame);
        assertTrue(matcher.find(), text + " not drawn in:\n" + frame);
        return new int[] {Integer.parseInt(matcher.group(1)), Integer.parseInt(matcher.group(2))};
    }

    private static void click(int[] spot, int dx, int dy) {
        // Each click is followed by a tick so its effect is drawn in the next frame.
        Launcher.run("click " + (spot[0] + dx) + " " + (spot[1] + dy));
        Launcher.run("tick");
    }
}
