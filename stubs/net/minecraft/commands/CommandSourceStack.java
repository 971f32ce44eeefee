// Stand-in for Minecraft's CommandSourceStack: a plain replacement written from the mod's calls.
package net.minecraft.commands;

import java.util.function.Supplier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerPlayer player;
    private final int permissionLevel;

    public CommandSourceStack(MinecraftServer server, ServerPlayer player, int permissionLevel) {
        this.server = server;
        this.player = player;
        this.permissionLevel = permissionLevel;
    }

    public MinecraftServer getServer() { return server; }
    public ServerPlayer getPlayer() { return player; }
    public Entity getEntity() { return player; }
    public ServerLevel getLevel() { return player != null ? player.serverLevel() : server.overworld(); }
    public Vec3 getPosition() { return player != null ? player.position() : Vec3.ZERO; }
    public boolean hasPermission(int level) { return permissionLevel >= level; }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (player == null) throw new CommandSyntaxException("A player is required to run this command here");
        return player;
    }

    /**
     * The broadcast flag is ignored and the text only goes to server.print, while Minecraft also
     * sends broadcast feedback to operators.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcast) {
        server.print(message.get().getString());
    }

    public void sendFailure(Component message) {
        server.print("[error] " + message.getString());
    }
}
