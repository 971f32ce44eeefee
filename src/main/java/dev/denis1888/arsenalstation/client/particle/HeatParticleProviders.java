/*
 * Registers client-side factories for six heat particle types and defines the particle each one
 * builds. Each provider keeps the sprite set the registration event hands it and constructs one
 * particle subclass per spawn. All subclasses share a base that stores start, peak and end sizes
 * plus a start opacity. On each tick the base turns age into a 0..1 progress, fades opacity in and
 * out, grows then shrinks the quad, and steps the sprite frame. Subclasses differ in those
 * constants, in the drift, spin and colour they apply before the base movement tick, and in
 * whether they ignore world light.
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

public final class HeatParticleProviders {

    private HeatParticleProviders() {
    }

    /**
     * Each call pairs a particle type with a provider constructor reference, which the event
     * invokes with that type's loaded sprite set.
     */
    public static void register(RegisterParticleProvidersEvent event) {
        event.registerSpriteSet(ArsenalParticles.HEAT_FLAME.get(), FlameProvider::new);
        event.registerSpriteSet(ArsenalParticles.HEAT_FLAME_CORE.get(), CoreProvider::new);
        event.registerSpriteSet(ArsenalParticles.HEAT_EMBER.get(), EmberProvider::new);
        event.registerSpriteSet(ArsenalParticles.HEAT_SMOKE.get(), SmokeProvider::new);
        // The wave provider reads the spawn's x velocity argument as a radius, not as motion.
        event.registerSpriteSet(ArsenalParticles.HEAT_WAVE.get(), WaveProvider::new);
        event.registerSpriteSet(ArsenalParticles.HEAT_ASH.get(), AshProvider::new);
    }

    /**
     * Subclasses pass fixed size and opacity constants, then call updateShape from their own tick
     * before super.tick, so the shape is computed from the age the base tick has not yet advanced.
     */
    private abstract static class HeatParticle extends TextureSheetParticle {
        protected final SpriteSet sprites;
        protected final float startSize;
        protected final float peakSize;
        protected final float endSize;
        protected final float startAlpha;
        /**
         * Random angle in [0, 2π), so particles spawned together wobble out of step.
         */
        protected final float phase;

        private HeatParticle(ClientLevel level, double x, double y, double z,
                             double xd, double yd, double zd,
                             SpriteSet sprites,
                             float startSize, float peakSize, float endSize, float startAlpha,
                             int lifetime) {
            super(level, x, y, z);
            this.xd = xd;
            this.yd = yd;
            this.zd = zd;
            this.sprites = sprites;
            this.startSize = startSize;
            this.peakSize = peakSize;
            this.endSize = endSize;
            this.startAlpha = startAlpha;
            this.phase = this.random.nextFloat() * (float) (Math.PI * 2.0D);
            this.quadSize = startSize;
            // Near-invisible start; at age 0 updateShape also yields zero opacity because its
            // fade-in factor is 0.
            this.alpha = 0.01F;
            // Lifetimes below 2, including zero or negative arguments, are raised to 2.
            this.lifetime = Math.max(2, lifetime);
            // No block collision, so the particle moves purely by its velocity and passes through
            // terrain.
            this.hasPhysics = false;
            this.friction = 0.92F;
            // Picks the age-0 frame so a sprite is set before the first tick.
            this.setSpriteFromAge(sprites);
        }

        /**
         * Age as a fraction of lifetime, clamped to 0..1; age 4 of lifetime 8 gives 0.5.
         */
        protected float progress() {
            return Mth.clamp(this.age / (float) Math.max(1, this.lifetime), 0.0F, 1.0F);
        }

        /**
         * Callers must pass fadeInEnd above 0 and fadeOutStart below 1, since both are divisors.
         * Opacity rises linearly to startAlpha by fadeInEnd and eases to 0 after fadeOutStart; a
         * flame (0.82, fade-out from 0.70) at progress 0.85 gives (0.15 / 0.30) = 0.5, smooth(0.5)
         * = 0.5, alpha 0.41.
         */
        protected void updateShape(float progress, float fadeInEnd, float fadeOutStart) {
            float fadeIn = Mth.clamp(progress / fadeInEnd, 0.0F, 1.0F);
            float fadeOut = 1.0F - smooth(Mth.clamp((progress - fadeOutStart) / (1.0F - fadeOutStart), 0.0F, 1.0F));
            this.alpha = this.startAlpha * fadeIn * fadeOut;

            // Size eases from start to peak over the first 35% of life, then from peak to end over
            // the remaining 65%; both branches give peakSize at exactly 0.35.
            if (progress < 0.35F) {
                this.quadSize = Mth.lerp(smooth(progress / 0.35F), this.startSize, this.peakSize);
            } else {
                this.quadSize = Mth.lerp(smooth((progress - 0.35F) / 0.65F), this.peakSize, this.endSize);
            }
            this.setSpriteFromAge(this.sprites);
        }

        /**
         * Smoothstep with zero slope at both ends: 0.25 becomes 0.15625 and 0.5 stays 0.5. Callers
         * clamp the input to 0..1 first.
         */
        private static float smooth(float value) {
            return value * value * (3.0F - 2.0F * value);
        }

        @Override
        public ParticleRenderType getRenderType() {
            // Translucent sheet rendering is required because alpha changes every tick.
            return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
        }
    }

    /**
     * Rising flame that keeps 72% of the spawn's horizontal velocity, adds 0.025 upward, peaks at
     * a random 0.22 to 0.36 in size and lives 9 to 16 ticks.
     */
    private static final class FlameParticle extends HeatParticle {
        private FlameParticle(ClientLevel level, double x, double y, double z,
                              double xd, double yd, double zd, SpriteSet sprites) {
            super(level, x, y, z, xd * 0.72D, yd + 0.025D, zd * 0.72D, sprites,
                    0.045F, 0.22F + level.getRandom().nextFloat() * 0.14F, 0.025F, 0.82F,
                    9 + level.getRandom().nextInt(8));
            this.friction = 0.88F;
            // Small random tilt within about ±0.17 radians; setting oRoll too avoids an
            // interpolated jump on the first frame.
            this.roll = this.oRoll = (level.getRandom().nextFloat() - 0.5F) * 0.34F;
        }

        @Override
        public int getLightColor(float partialTick) {
            // Full brightness regardless of the light where the particle sits.
            return LightTexture.FULL_BRIGHT;
        }

        @Override
        public void tick() {
            float progress = this.progress();
            this.updateShape(progress, 0.10F, 0.70F);
            // Sinusoidal horizontal nudges at different rates on x and z make the flame wander;
            // phase keeps neighbouring flames out of step.
            this.xd += Math.cos(this.phase + this.age * 0.83F) * 0.0015D;
            this.zd += Math.sin(this.phase + this.age * 0.71F) * 0.0015D;
            // Upward acceleration grows with progress, from 0.0035 per tick at birth to 0.005 at
            // the end.
            this.yd += 0.0035D + progress * 0.0015D;
            // Previous roll is stored before changing it so rendering can interpolate between the
            // two.
            this.oRoll = this.roll;
            this.roll += Mth.sin(this.phase + this.age * 0.55F) * 0.012F;
            // The base tick then advances age and moves by velocity; the changes above must come
            // first to affect this tick's movement.
            super.tick();
        }
    }

    /**
     * Brief core burst that keeps a quarter of the spawn velocity plus 0.008 upward, lives 5 to 7
     * ticks and starts fading at 48% of its life.
     */
    private static final class CoreParticle extends HeatParticle {
        private CoreParticle(ClientLevel level, double x, double y, double z,
                             double xd, double yd, double zd, SpriteSet sprites) {
            super(level, x, y, z, xd * 0.25D, yd * 0.25D + 0.008D, zd * 0.25D, sprites,
                    0.025F, 0.27F, 0.09F, 0.96F, 5 + level.getRandom().nextInt(3));
            this.friction = 0.84F;
        }

        @Override
        public int getLightColor(float partialTick) {
            return LightTexture.FULL_BRIGHT;
        }

        @Override
        public void tick() {
            this.updateShape(this.progress(), 0.08F, 0.48F);
            super.tick();
        }
    }

    /**
     * Spark that first rises, then falls, shifting colour from yellow toward deep red over 16 to
     * 30 ticks.
     */
    private static final class EmberParticle extends HeatParticle {
        private EmberParticle(ClientLevel level, double x, double y, double z,
                              double xd, double yd, double zd, SpriteSet sprites) {
            super(level, x, y, z, xd, yd + 0.018D, zd, sprites,
                    0.024F, 0.052F, 0.012F, 0.96F, 16 + level.getRandom().nextInt(15));
            this.friction = 0.96F;
            // Random starting angle over a full turn; it then spins a constant 0.05 radians per
            // tick.
            this.roll = this.oRoll = level.getRandom().nextFloat() * (float) (Math.PI * 2.0D);
        }

        @Override
        public int getLightColor(float partialTick) {
            // Full brightness while progress is below 0.72, then the world light at its position.
            return this.progress() < 0.72F ? LightTexture.FULL_BRIGHT : super.getLightColor(partialTick);
        }

        @Override
        public void tick() {
            float progress = this.progress();
            this.updateShape(progress, 0.06F, 0.68F);
            // Before 38% of life it accelerates upward by 0.0015 per tick, afterwards downward by
            // 0.0045.
            if (progress < 0.38F) {
                this.yd += 0.0015D;
            } else {
                this.yd -= 0.0045D;
            }
            // Red stays 1 while green and blue fall linearly; at progress 0.5 the colour is (1,
            // 0.52, 0.145).
            this.setColor(1.0F, Mth.lerp(progress, 0.88F, 0.16F), Mth.lerp(progress, 0.24F, 0.05F));
            this.oRoll = this.roll;
            this.roll += 0.05F;
            super.tick();
        }
    }

    /**
     * Low-opacity (0.24) puff that swells to about 0.48 and darkens over 25 to 42 ticks, lit by
     * the world since it keeps the inherited getLightColor.
     */
    private static final class SmokeParticle extends HeatParticle {
        private SmokeParticle(ClientLevel level, double x, double y, double z,
                              double xd, double yd, double zd, SpriteSet sprites) {
            super(level, x, y, z, xd * 0.55D, yd * 0.45D + 0.008D, zd * 0.55D, sprites,
                    0.10F, 0.30F + level.getRandom().nextFloat() * 0.14F, 0.48F, 0.24F,
                    25 + level.getRandom().nextInt(18));
            this.friction = 0.97F;
            this.roll = this.oRoll = level.getRandom().nextFloat() * (float) (Math.PI * 2.0D);
        }

        @Override
        public void tick() {
            float progress = this.progress();
            this.updateShape(progress, 0.14F, 0.54F);
            // Grey level falls from 0.82 to 0.50; the smaller green and blue factors give a
            // slightly warm tint.
            float shade = Mth.lerp(progress, 0.82F, 0.50F);
            this.setColor(shade, shade * 0.96F, shade * 0.92F);
            this.xd += Math.cos(this.phase + this.age * 0.18F) * 0.00045D;
            this.zd += Math.sin(this.phase + this.age * 0.18F) * 0.00045D;
            this.oRoll = this.roll;
            this.roll += 0.006F;
            super.tick();
        }
    }

    /**
     * Pulse with no spawn velocity, only a slight rise. Size uses the absolute radius with floors
     * of 0.42 for the peak and 0.58 for the end, so radius 1.0 grows to 1.0 and then 1.25 over a
     * fixed 8 ticks.
     */
    private static final class WaveParticle extends HeatParticle {
        private WaveParticle(ClientLevel level, double x, double y, double z, double radius, SpriteSet sprites) {
            super(level, x, y, z, 0.0D, 0.012D, 0.0D, sprites,
                    0.09F, (float) Math.max(0.42D, Math.abs(radius)), (float) Math.max(0.58D, Math.abs(radius) * 1.25D), 0.28F,
                    8);
        }

        @Override
        public int getLightColor(float partialTick) {
            // Fixed packed light value instead of full brightness or world light.
            return 0x00D000D0;
        }

        @Override
        public void tick() {
            this.updateShape(this.progress(), 0.05F, 0.32F);
            super.tick();
        }
    }

    /**
     * Flake that drifts up briefly, then sinks over 28 to 49 ticks, at full brightness only for
     * its first 18% of life.
     */
    private static final class AshParticle extends HeatParticle {
        private AshParticle(ClientLevel level, double x, double y, double z,
                            double xd, double yd, double zd, SpriteSet sprites) {
            super(level, x, y, z, xd, yd + 0.009D, zd, sprites,
                    0.025F, 0.075F + level.getRandom().nextFloat() * 0.04F, 0.035F, 0.72F,
                    28 + level.getRandom().nextInt(22));
            this.friction = 0.98F;
            this.roll = this.oRoll = level.getRandom().nextFloat() * (float) (Math.PI * 2.0D);
        }

        @Override
        public int getLightColor(float partialTick) {
            return this.progress() < 0.18F ? LightTexture.FULL_BRIGHT : super.getLightColor(partialTick);
        }

        @Override
        public void tick() {
            float progress = this.progress();
            this.updateShape(progress, 0.12F, 0.60F);
            // Upward push during the first quarter of life, then a steady downward one.
            this.yd += progress < 0.25F ? 0.0008D : -0.0025D;
            float shade = Mth.lerp(progress, 0.82F, 0.34F);
            this.setColor(shade, shade * 0.82F, shade * 0.70F);
            this.oRoll = this.roll;
            this.roll += 0.035F;
            super.tick();
        }
    }

    /**
     * Keeps the sprite set handed over at registration so every particle it creates can pick
     * frames from it.
     */
    private abstract static class Provider implements ParticleProvider<SimpleParticleType> {
        protected final SpriteSet sprites;

        private Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }
    }

    private static final class FlameProvider extends Provider {
        private FlameProvider(SpriteSet sprites) {
            super(sprites);
        }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z,
                                       double xd, double yd, double zd) {
            return new FlameParticle(level, x, y, z, xd, yd, zd, this.sprites);
        }
    }

    private static final class CoreProvider extends Provider {
        private CoreProvider(SpriteSet sprites) {
            super(sprites);
        }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z,
                                       double xd, double yd, double zd) {
            return new CoreParticle(level, x, y, z, xd, yd, zd, this.sprites);
        }
    }

    private static final class EmberProvider extends Provider {
        private EmberProvider(SpriteSet sprites) {
            super(sprites);
        }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z,
                                       double xd, double yd, double zd) {
            return new EmberParticle(level, x, y, z, xd, yd, zd, this.sprites);
        }
    }

    private static final class SmokeProvider extends Provider {
        private SmokeProvider(SpriteSet sprites) {
            super(sprites);
        }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z,
                                       double xd, double yd, double zd) {
            return new SmokeParticle(level, x, y, z, xd, yd, zd, this.sprites);
        }
    }

    private static final class WaveProvider extends Provider {
        private WaveProvider(SpriteSet sprites) {
            super(sprites);
        }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z,
                                       double xd, double yd, double zd) {
            // Only xd is forwarded, as the radius; the y and z velocity arguments are ignored.
            return new WaveParticle(level, x, y, z, xd, this.sprites);
        }
    }

    private static final class AshProvider extends Provider {
        private AshProvider(SpriteSet sprites) {
            super(sprites);
        }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z,
                                       double xd, double yd, double zd) {
            return new AshParticle(level, x, y, z, xd, yd, zd, this.sprites);
        }
    }
}
