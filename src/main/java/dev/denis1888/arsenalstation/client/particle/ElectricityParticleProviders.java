/*
 * Registers client providers for six electric particle types and defines the particles they build.
 * Each provider receives the sprite set handed over at registration and builds one particle
 * subclass on spawn. The flash, glow and ring providers read the spawn's x-velocity argument as a
 * radius and set fixed velocities. Spark, mote and residue keep all three velocity components.
 * Every particle extends ElectricParticle, and each subclass's tick calls animate before the base
 * tick, recomputing alpha, size and sprite frame from the fraction of lifetime elapsed.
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

public final class ElectricityParticleProviders {
    private ElectricityParticleProviders() {
    }

    /**
     * Called with the NeoForge provider-registration event. Each line binds a registered particle
     * type to a provider constructor, which is given the sprite set loaded for that type.
     */
    public static void register(RegisterParticleProvidersEvent event) {
        event.registerSpriteSet(ArsenalParticles.ELECTRIC_FLASH.get(), FlashProvider::new);
        event.registerSpriteSet(ArsenalParticles.ELECTRIC_SPARK.get(), SparkProvider::new);
        event.registerSpriteSet(ArsenalParticles.ELECTRIC_MOTE.get(), MoteProvider::new);
        event.registerSpriteSet(ArsenalParticles.ION_GLOW.get(), GlowProvider::new);
        event.registerSpriteSet(ArsenalParticles.DISCHARGE_RING.get(), RingProvider::new);
        event.registerSpriteSet(ArsenalParticles.ELECTRIC_RESIDUE.get(), ResidueProvider::new);
    }

    /**
     * Shared base holding three size keyframes and the peak opacity. Subclasses choose the timing
     * by passing fade-in and fade-out points to animate on every tick.
     */
    private abstract static class ElectricParticle extends TextureSheetParticle {
        protected final SpriteSet sprites;
        protected final float startSize;
        protected final float peakSize;
        protected final float endSize;
        protected final float startAlpha;

        private ElectricParticle(
                ClientLevel level,
                double x, double y, double z,
                double xd, double yd, double zd,
                SpriteSet sprites,
                float startSize, float peakSize, float endSize,
                float startAlpha, int lifetime
        ) {
            super(level, x, y, z);
            this.xd = xd;
            this.yd = yd;
            this.zd = zd;
            this.sprites = sprites;
            this.startSize = startSize;
            this.peakSize = peakSize;
            this.endSize = endSize;
            this.startAlpha = startAlpha;
            this.quadSize = startSize;
            // Starts nearly transparent. At age 0 the first animate call still yields alpha 0,
            // because the fade-in factor is zero there.
            this.alpha = 0.01F;
            // A lifetime of at least 2 ticks keeps progress and the fade spans from collapsing.
            this.lifetime = Math.max(2, lifetime);
            // No block collision, so these particles pass through terrain.
            this.hasPhysics = false;
            // The base tick multiplies velocity by this each tick. Several subclasses replace it.
            this.friction = 0.91F;
            this.setSpriteFromAge(sprites);
        }

        /**
         * Fraction of the lifetime elapsed, clamped to [0, 1]. For example, age 3 of a 5-tick
         * lifetime gives 0.6.
         */
        protected float progress() {
            return Mth.clamp((float) this.age / Math.max(1, this.lifetime), 0.0F, 1.0F);
        }

        /**
         * fadeIn is the progress at which opacity reaches startAlpha, and fadeOutStart is where it
         * starts easing to zero at the end. Flash (0.04, 0.34, lifetime 5): age 0 gives alpha 0.
         * Age 1 (p 0.2) gives in 1 and out 1, so alpha is 0.96. Age 2 (p 0.4) maps to 0.06/0.66 ≈
         * 0.091, whose smoothstep is ≈ 0.023, so alpha is ≈ 0.94.
         */
        protected void animate(float fadeIn, float fadeOutStart) {
            float p = progress();

            float in = Mth.clamp(p / fadeIn, 0.0F, 1.0F);
            float out = 1.0F - smooth(Mth.clamp((p - fadeOutStart) / Math.max(0.01F, 1.0F - fadeOutStart), 0.0F, 1.0F));

            this.alpha = this.startAlpha * in * out;

            // Size grows to its peak during the first 32% of the lifetime, then shrinks towards the end size.
            if (p < 0.32F) {
                // Example: p 0.16 gives t 0.5 and smoothstep 0.5, so the quad sits halfway between
                // startSize and peakSize.
                float t = p / 0.32F;
                this.quadSize = Mth.lerp(smooth(t), this.startSize, this.peakSize);
            } else {
                float t = (p - 0.32F) / 0.68F;
                this.quadSize = Mth.lerp(smooth(t), this.peakSize, this.endSize);
            }

            // Picks the frame for the current age, so the sprite animation is spread across the
            // whole lifetime.
            this.setSpriteFromAge(sprites);
        }

        @Override
        public ParticleRenderType getRenderType() {
            return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
        }

        // Smoothstep easing for values in [0, 1].
        private static float smooth(float v) {
            return v * v * (3.0F - 2.0F * v);
        }
    }

    /**
     * A stationary, full-bright burst of 5 ticks, sized by the radius from its provider. Radius
     * 1.0 gives a peak of 0.52 and an end of 0.34. Below about 0.38 the peak floors at 0.20, and
     * below about 0.35 the end floors at 0.12.
     */
    private static final class FlashParticle extends ElectricParticle {
        private FlashParticle(
                ClientLevel level,
                double x, double y, double z,
                double radius,
                SpriteSet sprites
        ) {
            super(
                    level,
                    x, y, z,
                    0.0D, 0.0D, 0.0D,
                    sprites,
                    0.04F,
                    (float) Math.max(0.20D, radius * 0.52D),
                    (float) Math.max(0.12D, radius * 0.34D),
                    0.96F,
                    5
            );

            // Random orientation in [0, 2π), so repeated flashes do not line up.
            this.roll = this.oRoll = level.getRandom().nextFloat() * ((float) Math.PI * 2.0F);
        }

        @Override
        public int getLightColor(float partialTick) {
            // Ignores world light, so it draws at full brightness even in the dark.
            return LightTexture.FULL_BRIGHT;
        }

        @Override
        public void tick() {
            // Animating before super.tick uses the age before the base tick increments it, checks
            // expiry and moves the particle.
            this.animate(0.04F, 0.34F);
            super.tick();
        }
    }

    /**
     * A tiny spark that keeps its spawn velocity, falls with gravity 0.32, slows by 0.86 per tick,
     * spins 0.10 rad per tick and lives 7 to 13 ticks.
     */
    private static final class SparkParticle extends ElectricParticle {
        private SparkParticle(
                ClientLevel level,
                double x, double y, double z,
                double xd, double yd, double zd,
                SpriteSet sprites
        ) {
            super(
                    level,
                    x, y, z,
                    xd, yd, zd,
                    sprites,
                    0.018F,
                    0.055F,
                    0.008F,
                    0.98F,
                    7 + level.getRandom().nextInt(7)
            );

            this.friction = 0.86F;
            this.gravity = 0.32F;
            this.roll = this.oRoll = level.getRandom().nextFloat() * ((float) Math.PI * 2.0F);
        }

        @Override
        public int getLightColor(float partialTick) {
            // Full bright for the first 72% of its life, then it takes the light at its position.
            return progress() < 0.72F ? LightTexture.FULL_BRIGHT : super.getLightColor(partialTick);
        }

        @Override
        public void tick() {
            this.animate(0.03F, 0.52F);
            // Storing the previous roll first lets rendering interpolate the spin between ticks.
            this.oRoll = this.roll;
            this.roll += 0.10F;
            super.tick();
        }
    }

    private static final class MoteParticle extends ElectricParticle {
        /**
         * Random offset in [0, 2π), so nearby motes flicker and curl out of step.
         */
        private final float phase;

        private MoteParticle(
                ClientLevel level,
                double x, double y, double z,
                double xd, double yd, double zd,
                SpriteSet sprites
        ) {
            super(
                    level,
                    x, y, z,
                    xd, yd, zd,
                    sprites,
                    0.012F,
                    0.035F,
                    0.009F,
                    0.72F,
                    11 + level.getRandom().nextInt(9)
            );

            this.phase = level.getRandom().nextFloat() * ((float) Math.PI * 2.0F);
            this.friction = 0.95F;
        }

        @Override
        public int getLightColor(float partialTick) {
            // Full bright for the first 58% of its life, then world-lit.
            return progress() < 0.58F ? LightTexture.FULL_BRIGHT : super.getLightColor(partialTick);
        }

        @Override
        public void tick() {
            this.animate(0.08F, 0.60F);

            // Scales the alpha just computed by a flicker between 0.72 and 1.0. The flicker never
            // compounds, because animate rebuilds alpha from startAlpha every tick.
            this.alpha *= 0.72F + 0.28F * Math.abs(Mth.sin(this.phase + this.age * 1.8F));
            // Adds a 0.0007 nudge whose direction turns 0.7 rad per tick, curling the path while
            // friction 0.95 damps it.
            this.xd += Mth.cos(this.phase + this.age * 0.7F) * 0.0007D;
            this.zd += Mth.sin(this.phase + this.age * 0.7F) * 0.0007D;

            super.tick();
        }
    }

    /**
     * A stationary, full-bright glow of 7 ticks, sized by the radius. Radius 0.2 peaks at 0.2 and
     * ends at 0.124. The peak floors at 0.09 and the end at 0.04.
     */
    private static final class GlowParticle extends ElectricParticle {
        private GlowParticle(
                ClientLevel level,
                double x, double y, double z,
                double radius,
                SpriteSet sprites
        ) {
            super(
                    level,
                    x, y, z,
                    0.0D, 0.0D, 0.0D,
                    sprites,
                    0.025F,
                    (float) Math.max(0.09D, radius),
                    (float) Math.max(0.04D, radius * 0.62D),
                    0.62F,
                    7
            );
        }

        @Override
        public int getLightColor(float partialTick) {
            return LightTexture.FULL_BRIGHT;
        }

        @Override
        public void tick() {
            this.animate(0.08F, 0.42F);
            super.tick();
        }
    }

    /**
     * A ring that starts rising at 0.006 per tick, damped by friction. Its end size exceeds its
     * peak: radius 0.5 peaks at 0.5 and ends at max(0.42, 0.61) = 0.61. It therefore keeps
     * widening while it fades after 30% of its 7 ticks.
     */
    private static final class RingParticle extends ElectricParticle {
        private RingParticle(
                ClientLevel level,
                double x, double y, double z,
                double radius,
                SpriteSet sprites
        ) {
            super(
                    level,
                    x, y, z,
                    0.0D, 0.006D, 0.0D,
                    sprites,
                    0.06F,
                    (float) Math.max(0.35D, radius),
                    (float) Math.max(0.42D, radius * 1.22D),
                    0.58F,
                    7
            );

            this.roll = this.oRoll = level.getRandom().nextFloat() * ((float) Math.PI * 2.0F);
        }

        @Override
        public int getLightColor(float partialTick) {
            return LightTexture.FULL_BRIGHT;
        }

        @Override
        public void tick() {
            this.animate(0.03F, 0.30F);
            super.tick();
        }
    }

    /**
     * A faint remnant lasting 16 to 27 ticks, with friction 0.97 and light gravity 0.08. It has no
     * light override, so it is lit like its surroundings.
     */
    private static final class ResidueParticle extends ElectricParticle {
        private ResidueParticle(
                ClientLevel level,
                double x, double y, double z,
                double xd, double yd, double zd,
                SpriteSet sprites
        ) {
            super(
                    level,
                    x, y, z,
                    xd, yd, zd,
                    sprites,
                    0.014F,
                    0.038F,
                    0.006F,
                    0.42F,
                    16 + level.getRandom().nextInt(12)
            );

            this.friction = 0.97F;
            this.gravity = 0.08F;
        }

        @Override
        public void tick() {
            this.animate(0.10F, 0.48F);
            // Applies the same fixed tint each tick, before the base tick runs.
            this.setColor(0.42F, 0.66F, 0.76F);
            super.tick();
        }
    }

    /**
     * Holds the sprite set from registerSpriteSet so each created particle can choose frames from
     * it.
     */
    private abstract static class Provider implements ParticleProvider<SimpleParticleType> {
        protected final SpriteSet sprites;

        private Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }
    }

    private static final class FlashProvider extends Provider {
        private FlashProvider(SpriteSet sprites) {
            super(sprites);
        }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
            // The x-velocity argument becomes the flash radius. The y and z arguments are not
            // used.
            return new FlashParticle(level, x, y, z, xd, sprites);
        }
    }

    private static final class SparkProvider extends Provider {
        private SparkProvider(SpriteSet sprites) {
            super(sprites);
        }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
            return new SparkParticle(level, x, y, z, xd, yd, zd, sprites);
        }
    }

    private static final class MoteProvider extends Provider {
        private MoteProvider(SpriteSet sprites) {
            super(sprites);
        }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
            return new MoteParticle(level, x, y, z, xd, yd, zd, sprites);
        }
    }

    private static final class GlowProvider extends Provider {
        private GlowProvider(SpriteSet sprites) {
            super(sprites);
        }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
            // As with the flash, xd is taken as the glow radius.
            return new GlowParticle(level, x, y, z, xd, sprites);
        }
    }

    private static final class RingProvider extends Provider {
        private RingProvider(SpriteSet sprites) {
            super(sprites);
        }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
            // xd is taken as the ring radius. The ring sets its own upward velocity.
            return new RingParticle(level, x, y, z, xd, sprites);
        }
    }

    private static final class ResidueProvider extends Provider {
        private ResidueProvider(SpriteSet sprites) {
            super(sprites);
        }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
            return new ResidueParticle(level, x, y, z, xd, yd, zd, sprites);
        }
    }
}
