// Stand-in for Mojang's Codec (DataFixerUpper): a plain replacement written from the mod's calls (only named as a persistence marker).
package com.mojang.serialization;

public interface Codec<A> {
}
