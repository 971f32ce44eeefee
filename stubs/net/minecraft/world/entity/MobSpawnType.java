// Stand-in for Minecraft's MobSpawnType: a plain replacement written from the mod's calls.
package net.minecraft.world.entity;

public enum MobSpawnType {
    NATURAL, SPAWNER, EVENT, COMMAND, CHUNK_GENERATION
}
