/*
 * Spawns one blast-pressure particle for each point of a distorted ring around the context center.
 * Each particle moves outward along its own direction so the particles spread toward the ring
 * radius. The broken flag picks the distortion before the ring is generated, and the generator is
 * given the vertical axis.
 */
package dev.denis1888.arsenalstation.client.vfx.emitters;

import dev.denis1888.arsenalstation.client.vfx.VfxSpawnContext;
import dev.denis1888.arsenalstation.registry.ArsenalParticles;
import dev.denis1888.arsenalstation.vfx.shockwave.BlastShockwave;
import dev.denis1888.arsenalstation.vfx.shockwave.BlastWaveGenerator;

import net.minecraft.world.phys.Vec3;

public final class BlastShockwaveEmitter {
	private BlastShockwaveEmitter() {
	}

	public static void emit(
			final VfxSpawnContext context,
			final double radius,
			final int segments,
			final int ticks,
			final boolean broken,
			final long seed
	) {
		// Broken waves get the larger distortion value, 0.12 against 0.045.
		final var wave = new BlastShockwave(
				context.center(),
				radius,
				seed,
				segments,
				broken ? 0.12D : 0.045D,
				ticks
		);
		for (final var point : BlastWaveGenerator.generateDistortedRing(wave, new Vec3(0.0D, 1.0D, 0.0D), broken)) {
			final var direction = point.subtract(context.center());
			// Points sitting on the center are skipped, because their direction has no length to
			// normalize.
			if (direction.lengthSqr() < 1.0E-8D) {
				continue;
			}
			final var unit = direction.normalize();
			// Each particle starts 0.1 out from the center; with radius 4 and 20 ticks the outward
			// speed below is 4 / 20 * 0.88 = 0.176 per tick, and fewer than 3 ticks count as 3.
			final var position = context.center().add(unit.scale(0.10D));
			// Particles travel outward so they reach the ring radius over the wave's lifetime.
			final var velocity = unit.scale(radius / Math.max(3, ticks) * 0.88D).add(0.0D, 0.004D, 0.0D);
			context.level().addParticle(
					ArsenalParticles.BLAST_PRESSURE.get(),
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
