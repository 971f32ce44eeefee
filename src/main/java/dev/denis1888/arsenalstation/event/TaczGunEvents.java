/*
 * Rewrites the damage of a hit dealt with a TACZ gun using the weapon's Arsenal data, then rolls
 * status effects on the target. The gun is taken from the damage source, or from the attacker's
 * main hand if the source has none; pistols count as secondary and other guns as primary. The
 * amount is scaled in a fixed order: damage profile, multishot, faction, a bonus per active
 * status, critical tier, then armor. The same multishot count sets how many status rolls are made.
 */
package dev.denis1888.arsenalstation.event;

import dev.denis1888.arsenalstation.compat.tacz.TaczArsenalStats;
import dev.denis1888.arsenalstation.compat.tacz.TaczCompat;
import dev.denis1888.arsenalstation.data.arsenal.ArsenalCategory;
import dev.denis1888.arsenalstation.data.arsenal.ArsenalData;
import dev.denis1888.arsenalstation.stats.arsenal.ArsenalDamageCalculator;
import dev.denis1888.arsenalstation.stats.arsenal.ArsenalDamageType;
import dev.denis1888.arsenalstation.stats.arsenal.ArsenalFaction;
import dev.denis1888.arsenalstation.stats.arsenal.ArsenalStatCalculator;
import dev.denis1888.arsenalstation.stats.arsenal.CombatConditionTracker;
import dev.denis1888.arsenalstation.stats.arsenal.DamageProfile;
import dev.denis1888.arsenalstation.stats.arsenal.DamageSnapshot;
import dev.denis1888.arsenalstation.stats.arsenal.StatusEffectController;
import dev.denis1888.arsenalstation.stats.arsenal.StatusRoller;

import java.util.Random;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

@EventBusSubscriber(modid = "arsenal_station")
public final class TaczGunEvents {
    private TaczGunEvents() {
    }

    /**
     * High priority makes this listener rewrite the amount before normal-priority listeners see
     * it.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onGunHurt(LivingIncomingDamageEvent event) {
        // Damage that StatusEffectController deals while applying a status is skipped, so status
        // damage does not go through this pipeline again.
        if (StatusEffectController.isApplyingStatusDamage()) {
            return;
        }
        if (!(event.getSource().getEntity() instanceof LivingEntity attacker) || attacker.level().isClientSide()) {
            return;
        }
        LivingEntity target = event.getEntity();
        ItemStack stack = event.getSource().getWeaponItem();
        // When the source's weapon item is missing or is not a gun, the attacker's main-hand item
        // is checked instead.
        if (stack == null || stack.isEmpty() || !TaczCompat.isGun(stack)) {
            stack = attacker.getMainHandItem();
        }
        if (!TaczCompat.isGun(stack)) {
            return;
        }
        ArsenalCategory category = TaczCompat.isPistol(stack) ? ArsenalCategory.SECONDARY : ArsenalCategory.PRIMARY;
        CompoundTag data = ArsenalData.getWeaponData(stack);
        double baseDamage = event.getAmount();
        DamageProfile profile = ArsenalStatCalculator.weaponDamageProfile(baseDamage, data, category);
        // A local Random seeded from the attacker's random source provides the crit and status
        // rolls for this hit.
        var random = new Random(attacker.getRandom().nextLong());
        double total = profile.total();
        int multishot = TaczArsenalStats.multishotCount(attacker, stack, 1);
        total *= multishot;
        ArsenalFaction faction = ArsenalFaction.classify(target);
        double factionBonus = ArsenalStatCalculator.factionDamageBonus(data, category, faction);
        total *= 1.0 + factionBonus;
        // The conditional bonus scales with the number of distinct statuses on the target. A bonus
        // of 0.1 against 3 statuses multiplies total by 1.3, and with no statuses total is
        // unchanged.
        total *= 1.0 + CombatConditionTracker.conditionalBonus(attacker, target, data, category, "direct_status_damage")
                * StatusEffectController.uniqueStatusCount(target);
        // Base crit chance is 0.1 and base crit multiplier is 2.0, each scaled by installed stat
        // bonuses. For example, a critical_damage bonus of 0.5 gives 2.0 * 1.5 = 3.0.
        double critChance = 0.1 * (1.0 + ArsenalStatCalculator.installedStatBonus(data, category, "critical_chance"));
        double critMultiplier = 2.0 * (1.0 + ArsenalStatCalculator.installedStatBonus(data, category, "critical_damage"));
        int tier = ArsenalDamageCalculator.rollCritTier(critChance, random);
        double critFactor = ArsenalDamageCalculator.critMultiplier(tier, critMultiplier);
        // Cold's crit bonus is added only when the hit actually crits, meaning the tier is above
        // 0.
        if (tier > 0) critFactor += StatusEffectController.coldCritMultiplierBonus(target);
        total *= critFactor;
        // Armor reduction applies only while the target has no absorption left.
        if (target.getAbsorptionAmount() <= 0.0f) {
            total = ArsenalDamageCalculator.applyArmor(total, StatusEffectController.effectiveArmor(target));
        }
        // Total is clamped at zero before the cast to float.
        event.setAmount((float) Math.max(0.0, total));
        double statusChance = 0.1 * (1.0 + ArsenalStatCalculator.installedStatBonus(data, category, "status_chance"));
        // The target scales its incoming status chance. For example, a multiplier of 1.5 turns a
        // chance of 0.12 into 0.18.
        statusChance *= StatusEffectController.statusChanceTakenMultiplier(target);
        var snapshot = snapshot(baseDamage, data, category, factionBonus, critFactor, multishot);
        // Status rolls repeat once per multishot shot, all with the same profile, chance and
        // random stream, so two shots allow up to twice as many applied statuses.
        for (int shot = 0; shot < multishot; shot++) {
            for (ArsenalDamageType type : StatusRoller.roll(profile, statusChance, random)) {
                StatusEffectController.apply(target, type, attacker, snapshot);
            }
        }
    }

    /**
     * Packs the modifiers that status effects use into a DamageSnapshot. The critMultiplier
     * parameter receives this hit's resolved crit factor, not the raw multiplier, and status
     * duration is stored as 1 plus its bonus.
     */
    private static DamageSnapshot snapshot(double base, CompoundTag data, ArsenalCategory category,
                                           double factionBonus, double critMultiplier, double multishot) {
        return new DamageSnapshot(
                base,
                ArsenalStatCalculator.installedStatBonus(data, category, "base_damage"),
                factionBonus,
                ArsenalStatCalculator.installedElementalBonus(data, category, ArsenalDamageType.HEAT),
                ArsenalStatCalculator.installedElementalBonus(data, category, ArsenalDamageType.ELECTRICITY),
                ArsenalStatCalculator.installedElementalBonus(data, category, ArsenalDamageType.TOXIN),
                ArsenalStatCalculator.installedStatBonus(data, category, "status_damage"),
                critMultiplier,
                1.0,
                1.0,
                multishot,
                1.0 + ArsenalStatCalculator.installedStatBonus(data, category, "status_duration"));
    }
}
