/*
 * Registers client-side factories for seven magnetic particle types and defines the particle each
 * one builds. A shared base turns age into a 0..1 progress. Its animate method fades opacity in
 * and out, swells the quad to a peak at 30% of life, settles it to an end size and steps the
 * sprite frame. Subclasses fix sizes, opacity, lifetime, tint and spin. Several read the spawn's
 * velocity arguments as scale or layer values instead of motion. Each subclass calls animate from
 * tick before the base tick moves the particle.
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

public final class MagneticParticleProviders {

    private MagneticParticleProviders() {
    }

    /**
     * Each call pairs a particle type with a provider constructor; the event invokes it with that
     * type's sprite set.
     */
    public static void register(RegisterParticleProvidersEvent event) {
        event.registerSpriteSet(ArsenalParticles.MAGNETIC_FLASH.get(), FlashProvider::new);
        event.registerSpriteSet(ArsenalParticles.MAGNETIC_MOTE.get(), MoteProvider::new);
        event.registerSpriteSet(ArsenalParticles.FLUX_FRAGMENT.get(), FragmentProvider::new);
        event.registerSpriteSet(ArsenalParticles.SHIELD_DISRUPTION.get(), DisruptionProvider::new);
        event.registerSpriteSet(ArsenalParticles.MAGNETIC_PULSE.get(), PulseProvider::new);
        event.registerSpriteSet(ArsenalParticles.FIELD_RIPPLE.get(), RippleProvider::new);
        event.registerSpriteSet(ArsenalParticles.MAGNETIC_RESIDUE.get(), ResidueProvider::new);
    }

    /**
     * Size and opacity fields are private, so subclasses shape them only through constructor
     * arguments and animate.
     */
    private abstract static class MagneticParticle extends TextureSheetParticle {
        private final SpriteSet sprites;
        private final float startSize;
        private final float peakSize;
        private final float endSize;
        private final float startAlpha;

        private MagneticParticle(ClientLevel level, double x, double y, double z,
                                 double xd, double yd, double zd,
                                 SpriteSet sprites,
                                 float startSize, float peakSize, float endSize,
                                 float startAlpha, int lifetime) {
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
            // Near-invisible until the first animate call sets opacity from the fade curve.
            this.alpha = 0.01F;
            // Lifetimes below 2, including zero or negative arguments, are raised to 2.
            this.lifetime = Math.max(2, lifetime);
            // No block collision; movement comes from velocity and, for some subclasses, gravity.
            this.hasPhysics = false;
            this.friction = 0.93F;
            this.setSpriteFromAge(sprites);
        }

        /**
         * Age over lifetime, clamped to 0..1; age 3 of lifetime 6 gives 0.5.
         */
        protected float progress() {
            return Mth.clamp((float) this.age / Math.max(1, this.lifetime), 0.0F, 1.0F);
        }

        /**
         * Both divisors are floored at 0.01, so a fadeIn of 0 or a fadeOutStart of 1 does not
         * divide by zero. With fadeIn 0.08 and fadeOutStart 0.66 at progress 0.83, exit = 1 -
         * smooth(0.17 / 0.34 = 0.5) = 0.5, so alpha is half of startAlpha.
         */
        protected void animate(float fadeIn, float fadeOutStart) {
            float progress = this.progress();
            float enter = Mth.clamp(progress / Math.max(0.01F, fadeIn), 0.0F, 1.0F);
            float exit = 1.0F - smooth(Mth.clamp((progress - fadeOutStart) / Math.max(0.01F, 1.0F - fadeOutStart), 0.0F, 1.0F));
            this.alpha = this.startAlpha * enter * exit;

            // Growth uses the first 30% of life and shrinking the remaining 70%; both branches
            // give peakSize at progress 0.30.
            if (progress < 0.30F) {
                this.quadSize = Mth.lerp(smooth(progress / 0.30F), this.startSize, this.peakSize);
            } else {
                this.quadSize = Mth.lerp(smooth((progress - 0.30F) / 0.70F), this.peakSize, this.endSize);
            }

            this.setSpriteFromAge(this.sprites);
        }

        @Override
        public ParticleRenderType getRenderType() {
            return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
        }

        /**
         * Smoothstep on an input already clamped to 0..1; 0.25 maps to 0.15625.
         */
        protected static float smooth(float value) {
            return value * value * (3.0F - 2.0F * value);
        }
    }

    /**
     * Flash sized from scale: peak is 58% and end 28% of scale, with floors of 0.22 and 0.10, so
     * scale 1.0 peaks at 0.58. It lives 6 ticks and starts fading at 34% of life.
     */
    private static final class FlashParticle extends MagneticParticle {
        private FlashParticle(ClientLevel level, double x, double y, double z, double scale, SpriteSet sprites) {
            super(level, x, y, z, 0.0D, 0.0D, 0.0D, sprites,
                    0.030F, (float) Math.max(0.22D, scale * 0.58D), (float) Math.max(0.10D, scale * 0.28D), 0.95F, 6);
            this.roll = this.oRoll = level.getRandom().nextFloat() * (float) (Math.PI * 2.0D);
        }

        @Override
        public int getLightColor(float partialTick) {
            return LightTexture.FULL_BRIGHT;
        }

        @Override
        public void tick() {
            this.animate(0.03F, 0.34F);
            super.tick();
        }
    }

    /**
     * Small drifting speck lasting 14 to 22 ticks, tinted one of two cyan-blue shades chosen at
     * random.
     */
    private static final class MoteParticle extends MagneticParticle {
        private final float phase;

        private MoteParticle(ClientLevel level, double x, double y, double z,
                             double xd, double yd, double zd, SpriteSet sprites) {
            super(level, x, y, z, xd, yd, zd, sprites,
                    0.010F, 0.032F, 0.007F, 0.74F, 14 + level.getRandom().nextInt(9));
            // Random offset so motes spawned together drift and flicker out of step.
            this.phase = level.getRandom().nextFloat() * (float) (Math.PI * 2.0D);
            this.setColor(level.getRandom().nextBoolean() ? 0.54F : 0.24F, 0.70F, 1.0F);
            this.friction = 0.96F;
        }

        @Override
        public int getLightColor(float partialTick) {
            // Full brightness for the first 62% of life, then the world light at its position.
            return this.progress() < 0.62F ? LightTexture.FULL_BRIGHT : super.getLightColor(partialTick);
        }

        @Override
        public void tick() {
            this.animate(0.08F, 0.66F);
            // Circular horizontal drift of 0.0008 per tick.
            this.xd += Mth.cos(this.phase + this.age * 0.72F) * 0.0008D;
            this.zd += Mth.sin(this.phase + this.age * 0.72F) * 0.0008D;
            // Runs after animate so it scales this tick's faded opacity, flickering between 72%
            // and 100% of it.
            this.alpha *= 0.72F + 0.28F * Math.abs(Mth.sin(this.phase + this.age * 1.7F));
            super.tick();
        }
    }

    /**
     * Spinning shard that keeps its spawn velocity but falls under gravity 0.06 and keeps 90% of
     * its speed each tick. It is fully bright for the first 52% of life.
     */
    private static final class FragmentParticle extends MagneticParticle {
        private FragmentParticle(ClientLevel level, double x, double y, double z,
                                 double xd, double yd, double zd, SpriteSet sprites) {
            super(level, x, y, z, xd, yd, zd, sprites,
                    0.018F, 0.068F, 0.012F, 0.88F, 12 + level.getRandom().nextInt(9));
            this.roll = this.oRoll = level.getRandom().nextFloat() * (float) (Math.PI * 2.0D);
            this.friction = 0.90F;
            this.gravity = 0.06F;
        }

        @Override
        public int getLightColor(float partialTick) {
            return this.progress() < 0.52F ? LightTexture.FULL_BRIGHT : super.getLightColor(partialTick);
        }

        @Override
        public void tick() {
            this.animate(0.04F, 0.60F);
            this.oRoll = this.roll;
            // Fast spin of 0.16 radians per tick, recorded through oRoll for smooth interpolation.
            this.roll += 0.16F;
            super.tick();
        }
    }

    /**
     * layerCode comes from the spawn's x velocity and scale from its y velocity. A layerCode of 2
     * or more gives a brighter (0.80), 10-tick violet particle; anything lower, negatives
     * included, gives a dimmer (0.62), 13-tick blue one.
     */
    private static final class DisruptionParticle extends MagneticParticle {
        private DisruptionParticle(ClientLevel level, double x, double y, double z, double layerCode, double scale,
                                   SpriteSet sprites) {
            super(level, x, y, z, 0.0D, 0.004D, 0.0D, sprites,
                    0.060F, (float) Math.max(0.34D, scale), (float) Math.max(0.46D, scale * 1.20D),
                    layerCode >= 2.0D ? 0.80F : 0.62F, layerCode >= 2.0D ? 10 : 13);
            if (layerCode >= 2.0D) {
                this.setColor(0.82F, 0.48F, 1.0F);
            } else {
                this.setColor(0.30F, 0.72F, 1.0F);
            }
            this.roll = this.oRoll = level.getRandom().nextFloat() * (float) (Math.PI * 2.0D);
        }

        @Override
        public int getLightColor(float partialTick) {
            return LightTexture.FULL_BRIGHT;
        }

        @Override
        public void tick() {
            this.animate(0.04F, 0.46F);
            this.oRoll = this.roll;
            this.roll += 0.025F;
            super.tick();
        }
    }

    /**
     * Expanding pulse: peak max(0.30, scale), end max(0.52, 1.32 × scale), so scale 1.0 grows to
     * 1.32 over 9 ticks.
     */
    private static final class PulseParticle extends MagneticParticle {
        private PulseParticle(ClientLevel level, double x, double y, double z, double scale, SpriteSet sprites) {
            super(level, x, y, z, 0.0D, 0.008D, 0.0D, sprites,
                    0.050F, (float) Math.max(0.30D, scale), (float) Math.max(0.52D, scale * 1.32D), 0.72F, 9);
            this.roll = this.oRoll = level.getRandom().nextFloat() * (float) (Math.PI * 2.0D);
        }

        @Override
        public int getLightColor(float partialTick) {
            return LightTexture.FULL_BRIGHT;
        }

        @Override
        public void tick() {
            this.animate(0.03F, 0.38F);
            this.oRoll = this.roll;
            // Roll decreases each tick, unlike the other spinning particles here, so the pulse
            // turns the opposite way.
            this.roll -= 0.035F;
            super.tick();
        }
    }

    /**
     * Faint (0.38) ring that keeps its random start angle without spinning and uses world light.
     * Peak is max(0.18, scale) and end max(0.28, 1.1 × scale) over 12 ticks.
     */
    private static final class RippleParticle extends MagneticParticle {
        private RippleParticle(ClientLevel level, double x, double y, double z, double scale, SpriteSet sprites) {
            super(level, x, y, z, 0.0D, 0.002D, 0.0D, sprites,
                    0.040F, (float) Math.max(0.18D, scale), (float) Math.max(0.28D, scale * 1.10D), 0.38F, 12);
            this.roll = this.oRoll = level.getRandom().nextFloat() * (float) (Math.PI * 2.0D);
        }

        @Override
        public void tick() {
            this.animate(0.08F, 0.40F);
            super.tick();
        }
    }

    /**
     * Dim violet dust lasting 18 to 27 ticks that sinks under gravity 0.08 while spinning, lit by
     * the world.
     */
    private static final class ResidueParticle extends MagneticParticle {
        private ResidueParticle(ClientLevel level, double x, double y, double z,
                                double xd, double yd, double zd, SpriteSet sprites) {
            super(level, x, y, z, xd, yd, zd, sprites,
                    0.012F, 0.040F, 0.006F, 0.46F, 18 + level.getRandom().nextInt(10));
            this.friction = 0.97F;
            this.gravity = 0.08F;
            this.setColor(0.44F, 0.38F, 0.82F);
        }

        @Override
        public void tick() {
            this.animate(0.10F, 0.56F);
            this.oRoll = this.roll;
            this.roll += 0.055F;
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

    private static final class FlashProvider extends Provider {
        private FlashProvider(SpriteSet sprites) {
            super(sprites);
        }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z,
                                       double xd, double yd, double zd) {
            // Only xd is used, as the flash scale; the other velocity arguments are ignored.
            return new FlashParticle(level, x, y, z, xd, this.sprites);
        }
    }

    private static final class MoteProvider extends Provider {
        private MoteProvider(SpriteSet sprites) {
            super(sprites);
        }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z,
                                       double xd, double yd, double zd) {
            // Velocity is passed through unchanged; the mote adds its own drift each tick.
            return new MoteParticle(level, x, y, z, xd, yd, zd, this.sprites);
        }
    }

    private static final class FragmentProvider extends Provider {
        private FragmentProvider(SpriteSet sprites) {
            super(sprites);
        }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z,
                                       double xd, double yd, double zd) {
            return new FragmentParticle(level, x, y, z, xd, yd, zd, this.sprites);
        }
    }

    private static final class DisruptionProvider extends Provider {
        private DisruptionProvider(SpriteSet sprites) {
            super(sprites);
        }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z,
                                       double xd, double yd, double zd) {
            // xd is passed as the layer code and yd as the scale; zd is ignored.
            return new DisruptionParticle(level, x, y, z, xd, yd, this.sprites);
        }
    }

    private static final class PulseProvider extends Provider {
        private PulseProvider(SpriteSet sprites) {
            super(sprites);
        }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z,
                                       double xd, double yd, double zd) {
            // xd is the pulse scale; y and z velocity arguments are ignored.
            return new PulseParticle(level, x, y, z, xd, this.sprites);
        }
    }

    private static final class RippleProvider extends Provider {
        private RippleProvider(SpriteSet sprites) {
            super(sprites);
        }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z,
                                       double xd, double yd, double zd) {
            // xd is the ripple scale; y and z velocity arguments are ignored.
            return new RippleParticle(level, x, y, z, xd, this.sprites);
        }
    }

    private static final class ResidueProvider extends Provider {
        private ResidueProvider(SpriteSet sprites) {
            super(sprites);
        }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z,
                                       double xd, double yd, double zd) {
            // Velocity is passed through unchanged; gravity and friction then slow and sink the
            // residue.
            return new ResidueParticle(level, x, y, z, xd, yd, zd, this.sprites);
        }
    }
}
