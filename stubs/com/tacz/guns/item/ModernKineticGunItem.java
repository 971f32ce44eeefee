// Stand-in for TACZ's ModernKineticGunItem: a plain replacement written from the mod's calls.
package com.tacz.guns.item;

import com.tacz.guns.GunMod;
import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.api.item.gun.FireMode;
import com.tacz.guns.entity.shooter.ShooterDataHolder;
import com.tacz.guns.resource.index.CommonGunIndex;

import java.util.List;
import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class ModernKineticGunItem extends Item implements IGun {
    public static final ResourceLocation EMPTY_GUN_ID = ResourceLocation.fromNamespaceAndPath("tacz", "empty");
    private static final String GUN_ID_TAG = "GunId";
    private static final String FIRE_MODE_TAG = "GunFireMode";

    public ModernKineticGunItem() {
        super(new Item.Properties().stacksTo(1));
    }

    // Stand-in helper for the launcher's give: a gun stack for a gun id of the gun-data file, or EMPTY if unknown.
    public static ItemStack makeGun(String gunId) {
        ResourceLocation id = ResourceLocation.tryParse(gunId);
        Optional<CommonGunIndex> index = TimelessAPI.getCommonGunIndex(id);
        if (index.isEmpty()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = new ItemStack(GunMod.MODERN_KINETIC_GUN.get());
        ModernKineticGunItem gun = (ModernKineticGunItem) stack.getItem();
        gun.setGunId(stack, id);
        List<FireMode> modes = index.get().getGunData().getFireModeSet();
        gun.setFireMode(stack, modes.isEmpty() ? FireMode.UNKNOWN : modes.getFirst());
        return stack;
    }

    @Override
    public ResourceLocation getGunId(ItemStack stack) {
        String value = gunTag(stack).getString(GUN_ID_TAG);
        ResourceLocation id = value.isEmpty() ? null : ResourceLocation.tryParse(value);
        return id == null ? EMPTY_GUN_ID : id;
    }

    @Override
    public void setGunId(ItemStack stack, ResourceLocation gunId) {
        CompoundTag tag = gunTag(stack);
        tag.putString(GUN_ID_TAG, gunId.toString());
        stack.set(GunMod.GUN_DATA.get(), tag);
    }

    @Override
    public FireMode getFireMode(ItemStack stack) {
        String value = gunTag(stack).getString(FIRE_MODE_TAG);
        if (!value.isEmpty()) {
            try {
                return FireMode.valueOf(value);
            } catch (IllegalArgumentException ignored) {
                return FireMode.UNKNOWN;
            }
        }
        List<FireMode> modes = TimelessAPI.getCommonGunIndex(getGunId(stack))
                .map(index -> index.getGunData().getFireModeSet()).orElse(List.of());
        return modes.isEmpty() ? FireMode.UNKNOWN : modes.getFirst();
    }

    @Override
    public void setFireMode(ItemStack stack, FireMode fireMode) {
        CompoundTag tag = gunTag(stack);
        tag.putString(FIRE_MODE_TAG, fireMode.name());
        stack.set(GunMod.GUN_DATA.get(), tag);
    }

    // A gun property as the shot uses it (the mod's mixin adjusts the result); the stand-in has no attachments.
    public <T> T modifyProperty(ShooterDataHolder dataHolder, ItemStack gunItem, LivingEntity shooter,
                                String propertyName, String nbtTag, Class<T> type, T defaultValue) {
        return defaultValue;
    }

    @Override
    public Component getName(ItemStack stack) {
        // The index name is shown as literal text here, where TACZ treats a gun's name as a
        // translation key.
        return TimelessAPI.getCommonGunIndex(getGunId(stack))
                .<Component>map(index -> Component.literal(index.getName()))
                .orElseGet(() -> super.getName(stack));
    }

    private static CompoundTag gunTag(ItemStack stack) {
        CompoundTag tag = stack.getOrDefault(GunMod.GUN_DATA.get(), null);
        return tag == null ? new CompoundTag() : tag.copy();
    }
}
