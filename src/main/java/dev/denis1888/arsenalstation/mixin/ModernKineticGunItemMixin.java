/*
 * Mixin that adjusts three gun properties after the original modifyProperty returns. It picks the
 * property by the nbt tag and the requested type. The bullet count goes through
 * TaczArsenalStats.multishotCount. The burst interval goes through fireRateInterval directly.
 * Rounds per minute are converted to an interval, scaled, and converted back. Any other tag is
 * left unchanged.
 */
package dev.denis1888.arsenalstation.mixin;

import com.tacz.guns.entity.shooter.ShooterDataHolder;
import com.tacz.guns.item.ModernKineticGunItem;

import dev.denis1888.arsenalstation.compat.tacz.TaczArsenalStats;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = ModernKineticGunItem.class, remap = false)
public abstract class ModernKineticGunItemMixin {

    /**
     * The three tags are matched against nbtTag exactly.
     */
    private static final String BULLET_AMOUNT = "bullet_amount";
    private static final String BURST_SHOOT_INTERVAL = "burst_shoot_interval";
    private static final String ROUNDS_PER_MINUTE = "rpm";

    @Inject(method = "modifyProperty", at = @At("RETURN"), cancellable = true, remap = false)
    private <T> void arsenalStation$modifyProperty(ShooterDataHolder dataHolder, ItemStack gunItem,
            LivingEntity shooter, String propertyName, String nbtTag, Class<T> type, T defaultValue,
            CallbackInfoReturnable<T> cir) {
        T value = cir.getReturnValue();
        // A null or empty input leaves the original value in place.
        if (shooter == null || gunItem == null || gunItem.isEmpty() || value == null) return;

        // Checking type as well as the value's class keeps type.cast from throwing.
        if (BULLET_AMOUNT.equals(nbtTag) && type == Integer.class && value instanceof Integer count) {
            cir.setReturnValue(type.cast(TaczArsenalStats.multishotCount(shooter, gunItem, count)));
        } else if (BURST_SHOOT_INTERVAL.equals(nbtTag) && type == Long.class && value instanceof Long interval) {
            cir.setReturnValue(type.cast(TaczArsenalStats.fireRateInterval(shooter, gunItem, interval)));
        } else if (ROUNDS_PER_MINUTE.equals(nbtTag) && type == Integer.class && value instanceof Integer rpm) {
            // For example, 600 rpm gives a 100 ms interval; if it is scaled to 80 ms, the new rate
            // is 60000 / 80 = 750 rpm.
            long baseInterval = rpm <= 0 ? Long.MAX_VALUE : 60_000L / rpm;
            long modifiedInterval = TaczArsenalStats.fireRateInterval(shooter, gunItem, baseInterval);
            // A non-positive interval keeps the original rpm and avoids dividing by zero; any
            // other result is clamped to the range 1 to Integer.MAX_VALUE.
            int modifiedRpm = modifiedInterval <= 0L
                    ? rpm
                    : (int) Math.max(1L, Math.min(Integer.MAX_VALUE, 60_000L / modifiedInterval));
            cir.setReturnValue(type.cast(modifiedRpm));
        }
    }
}
