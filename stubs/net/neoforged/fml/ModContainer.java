// Stand-in for FML's ModContainer: a plain replacement written from the mod's calls (the mod's id and its registered configs).
package net.neoforged.fml;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.neoforged.fml.config.IConfigSpec;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ModContainer {
    private final String modId;
    private final List<ModConfig> configs = new ArrayList<>();

    public ModContainer(String modId) { this.modId = modId; }

    public String getModId() { return modId; }

    // Like FML, reads config/<modid>-<type>.toml from the game directory when it exists ("[section]" and "key = value" lines).
    public void registerConfig(ModConfig.Type type, IConfigSpec spec) {
        configs.add(new ModConfig(type, spec, modId));
        Path file = Path.of("config", modId + "-" + type.name().toLowerCase(Locale.ROOT) + ".toml");
        if (!(spec instanceof ModConfigSpec modSpec) || !Files.isRegularFile(file)) return;
        try {
            String section = "";
            for (String line : Files.readAllLines(file)) {
                line = line.replaceAll("#.*", "").trim();
                if (line.startsWith("[")) section = line.substring(1, line.length() - 1).trim() + ".";
                else if (line.contains("=") && modSpec.getValues().get(section + line.split("=")[0].trim()) instanceof ModConfigSpec.BooleanValue value) {
                    value.set(Boolean.parseBoolean(line.split("=")[1].trim()));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public List<ModConfig> getConfigs() { return configs; }
}
