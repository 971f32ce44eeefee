/*
 * Drives the Arsenal screen's inventory panel end to end through Launcher text commands. Keys,
 * mouse moves and clicks are sent as strings, and the rendered frame comes back as text lines
 * ending in "@x,y", which the helpers search to find and check labels. reset runs before and after
 * each test: an empty arsenal, default frame data, an empty hotbar and the external-items key off.
 * One test stores and takes a held stack and checks how pickups are routed. The other upgrades and
 * dissolves mods against the frame's gold.
 */
package dev.denis1888.arsenalstation.networking.arsenal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.denis1888.arsenalstation.config.ArsenalConfig;
import dev.denis1888.arsenalstation.data.arsenal.ArsenalData;
import dev.denis1888.arsenalstation.data.arsenal.ArsenalInventory;
import dev.denis1888.arsenalstation.item.ArsenalModItem;
import dev.denis1888.arsenalstation.registry.ArsenalRegistries;
import dev.denis1888.arsenalstation.stats.arsenal.ArsenalModDefinitions;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.Launcher;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.common.ModConfigSpec;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// Jobs 10 and 11 on the Arsenal screen's INVENTORY panel: STORE HELD / TAKE, pickups, the config key, UPGRADE and DISSOLVE.
public class ArsenalInventoryJobsTest {
    /**
     * The live config value for "inventory.allowExternalItems" is looked up by its dotted path and
     * cast. If the key were absent, this would be null and reset would throw on EXTERNAL.set.
     */
    private static final ModConfigSpec.BooleanValue EXTERNAL =
            (ModConfigSpec.BooleanValue) ArsenalConfig.SPEC.getValues().get("inventory.allowExternalItems");
    private ServerPlayer player;

    /**
     * Because reset also runs after each test, a test that turns EXTERNAL on or fills the arsenal
     * leaves neither behind.
     */
    @BeforeEach
    @AfterEach
    void reset() {
        player = withEmptyArsenal();
        // Only slots 0-8, the hotbar, are emptied; the rest of the player's inventory keeps
        // whatever it held.
        for (int i = 0; i < 9; i++) player.getInventory().setItem(i, ItemStack.EMPTY);
        EXTERNAL.set(false);
        Launcher.run("slot 1");
    }

    // The player with no screen open, an empty arsenal inventory and default frame data.
    public static ServerPlayer withEmptyArsenal() {
        // Boots on every call and closes screens before the data is replaced, so a panel left open
        // never shows the old inventory.
        Launcher.boot();
        closeScreens();
        ServerPlayer player = Launcher.player();
        CompoundTag empty = ArsenalInventory.createDefault();
        empty.putBoolean("legacyMigrated", true);
        player.setData(ArsenalRegistries.INVENTORY_DATA.get(), empty);
        player.setData(ArsenalRegistries.FRAME_DATA.get(), ArsenalData.defaultFrameData());
        return player;
    }

    public static void closeScreens() {
        // Presses Escape at most four times and stops once no screen is open, so nested screens
        // are closed and a screen that never closes cannot loop forever.
        for (int i = 0; i < 4 && Minecraft.getInstance().screen != null; i++) Launcher.run("esc");
    }

    public static void assertShows(String frame, String... texts) {
        // Each text is checked on its own, so a failure names the first missing text and prints
        // the whole frame.
        for (String text : texts) assertTrue(frame.contains(text), text + " not in:\n" + frame);
    }

    // Clicks the first text of the frame that starts with the label ("text  @x,y"); the mouse moves there first, as the
    // overview's panels lean towards the mouse.
    public static String click(String label) {
        int[] at = find(label);
        Launcher.run("move " + at[0] + " " + at[1]);
        // Looked up again after the move, since the label's position may have shifted and the
        // first coordinates could miss it.
        at = find(label);
        return Launcher.run("click " + at[0] + " " + at[1]);
    }

    private static int[] find(String label) {
        String frame = Launcher.run("frame");
        // Multiline match: the line must start with the quoted label, then any text, two spaces
        // and "@x,y" at the end; only non-negative coordinates match.
        Matcher m = Pattern.compile("(?m)^" + Pattern.quote(label) + ".*  @(\\d+),(\\d+)$").matcher(frame);
        assertTrue(m.find(), label + " not in:\n" + frame);
        // Offsets the click into the text body. For example, "STORE HELD  @120,40" yields a click
        // at 128,44.
        return new int[] { Integer.parseInt(m.group(1)) + 8, Integer.parseInt(m.group(2)) + 4 };
    }

    public static String openInventory() {
        closeScreens();
        // Z opens the Arsenal screen, and one tick lets it draw before INVENTORY is clicked.
        Launcher.run("key Z");
        Launcher.run("tick");
        click("INVENTORY");
        return Launcher.run("frame");
    }

    @Test
    void storeHeldTakeAndPickupsFollowTheConfigKey() {
        player.getInventory().setItem(0, new ItemStack(ArsenalRegistries.FORMA.get(), 3));
        assertShows(openInventory(), "STORE HELD");
        click("STORE HELD");
        // A tick passes before the count is read, so the store has taken effect.
        Launcher.run("tick");
        assertEquals(3, ArsenalInventory.count(player, ArsenalRegistries.FORMA.get()));
        assertShows(Launcher.run("frame"), "UPGRADES  x3", "NOTHING HELD");
        // TAKE returns all three to slot 0 and leaves none stored.
        click("TAKE");
        assertEquals(3, player.getInventory().getItem(0).getCount());
        assertEquals(0, ArsenalInventory.count(player, ArsenalRegistries.FORMA.get()));

        // A picked-up arsenal item goes into the arsenal inventory once its pickup delay is over; another item only
        // when the config key allows it.
        Launcher.run("drop arsenal_station:kuva 2");
        Launcher.run("tick");
        // After one tick the dropped Kuva is still under its pickup delay, so nothing is stored
        // yet.
        assertEquals(0, ArsenalInventory.count(player, ArsenalRegistries.KUVA.get()));
        Launcher.run("tick 10");
        assertEquals(2, ArsenalInventory.count(player, ArsenalRegistries.KUVA.get()));
        player.getInventory().setItem(0, new ItemStack(Items.IRON_SWORD));
        // With the key off, a held non-arsenal item shows this label instead of STORE HELD, and
        // clicking it leaves the sword in hand.
        assertShows(openInventory(), "EXTERNAL STORAGE OFF");
        click("EXTERNAL STORAGE OFF");
        assertEquals(Items.IRON_SWORD, player.getInventory().getItem(0).getItem());
        EXTERNAL.set(true);
        assertShows(openInventory(), "STORE HELD");
        click("STORE HELD");
        closeScreens();
        Launcher.run("drop iron_sword");
        Launcher.run("tick 11");
        // Two swords: the one stored from the hand and the one picked up after the 11 ticks.
        assertEquals(2, ArsenalInventory.count(player, Items.IRON_SWORD));
    }

    @Test
    void modUpgradesWithGoldAndDissolvesForGold() {
        // Both mods enter at rank 0. Serration's card is the one shown, with R0/10 and a dissolve
        // value of +5.
        ArsenalInventory.add(player, ArsenalModItem.stack(ArsenalModDefinitions.byId("serration"), 0));
        ArsenalInventory.add(player, ArsenalModItem.stack(ArsenalModDefinitions.byId("vitality"), 0));
        assertShows(openInventory(), "Serration Mod", "R0/10", "DISSOLVE +5");
        // With no gold, UPGRADE only shows the 5-gold requirement.
        click("UPGRADE");
        assertShows(Launcher.run("frame"), "Requires 5 gold.");
        // Dissolving Serration removes it and credits exactly 5 modGold, the +5 shown on its card.
        click("DISSOLVE");
        assertEquals(5, ArsenalData.getFrameData(player).getInt("modGold"));
        assertShows(Launcher.run("frame"), "GOLD 5");
        // The upgrade now applies to the remaining Vitality card and spends all 5 gold, leaving
        // rank 1 and 0 gold.
        click("UPGRADE");
        assertEquals(1, ArsenalInventory.items(player).size());
        assertEquals("vitality", ArsenalModItem.modId(ArsenalInventory.item(player, 0)));
        assertEquals(1, ArsenalModItem.rank(ArsenalInventory.item(player, 0)));
        assertEquals(0, ArsenalData.getFrameData(player).getInt("modGold"));
        // A Shift-click on a mod's card takes it out.
        int[] card = find("Vitality Mod");
        // find already adds the 8,4 offset, so the shift-click lands inside the card's label.
        Launcher.run("click " + card[0] + " " + card[1] + " shift");
        assertEquals("vitality", ArsenalModItem.modId(player.getInventory().getItem(0)));
        assertTrue(ArsenalInventory.items(player).isEmpty());
    }
}
