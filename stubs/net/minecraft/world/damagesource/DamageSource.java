// Stand-in for Minecraft's DamageSource: a plain replacement written from the mod's calls.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public class DamageSource {
    private final Holder<DamageType> type;
    private final Entity directEntity;
    private final Entity causingEntity;
    private final ItemStack weapon;

    public DamageSource(Holder<DamageType> type, Entity directEntity, Entity causingEntity, ItemStack weapon) {
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
        this.weapon = weapon;
    }

    public DamageSource(Holder<DamageType> type, Entity directEntity, Entity causingEntity) {
        this(type, directEntity, causingEntity, null);
    }

    public Holder<DamageType> typeHolder() { return type; }
    public DamageType type() { return type.value(); }
    public String getMsgId() { return type.value().msgId(); }
    public Entity getEntity() { return causingEntity; }
    public Entity getDirectEntity() { return directEntity; }

    /** The weapon the attack was made with (given, or what the direct attacker holds). */
    public ItemStack getWeaponItem() {
        if (weapon != null) return weapon;
        return directEntity instanceof LivingEntity living ? living.getMainHandItem() : null;
    }

    @Override
    public String toString() { return "DamageSource (" + getMsgId() + ")"; }
}
