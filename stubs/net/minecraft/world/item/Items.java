// Stand-in for Minecraft's Items: a plain replacement written from the mod's calls (AIR, plus an iron sword and pickaxe so melee and mining can be tried).
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.block.state.BlockState;

public final class Items {
    public static final Item AIR = new Item(new Item.Properties());
    public static final Item IRON_SWORD = new Item(new Item.Properties().stacksTo(1).attributes(ItemAttributeModifiers.builder()
            .add(Attributes.ATTACK_DAMAGE, new AttributeModifier(ResourceLocation.withDefaultNamespace("base_attack_damage"), 5.0,
                    AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
            .add(Attributes.ATTACK_SPEED, new AttributeModifier(ResourceLocation.withDefaultNamespace("base_attack_speed"), -2.4,
                    AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
            .build()));
    /**
     * This pickaxe has no attack modifiers here, unlike the game's iron pickaxe, which adds
     * main-hand attack damage and speed.
     */
    public static final Item IRON_PICKAXE = new Item(new Item.Properties().stacksTo(1)) {
        @Override
        public float getDestroySpeed(ItemStack stack, BlockState state) { return state.is(BlockTags.MINEABLE_WITH_PICKAXE) ? 6.0F : 1.0F; }
    };

    private Items() {
    }
}
