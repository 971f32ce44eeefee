/*
 * Equips swords and pistols in different hotbar slots and the off hand, then checks that attacks
 * and uses are blocked outside the weapon's fixed slot. The launcher's attack and use replies
 * report the damage dealt or whether the use was cancelled.
 */
package dev.denis1888.arsenalstation.gameplay;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static dev.denis1888.arsenalstation.networking.arsenal.ArsenalInventoryJobsTest.assertShows;

import net.minecraft.server.Launcher;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// Job 15: guns and melee weapons work only from their fixed hotbar slot (primary 1, pistol 2, melee 3), never from the off hand.
class ArsenalEquipmentEventsTest {
    private ServerPlayer player;

    @BeforeEach
    @AfterEach
    void reset() {
        Launcher.boot();
        player = Launcher.player();
        // Hotbar indices 0 to 2 and the off hand are cleared so no weapon is in its slot before a
        // test starts.
        for (int slot = 0; slot < 3; slot++) player.getInventory().setItem(slot, ItemStack.EMPTY);
        player.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
        Launcher.run("slot 1");
    }

    @Test
    void weaponsWorkOnlyFromTheirFixedSlotInTheMainHand() {
        String id = Launcher.run("/summon zombie 2 64 0").replaceAll("(?s).*id (\\d+).*", "$1");
        // The sword sits in both the primary slot, index 0, and the melee slot, index 2. Only the
        // melee copy may hit.
        player.getInventory().setItem(0, new ItemStack(Items.IRON_SWORD));
        player.getInventory().setItem(2, new ItemStack(Items.IRON_SWORD));
        // Slot 1 is held, so the sword there deals nothing and its use is cancelled.
        assertShows(Launcher.run("attack " + id), "(no damage)");
        assertShows(Launcher.run("use"), "MAIN_HAND 1 minecraft:iron_sword: cancelled");
        Launcher.run("slot 3");
        // The zombie has 20 health, so 14 left means a normal 6-damage hit and 8 left means a
        // 12-damage crit.
        assertTrue(Launcher.run("attack " + id).matches("(?s).*hp=(14|8)\\.0/20\\.0.*"), "a hit, or a crit");
        player.level().getEntity(Integer.parseInt(id)).discard();

        for (int slot = 0; slot < 3; slot++) player.getInventory().setItem(slot, ItemStack.EMPTY);
        // The two pistols fill the first empty hotbar slots, indices 0 and 1. Held in slot 1
        // (primary) the pistol's use is cancelled, and in slot 2 (pistol) it passes.
        Launcher.run("/give tacz:glock_17");
        Launcher.run("/give tacz:glock_17");
        Launcher.run("slot 1");
        assertShows(Launcher.run("use"), "MAIN_HAND 1 tacz:modern_kinetic_gun: cancelled");
        Launcher.run("slot 2");
        assertShows(Launcher.run("use"), "MAIN_HAND 1 tacz:modern_kinetic_gun: PASS");
        // Emptying index 1 leaves the main hand empty, so the use reaches the off-hand sword,
        // which must be cancelled.
        player.getInventory().setItem(1, ItemStack.EMPTY);
        player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Items.IRON_SWORD));
        assertShows(Launcher.run("use"), "OFF_HAND 1 minecraft:iron_sword: cancelled");
    }
}
