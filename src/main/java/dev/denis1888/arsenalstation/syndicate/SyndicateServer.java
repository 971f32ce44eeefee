/*
 * Handles syndicate actions on the server. Each request loads a copy of the player's syndicate
 * data and changes it through the static helpers. On success it stores the copy with
 * SyndicatePlayerData.set and sends a fresh state snapshot; on refusal it sends an error packet.
 * pledge and purchase return a refusal message or null, so handleAction saves and syncs only on
 * success. awardAffinity adds capped gains to the pledged syndicate. The day for the daily cap is
 * the world's game time divided by 24000 ticks.
 */
package dev.denis1888.arsenalstation.syndicate;

import dev.denis1888.arsenalstation.data.arsenal.ArsenalInventory;
import dev.denis1888.arsenalstation.networking.arsenal.ArsenalErrorPacket;
import dev.denis1888.arsenalstation.networking.syndicate.SyndicateActionPacket;
import dev.denis1888.arsenalstation.networking.syndicate.SyndicateStatePacket;
import dev.denis1888.arsenalstation.syndicate.SyndicateDefinitions.Offering;
import dev.denis1888.arsenalstation.syndicate.SyndicateDefinitions.Syndicate;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

public final class SyndicateServer {
    /**
     * For example, game time 50000 falls on day 2.
     */
    private static final long TICKS_PER_DAY = 24000L;

    private SyndicateServer() {
    }

    public static void handleAction(ServerPlayer player, SyndicateActionPacket packet) {
        // This is a copy; changes reach the player only through SyndicatePlayerData.set below.
        CompoundTag data = SyndicatePlayerData.get(player);
        long day = day(player);
        // Action names other than these three get no response.
        switch (packet.action()) {
            // Only reads the data; this snapshot is sent with the flag true, while sync sends
            // false.
            case "open" -> PacketDistributor.sendToPlayer(player, new SyndicateStatePacket(buildState(data, day), true));
            case "pledge" -> {
                String error = pledge(data, packet.syndicateId());
                if (error != null) {
                    reject(player, error);
                    return;
                }
                // Saved only after a successful pledge; a refusal leaves the stored data unchanged
                // because data is a copy.
                SyndicatePlayerData.set(player, data);
                sync(player, data, day);
            }
            case "purchase" -> {
                String error = purchase(data, packet.syndicateId(), packet.offeringId());
                if (error != null) {
                    reject(player, error);
                    return;
                }
                SyndicatePlayerData.set(player, data);
                // The standing deduction is saved before the item is given. byId and offering are
                // non-null here because purchase has already checked both ids.
                give(player, SyndicateDefinitions.byId(packet.syndicateId()).offering(packet.offeringId()));
                sync(player, data, day);
            }
        }
    }

    /**
     * Stores only when something was gained, so calls with no pledge or a spent cap write nothing.
     */
    public static void awardAffinity(ServerPlayer player, int xp) {
        CompoundTag data = SyndicatePlayerData.get(player);
        if (awardAffinity(data, xp, day(player)) > 0) {
            SyndicatePlayerData.set(player, data);
        }
    }

    // Returns the refusal message, or null when the player is now pledged to the syndicate.
    static String pledge(CompoundTag data, String syndicateId) {
        // Any known id is accepted, including the current pledge. Pledging elsewhere replaces only
        // the id and keeps every faction's stored progress.
        if (SyndicateDefinitions.byId(syndicateId) == null) return "Unknown syndicate.";
        SyndicatePlayerData.setPledged(data, syndicateId);
        return null;
    }

    // Returns the refusal message, or null when the offering's cost was taken from the standing.
    static String purchase(CompoundTag data, String syndicateId, String offeringId) {
        Syndicate syndicate = SyndicateDefinitions.byId(syndicateId);
        Offering offering = syndicate == null ? null : syndicate.offering(offeringId);
        // Covers both an unknown syndicate and an unknown offering id.
        if (offering == null) return "Unknown syndicate offering.";
        // Creates an empty entry when it is missing, so a new player reads rank 0 and standing 0.
        CompoundTag faction = SyndicatePlayerData.faction(data, syndicateId);
        // Rank is checked before standing: forma needs rank 3, so a player at rank 2 gets the rank
        // message whatever their standing.
        if (faction.getInt("rank") < offering.minimumRank()) {
            return "Requires " + syndicate.displayName() + " rank " + offering.minimumRank() + ".";
        }
        if (faction.getInt("standing") < offering.cost()) {
            return "Not enough " + syndicate.displayName() + " standing.";
        }
        // Writes into the faction compound inside data, which the caller must save.
        faction.putInt("standing", faction.getInt("standing") - offering.cost());
        return null;
    }

    // Gives the pledged syndicate standing and reputation within the daily cap; returns the amount gained.
    static int awardAffinity(CompoundTag data, int xp, long day) {
        String pledged = SyndicatePlayerData.pledged(data);
        int earned = SyndicatePlayerData.dailyEarned(data, day);
        // With 800 earned today and xp 300, gain is min(300, 200) = 200; zero or negative xp, or a
        // cap already reached, gives a gain of 0 or less.
        int gain = Math.min(xp, SyndicateDefinitions.DAILY_STANDING_CAP - earned);
        // Both checks come before any write, so nothing changes for an unpledged player (pledged
        // is "") or when the cap is spent.
        if (SyndicateDefinitions.byId(pledged) == null || gain <= 0) return 0;
        CompoundTag faction = SyndicatePlayerData.faction(data, pledged);
        // Standing is the balance that purchases spend; reputation is never reduced in this code
        // and alone decides the rank.
        faction.putInt("standing", faction.getInt("standing") + gain);
        int reputation = faction.getInt("reputation") + gain;
        faction.putInt("reputation", reputation);
        int rank = faction.getInt("rank");
        // The rank can climb several steps at once: 5200 reputation at rank 0 passes 500, 2000 and
        // 5000 and stops at rank 3, below 10000. The maxRank() bound ends the loop at the top
        // rank.
        while (rank < SyndicateDefinitions.maxRank() && reputation >= SyndicateDefinitions.nextRankAt(rank)) {
            rank++;
        }
        faction.putInt("rank", rank);
        // 800 + 200 = 1000 marks today's cap as reached.
        SyndicatePlayerData.setDailyEarned(data, day, earned + gain);
        return gain;
    }

    /**
     * Builds the snapshot sent to the client: the cap and today's earnings, the pledge, then one
     * entry per syndicate in catalogue order with its rank, title, relations, progress bounds and
     * offerings. faction() also adds empty entries to data, but this method does not save data.
     */
    static CompoundTag buildState(CompoundTag data, long day) {
        CompoundTag state = new CompoundTag();
        state.putInt("dailyCap", SyndicateDefinitions.DAILY_STANDING_CAP);
        state.putInt("dailyEarned", SyndicatePlayerData.dailyEarned(data, day));
        state.putString("pledgedSyndicate", SyndicatePlayerData.pledged(data));
        ListTag factions = new ListTag();
        for (Syndicate syndicate : SyndicateDefinitions.all()) {
            CompoundTag stored = SyndicatePlayerData.faction(data, syndicate.id());
            int rank = stored.getInt("rank");
            CompoundTag faction = new CompoundTag();
            faction.putString("id", syndicate.id());
            faction.putString("displayName", syndicate.displayName());
            faction.putInt("color", syndicate.color());
            faction.putInt("rank", rank);
            // rankTitle and rankFloor need a stored rank in 0..maxRank(), which awardAffinity
            // maintains.
            faction.putString("rankTitle", syndicate.rankTitle(rank));
            faction.putString("motto", syndicate.motto());
            // Relation ids are resolved to display names here.
            faction.putString("ally", SyndicateDefinitions.byId(syndicate.ally()).displayName());
            faction.putString("opposed", SyndicateDefinitions.byId(syndicate.opposed()).displayName());
            faction.putString("enemy", SyndicateDefinitions.byId(syndicate.enemy()).displayName());
            faction.putInt("reputation", stored.getInt("reputation"));
            // These bound the progress bar: at rank 1 with 1200 reputation they are 500 and 2000.
            faction.putInt("rankFloor", SyndicateDefinitions.rankFloor(rank));
            faction.putInt("nextRankAt", SyndicateDefinitions.nextRankAt(rank));
            faction.putInt("standing", stored.getInt("standing"));
            ListTag offerings = new ListTag();
            for (Offering offering : syndicate.offerings()) {
                CompoundTag entry = new CompoundTag();
                entry.putString("id", offering.id());
                entry.putString("itemId", offering.itemId());
                entry.putInt("amount", offering.amount());
                entry.putInt("cost", offering.cost());
                entry.putInt("minimumRank", offering.minimumRank());
                offerings.add(entry);
            }
            faction.put("offerings", offerings);
            factions.add(faction);
        }
        state.put("factions", factions);
        return state;
    }

    // Arsenal items go into the Arsenal inventory (as on pickup), anything else into the player's inventory.
    private static void give(ServerPlayer player, Offering offering) {
        // The id comes from the catalogue's Offering; ResourceLocation.parse throws on a malformed
        // id.
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(offering.itemId()));
        ItemStack stack = new ItemStack(item, offering.amount());
        // The amount becomes the stack count, for example 50 alloy plates.
        if (ArsenalInventory.canStore(stack)) {
            ArsenalInventory.add(player, stack);
        } else {
            // placeItemBackInInventory drops whatever does not fit near the player.
            player.getInventory().placeItemBackInInventory(stack);
        }
    }

    private static long day(ServerPlayer player) {
        // Uses game time rather than time of day, so changing the time of day does not move the
        // daily reset.
        return player.level().getGameTime() / TICKS_PER_DAY;
    }

    private static void sync(ServerPlayer player, CompoundTag data, long day) {
        PacketDistributor.sendToPlayer(player, new SyndicateStatePacket(buildState(data, day), false));
    }

    private static void reject(ServerPlayer player, String message) {
        PacketDistributor.sendToPlayer(player, new ArsenalErrorPacket(message));
    }
}
