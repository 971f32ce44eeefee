/*
 * Declares the mod's block, items, creative tab, item data components and data attachments, each
 * through a NeoForge deferred register in the arsenal_station namespace. Holders are created as
 * the class initializes, but the objects behind them are built lazily when the game fires each
 * registry's event. Because of that, a supplier may refer to another holder, provided that
 * holder's registry is filled first. The single register(IEventBus) entry point subscribes all
 * five registers, plus the particle register from ArsenalParticles, to the mod bus. The creative
 * tab's content callback reads the item holders and the mod definition and riven type tables to
 * list every variant.
 */
package dev.denis1888.arsenalstation.registry;

import dev.denis1888.arsenalstation.block.ArsenalStationBlock;
import dev.denis1888.arsenalstation.data.arsenal.ArsenalData;
import dev.denis1888.arsenalstation.data.arsenal.ArsenalInventory;
import dev.denis1888.arsenalstation.item.ArsenalModItem;
import dev.denis1888.arsenalstation.item.RivenModItem;
import dev.denis1888.arsenalstation.starmap.StarMapPlayerData;
import dev.denis1888.arsenalstation.stats.arsenal.ArsenalModDefinitions;
import dev.denis1888.arsenalstation.stats.arsenal.ModDefinition;
import dev.denis1888.arsenalstation.stats.arsenal.riven.RivenWeaponType;
import dev.denis1888.arsenalstation.syndicate.SyndicatePlayerData;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public final class ArsenalRegistries {
    /**
     * These five registers must precede all holder fields, since static initializers run in
     * declaration order and every holder below calls into one of them.
     */
    private static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(Registries.BLOCK, "arsenal_station");
    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(Registries.ITEM, "arsenal_station");
    private static final DeferredRegister<CreativeModeTab> CREATIVE_TABS = DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "arsenal_station");
    private static final DeferredRegister<DataComponentType<?>> COMPONENTS =
            DeferredRegister.create(Registries.DATA_COMPONENT_TYPE, "arsenal_station");
    private static final DeferredRegister<AttachmentType<?>> ATTACHMENTS =
            DeferredRegister.create(NeoForgeRegistries.Keys.ATTACHMENT_TYPES, "arsenal_station");

    /**
     * The block is built through its no-argument constructor reference, and only when the block
     * registry fires.
     */
    public static final DeferredHolder<Block, ArsenalStationBlock> ARSENAL_STATION =
            BLOCKS.register("arsenal_station", ArsenalStationBlock::new);

    /**
     * The supplier calls ARSENAL_STATION.get(), which succeeds because the block registry is
     * filled before the item registry. Evaluating that call at class load, outside the supplier,
     * would throw.
     */
    public static final DeferredHolder<Item, BlockItem> ARSENAL_STATION_ITEM =
            ITEMS.register("arsenal_station", () -> new BlockItem(ARSENAL_STATION.get(), new Item.Properties()));
    /**
     * The plain items from here on use default properties, so they stack to 64 and add no
     * behaviour beyond the base Item class.
     */
    public static final DeferredHolder<Item, Item> CAPACITY_CORE =
            ITEMS.register("capacity_core", () -> new Item(new Item.Properties()));
    public static final DeferredHolder<Item, Item> CAPACITY_CORE_BLUEPRINT =
            ITEMS.register("capacity_core_blueprint", () -> new Item(new Item.Properties()));
    public static final DeferredHolder<Item, Item> FORMA =
            ITEMS.register("forma", () -> new Item(new Item.Properties()));
    public static final DeferredHolder<Item, Item> FORMA_BLUEPRINT =
            ITEMS.register("forma_blueprint", () -> new Item(new Item.Properties()));
    public static final DeferredHolder<Item, Item> EXILUS_FRAME_ADAPTER =
            ITEMS.register("exilus_frame_adapter", () -> new Item(new Item.Properties()));
    public static final DeferredHolder<Item, Item> EXILUS_FRAME_ADAPTER_BLUEPRINT =
            ITEMS.register("exilus_frame_adapter_blueprint", () -> new Item(new Item.Properties()));
    public static final DeferredHolder<Item, Item> EXILUS_WEAPON_ADAPTER =
            ITEMS.register("exilus_weapon_adapter", () -> new Item(new Item.Properties()));
    public static final DeferredHolder<Item, Item> EXILUS_WEAPON_ADAPTER_BLUEPRINT =
            ITEMS.register("exilus_weapon_adapter_blueprint", () -> new Item(new Item.Properties()));
    public static final DeferredHolder<Item, Item> UPGRADE_FRAGMENT =
            ITEMS.register("upgrade_fragment", () -> new Item(new Item.Properties()));
    public static final DeferredHolder<Item, Item> CAPACITY_CORE_FRAGMENT =
            ITEMS.register("capacity_core_fragment", () -> new Item(new Item.Properties()));
    public static final DeferredHolder<Item, Item> EXILUS_FRAGMENT =
            ITEMS.register("exilus_fragment", () -> new Item(new Item.Properties()));
    public static final DeferredHolder<Item, Item> ALLOY_PLATE =
            ITEMS.register("alloy_plate", () -> new Item(new Item.Properties()));
    public static final DeferredHolder<Item, Item> ARGON_CRYSTAL =
            ITEMS.register("argon_crystal", () -> new Item(new Item.Properties()));
    public static final DeferredHolder<Item, Item> CIRCUITS =
            ITEMS.register("circuits", () -> new Item(new Item.Properties()));
    public static final DeferredHolder<Item, Item> CONTROL_MODULE =
            ITEMS.register("control_module", () -> new Item(new Item.Properties()));
    public static final DeferredHolder<Item, Item> DETONITE_AMPULE =
            ITEMS.register("detonite_ampule", () -> new Item(new Item.Properties()));
    public static final DeferredHolder<Item, Item> ENTRATI_LANTHORN =
            ITEMS.register("entrati_lanthorn", () -> new Item(new Item.Properties()));
    public static final DeferredHolder<Item, Item> FERRITE =
            ITEMS.register("ferrite", () -> new Item(new Item.Properties()));
    public static final DeferredHolder<Item, Item> FIELDRON_SAMPLE =
            ITEMS.register("fieldron_sample", () -> new Item(new Item.Properties()));
    public static final DeferredHolder<Item, Item> GALLIUM =
            ITEMS.register("gallium", () -> new Item(new Item.Properties()));
    public static final DeferredHolder<Item, Item> HEXENON =
            ITEMS.register("hexenon", () -> new Item(new Item.Properties()));
    public static final DeferredHolder<Item, Item> MORPHICS =
            ITEMS.register("morphics", () -> new Item(new Item.Properties()));
    public static final DeferredHolder<Item, Item> MUTAGEN_SAMPLE =
            ITEMS.register("mutagen_sample", () -> new Item(new Item.Properties()));
    public static final DeferredHolder<Item, Item> NANO_SPORES =
            ITEMS.register("nano_spores", () -> new Item(new Item.Properties()));
    public static final DeferredHolder<Item, Item> NEURAL_SENSORS =
            ITEMS.register("neural_sensors", () -> new Item(new Item.Properties()));
    public static final DeferredHolder<Item, Item> NEURODES =
            ITEMS.register("neurodes", () -> new Item(new Item.Properties()));
    public static final DeferredHolder<Item, Item> OROKIN_CELL =
            ITEMS.register("orokin_cell", () -> new Item(new Item.Properties()));
    public static final DeferredHolder<Item, Item> PLASTIDS =
            ITEMS.register("plastids", () -> new Item(new Item.Properties()));
    public static final DeferredHolder<Item, Item> POLYMER_BUNDLE =
            ITEMS.register("polymer_bundle", () -> new Item(new Item.Properties()));
    public static final DeferredHolder<Item, Item> RUBEDO =
            ITEMS.register("rubedo", () -> new Item(new Item.Properties()));
    public static final DeferredHolder<Item, Item> SALVAGE =
            ITEMS.register("salvage", () -> new Item(new Item.Properties()));
    public static final DeferredHolder<Item, Item> VOIDGEL_ORB =
            ITEMS.register("voidgel_orb", () -> new Item(new Item.Properties()));
    public static final DeferredHolder<Item, Item> ENERGY_CRYSTAL =
            ITEMS.register("energy_crystal", () -> new Item(new Item.Properties()));
    public static final DeferredHolder<Item, Item> VOID_RESIDUE =
            ITEMS.register("void_residue", () -> new Item(new Item.Properties()));
    public static final DeferredHolder<Item, Item> AIR_SUPPLY_CAPSULE =
            ITEMS.register("air_supply_capsule", () -> new Item(new Item.Properties()));
    /**
     * Mod items stack to one, so two mod stacks never merge even when their data is equal. Riven
     * items keep the full 64.
     */
    public static final DeferredHolder<Item, ArsenalModItem> ARSENAL_MOD =
            ITEMS.register("arsenal_mod", () -> new ArsenalModItem(new Item.Properties().stacksTo(1)));
    public static final DeferredHolder<Item, RivenModItem> RIVEN_MOD =
            ITEMS.register("riven_mod", () -> new RivenModItem(new Item.Properties().stacksTo(64)));
    public static final DeferredHolder<Item, Item> KUVA =
            ITEMS.register("kuva", () -> new Item(new Item.Properties()));
    public static final DeferredHolder<Item, Item> RIVEN_SLIVER =
            ITEMS.register("riven_sliver", () -> new Item(new Item.Properties()));

    /**
     * The tab is built lazily when the creative tab registry fires. It sits in the top row at
     * column 0, is titled by the itemGroup.arsenal_station translation key, and uses the station
     * block item as its icon, which is created on demand.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> ARSENAL_TAB =
            CREATIVE_TABS.register("arsenal_station", () -> CreativeModeTab.builder(CreativeModeTab.Row.TOP, 0)
                    .title(Component.translatable("itemGroup.arsenal_station"))
                    .icon(() -> new ItemStack(ARSENAL_STATION_ITEM.get()))
                    .displayItems((displayContext, output) -> {
                        output.accept(ARSENAL_STATION_ITEM.get());
                        output.accept(CAPACITY_CORE.get());
                        output.accept(CAPACITY_CORE_BLUEPRINT.get());
                        output.accept(FORMA.get());
                        output.accept(FORMA_BLUEPRINT.get());
                        output.accept(EXILUS_FRAME_ADAPTER.get());
                        output.accept(EXILUS_FRAME_ADAPTER_BLUEPRINT.get());
                        output.accept(EXILUS_WEAPON_ADAPTER.get());
                        output.accept(EXILUS_WEAPON_ADAPTER_BLUEPRINT.get());
                        output.accept(UPGRADE_FRAGMENT.get());
                        output.accept(CAPACITY_CORE_FRAGMENT.get());
                        output.accept(EXILUS_FRAGMENT.get());
                        output.accept(ALLOY_PLATE.get());
                        output.accept(ARGON_CRYSTAL.get());
                        output.accept(CIRCUITS.get());
                        output.accept(CONTROL_MODULE.get());
                        output.accept(DETONITE_AMPULE.get());
                        output.accept(ENTRATI_LANTHORN.get());
                        output.accept(FERRITE.get());
                        output.accept(FIELDRON_SAMPLE.get());
                        output.accept(GALLIUM.get());
                        output.accept(HEXENON.get());
                        output.accept(MORPHICS.get());
                        output.accept(MUTAGEN_SAMPLE.get());
                        output.accept(NANO_SPORES.get());
                        output.accept(NEURAL_SENSORS.get());
                        output.accept(NEURODES.get());
                        output.accept(OROKIN_CELL.get());
                        output.accept(PLASTIDS.get());
                        output.accept(POLYMER_BUNDLE.get());
                        output.accept(RUBEDO.get());
                        output.accept(SALVAGE.get());
                        output.accept(VOIDGEL_ORB.get());
                        output.accept(ENERGY_CRYSTAL.get());
                        output.accept(VOID_RESIDUE.get());
                        output.accept(KUVA.get());
                        output.accept(RIVEN_SLIVER.get());
                        // Adds one riven stack for each RivenWeaponType value, built by the
                        // indistinct factory with argument 1, so adding an enum constant adds a
                        // tab entry without changing this code.
                        for (RivenWeaponType type : RivenWeaponType.values()) {
                            output.accept(RivenModItem.indistinct(type, 1));
                        }
                        // Each mod definition contributes one stack per rank, from 0 through
                        // maxRank inclusive. For example, a definition with maxRank 3 gives four
                        // entries (ranks 0, 1, 2, 3), and a negative maxRank gives none.
                        for (ModDefinition definition : ArsenalModDefinitions.all()) {
                            for (int rank = 0; rank <= definition.maxRank(); rank++) {
                                output.accept(ArsenalModItem.stack(definition, rank));
                            }
                        }
                    })
                    .build());

    /**
     * Weapon data is a raw CompoundTag stored on item stacks. The persistent codec saves it with
     * the stack, and the stream codec sends it to clients, so the client sees the same tag the
     * server wrote.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<CompoundTag>> WEAPON_DATA =
            COMPONENTS.register("weapon_data", () -> DataComponentType.<CompoundTag>builder()
                    .persistent(CompoundTag.CODEC)
                    .networkSynchronized(ByteBufCodecs.COMPOUND_TAG)
                    .build());
    /**
     * Mod data uses the same save and sync setup as weapon data but is a separate component type,
     * so a stack can carry either one or both without the two clashing.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<CompoundTag>> MOD_DATA =
            COMPONENTS.register("mod_data", () -> DataComponentType.<CompoundTag>builder()
                    .persistent(CompoundTag.CODEC)
                    .networkSynchronized(ByteBufCodecs.COMPOUND_TAG)
                    .build());

    /**
     * Frame data is a CompoundTag attachment created on first access from
     * ArsenalData.defaultFrameData and saved through the tag codec. Because of copyOnDeath, it
     * carries over to the new player entity when a player dies and respawns.
     */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<CompoundTag>> FRAME_DATA =
            ATTACHMENTS.register("frame_data", () -> AttachmentType.<CompoundTag>builder(ArsenalData::defaultFrameData)
                    .serialize(CompoundTag.CODEC)
                    .copyOnDeath()
                    .build());
    /**
     * Star map data follows the same pattern as frame data and differs only in the factory that
     * builds the default tag.
     */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<CompoundTag>> STAR_MAP_DATA =
            ATTACHMENTS.register("star_map_data", () -> AttachmentType.<CompoundTag>builder(StarMapPlayerData::createDefault)
                    .serialize(CompoundTag.CODEC)
                    .copyOnDeath()
                    .build());
    /**
     * Syndicate data also uses copyOnDeath, so its tag is kept across a player's death and
     * respawn.
     */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<CompoundTag>> SYNDICATE_DATA =
            ATTACHMENTS.register("syndicate_data", () -> AttachmentType.<CompoundTag>builder(SyndicatePlayerData::createDefault)
                    .serialize(CompoundTag.CODEC)
                    .copyOnDeath()
                    .build());
    /**
     * Inventory data also survives death through copyOnDeath, so whatever ArsenalInventory stores
     * in this tag is kept across respawn.
     */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<CompoundTag>> INVENTORY_DATA =
            ATTACHMENTS.register("inventory_data", () -> AttachmentType.<CompoundTag>builder(ArsenalInventory::createDefault)
                    .serialize(CompoundTag.CODEC)
                    .copyOnDeath()
                    .build());

    /**
     * The private constructor means only the static holders and the register entry point live
     * here.
     */
    private ArsenalRegistries() {
    }

    /**
     * Call this once from the mod constructor with the mod event bus, because a DeferredRegister
     * throws if it is registered to a bus a second time. The call order below only subscribes
     * listeners; the game, not this method, decides the order in which registries fire.
     */
    public static void register(IEventBus bus) {
        BLOCKS.register(bus);
        ITEMS.register(bus);
        CREATIVE_TABS.register(bus);
        COMPONENTS.register(bus);
        ATTACHMENTS.register(bus);
        // Calling this method also attaches the particle register. Calling
        // ArsenalParticles.register separately as well would register that register twice.
        ArsenalParticles.register(bus);
    }
}
