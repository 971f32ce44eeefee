/*
 * Applies elemental statuses to iron golems directly through StatusEffectController and checks
 * their effects in the running game. The effects covered are damage over time, slowing and
 * freezing, stun and chained damage, detonation, changes to damage taken and armor, and expiry.
 * Each status is applied with a DamageSnapshot, ticks advance the server, and stack counts, health
 * and attributes are read back. The client overlay is checked through the rendered frame text,
 * which lists the target's name and an "x" stack count.
 */
package dev.denis1888.arsenalstation.stats.arsenal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.server.Launcher;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;

import org.junit.jupiter.api.Test;

// Job 19: the status engine on enemies, ticked by the server and shown by the client overlay.
class StatusEffectControllerTest {
    /**
     * Applies the status the given number of times with the player as source, and each call adds
     * one stack.
     */
    private static void apply(LivingEntity target, ArsenalDamageType type, int times, double base) {
        for (int i = 0; i < times; i++) {
            StatusEffectController.apply(target, type, Launcher.player(), DamageSnapshot.simple(base));
        }
    }

    private static List<String> frame() {
        return Minecraft.getInstance().renderFrame();
    }

    @Test
    void heatStacksTickAndShareTheNewestExpiry() {
        CombatTestWorld.fresh();
        LivingEntity golem = CombatTestWorld.summon("iron_golem", 3, 64, 0);
        apply(golem, ArsenalDamageType.HEAT, 2, 4.0); // 0.5 * 4 = 2 per stack per second
        Launcher.run("tick 20");
        // Two stacks dealing 2 per second for one second take the golem from 100 to 96.
        assertEquals(96.0F, golem.getHealth());
        apply(golem, ArsenalDamageType.HEAT, 1, 4.0);
        // The third stack is the newest application, and all three stacks now share its expiry.
        assertTrue(frame().containsAll(List.of("Iron Golem", "x3")), "overlay shows the sent stacks");
        // All three stacks remain 119 ticks later, and the next tick ends them together, 120 ticks
        // after the third was applied.
        Launcher.run("tick 119");
        assertEquals(3, StatusEffectController.stacks(golem, ArsenalDamageType.HEAT));
        Launcher.run("tick");
        assertEquals(0, StatusEffectController.stacks(golem, ArsenalDamageType.HEAT));
        assertEquals(60.0F, golem.getHealth()); // six more seconds of 3 stacks
        golem.discard();
    }

    @Test
    void coldSlowsFreezesAtTenStacksThenThawsToThree() {
        CombatTestWorld.fresh();
        Mob golem = (Mob) CombatTestWorld.summon("iron_golem", 3, 64, 0);
        double speed = golem.getAttributeValue(Attributes.MOVEMENT_SPEED);
        apply(golem, ArsenalDamageType.COLD, 1, 1.0);
        // A single cold stack halves movement speed.
        assertEquals(speed * 0.5, golem.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-9);
        apply(golem, ArsenalDamageType.COLD, 10, 1.0);
        // Eleven applications leave 10 stacks. At 10 the golem has no AI, and its cold crit
        // multiplier bonus is 1.0.
        assertEquals(10, StatusEffectController.stacks(golem, ArsenalDamageType.COLD));
        assertTrue(golem.isNoAi());
        assertEquals(1.0, StatusEffectController.coldCritMultiplierBonus(golem));
        Launcher.run("tick 60");
        // After 60 ticks the freeze ends, the stacks fall back to 3 and the AI returns.
        assertEquals(3, StatusEffectController.stacks(golem, ArsenalDamageType.COLD));
        assertFalse(golem.isNoAi());
        // The last stacks expire in the level's tick and a hit asks for the statuses before the controller ticks.
        while (StatusEffectController.stacks(golem, ArsenalDamageType.COLD) > 0) golem.level().tick();
        assertEquals(0, StatusEffectController.uniqueStatusCount(golem));
        Launcher.run("tick");
        // Movement speed is back to its starting value only after one more tick.
        assertEquals(speed, golem.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-9);
        golem.discard();
    }

    @Test
    void electricityStunsAndChainsBlastDetonatesAtTenStacks() {
        CombatTestWorld.fresh();
        Mob golem = (Mob) CombatTestWorld.summon("iron_golem", 3, 64, 0);
        LivingEntity neighbour = CombatTestWorld.summon("iron_golem", 4, 64, 0);
        // The neighbour gets 500 health so that the later radial blast damage of 120 cannot kill
        // it.
        neighbour.getAttribute(Attributes.MAX_HEALTH).setBaseValue(500.0);
        neighbour.setHealth(500.0F);
        apply(golem, ArsenalDamageType.ELECTRICITY, 1, 4.0);
        assertEquals(498.0F, neighbour.getHealth()); // chained 2
        Launcher.run("tick");
        assertTrue(golem.isNoAi(), "stunned");
        apply(golem, ArsenalDamageType.BLAST, 9, 4.0);
        // Nine blast stacks have not dealt any damage yet.
        assertEquals(100.0F, golem.getHealth());
        apply(golem, ArsenalDamageType.BLAST, 1, 4.0);
        // The tenth stack detonates and removes every blast stack.
        assertEquals(0, StatusEffectController.stacks(golem, ArsenalDamageType.BLAST));
        assertEquals(88.0F, golem.getHealth()); // 10 * 0.3 * 4
        assertEquals(378.0F, neighbour.getHealth()); // radial 10 * 3.0 * 4
        golem.discard();
        neighbour.discard();
    }

    @Test
    void viralMagneticCorrosiveToxinAndDurationRules() {
        CombatTestWorld.fresh();
        LivingEntity golem = CombatTestWorld.summon("iron_golem", 3, 64, 0);
        apply(golem, ArsenalDamageType.VIRAL, 12, 1.0);
        assertEquals(10, StatusEffectController.stacks(golem, ArsenalDamageType.VIRAL)); // capped
        // Ten viral stacks make the golem take 4.25 times damage.
        assertEquals(4.25, StatusEffectController.damageTakenMultiplier(golem, false));
        apply(golem, ArsenalDamageType.MAGNETIC, 1, 1.0);
        golem.setAbsorptionAmount(10.0F);
        // Once the golem has absorption, a hit with the flag false uses magnetic's 2.0, while the
        // flag true still gives viral's 4.25.
        assertEquals(2.0, StatusEffectController.damageTakenMultiplier(golem, false)); // shields: magnetic
        assertEquals(4.25, StatusEffectController.damageTakenMultiplier(golem, true));
        // Armor of 300 is stored in persistent data, and one corrosive stack removes 78 of it,
        // leaving 222.
        golem.getPersistentData().putDouble("arsenalArmor", 300.0);
        apply(golem, ArsenalDamageType.CORROSIVE, 1, 1.0);
        assertEquals(222.0, StatusEffectController.effectiveArmor(golem), 1e-9);
        // Toxin bypasses shields: 2 * viral 4.25 * armor 222/522 kept
        apply(golem, ArsenalDamageType.TOXIN, 1, 4.0);
        Launcher.run("tick 20");
        assertEquals(10.0F, golem.getAbsorptionAmount());
        // 2 toxin per second times 4.25 viral is 8.5. With 222 armor, 300/522 of that reaches
        // health, while absorption stays at 10.
        assertEquals(100.0 - 8.5 * 300.0 / 522.0, golem.getHealth(), 1e-3);
        // Status duration scales the default 6 s; at expiry the overlay is told (also between its 5-tick refreshes).
        StatusEffectController.clear(golem);
        while (golem.level().getGameTime() % 5 != 1) Launcher.run("tick");
        StatusEffectController.apply(golem, ArsenalDamageType.VIRAL, Launcher.player(),
                new DamageSnapshot(1, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 0.5));
        Launcher.run("tick 59");
        assertEquals(1, StatusEffectController.stacks(golem, ArsenalDamageType.VIRAL));
        assertTrue(frame().containsAll(List.of("Iron Golem", "x1")));
        Launcher.run("tick");
        assertEquals(0, StatusEffectController.stacks(golem, ArsenalDamageType.VIRAL));
        assertFalse(frame().contains("Iron Golem"), "expired statuses leave the overlay");
        golem.discard();
    }
}
