// Stand-in for Minecraft's InteractionHand: a plain replacement written from the mod's calls.
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND, OFF_HAND
}
