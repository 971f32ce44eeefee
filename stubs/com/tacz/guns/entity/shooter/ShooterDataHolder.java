// Stand-in for TACZ's ShooterDataHolder: a shooter's shooting state, as the mod's mixin reads it.
package com.tacz.guns.entity.shooter;

import com.tacz.guns.resource.modifier.AttachmentCacheProperty;

import java.util.function.Supplier;

import net.minecraft.world.item.ItemStack;

public class ShooterDataHolder {
    public Supplier<ItemStack> currentGunItem;
    // Time of the last shot in ms (game time * 50), -1 before the first.
    public long shootTimestamp = -1L;
    public AttachmentCacheProperty cacheProperty;
}
