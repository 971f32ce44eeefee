/*
 * A client-to-server station action naming a category, three slot indices, a mod id and a level,
 * which ArsenalServer.handleAction interprets on the server thread. The codec writes the seven
 * record fields in declaration order, and the reader rebuilds the record from them in that same
 * order.
 */
package dev.denis1888.arsenalstation.networking.arsenal;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record ArsenalActionPacket(
        BlockPos stationPos,
        String category,
        int sourceSlot,
        int targetSlot,
        int inventorySlot,
        String modId,
        int level
) implements CustomPacketPayload {
    public static final Type<ArsenalActionPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("arsenal_station", "arsenal_action"));

    /**
     * On the wire the order is long, string, three ints, string, int. Nothing marks where one
     * field ends, so adding or reordering a field means changing the writer and the reader
     * together.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ArsenalActionPacket> STREAM_CODEC = StreamCodec.of(
            (buffer, packet) -> {
                buffer.writeLong(packet.stationPos.asLong());
                buffer.writeUtf(packet.category);
                buffer.writeInt(packet.sourceSlot);
                buffer.writeInt(packet.targetSlot);
                buffer.writeInt(packet.inventorySlot);
                buffer.writeUtf(packet.modId);
                buffer.writeInt(packet.level);
            },
            buffer -> new ArsenalActionPacket(
                    BlockPos.of(buffer.readLong()),
                    buffer.readUtf(),
                    buffer.readInt(),
                    buffer.readInt(),
                    buffer.readInt(),
                    buffer.readUtf(),
                    buffer.readInt()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(ArsenalActionPacket packet, IPayloadContext context) {
        // Work is queued onto the main thread, and only a ServerPlayer sender reaches
        // handleAction.
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player) {
                ArsenalServer.handleAction(player, packet);
            }
        });
    }
}
