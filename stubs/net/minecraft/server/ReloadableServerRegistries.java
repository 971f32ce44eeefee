// Stand-in for Minecraft's ReloadableServerRegistries: a plain replacement written from the mod's calls.
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.storage.loot.LootTable;

/**
 * Loot tables are read from class-path JSON on each call, keeping only entry names, so vanilla
 * ones come out empty, unlike Minecraft, which loads data packs with rolls, weights and
 * conditions.
 */
public class ReloadableServerRegistries {
    public static class Holder {
        /** Reads data/<ns>/loot_table/<path>.json from the class path; a table without a file (all vanilla ones) is empty. */
        public LootTable getLootTable(ResourceKey<LootTable> key) {
            ResourceLocation id = key.location();
            String path = "data/" + id.getNamespace() + "/loot_table/" + id.getPath() + ".json";
            try (InputStream in = ReloadableServerRegistries.class.getClassLoader().getResourceAsStream(path)) {
                if (in == null) return LootTable.EMPTY;
                List<ResourceLocation> items = new ArrayList<>();
                for (JsonElement pool : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("pools")) {
                    for (JsonElement entry : pool.getAsJsonObject().getAsJsonArray("entries")) {
                        items.add(ResourceLocation.parse(entry.getAsJsonObject().get("name").getAsString()));
                    }
                }
                return new LootTable(items);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }
}
