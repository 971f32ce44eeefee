/*
 * Decides which item stacks fit each arsenal category, and maps categories to riven weapon types
 * and identifier strings. Gun checks go to TaczCompat. Melee is decided here, by the melee tag or
 * by a positive main-hand attack damage modifier. Gun identifiers come from TaczCompat and all
 * others from the item registry; any category other than PRIMARY, SECONDARY and MELEE is rejected
 * or mapped to null.
 */
package dev.denis1888.arsenalstation.compat;

import dev.denis1888.arsenalstation.compat.tacz.TaczCompat;
import dev.denis1888.arsenalstation.data.arsenal.ArsenalCategory;
import dev.denis1888.arsenalstation.stats.arsenal.riven.RivenWeaponType;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class ArsenalWeaponCompatibility {
    public static final TagKey<Item> MELEE_WEAPONS = TagKey.create(
        Registries.ITEM,
        ResourceLocation.fromNamespaceAndPath("arsenal_station", "melee_weapons")
    );

    private ArsenalWeaponCompatibility() {}

    public static boolean isMelee(ItemStack stack) {
        // Guns are ruled out first, so a gun that carries the melee tag or an attack damage
        // modifier never counts as melee.
        if (stack == null || stack.isEmpty() || TaczCompat.isGun(stack)) {
            return false;
        }
        if (stack.is(MELEE_WEAPONS)) {
            return true;
        }
        // A one-element array lets the lambda set the flag, because captured locals must be
        // effectively final.
        boolean[] hasWeaponDamage = {false};
        stack.forEachModifier(EquipmentSlotGroup.MAINHAND, (attribute, modifier) -> {
            // Only a strictly positive amount counts, so a modifier of 0 or -1 leaves the flag
            // false.
            if (attribute.equals(Attributes.ATTACK_DAMAGE) && modifier.amount() > 0.0D) {
                hasWeaponDamage[0] = true;
            }
        });
        return hasWeaponDamage[0];
    }

    public static boolean accepts(ArsenalCategory category, ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return false;
        }
        return switch (category) {
            case PRIMARY -> TaczCompat.isPrimaryGun(stack);
            case SECONDARY -> TaczCompat.isPistol(stack);
            case MELEE -> isMelee(stack);
            default -> false;
        };
    }

    public static RivenWeaponType rivenType(ArsenalCategory category) {
        return switch (category) {
            case PRIMARY -> RivenWeaponType.PRIMARY;
            case SECONDARY -> RivenWeaponType.SECONDARY;
            case MELEE -> RivenWeaponType.MELEE;
            // Callers get null for any category outside the three weapon slots and must handle it.
            default -> null;
        };
    }

    public static String weaponId(ArsenalCategory category, ItemStack stack) {
        if (category == ArsenalCategory.PRIMARY || category == ArsenalCategory.SECONDARY) {
            return TaczCompat.weaponId(stack);
        }
        // Melee and other categories use the item's registry key, and a null or empty stack yields
        // an empty string rather than null.
        ResourceLocation itemId = stack == null || stack.isEmpty()
            ? null
            : BuiltInRegistries.ITEM.getKey(stack.getItem());
        return itemId == null ? "" : itemId.toString();
    }
}
