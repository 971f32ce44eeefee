// Stand-in for TACZ's BurstData: a plain replacement written from the mod's calls.
package com.tacz.guns.resource.pojo.data.gun;

public class BurstData {
    private final int count;
    private final double minInterval;

    public BurstData(int count, double minInterval) {
        this.count = count;
        this.minInterval = minInterval;
    }

    public int getCount() {
        return count;
    }

    // Seconds between two bursts.
    public double getMinInterval() {
        return minInterval;
    }
}
