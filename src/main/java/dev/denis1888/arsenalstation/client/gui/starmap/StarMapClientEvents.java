/*
 * Clears MissionHudState when the client player logs in and again on logout, so mission HUD data
 * never carries over from one server session to the next. Registration happens through the
 * client-only event bus subscriber annotation.
 */
package dev.denis1888.arsenalstation.client.gui.starmap;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;

@EventBusSubscriber(modid = "arsenal_station", value = Dist.CLIENT)
public final class StarMapClientEvents {
    private StarMapClientEvents() {
    }

    @SubscribeEvent
    public static void onLoggingIn(ClientPlayerNetworkEvent.LoggingIn event) {
        MissionHudState.clear();
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        MissionHudState.clear();
    }
}
