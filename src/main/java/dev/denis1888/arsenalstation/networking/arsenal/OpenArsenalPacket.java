/*
 * Tells the client to open the arsenal screen for a station, carrying the station position and a
 * state tag. The position travels as one packed long and is unpacked with BlockPos.of. The tag is
 * read back through safe, so a null from readNbt becomes an empty tag. On the game thread the
 * handler logs the receipt and passes both values to ArsenalClient.open.
 */
package dev.denis1888.arsenalstation.networking.arsenal;

import dev.denis1888.arsenalstation.ArsenalStationMod;
import dev.denis1888.arsenalstation.client.gui.arsenal.ArsenalClient;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record OpenArsenalPacket(BlockPos stationPos, CompoundTag state) implements CustomPacketPayload {
    public static final Type<OpenArsenalPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("arsenal_station", "open_arsenal"));
    public static final StreamCodec<RegistryFriendlyByteBuf, OpenArsenalPacket> STREAM_CODEC = StreamCodec.of(
            (buffer, p) -> {
                // asLong packs x, y and z into one long, and BlockPos.of in the reader reverses
                // it, so the two sides must keep using this pair.
                buffer.writeLong(p.stationPos.asLong());
                buffer.writeNbt(p.state);
            },
            buffer -> new OpenArsenalPacket(BlockPos.of(buffer.readLong()), safe(buffer.readNbt()))
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(OpenArsenalPacket payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            ArsenalStationMod.LOGGER.info("[Arsenal] client received open screen packet: open_arsenal");
            ArsenalClient.open(payload.stationPos(), payload.state());
        });
    }

    /**
     * Replaces a null tag with an empty CompoundTag, so a decoded packet never hands
     * ArsenalClient.open a null state.
     */
    private static CompoundTag safe(CompoundTag tag) {
        return tag == null ? new CompoundTag() : tag;
    }
}
