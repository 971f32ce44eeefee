// Stand-in entry for the launcher's "shoot <entityId>" line: the shooter fires its main-hand TACZ gun at the target.
package com.tacz.guns;

import com.tacz.guns.entity.shooter.LivingEntityShoot;
import com.tacz.guns.entity.shooter.ShooterDataHolder;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.entity.LivingEntity;

public final class StandInShot {
    private static final Map<LivingEntity, LivingEntityShoot> SHOOTERS = new WeakHashMap<>();

    private StandInShot() {}

    // Returns a line for the console (hit and health, cooling down, or why no shot was fired).
    public static String shoot(LivingEntity shooter, LivingEntity target) {
        LivingEntityShoot shoot = SHOOTERS.computeIfAbsent(shooter, s -> new LivingEntityShoot(s, new ShooterDataHolder()));
        return shoot.shootAt(target, shooter.level().getGameTime() * 50L);
    }
}
