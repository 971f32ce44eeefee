package dev.denis1888.arsenalstation.event;

import static dev.denis1888.arsenalstation.stats.arsenal.CombatTestWorld.round;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.denis1888.arsenalstation.stats.arsenal.CombatTestWorld;
import dev.denis1888.arsenalstation.stats.arsenal.StatusEffectController;

import java.util.Set;
import java.util.TreeSet;

import net.minecraft.server.Launcher;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;

import org.junit.jupiter.api.Test;

// Job 17: a melee hit with a modded melee weapon (the stand-in's iron sword counts by its attack-damage modifier).
class ArsenalCombatEventsTest {
    /** Hits a full-health target until the set of dealt amounts has the given size and a status proc landed. */
    private static Set<Double> hitUntil(LivingEntity target, int distinct) {
        // A sorted set, so the dealt amounts compare with the expected set whatever order they
        // came in.
        Set<Double> dealt = new TreeSet<>();
        boolean proc = false;
        // Crits and procs are random, so hits repeat until both are seen, capped at 300.
        for (int i = 0; i < 300 && !(proc && dealt.size() >= distinct); i++) {
            target.setHealth(target.getMaxHealth());
            // Clearing the invulnerability timer lets every attack land instead of being absorbed
            // by the last hit's cooldown.
            target.invulnerableTime = 0;
            Launcher.run("attack " + target.getId());
            // Rounded so floating-point noise does not create extra distinct amounts.
            dealt.add(round(target.getMaxHealth() - target.getHealth()));
            proc |= StatusEffectController.uniqueStatusCount(target) > 0;
        }
        assertTrue(proc, "no status proc in 300 hits");
        return dealt;
    }

    @Test
    void moddedSwordHitAddsElementFactionCritsArmorAndProcs() {
        CombatTestWorld.fresh();
        CombatTestWorld.equip("minecraft:iron_sword", "melee");
        Launcher.run("/arsenal_rank_add melee 30");
        CombatTestWorld.install("melee", "smite_grineer", 5, 0);
        CombatTestWorld.install("melee", "virulent_scourge", 3, 1);
        LivingEntity zombie = CombatTestWorld.summon("zombie", 2, 64, 0);
        // 200 health keeps the target alive even through a 24.96 crit.
        zombie.getAttribute(Attributes.MAX_HEALTH).setBaseValue(200.0);
        // 6 attack damage: 6 physical + 60% toxin = 9.6, +30% against Grineer = 12.48; a tier-1 crit doubles it.
        assertEquals(Set.of(12.48, 24.96), hitUntil(zombie, 2));
        // 300 armor halves health damage.
        zombie.getPersistentData().putDouble("arsenalArmor", 300.0);
        // Both amounts halve: 12.48 to 6.24 and 24.96 to 12.48.
        assertEquals(Set.of(6.24, 12.48), hitUntil(zombie, 2));
        zombie.discard();
    }
}
