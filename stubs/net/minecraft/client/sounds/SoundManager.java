// Stand-in for Minecraft's SoundManager: a plain replacement written from the mod's calls (ArsenalScreen calls play by reflection).
// No audio: a played sound is remembered so the console can show it.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    private final List<SoundInstance> played = new ArrayList<>();

    public void play(SoundInstance sound) {
        played.add(sound);
    }

    // The sounds played since the last call (for the launcher).
    public List<SoundInstance> takePlayed() {
        List<SoundInstance> result = List.copyOf(played);
        played.clear();
        return result;
    }
}
