/*
 * An empty client-to-server request asking the server to open the arsenal remotely for the sender.
 * It has no fields, so its type alone carries the meaning. On the game thread the handler checks
 * that the sender is a ServerPlayer, calls ArsenalServer.openRemote and logs the player's
 * scoreboard name. Any other sender is logged as a warning and otherwise ignored.
 */
package dev.denis1888.arsenalstation.networking.arsenal;

import dev.denis1888.arsenalstation.ArsenalStationMod;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record OpenRemoteArsenalPacket() implements CustomPacketPayload {
    public static final Type<OpenRemoteArsenalPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("arsenal_station", "open_remote_arsenal"));
    /**
     * Nothing is written and nothing is read; the reader just builds a fresh instance.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, OpenRemoteArsenalPacket> STREAM_CODEC = StreamCodec.of(
            (buffer, p) -> {},
            buffer -> new OpenRemoteArsenalPacket()
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(OpenRemoteArsenalPacket payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            ArsenalStationMod.LOGGER.info("[Arsenal] server received packet: open_remote_arsenal");
            // instanceof is false for null as well as for a non-server player, so both cases fall
            // through to the warning branch.
            if (context.player() instanceof ServerPlayer player) {
                ArsenalServer.openRemote(player);
                ArsenalStationMod.LOGGER.info("[Arsenal] server sent open screen packet: open_arsenal to {}", player.getScoreboardName());
            } else {
                ArsenalStationMod.LOGGER.warn("[Arsenal] open_remote_arsenal ignored: sender is not a server player");
            }
        });
    }
}
