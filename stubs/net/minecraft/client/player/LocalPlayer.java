// Stand-in for Minecraft's LocalPlayer: a plain replacement written from the mod's calls.
// The client's own player: a separate object from the server's player (same UUID and id). Each client tick it takes
// what the server sends (position, level, health, inventory, abilities) and sends what the client owns (selected slot, look).
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.server.Launcher;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    public Input input = new Input();
    public float yHeadRot;
    public float yHeadRotO;
    public float yBodyRot;
    public float yBodyRotO;
    private final Player server;
    private int sentSlot = -1;
    private float sentYRot = Float.NaN;
    private float sentXRot = Float.NaN;

    public LocalPlayer(ClientLevel level, Player server) {
        super(level, server.getScoreboardName());
        this.server = server;
        setUUID(server.getUUID());
        setId(server.getId());
        syncWithServer();
    }

    // The server's player this client player mirrors.
    public Player serverPlayer() {
        return server;
    }

    // The client shows the message in its action bar or chat: printed on the console.
    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        Launcher.print((actionBar ? "[actionbar] " : "[chat] ") + message.getString());
    }

    public void aiStep() {
    }

    // One client tick: sync with the server, then tick as a player does.
    public void clientTick() {
        syncWithServer();
        aiStep();
        tick();
    }

    public void syncWithServer() {
        moveTo(server.getX(), server.getY(), server.getZ(), getYRot(), getXRot());
        // Look: the client owns it, unless the server turned the player since the last sync.
        if (server.getYRot() != sentYRot || server.getXRot() != sentXRot) {
            setYRot(server.getYRot());
            setXRot(server.getXRot());
        } else {
            server.setYRot(getYRot());
            server.setXRot(getXRot());
        }
        sentYRot = server.getYRot();
        sentXRot = server.getXRot();
        setDeltaMovement(server.getDeltaMovement());
        for (Holder<Attribute> attribute : Attributes.all()) {
            AttributeInstance mine = getAttribute(attribute);
            AttributeInstance theirs = server.getAttribute(attribute);
            if (mine == null || theirs == null) continue;
            mine.setBaseValue(theirs.getBaseValue());
            mine.removeModifiers();
            theirs.getModifiers().forEach(mine::addTransientModifier);
        }
        setHealth(server.getHealth());
        setAbsorptionAmount(server.getAbsorptionAmount());
        this.creative = server.isCreative();
        this.spectator = server.isSpectator();
        getAbilities().flying = server.getAbilities().flying;
        getAbilities().mayfly = server.getAbilities().mayfly;
        getAbilities().instabuild = server.getAbilities().instabuild;
        getAbilities().invulnerable = server.getAbilities().invulnerable;
        Inventory mine = getInventory();
        Inventory theirs = server.getInventory();
        for (int slot = 0; slot < theirs.getContainerSize(); slot++) {
            mine.setItem(slot, theirs.getItem(slot).copy());
        }
        // Selected slot: the client owns it, unless the server changed it since the last sync.
        if (theirs.selected != sentSlot) {
            mine.selected = theirs.selected;
        } else {
            theirs.selected = mine.selected;
        }
        sentSlot = theirs.selected;
    }
}
