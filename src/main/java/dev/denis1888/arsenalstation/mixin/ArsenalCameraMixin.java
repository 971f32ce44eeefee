/*
 * Replaces the vanilla camera pose with a shoulder-offset orbit around the viewed entity whenever
 * ArsenalCameraState reports active. The injection runs after Camera.setup has finished, so its
 * setRotation and setPosition calls overwrite whatever vanilla set for that frame.
 * ArsenalCameraPlacement.choose turns the stored yaw into a final yaw and distance, and uses
 * availableDistance to find how far the camera can sit at a given yaw before a block gets in the
 * way.
 */
package dev.denis1888.arsenalstation.mixin;

import dev.denis1888.arsenalstation.client.gui.arsenal.ArsenalCameraPlacement;
import dev.denis1888.arsenalstation.client.gui.arsenal.ArsenalCameraState;

import net.minecraft.client.Camera;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Camera.class)
public abstract class ArsenalCameraMixin {
    @Shadow protected abstract void setRotation(float yaw, float pitch);
    @Shadow protected abstract void setPosition(double x, double y, double z);

    @Inject(method = "setup", at = @At("TAIL"))
    private void arsenalstation$setupCamera(BlockGetter level, Entity entity, boolean detached, boolean mirrored, float partialTick, CallbackInfo ci) {
        if (!ArsenalCameraState.active() || entity == null) {
            return;
        }
        // Interpolating between the last-tick and current position by partialTick keeps the orbit
        // smooth between ticks; the focus sits 1.25 blocks above the entity's feet.
        double x = Mth.lerp(partialTick, entity.xo, entity.getX());
        double y = Mth.lerp(partialTick, entity.yo, entity.getY()) + 1.25D;
        double z = Mth.lerp(partialTick, entity.zo, entity.getZ());
        Vec3 focus = new Vec3(x, y, z);
        ArsenalCameraPlacement.Choice placement = ArsenalCameraPlacement.choose(
                ArsenalCameraState.yaw(),
                yaw -> availableDistance(level, entity, focus, (float) yaw));
        float yaw = placement.yaw() * ((float) Math.PI / 180F);
        // For yaw 0, orbit is (0, 0, 1) and side is (1, 0, 0), so an unobstructed camera lands at
        // focus plus (0.18, 0, 3.25).
        Vec3 orbit = new Vec3(-Mth.sin(yaw), 0.0D, Mth.cos(yaw));
        Vec3 side = new Vec3(Mth.cos(yaw), 0.0D, Mth.sin(yaw));
        Vec3 camera = focus
                .add(orbit.scale(Math.min(3.25D, placement.distance())))
                .add(side.scale(0.18D));
        // Adding 180 degrees turns the camera back toward the focus, and pitch is held level at 0.
        setRotation(placement.yaw() + 180F, 0.0F);
        setPosition(camera.x, camera.y, camera.z);
    }

    private static double availableDistance(BlockGetter level, Entity entity, Vec3 focus, float actualYaw) {
        float yaw = actualYaw * ((float) Math.PI / 180F);
        Vec3 orbit = new Vec3(-Mth.sin(yaw), 0.0D, Mth.cos(yaw));
        Vec3 preferred = focus.add(orbit.scale(3.25D));
        BlockHitResult hit = level.clip(new ClipContext(focus, preferred, ClipContext.Block.VISUAL,
                ClipContext.Fluid.NONE, entity));
        // A miss returns the full 3.25; a hit returns its distance minus 0.18 but never below
        // 0.65, so a wall at 2.0 gives 1.82 and one at 0.5 gives 0.65.
        return hit.getType() == HitResult.Type.MISS ? 3.25D
                : Math.max(0.65D, hit.getLocation().distanceTo(focus) - 0.18D);
    }
}
