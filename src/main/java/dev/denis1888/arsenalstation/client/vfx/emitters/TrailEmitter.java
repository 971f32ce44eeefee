/*
 * Lays particles along a line that trails behind the moving entity, with a length that grows with
 * speed and a small random jitter on each particle.
 */
package dev.denis1888.arsenalstation.client.vfx.emitters;

import dev.denis1888.arsenalstation.client.vfx.VfxSpawnContext;
import dev.denis1888.arsenalstation.vfx.VfxMath;

import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.world.phys.Vec3;

public record TrailEmitter(SimpleParticleType particle, double speed) implements VfxEmitter {
	@Override
	public void emit(final VfxSpawnContext context, final int count) {
		final var velocity = context.velocity();
		// Nothing is emitted for a count of zero or less, or for speeds under 0.05 (0.0025
		// squared).
		if (count <= 0 || velocity.lengthSqr() < 0.0025D) {
			return;
		}
		final var backward = velocity.normalize().scale(-1.0D);
		// Length is five times speed, clamped to 0.18 to 1.25, then scaled by entity size; a speed
		// of 0.1 gives 0.5.
		final var length = Math.clamp(velocity.length() * 5.0D, 0.18D, 1.25D) * context.entityScale();
		for (int index = 0; index < count; index++) {
			// Each slot has a 24% chance of being skipped, so on average about three quarters of
			// count are spawned.
			if (context.random().nextFloat() < 0.24F) {
				continue;
			}
			// t runs from the center (0) toward the trail end; index 2 of 4 lands between 0.5 and
			// 0.675.
			final var t = (index + context.random().nextDouble() * 0.7D) / Math.max(1.0D, count);
			final var jitter = VfxMath.randomUnitVector(context.random()).scale(0.040D * context.entityScale());
			final var position = context.center().add(backward.scale(length * t)).add(jitter);
			// Particles inherit 30% of the entity velocity, rise at speed, and drift slightly
			// along their own jitter.
			final var particleVelocity = context.velocity().scale(0.30D).add(0.0D, speed, 0.0D).add(jitter.scale(0.18D));
			context.level().addParticle(
					particle,
					position.x,
					position.y,
					position.z,
					particleVelocity.x,
					particleVelocity.y,
					particleVelocity.z
			);
		}
	}
}
