/*
 * Installs mods through ArsenalServer's handlers with the real player and reads any refusal from
 * the open Arsenal screen. The tests cover slot kinds, duplicates, mutually exclusive mods, weapon
 * subtype, stance slot, capacity with slot polarity and the capacity core, and forma ejecting
 * mods. State is reset through ArsenalStationJobsTest before and after each test, and the screen
 * is opened before each one so refusals have somewhere to appear.
 */
package dev.denis1888.arsenalstation.networking.arsenal;

import static dev.denis1888.arsenalstation.networking.arsenal.ArsenalStationJobsTest.addMod;
import static dev.denis1888.arsenalstation.networking.arsenal.ArsenalStationJobsTest.indexOf;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.denis1888.arsenalstation.client.gui.arsenal.ArsenalScreen;
import dev.denis1888.arsenalstation.data.arsenal.ArsenalCategory;
import dev.denis1888.arsenalstation.data.arsenal.ArsenalData;
import dev.denis1888.arsenalstation.stats.arsenal.ArsenalModRegistry;
import dev.denis1888.arsenalstation.stats.arsenal.Polarity;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.Launcher;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// The upgrade view's install rules and forma's ejection through ArsenalServer's handlers with the real player;
// a refusal is read where the open Arsenal screen shows it.
class ArsenalInstallRulesTest {
    /**
     * The other test class's reset and helpers provide the booted server, the player and its
     * arsenal inventory.
     */
    private final ArsenalStationJobsTest world = new ArsenalStationJobsTest();
    private ServerPlayer player;

    @BeforeEach
    void open() {
        world.reset();
        player = Launcher.player();
        // Z opens the Arsenal screen, which install reads refusals from.
        Launcher.run("key Z");
    }

    @AfterEach
    void close() {
        world.reset();
    }

    // Installs the mod from the arsenal inventory; returns the refusal the screen shows, "" when none.
    private String install(String category, String modId, int slot) {
        ((ArsenalScreen) Minecraft.getInstance().screen).error("");
        // The screen's error is cleared first, so an older refusal is never read as this one's.
        // The mod is picked by its current index in the arsenal inventory.
        ArsenalServer.handleAction(player, new ArsenalActionPacket(ArsenalServer.REMOTE_OPEN_POS, category, -1, slot,
                indexOf(player, modId), modId, 0));
        String frame = Launcher.run("frame");
        // The refusals are checked in this order, and the first one found in the screen text is
        // returned.
        for (String refusal : new String[] { "not compatible with this slot", "mutually exclusive", "already installed",
                "does not match the equipped weapon subtype", "Capacity exceeded" }) {
            if (frame.contains(refusal)) return refusal;
        }
        return "";
    }

    @Test
    void slotKindDuplicatesAndExclusiveVariants() {
        // Frame rank 30 gives enough capacity that only the slot and duplicate rules can refuse.
        Launcher.run("/arsenal_rank_add frame 29");
        // Vitality is added twice so the second copy can be refused as a duplicate.
        for (String id : new String[] { "sprint_boost", "vitality", "vitality", "umbral_vitality", "sure_footing" }) addMod(player, id);
        // Slot numbers decide the slot kind: sprint_boost is refused at 0 but fits 100, vitality
        // is refused at 100 but fits 1, and sure_footing is refused at 3.
        assertEquals("not compatible with this slot", install("FRAME", "sprint_boost", 0));
        assertEquals("not compatible with this slot", install("FRAME", "vitality", 100));
        assertEquals("not compatible with this slot", install("FRAME", "sure_footing", 3));
        assertEquals("", install("FRAME", "sprint_boost", 100));
        assertEquals("", install("FRAME", "vitality", 1));
        assertEquals("already installed", install("FRAME", "vitality", 2));
        assertEquals("mutually exclusive", install("FRAME", "umbral_vitality", 2));
        // Only vitality counts among the normal mods, because sprint_boost went into slot 100.
        assertEquals(1, ArsenalData.normalMods(ArsenalData.getFrameData(player)).size());
    }

    @Test
    void weaponSubtypeAndStanceSlot() {
        // The gives fill hotbar indices 0, 1 and 2, so the sword lands in the melee slot read
        // below.
        Launcher.run("/give tacz:ak47");
        Launcher.run("/give tacz:glock_17");
        Launcher.run("/give iron_sword");
        for (String id : new String[] { "point_blank", "serration", "crimson_dervish", "pressure_point" }) addMod(player, id);
        // point_blank is refused because it does not match the AK-47's subtype, while serration
        // fits.
        assertEquals("does not match the equipped weapon subtype", install("PRIMARY", "point_blank", 0));
        assertEquals("", install("PRIMARY", "serration", 0));
        // Slot 103 takes the stance mod crimson_dervish but refuses pressure_point.
        assertEquals("not compatible with this slot", install("MELEE", "pressure_point", 103));
        assertEquals("", install("MELEE", "crimson_dervish", 103));
        CompoundTag melee = ArsenalData.getWeaponData(player.getInventory().getItem(2));
        // The test expects the installed stance in slot 103 to add 4 to the sword's base capacity
        // of 16.
        assertEquals(16 + 4, ArsenalData.capacity(ArsenalCategory.MELEE, melee, ArsenalModRegistry::resolve));
    }

    @Test
    void capacityCountsSlotPolarityAndTheCore() {
        // Rank 1 + 3 = 4, which is also the capacity.
        Launcher.run("/arsenal_rank_add frame 3");
        addMod(player, "vitality");
        addMod(player, "redirection");
        // Capacity is rank 4. Vitality (VAZARIN, drain 4) costs 5 in the innate MADURAI slot 0, 2 in the innate VAZARIN slot 1.
        assertEquals("Capacity exceeded", install("FRAME", "vitality", 0));
        assertEquals("", install("FRAME", "vitality", 1));
        // With vitality's 2 already spent, redirection does not fit in the remaining 2 of slot 2.
        assertEquals("Capacity exceeded", install("FRAME", "redirection", 2));
        Launcher.run("/arsenal_debug_give_capacity_core");
        // Applying the core doubles capacity to 8, which lets redirection fit.
        ArsenalServer.applyPotato(player, new ApplyPotatoPacket(ArsenalServer.REMOTE_OPEN_POS, "FRAME"));
        assertEquals("", install("FRAME", "redirection", 2));
        assertEquals(8, ArsenalData.capacity(ArsenalCategory.FRAME, ArsenalData.getFrameData(player), ArsenalModRegistry::resolve));
    }

    @Test
    void formaEjectsModsFromTheLastSlotUntilTheBuildFits() {
        addMod(player, "vitality");
        addMod(player, "rush");
        Launcher.run("/arsenal_debug_give_forma");
        ArsenalUpgradePacket forma = new ArsenalUpgradePacket(ArsenalServer.REMOTE_OPEN_POS, "FRAME", "forma", 5, "NARAMON");
        ArsenalServer.applyUpgrade(player, forma);
        // At the starting rank, forma is refused with the rank-30 requirement shown on the screen.
        assertTrue(Launcher.run("frame").contains("Forma requires rank 30."));
        Launcher.run("/arsenal_rank_add frame 29");
        CompoundTag data = ArsenalData.getFrameData(player);
        // The core flag is set directly in the frame data rather than by applying a core item.
        ArsenalData.setPotato(data, true);
        ArsenalData.setFrameData(player, data);
        assertEquals("", install("FRAME", "vitality", 1));
        assertEquals("", install("FRAME", "rush", 5));
        // Rank 1 with the core leaves capacity 2: vitality (2) stays, rush (2 in its now NARAMON slot) goes back.
        ArsenalServer.applyUpgrade(player, forma);
        data = ArsenalData.getFrameData(player);
        assertEquals(Polarity.NARAMON, ArsenalData.slotPolarity(data, 5));
        assertEquals(1, ArsenalData.rank(data));
        assertEquals("vitality", ArsenalData.modId(ArsenalData.modAt(data, 1)));
        assertTrue(ArsenalData.modAt(data, 5).isEmpty());
        // Rush is back in the arsenal inventory, at index 0.
        assertEquals(0, indexOf(player, "rush"));
    }
}
