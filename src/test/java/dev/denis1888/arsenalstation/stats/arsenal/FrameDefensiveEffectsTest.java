/*
 * Tests two frame mods that react to incoming damage. Adaptation is measured through the shield
 * value left after equal magic hits, with fresh run in between so the same hits can be compared
 * without the mod. Rolling Guard is fired through a debug command whose output text reports that
 * it is unavailable, triggered or on cooldown.
 */
package dev.denis1888.arsenalstation.stats.arsenal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.denis1888.arsenalstation.registry.ArsenalRegistries;

import net.minecraft.server.Launcher;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

import org.junit.jupiter.api.Test;

// Job 22: Adaptation and Rolling Guard (mods from data/arsenal_station/arsenal/mods/frame/starter.json).
class FrameDefensiveEffectsTest {
    /**
     * Clears invulnerability so each call lands, deals 4 magic damage and returns the shield's
     * current value from the star map data. The size of the hit therefore shows as shield lost.
     */
    private static double shieldAfterMagicHit(ServerPlayer player) {
        player.invulnerableTime = 0;
        player.hurt(player.damageSources().magic(), 4.0F);
        return player.getData(ArsenalRegistries.STAR_MAP_DATA.get()).getCompound("shieldState").getDouble("current");
    }

    @Test
    void adaptationResistsRepeatedDamageOfOneType() {
        ServerPlayer player = CombatTestWorld.fresh();
        Launcher.run("/arsenal_rank_add frame 30");
        CombatTestWorld.install("frame", "adaptation", 10, 0);
        // 4 damage = 20 shield, then -10% per stack of the same damage type.
        assertEquals(80.0, shieldAfterMagicHit(player), 1e-6);
        assertEquals(62.0, shieldAfterMagicHit(player), 1e-6);
        assertEquals(46.0, shieldAfterMagicHit(player), 1e-6);
        Launcher.run("tick 401"); // stacks expire
        // fresh resets the frame data and the shield state, so both of the following hits cost the
        // full 20.
        CombatTestWorld.fresh();
        assertEquals(80.0, shieldAfterMagicHit(player), 1e-6);
        assertEquals(60.0, shieldAfterMagicHit(player), 1e-6); // no mod, no stacks
    }

    @Test
    void rollingGuardCommandClearsStatusesWithCooldown() {
        ServerPlayer player = CombatTestWorld.fresh();
        // Without the mod installed, the command reports that it is unavailable.
        assertTrue(Launcher.run("/arsenal_debug_trigger_rolling_guard").contains("unavailable"));
        Launcher.run("/arsenal_rank_add frame 30");
        CombatTestWorld.install("frame", "rolling_guard", 10, 0);
        LivingEntity golem = CombatTestWorld.summon("iron_golem", 6, 64, 6);
        // A heat status with the golem as source gives Rolling Guard something to clear.
        StatusEffectController.apply(player, ArsenalDamageType.HEAT, golem, DamageSnapshot.simple(1.0));
        assertTrue(Launcher.run("/arsenal_debug_trigger_rolling_guard").contains("Rolling Guard triggered."));
        assertEquals(0, StatusEffectController.stacks(player, ArsenalDamageType.HEAT));
        // Triggering leaves the player 60 ticks of invulnerability.
        assertEquals(60, player.invulnerableTime);
        // A second trigger straight away is refused as on cooldown, and after 140 more ticks the
        // command triggers again.
        assertTrue(Launcher.run("/arsenal_debug_trigger_rolling_guard").contains("cooldown"));
        Launcher.run("tick 140");
        assertTrue(Launcher.run("/arsenal_debug_trigger_rolling_guard").contains("Rolling Guard triggered."));
        golem.discard();
    }
}
