/*
 * Checks status visual effects end to end by counting client particles: a status proc on the
 * server must show particles on the client, and those particles must end once the status runs out.
 * The launcher boots once for all tests, so the tests share one client particle engine. For that
 * reason the counting tests compare before and after counts and drain the particles with
 * tickUntilNoParticles. The budget checks call VfxBudgetManager directly. The definition checks
 * edit the bundled JSON text so that it breaks a rule, then expect parsing to throw.
 */
package dev.denis1888.arsenalstation.vfx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;

import dev.denis1888.arsenalstation.stats.arsenal.ArsenalDamageType;
import dev.denis1888.arsenalstation.stats.arsenal.DamageSnapshot;
import dev.denis1888.arsenalstation.stats.arsenal.StatusEffectController;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import net.minecraft.client.Minecraft;
import net.minecraft.client.ParticleStatus;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.Launcher;
import net.minecraft.world.entity.LivingEntity;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// Jobs 24 (status VFX: server -> packet -> client renderers -> particles, ended on expiry) and 25 (/arsenal_vfx previews).
class StatusVfxJobsTest {
    @BeforeAll
    static void boot() {
        Launcher.boot();
    }

    /**
     * Gives the client's current particle count; every check compares it with a count taken just
     * before.
     */
    private static int particles() {
        return Integer.parseInt(Minecraft.getInstance().particleEngine.countParticles());
    }

    // Lets every status, client effect and particle run out.
    private static void tickUntilNoParticles() {
        // Stops early once the count is 0, but after 400 ticks it returns even if particles are
        // still left.
        for (int i = 0; i < 400 && particles() > 0; i++) Launcher.tick();
    }

    @Test
    void eachStatusProcSendsItsVfxWhoseParticlesThenExpire() {
        String summoned = Launcher.run("/summon iron_golem 4 64 4");
        // Takes the digits inside "(id N)" from the summon output.
        int id = Integer.parseInt(summoned.replaceAll("(?s).*\\(id (\\d+)\\).*", "$1"));
        LivingEntity golem = (LivingEntity) Launcher.player().serverLevel().getEntity(id);
        try {
            // Draining first means each proc below is compared against a quiet client.
            tickUntilNoParticles();
            for (ArsenalDamageType type : new ArsenalDamageType[] {ArsenalDamageType.HEAT, ArsenalDamageType.GAS,
                    ArsenalDamageType.COLD, ArsenalDamageType.ELECTRICITY, ArsenalDamageType.MAGNETIC, ArsenalDamageType.BLAST}) {
                int before = particles();
                StatusEffectController.apply(golem, type, Launcher.player(), DamageSnapshot.simple(1.0));
                // No ticks run between apply and the count, so each proc's particles must reach
                // the client within the apply call.
                assertTrue(particles() > before, type + " proc spawned no particles on the client");
            }
            Launcher.run("tick 20");
            assertTrue(particles() > 0, "the active statuses keep their effects alive");
            // After 200 more ticks the golem is still alive and has no statuses, so the statuses
            // ran out without killing it.
            Launcher.run("tick 200");
            assertTrue(golem.isAlive());
            assertEquals(0, StatusEffectController.uniqueStatusCount(golem));
            tickUntilNoParticles();
            assertEquals(0, particles(), "the effects ended with their statuses");
        } finally {
            // Runs even when an assert fails, so the golem's statuses and particles can't spill
            // into other tests.
            StatusEffectController.clear(golem);
            golem.discard();
        }
    }

    @Test
    void previewCommandShowsEachElementAndRefusesBadArguments() {
        for (String element : new String[] {"gas", "heat", "cold", "cold 3", "electricity", "magnetic",
                "magnetic shield_break", "blast charge", "blast forced"}) {
            int before = particles();
            String out = Launcher.run("/arsenal_vfx " + element);
            assertTrue(out.contains("preview"), element + ": " + out);
            assertTrue(particles() > before, element + " preview spawned no particles");
        }
        // The frame lists particle types with their counts; the heat flame particle must be among
        // them.
        assertTrue(Launcher.run("frame").matches("(?s).*particles: .*arsenal_station:heat_flame x\\d+.*"));
        for (String bad : new String[] {"/arsenal_vfx fire", "/arsenal_vfx cold 11", "/arsenal_vfx blast"}) {
            int before = particles();
            String out = Launcher.run(bad);
            // An error must spawn nothing, so the count stays where it was.
            assertTrue(out.contains("[error]") && !out.contains("preview"), bad + ": " + out);
            assertEquals(before, particles());
        }
        int before = particles();
        // The source here has permission level 1; since no particles appear, the command needs
        // level 2.
        Launcher.server().getCommands().performPrefixedCommand(
                new CommandSourceStack(Launcher.server(), Launcher.player(), 1), "/arsenal_vfx gas");
        assertEquals(before, particles(), "permission 2 is required");
        tickUntilNoParticles();
    }

    @Test
    void budgetFollowsQualityDistanceVisibilityAndLoad() {
        // Argument positions as the checks below use them: quality, distance, a crowd count, a
        // flag for the local player's own effects, a load figure, and a visibility flag.
        VfxBudget near = VfxBudgetManager.budget(VfxQuality.HIGH, 5, 1, false, 0, true);
        assertTrue(near.detailed() && near.distortion());
        assertEquals(5, near.persistentParticlesPerTick());
        assertEquals(3, near.arcBranches());
        VfxBudget low = VfxBudgetManager.budget(VfxQuality.LOW, 5, 1, false, 0, true);
        assertFalse(low.detailed());
        assertEquals(0, low.arcBranches());
        // LOW also drops arc branches to 0 and gives fewer pulse particles than HIGH.
        assertTrue(low.pulseParticles() < near.pulseParticles());
        // Far away, hidden, crowded or flooded: fewer particles and no detail; the local player's own effects ignore distance.
        assertEquals(0, VfxBudgetManager.budget(VfxQuality.HIGH, 60, 1, false, 0, true).persistentParticlesPerTick());
        assertEquals(5, VfxBudgetManager.budget(VfxQuality.HIGH, 60, 1, true, 0, false).persistentParticlesPerTick());
        assertEquals(0, VfxBudgetManager.budget(VfxQuality.HIGH, 5, 1, false, 0, false).persistentParticlesPerTick());
        assertFalse(VfxBudgetManager.budget(VfxQuality.HIGH, 5, 11, false, 0, true).detailed());
        assertFalse(VfxBudgetManager.budget(VfxQuality.HIGH, 5, 1, false, 3000, true).detailed());

        // The client's particle option picks the quality.
        var option = Minecraft.getInstance().options.particles();
        try {
            tickUntilNoParticles();
            Launcher.run("/arsenal_vfx heat");
            // The first heat preview runs at the ALL setting; after draining, the same preview at
            // MINIMAL must give fewer particles but still more than 0.
            int all = particles();
            tickUntilNoParticles();
            option.set(ParticleStatus.MINIMAL);
            Launcher.run("/arsenal_vfx heat");
            assertTrue(particles() > 0 && particles() < all, particles() + " vs " + all);
        } finally {
            // Restoring ALL and draining in finally keeps the lower setting from reaching other
            // tests.
            option.set(ParticleStatus.ALL);
            tickUntilNoParticles();
        }
    }

    @Test
    void bundledDefinitionsLoadAndBadOnesAreRejected() throws IOException {
        assertEquals("arsenal_station:gas_toxic_bloom", GasProcVfxDefinition.toxicBloom().id());
        assertEquals(10, ColdProcVfxDefinition.crystalLock().maxStacks());
        // The edits below use plain string replace, so each search text must match the file's
        // spacing exactly; if one didn't match, the JSON would parse unchanged and its
        // assertThrows would fail.
        String gas = resource("gas_toxic_bloom.json");
        String cold = resource("cold_crystal_lock.json");
        Gson gson = new Gson();
        // Gson by itself doesn't check values, so each of these throws must come from the
        // definition class rejecting the edited value while it is read.
        assertThrows(RuntimeException.class, () -> gson.fromJson(
                gas.replace("\"schemaVersion\": 1", "\"schemaVersion\": 2"), GasProcVfxDefinition.class));
        assertThrows(RuntimeException.class, () -> gson.fromJson(
                gas.replace("\"bloomEndTick\":10", "\"bloomEndTick\":1"), GasProcVfxDefinition.class));
        assertThrows(RuntimeException.class, () -> gson.fromJson(
                gas.replace("\"vanillaPoofCount\":2", "\"vanillaPoofCount\":20"), GasProcVfxDefinition.class));
        assertThrows(RuntimeException.class, () -> gson.fromJson(
                cold.replace("\"maxStacks\": 10", "\"maxStacks\": 12"), ColdProcVfxDefinition.class));
        assertThrows(RuntimeException.class, () -> gson.fromJson(
                cold.replace("\"shardCount\":12", "\"shardCount\":40"), ColdProcVfxDefinition.class));
    }

    private static String resource(String name) throws IOException {
        // Reads from the classpath under data/arsenal_station/vfx/status/ and decodes as UTF-8.
        try (InputStream in = StatusVfxJobsTest.class.getClassLoader()
                .getResourceAsStream("data/arsenal_station/vfx/status/" + name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
