/*
 * Moves qualifying item pickups into the arsenal inventory on the server instead of the normal
 * player inventory. For a storable stack with no pickup delay, vanilla pickup is blocked and the
 * stack is added to the arsenal store. The stack is then credited to star map missions, shown to
 * the player as collected, and its item entity is removed.
 */
package dev.denis1888.arsenalstation.event;

import dev.denis1888.arsenalstation.data.arsenal.ArsenalInventory;
import dev.denis1888.arsenalstation.starmap.StarMapServer;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent;

@EventBusSubscriber(modid = "arsenal_station")
public final class ArsenalInventoryEvents {
    private ArsenalInventoryEvents() {
    }

    /**
     * Lowest priority lets higher-priority listeners run first, and this handler then overrides
     * pickup for qualifying stacks.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onPickup(ItemEntityPickupEvent.Pre event) {
        if (!(event.getPlayer() instanceof ServerPlayer player)) {
            return;
        }
        ItemEntity entity = event.getItemEntity();
        ItemStack stack = entity.getItem();
        if (!ArsenalInventory.canStore(stack) || entity.hasPickUpDelay()) {
            return;
        }
        // Blocking vanilla pickup keeps the stack out of the normal inventory, because it is
        // delivered to the arsenal inventory below.
        event.setCanPickup(TriState.FALSE);
        // The count is read before the stack is handed to the arsenal inventory, so the mission
        // credit and pickup animation use the original amount.
        int amount = stack.getCount();
        ArsenalInventory.add(player, stack);
        StarMapServer.onMissionPickup(player, stack, amount);
        player.take(entity, amount);
        entity.discard();
    }
}
