/*
 * A server-to-client snapshot of one entity's level, effective armor, maximum shield and status
 * text, keyed by its UUID and passed to EnemyStatusOverlay.update on the client thread.
 */
package dev.denis1888.arsenalstation.networking.arsenal;

import dev.denis1888.arsenalstation.client.gui.arsenal.EnemyStatusOverlay;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record EnemyStatusPacket(
        UUID entityId, int level, double effectiveArmor, double maximumShield, String statuses
) implements CustomPacketPayload {
    public static final Type<EnemyStatusPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("arsenal_station", "enemy_status"));

    public static final StreamCodec<RegistryFriendlyByteBuf, EnemyStatusPacket> STREAM_CODEC = StreamCodec.of(
            (b, p) -> {
                b.writeUUID(p.entityId);
                // The level goes out as a VarInt, so small values take a single byte, while the
                // two doubles after it are full eight-byte values.
                b.writeVarInt(p.level);
                b.writeDouble(p.effectiveArmor);
                b.writeDouble(p.maximumShield);
                // The statuses string is capped at 1024 characters on both sides: writing a longer
                // one fails to encode, and the reader rejects anything over that length.
                b.writeUtf(p.statuses, 1024);
            },
            b -> new EnemyStatusPacket(b.readUUID(), b.readVarInt(), b.readDouble(), b.readDouble(), b.readUtf(1024))
    );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(EnemyStatusPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> EnemyStatusOverlay.update(packet.entityId, packet.level, packet.effectiveArmor,
                packet.maximumShield, packet.statuses));
    }
}
