// Stand-in for NeoForge's PacketDistributor: a plain replacement written from the mod's calls (encodes a payload, decodes it and runs the other side's handler).
package net.neoforged.neoforge.network;

import net.minecraft.resources.ResourceLocation;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
    private PacketDistributor() {
    }

    /**
     * NeoForge sends these over the client's connection; this stub runs the server handlers at
     * once for the first listed player, and drops the payloads when there is no server or player.
     */
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        MinecraftServer server = MinecraftServer.current();
        List<ServerPlayer> players = server == null ? List.of() : server.getPlayerList().getPlayers();
        if (players.isEmpty()) return;
        ServerPlayer player = players.getFirst();
        deliver(PayloadRegistrar.TO_SERVER, player, payload);
        for (CustomPacketPayload p : payloads) deliver(PayloadRegistrar.TO_SERVER, player, p);
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Player client = clientPlayerFor(player);
        if (client == null) return;
        deliver(PayloadRegistrar.TO_CLIENT, client, payload);
        for (CustomPacketPayload p : payloads) deliver(PayloadRegistrar.TO_CLIENT, client, p);
    }

    public static void sendToPlayersTrackingEntityAndSelf(Entity entity, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        MinecraftServer server = MinecraftServer.current();
        if (server == null) return;
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            // Every player in the entity's level receives the payloads here, whereas NeoForge
            // sends only to players tracking the entity.
            if (player == entity || player.level() == entity.level()) sendToPlayer(player, payload, payloads);
        }
    }

    public static void sendToPlayersNear(ServerLevel level, ServerPlayer excluded, double x, double y, double z, double radius,
                                         CustomPacketPayload payload, CustomPacketPayload... payloads) {
        MinecraftServer server = MinecraftServer.current();
        if (server == null) return;
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (player == excluded || player.level() != level) continue;
            double dx = player.getX() - x, dy = player.getY() - y, dz = player.getZ() - z;
            if (dx * dx + dy * dy + dz * dz < radius * radius) sendToPlayer(player, payload, payloads);
        }
    }

    public static void sendToAllPlayers(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        MinecraftServer server = MinecraftServer.current();
        if (server == null) return;
        for (ServerPlayer player : server.getPlayerList().getPlayers()) sendToPlayer(player, payload, payloads);
    }

    // Single player: the client's LocalPlayer stands for the server player with the same UUID.
    private static Player clientPlayerFor(ServerPlayer player) {
        // Only the single local player can receive, so payloads for any other server player are
        // dropped in this stub.
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft == null || minecraft.player == null) return null;
        return minecraft.player.getUUID().equals(player.getUUID()) ? minecraft.player : null;
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void deliver(java.util.Map<net.minecraft.resources.ResourceLocation,
            PayloadRegistrar.Registration<?>> handlers, Player receiver, T payload) {
        PayloadRegistrar.Registration<T> registration = (PayloadRegistrar.Registration<T>) handlers.get(payload.type().id());
        if (registration == null) {
            throw new IllegalStateException("No handler registered for payload " + payload.type().id() + " in this direction");
        }
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf();
        StreamCodec<? super RegistryFriendlyByteBuf, T> codec = registration.codec();
        codec.encode(buffer, payload);
        T decoded = codec.decode(buffer);
        if (buffer.readableBytes() > 0) {
            throw new IllegalStateException("Payload " + payload.type().id() + " left " + buffer.readableBytes() + " bytes unread");
        }
        IPayloadContext context = () -> receiver;
        boolean side = ClientLevel.setClientSide(handlers == PayloadRegistrar.TO_CLIENT);
        try {
            // The handler runs at once on the calling thread with a context that gives only the
            // player, unlike NeoForge's queued handling on the game thread.
            registration.handler().handle(decoded, context);
        } finally {
            ClientLevel.setClientSide(side);
        }
    }
}
