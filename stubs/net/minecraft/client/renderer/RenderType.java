// Stand-in for Minecraft's RenderType: a plain replacement written from the mod's calls (names only, nothing is drawn).
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

public class RenderType {
    private final String name;

    private RenderType(String name) {
        this.name = name;
    }

    public static RenderType entityTranslucent(ResourceLocation texture) {
        return new RenderType("entity_translucent");
    }

    public static RenderType entityCutoutNoCull(ResourceLocation texture) {
        return new RenderType("entity_cutout_no_cull");
    }

    public static RenderType guiOverlay() {
        return new RenderType("gui_overlay");
    }

    public static RenderType lightning() {
        return new RenderType("lightning");
    }

    @Override
    public String toString() {
        return name;
    }
}
