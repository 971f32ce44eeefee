/*
 * Each server tick, matches the player's attack speed and interaction range to the melee mods on
 * the main-hand weapon. Both modifiers are removed first, so holding an item that is not a melee
 * weapon drops them. They are then added again from the installed melee stat bonuses: speed as a
 * fraction of the base value, range as a flat amount.
 */
package dev.denis1888.arsenalstation.stats.arsenal;

import dev.denis1888.arsenalstation.compat.ArsenalWeaponCompatibility;
import dev.denis1888.arsenalstation.data.arsenal.ArsenalCategory;
import dev.denis1888.arsenalstation.data.arsenal.ArsenalData;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class MeleeAttributeApplier {
    private static final ResourceLocation SPEED_ID = ResourceLocation.fromNamespaceAndPath("arsenal_station", "melee_attack_speed");
    private static final ResourceLocation RANGE_ID = ResourceLocation.fromNamespaceAndPath("arsenal_station", "melee_range");

    private MeleeAttributeApplier() {
    }

    public static void tick(Player player) {
        if (player == null || player.level().isClientSide()) {
            return;
        }
        AttributeInstance speed = player.getAttribute(Attributes.ATTACK_SPEED);
        AttributeInstance range = player.getAttribute(Attributes.ENTITY_INTERACTION_RANGE);
        if (speed != null) {
            speed.removeModifier(SPEED_ID);
        }
        if (range != null) {
            range.removeModifier(RANGE_ID);
        }
        ItemStack weapon = player.getMainHandItem();
        if (!ArsenalWeaponCompatibility.isMelee(weapon)) {
            return;
        }
        CompoundTag data = ArsenalData.getWeaponData(weapon);
        // The floor of -0.95 keeps attack speed at no less than 5% of base, so a bonus of -1.2 is
        // raised to -0.95.
        double speedBonus = Math.max(-0.95, ArsenalStatCalculator.installedStatBonus(data, ArsenalCategory.MELEE, "melee_attack_speed"));
        // Range can be lowered by at most 2.5 from this bonus.
        double rangeBonus = Math.max(-2.5, ArsenalStatCalculator.installedStatBonus(data, ArsenalCategory.MELEE, "melee_range"));
        // Bonuses within 1e-6 of zero add no modifier.
        if (speed != null && Math.abs(speedBonus) > 1.0E-6D) {
            speed.addOrUpdateTransientModifier(new AttributeModifier(SPEED_ID, speedBonus, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
        }
        if (range != null && Math.abs(rangeBonus) > 1.0E-6D) {
            range.addOrUpdateTransientModifier(new AttributeModifier(RANGE_ID, rangeBonus, AttributeModifier.Operation.ADD_VALUE));
        }
    }
}
