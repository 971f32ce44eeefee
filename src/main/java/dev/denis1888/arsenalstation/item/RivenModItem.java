/*
 * Riven mods store a whole RivenMod, serialised by RivenNbt under "riven", in the same data
 * component as ordinary mods, next to an id and rank copied from the riven. Static helpers build
 * stacks from a weapon type, from a riven or from an installed tag; update rewrites the tag, and
 * the readers turn it back into a RivenMod and its ModDefinition. The tooltip adds
 * veiled-challenge progress, the cycle count and a pending-roll notice before the base tooltip.
 */
package dev.denis1888.arsenalstation.item;

import dev.denis1888.arsenalstation.registry.ArsenalRegistries;
import dev.denis1888.arsenalstation.stats.arsenal.ModDefinition;
import dev.denis1888.arsenalstation.stats.arsenal.riven.RivenMod;
import dev.denis1888.arsenalstation.stats.arsenal.riven.RivenNbt;
import dev.denis1888.arsenalstation.stats.arsenal.riven.RivenState;
import dev.denis1888.arsenalstation.stats.arsenal.riven.RivenWeaponType;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

public final class RivenModItem extends ArsenalModItem {
    public RivenModItem(Properties properties) { super(properties); }

    public static ItemStack indistinct(RivenWeaponType weaponType, int count) {
        // The count is at least 1, so a count of 0 or less still yields one item.
        ItemStack stack = new ItemStack(ArsenalRegistries.RIVEN_MOD.get(), Math.max(1, count));
        update(stack, RivenMod.indistinct(weaponType));
        return stack;
    }

    public static ItemStack stack(RivenMod riven) {
        ItemStack stack = new ItemStack(ArsenalRegistries.RIVEN_MOD.get());
        update(stack, riven);
        return stack;
    }

    public static ItemStack fromInstalled(CompoundTag installed) {
        RivenMod riven = riven(installed);
        // An installed tag without a readable riven gives ItemStack.EMPTY instead of null.
        return riven == null ? ItemStack.EMPTY : stack(riven);
    }

    public static void update(ItemStack stack, RivenMod riven) {
        // A fresh tag replaces the whole component, so any keys stored in it before are dropped.
        CompoundTag data = new CompoundTag();
        data.putString("id", riven.id());
        // The id and rank are copied to the top level so that the base class's modId and rank read
        // the same values as the riven.
        data.putInt("rank", riven.rank());
        data.put("riven", RivenNbt.write(riven));
        stack.set(ArsenalRegistries.MOD_DATA.get(), data);
    }

    public static RivenMod riven(ItemStack stack) {
        CompoundTag data = stack == null ? null : stack.get(ArsenalRegistries.MOD_DATA.get());
        return data == null ? null : riven(data);
    }

    public static RivenMod riven(CompoundTag data) {
        // A tag without a "riven" key gives null before RivenNbt is called.
        return data == null || !data.contains("riven") ? null : RivenNbt.read(data.getCompound("riven"));
    }

    /**
     * This static method hides the base class's definition rather than overriding it;
     * ArsenalModItem.definition reaches it through its own instanceof check.
     */
    public static ModDefinition definition(ItemStack stack) {
        RivenMod riven = riven(stack);
        return riven == null ? null : riven.definition();
    }

    public static ModDefinition definition(CompoundTag data) {
        RivenMod riven = riven(data);
        return riven == null ? null : riven.definition();
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        RivenMod riven = riven(stack);
        // A challenge is shown only while the riven is veiled and has one, with progress shown as
        // a count such as "3/10".
        if (riven != null && riven.state() == RivenState.VEILED && riven.challenge() != null) {
            tooltip.add(Component.literal(riven.challenge().description()).withStyle(ChatFormatting.LIGHT_PURPLE));
            tooltip.add(Component.literal(riven.progress() + "/" + riven.challenge().goal())
                    .withStyle(ChatFormatting.GRAY));
        }
        // The cycle count is shown only once it is positive.
        if (riven != null && riven.cycles() > 0) {
            tooltip.add(Component.literal("Cycles " + riven.cycles()).withStyle(ChatFormatting.DARK_PURPLE));
        }
        if (riven != null && riven.pendingRoll() != null) {
            tooltip.add(Component.literal("Pending cycle: choose KEEP or ACCEPT in the Arsenal")
                    .withStyle(ChatFormatting.GOLD));
        }
        // The base tooltip resolves the definition through the riven, so the stat block follows
        // these riven-specific lines.
        super.appendHoverText(stack, context, tooltip, flag);
    }
}
