/*
 * Cancels right-click item use and entity attacks made with arsenal weapons unless the weapon is
 * in the main hand and the selected hotbar slot is the fixed slot for its category. Both handlers
 * pass the stack and hand to blocked, which asks requiredSlot for the slot the stack belongs to. A
 * result of -1 means the stack is not an arsenal weapon, and the event is left alone.
 */
package dev.denis1888.arsenalstation.gameplay;

import dev.denis1888.arsenalstation.compat.ArsenalWeaponCompatibility;
import dev.denis1888.arsenalstation.compat.tacz.TaczCompat;
import dev.denis1888.arsenalstation.data.arsenal.ArsenalCategory;
import dev.denis1888.arsenalstation.networking.arsenal.SelectArsenalWeaponPacket;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Subscribing for both the client and the dedicated server means the same check runs on whichever
 * side fires these events.
 */
@EventBusSubscriber(modid = "arsenal_station", value = {Dist.CLIENT, Dist.DEDICATED_SERVER})
public final class ArsenalEquipmentEvents {
    private ArsenalEquipmentEvents() {}

    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        if (blocked(event.getEntity(), event.getItemStack(), event.getHand() == InteractionHand.MAIN_HAND)) {
            event.setCanceled(true);
            // The FAIL result makes the cancelled use report failure instead of the event's
            // default result.
            event.setCancellationResult(InteractionResult.FAIL);
        }
    }

    @SubscribeEvent
    public static void onAttackEntity(AttackEntityEvent event) {
        // An attack always uses the main-hand item, so only the selected-slot check can block it.
        if (blocked(event.getEntity(), event.getEntity().getMainHandItem(), true)) event.setCanceled(true);
    }

    // Arsenal weapons may only be used from the main hand while held in their fixed hotbar slot.
    private static boolean blocked(Player player, ItemStack stack, boolean mainHand) {
        // A negative slot means the stack is not an arsenal weapon, so it is never blocked.
        int requiredSlot = requiredSlot(stack);
        if (requiredSlot < 0) return false;
        // An arsenal weapon used from the off hand is blocked whatever slot is selected.
        if (!mainHand) return true;
        return player.getInventory().selected != requiredSlot;
    }

    private static int requiredSlot(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return -1;
        // Checks run in order and the first match wins, so a stack that TaczCompat reports as both
        // a primary gun and a pistol gets the primary slot.
        if (TaczCompat.isPrimaryGun(stack)) {
            return SelectArsenalWeaponPacket.fixedHotbarSlot(ArsenalCategory.PRIMARY);
        }
        if (TaczCompat.isPistol(stack)) {
            return SelectArsenalWeaponPacket.fixedHotbarSlot(ArsenalCategory.SECONDARY);
        }
        if (isMelee(stack)) {
            return SelectArsenalWeaponPacket.fixedHotbarSlot(ArsenalCategory.MELEE);
        }
        return -1;
    }

    private static boolean isMelee(ItemStack stack) {
        return ArsenalWeaponCompatibility.isMelee(stack);
    }
}
