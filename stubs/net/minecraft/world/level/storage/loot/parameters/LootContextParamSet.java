// Stand-in for Minecraft's LootContextParamSet: a plain replacement written from the mod's calls.
package net.minecraft.world.level.storage.loot.parameters;

public class LootContextParamSet {
}
