// Stand-in for TACZ's IGun: a plain replacement written from the mod's calls.
package com.tacz.guns.api.item;

import com.tacz.guns.api.item.gun.FireMode;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public interface IGun {
    static IGun getIGunOrNull(ItemStack stack) {
        return stack != null && !stack.isEmpty() && stack.getItem() instanceof IGun gun ? gun : null;
    }

    ResourceLocation getGunId(ItemStack stack);

    void setGunId(ItemStack stack, ResourceLocation gunId);

    FireMode getFireMode(ItemStack stack);

    void setFireMode(ItemStack stack, FireMode fireMode);
}
