/*
 * Scales incoming damage whose source entity is living. If the attacker's main-hand item is not a
 * melee weapon, only the radiation and damage-taken multipliers are applied. For melee weapons the
 * amount is rebuilt from the weapon's stored mod data in this order: damage profile total, faction
 * bonus, conditional combo bonus, crit, radiation, damage-taken and armor. The new amount is set,
 * then status effects are rolled and applied with a snapshot of the bonuses used for the hit. The
 * hit is recorded with CombatConditionTracker before any conditional bonus is read.
 */
package dev.denis1888.arsenalstation.event;

import dev.denis1888.arsenalstation.compat.ArsenalWeaponCompatibility;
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
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

@EventBusSubscriber(modid = "arsenal_station")
public final class ArsenalCombatEvents {
    private ArsenalCombatEvents() {
    }

    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        // Damage dealt while the status controller is applying status damage is left unscaled and
        // rolls no further statuses, which keeps that damage from re-entering this chain.
        if (StatusEffectController.isApplyingStatusDamage()) {
            return;
        }
        LivingEntity target = event.getEntity();
        // Damage without a living source entity is left unchanged.
        if (!(event.getSource().getEntity() instanceof LivingEntity attacker)) {
            return;
        }
        ItemStack weapon = attacker.getMainHandItem();
        // The check uses the main-hand item, whatever the damage source.
        if (!ArsenalWeaponCompatibility.isMelee(weapon)) {
            event.setAmount(event.getAmount()
                    * (float) StatusEffectController.radiationOutgoingMultiplier(attacker, target));
            event.setAmount(event.getAmount()
                    * (float) StatusEffectController.damageTakenMultiplier(target, false));
            return;
        }
        CompoundTag data = ArsenalData.getWeaponData(weapon);
        CombatConditionTracker.onMeleeHit(attacker);
        // The vanilla amount becomes the base that the weapon's damage profile scales.
        double baseDamage = event.getAmount();
        DamageProfile profile = ArsenalStatCalculator.weaponDamageProfile(
                baseDamage, data, ArsenalCategory.MELEE
        );
        double damage = profile.total();
        double factionBonus = ArsenalStatCalculator.factionDamageBonus(
                data, ArsenalCategory.MELEE, ArsenalFaction.classify(target));
        damage *= 1.0 + factionBonus;
        damage *= 1.0 + CombatConditionTracker.conditionalBonus(
                attacker, target, data, ArsenalCategory.MELEE, "melee_damage_per_status");
        // One seeded generator serves both the crit roll and the status rolls for this hit.
        Random random = new Random(attacker.getRandom().nextLong());
        // For example, a crit-chance bonus of 1.5 with no combo bonus gives 0.10 × 2.5 = 0.25.
        double critChance = 0.10 * (1.0 + ArsenalStatCalculator.installedStatBonus(
                data, ArsenalCategory.MELEE, "critical_chance")
                + CombatConditionTracker.conditionalBonus(attacker, target, data, ArsenalCategory.MELEE,
                "melee_combo_crit_chance"));
        // For example, a crit-damage bonus of 0.5 gives 2.0 × 1.5 = 3.0 before the tier is
        // applied.
        double critDamage = 2.0 * (1.0 + ArsenalStatCalculator.installedStatBonus(
                data, ArsenalCategory.MELEE, "critical_damage"));
        int critTier = ArsenalDamageCalculator.rollCritTier(critChance, random);
        double critMultiplier = ArsenalDamageCalculator.critMultiplier(critTier, critDamage);
        // The cold bonus is added only when a crit actually landed, so a non-crit keeps the plain
        // multiplier.
        if (critTier > 0) {
            critMultiplier += StatusEffectController.coldCritMultiplierBonus(target);
        }
        damage *= critMultiplier;
        damage *= StatusEffectController.radiationOutgoingMultiplier(attacker, target);
        damage *= StatusEffectController.damageTakenMultiplier(target, false);
        // Armor reduction is skipped while the target still has absorption.
        if (target.getAbsorptionAmount() <= 0) {
            damage = ArsenalDamageCalculator.applyArmor(
                    damage, StatusEffectController.effectiveArmor(target));
        }
        // Clamped so a negative result never becomes negative damage.
        event.setAmount((float) Math.max(0.0, damage));
        // For example, a status bonus of 0.9 and a combo bonus of 0.3 give 0.10 × 2.2 = 0.22,
        // which the target's taken multiplier then scales.
        double statusChance = 0.10 * (1.0 + ArsenalStatCalculator.installedStatBonus(
                data, ArsenalCategory.MELEE, "status_chance")
                + CombatConditionTracker.conditionalBonus(attacker, target, data, ArsenalCategory.MELEE,
                "melee_combo_status_chance"));
        statusChance *= StatusEffectController.statusChanceTakenMultiplier(target);
        // The snapshot records the final crit multiplier, including any cold bonus, so status
        // damage reuses this hit's values.
        DamageSnapshot snapshot = snapshot(
                baseDamage, data, ArsenalCategory.MELEE, factionBonus, critMultiplier
        );
        for (ArsenalDamageType status : StatusRoller.roll(profile, statusChance, random)) {
            StatusEffectController.apply(target, status, attacker, snapshot);
        }
    }


    /**
     * Collects the weapon's installed melee, elemental and status bonuses for later status damage.
     * Status duration is passed as 1 plus its bonus, so a bonus of 0.4 gives 1.4.
     */
    private static DamageSnapshot snapshot(
            double baseDamage, CompoundTag data, ArsenalCategory category, double factionBonus,
            double critMultiplier
    ) {
        return new DamageSnapshot(baseDamage,
                ArsenalStatCalculator.installedStatBonus(data, category, "melee_damage"),
                factionBonus,
                ArsenalStatCalculator.installedElementalBonus(data, category, ArsenalDamageType.HEAT),
                ArsenalStatCalculator.installedElementalBonus(data, category, ArsenalDamageType.ELECTRICITY),
                ArsenalStatCalculator.installedElementalBonus(
                        data, category, ArsenalDamageType.TOXIN),
                ArsenalStatCalculator.installedStatBonus(data, category, "status_damage"),
                critMultiplier, 1.0, 1.0, 1.0,
                1.0 + ArsenalStatCalculator.installedStatBonus(data, category, "status_duration"));
    }
}
