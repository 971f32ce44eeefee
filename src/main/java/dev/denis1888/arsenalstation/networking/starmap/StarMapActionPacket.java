/*
 * Carries a star map choice from client to server as three strings: an action, a mission id and a
 * difficulty mode. On arrival the work is queued onto the main game thread, and the whole packet
 * is handed to StarMapServer together with the sending player.
 */
package dev.denis1888.arsenalstation.networking.starmap;

import dev.denis1888.arsenalstation.starmap.StarMapServer;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record StarMapActionPacket(String action, String missionId, String difficultyMode) implements CustomPacketPayload {
    public static final Type<StarMapActionPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("arsenal_station", "star_map_action"));
    /**
     * The three strings are written as UTF in record order and read back in that same order. If a
     * field is added or reordered, both lambdas must change together.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, StarMapActionPacket> STREAM_CODEC = StreamCodec.of(
            (buffer, packet) -> {
                buffer.writeUtf(packet.action);
                buffer.writeUtf(packet.missionId);
                buffer.writeUtf(packet.difficultyMode);
            },
            buffer -> new StarMapActionPacket(buffer.readUtf(), buffer.readUtf(), buffer.readUtf())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(StarMapActionPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            // Packets without a server-side player are dropped, so StarMapServer.handleAction only
            // ever receives a ServerPlayer.
            if (context.player() instanceof ServerPlayer sp) {
                StarMapServer.handleAction(sp, packet);
            }
        });
    }
}
