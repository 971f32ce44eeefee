/*
 * Turns installed arsenal stats into gun numbers: projectiles per shot, ticks between shots, and
 * whole-number rolls of expected values. Multishot and fire rate both read the weapon's arsenal
 * data and treat it as SECONDARY if it is a pistol and PRIMARY otherwise, then ask
 * ArsenalStatCalculator for the bonus. Multishot also adds the conditional bonus from
 * CombatConditionTracker, while fire rate uses only the installed bonus. Multipliers are clamped
 * to at least 0.05, so a large negative bonus cannot zero or invert the result.
 */
package dev.denis1888.arsenalstation.compat.tacz;

import dev.denis1888.arsenalstation.data.arsenal.ArsenalCategory;
import dev.denis1888.arsenalstation.data.arsenal.ArsenalData;
import dev.denis1888.arsenalstation.stats.arsenal.ArsenalStatCalculator;
import dev.denis1888.arsenalstation.stats.arsenal.CombatConditionTracker;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.item.ItemStack;

public final class TaczArsenalStats {
    private TaczArsenalStats() {}

    public static double value(LivingEntity entity, ItemStack stack, Attribute attribute) {
        if (attribute == null) {
            return 0.0;
        }
        AttributeInstance instance = entity == null
            ? null
            : entity.getAttribute(BuiltInRegistries.ATTRIBUTE.wrapAsHolder(attribute));
        // With no entity, or no such attribute on it, the attribute's default value is returned
        // instead.
        return instance == null ? attribute.getDefaultValue() : instance.getValue();
    }

    public static int multishotCount(LivingEntity shooter, ItemStack weapon, int baseProjectiles) {
        // Zero or negative input returns 0 before any weapon data is read.
        if (baseProjectiles <= 0) {
            return 0;
        }
        ArsenalCategory category = TaczCompat.isPistol(weapon) ? ArsenalCategory.SECONDARY : ArsenalCategory.PRIMARY;
        CompoundTag weaponData = ArsenalData.getWeaponData(weapon);
        double multiplier = 1.0D + ArsenalStatCalculator.installedStatBonus(weaponData, category, "multishot")
            + CombatConditionTracker.conditionalBonus(shooter, null, weaponData, category, "multishot");
        // Example: 3 base projectiles with a +0.5 bonus gives exact 4.5, so count 4 with a 50%
        // chance of a fifth. With a null shooter, no extra roll is made.
        double exact = baseProjectiles * Math.max(0.05D, multiplier);
        int count = (int) Math.floor(exact);
        // The fractional part becomes the chance of one extra projectile.
        if (shooter != null && shooter.getRandom().nextDouble() < exact - count) {
            count++;
        }
        return Math.max(0, count);
    }

    public static long fireRateInterval(LivingEntity shooter, ItemStack weapon, long baseInterval) {
        // An interval of 0 or 1 tick is returned unchanged, since it cannot get shorter.
        if (baseInterval <= 1L) {
            return baseInterval;
        }
        ArsenalCategory category = TaczCompat.isPistol(weapon) ? ArsenalCategory.SECONDARY : ArsenalCategory.PRIMARY;
        CompoundTag weaponData = ArsenalData.getWeaponData(weapon);
        double bonus = ArsenalStatCalculator.installedStatBonus(weaponData, category, "fire_rate");
        double multiplier = Math.max(0.05D, 1.0D + bonus);
        // Dividing shortens the interval: a base of 10 ticks with +25% fire rate gives 10 / 1.25 =
        // 8. The result never drops below 1 tick.
        return Math.max(1L, Math.round(baseInterval / multiplier));
    }

    public static int wholeRoll(RandomSource random, double expectedValue) {
        // Example: 2.3 gives 2 plus a 30% chance of 3. A negative expected value gives whole 0 and
        // a negative fraction, which nextDouble never beats, so the result is 0.
        int whole = (int) Math.floor(Math.max(0.0D, expectedValue));
        return whole + (random.nextDouble() < expectedValue - whole ? 1 : 0);
    }
}
