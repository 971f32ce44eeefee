// Stand-in for TACZ's mod class: registers the one gun item and the gun data component.
package com.tacz.guns;

import com.tacz.guns.item.ModernKineticGunItem;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

@Mod(GunMod.MOD_ID)
public final class GunMod {
    public static final String MOD_ID = "tacz";

    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(Registries.ITEM, MOD_ID);
    private static final DeferredRegister<DataComponentType<?>> COMPONENTS =
            DeferredRegister.create(Registries.DATA_COMPONENT_TYPE, MOD_ID);

    public static final DeferredHolder<Item, ModernKineticGunItem> MODERN_KINETIC_GUN =
            ITEMS.register("modern_kinetic_gun", ModernKineticGunItem::new);
    // The gun's own data on its stack: "GunId" and "GunFireMode".
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<CompoundTag>> GUN_DATA =
            COMPONENTS.register("gun_data", () -> DataComponentType.<CompoundTag>builder()
                    .persistent(CompoundTag.CODEC)
                    .networkSynchronized(ByteBufCodecs.COMPOUND_TAG)
                    .build());

    /**
     * Only these two registers are attached to the mod bus, where TACZ's own mod class registers
     * many more.
     */
    public GunMod(IEventBus modEventBus, ModContainer modContainer) {
        ITEMS.register(modEventBus);
        COMPONENTS.register(modEventBus);
    }
}
