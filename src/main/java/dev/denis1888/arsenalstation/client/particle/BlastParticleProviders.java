/*
 * Renders eight blast particle types on the client. register binds each registered type to a
 * Provider that carries a fixed Kind, and every spawned particle is one BlastParticle class. Its
 * constructor picks lifetime, size range, peak opacity, drag, gravity and collision by switching
 * on that Kind. Each tick then recomputes opacity and size from how far the particle is through
 * its lifetime, before the base particle tick moves it. For FLASH and CHARGE the spawn x speed is
 * read as a target size, and the particle is then held in place.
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

public final class BlastParticleProviders {
    private BlastParticleProviders() {
    }

    /**
     * Must be called from the particle-provider registration event. Each lambda receives the
     * sprite set for its type, so every Provider ends up with that sprite set and one Kind.
     */
    public static void register(RegisterParticleProvidersEvent event) {
        event.registerSpriteSet(ArsenalParticles.BLAST_FLASH.get(), sprites -> new Provider(sprites, Kind.FLASH));
        event.registerSpriteSet(ArsenalParticles.BLAST_CHARGE.get(), sprites -> new Provider(sprites, Kind.CHARGE));
        event.registerSpriteSet(ArsenalParticles.BLAST_SPARK.get(), sprites -> new Provider(sprites, Kind.SPARK));
        event.registerSpriteSet(ArsenalParticles.BLAST_SMOKE.get(), sprites -> new Provider(sprites, Kind.SMOKE));
        event.registerSpriteSet(ArsenalParticles.BLAST_DEBRIS.get(), sprites -> new Provider(sprites, Kind.DEBRIS));
        event.registerSpriteSet(ArsenalParticles.BLAST_PRESSURE.get(), sprites -> new Provider(sprites, Kind.PRESSURE));
        event.registerSpriteSet(ArsenalParticles.BLAST_HEAT_RESIDUE.get(), sprites -> new Provider(sprites, Kind.RESIDUE));
        event.registerSpriteSet(ArsenalParticles.BLAST_DUST.get(), sprites -> new Provider(sprites, Kind.DUST));
    }

    private enum Kind {
        FLASH,
        CHARGE,
        SPARK,
        SMOKE,
        DEBRIS,
        PRESSURE,
        RESIDUE,
        DUST
    }

    private static final class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;
        private final Kind kind;

        private Provider(SpriteSet sprites, Kind kind) {
            this.sprites = sprites;
            this.kind = kind;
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
            return new BlastParticle(level, x, y, z, xd, yd, zd, sprites, kind);
        }
    }

    private static final class BlastParticle extends TextureSheetParticle {
        private final SpriteSet sprites;
        private final Kind kind;
        private final float initialSize;
        private final float targetSize;
        private final float initialAlpha;

        private BlastParticle(
                ClientLevel level,
                double x,
                double y,
                double z,
                double xd,
                double yd,
                double zd,
                SpriteSet sprites,
                Kind kind
        ) {
            super(level, x, y, z);
            this.xd = xd;
            this.yd = yd;
            this.zd = zd;
            this.sprites = sprites;
            this.kind = kind;
            // Lifetimes are in ticks, and the random term spreads them out. For example, SPARK is
            // 7 + nextInt(6), giving 7 to 12 ticks, and SMOKE gives 22 to 37.
            this.lifetime = switch (kind) {
                case FLASH -> 5;
                case CHARGE -> 6;
                case SPARK -> 7 + random.nextInt(6);
                case SMOKE -> 22 + random.nextInt(16);
                case DEBRIS -> 16 + random.nextInt(14);
                case PRESSURE -> 8;
                case RESIDUE -> 20 + random.nextInt(14);
                case DUST -> 18 + random.nextInt(14);
            };

            // The x speed doubles as the target size for flash and charge particles
            float base = (float) Math.max(0.08, Math.abs(xd));
            this.initialSize = switch (kind) {
                case FLASH -> 0.05f;
                case CHARGE -> 0.05f;
                case SPARK -> 0.025f;
                case SMOKE -> 0.1f;
                case DEBRIS -> 0.035f;
                case PRESSURE -> 0.065f;
                case RESIDUE -> 0.025f;
                case DUST -> 0.1f;
            };
            this.targetSize = switch (kind) {
                // FLASH grows to base, which has a floor of 0.08. An x speed of 0.3 gives a target
                // of 0.3, while 0.02 gives 0.08. CHARGE uses the same value but caps it at 0.24.
                case FLASH -> base;
                case CHARGE -> Math.min(0.24f, base);
                case SPARK -> 0.055f;
                case SMOKE -> 0.46f;
                case DEBRIS -> 0.065f;
                case PRESSURE -> 0.14f;
                case RESIDUE -> 0.055f;
                case DUST -> 0.38f;
            };
            this.initialAlpha = switch (kind) {
                case FLASH, SPARK -> 0.96f;
                case CHARGE -> 0.82f;
                case SMOKE -> 0.34f;
                case DEBRIS -> 0.9f;
                case PRESSURE -> 0.62f;
                case RESIDUE -> 0.48f;
                case DUST -> 0.34f;
            };

            // Runs after base has been read from xd, so the speed only sets the size and these two
            // kinds stay where they were spawned.
            if (kind == Kind.FLASH || kind == Kind.CHARGE) {
                this.xd = 0.0;
                this.yd = 0.0;
                this.zd = 0.0;
            }

            this.quadSize = initialSize;
            // Starts almost invisible; tick replaces this with initialAlpha scaled by the fade-in
            // and fade-out.
            this.alpha = 0.01f;
            // Smoke, dust and residue lose 4% of their speed per tick and keep drifting, while the
            // others lose 11%. Only debris and sparks are pulled down.
            this.friction = kind == Kind.SMOKE || kind == Kind.DUST || kind == Kind.RESIDUE ? 0.96f : 0.89f;
            this.gravity = kind == Kind.DEBRIS ? 0.65f : kind == Kind.SPARK ? 0.28f : 0.0f;
            // Only debris collides with blocks; everything else passes through them.
            this.hasPhysics = kind == Kind.DEBRIS;
            // oRoll is set equal to roll so the first rendered frame does not interpolate from
            // zero.
            this.roll = this.oRoll = this.random.nextFloat() * Mth.TWO_PI;
            this.setSpriteFromAge(sprites);
        }

        @Override
        public int getLightColor(float partialTick) {
            return switch (kind) {
                case FLASH, CHARGE, SPARK, PRESSURE -> LightTexture.FULL_BRIGHT;
                // Residue glows only for the first third of its life. With a lifetime of 30 that
                // is ages 0 to 9, after which world lighting applies.
                case RESIDUE -> this.age < this.lifetime / 3 ? LightTexture.FULL_BRIGHT : super.getLightColor(partialTick);
                default -> super.getLightColor(partialTick);
            };
        }

        @Override
        public void tick() {
            // Math.max keeps the division safe if lifetime is ever zero.
            float progress = Mth.clamp((float) this.age / Math.max(1, this.lifetime), 0.0f, 1.0f);
            // Fades in linearly over the first 10% of the lifetime.
            float enter = Mth.clamp(progress / 0.1f, 0.0f, 1.0f);
            // Fades out from progress 0.56 to 1. At progress 0.78 the clamped term is 0.5,
            // smooth(0.5) is 0.5, and the particle shows half of its peak alpha.
            float exit = 1.0f - smooth(Mth.clamp((progress - 0.56f) / 0.44f, 0.0f, 1.0f));
            this.alpha = initialAlpha * enter * exit;
            // Size reaches targetSize at progress 1/2.2, about 0.45, and holds there for the rest
            // of the lifetime.
            this.quadSize = Mth.lerp(smooth(Math.min(1.0f, progress * 2.2f)), initialSize, targetSize);

            // This lift accumulates every tick and is damped by friction, so smoke and dust rise
            // at a steady rate.
            if (kind == Kind.SMOKE || kind == Kind.DUST) {
                this.yd += 0.0015;
            }
            if (kind == Kind.RESIDUE) {
                this.yd += 0.0008;
            }
            if (kind == Kind.SPARK || kind == Kind.DEBRIS) {
                // oRoll is saved before roll changes so the renderer can interpolate the spin
                // between ticks.
                this.oRoll = this.roll;
                this.roll += 0.09f;
            }
            if (kind == Kind.SMOKE || kind == Kind.DUST) {
                this.oRoll = this.roll;
                this.roll += 0.008f;
            }

            this.setSpriteFromAge(sprites);
            // The base tick advances age, removes the particle at the end of its lifetime, applies
            // gravity and friction, and moves it.
            super.tick();
        }

        @Override
        public ParticleRenderType getRenderType() {
            return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
        }

        /**
         * Smoothstep, 3v² − 2v³: it maps 0 to 0, 0.5 to 0.5 and 1 to 1, with zero slope at both
         * ends. Callers clamp the input to [0, 1].
         */
        private static float smooth(float value) {
            return value * value * (3.0f - 2.0f * value);
        }
    }
}
