package dev.denis1888.arsenalstation.syndicate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;

import org.junit.jupiter.api.Test;

class SyndicateServerTest {
    private static CompoundTag pledged(String id) {
        CompoundTag data = SyndicatePlayerData.createDefault();
        assertNull(SyndicateServer.pledge(data, id));
        return data;
    }

    @Test
    void pledgeIsOneAtATime() {
        CompoundTag data = pledged("steel_meridian");
        assertEquals("steel_meridian", SyndicateServer.buildState(data, 0).getString("pledgedSyndicate"));
        assertNull(SyndicateServer.pledge(data, "red_veil"));
        assertEquals("red_veil", SyndicatePlayerData.pledged(data));
        assertNotNull(SyndicateServer.pledge(data, "nobody"));
        assertEquals("red_veil", SyndicatePlayerData.pledged(data));
    }

    @Test
    void purchaseTakesStandingOrIsRefused() {
        CompoundTag data = pledged("steel_meridian");
        CompoundTag faction = SyndicatePlayerData.faction(data, "steel_meridian");
        faction.putInt("standing", 150);
        assertNull(SyndicateServer.purchase(data, "steel_meridian", "ferrite"));
        assertEquals(50, faction.getInt("standing"));

        assertNotNull(SyndicateServer.purchase(data, "steel_meridian", "ferrite"));
        assertEquals(50, faction.getInt("standing"));

        faction.putInt("standing", 5000);
        assertNotNull(SyndicateServer.purchase(data, "steel_meridian", "forma"));
        assertEquals(5000, faction.getInt("standing"));
        faction.putInt("rank", 3);
        assertNull(SyndicateServer.purchase(data, "steel_meridian", "forma"));
        assertEquals(3000, faction.getInt("standing"));
    }

    @Test
    void affinityStopsAtTheDailyCap() {
        CompoundTag data = SyndicatePlayerData.createDefault();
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
        assertEquals(0, SyndicatePlayerData.faction(data, "red_veil").getInt("standing"));
        assertEquals(0, SyndicateServer.buildState(data, 1).getInt("dailyEarned"));
        assertEquals(100, SyndicateServer.awardAffinity(data, 100, 1));
    }

    @Test
    void reputationRaisesTheRank() {
        CompoundTag data = pledged("red_veil");
        SyndicatePlayerData.faction(data, "red_veil").putInt("reputation", 490);
        SyndicateServer.awardAffinity(data, 20, 0);
        CompoundTag faction = SyndicateServer.buildState(data, 0).getList("factions", Tag.TAG_COMPOUND).getCompound(3);
        assertEquals("red_veil", faction.getString("id"));
        assertEquals(1, faction.getInt("rank"));
        assertEquals("Respected", faction.getString("rankTitle"));
        assertEquals(510, faction.getInt("reputation"));
        assertEquals(500, faction.getInt("rankFloor"));
        assertEquals(2000, faction.getInt("nextRankAt"));
        assertEquals(20, faction.getInt("standing"));
        assertEquals("Steel Meridian", faction.getString("ally"));
    }
}
