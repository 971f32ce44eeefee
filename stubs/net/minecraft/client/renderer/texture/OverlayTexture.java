// Stand-in for Minecraft's OverlayTexture: a plain replacement written from the mod's calls.
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
    public static final int NO_OVERLAY = 655360;
}
