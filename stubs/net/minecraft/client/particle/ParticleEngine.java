// Stand-in for Minecraft's ParticleEngine: a plain replacement written from the mod's calls.
// Keeps the provider per particle type, creates particles for ClientLevel.addParticle and ticks them until they expire.
package net.minecraft.client.particle;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ParticleEngine {
    private static final Logger LOGGER = LoggerFactory.getLogger(ParticleEngine.class);
    private static final int MAX_PARTICLES = 16384;

    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new HashMap<>();
    private final List<Particle> particles = new ArrayList<>();

    @FunctionalInterface
    public interface SpriteParticleRegistration<T extends ParticleOptions> {
        ParticleProvider<T> create(SpriteSet sprites);
    }

    public <T extends ParticleOptions> void register(ParticleType<T> type, SpriteParticleRegistration<T> registration) {
        providers.put(type, registration.create(sprites(type)));
    }

    @SuppressWarnings("unchecked")
    public Particle createParticle(ParticleOptions options, ClientLevel level, double x, double y, double z,
                                   double xd, double yd, double zd) {
        ParticleProvider<ParticleOptions> provider = (ParticleProvider<ParticleOptions>) providers.get(options.getType());
        // A type with no registered provider still gets a plain Simple particle here; the game
        // makes no particle for it.
        Particle particle = provider != null
                ? provider.createParticle(options, level, x, y, z, xd, yd, zd)
                : new Simple(level, x, y, z, xd, yd, zd);
        if (particle != null) {
            particle.type = options.getType();
            add(particle);
        }
        return particle;
    }

    public void add(Particle particle) {
        // One cap covers all particles, the oldest is dropped, and the particle is added at once;
        // the game caps each render type and adds new particles on its next tick.
        if (particles.size() >= MAX_PARTICLES) particles.removeFirst();
        particles.add(particle);
    }

    public void tick() {
        for (Particle particle : new ArrayList<>(particles)) {
            particle.tick();
        }
        particles.removeIf(particle -> !particle.isAlive());
    }

    public void clear() {
        particles.clear();
    }

    // The debug line starts with the particle count.
    public String countParticles() {
        return String.valueOf(particles.size());
    }

    // The live particles as a drawn frame shows them, counted by type: "particles: <id> xN, ...", or null when none live.
    public String describeParticles() {
        Map<String, Integer> counts = new TreeMap<>();
        for (Particle particle : particles) counts.merge(String.valueOf(BuiltInRegistries.PARTICLE_TYPE.getKey(particle.type)), 1, Integer::sum);
        List<String> parts = new ArrayList<>();
        counts.forEach((id, count) -> parts.add(id + " x" + count));
        return parts.isEmpty() ? null : "particles: " + String.join(", ", parts);
    }

    // The sprite set named by assets/<ns>/particles/<path>.json ("textures" list).
    private static SpriteSet sprites(ParticleType<?> type) {
        List<ResourceLocation> textures = new ArrayList<>();
        ResourceLocation id = BuiltInRegistries.PARTICLE_TYPE.getKey(type);
        if (id != null) {
            String path = "assets/" + id.getNamespace() + "/particles/" + id.getPath() + ".json";
            try (InputStream in = ParticleEngine.class.getClassLoader().getResourceAsStream(path)) {
                if (in != null) {
                    for (JsonElement texture : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                            .getAsJsonObject().getAsJsonArray("textures")) {
                        textures.add(ResourceLocation.parse(texture.getAsString()));
                    }
                }
            } catch (Exception e) {
                LOGGER.warn("Bad particle definition {}: {}", path, e.toString());
            }
            if (textures.isEmpty()) LOGGER.warn("Missing texture list for particle {}", id);
        }
        // The frame index is age*size/lifetime, capped at the last frame: 4 textures, lifetime 8
        // and age 2 give frame 1, where the game's age*(size-1)/lifetime gives 0.
        return (age, lifetime) -> textures.isEmpty() ? null
                : textures.get(Math.min(textures.size() - 1, age * textures.size() / Math.max(1, lifetime)));
    }

    // The game's own particles (ash, bubble, poof, dust): a plain particle with its default motion and lifetime.
    private static final class Simple extends Particle {
        Simple(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
            super(level, x, y, z, xd, yd, zd);
        }

        @Override
        public ParticleRenderType getRenderType() {
            return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
        }
    }
}
