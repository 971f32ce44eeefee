// Stand-in for FML's ModConfig: a plain replacement written from the mod's calls (a config spec with its type).
package net.neoforged.fml.config;

public record ModConfig(Type type, IConfigSpec spec, String modId) {
    public enum Type {
        COMMON, CLIENT, SERVER, STARTUP
    }

    public Type getType() { return type; }

    public IConfigSpec getSpec() { return spec; }
}
