// Stand-in for FML's FMLEnvironment: a plain replacement written from the mod's calls (single player: the client).
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

/**
 * Always CLIENT unless code assigns it; in NeoForge the loader sets this from the side actually
 * launched.
 */
public final class FMLEnvironment {
    public static Dist dist = Dist.CLIENT;

    private FMLEnvironment() {
    }
}
