/*
 * Places count particles evenly around a horizontal ring about the context center, with a radius
 * of a quarter of the entity scale, each moving outward from the center plus a fixed vertical
 * lift.
 */
package dev.denis1888.arsenalstation.client.vfx.emitters;

import dev.denis1888.arsenalstation.client.vfx.VfxSpawnContext;
import dev.denis1888.arsenalstation.vfx.VfxMath;

import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.world.phys.Vec3;

public record RingEmitter(SimpleParticleType particle, double speed, double verticalLift)
		implements VfxEmitter {
	@Override
	public void emit(final VfxSpawnContext context, final int count) {
		for (int index = 0; index < count; index++) {
			// With count 4 the angles are 0, π/2, π and 3π/2; a count of 0 or less never enters
			// the loop, so the max only guards the division.
			final var angle = Math.PI * 2.0D * index / Math.max(1, count);
			final var point = VfxMath.pointOnRing(
					context.center(),
					new Vec3(0.0D, 1.0D, 0.0D),
					context.entityScale() * 0.25D,
					angle
			);
			final var outward = point.subtract(context.center()).normalize();
			// Outward speed varies within [0.8, 1.2) times speed.
			final var velocity = outward.scale(speed * (0.8D + context.random().nextDouble() * 0.4D))
					.add(0.0D, verticalLift, 0.0D);
			context.level().addParticle(
					particle,
					point.x,
					point.y,
					point.z,
					velocity.x,
					velocity.y,
					velocity.z
			);
		}
	}
}
