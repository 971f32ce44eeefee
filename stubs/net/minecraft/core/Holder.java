// Stand-in for Minecraft's Holder: a plain replacement written from the mod's calls (a value, with its registry key when it has one).
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface Holder<T> {
    T value();

    default Optional<ResourceKey<T>> unwrapKey() { return Optional.empty(); }

    default boolean is(ResourceLocation id) { return unwrapKey().map(key -> key.location().equals(id)).orElse(false); }

    default boolean is(ResourceKey<T> key) { return unwrapKey().map(key::equals).orElse(false); }

    static <T> Holder<T> direct(T value) { return new Direct<>(value, null); }

    // Holder for a value, keyed when it came from a registry (equal when the values are equal).
    record Direct<T>(T value, ResourceKey<T> key) implements Holder<T> {
        @Override
        public Optional<ResourceKey<T>> unwrapKey() { return Optional.ofNullable(key); }

        @Override
        public boolean equals(Object o) {
            return o instanceof Holder<?> h && h.value() == value;
        }

        @Override
        public int hashCode() { return System.identityHashCode(value); }
    }
}
