/*
 * A server-to-client message carrying a single text string, which the client shows through
 * ArsenalClient.error on its main thread.
 */
package dev.denis1888.arsenalstation.networking.arsenal;

import dev.denis1888.arsenalstation.client.gui.arsenal.ArsenalClient;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record ArsenalErrorPacket(String message) implements CustomPacketPayload {
    public static final Type<ArsenalErrorPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("arsenal_station", "arsenal_error"));

    /**
     * Without an explicit limit, writeUtf and readUtf use the library's default maximum string
     * length, so a longer message fails to encode.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ArsenalErrorPacket> STREAM_CODEC = StreamCodec.of(
            (buffer, packet) -> buffer.writeUtf(packet.message),
            buffer -> new ArsenalErrorPacket(buffer.readUtf()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(ArsenalErrorPacket packet, IPayloadContext context) {
        // Queued rather than run inline so that the client UI is touched from the client's main
        // thread.
        context.enqueueWork(() -> ArsenalClient.error(packet.message));
    }
}
