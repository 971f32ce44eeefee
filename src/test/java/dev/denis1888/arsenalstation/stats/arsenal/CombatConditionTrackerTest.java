/*
 * Drives real kills and hits in a running game and reads back the conditional bonuses
 * CombatConditionTracker grants for the held weapon. Each test first resets through
 * CombatTestWorld.fresh, equips a weapon into its category's hotbar slot, raises that category's
 * rank with a command and installs mods. It then alternates game commands with bonus reads. The
 * bonus helper always reads the current main-hand weapon data, so the weapon must stay selected
 * for the whole test. Expiry is tested by advancing game ticks with the tick command.
 */
package dev.denis1888.arsenalstation.stats.arsenal;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.denis1888.arsenalstation.data.arsenal.ArsenalCategory;
import dev.denis1888.arsenalstation.data.arsenal.ArsenalData;

import net.minecraft.server.Launcher;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

import org.junit.jupiter.api.Test;

// Job 23: kills give galvanized and melee-kill stacks, melee hits build the combo (CombatConditionTracker).
class CombatConditionTrackerTest {
    /**
     * Passes null as the second argument along with the main-hand weapon's data, so the result
     * depends on which hotbar slot is selected.
     */
    private static double bonus(ServerPlayer player, ArsenalCategory category, String stat) {
        return CombatConditionTracker.conditionalBonus(player, null,
                ArsenalData.getWeaponData(player.getMainHandItem()), category, stat);
    }

    /**
     * The zombie is summoned at 1 health so that a single shot or swing kills it. Its entity id is
     * appended to the command, and two ticks run before the caller reads any bonus.
     */
    private static void killWith(String line) {
        LivingEntity zombie = CombatTestWorld.summon("zombie", 2, 64, 0);
        zombie.setHealth(1.0F);
        Launcher.run(line + " " + zombie.getId());
        Launcher.run("tick 2");
    }

    @Test
    void galvanizedGunKillsStackAndExpire() {
        ServerPlayer player = CombatTestWorld.fresh();
        CombatTestWorld.equip("tacz:ak47", "primary");
        Launcher.run("/arsenal_rank_add primary 30");
        CombatTestWorld.install("primary", "galvanized_chamber", 5, 0);
        killWith("shoot");
        // At rank 5, galvanized chamber gives 0.3 multishot per kill stack: one kill gives 0.3 and
        // two kills give 0.6.
        assertEquals(0.3, bonus(player, ArsenalCategory.PRIMARY, "multishot"), 1e-9);
        killWith("shoot");
        assertEquals(0.6, bonus(player, ArsenalCategory.PRIMARY, "multishot"), 1e-9);
        // After 400 ticks with no kill, both stacks are gone and the bonus is exactly zero.
        Launcher.run("tick 400");
        assertEquals(0.0, bonus(player, ArsenalCategory.PRIMARY, "multishot"));
    }

    @Test
    void meleeHitsBuildComboAndMeleeKillsStackToTwo() {
        ServerPlayer player = CombatTestWorld.fresh();
        CombatTestWorld.equip("minecraft:iron_sword", "melee");
        Launcher.run("/arsenal_rank_add melee 30");
        CombatTestWorld.install("melee", "blood_rush", 5, 0);
        CombatTestWorld.install("melee", "berserker_fury", 5, 1);
        LivingEntity golem = CombatTestWorld.summon("iron_golem", 3, 64, 0);
        // Resetting invulnerableTime before each attack makes every swing a separate hit that is
        // not swallowed by the damage cooldown.
        for (int hit = 0; hit < 3; hit++) {
            golem.invulnerableTime = 0;
            Launcher.run("attack " + golem.getId());
        }
        assertEquals(0.4 * 3, bonus(player, ArsenalCategory.MELEE, "melee_combo_crit_chance"), 1e-9); // combo 2, 3, 4
        for (int kill = 0; kill < 3; kill++) killWith("attack");
        // Three melee kills give only two stacks of 0.35 melee attack speed, so the stack count
        // stops at two.
        assertEquals(0.35 * 2, bonus(player, ArsenalCategory.MELEE, "melee_attack_speed"), 1e-9);
        // A kill after the stacks expired (no hit before it, as by a status tick) starts them over.
        Launcher.run("tick 401");
        CombatConditionTracker.onKill(player, true);
        // The count restarts at one stack (0.35) rather than continuing. The combo bonus is zero
        // because no hit built it.
        assertEquals(0.35, bonus(player, ArsenalCategory.MELEE, "melee_attack_speed"), 1e-9);
        assertEquals(0.0, bonus(player, ArsenalCategory.MELEE, "melee_combo_crit_chance"));
        golem.discard();
    }
}
