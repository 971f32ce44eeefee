/*
 * Checks syndicate standing and reputation in two ways. The first test goes through the running
 * game: the J key, clicks at fixed screen coordinates, a real kill and a purchase. The other tests
 * call SyndicateServer directly on CompoundTag data made by createDefault(). Only the first test
 * touches the player's stored data; it resets that data at its start and again at its end. The
 * standing and setStanding helpers read and write the steel_meridian faction tag.
 */
package dev.denis1888.arsenalstation.syndicate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.denis1888.arsenalstation.data.arsenal.ArsenalInventory;
import dev.denis1888.arsenalstation.registry.ArsenalRegistries;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.Launcher;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class SyndicateServerTest {
    // Job 33 through the start: J opens the screen, PLEDGE, a kill raises the standing, BUY (refused one short, then bought).
    @Test
    void jKeyPledgeKillAndBuyThroughTheStart() {
        // Resetting to the default data first means earlier runs can't leave the player pledged or
        // holding standing.
        Launcher.boot();
        ServerPlayer player = Launcher.player();
        SyndicatePlayerData.set(player, SyndicatePlayerData.createDefault());
        Launcher.run("key J");
        String frame = Launcher.run("frame");
        // The frame must list the factions, rank 0 and the PLEDGE button; the click on the next
        // line uses the coordinates printed after "@".
        assertTrue(frame.contains("Steel Meridian") && frame.contains("Red Veil") && frame.contains("Rank 0 · Neutral")
                && frame.contains("Reputation  0 / 500") && frame.contains("PLEDGE  @339,213"), frame);
        Launcher.run("click 339 213");
        assertEquals("steel_meridian", SyndicatePlayerData.pledged(SyndicatePlayerData.get(player)));
        assertTrue(Launcher.run("frame").contains("PLEDGED  @336,213"));
        Launcher.run("esc");

        // No health is lowered here, so the attack is retried, up to 40 times with 11 ticks
        // between, until the output says "dead".
        String id = Launcher.run("/summon zombie 20 64 0").replaceAll("(?s).*id (\\d+).*", "$1");
        for (int i = 0; i < 40 && !Launcher.run("attack " + id).contains("dead"); i++) Launcher.run("tick 11");
        // The pledge above comes first because, as affinityStopsAtTheDailyCap checks,
        // awardAffinity gives nothing before a pledge.
        int standing = standing(player);
        assertTrue(standing > 0);
        Launcher.run("key J");
        assertTrue(Launcher.run("frame").contains("Spendable Standing  " + standing));
        Launcher.run("esc");

        // Standing is 100 when the screen opens and 99 afterwards, so the click at 865,290 is
        // checked against the stored 99 and not the value shown on screen.
        setStanding(player, 100);
        Launcher.run("key J");
        setStanding(player, 99);
        int ferrite = ArsenalInventory.count(player, ArsenalRegistries.FERRITE.get());
        assertTrue(Launcher.run("click 865 290").contains("Not enough Steel Meridian standing."));
        // A refused purchase leaves standing at 99.
        assertEquals(99, standing(player));
        setStanding(player, 100);
        // With 100 standing the same offer goes through: standing drops 100 to 0 and ferrite rises
        // by 100, so the offer costs 100 standing for 100 ferrite.
        Launcher.run("click 865 290");
        assertEquals(0, standing(player));
        assertEquals(ferrite + 100, ArsenalInventory.count(player, ArsenalRegistries.FERRITE.get()));
        assertTrue(Launcher.run("frame").contains("Spendable Standing  0"));

        Launcher.run("esc");
        // Removing the bought ferrite and resetting the data keeps this test from changing what
        // later tests see.
        ArsenalInventory.consume(player, ArsenalRegistries.FERRITE.get(), 100);
        SyndicatePlayerData.set(player, SyndicatePlayerData.createDefault());
    }

    private static int standing(ServerPlayer player) {
        return SyndicatePlayerData.faction(SyndicatePlayerData.get(player), "steel_meridian").getInt("standing");
    }

    private static void setStanding(ServerPlayer player, int standing) {
        CompoundTag data = SyndicatePlayerData.get(player);
        SyndicatePlayerData.faction(data, "steel_meridian").putInt("standing", standing);
        // The edited tag is stored back with set(), because the test reads standing through get()
        // afterwards.
        SyndicatePlayerData.set(player, data);
    }

    private static CompoundTag pledged(String id) {
        CompoundTag data = SyndicatePlayerData.createDefault();
        // A null result from pledge means success; a non-null result is an error, as the pledge to
        // "nobody" below shows.
        assertNull(SyndicateServer.pledge(data, id));
        return data;
    }

    @Test
    void pledgeIsOneAtATime() {
        CompoundTag data = pledged("steel_meridian");
        // A second pledge replaces the first instead of adding to it; an unknown id gives an error
        // and keeps red_veil.
        assertNull(SyndicateServer.pledge(data, "red_veil"));
        assertEquals("red_veil", SyndicatePlayerData.pledged(data));
        assertNotNull(SyndicateServer.pledge(data, "nobody"));
        assertEquals("red_veil", SyndicatePlayerData.pledged(data));
    }

    @Test
    void purchaseBelowTheRankIsRefused() {
        CompoundTag data = pledged("steel_meridian");
        CompoundTag faction = SyndicatePlayerData.faction(data, "steel_meridian");
        faction.putInt("standing", 5000);
        faction.putInt("rank", 2);
        // 5000 standing does not make up for rank 2 against forma's rank 3, and the refusal spends
        // none of it.
        assertEquals("Requires Steel Meridian rank 3.", SyndicateServer.purchase(data, "steel_meridian", "forma"));
        assertEquals(5000, faction.getInt("standing"));
    }

    @Test
    void affinityStopsAtTheDailyCap() {
        CompoundTag data = SyndicatePlayerData.createDefault();
        // With no pledge the award is 0. After pledging, an award of cap-10 is paid in full, the
        // next 100 is cut to the 10 left, and any further award is 0.
        assertEquals(0, SyndicateServer.awardAffinity(data, 100, 0));
        SyndicateServer.pledge(data, "cephalon_suda");
        int cap = SyndicateDefinitions.DAILY_STANDING_CAP;
        assertEquals(cap - 10, SyndicateServer.awardAffinity(data, cap - 10, 0));
        assertEquals(10, SyndicateServer.awardAffinity(data, 100, 0));
        assertEquals(0, SyndicateServer.awardAffinity(data, 100, 0));
        CompoundTag state = SyndicateServer.buildState(data, 0);
        assertEquals(cap, state.getInt("dailyEarned"));
        assertEquals(cap, state.getInt("dailyCap"));
        assertEquals(cap, SyndicatePlayerData.faction(data, "cephalon_suda").getInt("standing"));
        // Only the pledged faction receives standing; red_veil stays at 0.
        assertEquals(0, SyndicatePlayerData.faction(data, "red_veil").getInt("standing"));
        // The last argument selects the day: on day 1 the earned total reads 0 and a full 100 is
        // paid again.
        assertEquals(0, SyndicateServer.buildState(data, 1).getInt("dailyEarned"));
        assertEquals(100, SyndicateServer.awardAffinity(data, 100, 1));
    }

    @Test
    void reputationRaisesTheRank() {
        CompoundTag data = pledged("red_veil");
        SyndicatePlayerData.faction(data, "red_veil").putInt("reputation", 490);
        SyndicateServer.awardAffinity(data, 20, 0);
        // Index 3 of the factions list is red_veil, as the id check below confirms.
        CompoundTag faction = SyndicateServer.buildState(data, 0).getList("factions", Tag.TAG_COMPOUND).getCompound(3);
        assertEquals("red_veil", faction.getString("id"));
        // 490 plus the award of 20 gives 510, past the 500 floor of rank 1 "Respected"; the next
        // rank starts at 2000, and standing equals the 20 awarded.
        assertEquals(1, faction.getInt("rank"));
        assertEquals("Respected", faction.getString("rankTitle"));
        assertEquals(510, faction.getInt("reputation"));
        assertEquals(500, faction.getInt("rankFloor"));
        assertEquals(2000, faction.getInt("nextRankAt"));
        assertEquals(20, faction.getInt("standing"));
        assertEquals("Steel Meridian", faction.getString("ally"));
    }
}
