/*
 * Mixin into the gun data class that post-processes the shot interval: after the original method
 * has computed its value, the handler hands that value, the shooter and the gun stack to
 * TaczArsenalStats.fireRateInterval and returns the result instead.
 */
package dev.denis1888.arsenalstation.mixin;

import com.tacz.guns.api.item.gun.FireMode;
import com.tacz.guns.resource.pojo.data.gun.GunData;

import dev.denis1888.arsenalstation.compat.tacz.TaczArsenalStats;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Applies the shooter's fire-rate stats to the interval returned by
 * {@code GunData.getShootInterval}.
 */
@Mixin(value = GunData.class, remap = false)
public abstract class GunDataMixin {

    /**
     * Injecting at RETURN with cancellable lets the handler read the already computed interval
     * from cir and replace it; fireMode is taken only to match the target signature.
     */
    @Inject(method = "getShootInterval", at = @At("RETURN"),
            cancellable = true, remap = false)
    private void arsenalStation$getShootInterval(LivingEntity shooter, FireMode fireMode,
                                                 ItemStack stack,
                                                 CallbackInfoReturnable<Long> cir) {
        cir.setReturnValue(TaczArsenalStats.fireRateInterval(shooter, stack, cir.getReturnValue()));
    }
}
