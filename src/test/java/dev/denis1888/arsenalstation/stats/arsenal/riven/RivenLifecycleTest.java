/*
 * Drives a riven mod through its life on a running test server, using the Launcher's text
 * commands, packets sent as the client, and direct reads of the sword's stored weapon data.
 * reset() rebuilds the player and sword fields before and after every test. installed() decodes
 * mod slot 0 of that sword on each call, so it sees what the server has changed since the last
 * read. killWithSword() is the shared way to score one kill. The second test builds a bound riven
 * itself, then reinstalls it after the player has died and respawned.
 */
package dev.denis1888.arsenalstation.stats.arsenal.riven;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static dev.denis1888.arsenalstation.networking.arsenal.ArsenalInventoryJobsTest.assertShows;
import static dev.denis1888.arsenalstation.networking.arsenal.ArsenalInventoryJobsTest.click;
import static dev.denis1888.arsenalstation.networking.arsenal.ArsenalInventoryJobsTest.withEmptyArsenal;
import static dev.denis1888.arsenalstation.networking.arsenal.ArsenalInventoryJobsTest.openInventory;

import dev.denis1888.arsenalstation.data.arsenal.ArsenalData;
import dev.denis1888.arsenalstation.data.arsenal.ArsenalInventory;
import dev.denis1888.arsenalstation.item.RivenModItem;
import dev.denis1888.arsenalstation.networking.arsenal.ArsenalActionPacket;
import dev.denis1888.arsenalstation.networking.arsenal.ArsenalServer;
import dev.denis1888.arsenalstation.registry.ArsenalRegistries;
import dev.denis1888.arsenalstation.stats.arsenal.ArsenalModRegistry;

import java.util.Random;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.Launcher;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// Job 12: an indistinct riven installed on the melee weapon binds (veiled, with a challenge), kills with that weapon unveil it
// with rolled stats; then Kuva cycles it and KEEP / NEW settle the pending roll on the Arsenal screen's INVENTORY panel.
class RivenLifecycleTest {
    /**
     * Both are reassigned by reset(); installed() reads through the sword reference, so the test
     * relies on it being the stack that sits in the player's inventory.
     */
    private ServerPlayer player;
    private ItemStack sword;

    /**
     * Running on both sides of each test leaves an empty arsenal and a fresh iron sword at
     * inventory index 2, whatever the test changed.
     */
    @BeforeEach
    @AfterEach
    void reset() {
        player = withEmptyArsenal();
        sword = new ItemStack(Items.IRON_SWORD);
        player.getInventory().setItem(2, sword);
        Launcher.run("slot 3");
    }

    /**
     * Reads the stored payload every time, unlike a RivenMod held in a local, which keeps the
     * values from when it was read.
     */
    private RivenMod installed() {
        return RivenModItem.riven(ArsenalData.modAt(ArsenalData.getWeaponData(sword), 0));
    }

    private void killWithSword() {
        // The regex keeps only the digits after "id " in the summon output, which the next line
        // parses as the entity id.
        String id = Launcher.run("/summon zombie 2 64 0").replaceAll("(?s).*id (\\d+).*", "$1");
        LivingEntity zombie = (LivingEntity) player.level().getEntity(Integer.parseInt(id));
        // At 1 health a single attack kills, so the assertFalse below checks that this one hit
        // landed and counted.
        zombie.setHealth(1.0F);
        Launcher.run("attack " + id);
        assertFalse(zombie.isAlive());
        Launcher.run("tick 11");
    }

    @Test
    void bindProgressUnveilCycleKeepAccept() {
        ArsenalInventory.add(player, RivenModItem.indistinct(RivenWeaponType.MELEE, 1));
        // Installing is what binds: right after this packet the riven in slot 0 is VEILED, tied to
        // minecraft:iron_sword and carrying a challenge.
        PacketDistributor.sendToServer(new ArsenalActionPacket(ArsenalServer.REMOTE_OPEN_POS, "MELEE", -1, 0, 0, "riven:indistinct:melee", 0));
        RivenMod riven = installed();
        assertEquals(RivenState.VEILED, riven.state());
        assertEquals("minecraft:iron_sword", riven.weaponId());
        assertNotNull(riven.challenge());

        // The challenge may ask for flawless kills: no mob left to hurt the player, and 200 ticks without damage.
        player.level().getEntitiesOfClass(Mob.class, player.getBoundingBox().inflate(64)).forEach(Mob::discard);
        Launcher.run("tick 201");
        killWithSword();
        assertEquals(1, installed().progress());
        // The loop starts at 1 because one kill is already counted, so the total matches the goal;
        // with a goal of 5 it runs four more times.
        for (int i = 1; i < riven.challenge().goal(); i++) killWithSword();
        // Re-read after the kills, since the local from before the kills still holds the VEILED
        // state.
        riven = installed();
        assertEquals(RivenState.UNVEILED, riven.state());
        assertFalse(riven.effects().isEmpty());

        // Back into the arsenal inventory, then cycled with Kuva on the INVENTORY panel (900 = 9 items): refused without,
        // then a pending roll that NEW accepts; the next cycle (1000) is dropped by KEEP.
        PacketDistributor.sendToServer(new ArsenalActionPacket(ArsenalServer.REMOTE_OPEN_POS, "MELEE", 0, -1, -1, "", 0));
        assertShows(openInventory(), "R0/8  " + riven.polarity().name(), "CYCLE 900");
        click("CYCLE 900");
        // With no Kuva, the click only puts the refusal text in the frame.
        assertShows(Launcher.run("frame"), "Requires 900 Kuva.");
        ArsenalInventory.add(player, new ItemStack(ArsenalRegistries.KUVA.get(), 9));
        click("CYCLE 900");
        // All nine items are spent on the 900 cycle, leaving a count of 0.
        assertEquals(0, ArsenalInventory.count(player, ArsenalRegistries.KUVA.get()));
        RivenMod cycled = RivenModItem.riven(ArsenalInventory.item(player, 0));
        assertEquals(1, cycled.cycles());
        // Cycling leaves the current effects unchanged; the new roll waits in pendingRoll until
        // NEW or KEEP settles it.
        assertEquals(riven.effects(), cycled.effects());
        click("NEW");
        RivenMod accepted = RivenModItem.riven(ArsenalInventory.item(player, 0));
        assertNull(accepted.pendingRoll());
        // NEW moves both the pending effects and the pending name onto the riven and clears
        // pendingRoll.
        assertEquals(cycled.pendingRoll().effects(), accepted.effects());
        assertEquals(cycled.pendingRoll().name(), accepted.name());

        // Ten items here cover the 1000 cost of the second cycle.
        ArsenalInventory.add(player, new ItemStack(ArsenalRegistries.KUVA.get(), 10));
        click("CYCLE 1000");
        click("KEEP");
        RivenMod kept = RivenModItem.riven(ArsenalInventory.item(player, 0));
        assertNull(kept.pendingRoll());
        // KEEP throws away the roll but the cycle still counts, so cycles reaches 2 while the
        // effects stay as NEW left them.
        assertEquals(2, kept.cycles());
        assertEquals(accepted.effects(), kept.effects());
    }

    // A flawless kill (no damage for 200 ticks) counts after the player died and respawned too.
    @Test
    void flawlessChallengeCountsAfterARespawn() {
        // The fixed seed 7 makes the search below repeatable; each try binds with a new Random
        // seeded from this one until the challenge key is flawless_kills.
        Random seeds = new Random(7);
        RivenMod riven;
        do {
            riven = RivenMod.indistinct(RivenWeaponType.MELEE).bindToWeapon("minecraft:iron_sword", "Sword", new Random(seeds.nextLong()));
        } while (!riven.challenge().key().equals("flawless_kills"));
        // 250 ticks pass first, so the player has gone more than 200 ticks undamaged before the
        // death.
        Launcher.run("tick 250");
        // Up to 20 rounds of 1000 damage, each followed by 21 ticks; the loop stops as soon as the
        // player is dead.
        for (int i = 0; i < 20 && player.isAlive(); i++) {
            player.hurt(player.damageSources().generic(), 1000.0F);
            Launcher.run("tick 21");
        }
        assertTrue(Launcher.run("respawn").contains("[respawn] at"));
        // Calling reset() again takes the player from withEmptyArsenal after the respawn and puts
        // a fresh sword in index 2, so the riven is installed on the new sword.
        reset();
        CompoundTag data = ArsenalData.getWeaponData(sword);
        // The riven's payload is written into mod slot 0, and the tag is then stored back on the
        // sword with setWeaponData before the kill.
        ArsenalData.setMod(data, 0, ArsenalModRegistry.modPayload(RivenModItem.stack(riven), riven.definition()));
        ArsenalData.setWeaponData(sword, data);
        // Clearing nearby mobs and waiting 201 ticks gives a second damage-free window, this time
        // after the respawn, so the next kill can count as flawless.
        player.level().getEntitiesOfClass(Mob.class, player.getBoundingBox().inflate(64)).forEach(Mob::discard);
        Launcher.run("tick 201");
        killWithSword();
        assertEquals(1, installed().progress());
    }
}
