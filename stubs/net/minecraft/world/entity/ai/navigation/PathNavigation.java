// Stand-in for Minecraft's PathNavigation: a plain replacement written from the mod's calls.
package net.minecraft.world.entity.ai.navigation;

public class PathNavigation {
    private boolean stopped;

    /** Stops the current walk; the mob stands still this tick. */
    public void stop() { stopped = true; }
    public boolean isStopped() { return stopped; }
    public void resume() { stopped = false; }
}
