// Stand-in for NeoForge's TriState: a plain replacement written from the mod's calls.
package net.neoforged.neoforge.common.util;

public enum TriState {
    TRUE, DEFAULT, FALSE
}
