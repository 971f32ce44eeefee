// Stand-in for TACZ's GunData: a plain replacement written from the mod's calls.
package com.tacz.guns.resource.pojo.data.gun;

import com.tacz.guns.api.item.gun.FireMode;

import java.util.List;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public class GunData {
    private final int ammoAmount;
    private final int roundsPerMinute;
    private final List<FireMode> fireModeSet;
    private final BulletData bulletData;
    private final GunReloadData reloadData;
    private final BurstData burstData;

    public GunData(int ammoAmount, int roundsPerMinute, List<FireMode> fireModeSet, BulletData bulletData,
                   GunReloadData reloadData, BurstData burstData) {
        this.ammoAmount = ammoAmount;
        this.roundsPerMinute = roundsPerMinute;
        this.fireModeSet = List.copyOf(fireModeSet);
        this.bulletData = bulletData;
        this.reloadData = reloadData;
        this.burstData = burstData;
    }

    public int getAmmoAmount() {
        return ammoAmount;
    }

    public int getRoundsPerMinute(FireMode fireMode) {
        return roundsPerMinute;
    }

    public List<FireMode> getFireModeSet() {
        return fireModeSet;
    }

    public BulletData getBulletData() {
        return bulletData;
    }

    public GunReloadData getReloadData() {
        return reloadData;
    }

    public BurstData getBurstData() {
        return burstData;
    }

    // Milliseconds between two shots in the given fire mode (a burst waits its minimum interval).
    public long getShootInterval(LivingEntity shooter, FireMode fireMode, ItemStack stack) {
        if (fireMode == FireMode.BURST && burstData != null) {
            return (long) (burstData.getMinInterval() * 1000.0);
        }
        int rpm = getRoundsPerMinute(fireMode);
        return rpm <= 0 ? Long.MAX_VALUE : 60_000L / rpm;
    }
}
