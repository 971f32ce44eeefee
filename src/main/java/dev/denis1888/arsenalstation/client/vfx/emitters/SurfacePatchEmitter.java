/*
 * Emits particles from spots on a point set generated from the salted context seed inside a unit
 * body box, then maps each spot onto the entity's current bounding box. The number of slots comes
 * from slotCount, the starting slot comes from the same salted seed, and all particles share one
 * drift velocity.
 */
package dev.denis1888.arsenalstation.client.vfx.emitters;

import dev.denis1888.arsenalstation.client.vfx.VfxSpawnContext;
import dev.denis1888.arsenalstation.vfx.VfxMath;

import java.util.List;

import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public record SurfacePatchEmitter(
		SimpleParticleType particle,
		double verticalSpeed,
		double movementInfluence,
		int slotCount,
		long seedSalt
) implements VfxEmitter {
	/**
	 * The unit body spans -0.5 to 0.5 on x and z and 0 to 1 on y; the mapping below shifts x and z
	 * by 0.5 to reach 0 to 1.
	 */
	private static final AABB NORMALIZED_BODY = new AABB(-0.5D, 0.0D, -0.5D, 0.5D, 1.0D, 0.5D);

	@Override
	public void emit(final VfxSpawnContext context, final int count) {
		// Slots are kept in 1 to 64, so the floorMod and modulo below never divide by zero.
		final var slots = Math.clamp(slotCount, 1, 64);
		final var points = VfxMath.generateStableSurfacePoints(context.seed() ^ seedSalt, NORMALIZED_BODY, slots);
		final var bounds = context.bounds();
		final var drift = VfxMath.visualWind(
				context.velocity(),
				new Vec3(0.0D, verticalSpeed, 0.0D),
				movementInfluence,
				0.09D
		);
		// The starting slot wraps non-negatively; with 8 slots and a value of -3, floorMod gives
		// 5, so slots 5, 6, 7, 0 and so on are used.
		final var offset = Math.floorMod((int) (context.seed() ^ seedSalt), slots);
		// At most one particle per slot is emitted per call, so a count above slots is cut down to
		// slots.
		for (int index = 0; index < Math.min(count, slots); index++) {
			// Map the normalized body point onto the entity's current bounding box.
			final var normalized = points.get((offset + index) % slots);
			final var point = new Vec3(
					bounds.minX + (normalized.x + 0.5D) * bounds.getXsize(),
					bounds.minY + normalized.y * bounds.getYsize(),
					bounds.minZ + (normalized.z + 0.5D) * bounds.getZsize()
			);
			context.level().addParticle(particle, point.x, point.y, point.z, drift.x, drift.y, drift.z);
		}
	}
}
