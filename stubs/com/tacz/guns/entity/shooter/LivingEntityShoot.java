// Stand-in for TACZ's LivingEntityShoot: a living entity firing its held gun (the hit lands on the target directly).
package com.tacz.guns.entity.shooter;

import com.tacz.guns.api.GunProperties;
import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.event.common.AttachmentPropertyEvent;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.api.item.gun.FireMode;
import com.tacz.guns.item.ModernKineticGunItem;
import com.tacz.guns.resource.index.CommonGunIndex;
import com.tacz.guns.resource.modifier.AttachmentCacheProperty;
import com.tacz.guns.resource.pojo.data.gun.BurstData;
import com.tacz.guns.resource.pojo.data.gun.GunData;

import java.util.Locale;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.NeoForge;

public class LivingEntityShoot {
    private final LivingEntity shooter;
    private final ShooterDataHolder data;

    public LivingEntityShoot(LivingEntity shooter, ShooterDataHolder data) {
        this.shooter = shooter;
        this.data = data;
    }

    // Milliseconds until the held gun may fire again; -1 when there is no known gun.
    public long getShootCoolDown(long timestamp) {
        ItemStack stack = data.currentGunItem == null ? null : data.currentGunItem.get();
        IGun gun = IGun.getIGunOrNull(stack);
        if (gun == null) {
            return -1L;
        }
        Optional<CommonGunIndex> index = TimelessAPI.getCommonGunIndex(gun.getGunId(stack));
        if (index.isEmpty()) {
            return -1L;
        }
        if (data.shootTimestamp < 0L) {
            return 0L;
        }
        FireMode mode = gun.getFireMode(stack);
        long interval = index.get().getGunData().getShootInterval(shooter, mode, stack);
        Integer rpm = data.cacheProperty == null ? null : data.cacheProperty.getCache(GunProperties.ROUNDS_PER_MINUTE);
        if (mode != FireMode.BURST && rpm != null && rpm > 0) {
            interval = 60_000L / rpm;
        }
        return Math.max(0L, interval - (timestamp - data.shootTimestamp));
    }

    // Fires the main-hand gun at the target at the given time (ms); returns a line saying what happened.
    public String shootAt(LivingEntity target, long timestamp) {
        ItemStack stack = shooter.getMainHandItem();
        IGun gun = IGun.getIGunOrNull(stack);
        if (gun == null) {
            return "No gun in the main hand";
        }
        ResourceLocation gunId = gun.getGunId(stack);
        CommonGunIndex index = TimelessAPI.getCommonGunIndex(gunId).orElse(null);
        if (index == null) {
            return "Unknown gun id " + gunId;
        }
        // The shooter's attack, with the gun as the weapon item.
        DamageSource attack = shooter instanceof Player player
                ? target.damageSources().playerAttack(player)
                : target.damageSources().mobAttack(shooter);
        DamageSource source = new DamageSource(attack.typeHolder(), shooter, shooter, stack);
        GunData gunData = index.getGunData();
        FireMode mode = gun.getFireMode(stack);
        data.currentGunItem = () -> stack;

        // The gun's properties for this shooter; listeners (the mod's fire-rate integration) may change them.
        AttachmentCacheProperty cache = new AttachmentCacheProperty();
        cache.setCache(GunProperties.ROUNDS_PER_MINUTE, gunData.getRoundsPerMinute(mode));
        NeoForge.EVENT_BUS.post(new AttachmentPropertyEvent(shooter, stack, cache));
        data.cacheProperty = cache;
        int rpm = cache.getCache(GunProperties.ROUNDS_PER_MINUTE);

        // No ammo, bolt or reload state is checked before firing, unlike TACZ's shooter, which can
        // refuse a shot for those.
        long coolDown = getShootCoolDown(timestamp);
        if (coolDown > 0L) {
            return gunId + " is cooling down: " + coolDown + " ms left (" + rpm + " rpm)";
        }
        data.shootTimestamp = timestamp;

        int bullets = gunData.getBulletData().getBulletAmount();
        if (gun instanceof ModernKineticGunItem kinetic) {
            bullets = kinetic.modifyProperty(data, stack, shooter, "bullet_amount", "bullet_amount", Integer.class, bullets);
        }
        BurstData burst = gunData.getBurstData();
        int rounds = mode == FireMode.BURST && burst != null ? Math.max(1, burst.getCount()) : 1;
        float damage = gunData.getBulletData().getDamageAmount();
        float before = target.getHealth();
        int hits = 0;
        // Every burst round and every pellet lands within this one call, each after the target's
        // hurt cooldown is cleared. TACZ instead spreads a burst over time.
        for (int round = 0; round < rounds * bullets && target.isAlive(); round++) {
            target.invulnerableTime = 0;
            if (target.hurt(source, damage)) {
                hits++;
            }
        }
        return String.format(Locale.ROOT, "%s (%s, %d rpm, %.1f base damage) hit entity %d %d/%d times: health %.1f -> %.1f",
                gunId, mode, rpm, damage, target.getId(), hits, rounds * bullets, before, target.getHealth());
    }
}
