// Stand-in for TACZ's GunReloadData: a plain replacement written from the mod's calls.
package com.tacz.guns.resource.pojo.data.gun;

public class GunReloadData {
    private final GunReloadTime cooldown;

    public GunReloadData(GunReloadTime cooldown) {
        this.cooldown = cooldown;
    }

    public GunReloadTime getCooldown() {
        return cooldown;
    }
}
