/*
 * Helpers shared by the combat tests, which drive a running game through Launcher commands and
 * network packets. Every test calls fresh first to reset the player and the world. equip then
 * places a weapon in its category's fixed hotbar slot, and install adds a mod and puts it on the
 * held weapon or on the frame. summon spawns an entity and returns it by the id parsed from the
 * command output. equip must run before a weapon install, because install reads the main-hand item
 * to check the result.
 */
package dev.denis1888.arsenalstation.stats.arsenal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.denis1888.arsenalstation.data.arsenal.ArsenalCategory;
import dev.denis1888.arsenalstation.data.arsenal.ArsenalData;
import dev.denis1888.arsenalstation.data.arsenal.ArsenalInventory;
import dev.denis1888.arsenalstation.item.ArsenalModItem;
import dev.denis1888.arsenalstation.networking.arsenal.ArsenalActionPacket;
import dev.denis1888.arsenalstation.networking.arsenal.ArsenalServer;
import dev.denis1888.arsenalstation.networking.arsenal.SelectArsenalWeaponPacket;
import dev.denis1888.arsenalstation.registry.ArsenalRegistries;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.Launcher;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/** Shared setup for the combat tests (jobs 17-23): a clean player and world, mods installed the way the Arsenal does. */
public final class CombatTestWorld {
    /**
     * Matches the entity id in the /summon output, as in "(id 42)". Group 1 holds the digits.
     */
    private static final Pattern SUMMONED = Pattern.compile("\\(id (\\d+)\\)");

    private CombatTestWorld() {
    }

    /** Alive player, empty inventory, default frame, full shields, no statuses, no other entities. */
    public static ServerPlayer fresh() {
        Launcher.boot();
        // A player left dead by an earlier test is respawned, and any open screen is closed with
        // esc before the rest of the setup runs.
        if (!Launcher.player().isAlive()) Launcher.run("respawn");
        if (Minecraft.getInstance().screen != null) Launcher.run("esc");
        ServerPlayer player = Launcher.player();
        // Every entity except the player is discarded, so entities summoned afterwards are the
        // only others in the level.
        for (Entity entity : player.level().getAllEntities()) {
            if (entity != player) entity.discard();
        }
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            player.getInventory().setItem(slot, ItemStack.EMPTY);
        }
        // Selecting slot 0 and clearing the sprint flag undo state that equip and the sprint test
        // change.
        player.getInventory().selected = 0;
        player.setSprinting(false);
        ArsenalData.setFrameData(player, ArsenalData.defaultFrameData());
        // Copies the star map data, removes shieldState and writes the copy back, so shields start
        // from their default instead of wherever the last test left them.
        CompoundTag all = player.getData(ArsenalRegistries.STAR_MAP_DATA.get()).copy();
        all.remove("shieldState");
        player.setData(ArsenalRegistries.STAR_MAP_DATA.get(), all);
        // Statuses are cleared and the default frame's attributes are reapplied before health is
        // refilled, so the refill uses the max health that the reset frame gives.
        StatusEffectController.clear(player);
        FrameAttributeApplier.apply(player);
        player.setHealth(player.getMaxHealth());
        // Zero invulnerability lets the first hit of the next test land at once.
        player.invulnerableTime = 0;
        return player;
    }

    /** Gives the item, equips it into its fixed hotbar slot through the Arsenal picker and selects that slot. */
    public static ItemStack equip(String itemId, String category) {
        Player player = Launcher.player();
        // source is the first empty inventory slot, found before /give runs. After fresh empties
        // the inventory, this is slot 0.
        int source = 0;
        while (!player.getInventory().getItem(source).isEmpty()) source++; // the slot /give fills
        Launcher.run("/give " + itemId);
        // If /give already put the item in the category's fixed slot, no packet is sent. Otherwise
        // SelectArsenalWeaponPacket moves it there from source, using the remote-open position.
        int target = SelectArsenalWeaponPacket.fixedHotbarSlot(ArsenalCategory.byName(category));
        if (source != target) {
            PacketDistributor.sendToServer(new SelectArsenalWeaponPacket(ArsenalServer.REMOTE_OPEN_POS, category, source));
        }
        // The slot command counts from 1, hence target + 1.
        Launcher.run("slot " + (target + 1));
        return player.getMainHandItem();
    }

    /** Puts the mod into the arsenal inventory and installs it through ArsenalActionPacket. */
    public static void install(String category, String modId, int rank, int slot) {
        ServerPlayer player = Launcher.player();
        // The mod stack is added at the requested rank. The loop then keeps the last inventory
        // index whose mod id and rank both match, and leaves -1 if none does.
        ArsenalInventory.add(player, ArsenalModItem.stack(ArsenalModDefinitions.byId(modId), rank));
        List<ItemStack> items = ArsenalInventory.items(player);
        int index = -1;
        for (int i = 0; i < items.size(); i++) {
            if (modId.equals(ArsenalModItem.modId(items.get(i))) && ArsenalModItem.rank(items.get(i)) == rank) index = i;
        }
        PacketDistributor.sendToServer(new ArsenalActionPacket(ArsenalServer.REMOTE_OPEN_POS, category, -1, slot, index, modId, rank));
        // The frame category reads the frame data and every other category reads the held weapon.
        // The assertion therefore fails at once if the mod did not end up in the requested slot.
        CompoundTag data = "frame".equals(category) ? ArsenalData.getFrameData(player)
                : ArsenalData.getWeaponData(player.getMainHandItem());
        assertEquals(modId, ArsenalData.modId(ArsenalData.modAt(data, slot)), "install " + modId);
    }

    public static LivingEntity summon(String type, int x, int y, int z) {
        Matcher matcher = SUMMONED.matcher(Launcher.run("/summon " + type + " " + x + " " + y + " " + z));
        assertTrue(matcher.find(), "summon " + type);
        // The id taken from the output is looked up in the player's level and cast to
        // LivingEntity, so summoning a type that is not living fails the cast.
        return (LivingEntity) Launcher.player().level().getEntity(Integer.parseInt(matcher.group(1)));
    }

    /**
     * Rounds to two decimals: 1.2345 becomes 123.45, rounds to 123, and gives 1.23.
     */
    public static double round(double value) {
        return Math.round(value * 100.0) / 100.0;
    }
}
