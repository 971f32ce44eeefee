/*
 * Holds the fixed catalogue of four syndicates, their shared rank thresholds and lookups over
 * them. The list is built once and indexed by id in a LinkedHashMap, so byId is a map lookup and
 * all() keeps declaration order. Each syndicate names three others by id as ally, opposed and
 * enemy, and carries five rank titles plus offerings priced in standing and gated by a minimum
 * rank. The rank helpers index RANK_THRESHOLDS directly, so callers must pass a rank in
 * 0..maxRank().
 */
package dev.denis1888.arsenalstation.syndicate;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class SyndicateDefinitions {
    // Reputation needed for ranks 0..4; every syndicate shares these, each has its own titles.
    public static final int[] RANK_THRESHOLDS = {0, 500, 2000, 5000, 10000};
    /**
     * The most standing one player can earn per game day; SyndicateServer.awardAffinity caps gains
     * against it.
     */
    public static final int DAILY_STANDING_CAP = 1000;

    /**
     * Every ally, opposed and enemy id must name another entry here, because buildState reads
     * displayName from byId's result without a null check. Offering arguments are id, item id,
     * amount, cost and minimum rank, so forma gives 1 item for 2000 standing from rank 3.
     */
    private static final List<Syndicate> SYNDICATES = List.of(
            new Syndicate("steel_meridian", "Steel Meridian", 0xC8553D,
                    "We hold the line for those who cannot hold it themselves.",
                    "red_veil", "cephalon_suda", "arbiters_of_hexis",
                    List.of("Neutral", "Defender", "Protector", "Guardian", "General"),
                    List.of(new Offering("ferrite", "arsenal_station:ferrite", 100, 100, 0),
                            new Offering("alloy_plate", "arsenal_station:alloy_plate", 50, 400, 1),
                            new Offering("forma", "arsenal_station:forma", 1, 2000, 3))),
            new Syndicate("arbiters_of_hexis", "Arbiters of Hexis", 0xD9D9D9,
                    "Discipline is the blade; truth is the hand that holds it.",
                    "cephalon_suda", "red_veil", "steel_meridian",
                    List.of("Neutral", "Principled", "Authentic", "Lawful", "Maxim"),
                    List.of(new Offering("upgrade_fragment", "arsenal_station:upgrade_fragment", 2, 150, 0),
                            new Offering("exilus_fragment", "arsenal_station:exilus_fragment", 2, 600, 1),
                            new Offering("exilus_weapon_adapter", "arsenal_station:exilus_weapon_adapter", 1, 3000, 3))),
            new Syndicate("cephalon_suda", "Cephalon Suda", 0x4FA3E0,
                    "Every answer is a door to a better question.",
                    "arbiters_of_hexis", "steel_meridian", "red_veil",
                    List.of("Neutral", "Competent", "Intriguing", "Intelligent", "Genius"),
                    List.of(new Offering("circuits", "arsenal_station:circuits", 20, 150, 0),
                            new Offering("neural_sensors", "arsenal_station:neural_sensors", 2, 500, 1),
                            new Offering("capacity_core", "arsenal_station:capacity_core", 1, 2500, 3))),
            new Syndicate("red_veil", "Red Veil", 0xB0243A,
                    "The rot is cut away so the rest may live.",
                    "steel_meridian", "arbiters_of_hexis", "cephalon_suda",
                    List.of("Neutral", "Respected", "Honored", "Esteemed", "Exalted"),
                    List.of(new Offering("air_supply_capsule", "arsenal_station:air_supply_capsule", 4, 100, 0),
                            new Offering("kuva", "arsenal_station:kuva", 50, 500, 1),
                            new Offering("riven_sliver", "arsenal_station:riven_sliver", 2, 2500, 3))));
    /**
     * Must stay below SYNDICATES: static fields initialise in textual order, so moving this line
     * above it would pass index a null list.
     */
    private static final Map<String, Syndicate> BY_ID = index(SYNDICATES);

    private SyndicateDefinitions() {
    }

    /**
     * Returns the List.of list itself, which cannot be changed, so callers cannot add or remove
     * syndicates.
     */
    public static List<Syndicate> all() {
        return SYNDICATES;
    }

    /**
     * Gives null for any id not in the catalogue, including null and "".
     */
    public static Syndicate byId(String id) {
        return BY_ID.get(id);
    }

    /**
     * With five thresholds this is 4.
     */
    public static int maxRank() {
        return RANK_THRESHOLDS.length - 1;
    }

    /**
     * The reputation at which a rank starts, for example 2000 for rank 2; a rank outside 0..4
     * throws ArrayIndexOutOfBoundsException.
     */
    public static int rankFloor(int rank) {
        return RANK_THRESHOLDS[rank];
    }

    // At the top rank the next threshold is the rank's own floor (a full bar).
    public static int nextRankAt(int rank) {
        // For rank 1 this reads index 2, which is 2000.
        return RANK_THRESHOLDS[Math.min(maxRank(), rank + 1)];
    }

    private static Map<String, Syndicate> index(List<Syndicate> syndicates) {
        LinkedHashMap<String, Syndicate> result = new LinkedHashMap<>();
        for (Syndicate syndicate : syndicates) {
            // If two syndicates shared an id, the entry would keep the first one's position but
            // hold the last one's value.
            result.put(syndicate.id(), syndicate);
        }
        return result;
    }

    /**
     * ally, opposed and enemy hold syndicate ids, not display names; rankTitles is indexed by
     * rank.
     */
    public record Syndicate(String id, String displayName, int color, String motto, String ally, String opposed,
            String enemy, List<String> rankTitles, List<Offering> offerings) {
        public String rankTitle(int rank) {
            // The rank must be 0..4; List.get throws outside that range.
            return rankTitles.get(rank);
        }

        /**
         * Searches the offerings in order and returns the first whose id matches, or null; a null
         * offeringId also gives null because equals(null) is false.
         */
        public Offering offering(String offeringId) {
            for (Offering offering : offerings) {
                if (offering.id().equals(offeringId)) return offering;
            }
            return null;
        }
    }

    /**
     * cost is paid in standing, and minimumRank is compared with the faction's stored rank.
     */
    public record Offering(String id, String itemId, int amount, int cost, int minimumRank) {
    }
}
