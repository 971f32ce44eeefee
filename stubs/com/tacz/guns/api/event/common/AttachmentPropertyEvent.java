// Stand-in for TACZ's AttachmentPropertyEvent: a plain replacement written from the mod's calls.
package com.tacz.guns.api.event.common;

import com.tacz.guns.resource.modifier.AttachmentCacheProperty;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.Event;

// Posted on NeoForge.EVENT_BUS when a gun's properties are computed for its shooter; listeners may change the cache.
public class AttachmentPropertyEvent extends Event {
    private final LivingEntity shooter;
    private final ItemStack gunItem;
    private final AttachmentCacheProperty cacheProperty;

    public AttachmentPropertyEvent(LivingEntity shooter, ItemStack gunItem, AttachmentCacheProperty cacheProperty) {
        this.shooter = shooter;
        this.gunItem = gunItem;
        this.cacheProperty = cacheProperty;
    }

    public LivingEntity getShooter() {
        return shooter;
    }

    public ItemStack getGunItem() {
        return gunItem;
    }

    public AttachmentCacheProperty getCacheProperty() {
        return cacheProperty;
    }
}
