// Stand-in for Minecraft's EquipmentSlotGroup: a plain replacement written from the mod's calls.
package net.minecraft.world.entity;

public enum EquipmentSlotGroup {
    ANY, MAINHAND, OFFHAND, HAND, ARMOR
}
