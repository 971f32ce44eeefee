// Stand-in for TACZ's GunProperty: a plain replacement written from the mod's calls.
package com.tacz.guns.api;

public final class GunProperty<T> {
    private final String name;

    public GunProperty(String name) {
        this.name = name;
    }

    public String name() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
