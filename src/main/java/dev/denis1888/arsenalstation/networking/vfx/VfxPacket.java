/*
 * Carries one VfxEvent from server to client, where ClientVfxManager plays it on the main thread.
 * The codec flattens the event into a fixed sequence of primitives, with affected entity ids sent
 * as a length-prefixed list. The decoder reads the values back in exactly that sequence and
 * rebuilds the event. A new event field needs a write, a read and a constructor argument at the
 * same position; otherwise every later field is read from the wrong bytes.
 */
package dev.denis1888.arsenalstation.networking.vfx;

import dev.denis1888.arsenalstation.client.vfx.ClientVfxManager;
import dev.denis1888.arsenalstation.vfx.DefenseLayerType;
import dev.denis1888.arsenalstation.vfx.VfxEvent;
import dev.denis1888.arsenalstation.vfx.VfxEventType;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record VfxPacket(VfxEvent event) implements CustomPacketPayload {
    public static final Type<VfxPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("arsenal_station", "vfx_event"));
    public static final StreamCodec<RegistryFriendlyByteBuf, VfxPacket> STREAM_CODEC = StreamCodec.of(
            (buffer, packet) -> {
                final VfxEvent event = packet.event;
                // The enum ordinal goes out as one byte and is read back with readUnsignedByte.
                // Values 0 to 255 survive the trip: ordinal 200, for example, is written as the
                // signed byte -56 and read back as 200.
                buffer.writeByte(event.type().ordinal());
                buffer.writeVarInt(event.entityId());
                buffer.writeDouble(event.position().x);
                buffer.writeDouble(event.position().y);
                buffer.writeDouble(event.position().z);
                buffer.writeFloat(event.radius());
                buffer.writeFloat(event.intensity());
                buffer.writeVarInt(event.stacks());
                buffer.writeVarInt(event.maxStacks());
                buffer.writeVarInt(event.durationTicks());
                buffer.writeBoolean(event.fullFreeze());
                buffer.writeVarInt(event.freezeDurationTicks());
                buffer.writeLong(event.seed());
                buffer.writeVarInt(event.relatedEntityId());
                // The hit direction is narrowed to float on the wire, so the client sees it at
                // float precision only.
                buffer.writeFloat((float) event.hitDirection().x);
                buffer.writeFloat((float) event.hitDirection().y);
                buffer.writeFloat((float) event.hitDirection().z);
                buffer.writeFloat(event.hitStrength());
                buffer.writeFloat(event.armorReduction());
                buffer.writeBoolean(event.panicking());
                // This count tells the decoder how many VarInt ids follow.
                buffer.writeVarInt(event.affectedEntityIds().size());
                for (int id : event.affectedEntityIds()) buffer.writeVarInt(id);
                // Defense layer fields
                buffer.writeByte(event.defenseLayer().ordinal());
                buffer.writeFloat(event.defenseCurrent());
                buffer.writeFloat(event.defenseMaximum());
                buffer.writeBoolean(event.regenerationBlocked());
                buffer.writeLong(event.eventSequence());
                buffer.writeFloat(event.dischargeStrength());
            },
            buffer -> {
                final VfxEventType type = VfxEventType.fromNetworkId(buffer.readUnsignedByte());
                final int entityId = buffer.readVarInt();
                // Arguments are evaluated left to right, so the three reads take x, y and z in the
                // order they were written.
                final Vec3 position = new Vec3(buffer.readDouble(), buffer.readDouble(), buffer.readDouble());
                final float radius = buffer.readFloat();
                final float intensity = buffer.readFloat();
                final int stacks = buffer.readVarInt();
                final int maxStacks = buffer.readVarInt();
                final int durationTicks = buffer.readVarInt();
                final boolean fullFreeze = buffer.readBoolean();
                final int freezeDurationTicks = buffer.readVarInt();
                final long seed = buffer.readLong();
                final int relatedEntityId = buffer.readVarInt();
                // The three floats are widened back to double when the Vec3 is rebuilt.
                final Vec3 hitDirection = new Vec3(buffer.readFloat(), buffer.readFloat(), buffer.readFloat());
                final float hitStrength = buffer.readFloat();
                final float armorReduction = buffer.readFloat();
                final boolean panicking = buffer.readBoolean();
                // The count from the wire is bounded before allocating. A negative count such as
                // -3 becomes 0, and a count above VfxEvent.MAX_AFFECTED_ENTITY_IDS is cut to that
                // cap, which limits both the list capacity and the loop.
                final int targetCount = Math.clamp(buffer.readVarInt(), 0, VfxEvent.MAX_AFFECTED_ENTITY_IDS);
                final List<Integer> targets = new ArrayList<>(targetCount);
                for (int i = 0; i < targetCount; i++) targets.add(buffer.readVarInt());
                // This read is unsigned to match the single ordinal byte written for the defense
                // layer.
                final DefenseLayerType defLayer = DefenseLayerType.fromNetworkId(buffer.readUnsignedByte());
                final float defCurrent = buffer.readFloat();
                final float defMax = buffer.readFloat();
                final boolean regenBlocked = buffer.readBoolean();
                final long eventSeq = buffer.readLong();
                final float discharge = buffer.readFloat();
                // The arguments are passed in the same order in which the fields were written
                // above.
                return new VfxPacket(new VfxEvent(type, entityId, position, radius, intensity, stacks, maxStacks, durationTicks,
                        fullFreeze, freezeDurationTicks, seed, relatedEntityId, hitDirection, hitStrength, armorReduction,
                        panicking, targets, defLayer, defCurrent, defMax, regenBlocked, eventSeq, discharge));
            }
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(VfxPacket packet, IPayloadContext context) {
        // enqueueWork moves the call onto the main client thread; only the event itself is
        // forwarded.
        context.enqueueWork(() -> ClientVfxManager.handle(packet.event));
    }
}
