// Stand-in for Minecraft's StreamDecoder: a plain replacement written from the mod's calls.
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamDecoder<B, V> {
    V decode(B buffer);
}
