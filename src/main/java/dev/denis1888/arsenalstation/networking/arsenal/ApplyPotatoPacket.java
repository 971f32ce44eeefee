/*
 * A client-to-server request that carries a station position and a category name, which
 * ArsenalServer.applyPotato handles on the server thread.
 */
package dev.denis1888.arsenalstation.networking.arsenal;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record ApplyPotatoPacket(BlockPos stationPos, String category) implements CustomPacketPayload {
    public static final Type<ApplyPotatoPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("arsenal_station", "apply_potato"));

    /**
     * The position travels as one packed long and the category as a UTF string, and the reader
     * must consume them in the same order the writer emits them.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ApplyPotatoPacket> STREAM_CODEC = StreamCodec.of(
            (buffer, packet) -> {
                buffer.writeLong(packet.stationPos.asLong());
                buffer.writeUtf(packet.category);
            },
            buffer -> new ApplyPotatoPacket(BlockPos.of(buffer.readLong()), buffer.readUtf()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(ApplyPotatoPacket packet, IPayloadContext context) {
        // enqueueWork defers the call to the main game thread, and the instanceof check skips it
        // when the context has no server-side player.
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player) {
                ArsenalServer.applyPotato(player, packet);
            }
        });
    }
}
