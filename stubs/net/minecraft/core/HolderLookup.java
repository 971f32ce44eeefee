// Stand-in for Minecraft's HolderLookup: a plain replacement written from the mod's calls (only the Provider passed to item save/parse).
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {
    }
}
