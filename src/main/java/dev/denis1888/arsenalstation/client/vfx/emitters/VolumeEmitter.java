/*
 * Fills an ellipsoid around the context center with rising particles; the ellipsoid grows with the
 * entity bounds and the context radius.
 */
package dev.denis1888.arsenalstation.client.vfx.emitters;

import dev.denis1888.arsenalstation.client.vfx.VfxSpawnContext;
import dev.denis1888.arsenalstation.vfx.VfxMath;

import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public record VolumeEmitter(SimpleParticleType particle, double horizontalScale,
                            double verticalScale, double riseSpeed) implements VfxEmitter {
	@Override
	public void emit(final VfxSpawnContext context, final int count) {
		final var bounds = context.bounds();
		// Half the wider footprint side plus radius × horizontalScale, kept in 0.30 to 3.0; a
		// 0.6-wide box with radius 1 and scale 0.5 gives 0.3 + 0.5 = 0.8, and this one value
		// serves for both x and z.
		final var radiusX =
				Math.clamp(Math.max(bounds.getXsize(), bounds.getZsize()) * 0.5D + context.radius() * horizontalScale,
						0.30D, 3.0D);
		// The vertical radius starts at 32% of the box height and is kept in 0.30 to 2.6.
		final var radiusY = Math.clamp(bounds.getYsize() * 0.32D + context.radius() * verticalScale, 0.30D, 2.6D);
		for (int index = 0; index < count; index++) {
			final var random = context.random();
			final var local = VfxMath.randomPointInEllipsoid(random, radiusX, radiusY, radiusX);
			final var position = context.center().add(local);
			// Rise varies within [0.7, 1.3) × riseSpeed, and horizontal sway is seeded noise
			// scaled by 0.009.
			final var velocity = new Vec3(
					VfxMath.seededNoise(random.nextLong(), index) * 0.009D,
					riseSpeed * (0.7D + random.nextDouble() * 0.6D),
					VfxMath.seededNoise(random.nextLong(), index + 17) * 0.009D
			);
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
