/*
 * Covers kill XP and tooltips. A kill with the held sword must credit both the frame and the
 * sword, a repeated death event must not credit again, and the Arsenal screen's melee row must
 * show the sword's stats from either hotbar slot. The second test reads the tooltips of a mod, a
 * bound riven and the unused sword. Each test starts and ends with a booted server, closed
 * screens, default frame data and an iron sword in hotbar index 2.
 */
package dev.denis1888.arsenalstation.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static dev.denis1888.arsenalstation.networking.arsenal.ArsenalInventoryJobsTest.assertShows;
import static dev.denis1888.arsenalstation.networking.arsenal.ArsenalInventoryJobsTest.closeScreens;

import dev.denis1888.arsenalstation.data.arsenal.ArsenalCategory;
import dev.denis1888.arsenalstation.data.arsenal.ArsenalData;
import dev.denis1888.arsenalstation.item.ArsenalModItem;
import dev.denis1888.arsenalstation.item.RivenModItem;
import dev.denis1888.arsenalstation.registry.ArsenalRegistries;
import dev.denis1888.arsenalstation.stats.arsenal.ArsenalModDefinitions;
import dev.denis1888.arsenalstation.stats.arsenal.CombatTestWorld;
import dev.denis1888.arsenalstation.stats.arsenal.riven.RivenMod;
import dev.denis1888.arsenalstation.stats.arsenal.riven.RivenWeaponType;

import java.util.Random;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.Launcher;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// Jobs 13 and 14: a kill gives frame XP and XP to the weapon used (rank-ups shown by the Arsenal screen with the stats of
// each category), and the tooltips of mods, rivens and weapons.
class ArsenalProgressionTest {
    private ServerPlayer player;
    private ItemStack sword;

    /**
     * Resetting both before and after keeps XP and screen state from carrying between tests.
     */
    @BeforeEach
    @AfterEach
    void reset() {
        Launcher.boot();
        closeScreens();
        player = Launcher.player();
        player.setData(ArsenalRegistries.FRAME_DATA.get(), ArsenalData.defaultFrameData());
        sword = new ItemStack(Items.IRON_SWORD);
        // Hotbar index 2 is the melee slot, chosen with "slot 3" since slot commands count from 1.
        player.getInventory().setItem(2, sword);
        player.getInventory().setItem(3, ItemStack.EMPTY);
        // Selecting slot 1 means the sword is not held unless a test selects slot 3.
        Launcher.run("slot 1");
    }

    @Test
    void killGivesFrameAndWeaponXpAndTheScreenShowsRanksAndStats() {
        // The sword must be held at the kill so the weapon is credited as well as the frame.
        Launcher.run("slot 3");
        // The regex pulls the numeric entity id out of the summon reply.
        String id = Launcher.run("/summon zombie 2 64 0").replaceAll("(?s).*id (\\d+).*", "$1");
        LivingEntity zombie = (LivingEntity) player.level().getEntity(Integer.parseInt(id));
        // At 1 health a single hit kills.
        zombie.setHealth(1.0F);
        assertTrue(Launcher.run("attack " + id).contains("dead"));
        // 20 max health -> 15 XP; rank 1 needs 11.
        for (CompoundTag data : new CompoundTag[] { ArsenalData.getFrameData(player), ArsenalData.getWeaponData(sword) }) {
            // Both start at rank 1 with 0 XP: 15 XP minus the 11 needed leaves rank 2 with 4 XP.
            assertEquals(2, ArsenalData.rank(data));
            assertEquals(4, ArsenalData.xp(data));
        }
        // The tooltip shows the XP toward the next rank, which needs 30.
        assertShows(Launcher.run("tooltip"), "Arsenal Rank 2  4/30 XP");
        // A second death event for the same kill is not credited again.
        NeoForge.EVENT_BUS.post(new LivingDeathEvent(zombie, player.damageSources().playerAttack(player)));
        assertEquals(4, ArsenalData.xp(ArsenalData.getFrameData(player)));

        // The melee row reads the sword's own stats, whichever slot is held; Fury (+5%) counts once, though the held
        // sword's attack speed already carries it.
        CombatTestWorld.install("melee", "fury", 0, 0);
        for (String slot : new String[] { "slot 3", "slot 1" }) {
            closeScreens();
            Launcher.run(slot);
            // Z opens the Arsenal screen, and the tick lets it lay out before "frame" is read.
            Launcher.run("key Z");
            Launcher.run("tick");
            String overview = Launcher.run("frame");
            assertShows(overview, "RANK 2 / 30", "CAPACITY 0 / 2", "Health");
            // The regex reads the melee row's screen coordinates. The cursor then moves 8 right
            // and 4 down into the row so its detail view shows.
            String[] row = overview.replaceAll("(?s).*\\nMELEE WEAPON  @(\\d+),(\\d+)\\n.*", "$1 $2").split(" ");
            Launcher.run("move " + (Integer.parseInt(row[0]) + 8) + " " + (Integer.parseInt(row[1]) + 4));
            Launcher.run("tick");
            // Position markers are replaced with "|" so a label and its value can be matched next
            // to each other.
            assertShows(Launcher.run("frame").replaceAll("  @\\S+\\n", "|"), "CAPACITY 6 / 16|", "Attack Speed|1.68|");
        }
        // An installed mod of an unknown id is read by the longest known name in it.
        assertEquals("primed_continuity", ArsenalModDefinitions.infer("legacy:primed_cont", "Primed Continuity",
                ArsenalCategory.FRAME).id());
    }

    @Test
    void tooltipsShowModDetailsRivenChallengeAndArsenalRank() {
        // Hotbar index 3 is selected with "slot 4".
        player.getInventory().setItem(3, ArsenalModItem.stack(ArsenalModDefinitions.byId("serration"), 3));
        Launcher.run("slot 4");
        assertShows(Launcher.run("tooltip"), "Serration Mod", "RANK 3/10", "CATEGORY  PRIMARY MOD", "POLARITY  MADURAI", "◆ +");

        // A fixed Random seed makes the bound riven and its challenge the same on every run.
        RivenMod veiled = RivenMod.indistinct(RivenWeaponType.MELEE).bindToWeapon("minecraft:iron_sword", "Sword", new Random(1));
        player.getInventory().setItem(3, RivenModItem.stack(veiled));
        // A new riven's challenge progress starts at 0 out of its goal.
        assertShows(Launcher.run("tooltip"), veiled.challenge().description(), "0/" + veiled.challenge().goal());

        Launcher.run("slot 3");
        // The sword earns nothing in this test, so it shows rank 1 with 0 of the 11 XP needed.
        assertShows(Launcher.run("tooltip"), "Arsenal Rank 1  0/11 XP");
    }
}
