/*
 * Sprays count particles from the context center in random directions, each with a randomized
 * speed, part of the carrier's velocity and an upward push proportional to speed.
 */
package dev.denis1888.arsenalstation.client.vfx.emitters;

import dev.denis1888.arsenalstation.client.vfx.VfxSpawnContext;
import dev.denis1888.arsenalstation.vfx.VfxMath;

import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.world.phys.Vec3;

public record BurstEmitter(SimpleParticleType particle, double speed, double upwardBias, double spread)
		implements VfxEmitter {
	@Override
	public void emit(final VfxSpawnContext context, final int count) {
		for (int index = 0; index < count; index++) {
			final var direction = VfxMath.randomUnitVector(context.random());
			// Speed is scaled by a factor in [0.68, 1.32); 22% of the context velocity is
			// inherited, and upwardBias times speed is added on the y axis.
			final var velocity = direction.scale(speed * (0.68D + context.random().nextDouble() * 0.64D))
					.add(context.velocity().scale(0.22D))
					.add(0.0D, upwardBias * speed, 0.0D);
			// The start offset lies along the same direction as the velocity, at up to spread
			// times the entity scale.
			final var offset = direction.scale(context.random().nextDouble() * spread * context.entityScale());
			final var position = context.center().add(offset);
			context.level().addParticle(
					particle,
					position.x,
					position.y,
					position.z,
					velocity.x,
					velocity.y,
					velocity.z
			);
		}
	}
}
