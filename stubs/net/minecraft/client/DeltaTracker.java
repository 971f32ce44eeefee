// Stand-in for Minecraft's DeltaTracker: a plain replacement written from the mod's calls.
package net.minecraft.client;

public class DeltaTracker {
    public float getGameTimeDeltaPartialTick(boolean runsNormally) {
        return 1.0F;
    }
}
