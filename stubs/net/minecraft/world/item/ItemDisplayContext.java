// Stand-in for Minecraft's ItemDisplayContext: a plain replacement written from the mod's calls.
package net.minecraft.world.item;

public enum ItemDisplayContext {
    NONE, GUI, FIXED, GROUND
}
