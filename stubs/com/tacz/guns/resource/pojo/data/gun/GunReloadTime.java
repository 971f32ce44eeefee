// Stand-in for TACZ's GunReloadTime: a plain replacement written from the mod's calls.
package com.tacz.guns.resource.pojo.data.gun;

public class GunReloadTime {
    private final float tacticalTime;
    private final float emptyTime;

    public GunReloadTime(float tacticalTime, float emptyTime) {
        this.tacticalTime = tacticalTime;
        this.emptyTime = emptyTime;
    }

    // Seconds to reload with a round still chambered.
    public float getTacticalTime() {
        return tacticalTime;
    }

    // Seconds to reload an empty magazine.
    public float getEmptyTime() {
        return emptyTime;
    }
}
