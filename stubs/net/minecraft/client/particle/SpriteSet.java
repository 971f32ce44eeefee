// Stand-in for Minecraft's SpriteSet: a plain replacement written from the mod's calls.
// A sprite is named by its texture id (the textures listed in the particle's definition json).
package net.minecraft.client.particle;

import net.minecraft.resources.ResourceLocation;

public interface SpriteSet {
    ResourceLocation get(int age, int lifetime);
}
