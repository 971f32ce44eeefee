// Stand-in for Minecraft's ParticleStatus: a plain replacement written from the mod's calls.
package net.minecraft.client;

public enum ParticleStatus {
    ALL, DECREASED, MINIMAL
}
