// Stand-in for Minecraft's NearestAttackableTargetGoal: a plain replacement written from the mod's calls.
package net.minecraft.world.entity.ai.goal.target;

import java.util.Comparator;
import java.util.function.Predicate;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;

public class NearestAttackableTargetGoal<T extends LivingEntity> extends Goal {
    private static final double FOLLOW_RANGE = 16.0;
    private final Mob mob;
    private final Class<T> targetType;
    private final int interval;
    private final Predicate<LivingEntity> predicate;

    /**
     * mustSee and mustReach are ignored and the range is a fixed 16 here, unlike the game's goal,
     * which checks sight and reach and uses the follow range.
     */
    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, int interval, boolean mustSee, boolean mustReach,
                                       Predicate<LivingEntity> predicate) {
        this.mob = mob;
        this.targetType = targetType;
        this.interval = Math.max(1, interval);
        this.predicate = predicate;
    }

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee) {
        this(mob, targetType, 10, mustSee, false, null);
    }

    @Override
    public boolean canUse() {
        if (mob.getTarget() != null && mob.getTarget().isAlive()) return false;
        if (mob.tickCount % interval != 0) return false;
        T found = mob.level().getEntitiesOfClass(targetType, mob.getBoundingBox().inflate(FOLLOW_RANGE),
                candidate -> candidate != mob && candidate.isAlive() && (predicate == null || predicate.test(candidate)))
                .stream().min(Comparator.comparingDouble(mob::distanceToSqr)).orElse(null);
        if (found == null) return false;
        mob.setTarget(found);
        return true;
    }
}
