/*
 * Pushes shield values from the server to the client HUD: current amount, maximum and a gate flag.
 * They are written as two doubles and then a boolean, and read back in the same order. On the game
 * thread the handler stores them through ShieldHudState.set.
 */
package dev.denis1888.arsenalstation.networking.arsenal;

import dev.denis1888.arsenalstation.client.gui.arsenal.ShieldHudState;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record ShieldStatePacket(double current, double maximum, boolean gateActive) implements CustomPacketPayload {
    public static final Type<ShieldStatePacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("arsenal_station", "shield_state"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ShieldStatePacket> STREAM_CODEC = StreamCodec.of(
            (buffer, p) -> { buffer.writeDouble(p.current); buffer.writeDouble(p.maximum); buffer.writeBoolean(p.gateActive); },
            buffer -> new ShieldStatePacket(buffer.readDouble(), buffer.readDouble(), buffer.readBoolean())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(ShieldStatePacket payload, IPayloadContext context) {
        // The HUD state is updated on the client game thread, not the network thread.
        context.enqueueWork(() -> ShieldHudState.set(payload.current, payload.maximum, payload.gateActive));
    }
}
