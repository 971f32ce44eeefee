/*
 * Registers client providers for five toxic gas particle types and defines the particles they
 * build. Every particle extends ToxicParticle, whose tick recomputes alpha from lifetime progress
 * and eases the quad from startSize to endSize. That tick also adds a rotating horizontal push
 * scaled by swirl, then runs the base tick. Subclass constructors only choose randomized sizes,
 * opacity, lifetime, swirl, damping and tint, and scale down the spawn velocity. The ring instead
 * reads the x-velocity argument as a radius and stays still, and the mote adds a pulse after the
 * shared tick.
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

public final class GasParticleProviders {
    private GasParticleProviders() {
    }

    /**
     * Binds each gas particle type to its provider constructor. The constructor receives the
     * sprite set loaded for that type.
     */
    public static void register(RegisterParticleProvidersEvent event) {
        event.registerSpriteSet(ArsenalParticles.GAS_BLOOM_PUFF.get(), BloomProvider::new);
        event.registerSpriteSet(ArsenalParticles.GAS_MOTE.get(), MoteProvider::new);
        event.registerSpriteSet(ArsenalParticles.GAS_SPORE.get(), SporeProvider::new);
        event.registerSpriteSet(ArsenalParticles.GAS_BURST_RING.get(), RingProvider::new);
        event.registerSpriteSet(ArsenalParticles.GAS_RESIDUE.get(), ResidueProvider::new);
    }

    private abstract static class ToxicParticle extends TextureSheetParticle {
        protected final SpriteSet sprites;
        protected final float startSize;
        protected final float endSize;
        protected final float startAlpha;
        /**
         * Horizontal push per tick. Zero skips the push entirely.
         */
        protected final float swirl;
        /**
         * Random start angle in [0, 2π), so swirls and the mote pulse run out of step between
         * particles.
         */
        protected final float phase;

        protected ToxicParticle(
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
                int maxAge,
                float swirl
        ) {
            super(level, x, y, z);
            this.xd = xd;
            this.yd = yd;
            this.zd = zd;
            this.sprites = sprites;
            this.startSize = startSize;
            this.endSize = endSize;
            this.startAlpha = startAlpha;
            this.swirl = swirl;
            this.phase = this.random.nextFloat() * (float) (Math.PI * 2.0D);

            this.quadSize = startSize;
            // Nearly transparent until the first tick. At age 0 the fade-in factor still makes
            // alpha zero.
            this.alpha = 0.01F;
            // At least 2 ticks, so the progress division always has a span.
            this.lifetime = Math.max(2, maxAge);
            this.gravity = 0.0F;
            this.hasPhysics = false;
            this.friction = 0.94F;

            this.setSpriteFromAge(sprites);
        }

        // Smoothstep easing for values in [0, 1].
        private static float smooth(float value) {
            return value * value * (3.0F - (2.0F * value));
        }

        @Override
        public ParticleRenderType getRenderType() {
            return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
        }

        @Override
        public void tick() {
            // fadeIn reaches 1 at progress 1/7 (about 14%), and the fade-out runs from 56% to the
            // end. Example: at progress 0.78, (0.78 - 0.56) / 0.44 = 0.5 and smoothstep gives 0.5,
            // so alpha is half of startAlpha.
            float progress = Mth.clamp((float) this.age / Math.max(1, this.lifetime), 0.0F, 1.0F);
            float fadeIn = Mth.clamp(progress * 7.0F, 0.0F, 1.0F);
            float fadeOut = 1.0F - smooth(Mth.clamp((progress - 0.56F) / 0.44F, 0.0F, 1.0F));
            this.alpha = this.startAlpha * fadeIn * fadeOut;

            // Size eases over the whole life in one phase. Halfway through, it is the mean of
            // startSize and endSize.
            this.quadSize = Mth.lerp(smooth(progress), this.startSize, this.endSize);

            // Nudge the horizontal motion around a circle to make the gas drift in a swirl.
            if (this.swirl != 0.0F) {
                // The angle advances 0.22 rad per tick, so the push direction turns a full circle
                // about every 29 ticks. A negative swirl points the push to the opposite side of
                // that circle.
                double angle = this.phase + this.age * 0.22F;
                this.xd += Math.cos(angle) * this.swirl;
                this.zd += Math.sin(angle) * this.swirl;
            }

            // The frame and the new velocities are set before super.tick applies motion, friction
            // and aging.
            this.setSpriteFromAge(this.sprites);
            super.tick();
        }
    }

    /**
     * A large puff that grows from 0.42–0.70 to 1.12–1.64 over 27 to 44 ticks. It keeps 42% of the
     * horizontal spawn velocity and 38% of the vertical, plus horizontal jitter up to ±0.006 and a
     * lift of 0.006 to 0.018. Its swirl strength is 0.00045 to 0.0009, with a random sign.
     */
    private static final class BloomParticle extends ToxicParticle {
        private BloomParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd, SpriteSet sprites) {
            super(
                    level, x, y, z,
                    xd * 0.42D + (level.getRandom().nextDouble() - 0.5D) * 0.012D,
                    yd * 0.38D + 0.006D + level.getRandom().nextDouble() * 0.012D,
                    zd * 0.42D + (level.getRandom().nextDouble() - 0.5D) * 0.012D,
                    sprites,
                    0.42F + level.getRandom().nextFloat() * 0.28F,
                    1.12F + level.getRandom().nextFloat() * 0.52F,
                    0.46F + level.getRandom().nextFloat() * 0.16F,
                    27 + level.getRandom().nextInt(18),
                    (level.getRandom().nextBoolean() ? 1.0F : -1.0F) * (0.00045F + level.getRandom().nextFloat() * 0.00045F)
            );
            this.friction = 0.95F;
            // Each colour channel is drawn from its own small random range.
            this.setColor(0.56F + level.getRandom().nextFloat() * 0.12F, 0.82F + level.getRandom().nextFloat() * 0.12F, 0.10F + level.getRandom().nextFloat() * 0.08F);
        }
    }

    /**
     * A small mote that shrinks from 0.055 to 0.018 over 18 to 30 ticks, with an extra 0.011
     * upward velocity and a fixed swirl of 0.0013.
     */
    private static final class MoteParticle extends ToxicParticle {
        private MoteParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd, SpriteSet sprites) {
            super(level, x, y, z, xd * 0.62D, yd * 0.52D + 0.011D, zd * 0.62D, sprites, 0.055F, 0.018F, 0.95F, 18 + level.getRandom().nextInt(13), (level.getRandom().nextBoolean() ? 1.0F : -1.0F) * 0.0013F);
            this.friction = 0.91F;
            this.setColor(0.88F, 1.0F, 0.24F);
        }

        @Override
        public int getLightColor(float partialTick) {
            return LightTexture.FULL_BRIGHT;
        }

        @Override
        public void tick() {
            // The pulse runs after the shared tick, so it scales the alpha computed this tick. It
            // ranges from 0.52 to 1.0 and never compounds, because alpha is rebuilt from
            // startAlpha each tick.
            super.tick();
            float pulse = 0.76F + 0.24F * Mth.sin(this.phase + this.age * 0.85F);
            this.alpha *= pulse;
        }
    }

    /**
     * Full-bright spore that shrinks from 0.10–0.16 to 0.045 over 24 to 40 ticks, with swirl 0.001
     * to 0.0017 of random sign.
     */
    private static final class SporeParticle extends ToxicParticle {
        private SporeParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd, SpriteSet sprites) {
            super(level, x, y, z, xd * 0.54D, yd * 0.48D + 0.008D, zd * 0.54D, sprites, 0.10F + level.getRandom().nextFloat() * 0.06F, 0.045F, 0.82F, 24 + level.getRandom().nextInt(17), (level.getRandom().nextBoolean() ? 1.0F : -1.0F) * (0.001F + level.getRandom().nextFloat() * 0.0007F));
            this.friction = 0.93F;
            this.setColor(0.76F + level.getRandom().nextFloat() * 0.18F, 0.96F, 0.16F);
        }

        @Override
        public int getLightColor(float partialTick) {
            return LightTexture.FULL_BRIGHT;
        }
    }

    private static final class RingParticle extends ToxicParticle {
        private RingParticle(ClientLevel level, double x, double y, double z, double radius, SpriteSet sprites) {
            // Still and with no swirl, it grows from 0.22 to 1.95 times the absolute radius,
            // floored at 0.90, over 11 ticks. Radius 1.0 ends at 1.95, and radius 0.3 ends at
            // 0.90.
            super(level, x, y, z, 0.0D, 0.0D, 0.0D, sprites, 0.22F, (float) Math.max(0.90D, Math.abs(radius) * 1.95D), 0.72F, 11, 0.0F);
            this.setColor(0.73F, 1.0F, 0.18F);
        }

        @Override
        public int getLightColor(float partialTick) {
            return LightTexture.FULL_BRIGHT;
        }
    }

    /**
     * A dim, world-lit haze that lives 36 to 55 ticks. It grows from 0.34–0.56 to 0.82–1.16 while
     * keeping only about a quarter of its spawn velocity.
     */
    private static final class ResidueParticle extends ToxicParticle {
        private ResidueParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd, SpriteSet sprites) {
            super(level, x, y, z, xd * 0.28D, yd * 0.24D + 0.002D, zd * 0.28D, sprites, 0.34F + level.getRandom().nextFloat() * 0.22F, 0.82F + level.getRandom().nextFloat() * 0.34F, 0.24F + level.getRandom().nextFloat() * 0.10F, 36 + level.getRandom().nextInt(20), (level.getRandom().nextBoolean() ? 1.0F : -1.0F) * 0.00028F);
            this.friction = 0.97F;
            this.setColor(0.27F + level.getRandom().nextFloat() * 0.08F, 0.39F + level.getRandom().nextFloat() * 0.08F, 0.07F);
        }
    }

    /**
     * Keeps the sprite set given at registration for the particles each subclass creates.
     */
    private abstract static class BaseProvider implements ParticleProvider<SimpleParticleType> {
        protected final SpriteSet sprites;

        private BaseProvider(SpriteSet sprites) {
            this.sprites = sprites;
        }
    }

    private static final class BloomProvider extends BaseProvider {
        private BloomProvider(SpriteSet sprites) {
            super(sprites);
        }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
            return new BloomParticle(level, x, y, z, xd, yd, zd, this.sprites);
        }
    }

    private static final class MoteProvider extends BaseProvider {
        private MoteProvider(SpriteSet sprites) {
            super(sprites);
        }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
            return new MoteParticle(level, x, y, z, xd, yd, zd, this.sprites);
        }
    }

    private static final class SporeProvider extends BaseProvider {
        private SporeProvider(SpriteSet sprites) {
            super(sprites);
        }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
            return new SporeParticle(level, x, y, z, xd, yd, zd, this.sprites);
        }
    }

    private static final class RingProvider extends BaseProvider {
        private RingProvider(SpriteSet sprites) {
            super(sprites);
        }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
            // xd is passed as the ring radius. Its sign does not matter, since the ring uses its
            // absolute value.
            return new RingParticle(level, x, y, z, xd, this.sprites);
        }
    }

    private static final class ResidueProvider extends BaseProvider {
        private ResidueProvider(SpriteSet sprites) {
            super(sprites);
        }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
            return new ResidueParticle(level, x, y, z, xd, yd, zd, this.sprites);
        }
    }
}
