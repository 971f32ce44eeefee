// Stand-in for Minecraft's MinecraftServer: a plain replacement written from the mod's calls.
package net.minecraft.server;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

// The single running (integrated) server: its levels, players, commands and tick.
public class MinecraftServer {
    private static MinecraftServer current;

    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final Commands commands = new Commands();
    private final ReloadableServerRegistries.Holder reloadableRegistries = new ReloadableServerRegistries.Holder();
    private Consumer<String> console = System.out::println;
    private int tickCount;

    /** Creates the overworld and the given dimensions, and becomes the current server. */
    public MinecraftServer(Collection<ResourceKey<Level>> dimensions) {
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD));
        for (ResourceKey<Level> dimension : dimensions) levels.putIfAbsent(dimension, new ServerLevel(this, dimension));
        current = this;
    }

    public static MinecraftServer current() { return current; }

    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }
    public ServerLevel getLevel(ResourceKey<Level> dimension) { return levels.get(dimension); }
    public Iterable<ServerLevel> getAllLevels() { return levels.values(); }
    public PlayerList getPlayerList() { return playerList; }
    public Commands getCommands() { return commands; }
    public ReloadableServerRegistries.Holder reloadableRegistries() { return reloadableRegistries; }
    public RegistryAccess registryAccess() { return RegistryAccess.BUILTIN; }
    public int getTickCount() { return tickCount; }
    public boolean isDedicatedServer() { return false; }

    /** The console's own source: no player, operator level 4. */
    public CommandSourceStack createCommandSourceStack() { return new CommandSourceStack(this, null, 4); }

    /** One server tick: ServerTickEvent.Pre, every level (and its entities and players), ServerTickEvent.Post. */
    public void tick() {
        tickCount++;
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(this));
        for (ServerLevel level : levels.values()) level.tick();
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }

    /** Where the server's messages go (the launcher's console). */
    public void setConsole(Consumer<String> console) { this.console = console; }
    public void print(String line) { console.accept(line); }

    public void stop() {
        for (var player : java.util.List.copyOf(playerList.getPlayers())) playerList.remove(player);
        if (current == this) current = null;
    }
}
