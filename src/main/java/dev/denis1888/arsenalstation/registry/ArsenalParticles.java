/*
 * Declares the mod's particle types in the arsenal_station namespace through one NeoForge deferred
 * register, each as a plain SimpleParticleType that carries no extra data. As the class loads, its
 * static field initializers queue every entry with the register. The public register(IEventBus)
 * call then hooks that register onto the mod bus, so the game creates the types during its
 * registry event. Other code reads a particle type through the matching holder's get(), which only
 * works once that event has run.
 */
package dev.denis1888.arsenalstation.registry;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ArsenalParticles {
    /**
     * Must stay declared above every holder field. Static fields initialize top to bottom, and
     * each holder's initializer calls register(String), which would hit a null register if this
     * field came later.
     */
    private static final DeferredRegister<ParticleType<?>> PARTICLES =
            DeferredRegister.create(BuiltInRegistries.PARTICLE_TYPE, "arsenal_station");

    /**
     * Each holder is a lazy handle whose id is arsenal_station plus the given name, so renaming an
     * entry changes the id that other code and assets look it up by. Calling get() before the
     * particle registry event has run throws rather than returning null. Entries are grouped by
     * effect family: gas, cold, heat, electric, magnetic and blast.
     */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> GAS_BLOOM_PUFF = register("gas_bloom_puff");
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> GAS_MOTE = register("gas_mote");
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> GAS_SPORE = register("gas_spore");
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> GAS_BURST_RING = register("gas_burst_ring");
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> GAS_RESIDUE = register("gas_residue");

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> COLD_FLASH = register("cold_flash");
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> FROST_MOTE = register("frost_mote");
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> COLD_MIST = register("cold_mist");
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> ICE_CRYSTAL = register("ice_crystal");
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> ICE_SHARD = register("ice_shard");
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> FROST_CRACK = register("frost_crack");
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> FREEZE_WAVE = register("freeze_wave");
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> THAW_DROPLET = register("thaw_droplet");

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> HEAT_FLAME = register("heat_flame");
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> HEAT_FLAME_CORE = register("heat_flame_core");
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> HEAT_EMBER = register("heat_ember");
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> HEAT_SMOKE = register("heat_smoke");
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> HEAT_WAVE = register("heat_wave");
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> HEAT_ASH = register("heat_ash");

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> ELECTRIC_FLASH = register("electric_flash");
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> ELECTRIC_SPARK = register("electric_spark");
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> ELECTRIC_MOTE = register("electric_mote");
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> ION_GLOW = register("ion_glow");
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> DISCHARGE_RING = register("discharge_ring");
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> ELECTRIC_RESIDUE = register("electric_residue");

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> MAGNETIC_FLASH = register("magnetic_flash");
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> MAGNETIC_MOTE = register("magnetic_mote");
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> FLUX_FRAGMENT = register("flux_fragment");
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SHIELD_DISRUPTION = register("shield_disruption");
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> MAGNETIC_PULSE = register("magnetic_pulse");
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> FIELD_RIPPLE = register("field_ripple");
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> MAGNETIC_RESIDUE = register("magnetic_residue");

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> BLAST_FLASH = register("blast_flash");
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> BLAST_CHARGE = register("blast_charge");
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> BLAST_SPARK = register("blast_spark");
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> BLAST_SMOKE = register("blast_smoke");
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> BLAST_DEBRIS = register("blast_debris");
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> BLAST_PRESSURE = register("blast_pressure");
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> BLAST_HEAT_RESIDUE = register("blast_heat_residue");
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> BLAST_DUST = register("blast_dust");

    /**
     * The private constructor means the class only holds static state and cannot be instantiated.
     */
    private ArsenalParticles() {
    }

    /**
     * Queues one entry. The supplier runs only when the particle registry fires, so the
     * SimpleParticleType is built then and not at class load. The false argument is the
     * override-limiter flag, which leaves these particles under the client's normal particle
     * limits.
     */
    private static DeferredHolder<ParticleType<?>, SimpleParticleType> register(String name) {
        return PARTICLES.register(name, () -> new SimpleParticleType(false));
    }

    /**
     * Attaches the deferred register to the given mod event bus. It has to run during mod
     * construction, before registry events fire, or none of the holders above is ever filled. It
     * shares its name with the private String overload, and Java tells the two apart by argument
     * type.
     */
    public static void register(IEventBus bus) {
        PARTICLES.register(bus);
    }
}
