/*
 * Runs the mod's operator commands against a freshly reset player and checks each reply text and
 * the state it leaves behind. It first sends one command from a source at permission level 0 to
 * show that it does nothing. The table order matters, because later answers depend on what earlier
 * commands changed.
 */
package dev.denis1888.arsenalstation.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.denis1888.arsenalstation.data.arsenal.ArsenalData;
import dev.denis1888.arsenalstation.data.arsenal.ArsenalInventory;
import dev.denis1888.arsenalstation.registry.ArsenalRegistries;
import dev.denis1888.arsenalstation.starmap.StarMapPlayerData;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.Launcher;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// Job 16: every operator command of ArsenalDebugCommands answers; without permission 2 they do not run.
class ArsenalDebugCommandsTest {
    private ServerPlayer player;

    /**
     * Running reset both before and after each test keeps player data from leaking into other test
     * classes.
     */
    @BeforeEach
    @AfterEach
    void reset() {
        Launcher.boot();
        player = Launcher.player();
        // Hotbar slot index 2 is the melee slot. Clearing it makes "/arsenal_rank_add melee 2"
        // answer that no melee weapon is equipped.
        player.getInventory().setItem(2, ItemStack.EMPTY);
        player.setData(ArsenalRegistries.FRAME_DATA.get(), ArsenalData.defaultFrameData());
        player.setData(ArsenalRegistries.INVENTORY_DATA.get(), ArsenalInventory.createDefault());
        StarMapPlayerData.set(player, StarMapPlayerData.createDefault());
    }

    @Test
    void everyOperatorCommandAnswers() {
        // The source has permission level 0, so the command must not run and no Forma may be
        // given.
        Launcher.server().getCommands().performPrefixedCommand(new CommandSourceStack(Launcher.server(), player, 0),
                "/arsenal_debug_give_forma");
        assertEquals(0, ArsenalInventory.count(player, ArsenalRegistries.FORMA.get()));

        // The frame starts at rank 1, so adding 5 prints rank 6. The polarity command sets FRAME
        // slot 2 to NARAMON before print_loadout, which expects that polarity in its output.
        String[][] answers = {
                { "/arsenal_rank_add frame 5", "Frame rank is now 6." },
                { "/arsenal_rank_add melee 2", "No equipped Melee Weapon." },
                { "/arsenal_rank_add abilities 2", "Use frame, primary, secondary, or melee." },
                { "/arsenal_debug_give_capacity_core", "Gave 1 Capacity Core" },
                { "/arsenal_debug_give_capacity_core_blueprint", "Gave 1 Capacity Core Blueprint" },
                { "/arsenal_debug_give_forma_blueprint", "Gave 1 Forma Blueprint" },
                { "/arsenal_debug_give_exilus_adapter frame", "Gave 1 Exilus Frame Adapter" },
                { "/arsenal_debug_give_exilus_adapter weapon", "Gave 1 Exilus Weapon Adapter" },
                { "/arsenal_debug_give_fragments capacity_core 3", "Gave 3 Capacity Core Fragment" },
                { "/arsenal_debug_give_fragments exilus", "Gave 1 Exilus Fragment" },
                { "/arsenal_debug_complete_node mercury_terminus", "Completed normal node mercury_terminus" },
                { "/arsenal_debug_unlock_steel_path", "Steel Path unlocked for testing." },
                { "/arsenal_debug_complete_objective", "No active mission." },
                { "/arsenal_debug_trigger_rolling_guard", "Rolling Guard unavailable or on cooldown." },
                { "/arsenal_debug_set_slot_polarity frame 2 naramon", "Set FRAME slot 2 polarity to NARAMON" },
                { "/arsenal_debug_unlock_exilus frame", "Unlocked Exilus for FRAME" },
                { "/arsenal_debug_print_loadout frame", "slot 2 polarity=NARAMON mod=" } };
        for (String[] line : answers) {
            String out = Launcher.run(line[0]);
            assertTrue(out.contains(line[1]), line[0] + " -> " + out);
        }
        // The fragments command given a count of 3 yields 3 Capacity Core Fragments.
        assertEquals(3, ArsenalInventory.count(player, ArsenalRegistries.CAPACITY_CORE_FRAGMENT.get()));
        // After the node and Steel Path commands, the test expects every normal node to count as
        // completed.
        assertTrue(StarMapPlayerData.allNormalNodesCompleted(StarMapPlayerData.get(player)));
        assertTrue(ArsenalData.exilusUnlocked(ArsenalData.getFrameData(player)));

        // With a sword now in the melee slot, the same command succeeds: rank 1 + 2 = 3, stored in
        // the sword's own weapon data.
        ItemStack sword = new ItemStack(Items.IRON_SWORD);
        player.getInventory().setItem(2, sword);
        assertTrue(Launcher.run("/arsenal_rank_add melee 2").contains("Melee Weapon rank is now 3."));
        assertEquals(3, ArsenalData.rank(ArsenalData.getWeaponData(sword)));
    }
}
