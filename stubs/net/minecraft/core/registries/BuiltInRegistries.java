// Stand-in for Minecraft's BuiltInRegistries: a plain replacement written from the mod's calls (the registries DeferredRegister fills).
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public final class BuiltInRegistries {
    /**
     * The game's block registry defaults to air like the item one; this passes null instead.
     */
    public static final Registry<Block> BLOCK = new Registry<>(Registries.BLOCK, "block", null);
    public static final Registry<Item> ITEM = new Registry<>(Registries.ITEM, "item", ResourceLocation.withDefaultNamespace("air"));
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = new Registry<>(Registries.CREATIVE_MODE_TAB, "creative_mode_tab", null);
    public static final Registry<DataComponentType<?>> DATA_COMPONENT_TYPE = new Registry<>(Registries.DATA_COMPONENT_TYPE, "data_component_type", null);
    public static final Registry<ParticleType<?>> PARTICLE_TYPE = new Registry<>(Registries.PARTICLE_TYPE, "particle_type", null);
    public static final Registry<Attribute> ATTRIBUTE = new Registry<>(Registries.ATTRIBUTE, "attribute", null);
    public static final Registry<EntityType<?>> ENTITY_TYPE = new Registry<>(Registries.ENTITY_TYPE, "entity_type", null);

    static {
        // Only these three vanilla items are registered here; the game's item registry holds every
        // vanilla item.
        Registry.register(ITEM, ResourceLocation.withDefaultNamespace("air"), Items.AIR);
        Registry.register(ITEM, ResourceLocation.withDefaultNamespace("iron_sword"), Items.IRON_SWORD);
        Registry.register(ITEM, ResourceLocation.withDefaultNamespace("iron_pickaxe"), Items.IRON_PICKAXE);
    }

    private BuiltInRegistries() {
    }

    // Finds a registry by its key (built-in ones and NeoForge's own).
    public static Registry<?> lookup(ResourceKey<?> key) {
        NeoForgeRegistries.ATTACHMENT_TYPES.key();
        return Registry.byRegistryId(key.location());
    }
}
