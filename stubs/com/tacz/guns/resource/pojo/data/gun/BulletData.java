// Stand-in for TACZ's BulletData: a plain replacement written from the mod's calls.
package com.tacz.guns.resource.pojo.data.gun;

public class BulletData {
    private final float damageAmount;
    private final int bulletAmount;
    private final int pierce;

    public BulletData(float damageAmount, int bulletAmount, int pierce) {
        this.damageAmount = damageAmount;
        this.bulletAmount = bulletAmount;
        this.pierce = pierce;
    }

    public float getDamageAmount() {
        return damageAmount;
    }

    public int getBulletAmount() {
        return bulletAmount;
    }

    public int getPierce() {
        return pierce;
    }
}
