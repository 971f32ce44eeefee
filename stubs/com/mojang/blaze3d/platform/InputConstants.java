// Stand-in for Minecraft's InputConstants: a plain replacement written from the mod's calls.
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.Map;
import org.lwjgl.glfw.GLFW;

public class InputConstants {
    public static final int KEY_Z = GLFW.GLFW_KEY_Z;
    public static final int KEY_J = GLFW.GLFW_KEY_J;

    public enum Type {
        KEYSYM;

        private final Map<Integer, Key> keys = new HashMap<>();

        public Key getOrCreate(int value) {
            return keys.computeIfAbsent(value, v -> new Key(this, v));
        }
    }

    public record Key(Type type, int value) {
    }
}
