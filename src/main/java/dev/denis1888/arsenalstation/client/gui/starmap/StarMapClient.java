/*
 * Client-side entry points for star map state sent by the server. open updates the star map screen
 * if it is showing, or opens a new one. sync forwards state to whichever star map or mission menu
 * screen is open and may raise the reward screen. Both methods refresh MissionHudState. send packs
 * a player action into a packet for the server.
 */
package dev.denis1888.arsenalstation.client.gui.starmap;

import dev.denis1888.arsenalstation.client.gui.arsenal.ArsenalScreen;
import dev.denis1888.arsenalstation.networking.starmap.StarMapActionPacket;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.neoforged.neoforge.network.PacketDistributor;

public final class StarMapClient {
    private StarMapClient() {
    }

    public static void open(CompoundTag state) {
        Minecraft minecraft = Minecraft.getInstance();
        MissionHudState.sync(state);
        if (minecraft.screen instanceof StarMapScreen screen) {
            screen.sync(state);
        } else {
            // The current screen is passed along only when it is an ArsenalScreen; otherwise the
            // second argument is null.
            minecraft.setScreen(new StarMapScreen(
                    state,
                    minecraft.screen instanceof ArsenalScreen ? minecraft.screen : null
            ));
        }
    }

    public static void sync(CompoundTag state) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.screen instanceof StarMapScreen screen) {
            screen.sync(state);
        } else if (minecraft.screen instanceof MissionMenuScreen missionMenu) {
            missionMenu.sync(state);
        }
        // This runs after the mission menu's own sync, which may already have closed it. The
        // reward screen opens only when no star map is showing, no mission is active and rewards
        // are pending. The last condition keeps repeated syncs from rebuilding the reward screen
        // and restarting its animation.
        if (!(minecraft.screen instanceof StarMapScreen) && state.getCompound("activeMission").isEmpty()
                && !state.getList("pendingRewards", Tag.TAG_COMPOUND).isEmpty()
                && !(minecraft.screen instanceof MissionRewardScreen)) {
            minecraft.setScreen(new MissionRewardScreen(state.getList("pendingRewards", Tag.TAG_COMPOUND)));
        }
        MissionHudState.sync(state);
    }

    static void send(String action, String missionId, String difficultyMode) {
        // A null mission id becomes "" and a null difficulty becomes "NORMAL".
        PacketDistributor.sendToServer(new StarMapActionPacket(
                action,
                missionId == null ? "" : missionId,
                difficultyMode == null ? "NORMAL" : difficultyMode
        ));
    }
}
