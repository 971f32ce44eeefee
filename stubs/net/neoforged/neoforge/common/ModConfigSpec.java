// Stand-in for NeoForge's ModConfigSpec: a plain replacement written from the mod's calls (config keys with defaults; values can be set).
package net.neoforged.neoforge.common;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.neoforged.fml.config.IConfigSpec;

public class ModConfigSpec implements IConfigSpec {
    private final Map<String, ConfigValue<?>> values;

    private ModConfigSpec(Map<String, ConfigValue<?>> values) { this.values = Collections.unmodifiableMap(values); }

    public Map<String, ConfigValue<?>> getValues() { return values; }

    public static class Builder {
        private final Map<String, ConfigValue<?>> values = new LinkedHashMap<>();
        private String[] pendingComment = new String[0];

        public Builder comment(String... lines) {
            pendingComment = lines;
            return this;
        }

        /**
         * The path is kept as one flat key, dots included; NeoForge splits a path on dots into
         * nested sections.
         */
        public BooleanValue define(String path, boolean defaultValue) {
            BooleanValue value = new BooleanValue(path, defaultValue, pendingComment);
            values.put(path, value);
            pendingComment = new String[0];
            return value;
        }

        public ModConfigSpec build() { return new ModConfigSpec(values); }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final String path;
        private final T defaultValue;
        private final String[] comment;
        private T value;

        ConfigValue(String path, T defaultValue, String[] comment) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.comment = comment;
        }

        public String getPath() { return path; }

        public T getDefault() { return defaultValue; }

        public String[] getComment() { return comment; }

        /**
         * Before set is called this stub returns the default; NeoForge's get throws while the
         * config is not loaded.
         */
        @Override
        public T get() { return value == null ? defaultValue : value; }

        public void set(T newValue) { value = newValue; }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String path, boolean defaultValue, String[] comment) { super(path, defaultValue, comment); }

        public boolean getAsBoolean() { return get(); }
    }
}
