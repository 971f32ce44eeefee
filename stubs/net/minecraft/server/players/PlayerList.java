// Stand-in for Minecraft's PlayerList: a plain replacement written from the mod's calls.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public List<ServerPlayer> getPlayers() { return players; }

    public ServerPlayer getPlayer(UUID uuid) {
        for (ServerPlayer player : players) if (player.getUUID().equals(uuid)) return player;
        return null;
    }

    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer player : players) if (player.getScoreboardName().equalsIgnoreCase(name)) return player;
        return null;
    }

    /** Login: the player joins its level, starts tracking what is there, then PlayerLoggedInEvent. */
    public void placeNewPlayer(ServerPlayer player) {
        players.add(player);
        player.serverLevel().addFreshEntity(player);
        player.startTrackingAll();
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    /** Logout: PlayerLoggedOutEvent, then the player leaves. */
    public void remove(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        player.serverLevel().removeEntity(player);
        players.remove(player);
    }

    /** After death: a new player object (same id and UUID) at the world spawn; attachments copied when copyOnDeath. */
    public ServerPlayer respawn(ServerPlayer old, boolean endConquered) {
        ServerLevel level = server.overworld();
        ServerPlayer fresh = new ServerPlayer(server, level, old.getScoreboardName());
        fresh.setId(old.getId());
        fresh.setUUID(old.getUUID());
        fresh.restoreFrom(old, endConquered);
        var spawn = level.getSharedSpawnPos();
        fresh.moveTo(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, 0.0F, 0.0F);
        old.serverLevel().removeEntity(old);
        players.set(players.indexOf(old), fresh);
        level.addFreshEntity(fresh);
        fresh.startTrackingAll();
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(fresh, endConquered));
        return fresh;
    }

    /** Every player in the level starts tracking a newly added entity. */
    public void startTracking(Entity entity) {
        for (ServerPlayer player : players) {
            if (player != entity && player.level() == entity.level()) startTrackingFor(player, entity);
        }
    }

    public void startTrackingFor(ServerPlayer player, Entity entity) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.StartTracking(player, entity));
    }
}
