/*
 * Boots the server once for the whole class, then checks what the mod registers, what its creative
 * tabs hold, and the text that a few operator commands print.
 */
package dev.denis1888.arsenalstation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.denis1888.arsenalstation.item.ArsenalModItem;
import dev.denis1888.arsenalstation.item.RivenModItem;
import dev.denis1888.arsenalstation.registry.ArsenalRegistries;
import dev.denis1888.arsenalstation.registry.LandscapeResourceRegistries;
import dev.denis1888.arsenalstation.stats.arsenal.ArsenalModDefinitions;
import dev.denis1888.arsenalstation.stats.arsenal.ModDefinition;
import dev.denis1888.arsenalstation.stats.arsenal.riven.RivenWeaponType;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Launcher;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// Job 1 (the start) and the console's command path, through the stand-in's launcher.
class StartTest {
    @BeforeAll
    static void boot() {
        // @BeforeAll runs once, so every test in the class shares the same booted state.
        Launcher.boot();
    }

    /**
     * Only ids in the mod's own namespace are counted, so vanilla and other mods' entries never
     * affect the totals.
     */
    private static long count(Set<ResourceLocation> ids) {
        return ids.stream().filter(id -> id.getNamespace().equals(ArsenalStationMod.MODID)).count();
    }

    @Test
    void registersBlocksItemsParticlesAttachmentsPayloads() {
        assertTrue(BuiltInRegistries.BLOCK.containsKey(ResourceLocation.fromNamespaceAndPath("arsenal_station", "arsenal_station")));
        assertTrue(BuiltInRegistries.ITEM.containsKey(ResourceLocation.fromNamespaceAndPath("arsenal_station", "forma")));
        // These counts are exact, so adding or removing a particle type or attachment type breaks
        // the test. The item count is only a lower bound.
        assertEquals(40, count(BuiltInRegistries.PARTICLE_TYPE.keySet()));
        assertEquals(4, count(NeoForgeRegistries.ATTACHMENT_TYPES.keySet()));
        assertTrue(count(BuiltInRegistries.ITEM.keySet()) >= 69);
        // Only the path is kept, so the payload is found whatever namespace it is registered
        // under.
        Set<String> payloads = PayloadRegistrar.TO_SERVER.keySet().stream().map(ResourceLocation::getPath).collect(Collectors.toSet());
        assertTrue(payloads.contains("open_remote_arsenal"), payloads.toString());
        assertFalse(PayloadRegistrar.TO_CLIENT.isEmpty());
    }

    @Test
    void creativeTabsHoldEveryModAtEveryRankAndTheResources() {
        List<ItemStack> arsenal = ArsenalRegistries.ARSENAL_TAB.get().getDisplayItems();
        assertNotNull(ArsenalModDefinitions.byId("adaptation"));
        for (ModDefinition definition : ArsenalModDefinitions.all()) {
            // Each mod must appear once per rank from 0 to maxRank, giving maxRank + 1 stacks per
            // definition.
            assertEquals(definition.maxRank() + 1, arsenal.stream().filter(stack -> definition.id().equals(ArsenalModItem.modId(stack))).count());
        }
        // Exactly one riven stack is expected per weapon type.
        assertEquals(RivenWeaponType.values().length, arsenal.stream().filter(stack -> RivenModItem.riven(stack) != null).count());
        assertEquals(30, LandscapeResourceRegistries.LANDSCAPE_RESOURCES_TAB.get().getDisplayItems().size());
    }

    @Test
    void operatorCommandsRunAndReportUsageErrors() {
        assertTrue(Launcher.run("/arsenal_debug_give_forma").contains("Gave 1 Forma"));
        assertTrue(Launcher.run("/arsenal_debug_print_loadout frame").contains("Arsenal FRAME"));
        // An out-of-range rank amount must answer with an error marker in the output.
        assertTrue(Launcher.run("/arsenal_rank_add frame 99").contains("[error]"));
    }
}
