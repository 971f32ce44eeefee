/*
 * Non-instantiable holder of a static hook that takes a VfxEvent.
 */
package dev.denis1888.arsenalstation.client.vfx;

import dev.denis1888.arsenalstation.vfx.VfxEvent;

public final class VfxClientSoundHooks {
    private VfxClientSoundHooks() {
    }

    public static void onEvent(VfxEvent event) {
    }
}
