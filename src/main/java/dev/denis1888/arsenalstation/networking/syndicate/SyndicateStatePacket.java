/*
 * Sends a syndicate state snapshot as NBT to the client, along with a flag that chooses whether
 * SyndicateClient opens its screen or only syncs. The encoder writes the tag, then the boolean.
 * The decoder reads the same two values and swaps a null tag for an empty one.
 */
package dev.denis1888.arsenalstation.networking.syndicate;

import dev.denis1888.arsenalstation.client.gui.syndicate.SyndicateClient;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SyndicateStatePacket(CompoundTag state, boolean openScreen) implements CustomPacketPayload {
    public static final Type<SyndicateStatePacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("arsenal_station", "syndicate_state"));
    public static final StreamCodec<RegistryFriendlyByteBuf, SyndicateStatePacket> STREAM_CODEC = StreamCodec.of(
            (buffer, packet) -> {
                buffer.writeNbt(packet.state);
                buffer.writeBoolean(packet.openScreen);
            },
            buffer -> new SyndicateStatePacket(safe(buffer.readNbt()), buffer.readBoolean())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(SyndicateStatePacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            // A true flag opens the screen with this state. A false flag passes the same tag to
            // sync.
            if (packet.openScreen) {
                SyndicateClient.open(packet.state);
            } else {
                SyndicateClient.sync(packet.state);
            }
        });
    }

    /**
     * readNbt may return null, and this returns an empty CompoundTag in its place.
     */
    private static CompoundTag safe(CompoundTag tag) {
        return tag == null ? new CompoundTag() : tag;
    }
}
