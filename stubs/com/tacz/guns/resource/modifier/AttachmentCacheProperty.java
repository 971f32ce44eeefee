// Stand-in for TACZ's AttachmentCacheProperty (a gun's computed properties): written from the mod's calls.
package com.tacz.guns.resource.modifier;

import com.tacz.guns.api.GunProperty;

import java.util.HashMap;
import java.util.Map;

public class AttachmentCacheProperty {
    private final Map<GunProperty<?>, Object> cache = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T> T getCache(GunProperty<T> property) {
        return (T) cache.get(property);
    }

    public <T> void setCache(GunProperty<T> property, T value) {
        cache.put(property, value);
    }
}
