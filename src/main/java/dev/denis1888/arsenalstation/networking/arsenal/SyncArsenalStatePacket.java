/*
 * Carries a full arsenal state tag to the client, for example after each equip attempt in
 * SelectArsenalWeaponPacket. The handler passes it to ArsenalClient.sync on the game thread.
 */
package dev.denis1888.arsenalstation.networking.arsenal;

import dev.denis1888.arsenalstation.client.gui.arsenal.ArsenalClient;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SyncArsenalStatePacket(CompoundTag state) implements CustomPacketPayload {
    public static final Type<SyncArsenalStatePacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("arsenal_station", "sync_arsenal"));
    public static final StreamCodec<RegistryFriendlyByteBuf, SyncArsenalStatePacket> STREAM_CODEC = StreamCodec.of(
            (buffer, p) -> buffer.writeNbt(p.state),
            buffer -> new SyncArsenalStatePacket(safe(buffer.readNbt()))
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(SyncArsenalStatePacket payload, IPayloadContext context) {
        context.enqueueWork(() -> ArsenalClient.sync(payload.state));
    }

    /**
     * A null decoded tag becomes an empty one, so ArsenalClient.sync always gets a tag from a
     * decoded packet.
     */
    private static CompoundTag safe(CompoundTag tag) {
        return tag == null ? new CompoundTag() : tag;
    }
}
