// Stand-in for TACZ's TimelessAPI: a plain replacement written from the mod's calls.
package com.tacz.guns.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tacz.guns.api.item.gun.FireMode;
import com.tacz.guns.resource.index.CommonGunIndex;
import com.tacz.guns.resource.pojo.data.gun.BulletData;
import com.tacz.guns.resource.pojo.data.gun.BurstData;
import com.tacz.guns.resource.pojo.data.gun.GunData;
import com.tacz.guns.resource.pojo.data.gun.GunReloadData;
import com.tacz.guns.resource.pojo.data.gun.GunReloadTime;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

public final class TimelessAPI {
    // The gun-data file on the class path (stubs/tacz/guns.json): gun id -> index (entries that are no object, as its
    // leading "_comment", are no guns).
    public static final String GUN_DATA_FILE = "tacz/guns.json";
    private static Map<String, CommonGunIndex> gunIndex;

    private TimelessAPI() {}

    public static Optional<CommonGunIndex> getCommonGunIndex(ResourceLocation gunId) {
        return gunId == null ? Optional.empty() : Optional.ofNullable(index().get(gunId.toString()));
    }

    public static Map<String, CommonGunIndex> getAllCommonGunIndex() {
        return Collections.unmodifiableMap(index());
    }

    /**
     * The index is read lazily from one class-path JSON file on the first call, where TACZ builds
     * it from its gun packs. A missing or unreadable file throws IllegalStateException on that
     * call.
     */
    private static synchronized Map<String, CommonGunIndex> index() {
        if (gunIndex == null) {
            gunIndex = load();
        }
        return gunIndex;
    }

    private static Map<String, CommonGunIndex> load() {
        Map<String, CommonGunIndex> guns = new LinkedHashMap<>();
        try (InputStream in = TimelessAPI.class.getClassLoader().getResourceAsStream(GUN_DATA_FILE)) {
            if (in == null) {
                throw new IllegalStateException("TACZ stand-in: gun data " + GUN_DATA_FILE + " is not on the class path");
            }
            JsonObject root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : root.entrySet()) {
                if (entry.getValue().isJsonObject()) guns.put(entry.getKey(), parseGun(entry.getValue().getAsJsonObject()));
            }
        } catch (java.io.IOException ex) {
            throw new IllegalStateException("TACZ stand-in: cannot read " + GUN_DATA_FILE, ex);
        }
        return guns;
    }

    private static CommonGunIndex parseGun(JsonObject json) {
        List<FireMode> modes = new ArrayList<>();
        for (JsonElement mode : json.getAsJsonArray("fire_modes")) {
            modes.add(FireMode.valueOf(mode.getAsString().toUpperCase(Locale.ROOT)));
        }
        JsonObject bullet = json.getAsJsonObject("bullet");
        JsonObject reload = json.getAsJsonObject("reload");
        JsonObject burst = json.getAsJsonObject("burst");
        GunData data = new GunData(
            json.get("ammo_amount").getAsInt(),
            json.get("rpm").getAsInt(),
            modes,
            new BulletData(bullet.get("damage").getAsFloat(), bullet.get("bullet_amount").getAsInt(), bullet.get("pierce").getAsInt()),
            new GunReloadData(new GunReloadTime(reload.get("tactical").getAsDouble(), reload.get("empty").getAsDouble())),
            burst == null ? null : new BurstData(burst.get("count").getAsInt(), burst.get("min_interval").getAsDouble())
        );
        return new CommonGunIndex(json.get("name").getAsString(), json.get("type").getAsString(), data);
    }
}
