// Stand-in for Minecraft's Blocks: a plain replacement written from the mod's calls.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.state.BlockBehaviour;

// The vanilla blocks the mod and the launcher place, registered under minecraft:<name>.
public class Blocks {
    public static final Block AIR = register("air", 0.0F, false);
    public static final Block STONE = register("stone", 1.5F, true);
    public static final Block SMOOTH_STONE = register("smooth_stone", 2.0F, true);
    public static final Block MOSSY_STONE_BRICKS = register("mossy_stone_bricks", 1.5F, true);
    public static final Block DEEPSLATE = register("deepslate", 3.0F, true);
    public static final Block BLACKSTONE = register("blackstone", 1.5F, true);
    public static final Block NETHERRACK = register("netherrack", 0.4F, true);
    public static final Block TUFF = register("tuff", 1.5F, true);
    public static final Block CALCITE = register("calcite", 0.75F, true);
    public static final Block SANDSTONE = register("sandstone", 0.8F, true);
    public static final Block PRISMARINE = register("prismarine", 1.5F, true);
    public static final Block QUARTZ_BLOCK = register("quartz_block", 0.8F, true);
    public static final Block IRON_BLOCK = register("iron_block", 5.0F, true);
    public static final Block EMERALD_BLOCK = register("emerald_block", 5.0F, true);
    public static final Block WHITE_CONCRETE = register("white_concrete", 1.8F, true);
    public static final Block PACKED_ICE = register("packed_ice", 0.5F, true);
    public static final Block GRASS_BLOCK = register("grass_block", 0.6F, false);
    public static final Block SAND = register("sand", 0.5F, false);
    public static final Block GLOWSTONE = register("glowstone", 0.3F, false);

    private static Block register(String name, float strength, boolean pickaxe) {
        // Only strength is set here, so no block requires the correct tool for drops; Minecraft's
        // stone-like blocks also require it and set their own sounds.
        Block block = Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(name),
                new Block(BlockBehaviour.Properties.of().strength(strength)));
        // Minecraft fills the pickaxe tag from data pack tag files when tags load; this stub binds
        // it in code at registration.
        if (pickaxe) BuiltInRegistries.BLOCK.bindTag(BlockTags.MINEABLE_WITH_PICKAXE, block);
        return block;
    }
}
