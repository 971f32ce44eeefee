// Stand-in for Minecraft's Mob: a plain replacement written from the mod's calls.
package net.minecraft.world.entity;

import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;

/**
 * Walks straight at the target over X and Z and hits it every 20 ticks in reach, built into this
 * stub; Minecraft's Mob leaves moving and attacking to its goals and path navigation.
 */
public class Mob extends LivingEntity {
    public final GoalSelector goalSelector = new GoalSelector();
    public final GoalSelector targetSelector = new GoalSelector();
    private final PathNavigation navigation = new PathNavigation();
    private LivingEntity target;
    private boolean noAi;
    private boolean persistenceRequired;
    private int attackCooldown;

    public Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        registerGoals();
    }

    protected void registerGoals() {
    }

    public LivingEntity getTarget() { return target; }
    public void setTarget(LivingEntity target) { this.target = target; }
    public PathNavigation getNavigation() { return navigation; }
    public boolean isNoAi() { return noAi; }
    public void setNoAi(boolean noAi) { this.noAi = noAi; }
    public void setPersistenceRequired() { persistenceRequired = true; }
    public boolean isPersistenceRequired() { return persistenceRequired; }

    // A plain AI: the target goals pick a target; the mob walks to it and hits it in reach.
    @Override
    public void tick() {
        super.tick();
        if (noAi || isDeadOrDying() || level().isClientSide()) return;
        targetSelector.tick();
        goalSelector.tick();
        if (target != null && (!target.isAlive() || target.level() != level())) target = null;
        if (attackCooldown > 0) attackCooldown--;
        if (target == null || navigation.isStopped()) {
            navigation.resume();
            return;
        }
        double dx = target.getX() - getX(), dz = target.getZ() - getZ();
        double distance = Math.sqrt(dx * dx + dz * dz);
        double reach = getBbWidth() / 2.0 + target.getBbWidth() / 2.0 + 1.0;
        if (distance > reach) {
            double step = Math.min(distance - reach + 0.1, getAttributeValue(Attributes.MOVEMENT_SPEED));
            setPos(getX() + dx / distance * step, getY(), getZ() + dz / distance * step);
            setYRot((float) Math.toDegrees(Math.atan2(-dx, dz)));
        } else if (attackCooldown <= 0) {
            attackCooldown = 20;
            target.hurt(damageSources().mobAttack(this), (float) getAttributeValue(Attributes.ATTACK_DAMAGE));
        }
    }
}
