// Stand-in for Minecraft's ItemEntity: a plain replacement written from the mod's calls.
package net.minecraft.world.entity.item;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent;

public class ItemEntity extends Entity {
    private static final int LIFETIME = 6000;
    private ItemStack item = ItemStack.EMPTY;
    private int pickupDelay;
    private int age;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.ITEM, level);
        moveTo(x, y, z, 0.0F, 0.0F);
        item = stack;
    }

    public ItemStack getItem() { return item; }
    public void setItem(ItemStack stack) { item = stack; }
    public void setDefaultPickUpDelay() { pickupDelay = 10; }
    public void setNoPickUpDelay() { pickupDelay = 0; }
    public void setPickUpDelay(int ticks) { pickupDelay = ticks; }
    public boolean hasPickUpDelay() { return pickupDelay > 0; }

    @Override
    public Component getName() {
        return hasCustomName() ? getCustomName() : item.getHoverName();
    }

    @Override
    public void tick() {
        super.tick();
        // Every delay counts down here, unlike the game's item entity, where 32767 is a delay that
        // never ends.
        if (pickupDelay > 0) pickupDelay--;
        // No movement, gravity or merging with nearby item entities happens here, unlike the
        // game's item entity.
        if (++age >= LIFETIME || item.isEmpty()) discard();
    }

    /** A player touches the item: Pre event, into the inventory, Post event. */
    public void playerTouch(Player player) {
        if (level().isClientSide() || isRemoved()) return;
        ItemEntityPickupEvent.Pre pre = NeoForge.EVENT_BUS.post(new ItemEntityPickupEvent.Pre(player, this));
        if (isRemoved() || pre.canPickup() == TriState.FALSE) return;
        if (pre.canPickup() != TriState.TRUE && pickupDelay > 0) return;
        ItemStack original = item.copy();
        int before = item.getCount();
        if (!player.getInventory().add(item) && item.getCount() == before) return;
        NeoForge.EVENT_BUS.post(new ItemEntityPickupEvent.Post(player, this, original));
        player.take(this, before - item.getCount());
        if (item.isEmpty()) discard();
    }
}
