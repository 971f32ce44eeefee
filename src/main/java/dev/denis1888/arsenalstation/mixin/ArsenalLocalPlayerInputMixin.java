/*
 * While the arsenal camera is active, this pins the local player in place by clearing sprint,
 * sneak, elytra gliding, velocity and every movement key at both ends of each aiStep.
 */
package dev.denis1888.arsenalstation.mixin;

import dev.denis1888.arsenalstation.client.gui.arsenal.ArsenalCameraState;

import net.minecraft.client.player.LocalPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LocalPlayer.class)
public abstract class ArsenalLocalPlayerInputMixin {
    @Inject(method = "aiStep", at = @At("HEAD"))
    private void arsenalstation$freezeInputBeforeMove(CallbackInfo ci) {
        arsenalstation$freezeMovement();
    }

    /**
     * Running again at TAIL clears anything the step itself set, so the player leaves each tick
     * with no motion and no pressed keys.
     */
    @Inject(method = "aiStep", at = @At("TAIL"))
    private void arsenalstation$freezeInputAfterMove(CallbackInfo ci) {
        arsenalstation$freezeMovement();
    }

    @Unique
    private void arsenalstation$freezeMovement() {
        if (!ArsenalCameraState.active()) {
            return;
        }
        LocalPlayer player = (LocalPlayer) (Object) this;
        player.setSprinting(false);
        player.setShiftKeyDown(false);
        player.stopFallFlying();
        player.setDeltaMovement(0.0D, 0.0D, 0.0D);
        // The input object can be null, so the key fields are cleared only when it exists; the
        // sprint, sneak, gliding and velocity resets above run either way.
        if (player.input != null) {
            player.input.leftImpulse = 0F;
            player.input.forwardImpulse = 0F;
            player.input.up = false;
            player.input.down = false;
            player.input.left = false;
            player.input.right = false;
            player.input.jumping = false;
            player.input.shiftKeyDown = false;
        }
    }
}
