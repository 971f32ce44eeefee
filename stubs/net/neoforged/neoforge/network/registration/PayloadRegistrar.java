// Stand-in for NeoForge's PayloadRegistrar: a plain replacement written from the mod's calls (keeps the handlers by payload id, per direction).
package net.neoforged.neoforge.network.registration;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class PayloadRegistrar {
    public record Registration<T extends CustomPacketPayload>(
            CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
    }

    // Stand-in: what was registered, read by PacketDistributor.
    public static final Map<ResourceLocation, Registration<?>> TO_CLIENT = new HashMap<>();
    public static final Map<ResourceLocation, Registration<?>> TO_SERVER = new HashMap<>();

    /**
     * The version is only stored; this stub never compares it between sides as NeoForge does when
     * connecting.
     */
    private final String version;

    public PayloadRegistrar(String version) { this.version = version; }

    public PayloadRegistrar versioned(String newVersion) { return new PayloadRegistrar(newVersion); }

    /**
     * Nothing is marked optional in this stub; NeoForge returns a registrar whose payloads may be
     * missing on the other side.
     */
    public PayloadRegistrar optional() { return this; }

    public String version() { return version; }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(
            CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        add(TO_CLIENT, new Registration<>(type, codec, handler));
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(
            CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        add(TO_SERVER, new Registration<>(type, codec, handler));
        return this;
    }

    private static void add(Map<ResourceLocation, Registration<?>> map, Registration<?> registration) {
        if (map.putIfAbsent(registration.type().id(), registration) != null) {
            throw new IllegalStateException("Payload " + registration.type().id() + " registered twice");
        }
    }
}
