/*
 * Asks the server to open the star map for whoever sent it. The payload has no fields, so the unit
 * codec puts no bytes on the wire and decoding yields the single instance built here.
 */
package dev.denis1888.arsenalstation.networking.starmap;

import dev.denis1888.arsenalstation.starmap.StarMapServer;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record OpenStarMapPacket() implements CustomPacketPayload {
    public static final Type<OpenStarMapPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("arsenal_station", "open_star_map"));
    /**
     * StreamCodec.unit fits because the packet carries no data.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, OpenStarMapPacket> STREAM_CODEC = StreamCodec.unit(new OpenStarMapPacket());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(OpenStarMapPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            // The star map opens only when the sender is a server-side player. The check runs
            // inside the queued task, on the main thread.
            if (context.player() instanceof ServerPlayer sp) {
                StarMapServer.open(sp);
            }
        });
    }
}
