package dev.denis1888.arsenalstation.networking.arsenal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.denis1888.arsenalstation.client.gui.arsenal.ArsenalCameraState;
import dev.denis1888.arsenalstation.client.gui.arsenal.ArsenalScreen;
import dev.denis1888.arsenalstation.data.arsenal.ArsenalData;
import dev.denis1888.arsenalstation.data.arsenal.ArsenalInventory;
import dev.denis1888.arsenalstation.item.ArsenalModItem;
import dev.denis1888.arsenalstation.registry.ArsenalRegistries;
import dev.denis1888.arsenalstation.stats.arsenal.ArsenalModDefinitions;
import dev.denis1888.arsenalstation.stats.arsenal.FrameAttributeApplier;
import dev.denis1888.arsenalstation.stats.arsenal.Polarity;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.Launcher;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// Jobs 2-9 and 34 played through the launcher's console lines: the Arsenal screen as a player clicks it.
class ArsenalStationJobsTest {
    private final Minecraft mc = Minecraft.getInstance();
    private ServerPlayer player;

    @BeforeEach
    @AfterEach
    void reset() {
        Launcher.boot();
        player = Launcher.player();
        // Up to six escapes, so nested screens from an earlier test close without risking an
        // endless loop.
        for (int i = 0; i < 6 && mc.screen != null; i++) Launcher.run("esc");
        // The whole inventory is emptied, not just the hotbar, because owned() counts every slot.
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) player.getInventory().setItem(i, ItemStack.EMPTY);
        CompoundTag inventory = ArsenalInventory.createDefault();
        inventory.putBoolean("legacyMigrated", true);
        player.setData(ArsenalRegistries.INVENTORY_DATA.get(), inventory);
        ArsenalData.setFrameData(player, ArsenalData.defaultFrameData());
        // Attributes are applied again after the frame data reset, so stats from an earlier test's
        // frame do not carry over.
        FrameAttributeApplier.apply(player);
        Launcher.run("slot 1");
    }

    static int[] at(String frame, String text) {
        // Exact text only: the line must be the text, two spaces and "@x,y". Coordinates are
        // returned as drawn, with no offset, and only non-negative ones match.
        Matcher m = Pattern.compile("(?m)^" + Pattern.quote(text) + "  @(\\d+),(\\d+)$").matcher(frame);
        assertTrue(m.find(), "'" + text + "' not drawn in: " + frame.replace("\n", " | "));
        return new int[] { Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)) };
    }

    // Clicks where the frame drew the text, lets ticks pass and returns the next frame.
    static String click(String frame, String text, String... button) {
        int[] p = at(frame, text);
        // Only the first optional button is passed on; any more are ignored.
        Launcher.run("click " + p[0] + " " + p[1] + (button.length > 0 ? " " + button[0] : ""));
        // Two ticks pass so that the frame returned already shows the click's result.
        Launcher.run("tick 2");
        return Launcher.run("frame");
    }

    static String open() {
        Launcher.run("key Z");
        // Twenty ticks let the opened screen settle before the frame is read.
        Launcher.run("tick 20");
        return Launcher.run("frame");
    }

    static void addMod(ServerPlayer player, String id) {
        ArsenalInventory.add(player, ArsenalModItem.stack(ArsenalModDefinitions.byId(id), 0));
    }

    static int indexOf(ServerPlayer player, String modId) {
        List<ItemStack> items = ArsenalInventory.items(player);
        // Returns the first matching index, or -1 when the mod is not in the arsenal inventory.
        for (int i = 0; i < items.size(); i++) if (modId.equals(ArsenalModItem.modId(items.get(i)))) return i;
        return -1;
    }

    // What the player owns of an item: the arsenal inventory and the player's own.
    static int owned(ServerPlayer player, Item item) {
        int count = ArsenalInventory.count(player, item);
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            if (player.getInventory().getItem(i).is(item)) count += player.getInventory().getItem(i).getCount();
        }
        return count;
    }

    private String openFrameUpgrade() {
        // Adds 29 ranks, which brings the frame to rank 30, the rank job 8's forma works at.
        Launcher.run("/arsenal_rank_add frame 29");
        return click(open(), "UPG");
    }

    private String frameMod(int slot) {
        // The slot is a zero-based index: the label "2" is index 1, "4" is index 3, and 102 is the
        // exilus slot.
        return ArsenalData.modId(ArsenalData.modAt(ArsenalData.getFrameData(player), slot));
    }

    @Test
    void job2_stationInReachAndZKeyOpenTheArsenal() {
        Launcher.run("/setblock 2 64 0 arsenal_station:arsenal_station");
        Launcher.run("/setblock 20 64 0 arsenal_station:arsenal_station");
        // The station at x 20 is out of reach, so no screen opens.
        assertTrue(Launcher.run("use 20 64 0").contains("Move closer to the Arsenal Station."));
        assertNull(mc.screen);
        Launcher.run("use 2 64 0");
        assertInstanceOf(ArsenalScreen.class, mc.screen);
        Launcher.run("esc");
        Launcher.run("key Z");
        assertInstanceOf(ArsenalScreen.class, mc.screen);
        Launcher.run("esc");
        // Issue 6 item 4: with a pickaxe, the broken station drops itself (loot table, pickaxe tag).
        Launcher.run("/give iron_pickaxe");
        assertTrue(Launcher.run("break 2 64 0").contains("dropped 1 arsenal_station:arsenal_station"));
        Launcher.run("/setblock 20 64 0 air");
        // Removes item entities within 8 blocks, so the dropped station is not picked up in a
        // later test.
        player.level().getEntitiesOfClass(ItemEntity.class, player.getBoundingBox().inflate(8)).forEach(ItemEntity::discard);
    }

    @Test
    void job3_overviewListsLoadoutWithAbilityStatsAndEscBacksOut() {
        String frame = open();
        for (String text : new String[] { "FRAME", "PRIMARY WEAPON", "SECONDARY WEAPON", "MELEE WEAPON", "ABILITIES", "UPG",
                "STAR MAP", "FOUNDRY", "INVENTORY", "Health" }) at(frame, text);
        int[] abilities = at(frame, "ABILITIES");
        Launcher.run("move " + abilities[0] + " " + (abilities[1] + 4));
        Launcher.run("tick 5");
        frame = Launcher.run("frame");
        at(frame, "Passive");
        at(click(frame, "UPG"), "FRAME / UPGRADE");
        Launcher.run("esc");
        at(Launcher.run("frame"), "STAR MAP");
        Launcher.run("esc");
        assertNull(mc.screen);
    }

    @Test
    void job4_pickerMovesTheChosenGunIntoItsFixedHotbarSlot() {
        Launcher.run("/give tacz:glock_17");
        Launcher.run("/give tacz:ak47");
        click(click(open(), "PRIMARY WEAPON"), "AK-47");
        assertEquals("AK-47", player.getInventory().getItem(0).getHoverName().getString());
        // The chosen AK-47 takes slot 0, and the Glock given first ends up in slot 1.
        assertEquals("Glock 17", player.getInventory().getItem(1).getHoverName().getString());
    }

    @Test
    void job5_upgradeViewPreviewsInstallsMovesAndRemovesAMod() {
        addMod(player, "vitality");
        String upgrade = openFrameUpgrade();
        int[] listed = at(upgrade, "Vitality");
        Launcher.run("move " + listed[0] + " " + listed[1]);
        assertTrue(Launcher.run("frame").contains(" -> "), "no stat preview while a listed mod is hovered");
        String frame = click(upgrade, "Vitality");
        int[] slot2 = at(frame, "2");
        Launcher.run("move " + slot2[0] + " " + slot2[1]);
        // Captures the new value of an "old -> new" preview line, so it can be checked once the
        // mod is installed.
        Matcher preview = Pattern.compile("(?m)^[\\d.]+ -> ([\\d.]+)  @").matcher(Launcher.run("frame"));
        assertTrue(preview.find(), "no stat preview while the mod is held over a slot");
        frame = click(frame, "2");
        assertEquals("vitality", frameMod(1));
        at(frame, "CAPACITY 2/30");
        // After installing, the stat shows the value the preview promised.
        at(frame, preview.group(1));
        int[] from = at(frame, "Vitality");
        int[] to = at(frame, "4");
        // Dragging onto slot "4" moves the mod to index 3 and leaves index 1 empty.
        Launcher.run("drag " + from[0] + " " + from[1] + " " + to[0] + " " + to[1]);
        Launcher.run("tick 2");
        assertEquals("vitality", frameMod(3));
        // Button "1" on the installed mod removes it, and it returns to index 0 of the arsenal
        // inventory.
        click(Launcher.run("frame"), "Vitality", "1");
        assertEquals("", frameMod(3));
        assertEquals(0, indexOf(player, "vitality"));
    }

    @Test
    void job6_capacityCoreDoublesCapacity() {
        Launcher.run("/arsenal_debug_give_capacity_core");
        String frame = click(click(openFrameUpgrade(), "ADDITIONAL"), "CAPACITY CORE");
        // Capacity goes from 30 to 60 and the core is used up.
        at(click(frame, "CONFIRM"), "CAPACITY 0/60");
        assertEquals(0, owned(player, ArsenalRegistries.CAPACITY_CORE.get()));
    }

    @Test
    void job7_exilusUnlocksWithAnAdapterAndThenTakesAnExilusMod() {
        addMod(player, "sure_footing");
        Launcher.run("/arsenal_debug_give_exilus_adapter frame");
        String frame = openFrameUpgrade();
        // Installing sure_footing into slot 102 directly through the server while the slot is
        // locked is refused with a message.
        ArsenalServer.handleAction(player, new ArsenalActionPacket(ArsenalServer.REMOTE_OPEN_POS, "FRAME", -1, 102, 0, "sure_footing", 0));
        at(Launcher.run("frame"), "Exilus slot is locked.");
        frame = click(click(frame, "LOCK"), "CONFIRM");
        assertEquals(0, owned(player, ArsenalRegistries.EXILUS_FRAME_ADAPTER.get()));
        click(click(frame, "Sure Footing"), "EX");
        assertEquals("sure_footing", frameMod(102));
    }

    @Test
    void job8_formaAtRank30SetsThePolarityAndResetsRank() {
        Launcher.run("/arsenal_debug_give_forma");
        String frame = click(click(openFrameUpgrade(), "ADDITIONAL"), "INSTALL FORMA");
        // Slot label "3" is index 2, which gets the polarity checked below.
        click(click(click(frame, "3"), "MADURAI"), "CONFIRM");
        CompoundTag data = ArsenalData.getFrameData(player);
        assertEquals(Polarity.MADURAI, ArsenalData.slotPolarity(data, 2));
        // Forma sets the rank back to 1, from the 30 reached by openFrameUpgrade.
        assertEquals(1, ArsenalData.rank(data));
        assertEquals(0, owned(player, ArsenalRegistries.FORMA.get()));
    }

    @Test
    void job9_foundryCraftsFromMaterialsAndRefusesWithout() {
        Launcher.run("/give arsenal_station:forma_blueprint");
        Launcher.run("/arsenal_debug_give_fragments upgrade 10");
        Launcher.run("/give arsenal_station:alloy_plate 4");
        Launcher.run("/give arsenal_station:energy_crystal 2");
        // The first craft uses all fragments and alloy plates and makes one forma; after that the
        // recipe shows as missing materials.
        at(click(click(open(), "FOUNDRY"), "CRAFT"), "MISSING MATERIALS");
        assertEquals(1, owned(player, ArsenalRegistries.FORMA.get()));
        assertEquals(0, owned(player, ArsenalRegistries.UPGRADE_FRAGMENT.get()) + owned(player, ArsenalRegistries.ALLOY_PLATE.get()));
        // A second craft sent straight to the server is refused, and no forma is made.
        ArsenalServer.applyUpgrade(player, new ArsenalUpgradePacket(ArsenalServer.REMOTE_OPEN_POS, "FRAME", "craft_forma", -1, "NONE"));
        at(Launcher.run("frame"), "Missing Foundry resources.");
        assertEquals(1, owned(player, ArsenalRegistries.FORMA.get()));
    }

    @Test
    void job34_cameraOrbitsAndMovementIsFrozenOnlyWhileTheArsenalIsOpen() {
        open();
        assertTrue(ArsenalCameraState.active());
        assertEquals(CameraType.THIRD_PERSON_FRONT, mc.options.getCameraType());
        mc.player.input.forwardImpulse = 1.0F;
        Launcher.run("tick");
        // While the Arsenal is open, one tick zeroes the forward input.
        assertEquals(0.0F, mc.player.input.forwardImpulse);
        Launcher.run("esc");
        assertFalse(ArsenalCameraState.active());
        assertEquals(CameraType.FIRST_PERSON, mc.options.getCameraType());
    }
}
