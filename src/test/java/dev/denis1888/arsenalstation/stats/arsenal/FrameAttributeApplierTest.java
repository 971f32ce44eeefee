/*
 * Installs frame and melee mods and reads the resulting vanilla player attributes. Frame mods are
 * checked through max health and a speed bonus that applies only while sprinting. Melee mods are
 * checked through attack speed and interaction range, which apply while the melee weapon is
 * selected and return to their defaults one tick after switching to slot 1.
 */
package dev.denis1888.arsenalstation.stats.arsenal;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.minecraft.server.Launcher;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;

import org.junit.jupiter.api.Test;

// Job 20: frame and melee mods become player attributes (FrameAttributeApplier, MeleeAttributeApplier).
class FrameAttributeApplierTest {
    @Test
    void frameModsRaiseMaxHealthAndSprintSpeed() {
        ServerPlayer player = CombatTestWorld.fresh();
        // Baseline walking speed taken before any mod, which the sprint bonus later multiplies.
        double walk = player.getAttributeValue(Attributes.MOVEMENT_SPEED);
        Launcher.run("/arsenal_rank_add frame 30");
        CombatTestWorld.install("frame", "vitality", 10, 0);
        CombatTestWorld.install("frame", "rush", 5, 1);
        // Vitality at rank 10 brings max health to 40, double the default 20.
        assertEquals(40.0F, player.getMaxHealth());
        player.setSprinting(true);
        // One tick runs after the sprint flag changes and before the speed is read.
        Launcher.run("tick");
        // Rush at rank 5 multiplies movement speed by 1.3 while sprinting, and the bonus is gone
        // one tick after sprinting stops.
        assertEquals(walk * 1.3, player.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-9);
        player.setSprinting(false);
        Launcher.run("tick");
        assertEquals(walk, player.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-9);
    }

    @Test
    void meleeModsSetAttackSpeedAndRangeWhileTheWeaponIsHeld() {
        ServerPlayer player = CombatTestWorld.fresh();
        CombatTestWorld.equip("minecraft:iron_sword", "melee");
        Launcher.run("/arsenal_rank_add melee 30");
        CombatTestWorld.install("melee", "fury", 5, 0);
        CombatTestWorld.install("melee", "reach", 5, 1);
        Launcher.run("tick");
        assertEquals(1.6 * 1.3, player.getAttributeValue(Attributes.ATTACK_SPEED), 1e-9); // 4 - 2.4 sword, +30%
        // Reach raises interaction range to 4.5, against the 3.0 read after switching away from
        // the weapon.
        assertEquals(4.5, player.getAttributeValue(Attributes.ENTITY_INTERACTION_RANGE), 1e-9);
        Launcher.run("slot 1");
        Launcher.run("tick");
        assertEquals(4.0, player.getAttributeValue(Attributes.ATTACK_SPEED), 1e-9);
        assertEquals(3.0, player.getAttributeValue(Attributes.ENTITY_INTERACTION_RANGE), 1e-9);
    }
}
