// Stand-in for Minecraft's SoundSource: a plain replacement written from the mod's calls.
package net.minecraft.sounds;

public enum SoundSource {
    MASTER, PLAYERS, HOSTILE, BLOCKS
}
