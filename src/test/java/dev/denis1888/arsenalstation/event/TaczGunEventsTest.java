/*
 * Fires TACZ guns through the launcher's shoot command at a high-health golem and reads the damage
 * dealt. The first test checks damage under the multishot mod. The second checks that a fire-rate
 * mod on the pistol raises its rpm, enforces a cooldown, and changes the values the TACZ stat
 * helpers return.
 */
package dev.denis1888.arsenalstation.event;

import static dev.denis1888.arsenalstation.stats.arsenal.CombatTestWorld.round;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.denis1888.arsenalstation.compat.tacz.TaczArsenalStats;
import dev.denis1888.arsenalstation.stats.arsenal.CombatTestWorld;

import java.util.Set;
import java.util.TreeSet;

import net.minecraft.server.Launcher;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

// Job 18: TACZ gun hits through the stand-in's shot, multishot, and the fire-rate property integration.
class TaczGunEventsTest {
    @Test
    void moddedRifleHitsWithMultishotAndCrits() {
        CombatTestWorld.fresh();
        CombatTestWorld.equip("tacz:ak47", "primary");
        CombatTestWorld.install("primary", "split_chamber", 5, 0);
        LivingEntity golem = CombatTestWorld.summon("iron_golem", 2, 64, 0);
        golem.getAttribute(Attributes.MAX_HEALTH).setBaseValue(500.0);
        // 6 per bullet; multishot 1.9 makes 1 or 2, a tier-1 crit doubles: 6, 12 or 24.
        Set<Double> dealt = new TreeSet<>();
        // Shots continue until all three damage amounts have been seen, giving up after 300.
        for (int shot = 0; shot < 300 && dealt.size() < 3; shot++) {
            // Time advances before each shot so the gun can fire again.
            Launcher.run("tick 2");
            // Health is restored each shot so the dealt amount reflects that shot alone.
            golem.setHealth(500.0F);
            assertTrue(Launcher.run("shoot " + golem.getId()).contains("hit entity"));
            dealt.add(round(500.0 - golem.getHealth()));
        }
        assertEquals(Set.of(6.0, 12.0, 24.0), dealt);
        golem.discard();
    }

    @Test
    void fireRateModRaisesPistolRpmAndShortensMixinIntervals() {
        CombatTestWorld.fresh();
        CombatTestWorld.equip("tacz:ak47", "primary");
        ItemStack pistol = CombatTestWorld.equip("tacz:glock_17", "secondary");
        CombatTestWorld.install("secondary", "lethal_torrent", 5, 0);
        LivingEntity golem = CombatTestWorld.summon("iron_golem", 2, 64, 0);
        Launcher.run("tick 3");
        // AttachmentPropertyEvent -> TaczRuntimeIntegration: 400 rpm * 1.6.
        assertTrue(Launcher.run("shoot " + golem.getId()).contains("640 rpm"));
        String second = Launcher.run("shoot " + golem.getId());
        // At 640 rpm one shot takes 60000 / 640 = 93.75 ms, so a shot fired right after is refused
        // with 93 ms left.
        assertTrue(second.contains("cooling down: 93 ms left"), second);
        // What GunDataMixin / ModernKineticGunItemMixin / LivingEntityShootMixin return (not applied by the stand-in).
        assertEquals(94L, TaczArsenalStats.fireRateInterval(Launcher.player(), pistol, 150L));
        int bullets = TaczArsenalStats.multishotCount(Launcher.player(), pistol, 10);
        assertTrue(bullets == 16, "10 pellets * 1.6 multishot, got " + bullets);
        golem.discard();
    }
}
