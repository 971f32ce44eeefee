/*
 * Renders eight cold-themed particle types on the client. register binds each type to its own
 * provider class, and each of those extends BaseProvider, which only holds the sprite set. Each
 * provider builds a matching ColdParticle subclass. That subclass scales the spawn velocity and
 * passes start and end size, peak alpha, lifetime and spin to the shared constructor, then may
 * override gravity, friction, colour and lighting. ColdParticle.tick drives opacity, size, spin
 * and sprite frame from lifetime progress before the base tick moves the particle. The flash and
 * wave types spawn motionless and read the x speed as a radius.
 */
package dev.denis1888.arsenalstation.client.particle;

import dev.denis1888.arsenalstation.registry.ArsenalParticles;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;

public final class ColdParticleProviders {
    private ColdParticleProviders() {
    }

    /**
     * Must be called from the particle-provider registration event. Each constructor reference is
     * invoked with the sprite set registered for that type.
     */
    public static void register(RegisterParticleProvidersEvent event) {
        event.registerSpriteSet(ArsenalParticles.COLD_FLASH.get(), FlashProvider::new);
        event.registerSpriteSet(ArsenalParticles.FROST_MOTE.get(), MoteProvider::new);
        event.registerSpriteSet(ArsenalParticles.COLD_MIST.get(), MistProvider::new);
        event.registerSpriteSet(ArsenalParticles.ICE_CRYSTAL.get(), CrystalProvider::new);
        event.registerSpriteSet(ArsenalParticles.ICE_SHARD.get(), ShardProvider::new);
        event.registerSpriteSet(ArsenalParticles.FROST_CRACK.get(), CrackProvider::new);
        event.registerSpriteSet(ArsenalParticles.FREEZE_WAVE.get(), WaveProvider::new);
        event.registerSpriteSet(ArsenalParticles.THAW_DROPLET.get(), DropletProvider::new);
    }

    private static final class FlashProvider extends BaseProvider {
        private FlashProvider(SpriteSet sprites) {
            super(sprites);
        }

        @Override
        public Particle createParticle(
                SimpleParticleType type,
                ClientLevel level,
                double x,
                double y,
                double z,
                double xd,
                double yd,
                double zd
        ) {
            // The x speed carries the flash radius
            return new FlashParticle(level, x, y, z, xd, sprites);
        }
    }

    private static final class MoteProvider extends BaseProvider {
        private MoteProvider(SpriteSet sprites) {
            super(sprites);
        }

        @Override
        public Particle createParticle(
                SimpleParticleType type,
                ClientLevel level,
                double x,
                double y,
                double z,
                double xd,
                double yd,
                double zd
        ) {
            return new MoteParticle(level, x, y, z, xd, yd, zd, sprites);
        }
    }

    private static final class MistProvider extends BaseProvider {
        private MistProvider(SpriteSet sprites) {
            super(sprites);
        }

        @Override
        public Particle createParticle(
                SimpleParticleType type,
                ClientLevel level,
                double x,
                double y,
                double z,
                double xd,
                double yd,
                double zd
        ) {
            return new MistParticle(level, x, y, z, xd, yd, zd, sprites);
        }
    }

    private static final class CrystalProvider extends BaseProvider {
        private CrystalProvider(SpriteSet sprites) {
            super(sprites);
        }

        @Override
        public Particle createParticle(
                SimpleParticleType type,
                ClientLevel level,
                double x,
                double y,
                double z,
                double xd,
                double yd,
                double zd
        ) {
            return new CrystalParticle(level, x, y, z, xd, yd, zd, sprites);
        }
    }

    private static final class ShardProvider extends BaseProvider {
        private ShardProvider(SpriteSet sprites) {
            super(sprites);
        }

        @Override
        public Particle createParticle(
                SimpleParticleType type,
                ClientLevel level,
                double x,
                double y,
                double z,
                double xd,
                double yd,
                double zd
        ) {
            return new ShardParticle(level, x, y, z, xd, yd, zd, sprites);
        }
    }

    private static final class CrackProvider extends BaseProvider {
        private CrackProvider(SpriteSet sprites) {
            super(sprites);
        }

        @Override
        public Particle createParticle(
                SimpleParticleType type,
                ClientLevel level,
                double x,
                double y,
                double z,
                double xd,
                double yd,
                double zd
        ) {
            return new CrackParticle(level, x, y, z, xd, yd, zd, sprites);
        }
    }

    private static final class WaveProvider extends BaseProvider {
        private WaveProvider(SpriteSet sprites) {
            super(sprites);
        }

        @Override
        public Particle createParticle(
                SimpleParticleType type,
                ClientLevel level,
                double x,
                double y,
                double z,
                double xd,
                double yd,
                double zd
        ) {
            // The x speed carries the wave radius
            return new WaveParticle(level, x, y, z, xd, sprites);
        }
    }

    private static final class DropletProvider extends BaseProvider {
        private DropletProvider(SpriteSet sprites) {
            super(sprites);
        }

        @Override
        public Particle createParticle(
                SimpleParticleType type,
                ClientLevel level,
                double x,
                double y,
                double z,
                double xd,
                double yd,
                double zd
        ) {
            return new DropletParticle(level, x, y, z, xd, yd, zd, sprites);
        }
    }

    /**
     * Shared holder for the sprite set, which subclasses pass to the particles they create.
     */
    private abstract static class BaseProvider implements ParticleProvider<SimpleParticleType> {
        protected final SpriteSet sprites;

        private BaseProvider(SpriteSet sprites) {
            this.sprites = sprites;
        }
    }

    /**
     * Base for every cold particle. Subclasses tune it through constructor arguments and through
     * fields they set after calling super, so values set afterwards override the defaults here.
     */
    private abstract static class ColdParticle extends TextureSheetParticle {
        protected final SpriteSet sprites;
        protected final float startSize;
        protected final float endSize;
        protected final float startAlpha;
        /**
         * Radians added to roll every tick. A value of 0 means the particle does not rotate.
         */
        protected final float spin;
        /**
         * Random angle fixed at spawn. MoteParticle uses it so neighbouring motes do not flicker
         * in step.
         */
        protected final float phase;

        protected ColdParticle(
                ClientLevel level,
                double x,
                double y,
                double z,
                double xd,
                double yd,
                double zd,
                SpriteSet sprites,
                float startSize,
                float endSize,
                float startAlpha,
                int lifetime,
                float spin
        ) {
            super(level, x, y, z);
            this.xd = xd;
            this.yd = yd;
            this.zd = zd;
            this.sprites = sprites;
            this.startSize = startSize;
            this.endSize = endSize;
            this.startAlpha = startAlpha;
            this.spin = spin;
            this.phase = this.random.nextFloat() * Mth.TWO_PI;
            this.quadSize = startSize;
            // Starts almost invisible; tick computes the real alpha from startAlpha.
            this.alpha = 0.01f;
            // A floor of 2 ticks keeps the progress maths meaningful however short a lifetime a
            // subclass passes in.
            this.lifetime = Math.max(2, lifetime);
            this.hasPhysics = false;
            // Default drag. Several subclasses replace it right after super returns.
            this.friction = 0.94f;
            this.roll = this.random.nextFloat() * Mth.TWO_PI;
            this.setSpriteFromAge(sprites);
        }

        @Override
        public ParticleRenderType getRenderType() {
            return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
        }

        @Override
        public void tick() {
            // Progress runs from 0 at spawn to 1 at the end of the lifetime. Math.max guards the
            // division.
            float progress = Mth.clamp((float) this.age / Math.max(1, this.lifetime), 0.0f, 1.0f);
            // Full opacity is reached at one eighth of the lifetime. With a lifetime of 16 that
            // happens at age 2.
            float fadeIn = Mth.clamp(progress * 8.0f, 0.0f, 1.0f);
            // The fade-out starts at progress 0.58. At progress 0.79 the clamped term is 0.5,
            // smooth gives 0.5, and alpha is half of startAlpha.
            float fadeOut = 1.0f - smooth(Mth.clamp((progress - 0.58f) / 0.42f, 0.0f, 1.0f));
            this.alpha = startAlpha * fadeIn * fadeOut;
            // Size eases across the whole lifetime, so particles whose end size is smaller than
            // their start size shrink as they fade.
            this.quadSize = Mth.lerp(smooth(progress), startSize, endSize);
            // oRoll is saved before adding spin so the renderer interpolates the rotation
            // smoothly.
            this.oRoll = this.roll;
            this.roll += spin;
            this.setSpriteFromAge(sprites);
            // The base tick advances age, removes the particle when its lifetime is over, applies
            // gravity and friction, and moves it.
            super.tick();
        }

        /**
         * Smoothstep: 0 maps to 0, 0.5 to 0.5 and 1 to 1, easing at both ends. Inputs are clamped
         * beforehand.
         */
        protected static float smooth(float value) {
            return value * value * (3.0f - 2.0f * value);
        }
    }

    private static final class FlashParticle extends ColdParticle {
        private FlashParticle(ClientLevel level, double x, double y, double z, double radius, SpriteSet sprites) {
            // The end size is 0.72 times the radius, with a floor of 0.42. A radius of 1.0 gives
            // 0.72, while a radius of 0.3 gives 0.216 and so is raised to 0.42. The flash lasts 7
            // ticks, does not move and does not spin.
            super(level, x, y, z, 0.0, 0.0, 0.0, sprites, 0.10f, (float) Math.max(0.42, Math.abs(radius) * 0.72), 0.88f, 7, 0.0f);
            this.setColor(0.88f, 0.98f, 1.0f);
        }

        @Override
        public int getLightColor(float partialTick) {
            return LightTexture.FULL_BRIGHT;
        }
    }

    private static final class MoteParticle extends ColdParticle {
        private MoteParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd, SpriteSet sprites) {
            // Velocity is halved, with a small extra downward push. Motes start between 0.035 and
            // 0.06 in size, shrink to 0.018, live 16 to 27 ticks and spin 0.025 either way.
            super(
                    level,
                    x,
                    y,
                    z,
                    xd * 0.5,
                    yd * 0.45 - 0.003,
                    zd * 0.5,
                    sprites,
                    0.035f + level.getRandom().nextFloat() * 0.025f,
                    0.018f,
                    0.72f,
                    16 + level.getRandom().nextInt(12),
                    (level.getRandom().nextBoolean() ? 1.0f : -1.0f) * 0.025f
            );
            // Set after super so they replace the base defaults: a light fall and more drag.
            this.gravity = 0.035f;
            this.friction = 0.91f;
            this.setColor(0.72f + level.getRandom().nextFloat() * 0.14f, 0.91f, 1.0f);
        }

        @Override
        public int getLightColor(float partialTick) {
            return LightTexture.FULL_BRIGHT;
        }

        @Override
        public void tick() {
            super.tick();
            // Runs after super.tick so it scales the alpha just computed. The factor swings
            // between 0.56 and 1.0, giving a twinkle whose timing is offset by phase.
            this.alpha *= 0.78f + 0.22f * Mth.sin(this.phase + this.age * 0.78f);
        }
    }

    private static final class MistParticle extends ColdParticle {
        private MistParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd, SpriteSet sprites) {
            // Mist moves at about a third of the given velocity and sinks slightly. It grows from
            // 0.30–0.48 to 0.72–1.02, peaks at an alpha of 0.22 to 0.30, lives 24 to 38 ticks and
            // turns slowly.
            super(
                    level,
                    x,
                    y,
                    z,
                    xd * 0.34,
                    yd * 0.30 - 0.006,
                    zd * 0.34,
                    sprites,
                    0.30f + level.getRandom().nextFloat() * 0.18f,
                    0.72f + level.getRandom().nextFloat() * 0.30f,
                    0.22f + level.getRandom().nextFloat() * 0.08f,
                    24 + level.getRandom().nextInt(15),
                    (level.getRandom().nextBoolean() ? 1.0f : -1.0f) * 0.004f
            );
            this.gravity = 0.020f;
            this.friction = 0.965f;
            this.setColor(0.57f, 0.72f + level.getRandom().nextFloat() * 0.08f, 0.84f);
        }
    }

    private static final class CrystalParticle extends ColdParticle {
        private CrystalParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd, SpriteSet sprites) {
            // Crystals keep only 5% of the spawn velocity, and friction 0.82 stops them almost at
            // once. They grow to between 0.15 and 0.25 over 13 to 21 ticks.
            super(
                    level,
                    x,
                    y,
                    z,
                    xd * 0.05,
                    yd * 0.05,
                    zd * 0.05,
                    sprites,
                    0.035f,
                    0.15f + level.getRandom().nextFloat() * 0.10f,
                    0.68f,
                    13 + level.getRandom().nextInt(9),
                    0.0f
            );
            this.friction = 0.82f;
            this.setColor(0.64f + level.getRandom().nextFloat() * 0.12f, 0.88f, 1.0f);
        }

        @Override
        public int getLightColor(float partialTick) {
            // Crystals glow for the first third of their lifetime. With a lifetime of 18 that is
            // ages 0 to 5.
            return this.age < this.lifetime / 3 ? LightTexture.FULL_BRIGHT : super.getLightColor(partialTick);
        }
    }

    private static final class ShardParticle extends ColdParticle {
        private ShardParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd, SpriteSet sprites) {
            // Shards keep the full spawn velocity. They shrink from 0.11–0.19 to 0.035, spin fast
            // (0.16 rad per tick, either direction) and fall under gravity 0.24.
            super(
                    level,
                    x,
                    y,
                    z,
                    xd,
                    yd,
                    zd,
                    sprites,
                    0.11f + level.getRandom().nextFloat() * 0.08f,
                    0.035f,
                    0.82f,
                    14 + level.getRandom().nextInt(10),
                    (level.getRandom().nextBoolean() ? 1.0f : -1.0f) * 0.16f
            );
            this.gravity = 0.24f;
            this.friction = 0.92f;
            this.setColor(0.68f, 0.90f, 1.0f);
        }
    }

    private static final class CrackParticle extends ColdParticle {
        private CrackParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd, SpriteSet sprites) {
            // Cracks ignore the spawn velocity and stay in place. They grow from 0.10 to 0.28–0.42
            // over 18 to 24 ticks.
            super(
                    level,
                    x,
                    y,
                    z,
                    0.0,
                    0.0,
                    0.0,
                    sprites,
                    0.10f,
                    0.28f + level.getRandom().nextFloat() * 0.14f,
                    0.78f,
                    18 + level.getRandom().nextInt(7),
                    0.0f
            );
            this.setColor(0.80f, 0.96f, 1.0f);
        }

        @Override
        public int getLightColor(float partialTick) {
            // Cracks glow only for their first 5 ticks, whatever their lifetime.
            return this.age < 5 ? LightTexture.FULL_BRIGHT : super.getLightColor(partialTick);
        }
    }

    private static final class WaveParticle extends ColdParticle {
        private WaveParticle(ClientLevel level, double x, double y, double z, double radius, SpriteSet sprites) {
            // The end size is 1.85 times the radius, with a floor of 0.80. A radius of 2 gives
            // 3.7, while 0.3 gives 0.555 and so is raised to 0.80. The wave lasts 10 ticks.
            super(level, x, y, z, 0.0, 0.0, 0.0, sprites, 0.18f, (float) Math.max(0.80, Math.abs(radius) * 1.85), 0.66f, 10, 0.0f);
            this.setColor(0.68f, 0.92f, 1.0f);
        }

        @Override
        public int getLightColor(float partialTick) {
            return LightTexture.FULL_BRIGHT;
        }
    }

    private static final class DropletParticle extends ColdParticle {
        private DropletParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd, SpriteSet sprites) {
            // Velocity is scaled to about a fifth, plus a downward push of 0.016. With gravity
            // 0.34 the droplets fall quickly and shrink from 0.045 to 0.018 over 13 to 20 ticks.
            super(
                    level,
                    x,
                    y,
                    z,
                    xd * 0.22,
                    yd * 0.20 - 0.016,
                    zd * 0.22,
                    sprites,
                    0.045f,
                    0.018f,
                    0.65f,
                    13 + level.getRandom().nextInt(8),
                    0.0f
            );
            this.gravity = 0.34f;
            this.friction = 0.90f;
            this.setColor(0.60f, 0.82f, 0.96f);
        }
    }
}
