// Stand-in for TACZ's GunProperties: a plain replacement written from the mod's calls.
package com.tacz.guns.api;

public final class GunProperties {
    public static final GunProperty<Integer> ROUNDS_PER_MINUTE = new GunProperty<>("rpm");

    private GunProperties() {}
}
