/*
 * Handles a client request to equip the item in a given inventory slot into the fixed hotbar slot
 * for a weapon category. select maps the category name to a hotbar slot and checks that the source
 * slot is in range. It then checks the item fits the category through TaczCompat or
 * ArsenalWeaponCompatibility, and swaps the two slots. Every path ends by sending this player a
 * rebuilt state in a SyncArsenalStatePacket. Rejections first send an ArsenalErrorPacket with a
 * message, so the client screen is corrected after a refused choice.
 */
package dev.denis1888.arsenalstation.networking.arsenal;

import dev.denis1888.arsenalstation.ArsenalStationMod;
import dev.denis1888.arsenalstation.compat.ArsenalWeaponCompatibility;
import dev.denis1888.arsenalstation.compat.tacz.TaczCompat;
import dev.denis1888.arsenalstation.data.arsenal.ArsenalCategory;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SelectArsenalWeaponPacket(BlockPos stationPos, String category, int inventorySlot) implements CustomPacketPayload {
    public static final Type<SelectArsenalWeaponPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("arsenal_station", "select_arsenal_weapon"));
    public static final StreamCodec<RegistryFriendlyByteBuf, SelectArsenalWeaponPacket> STREAM_CODEC = StreamCodec.of(
            (buffer, p) -> {
                // The position is sent as a packed long and restored with BlockPos.of in the
                // reader.
                buffer.writeLong(p.stationPos.asLong());
                buffer.writeUtf(p.category);
                buffer.writeInt(p.inventorySlot);
            },
            buffer -> new SelectArsenalWeaponPacket(BlockPos.of(buffer.readLong()), buffer.readUtf(), buffer.readInt())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(SelectArsenalWeaponPacket payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            // Senders that are not server players are dropped with no error and no sync.
            if (context.player() instanceof ServerPlayer player) select(player, payload);
        });
    }

    private static void select(ServerPlayer player, SelectArsenalWeaponPacket payload) {
        ArsenalCategory category = ArsenalCategory.byName(payload.category());
        // The category is checked before the slot index. Any category other than PRIMARY,
        // SECONDARY or MELEE maps to -1 and is rejected here.
        int target = fixedHotbarSlot(category);
        if (target < 0) {
            rejectAndSync(player, payload.stationPos(), "Only weapons can be equipped from this panel.");
            return;
        }
        Inventory inventory = player.getInventory();
        int source = payload.inventorySlot();
        // The range check against getContainerSize keeps getItem and setItem within the inventory,
        // since the client's slot number may be stale or out of bounds.
        if (source < 0 || source >= inventory.getContainerSize()) {
            rejectAndSync(player, payload.stationPos(), "Selected item is no longer in inventory.");
            return;
        }
        ItemStack incoming = inventory.getItem(source);
        // validWeapon also rejects an empty stack, so a slot emptied since the client last saw it
        // fails here.
        if (!validWeapon(category, incoming)) {
            rejectAndSync(player, payload.stationPos(), "That item cannot be equipped in this Arsenal slot.");
            return;
        }
        // The items are swapped, not moved, so the target slot's old item goes to the source slot
        // and nothing is lost. For example, a primary gun in slot 14 lands in slot 0 and the old
        // slot-0 item goes to 14. When source equals target the item is already in place, and only
        // the log and sync run.
        if (source != target) {
            ItemStack previous = inventory.getItem(target);
            inventory.setItem(target, incoming);
            inventory.setItem(source, previous);
        }
        // target + 1 turns the 0-based index into the 1-based hotbar number for the log.
        ArsenalStationMod.LOGGER.info("[Arsenal] equipped {} from inventory slot {} into hotbar slot {}", category.name(), source, target + 1);
        sync(player, payload.stationPos());
    }

    // Weapon categories go to fixed hotbar slots; -1 for categories that cannot be equipped here.
    public static int fixedHotbarSlot(ArsenalCategory category) {
        return switch (category) {
            case PRIMARY -> 0;
            case SECONDARY -> 1;
            case MELEE -> 2;
            default -> -1;
        };
    }

    static boolean validWeapon(ArsenalCategory category, ItemStack stack) {
        // Null or empty stacks are refused before any category check. Categories without a fixed
        // slot fall to the default and are also invalid.
        if (stack == null || stack.isEmpty()) return false;
        return switch (category) {
            case PRIMARY -> TaczCompat.isPrimaryGun(stack);
            case SECONDARY -> TaczCompat.isPistol(stack);
            case MELEE -> isMelee(stack);
            default -> false;
        };
    }

    static boolean isMelee(ItemStack stack) {
        return ArsenalWeaponCompatibility.isMelee(stack);
    }

    static void sync(ServerPlayer player, BlockPos stationPos) {
        // Rebuilds the full state for this player and station with ArsenalServer.buildState and
        // sends it to that player alone.
        PacketDistributor.sendToPlayer(player, new SyncArsenalStatePacket(ArsenalServer.buildState(player, stationPos)));
    }

    static void rejectAndSync(ServerPlayer player, BlockPos stationPos, String message) {
        // The error is sent before the sync, so the client receives the message and then the
        // current state.
        PacketDistributor.sendToPlayer(player, new ArsenalErrorPacket(message));
        sync(player, stationPos);
    }
}
