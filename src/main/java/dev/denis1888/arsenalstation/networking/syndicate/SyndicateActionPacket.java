/*
 * Carries a syndicate request from client to server: an action, a syndicate id and an offering id,
 * all as strings. The packet is handled on the main game thread, where it goes to SyndicateServer
 * with the sending player.
 */
package dev.denis1888.arsenalstation.networking.syndicate;

import dev.denis1888.arsenalstation.syndicate.SyndicateServer;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SyndicateActionPacket(String action, String syndicateId, String offeringId) implements CustomPacketPayload {
    public static final Type<SyndicateActionPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("arsenal_station", "syndicate_action"));
    /**
     * The strings are written as UTF in component order. The decoder reads three strings in the
     * same order to rebuild action, syndicateId and offeringId, so both sides must change
     * together.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SyndicateActionPacket> STREAM_CODEC = StreamCodec.of(
            (buffer, packet) -> {
                buffer.writeUtf(packet.action);
                buffer.writeUtf(packet.syndicateId);
                buffer.writeUtf(packet.offeringId);
            },
            buffer -> new SyndicateActionPacket(buffer.readUtf(), buffer.readUtf(), buffer.readUtf())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(SyndicateActionPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            // Only a server-side player's packet reaches SyndicateServer.handleAction. Any other
            // context leaves the queued task without effect.
            if (context.player() instanceof ServerPlayer sp) {
                SyndicateServer.handleAction(sp, packet);
            }
        });
    }
}
