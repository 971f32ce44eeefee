/*
 * Registers the station's payload types with NeoForge under the arsenal_station namespace, pairing
 * each type id with its stream codec, its handler and a direction. Eight types go to the client:
 * station open and state sync, errors, shield and enemy status, visual effects, and star map and
 * syndicate state. Ten are server-bound requests, among them the star map and syndicate actions
 * from sibling packages. register must be handed the payload-registration event, and none of these
 * packets can be sent or received until it has run.
 */
package dev.denis1888.arsenalstation.networking.arsenal;

import dev.denis1888.arsenalstation.ArsenalStationMod;
import dev.denis1888.arsenalstation.networking.starmap.OpenStarMapPacket;
import dev.denis1888.arsenalstation.networking.starmap.StarMapActionPacket;
import dev.denis1888.arsenalstation.networking.starmap.StarMapStatePacket;
import dev.denis1888.arsenalstation.networking.syndicate.SyndicateActionPacket;
import dev.denis1888.arsenalstation.networking.syndicate.SyndicateStatePacket;
import dev.denis1888.arsenalstation.networking.vfx.VfxPacket;

import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class ArsenalNetwork {
    /**
     * The protocol version both sides compare. Change it whenever a codec's field layout changes,
     * so that client and server builds that disagree are caught when they connect.
     */
    private static final String VERSION = "1.2";

    /**
     * A static holder only, never instantiated.
     */
    private ArsenalNetwork() {
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        // optional() lets a connection go ahead even when the other side has not registered this
        // channel.
        PayloadRegistrar registrar = event.registrar("arsenal_station").versioned(VERSION).optional();

        // playToClient types travel only from server to client, and their handlers run on the
        // receiving client.
        registrar.playToClient(OpenArsenalPacket.TYPE, OpenArsenalPacket.STREAM_CODEC, OpenArsenalPacket::handle);
        registrar.playToClient(SyncArsenalStatePacket.TYPE, SyncArsenalStatePacket.STREAM_CODEC,
                SyncArsenalStatePacket::handle);
        registrar.playToClient(ArsenalErrorPacket.TYPE, ArsenalErrorPacket.STREAM_CODEC, ArsenalErrorPacket::handle);
        registrar.playToClient(ShieldStatePacket.TYPE, ShieldStatePacket.STREAM_CODEC, ShieldStatePacket::handle);
        registrar.playToClient(EnemyStatusPacket.TYPE, EnemyStatusPacket.STREAM_CODEC, EnemyStatusPacket::handle);
        registrar.playToClient(VfxPacket.TYPE, VfxPacket.STREAM_CODEC, VfxPacket::handle);

        // playToServer types are the client's requests, and their handlers get the sending player
        // through the payload context.
        registrar.playToServer(OpenRemoteArsenalPacket.TYPE, OpenRemoteArsenalPacket.STREAM_CODEC,
                OpenRemoteArsenalPacket::handle);
        registrar.playToServer(SelectArsenalWeaponPacket.TYPE, SelectArsenalWeaponPacket.STREAM_CODEC,
                SelectArsenalWeaponPacket::handle);
        registrar.playToServer(ArsenalActionPacket.TYPE, ArsenalActionPacket.STREAM_CODEC, ArsenalActionPacket::handle);
        registrar.playToServer(ApplyPotatoPacket.TYPE, ApplyPotatoPacket.STREAM_CODEC, ApplyPotatoPacket::handle);
        registrar.playToServer(ArsenalUpgradePacket.TYPE, ArsenalUpgradePacket.STREAM_CODEC, ArsenalUpgradePacket::handle);
        registrar.playToServer(
                ManageModPacket.TYPE, ManageModPacket.STREAM_CODEC, ManageModPacket::handle);
        registrar.playToServer(InventoryActionPacket.TYPE, InventoryActionPacket.STREAM_CODEC,
                InventoryActionPacket::handle);
        registrar.playToServer(OpenStarMapPacket.TYPE, OpenStarMapPacket.STREAM_CODEC, OpenStarMapPacket::handle);
        registrar.playToServer(StarMapActionPacket.TYPE, StarMapActionPacket.STREAM_CODEC, StarMapActionPacket::handle);
        registrar.playToClient(StarMapStatePacket.TYPE, StarMapStatePacket.STREAM_CODEC, StarMapStatePacket::handle);
        registrar.playToServer(SyndicateActionPacket.TYPE, SyndicateActionPacket.STREAM_CODEC,
                SyndicateActionPacket::handle);
        registrar.playToClient(SyndicateStatePacket.TYPE, SyndicateStatePacket.STREAM_CODEC,
                SyndicateStatePacket::handle);

        ArsenalStationMod.LOGGER.debug("Registered Arsenal networking");
    }
}
