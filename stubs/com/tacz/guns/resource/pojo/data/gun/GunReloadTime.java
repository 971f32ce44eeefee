// Stand-in for TACZ's GunReloadTime: a plain replacement written from the mod's calls.
package com.tacz.guns.resource.pojo.data.gun;

public class GunReloadTime {
    private final double tacticalTime;
    private final double emptyTime;

    public GunReloadTime(double tacticalTime, double emptyTime) {
        this.tacticalTime = tacticalTime;
        this.emptyTime = emptyTime;
    }

    // Seconds to reload with a round still chambered.
    public double getTacticalTime() {
        return tacticalTime;
    }

    // Seconds to reload an empty magazine.
    public double getEmptyTime() {
        return emptyTime;
    }
}
