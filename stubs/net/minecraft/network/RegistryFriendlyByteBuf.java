// Stand-in for Minecraft's RegistryFriendlyByteBuf: a plain replacement written from the mod's calls (payload buffer with registry access).
package net.minecraft.network;

import net.minecraft.core.RegistryAccess;

public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    private final RegistryAccess registryAccess;

    public RegistryFriendlyByteBuf() { this(RegistryAccess.BUILTIN); }

    public RegistryFriendlyByteBuf(RegistryAccess registryAccess) { this.registryAccess = registryAccess; }

    public RegistryAccess registryAccess() { return registryAccess; }
}
