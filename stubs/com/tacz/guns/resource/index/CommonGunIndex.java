// Stand-in for TACZ's CommonGunIndex: a plain replacement written from the mod's calls.
package com.tacz.guns.resource.index;

import com.tacz.guns.resource.pojo.data.gun.GunData;

public class CommonGunIndex {
    private final String name;
    private final String type;
    private final GunData gunData;

    public CommonGunIndex(String name, String type, GunData gunData) {
        this.name = name;
        this.type = type;
        this.gunData = gunData;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public GunData getGunData() {
        return gunData;
    }
}
