// Stand-in for Minecraft's RenderSystem: a plain replacement written from the mod's calls (no GPU state).
package com.mojang.blaze3d.systems;

public class RenderSystem {
    public static void enableBlend() {
    }

    public static void disableBlend() {
    }

    public static void defaultBlendFunc() {
    }

    public static void enableDepthTest() {
    }

    public static void disableDepthTest() {
    }

    public static void depthMask(boolean mask) {
    }

    public static void setShaderColor(float r, float g, float b, float a) {
    }
}
