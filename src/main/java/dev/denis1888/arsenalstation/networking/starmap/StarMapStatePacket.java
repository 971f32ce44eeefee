/*
 * Delivers a star map state snapshot as NBT to the client, with a flag that chooses between
 * opening the screen and a sync. The codec writes the tag, then the boolean, and reads them in
 * that order. Handling runs on the main thread through enqueueWork.
 */
package dev.denis1888.arsenalstation.networking.starmap;

import dev.denis1888.arsenalstation.client.gui.starmap.StarMapClient;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record StarMapStatePacket(CompoundTag state, boolean openScreen) implements CustomPacketPayload {
    public static final Type<StarMapStatePacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("arsenal_station", "star_map_state"));
    public static final StreamCodec<RegistryFriendlyByteBuf, StarMapStatePacket> STREAM_CODEC = StreamCodec.of(
            (buffer, packet) -> {
                buffer.writeNbt(packet.state);
                buffer.writeBoolean(packet.openScreen);
            },
            buffer -> new StarMapStatePacket(safe(buffer.readNbt()), buffer.readBoolean())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(StarMapStatePacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            // When the flag is true, StarMapClient.open receives the state. Otherwise the same tag
            // goes to StarMapClient.sync.
            if (packet.openScreen) {
                StarMapClient.open(packet.state);
            } else {
                StarMapClient.sync(packet.state);
            }
        });
    }

    /**
     * Turns a null result from readNbt into an empty CompoundTag, so the client handlers never get
     * null.
     */
    private static CompoundTag safe(CompoundTag tag) {
        return tag == null ? new CompoundTag() : tag;
    }
}
