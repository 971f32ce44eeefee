// Stand-in for Minecraft's Enemy: a plain replacement written from the mod's calls.
package net.minecraft.world.entity.monster;

public interface Enemy {
}
