/*
 * Bridges server messages and the Arsenal screen on the client, and forwards the screen's requests
 * to the server. open, sync and error act on the displayed ArsenalScreen if there is one. open
 * builds a new screen only when none is showing, sync drops data otherwise, and error falls back
 * to an action-bar message. The package-private senders each pass their packet to
 * PacketDistributor.sendToServer unchanged.
 */
package dev.denis1888.arsenalstation.client.gui.arsenal;

import dev.denis1888.arsenalstation.ArsenalStationMod;
import dev.denis1888.arsenalstation.networking.arsenal.ApplyPotatoPacket;
import dev.denis1888.arsenalstation.networking.arsenal.ArsenalActionPacket;
import dev.denis1888.arsenalstation.networking.arsenal.ArsenalUpgradePacket;
import dev.denis1888.arsenalstation.networking.arsenal.InventoryActionPacket;
import dev.denis1888.arsenalstation.networking.arsenal.ManageModPacket;
import dev.denis1888.arsenalstation.networking.arsenal.SelectArsenalWeaponPacket;
import dev.denis1888.arsenalstation.networking.starmap.OpenStarMapPacket;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/** Client-side entry points for the Arsenal screen and its server requests. */
public final class ArsenalClient {
    private ArsenalClient() {
    }

    public static void open(BlockPos pos, CompoundTag data) {
        Minecraft minecraft = Minecraft.getInstance();
        // Reuse the open screen rather than replacing it.
        if (minecraft.screen instanceof ArsenalScreen screen) {
            screen.sync(data);
            return;
        }
        // Any other screen, or no screen, is replaced by a new ArsenalScreen built from the block
        // position and the received data.
        minecraft.setScreen(new ArsenalScreen(pos, data));
        ArsenalStationMod.LOGGER.info("[Arsenal] screen opened");
    }

    public static void sync(CompoundTag data) {
        Minecraft minecraft = Minecraft.getInstance();
        // Sync data that arrives with no ArsenalScreen open is ignored and does not reopen the
        // screen.
        if (minecraft.screen instanceof ArsenalScreen screen) {
            screen.sync(data);
        }
    }

    public static void error(String message) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.screen instanceof ArsenalScreen screen) {
            screen.error(message);
        } else if (minecraft.player != null) {
            minecraft.player.displayClientMessage(Component.literal(message), true);
        }
    }

    /**
     * Screen code builds each packet, and these wrappers only send it.
     */
    static void sendAction(ArsenalActionPacket packet) {
        PacketDistributor.sendToServer(packet);
    }

    static void selectWeapon(SelectArsenalWeaponPacket packet) {
        PacketDistributor.sendToServer(packet);
    }

    static void applyPotato(ApplyPotatoPacket packet) {
        PacketDistributor.sendToServer(packet);
    }


    static void applyUpgrade(ArsenalUpgradePacket packet) {
        PacketDistributor.sendToServer(packet);
    }

    static void manageMod(ManageModPacket packet) {
        PacketDistributor.sendToServer(packet);
    }

    static void manageInventory(InventoryActionPacket packet) {
        PacketDistributor.sendToServer(packet);
    }

    /**
     * The star map request carries no data of its own.
     */
    static void openStarMap() {
        PacketDistributor.sendToServer(new OpenStarMapPacket());
    }
}
