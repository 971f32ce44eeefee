/*
 * Client entry points for the syndicate screen. open shows the screen for a state tag, or
 * refreshes it if it is already open. sync only refreshes an open screen and otherwise drops the
 * state, and send forwards a player action to the server.
 */
package dev.denis1888.arsenalstation.client.gui.syndicate;

import dev.denis1888.arsenalstation.networking.syndicate.SyndicateActionPacket;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.neoforged.neoforge.network.PacketDistributor;

public final class SyndicateClient {

    private SyndicateClient() {}

    public static void open(CompoundTag state) {
        Minecraft minecraft = Minecraft.getInstance();

        if (minecraft.screen instanceof SyndicateScreen screen) {
            screen.sync(state);
        } else {
            minecraft.setScreen(new SyndicateScreen(state));
        }
    }

    public static void sync(CompoundTag state) {
        Minecraft minecraft = Minecraft.getInstance();

        if (minecraft.screen instanceof SyndicateScreen screen) {
            screen.sync(state);
        }
    }

    /**
     * Null ids become empty strings before packing, so the packet fields are never null.
     */
    public static void send(String action, String syndicateId, String offeringId) {
        PacketDistributor.sendToServer(new SyndicateActionPacket(
                action,
                syndicateId == null ? "" : syndicateId,
                offeringId == null ? "" : offeringId));
    }
}
