// Stand-in for Minecraft's ParticleRenderType: a plain replacement written from the mod's calls.
package net.minecraft.client.particle;

public interface ParticleRenderType {
    /**
     * No render setup here; the game's type enables blending and binds the particle atlas.
     */
    ParticleRenderType PARTICLE_SHEET_TRANSLUCENT = new ParticleRenderType() {
    };
}
