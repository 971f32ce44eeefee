// Stand-in for Minecraft's TooltipFlag: a plain replacement written from the mod's calls (normal or advanced tooltips).
package net.minecraft.world.item;

public interface TooltipFlag {
    TooltipFlag NORMAL = () -> false;
    TooltipFlag ADVANCED = () -> true;

    boolean isAdvanced();
}
