/*
 * A client-to-server inventory request for a station, carrying an action name, a slot and an
 * amount, which ArsenalServer.manageInventory carries out on the server thread.
 */
package dev.denis1888.arsenalstation.networking.arsenal;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record InventoryActionPacket(
        BlockPos stationPos,
        String action,
        int slot,
        int amount
) implements CustomPacketPayload {
    public static final Type<InventoryActionPacket> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("arsenal_station", "inventory_action")
    );

    public static final StreamCodec<RegistryFriendlyByteBuf, InventoryActionPacket> STREAM_CODEC = StreamCodec.of(
            (buffer, packet) -> {
                // Unlike the other station packets, this one sends the position through
                // writeBlockPos and reads it with readBlockPos instead of asLong and BlockPos.of,
                // so both directions must keep using that pair.
                buffer.writeBlockPos(packet.stationPos);
                buffer.writeUtf(packet.action);
                buffer.writeInt(packet.slot);
                buffer.writeInt(packet.amount);
            },
            buffer -> new InventoryActionPacket(
                    buffer.readBlockPos(),
                    buffer.readUtf(),
                    buffer.readInt(),
                    buffer.readInt()
            )
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(InventoryActionPacket packet, IPayloadContext context) {
        // The work is queued onto the main thread, and the context player is cast straight to
        // ServerPlayer before the call.
        context.enqueueWork(() -> ArsenalServer.manageInventory((ServerPlayer) context.player(), packet));
    }
}
