/*
 * Spawns particles on the surface of the entity's bounding box within randomly chosen height
 * bands. Every particle shares one drift vector, computed once per call from the entity's movement
 * and a rising ambient vector. On top of that drift, each particle gets small random sideways
 * jitter and extra rise.
 */
package dev.denis1888.arsenalstation.client.vfx.emitters;

import dev.denis1888.arsenalstation.client.vfx.VfxSpawnContext;
import dev.denis1888.arsenalstation.vfx.VfxMath;

import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public record SurfaceEmitter(SimpleParticleType particle, double riseSpeed, double movementInfluence)
		implements VfxEmitter {
	@Override
	public void emit(final VfxSpawnContext context, final int count) {
		final var bounds = context.bounds();
		// The ambient vector rises at riseSpeed and sways sideways by seeded noise scaled by
		// 0.006, drawn fresh on each call.
		final var ambient = new Vec3(
				VfxMath.seededNoise(context.random().nextLong(), 4) * 0.006D,
				riseSpeed,
				VfxMath.seededNoise(context.random().nextLong(), 9) * 0.006D
		);
		final var locomotion = VfxMath.visualWind(context.velocity(), ambient, movementInfluence, 0.16D);
		for (int index = 0; index < count; index++) {
			// Pick a height band on the body; first person keeps particles low and out of view.
			final var selector = context.random().nextDouble();
			// In third person, a selector under 0.6 (60%) gives the band 0.38 to 0.76, under 0.86
			// (26%) gives 0.2 to 0.52, and the rest (14%) gives 0.7 to 0.9; first person always
			// uses 0.12 to 0.34.
			final var minY = context.firstPerson() ? 0.12D : selector < 0.6D ? 0.38D : selector < 0.86D ? 0.2D : 0.7D;
			final var maxY = context.firstPerson() ? 0.34D : selector < 0.6D ? 0.76D : selector < 0.86D ? 0.52D : 0.9D;
			final var point = VfxMath.randomPointOnBoundingBoxSurface(context.random(), bounds, minY, maxY);
			// Jitter adds up to ±0.007 on x and z and up to 0.45 × riseSpeed of extra rise.
			final var velocity = locomotion.add(
					(context.random().nextDouble() - 0.5D) * 0.014D,
					context.random().nextDouble() * riseSpeed * 0.45D,
					(context.random().nextDouble() - 0.5D) * 0.014D
			);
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
