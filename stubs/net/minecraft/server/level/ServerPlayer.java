// Stand-in for Minecraft's ServerPlayer: a plain replacement written from the mod's calls.
package net.minecraft.server.level;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final MinecraftServer server;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level, name);
        this.server = server;
    }

    public ServerLevel serverLevel() { return (ServerLevel) level(); }

    public void setGameMode(boolean creative, boolean spectator) {
        this.creative = creative;
        this.spectator = spectator;
        getAbilities().instabuild = creative;
        getAbilities().mayfly = creative || spectator;
        getAbilities().invulnerable = creative || spectator;
    }

    /** Chat to this player: printed on the console. */
    @Override
    public void sendSystemMessage(Component message) {
        server.print("[chat] " + message.getString());
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        server.print((actionBar ? "[actionbar] " : "[chat] ") + message.getString());
    }

    /** Moves the player, into another level when it differs (leaving the old one). */
    public void teleportTo(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        ServerLevel old = serverLevel();
        if (old != level) {
            old.removeEntity(this);
            moveTo(x, y, z, yRot, xRot);
            level.addFreshEntity(this);
            startTrackingAll();
            Minecraft.getInstance().levelChanged(this);
        } else {
            moveTo(x, y, z, yRot, xRot);
        }
    }

    public void teleportTo(double x, double y, double z) {
        moveTo(x, y, z, getYRot(), getXRot());
    }

    /** Posts StartTracking for every entity already in the player's level. */
    public void startTrackingAll() {
        for (Entity entity : level().getAllEntities()) {
            if (entity != this) server.getPlayerList().startTrackingFor(this, entity);
        }
    }

    /** On respawn: attachments marked copyOnDeath (all of them when returning from the End) are copied. */
    public void restoreFrom(ServerPlayer old, boolean keepEverything) {
        copyAttachmentsFrom(old, !keepEverything);
    }

    @Override
    public void die(DamageSource source) {
        super.die(source);
        if (isDeadOrDying()) server.print("[chat] " + getScoreboardName() + " died (type 'respawn')");
    }
}
