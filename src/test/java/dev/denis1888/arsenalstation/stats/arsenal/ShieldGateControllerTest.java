/*
 * Runs a sequence of golem hits against a player with default shields and follows the path the
 * damage takes. Damage goes to the shield first, then a gate blocks hits after the shield breaks,
 * then health takes hits reduced by frame armor, and finally the shield recharges. This state
 * lives in the shieldState compound of the star map data, and the HUD text is read from a rendered
 * client frame. gateBranches checks the gate rules directly, without the game.
 */
package dev.denis1888.arsenalstation.stats.arsenal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.denis1888.arsenalstation.registry.ArsenalRegistries;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.Launcher;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

import org.junit.jupiter.api.Test;

// Job 21: player shields absorb damage, the gate holds after a break, shields recharge, the HUD shows the sent state.
class ShieldGateControllerTest {
    /**
     * Clears invulnerability so every call is a separate hit. The returned flag is false when hurt
     * applied no damage, which is how blocked hits are detected.
     */
    private static boolean hit(ServerPlayer player, LivingEntity attacker, float amount) {
        player.invulnerableTime = 0;
        return player.hurt(player.damageSources().mobAttack(attacker), amount);
    }

    private static CompoundTag shield(ServerPlayer player) {
        return player.getData(ArsenalRegistries.STAR_MAP_DATA.get()).getCompound("shieldState");
    }

    /**
     * Looks for a HUD line that starts with the given text followed by two spaces and an @.
     */
    private static boolean hud(String text) {
        return Minecraft.getInstance().renderFrame().stream().anyMatch(line -> line.startsWith(text + "  @"));
    }

    @Test
    void shieldsAbsorbThenGateThenHealthWithArmorThenRecharge() {
        ServerPlayer player = CombatTestWorld.fresh();
        LivingEntity golem = CombatTestWorld.summon("iron_golem", 6, 64, 6);
        hit(player, golem, 4.0F); // 5 shield per damage
        // Health stays at 20 because the 4 damage went to the shield, leaving 80 of 100.
        assertEquals(20.0F, player.getHealth());
        assertTrue(hud("80 / 100"));
        assertFalse(hit(player, golem, 20.0F)); // break from a full shield: 2 s gate
        // A second hit while the gate is active is also refused, and health is unchanged.
        assertFalse(hit(player, golem, 20.0F));
        assertEquals(20.0F, player.getHealth());
        assertTrue(hud("0 / 100"));
        Launcher.run("tick 40");
        hit(player, golem, 4.0F); // gate over: 100 frame armor keeps 75%
        // After the 40-tick gate, 4 damage at 75% is 3, so health falls from 20 to 17.
        assertEquals(17.0F, player.getHealth());
        Launcher.run("tick 61");
        // After 61 more ticks the shield has recharged to 2.5, so the next break starts from a
        // partial shield.
        assertEquals(2.5, shield(player).getDouble("current"));
        Launcher.run("tick 3");
        assertFalse(hit(player, golem, 10.0F)); // break from a partial shield: 0.3 s gate
        // gateUntil is the current game time plus the 6-tick gate that a break from a partial
        // shield gives.
        assertEquals(shield(player).getLong("gateUntil"), player.level().getGameTime() + 6);
        Launcher.run("tick 6");
        hit(player, golem, 4.0F);
        // Once those 6 ticks pass, hits reach health again: 3 more damage takes it from 17 to 14.
        assertEquals(14.0F, player.getHealth());
        StatusEffectController.apply(player, ArsenalDamageType.MAGNETIC, golem, DamageSnapshot.simple(1.0));
        Launcher.run("tick 70");
        assertEquals(0.0, shield(player).getDouble("current")); // magnetic blocks recharge
        golem.discard();
        StatusEffectController.clear(player);
    }

    @Test
    void gateBranches() {
        // With an empty shield the gate is active for the arguments 10 and 9 but not for 10 and
        // 10. A shield of 1.0 means no gate whatever the other values are.
        assertTrue(ShieldGateController.isGateActive(0.0, 10, 9));
        assertFalse(ShieldGateController.isGateActive(0.0, 10, 10));
        assertFalse(ShieldGateController.isGateActive(1.0, 10, 9));
        // A break from a full shield gives 40 ticks and a break from a partial shield gives 6,
        // matching the 2 s and 0.3 s in the scenario above.
        assertEquals(40, ShieldGateController.gateDurationTicks(true));
        assertEquals(6, ShieldGateController.gateDurationTicks(false));
    }
}
