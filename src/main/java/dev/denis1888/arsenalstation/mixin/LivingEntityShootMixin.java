/*
 * Mixin that replaces the shoot cooldown only while the held gun is in burst mode. It reads the
 * current gun and last shot time from the shadowed shooter data and the burst minimum interval
 * from the gun index. It scales that interval with TaczArsenalStats.fireRateInterval and returns
 * the remaining wait. Guns in other modes fall through to the original method.
 */
package dev.denis1888.arsenalstation.mixin;

import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.api.item.gun.FireMode;
import com.tacz.guns.entity.shooter.LivingEntityShoot;
import com.tacz.guns.entity.shooter.ShooterDataHolder;
import com.tacz.guns.resource.index.CommonGunIndex;
import com.tacz.guns.resource.pojo.data.gun.BurstData;

import dev.denis1888.arsenalstation.compat.tacz.TaczArsenalStats;

import java.util.Optional;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * For guns in burst mode, computes the shoot cooldown from the burst minimum interval
 * scaled by the shooter's fire-rate stats; returns -1 when the gun index or burst data is missing.
 */
@Mixin(value = LivingEntityShoot.class, remap = false)
public abstract class LivingEntityShootMixin {

    /**
     * Shadowed so the stat lookup can use the entity that owns this shooter.
     */
    @Shadow
    @Final
    private LivingEntity shooter;

    /**
     * Shadowed to reach the current gun supplier and the last shoot timestamp.
     */
    @Shadow
    @Final
    private ShooterDataHolder data;

    @Inject(method = "getShootCoolDown(J)J", at = @At("HEAD"), cancellable = true, remap = false)
    private void arsenalStation$getBurstShootCoolDown(long timestamp, CallbackInfoReturnable<Long> cir) {
        var gunSupplier = data.currentGunItem;
        // Returning without setting cir lets the original method run, because a HEAD injection
        // only skips it once a value is set.
        if (gunSupplier == null) return;

        ItemStack stack = gunSupplier.get();
        IGun gun = IGun.getIGunOrNull(stack);
        // A null gun or any mode other than BURST also falls through to the unmodified cooldown.
        if (gun == null || gun.getFireMode(stack) != FireMode.BURST) return;

        Optional<CommonGunIndex> index = TimelessAPI.getCommonGunIndex(gun.getGunId(stack));
        if (index.isEmpty()) {
            // A missing gun index or missing burst data yields -1 and skips the original method.
            cir.setReturnValue(-1L);
            return;
        }

        BurstData burstData = index.get().getGunData().getBurstData();
        if (burstData == null) {
            cir.setReturnValue(-1L);
            return;
        }

        long elapsed = timestamp - data.shootTimestamp;
        // The minimum interval is multiplied by 1000 and truncated, so 0.125 becomes 125; with a
        // scaled interval of 125 and 100 elapsed, the result below is max(125 - 100 - 5, 0) = 20.
        long minInterval = (long) (burstData.getMinInterval() * 1000.0);
        long interval = TaczArsenalStats.fireRateInterval(shooter, stack, minInterval);
        // 5 ms of slack before the next burst may start
        cir.setReturnValue(Math.max(interval - elapsed - 5L, 0L));
    }
}
