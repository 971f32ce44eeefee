// Stand-in for Minecraft's LootContextParamSets: a plain replacement written from the mod's calls.
package net.minecraft.world.level.storage.loot.parameters;

public class LootContextParamSets {
    public static final LootContextParamSet ENTITY = new LootContextParamSet();
}
