/*
 * Wires up the client-only listeners and is the class that ArsenalStationMod loads reflectively on
 * the client. Key mapping and particle provider registration go on the mod event bus, which
 * carries the loader's setup events. Per-tick input, VFX ticking and level-render hooks go on the
 * global NeoForge.EVENT_BUS, which carries game events.
 */
package dev.denis1888.arsenalstation.client.gui.arsenal;

import dev.denis1888.arsenalstation.client.gui.starmap.MissionMenu3DRenderer;
import dev.denis1888.arsenalstation.client.particle.BlastParticleProviders;
import dev.denis1888.arsenalstation.client.particle.ColdParticleProviders;
import dev.denis1888.arsenalstation.client.particle.ElectricityParticleProviders;
import dev.denis1888.arsenalstation.client.particle.GasParticleProviders;
import dev.denis1888.arsenalstation.client.particle.HeatParticleProviders;
import dev.denis1888.arsenalstation.client.particle.MagneticParticleProviders;
import dev.denis1888.arsenalstation.client.vfx.ClientVfxManager;
import dev.denis1888.arsenalstation.client.vfx.arcs.ElectricArcRenderer;
import dev.denis1888.arsenalstation.client.vfx.fields.MagneticFieldRenderer;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;

public final class ArsenalClientRegistration {
    private ArsenalClientRegistration() { }

    /**
     * The event each listener receives is inferred from the parameter type of its method
     * reference.
     */
    public static void register(IEventBus modEventBus) {
        modEventBus.addListener(ArsenalKeyMappings::register);
        modEventBus.addListener(GasParticleProviders::register);
        modEventBus.addListener(ColdParticleProviders::register);
        modEventBus.addListener(HeatParticleProviders::register);
        modEventBus.addListener(ElectricityParticleProviders::register);
        modEventBus.addListener(MagneticParticleProviders::register);
        modEventBus.addListener(BlastParticleProviders::register);

        NeoForge.EVENT_BUS.addListener(ArsenalKeyInputEvents::onClientTick);
        NeoForge.EVENT_BUS.addListener(ClientVfxManager::onClientTick);
        // These four listeners all hook level rendering, each drawing its own effect or 3D
        // overlay.
        NeoForge.EVENT_BUS.addListener(ElectricArcRenderer::onRenderLevel);
        NeoForge.EVENT_BUS.addListener(MagneticFieldRenderer::onRenderLevel);
        NeoForge.EVENT_BUS.addListener(ArsenalOverview3DRenderer::onRenderLevel);
        NeoForge.EVENT_BUS.addListener(MissionMenu3DRenderer::onRenderLevel);
    }
}
