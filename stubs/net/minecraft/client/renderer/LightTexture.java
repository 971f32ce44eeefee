// Stand-in for Minecraft's LightTexture: a plain replacement written from the mod's calls.
package net.minecraft.client.renderer;

public class LightTexture {
    public static final int FULL_BRIGHT = 15728880;
}
