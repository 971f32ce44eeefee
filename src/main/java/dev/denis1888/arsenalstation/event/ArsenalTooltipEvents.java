/*
 * Appends one gold tooltip line with a weapon's Arsenal rank and XP progress, read from the
 * stack's stored weapon data.
 */
package dev.denis1888.arsenalstation.event;

import dev.denis1888.arsenalstation.compat.ArsenalWeaponCompatibility;
import dev.denis1888.arsenalstation.compat.tacz.TaczCompat;
import dev.denis1888.arsenalstation.data.arsenal.ArsenalData;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

@EventBusSubscriber(modid = "arsenal_station")
public final class ArsenalTooltipEvents {
    private ArsenalTooltipEvents() {
    }

    @SubscribeEvent
    public static void onItemTooltip(ItemTooltipEvent event) {
        ItemStack stack = event.getItemStack();
        // Guns are detected through the TACZ compatibility layer and melee weapons through the
        // general weapon compatibility check. Any other stack leaves the tooltip untouched.
        if (stack == null || stack.isEmpty() || !(TaczCompat.isGun(stack) || isMelee(stack))) {
            return;
        }
        // Rank and XP come from the stack's weapon data, while the requirement depends only on the
        // rank. For example, rank 3 with 40 XP and a requirement of 100 shows as Arsenal Rank 3
        // 40/100 XP.
        CompoundTag data = ArsenalData.getWeaponData(stack);
        int rank = ArsenalData.rank(data);
        long xp = ArsenalData.xp(data);
        int need = ArsenalData.xpToNext(rank);
        event.getToolTip().add(Component.literal("Arsenal Rank " + rank + "  " + xp + "/" + need + " XP").withStyle(ChatFormatting.GOLD));
    }

    private static boolean isMelee(ItemStack stack) {
        return ArsenalWeaponCompatibility.isMelee(stack);
    }
}
