/*
 * Contract for emitters spawning a requested particle count from a context.
 */
package dev.denis1888.arsenalstation.client.vfx.emitters;

import dev.denis1888.arsenalstation.client.vfx.VfxSpawnContext;

@FunctionalInterface
public interface VfxEmitter {
	void emit(VfxSpawnContext context, int count);
}
