// Stand-in for Minecraft's ServerLevel: a plain replacement written from the mod's calls.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private BlockPos sharedSpawnPos = new BlockPos(0, 64, 0);

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
    }

    public MinecraftServer getServer() { return server; }
    public BlockPos getSharedSpawnPos() { return sharedSpawnPos; }
    /**
     * The angle is ignored here, unlike Minecraft, which stores it with the spawn position.
     */
    public void setDefaultSpawnPos(BlockPos pos, float angle) { sharedSpawnPos = pos; }

    @Override
    public List<ServerPlayer> players() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Player player : super.players()) if (player instanceof ServerPlayer serverPlayer) out.add(serverPlayer);
        return out;
    }

    /** Adds the entity; the players in this level start tracking it. */
    @Override
    public boolean addFreshEntity(Entity entity) {
        if (!super.addFreshEntity(entity)) return false;
        if (!(entity instanceof ServerPlayer)) server.getPlayerList().startTracking(entity);
        return true;
    }

    /** Sent to the client: particles appear in the client's level when it shows this level. */
    public <T extends ParticleOptions> int sendParticles(T type, double x, double y, double z, int count,
                                                         double xDist, double yDist, double zDist, double speed) {
        // Particles go straight into the client level and the number of particles is returned,
        // unlike Minecraft, which sends packets to nearby players and returns how many got them.
        ClientLevel client = Minecraft.getInstance() == null ? null : Minecraft.getInstance().level;
        if (client == null || client.serverLevel() != this) return 0;
        if (count == 0) {
            client.addParticle(type, x, y, z, xDist * speed, yDist * speed, zDist * speed);
            return 1;
        }
        for (int i = 0; i < count; i++) {
            client.addParticle(type, x + random.nextGaussian() * xDist, y + random.nextGaussian() * yDist,
                    z + random.nextGaussian() * zDist, random.nextGaussian() * speed, random.nextGaussian() * speed,
                    random.nextGaussian() * speed);
        }
        return count;
    }
}
