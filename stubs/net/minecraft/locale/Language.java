// Stand-in for Minecraft's Language: a plain replacement written from the mod's calls (en_us translations read from the mod's lang file on the class path).
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

public class Language {
    /**
     * Only these two en_us files are read, every class path copy of each, with later entries
     * overwriting earlier ones; Minecraft's language follows the selected locale and the loaded
     * resource packs.
     */
    private static final String[] FILES = {"assets/minecraft/lang/en_us.json", "assets/arsenal_station/lang/en_us.json"};
    private static Language instance;

    private final Map<String, String> entries = new HashMap<>();

    public static synchronized Language getInstance() {
        if (instance == null) instance = load();
        return instance;
    }

    private static Language load() {
        Language language = new Language();
        for (String file : FILES) {
            try {
                Enumeration<URL> urls = Language.class.getClassLoader().getResources(file);
                while (urls.hasMoreElements()) {
                    try (InputStream in = urls.nextElement().openStream()) {
                        JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                        for (Map.Entry<String, JsonElement> e : json.entrySet()) language.entries.put(e.getKey(), e.getValue().getAsString());
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException("Failed to read " + file, e);
            }
        }
        return language;
    }

    public String getOrDefault(String key) { return entries.getOrDefault(key, key); }

    public String getOrDefault(String key, String fallback) { return entries.getOrDefault(key, fallback); }

    public boolean has(String key) { return entries.containsKey(key); }
}
