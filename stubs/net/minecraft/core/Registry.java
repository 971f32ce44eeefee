// Stand-in for Minecraft's Registry: a plain replacement written from the mod's calls (ids <-> objects, plus tags read from data files).
package net.minecraft.core;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class Registry<T> implements Iterable<T> {
    private static final Map<ResourceLocation, Registry<?>> ALL = new LinkedHashMap<>();

    private final ResourceKey<? extends Registry<T>> key;
    private final ResourceLocation defaultId;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new IdentityHashMap<>();
    private final Map<TagKey<T>, Set<T>> tags = new HashMap<>();
    private final String tagFolder;

    public Registry(ResourceKey<? extends Registry<T>> key, String tagFolder, ResourceLocation defaultId) {
        this.key = key;
        this.tagFolder = tagFolder;
        this.defaultId = defaultId;
        ALL.put(key.location(), this);
    }

    public static Registry<?> byRegistryId(ResourceLocation id) { return ALL.get(id); }

    public static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        registry.add(id, value);
        return value;
    }

    public ResourceKey<? extends Registry<T>> key() { return key; }

    public void add(ResourceLocation id, T value) {
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate registration " + id + " in " + key.location());
        byId.put(id, value);
        byValue.put(value, id);
    }

    public T get(ResourceLocation id) {
        T value = id == null ? null : byId.get(id);
        return value == null && defaultId != null ? byId.get(defaultId) : value;
    }

    public T get(ResourceKey<T> key) { return key == null ? null : get(key.location()); }

    public Optional<T> getOptional(ResourceLocation id) { return Optional.ofNullable(id == null ? null : byId.get(id)); }

    public ResourceLocation getKey(T value) {
        ResourceLocation id = byValue.get(value);
        return id == null ? defaultId : id;
    }

    public Optional<ResourceKey<T>> getResourceKey(T value) {
        ResourceLocation id = byValue.get(value);
        return id == null ? Optional.empty() : Optional.of(ResourceKey.create(key, id));
    }

    public boolean containsKey(ResourceLocation id) { return byId.containsKey(id); }

    public Set<ResourceLocation> keySet() { return Collections.unmodifiableSet(byId.keySet()); }

    public Stream<T> stream() { return byId.values().stream(); }

    @Override
    public Iterator<T> iterator() { return Collections.unmodifiableCollection(byId.values()).iterator(); }

    public Holder<T> wrapAsHolder(T value) {
        return new Holder.Direct<>(value, getResourceKey(value).orElse(null));
    }

    public Optional<Holder<T>> getHolder(ResourceLocation id) {
        T value = byId.get(id);
        return value == null ? Optional.empty() : Optional.of(wrapAsHolder(value));
    }

    // Tag membership: read once per tag from data/<namespace>/tags/<folder>/<path>.json on the class path (values and #tags).
    public boolean isInTag(TagKey<T> tag, T value) { return tagContents(tag).contains(value); }

    public Set<T> tagContents(TagKey<T> tag) {
        Set<T> known = tags.get(tag);
        if (known != null) return known;
        Set<T> members = new HashSet<>();
        // The set is cached before reading, so a tag that includes itself gets the partial set
        // back instead of recursing, and later calls return this same mutable set.
        tags.put(tag, members);
        String path = "data/" + tag.location().getNamespace() + "/tags/" + tagFolder + "/" + tag.location().getPath() + ".json";
        try {
            // Tags load lazily on first use from every matching class path file, in class loader
            // order, and "replace" clears only what earlier files added; Minecraft builds its tags
            // from data packs at reload.
            Enumeration<URL> files = Registry.class.getClassLoader().getResources(path);
            while (files.hasMoreElements()) {
                try (InputStream in = files.nextElement().openStream()) {
                    JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                    if (json.has("replace") && json.get("replace").getAsBoolean()) members.clear();
                    JsonArray values = json.has("values") ? json.getAsJsonArray("values") : new JsonArray();
                    for (JsonElement element : values) {
                        String entry = element.isJsonObject() ? element.getAsJsonObject().get("id").getAsString() : element.getAsString();
                        if (entry.startsWith("#")) {
                            members.addAll(tagContents(TagKey.create(key, ResourceLocation.parse(entry.substring(1)))));
                        } else {
                            // An id that is not registered is skipped silently, while Minecraft
                            // rejects a tag whose required entries are missing.
                            T member = byId.get(ResourceLocation.parse(entry));
                            if (member != null) members.add(member);
                        }
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Failed to read tag " + path, e);
        }
        return members;
    }

    // Adds a value to a tag by hand (for the host's own vanilla tags that no data file provides here).
    public void bindTag(TagKey<T> tag, T value) { tagContents(tag).add(value); }
}
