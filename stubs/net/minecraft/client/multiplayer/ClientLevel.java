// Stand-in for Minecraft's ClientLevel: a plain replacement written from the mod's calls.
// The client's view of one server level in single player: blocks, time and entities are read from that level
// (the local player stands in for its server twin); particles go to the client's ParticleEngine.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;

public class ClientLevel extends Level {
    // Whether client code runs now (client payload handlers, client tick events): there an entity of the shown server
    // level answers level() with the client level, as the game's client entities do.
    private static final ThreadLocal<Boolean> CLIENT_SIDE = ThreadLocal.withInitial(() -> false);
    private final Level server;
    private Map<Integer, Entity> seen = new HashMap<>();

    public ClientLevel(Level server) {
        super(server.dimension(), true);
        this.server = server;
    }

    // Marks whether client code runs now; returns the previous mark, to restore.
    public static boolean setClientSide(boolean client) {
        boolean previous = CLIENT_SIDE.get();
        CLIENT_SIDE.set(client);
        return previous;
    }

    // The level an entity of `level` answers with: the client level showing it while client code runs.
    public static Level viewOf(Level level) {
        ClientLevel shown = CLIENT_SIDE.get() ? Minecraft.getInstance().level : null;
        return shown != null && shown.server == level ? shown : level;
    }

    // The server level this client level shows.
    public Level serverLevel() {
        return server;
    }

    private Entity view(Entity entity) {
        LocalPlayer player = Minecraft.getInstance().player;
        return player != null && entity != null && entity.getId() == player.getId() ? player : entity;
    }

    @Override
    public long getGameTime() {
        return server.getGameTime();
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return server.getBlockState(pos);
    }

    @Override
    public Entity getEntity(int id) {
        return view(server.getEntity(id));
    }

    @Override
    public Entity getEntity(UUID uuid) {
        return view(server.getEntity(uuid));
    }

    @Override
    public List<Entity> getAllEntities() {
        List<Entity> out = new ArrayList<>();
        for (Entity entity : server.getAllEntities()) out.add(view(entity));
        return out;
    }

    @Override
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity entity : server.getEntitiesOfClass(Entity.class, box)) {
            Entity shown = view(entity);
            if (type.isInstance(shown) && (filter == null || filter.test(type.cast(shown)))) out.add(type.cast(shown));
        }
        return out;
    }

    @Override
    public List<? extends Player> players() {
        LocalPlayer player = Minecraft.getInstance().player;
        return player == null ? List.of() : List.of(player);
    }

    // Entities within render distance (64 blocks) of the local player.
    public List<Entity> visibleEntities() {
        LocalPlayer player = Minecraft.getInstance().player;
        List<Entity> out = new ArrayList<>();
        for (Entity entity : getAllEntities()) {
            if (!entity.isRemoved() && (player == null || entity.distanceToSqr(player) <= 64.0D * 64.0D)) out.add(entity);
        }
        return out;
    }

    // Client tick: entities the client no longer sees leave the client level (EntityLeaveLevelEvent on the client side).
    @Override
    public void tick() {
        Map<Integer, Entity> now = new HashMap<>();
        for (Entity entity : getAllEntities()) {
            if (!entity.isRemoved()) now.put(entity.getId(), entity);
        }
        for (Map.Entry<Integer, Entity> entry : seen.entrySet()) {
            if (!now.containsKey(entry.getKey())) NeoForge.EVENT_BUS.post(new EntityLeaveLevelEvent(entry.getValue(), this));
        }
        seen = now;
    }

    public void addParticle(ParticleOptions options, double x, double y, double z, double xd, double yd, double zd) {
        Minecraft.getInstance().particleEngine.createParticle(options, this, x, y, z, xd, yd, zd);
    }
}
