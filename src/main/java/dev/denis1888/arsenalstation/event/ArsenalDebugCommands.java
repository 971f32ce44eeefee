/*
 * Adds operator-only test commands that change a player's arsenal gear and star-map progress. Each
 * command gets the player who ran it, then does one of three things: hands out an item through
 * give, edits an arsenal tag, or marks missions completed. Frame data belongs to the player, while
 * weapon data lives on the stack that debugStack finds at the category's fixed hotbar slot. So
 * each editing handler reads the tag from its owner, changes it, and writes it back to that same
 * owner. Handlers return 1 when they act and 0 when a weapon category has nothing equipped.
 */
package dev.denis1888.arsenalstation.event;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import dev.denis1888.arsenalstation.data.arsenal.ArsenalCategory;
import dev.denis1888.arsenalstation.data.arsenal.ArsenalData;
import dev.denis1888.arsenalstation.data.arsenal.ArsenalInventory;
import dev.denis1888.arsenalstation.networking.arsenal.SelectArsenalWeaponPacket;
import dev.denis1888.arsenalstation.networking.starmap.StarMapActionPacket;
import dev.denis1888.arsenalstation.registry.ArsenalRegistries;
import dev.denis1888.arsenalstation.starmap.DifficultyMode;
import dev.denis1888.arsenalstation.starmap.MissionNode;
import dev.denis1888.arsenalstation.starmap.StarMapMissions;
import dev.denis1888.arsenalstation.starmap.StarMapPlayerData;
import dev.denis1888.arsenalstation.starmap.StarMapServer;
import dev.denis1888.arsenalstation.stats.arsenal.ArsenalModDefinitions;
import dev.denis1888.arsenalstation.stats.arsenal.FrameAttributeApplier;
import dev.denis1888.arsenalstation.stats.arsenal.FrameDefensiveEffects;
import dev.denis1888.arsenalstation.stats.arsenal.Polarity;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * Subscribes the class for the mod id, so register runs each time the server fires
 * RegisterCommandsEvent.
 */
@EventBusSubscriber(modid = "arsenal_station")
public final class ArsenalDebugCommands {
    /**
     * Only static handlers live here, so the class is never instantiated.
     */
    private ArsenalDebugCommands() {}

    /**
     * Every command requires permission level 2 and calls getPlayerOrException, so a source with
     * no player fails before any handler runs.
     */
    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        // The category is parsed later by ArsenalCategory.byName, but Brigadier already rejects a
        // rank count outside 1..MAX_RANK before addRanks is reached.
        event.getDispatcher().register(Commands.literal("arsenal_rank_add")
                .requires(source -> source.hasPermission(2))
                .then(Commands.argument("category", StringArgumentType.word())
                .then(Commands.argument("ranks", IntegerArgumentType.integer(1, ArsenalData.MAX_RANK))
                .executes(ctx -> addRanks(ctx.getSource().getPlayerOrException(),
                        StringArgumentType.getString(ctx, "category"),
                        IntegerArgumentType.getInteger(ctx, "ranks"))))));

        // The four give commands take no arguments and always hand out exactly one item.
        event.getDispatcher().register(Commands.literal("arsenal_debug_give_capacity_core")
                .requires(source -> source.hasPermission(2))
                .executes(ctx -> give(ctx.getSource().getPlayerOrException(), ArsenalRegistries.CAPACITY_CORE.get(), 1)));
        event.getDispatcher().register(Commands.literal("arsenal_debug_give_capacity_core_blueprint")
                .requires(source -> source.hasPermission(2))
                .executes(ctx -> give(ctx.getSource().getPlayerOrException(), ArsenalRegistries.CAPACITY_CORE_BLUEPRINT.get(), 1)));
        event.getDispatcher().register(Commands.literal("arsenal_debug_give_forma")
                .requires(source -> source.hasPermission(2))
                .executes(ctx -> give(ctx.getSource().getPlayerOrException(), ArsenalRegistries.FORMA.get(), 1)));
        event.getDispatcher().register(Commands.literal("arsenal_debug_give_forma_blueprint")
                .requires(source -> source.hasPermission(2))
                .executes(ctx -> give(ctx.getSource().getPlayerOrException(), ArsenalRegistries.FORMA_BLUEPRINT.get(), 1)));
        // Any type word is accepted here; giveExilus maps it to an adapter.
        event.getDispatcher().register(Commands.literal("arsenal_debug_give_exilus_adapter")
                .requires(source -> source.hasPermission(2))
                .then(Commands.argument("type", StringArgumentType.word())
                .executes(ctx -> giveExilus(ctx.getSource().getPlayerOrException(), StringArgumentType.getString(ctx, "type")))));
        // The nested executes makes the amount optional: with no amount the first branch passes 1,
        // otherwise 1..999 is allowed.
        event.getDispatcher().register(Commands.literal("arsenal_debug_give_fragments")
                .requires(source -> source.hasPermission(2))
                .then(Commands.argument("type", StringArgumentType.word())
                .executes(ctx -> giveFragments(ctx.getSource().getPlayerOrException(), StringArgumentType.getString(ctx, "type"), 1))
                .then(Commands.argument("amount", IntegerArgumentType.integer(1, 999))
                .executes(ctx -> giveFragments(ctx.getSource().getPlayerOrException(), StringArgumentType.getString(ctx, "type"), IntegerArgumentType.getInteger(ctx, "amount"))))));
        // Runs the star-map action through StarMapServer.handleAction instead of touching player
        // data directly. It reports 1 whatever the handler does.
        event.getDispatcher().register(Commands.literal("arsenal_debug_complete_objective")
                .requires(source -> source.hasPermission(2))
                .executes(ctx -> {
                    StarMapServer.handleAction(ctx.getSource().getPlayerOrException(),
                            new StarMapActionPacket("complete_objective", "", "NORMAL"));
                    return 1;
                }));
        event.getDispatcher().register(Commands.literal("arsenal_debug_unlock_steel_path")
                .requires(source -> source.hasPermission(2))
                .executes(ctx -> unlockSteelPath(ctx.getSource().getPlayerOrException())));
        // The mission id is a single word and is passed to completeNode unchecked.
        event.getDispatcher().register(Commands.literal("arsenal_debug_complete_node")
                .requires(source -> source.hasPermission(2))
                .then(Commands.argument("mission", StringArgumentType.word())
                .executes(ctx -> completeNode(ctx.getSource().getPlayerOrException(), StringArgumentType.getString(ctx, "mission")))));
        // The slot is bounded 0..STANCE_SLOT inclusive by the parser; the polarity word is
        // resolved by Polarity.byName.
        event.getDispatcher().register(Commands.literal("arsenal_debug_set_slot_polarity")
                .requires(source -> source.hasPermission(2))
                .then(Commands.argument("category", StringArgumentType.word())
                .then(Commands.argument("slot", IntegerArgumentType.integer(0, ArsenalData.STANCE_SLOT))
                .then(Commands.argument("polarity", StringArgumentType.word())
                .executes(ctx -> setPolarity(ctx.getSource().getPlayerOrException(),
                        StringArgumentType.getString(ctx, "category"),
                        IntegerArgumentType.getInteger(ctx, "slot"),
                        StringArgumentType.getString(ctx, "polarity")))))));
        event.getDispatcher().register(Commands.literal("arsenal_debug_unlock_exilus")
                .requires(source -> source.hasPermission(2))
                .then(Commands.argument("category", StringArgumentType.word())
                .executes(ctx -> unlockExilus(ctx.getSource().getPlayerOrException(), StringArgumentType.getString(ctx, "category")))));
        event.getDispatcher().register(Commands.literal("arsenal_debug_print_loadout")
                .requires(source -> source.hasPermission(2))
                .then(Commands.argument("category", StringArgumentType.word())
                .executes(ctx -> printLoadout(ctx.getSource().getPlayerOrException(), StringArgumentType.getString(ctx, "category")))));
        // The chat message reflects the boolean from triggerRollingGuard, but the command returns
        // 1 either way.
        event.getDispatcher().register(Commands.literal("arsenal_debug_trigger_rolling_guard")
                .requires(source -> source.hasPermission(2))
                .executes(ctx -> {
                    ServerPlayer player = ctx.getSource().getPlayerOrException();
                    player.sendSystemMessage(Component.literal(FrameDefensiveEffects.triggerRollingGuard(player)
                            ? "Rolling Guard triggered." : "Rolling Guard unavailable or on cooldown."));
                    return 1;
                }));
    }

    /**
     * Arsenal items go to the separate arsenal inventory through ArsenalInventory.add; every other
     * item goes into the vanilla inventory with placeItemBackInInventory.
     */
    private static int give(ServerPlayer player, Item item, int count) {
        ItemStack stack = new ItemStack(item, count);
        if (ArsenalInventory.isArsenalItem(stack)) {
            ArsenalInventory.add(player, stack);
        } else {
            player.getInventory().placeItemBackInInventory(stack);
        }
        player.sendSystemMessage(Component.literal("Gave " + count + " " + item.getDescription().getString()));
        return 1;
    }

    /**
     * FRAME edits the player's frame tag, while PRIMARY, SECONDARY and MELEE edit the item in that
     * category's hotbar slot. ABILITIES has no rank and is refused with 0.
     */
    private static int addRanks(ServerPlayer player, String categoryName, int ranks) {
        ArsenalCategory category = ArsenalCategory.byName(categoryName);
        if (category == ArsenalCategory.ABILITIES) {
            player.sendSystemMessage(Component.literal("Use frame, primary, secondary, or melee."));
            return 0;
        }
        ItemStack stack = debugStack(player, category);
        // The emptiness check is skipped for FRAME because debugStack always returns EMPTY for it,
        // and frame data does not come from a stack.
        if (category != ArsenalCategory.FRAME && stack.isEmpty()) {
            player.sendSystemMessage(Component.literal("No equipped " + category.label() + "."));
            return 0;
        }
        var data = category == ArsenalCategory.FRAME ? ArsenalData.getFrameData(player) : ArsenalData.getWeaponData(stack);
        // The new rank is the current rank plus the requested ranks, capped at MAX_RANK. For
        // example, rank 3 plus 4 gives 7 unless the cap is lower, and an item already at the cap
        // stays there.
        int rank = Math.min(ArsenalData.MAX_RANK, ArsenalData.rank(data) + ranks);
        data.putInt("rank", rank);
        // Stored XP is reset to zero rather than carried over to the new rank.
        data.putLong("xp", 0L);
        if (category == ArsenalCategory.FRAME) {
            ArsenalData.setFrameData(player, data);
            // Attributes are reapplied only after setFrameData has stored the new rank; weapons
            // need no such step here.
            FrameAttributeApplier.apply(player);
        } else {
            ArsenalData.setWeaponData(stack, data);
        }
        player.sendSystemMessage(Component.literal(category.label() + " rank is now " + rank + "."));
        return 1;
    }

    /**
     * Only the word "frame", in any letter case, gives the frame adapter; any other word gives the
     * weapon adapter.
     */
    private static int giveExilus(ServerPlayer player, String type) {
        var item = "frame".equalsIgnoreCase(type)
                ? ArsenalRegistries.EXILUS_FRAME_ADAPTER.get()
                : ArsenalRegistries.EXILUS_WEAPON_ADAPTER.get();
        return give(player, item, 1);
    }

    private static int giveFragments(ServerPlayer player, String type, int amount) {
        // Unknown fragment types fall through to the upgrade fragment rather than failing.
        var item = switch (type.toLowerCase()) {
            case "capacity_core" -> ArsenalRegistries.CAPACITY_CORE_FRAGMENT.get();
            case "exilus" -> ArsenalRegistries.EXILUS_FRAGMENT.get();
            default -> ArsenalRegistries.UPGRADE_FRAGMENT.get();
        };
        return give(player, item, amount);
    }

    /**
     * Marks every mission from StarMapMissions.all() as completed on NORMAL in one tag, and saves
     * that tag once after the loop.
     */
    private static int unlockSteelPath(ServerPlayer player) {
        CompoundTag data = StarMapPlayerData.get(player);
        for (MissionNode node : StarMapMissions.all()) {
            StarMapPlayerData.markCompleted(data, node.id(), DifficultyMode.NORMAL);
        }
        StarMapPlayerData.set(player, data);
        player.sendSystemMessage(Component.literal("Steel Path unlocked for testing."));
        return 1;
    }

    /**
     * The id is not checked against StarMapMissions, so any word is recorded as completed on
     * NORMAL.
     */
    private static int completeNode(ServerPlayer player, String missionId) {
        CompoundTag data = StarMapPlayerData.get(player);
        StarMapPlayerData.markCompleted(data, missionId, DifficultyMode.NORMAL);
        StarMapPlayerData.set(player, data);
        player.sendSystemMessage(Component.literal("Completed normal node " + missionId));
        return 1;
    }

    /**
     * Behaves like applying a forma: it sets the slot's polarity and also raises the forma count
     * by one. ABILITIES gets an empty stack from debugStack, so it ends in the "No equipped"
     * branch and returns 0.
     */
    private static int setPolarity(ServerPlayer player, String categoryName, int slot, String polarityName) {
        ArsenalCategory category = ArsenalCategory.byName(categoryName);
        ItemStack stack = debugStack(player, category);
        if (category != ArsenalCategory.FRAME && stack.isEmpty()) {
            player.sendSystemMessage(Component.literal("No equipped " + category.label() + "."));
            return 0;
        }
        CompoundTag data = category == ArsenalCategory.FRAME ? ArsenalData.getFrameData(player) : ArsenalData.getWeaponData(stack);
        ArsenalData.setSlotPolarity(data, slot, Polarity.byName(polarityName));
        ArsenalData.incrementFormaCount(data);
        if (category == ArsenalCategory.FRAME) {
            ArsenalData.setFrameData(player, data);
        } else {
            ArsenalData.setWeaponData(stack, data);
        }
        // The message prints the enum's own string form rather than label(), and resolves the
        // polarity name a second time.
        player.sendSystemMessage(Component.literal("Set " + category + " slot " + slot + " polarity to " + Polarity.byName(polarityName)));
        return 1;
    }

    /**
     * Follows the same read, modify and write-back pattern as setPolarity, but only sets the
     * Exilus-unlocked flag.
     */
    private static int unlockExilus(ServerPlayer player, String categoryName) {
        ArsenalCategory category = ArsenalCategory.byName(categoryName);
        ItemStack stack = debugStack(player, category);
        if (category != ArsenalCategory.FRAME && stack.isEmpty()) {
            player.sendSystemMessage(Component.literal("No equipped " + category.label() + "."));
            return 0;
        }
        CompoundTag data = category == ArsenalCategory.FRAME ? ArsenalData.getFrameData(player) : ArsenalData.getWeaponData(stack);
        ArsenalData.setExilusUnlocked(data, true);
        if (category == ArsenalCategory.FRAME) {
            ArsenalData.setFrameData(player, data);
        } else {
            ArsenalData.setWeaponData(stack, data);
        }
        player.sendSystemMessage(Component.literal("Unlocked Exilus for " + category + ". Weapon Exilus unlocks apply when called from selected item integration."));
        return 1;
    }

    /**
     * Prints a header with the instance id, the used and total capacity (mods resolved through
     * ArsenalModDefinitions::byId) and the forma count. It then prints one line per normal slot, 0
     * to NORMAL_SLOT_COUNT - 1. There is no emptiness check, so a missing weapon sends an empty
     * stack straight to getWeaponData.
     */
    private static int printLoadout(ServerPlayer player, String categoryName) {
        ArsenalCategory category = ArsenalCategory.byName(categoryName);
        ItemStack stack = debugStack(player, category);
        CompoundTag data = category == ArsenalCategory.FRAME ? ArsenalData.getFrameData(player) : ArsenalData.getWeaponData(stack);
        player.sendSystemMessage(Component.literal("Arsenal " + category + " item=" + ArsenalData.instanceId(data)
                + " capacity " + ArsenalData.usedCapacity(data, ArsenalModDefinitions::byId)
                + "/" + ArsenalData.capacity(category, data, ArsenalModDefinitions::byId)
                + " forma " + ArsenalData.formaCount(data)));
        for (int i = 0; i < ArsenalData.NORMAL_SLOT_COUNT; i++) {
            CompoundTag mod = ArsenalData.modAt(data, i);
            player.sendSystemMessage(Component.literal("slot " + i + " polarity="
                    + ArsenalData.slotPolarity(data, i) + " mod=" + ArsenalData.modId(mod)));
        }
        return 1;
    }

    /**
     * Returns EMPTY for FRAME and ABILITIES, and also when the category's fixed hotbar slot is
     * negative or beyond the inventory size. That EMPTY is what callers read as "nothing
     * equipped".
     */
    private static ItemStack debugStack(ServerPlayer player, ArsenalCategory category) {
        if (category == ArsenalCategory.FRAME || category == ArsenalCategory.ABILITIES) {
            return ItemStack.EMPTY;
        }
        int slot = SelectArsenalWeaponPacket.fixedHotbarSlot(category);
        return slot >= 0 && slot < player.getInventory().getContainerSize()
                ? player.getInventory().getItem(slot)
                : ItemStack.EMPTY;
    }
}
