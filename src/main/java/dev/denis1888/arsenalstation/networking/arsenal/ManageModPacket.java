/*
 * Carries a client request to act on a mod at a station: the station position, an action string
 * and an inventory slot. The handler passes it to ArsenalServer.manageMod on the game thread. The
 * codec writes position, string, then int, and reads them back in that same order.
 */
package dev.denis1888.arsenalstation.networking.arsenal;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record ManageModPacket(BlockPos stationPos, String action, int inventorySlot) implements CustomPacketPayload {
    public static final Type<ManageModPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("arsenal_station", "manage_mod"));
    /**
     * The writer's field order must match the reader's constructor argument order, or the
     * position, action and slot would be read from the wrong bytes.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ManageModPacket> STREAM_CODEC = StreamCodec.of(
            (buffer, p) -> {
                buffer.writeBlockPos(p.stationPos);
                buffer.writeUtf(p.action);
                buffer.writeInt(p.inventorySlot);
            },
            buffer -> new ManageModPacket(buffer.readBlockPos(), buffer.readUtf(), buffer.readInt())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(ManageModPacket payload, IPayloadContext context) {
        // enqueueWork moves the call off the network thread onto the game thread, where inventory
        // and world state can be touched.
        context.enqueueWork(() -> ArsenalServer.manageMod((ServerPlayer) context.player(), payload));
    }
}
