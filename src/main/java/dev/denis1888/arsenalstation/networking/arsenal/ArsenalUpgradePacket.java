/*
 * A client-to-server upgrade request naming a station position, category, action, slot and
 * polarity, which ArsenalServer.applyUpgrade handles on the server thread.
 */
package dev.denis1888.arsenalstation.networking.arsenal;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record ArsenalUpgradePacket(BlockPos stationPos, String category, String action, int slot, String polarity) implements CustomPacketPayload {
    public static final Type<ArsenalUpgradePacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("arsenal_station", "arsenal_upgrade"));
    /**
     * Writes a packed-long position, two strings, an int slot and a polarity string, and the
     * reader consumes the same five values in the same order. A change to one side must be
     * mirrored in the other.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ArsenalUpgradePacket> STREAM_CODEC = StreamCodec.of((buffer, packet) -> {
        buffer.writeLong(packet.stationPos.asLong());
        buffer.writeUtf(packet.category);
        buffer.writeUtf(packet.action);
        buffer.writeInt(packet.slot);
        buffer.writeUtf(packet.polarity);
    }, buffer -> new ArsenalUpgradePacket(BlockPos.of(buffer.readLong()), buffer.readUtf(), buffer.readUtf(), buffer.readInt(), buffer.readUtf()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(ArsenalUpgradePacket packet, IPayloadContext context) {
        // Queued onto the main thread, and a sender that is not a ServerPlayer is skipped.
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player) {
                ArsenalServer.applyUpgrade(player, packet);
            }
        });
    }
}
