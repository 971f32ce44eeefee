/*
 * Pushes a player's frame stats into vanilla attributes on the server. apply sets max health with
 * a transient additive modifier sized so the total equals the computed stat, removes this code's
 * armor modifier, refreshes the sprint bonus and lowers current health to the new maximum. tick
 * only refreshes the sprint bonus, because that bonus depends on whether the player is sprinting
 * right now. Modifier ids are fixed names under the arsenal_station namespace, so each refresh
 * replaces the earlier modifier instead of adding another.
 */
package dev.denis1888.arsenalstation.stats.arsenal;

import dev.denis1888.arsenalstation.ArsenalStationMod;
import dev.denis1888.arsenalstation.data.arsenal.ArsenalData;

import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;

public final class FrameAttributeApplier {
    private static final double EPSILON = 1.0E-6D;

    private FrameAttributeApplier() {
    }

    public static void apply(Player player) {
        if (player == null || player.level().isClientSide()) {
            return;
        }

        CompoundTag data = ArsenalData.getFrameData(player);

        // The floor of 1 keeps the target maximum health positive.
        applyTarget(player, Attributes.MAX_HEALTH, "health", Math.max(1.0D, ArsenalStatCalculator.frameStatValue(player, data, "health")));
        AttributeInstance armor = player.getAttribute(Attributes.ARMOR);
        if (armor != null) {
            // The armor modifier is only removed here; no frame armor modifier is added back.
            armor.removeModifier(modifierId("armor"));
        }
        updateSprintSpeed(player, data);

        // Runs after the maximum is updated, so a lowered maximum also cuts current health down to
        // it.
        if (player.getHealth() > player.getMaxHealth()) {
            player.setHealth(player.getMaxHealth());
        }
        ArsenalStationMod.LOGGER.debug("Applied Arsenal frame attributes for {}", player.getScoreboardName());
    }

    public static void tick(Player player) {
        if (player == null || player.level().isClientSide()) {
            return;
        }
        updateSprintSpeed(player, ArsenalData.getFrameData(player));
    }

    private static void updateSprintSpeed(Player player, CompoundTag data) {
        AttributeInstance speed = player.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed == null) {
            return;
        }
        ResourceLocation id = modifierId("sprint_speed");
        // The modifier is removed on every call, so the bonus disappears on the first refresh
        // after the player stops sprinting.
        speed.removeModifier(id);
        if (!player.isSprinting()) {
            return;
        }
        // movement_speed is read as a multiplier around 1.0: a value of 1.3 gives +0.3 of base
        // speed, the bonus is capped at +1.0, and values at or below 1 give nothing.
        double bonus = Math.max(0.0, ArsenalStatCalculator.frameStatValue(player, data, "movement_speed") - 1.0);
        if (bonus > EPSILON) {
            speed.addOrUpdateTransientModifier(new AttributeModifier(id, Math.min(1.0, bonus), AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
        }
    }

    private static void applyTarget(Player player, Holder<Attribute> attribute, String name, double targetValue) {
        if (attribute == null) {
            return;
        }
        AttributeInstance instance = player.getAttribute(attribute);
        if (instance == null) {
            return;
        }

        ResourceLocation id = modifierId(name);
        // The modifier is set to the gap between target and base: with base 20 and target 26 it
        // adds 6.
        instance.removeModifier(id);
        double baseValue = instance.getBaseValue();
        replaceModifier(instance, id, targetValue - baseValue);
    }

    private static ResourceLocation modifierId(String name) {
        return ResourceLocation.fromNamespaceAndPath("arsenal_station", "frame_" + name);
    }

    private static void replaceModifier(AttributeInstance instance, ResourceLocation id, double amount) {
        // Near-zero amounts add nothing; since the old modifier was already removed, a target
        // equal to the base leaves no modifier at all.
        if (Math.abs(amount) <= EPSILON) {
            return;
        }
        instance.addOrUpdateTransientModifier(new AttributeModifier(id, amount, AttributeModifier.Operation.ADD_VALUE));
    }
}
