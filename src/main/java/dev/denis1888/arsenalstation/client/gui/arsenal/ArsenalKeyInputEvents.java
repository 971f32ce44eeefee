/*
 * Turns presses of the Arsenal and syndicate key bindings into actions after each client tick, but
 * only in a world with no screen open. Each queued Arsenal press opens the mission menu locally
 * when MissionHudState reports an active mission. Otherwise it asks the server to open the Arsenal
 * remotely. Each syndicate press sends an "open" syndicate action.
 */
package dev.denis1888.arsenalstation.client.gui.arsenal;

import dev.denis1888.arsenalstation.ArsenalStationMod;
import dev.denis1888.arsenalstation.client.gui.starmap.MissionHudState;
import dev.denis1888.arsenalstation.client.gui.starmap.MissionMenuScreen;
import dev.denis1888.arsenalstation.networking.arsenal.OpenRemoteArsenalPacket;
import dev.denis1888.arsenalstation.networking.syndicate.SyndicateActionPacket;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = ArsenalStationMod.MODID, value = Dist.CLIENT)
public final class ArsenalKeyInputEvents {
    private ArsenalKeyInputEvents() { }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        // Returning early skips every consume call, so no clicks are read while a screen is open
        // or no world is loaded.
        if (minecraft.player == null || minecraft.level == null || minecraft.screen != null) return;

        // The loop drains every press queued since the last tick instead of handling only one.
        while (ArsenalKeyMappings.consumeOpenClick()) {
            ArsenalStationMod.LOGGER.info("[Arsenal] key pressed: Z");
            if (!MissionHudState.active().isEmpty()) {
                // continue skips the server request, so during an active mission the press opens
                // the mission menu instead of the remote Arsenal.
                minecraft.setScreen(new MissionMenuScreen(MissionHudState.state()));
                continue;
            }
            PacketDistributor.sendToServer(new OpenRemoteArsenalPacket());
            ArsenalStationMod.LOGGER.info("[Arsenal] packet sent: open_remote_arsenal");
        }

        // Syndicate hotkey asks the server to open the syndicate menu.
        while (ArsenalKeyMappings.consumeSyndicateClick()) {
            PacketDistributor.sendToServer(new SyndicateActionPacket("open", "", ""));
        }
    }
}
