// Stand-in for Minecraft's Goal: a plain replacement written from the mod's calls.
package net.minecraft.world.entity.ai.goal;

public abstract class Goal {
    public abstract boolean canUse();

    public void tick() {
    }
}
