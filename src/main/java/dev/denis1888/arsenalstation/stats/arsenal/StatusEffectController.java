/*
 * Tracks timed status effects that damage types place on living entities, on the server only. Each
 * entity gets one record in a shared concurrent map keyed by UUID, and the record holds a queue of
 * stack instances for each damage type. The apply overloads all go through applyInternal, which
 * trims stacks to a per-type cap, works out per-tick damage and fires side effects such as
 * freezing, stunning or a forced blast detonation. The server tick calls tickTarget for every
 * record to deal damage over time, expire stacks, suppress AI, apply slows and send shield cues,
 * then drops records with nothing left. Query methods such as stacks, effectiveArmor and
 * damageTakenMultiplier read the same map so combat code can scale damage by the current statuses,
 * and refreshOverhead mirrors the state to clients by packet.
 */
package dev.denis1888.arsenalstation.stats.arsenal;

import dev.denis1888.arsenalstation.data.arsenal.ArsenalCategory;
import dev.denis1888.arsenalstation.data.arsenal.ArsenalData;
import dev.denis1888.arsenalstation.networking.arsenal.EnemyStatusPacket;
import dev.denis1888.arsenalstation.vfx.DefenseLayerResolver;
import dev.denis1888.arsenalstation.vfx.DefenseLayerSnapshot;
import dev.denis1888.arsenalstation.vfx.VfxEventType;
import dev.denis1888.arsenalstation.vfx.VfxManager;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Vector3f;

/**
 * Server-authoritative status engine for Arsenal Station enemies.
 */
public final class StatusEffectController {
    private StatusEffectController() {
    }

    /**
     * Stack cap for the damage-over-time types in maxStacks. It keeps each target's deques, and
     * the loops that sum damage over them every tick, bounded.
     */
    private static final int PERFORMANCE_CAP = 100;
    /**
     * Fixed modifier ids let updateColdModifiers remove and re-add its own movement and attack
     * slow each time, so modifiers never pile up on the attribute.
     */
    private static final ResourceLocation COLD_MOVE_ID = ResourceLocation.fromNamespaceAndPath(
        "arsenal_station", "cold_movement_slow");
    private static final ResourceLocation COLD_ATTACK_ID = ResourceLocation.fromNamespaceAndPath(
        "arsenal_station", "cold_attack_slow");
    /**
     * One record per tracked entity UUID. Entries are created on first application in
     * applyInternal and removed by tick, cleanup or clear once finished() reports nothing left, or
     * straight away by clear.
     */
    private static final Map<UUID, TargetEffects> ACTIVE = new ConcurrentHashMap<>();
    /** Damage type of the status tick currently being applied on this thread. */
    private static final ThreadLocal<ArsenalDamageType> APPLYING_STATUS_DAMAGE = new ThreadLocal<>();
    /**
     * Dust used both for the burst when radiation is applied and for the periodic radiation
     * particles in tickVisualEffects.
     */
    private static final DustParticleOptions RADIATION_DUST = new DustParticleOptions(
        new Vector3f(1.0F, 0.86F, 0.12F), 1.05F);

    /**
     * Shortcut that applies the status with a nominal damage of 1.0.
     */
    public static void apply(LivingEntity target, ArsenalDamageType type, int durationTicks, LivingEntity source) {
        apply(target, type, durationTicks, source, 1.0);
    }

    public static void apply(LivingEntity target, ArsenalDamageType type, int durationTicks,
                             LivingEntity source, double damage) {
        // The division by the type's coefficient cancels the multiplication in applyInternal's
        // precalculated branch, so the stored tick damage comes out equal to damage. For example,
        // HEAT has coefficient 0.5, so damage 4 is passed on as 8 and ticks for 4. Negative damage
        // is clamped to zero first, and durations below one tick are raised to 1.
        DamageSnapshot snapshot = DamageSnapshot.simple(Math.max(0.0, damage) / coefficient(type));
        applyInternal(target, type, Math.max(1, durationTicks), source, snapshot, true);
    }

    public static void apply(LivingEntity target, ArsenalDamageType type, LivingEntity source, DamageSnapshot snapshot) {
        // A null snapshot becomes a zero-damage snapshot. Duration then comes from
        // defaultDuration, and tick damage comes from the status formula rather than a raw total.
        if (snapshot == null) snapshot = DamageSnapshot.simple(0.0);
        applyInternal(target, type, defaultDuration(type, snapshot), source, snapshot, false);
    }

    private static void applyInternal(LivingEntity target, ArsenalDamageType type, int duration,
                                      LivingEntity source, DamageSnapshot snapshot, boolean precalculated) {
        // Calls on the client are ignored, so all status state lives on the server.
        if (target == null || type == null || target.level().isClientSide) return;
        TargetEffects effects = ACTIVE.computeIfAbsent(target.getUUID(), ignored -> new TargetEffects(target));
        long now = target.level().getGameTime();
        // Expired stacks are purged first so they neither count toward the cap nor inflate the
        // stack counts sent in the cues below.
        purgeExpired(effects, now, true);
        // Remembered so that area damage and detonations can still centre on the last known
        // position after the entity dies.
        effects.lastPosition = VfxManager.visualCenter(target);
        // A frozen target gains no further cold stacks until it thaws in tickControlEffects.
        if (type == ArsenalDamageType.COLD && effects.frozenUntil > now) return;
        // Overguarded targets are immune to radiation.
        if (type == ArsenalDamageType.RADIATION && hasOverguard(target)) return;
        int cap = maxStacks(target, type);
        ArrayDeque<StatusInstance> instances = effects.instances.computeIfAbsent(type, ignored -> new ArrayDeque<>());
        // VOID holds one field at most; a new application replaces the old one instead of stacking
        // on it.
        if (type == ArsenalDamageType.VOID) instances.clear();
        boolean firstApplication = instances.isEmpty();
        // The count is taken before trimming. When the deque is already full, the count after
        // adding equals this value, so emitAppliedEffect treats cold and magnetic as a refresh
        // rather than a new stack.
        int previousStacks = instances.size();
        while (instances.size() >= cap) instances.removeFirst();
        // Precalculated calls scale the snapshot's base total by the type coefficient. Snapshot
        // calls let the status mechanics compute pre-defense damage from the full snapshot.
        double tickDamage = precalculated
            ? Math.max(0.0, snapshot.baseDamageTotal() * coefficient(type))
            : WarframeStatusMechanics.statusPreDefenseDamage(type, coefficient(type), snapshot);
        // Blast also stores a radial amount, computed with a fixed coefficient of 3.0. It is dealt
        // to nearby entities only when the whole blast stack detonates at once.
        double radialDamage = type == ArsenalDamageType.BLAST
            ? WarframeStatusMechanics.statusPreDefenseDamage(type, 3.0, snapshot) : 0.0;
        // The sequence id lets blast visuals for this proc be matched, detonated or cancelled
        // later; other types store 0.
        long sequenceId = type == ArsenalDamageType.BLAST ? VfxManager.nextBlastSequence(target) : 0L;
        // The first damage tick lands one second after application, and the stack expires duration
        // ticks from now.
        StatusInstance instance = new StatusInstance(now + duration, now + WarframeStatusMechanics.TICKS_PER_SECOND, tickDamage, radialDamage, source, sequenceId);
        instances.addLast(instance);
        boolean forcedBlast = false;
        List<LivingEntity> electricChainTargets = List.of();
        // Electricity at once deals its tick damage to living entities within 3 blocks of the
        // target, excluding the target, the source and the source's allies. The hit list is kept
        // for the chain visual.
        if (type == ArsenalDamageType.ELECTRICITY && tickDamage > 0.0) {
            electricChainTargets = damageArea(effects, type, tickDamage, source, 3.0, target);
        }
        // Heat stacks do not tick on their own. They share one damage schedule and one expiry held
        // on the record.
        if (type == ArsenalDamageType.HEAT) {
            // Restart the heat timeline when no heat was running or armor was
            // recovering; every heat stack shares the newest expiry.
            if (effects.heatFirstApplied < 0L || effects.heatRecoveryStarted >= 0L) {
                effects.heatFirstApplied = now;
                effects.heatNextTick = now + WarframeStatusMechanics.TICKS_PER_SECOND;
            }
            effects.heatRecoveryStarted = -1L;
            effects.heatRecoveryInitial = 0.0;
            effects.heatDeathSent = false;
            long expires = now + duration;
            for (StatusInstance heat : instances) heat.expiresAt = expires;
            // Any heat application makes a mob panic for the next 80 ticks; tickControlEffects
            // clears its target and stops its navigation during that time.
            effects.panicUntil = now + 80L;
        } else if (type == ArsenalDamageType.ELECTRICITY) {
            // Stun never shortens: the later of the current end and 60 ticks from now wins.
            effects.stunnedUntil = Math.max(effects.stunnedUntil, now + 60L);
            effects.electricDeathSent = false;
        } else if (type == ArsenalDamageType.COLD && instances.size() >= WarframeStatusMechanics.COLD_MAX_STACKS) {
            effects.frozenUntil = now + WarframeStatusMechanics.COLD_FREEZE_DURATION;
            effects.coldDeathSent = false;
            freeze(effects);
        } else if (type == ArsenalDamageType.BLAST && instances.size() >= WarframeStatusMechanics.BLAST_MAX_STACKS) {
            forcedBlast = true;
            detonateBlast(effects, VfxEventType.BLAST_PROC_FORCED_DETONATION);
        }
        // After a forced blast the stack no longer exists, so no applied cue is sent for it.
        if (!forcedBlast) {
            emitAppliedEffect(effects, source, type, instances.size(), previousStacks, duration, firstApplication, now, instance);
        }
        // The chain visual runs after the applied cue and gets the remaining stun time, clamped to
        // zero.
        if (!electricChainTargets.isEmpty()) {
            VfxManager.chainElectricity(target, electricChainTargets, instances.size(), duration, true,
                (int) Math.max(0L, effects.stunnedUntil - now));
        }
        // Sets vanilla mob effects or attribute slows that match the type and stack count.
        applyPresentation(effects, type, duration);
        refreshOverhead(target);
    }

    /**
     * cleanup runs first and may drop the record entirely, in which case the count is 0.
     */
    public static int uniqueStatusCount(LivingEntity target) {
        if (target == null) return 0;
        cleanup(target);
        TargetEffects effects = ACTIVE.get(target.getUUID());
        return effects == null ? 0 : effects.activeTypes(target.level().getGameTime()).size();
    }

    /**
     * Reads without purging. It counts instances whose expiry is at or after the current game
     * tick, so a stack expiring this very tick still counts until purgeExpired removes it.
     */
    public static int stacks(LivingEntity target, ArsenalDamageType type) {
        if (target == null || type == null) return 0;
        TargetEffects effects = ACTIVE.get(target.getUUID());
        if (effects == null) return 0;
        ArrayDeque<StatusInstance> instances = effects.instances.get(type);
        if (instances == null) return 0;
        long now = target.level().getGameTime(); // Expiry must be server-tick authoritative.
        return (int) instances.stream().filter(instance -> instance.expiresAt >= now).count();
    }

    /** True while a status tick is being applied on this thread. */
    public static boolean isApplyingStatusDamage() {
        // The value is set only inside applyStatusDamage's try block and removed in its finally,
        // so this is true only during the nested hurt call.
        return APPLYING_STATUS_DAMAGE.get() != null;
    }

    /** Damage type currently being applied by {@link #applyStatusDamage}. */
    public static ArsenalDamageType currentStatusDamageType() {
        return APPLYING_STATUS_DAMAGE.get();
    }

    public static double statusChanceTakenMultiplier(LivingEntity target) {
        // The multiplier is driven by how many TAU stacks the target carries.
        return WarframeStatusMechanics.tauStatusChanceMultiplier(stacks(target, ArsenalDamageType.TAU));
    }

    public static double damageTakenMultiplier(LivingEntity target, boolean bypassShields) {
        // Absorption stands for the shield layer here. While the target has some and the hit does
        // not bypass shields, magnetic stacks set the multiplier; otherwise viral stacks do. A
        // null target gives zero stacks.
        boolean shieldLayer = !bypassShields && target != null && target.getAbsorptionAmount() > 0.0F;
        return shieldLayer
            ? WarframeStatusMechanics.magneticMultiplier(stacks(target, ArsenalDamageType.MAGNETIC))
            : WarframeStatusMechanics.viralMultiplier(stacks(target, ArsenalDamageType.VIRAL));
    }

    public static double magneticDefenseMultiplier(LivingEntity target) {
        return WarframeStatusMechanics.magneticMultiplier(stacks(target, ArsenalDamageType.MAGNETIC));
    }

    public static double coldCritMultiplierBonus(LivingEntity target) {
        TargetEffects effects = target == null ? null : ACTIVE.get(target.getUUID());
        // Frozen means the freeze end is still in the future. Combined with the cold stack count,
        // this feeds the crit bonus.
        boolean frozen = effects != null && effects.frozenUntil > target.level().getGameTime();
        return WarframeStatusMechanics.coldCritBonus(stacks(target, ArsenalDamageType.COLD), frozen);
    }

    public static double radiationOutgoingMultiplier(LivingEntity attacker, LivingEntity target) {
        // Radiation on the attacker only boosts damage against former allies, meaning the same
        // team or the same entity type. Everything else gets 1.0.
        int radiation = stacks(attacker, ArsenalDamageType.RADIATION);
        return radiation > 0 && formerAllies(attacker, target)
            ? WarframeStatusMechanics.radiationDamageMultiplier(radiation) : 1.0;
    }

    public static double effectiveArmor(LivingEntity target) {
        if (target == null) return 0.0;
        // Base armor is read from persistent data, with negative values clamped to zero.
        double baseArmor = Math.max(0.0, target.getPersistentData().getDouble("arsenalArmor"));
        TargetEffects effects = ACTIVE.get(target.getUUID());
        double heatReduction = effects == null
            ? 0.0
            : effects.heatArmorReduction(target.level().getGameTime());
        double corrosiveReduction = WarframeStatusMechanics.corrosiveReduction(
            stacks(target, ArsenalDamageType.CORROSIVE));
        double auraReduction = missionOwnerArmorAuraReduction(target);
        // The three reductions are combined into one fraction. Armor is then scaled by what
        // remains: base 100 with a combined reduction of 0.4 gives 60.
        double totalReduction = WarframeStatusMechanics.combinedArmorReduction(
            heatReduction, corrosiveReduction, auraReduction);
        return baseArmor * (1.0 - totalReduction);
    }

    private static double missionOwnerArmorAuraReduction(LivingEntity target) {
        // Applies only to leveled enemies in a server level; anything else gets no aura reduction.
        if (!(target.level() instanceof ServerLevel level)
            || target.getPersistentData().getInt("arsenalEnemyLevel") <= 0) return 0.0;
        String owner = target.getPersistentData().getString("arsenalMissionOwner");
        double reduction = 0.0;
        for (ServerPlayer player : level.players()) {
            // Adds the frame bonus of every non-spectator player whose UUID matches the mission
            // owner, or of every such player when the owner string is blank.
            if (!player.isSpectator() && (owner.isBlank() || owner.equals(player.getUUID().toString()))) {
                reduction += Math.max(0.0, ArsenalStatCalculator.installedStatBonus(
                    ArsenalData.getFrameData(player), ArsenalCategory.FRAME, "enemy_armor_reduction"));
            }
        }
        // Capped at 1.0: bonuses of 0.3 and 0.4 give 0.7, while 0.6 and 0.6 give 1.0.
        return Math.min(1.0, reduction);
    }

    public static boolean blocksShieldRecharge(LivingEntity target) {
        TargetEffects effects = target == null ? null : ACTIVE.get(target.getUUID());
        // A null target yields zero stacks and no record, so the result is false.
        long now = target == null ? 0L : target.level().getGameTime();
        return stacks(target, ArsenalDamageType.MAGNETIC) > 0
            || effects != null && effects.frozenUntil > now;
    }

    public static void onShieldRechargeBlocked(LivingEntity target) {
        if (target == null || target.level().isClientSide) return;
        TargetEffects effects = ACTIVE.get(target.getUUID());
        ArrayDeque<StatusInstance> magnetic = effects == null
            ? null : effects.instances.get(ArsenalDamageType.MAGNETIC);
        // Only magnetic stacks produce this cue; a frozen target that blocks recharge gets nothing
        // here.
        if (magnetic == null || magnetic.isEmpty()) return;
        long now = target.level().getGameTime();
        // Send the regen-blocked cue at most once per second.
        if (now - effects.lastMagneticRegenCueTick < WarframeStatusMechanics.TICKS_PER_SECOND) return;
        effects.lastMagneticRegenCueTick = now;
        // The cue reports the time left on the longest-lived magnetic stack.
        long expires = magnetic.stream().mapToLong(instance -> instance.expiresAt).max().orElse(now);
        VfxManager.magneticRegenBlocked(target, magnetic.size(), (int) Math.max(0L, expires - now),
            DefenseLayerResolver.resolve(target, true));
    }

    /**
     * Scans every tracked entity with a void stack and redirects the hit to the one nearest the
     * shooter whose eye lies within 2.5 blocks of the line from the shooter's eye to the intended
     * target's eye. If none qualifies, the intended target is returned.
     */
    public static LivingEntity redirectHitscan(LivingEntity shooter, LivingEntity intendedTarget) {
        if (shooter == null || intendedTarget == null) return intendedTarget;
        Vec3 start = shooter.getEyePosition();
        Vec3 end = intendedTarget.getEyePosition();
        LivingEntity redirected = intendedTarget;
        double nearest = Double.MAX_VALUE;
        for (TargetEffects effects : ACTIVE.values()) {
            LivingEntity candidate = effects.target;
            // The intended target itself can qualify. The shooter, dead entities and entities in
            // other levels cannot.
            if (candidate == null || candidate == shooter || !candidate.isAlive()
                || candidate.level() != shooter.level() || stacks(candidate, ArsenalDamageType.VOID) <= 0) continue;
            double distance = distanceToSegmentSquared(candidate.getEyePosition(), start, end);
            // Squared distances are compared, so 2.5 * 2.5 is the squared radius of the capture
            // tube around the segment.
            if (distance <= 2.5 * 2.5) {
                double fromShooter = start.distanceToSqr(candidate.getEyePosition());
                // The candidate closest to the shooter wins, so the first void-affected entity
                // along the shot takes the hit.
                if (fromShooter < nearest) {
                    nearest = fromShooter;
                    redirected = candidate;
                }
            }
        }
        return redirected;
    }

    public static void tick(MinecraftServer server) {
        // Finished ids are collected during the pass and removed after it.
        List<UUID> finished = new ArrayList<>();
        for (Map.Entry<UUID, TargetEffects> entry : ACTIVE.entrySet()) {
            TargetEffects effects = entry.getValue();
            LivingEntity target = effects.target;
            if (target == null) { finished.add(entry.getKey()); continue; }
            // Runs damage, expiry, control and visuals for this target before the finished check,
            // so expiry this tick is seen at once.
            tickTarget(effects);
            boolean done = effects.finished(target.level().getGameTime());
            if (done) finished.add(entry.getKey());
            // Clients get a status packet every 5 game ticks, and once more on the tick the record
            // finishes so they see the emptied state.
            if (!target.isRemoved() && (done || target.level().getGameTime() % 5L == 0L)) refreshOverhead(target);
        }
        for (UUID id : finished) ACTIVE.remove(id);
    }

    public static void cleanup(LivingEntity target) {
        TargetEffects effects = target == null ? null : ACTIVE.get(target.getUUID());
        if (effects == null) return;
        // Purges and, if nothing remains, restores AI and clears the cold slows before dropping
        // the record, so no leftover modifier or NoAI flag outlives the status.
        purgeExpired(effects, target.level().getGameTime(), true);
        if (effects.finished(target.level().getGameTime())) {
            restoreAi(effects);
            updateColdModifiers(effects);
            ACTIVE.remove(target.getUUID());
        }
        refreshOverhead(target);
    }

    public static void clear(LivingEntity target) {
        if (target == null) return;
        // The record is removed at once whatever time remains. End cues are sent only for types
        // that still have stacks.
        TargetEffects effects = ACTIVE.remove(target.getUUID());
        if (effects != null) {
            if (active(effects, ArsenalDamageType.HEAT)) VfxManager.endHeat(target);
            if (active(effects, ArsenalDamageType.GAS)) VfxManager.endGas(target);
            if (active(effects, ArsenalDamageType.COLD)) VfxManager.endCold(target);
            if (active(effects, ArsenalDamageType.ELECTRICITY)) VfxManager.endElectricity(target);
            if (active(effects, ArsenalDamageType.MAGNETIC)) VfxManager.endMagnetic(target);
            if (active(effects, ArsenalDamageType.BLAST)) VfxManager.cancelBlast(target, lastBlastSequence(effects));
            restoreAi(effects);
            // Instances are cleared before updateColdModifiers so the slows are recomputed from
            // zero cold stacks.
            effects.instances.clear();
            updateColdModifiers(effects);
        }
        refreshOverhead(target);
    }

    public static void refreshOverhead(LivingEntity target) {
        if (target == null || target.level().isClientSide) return;
        // Remove legacy "AS|" nameplates; status data is sent by packet instead.
        if (target.getCustomName() != null
            && target.getCustomName().getString().startsWith("AS|")) {
            target.setCustomName(null);
            target.setCustomNameVisible(false);
        }
        int level = Math.max(0, target.getPersistentData().getInt("arsenalEnemyLevel"));
        TargetEffects active = ACTIVE.get(target.getUUID());
        var types = active == null ? Set.<ArsenalDamageType>of() : active.activeTypes(target.level().getGameTime());
        // Types are sorted by name and joined as TYPE=stacks pairs, for example "COLD=3,HEAT=2";
        // an empty set gives an empty string.
        String statuses = types.stream().sorted(Comparator.comparing(Enum::name))
            .map(type -> type.name() + "=" + stacks(target, type))
            .collect(Collectors.joining(","));
        double maximumShield = Math.max(0.0, target.getPersistentData().getDouble("arsenalMaxShield"));
        // Sent to every player tracking the target, and to the target itself if it is a player,
        // with its level, current effective armor and maximum shield.
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(target,
            new EnemyStatusPacket(target.getUUID(), level, effectiveArmor(target), maximumShield, statuses));
    }

    /**
     * tickTarget calls this on every tick while the target is dead. The per-type death flags make
     * each death cue fire once, and the blast detonation at the end removes the blast deque, so
     * repeat calls find nothing left to detonate.
     */
    public static void onDeath(LivingEntity target) {
        TargetEffects effects = target == null ? null : ACTIVE.get(target.getUUID());
        if (effects == null) return;
        long now = target.level().getGameTime();
        ArrayDeque<StatusInstance> heat = effects.instances.get(ArsenalDamageType.HEAT);
        if (!effects.heatDeathSent && heat != null && !heat.isEmpty()) {
            VfxManager.deathHeat(target, heat.size(), (float) effects.heatArmorReduction(now));
            effects.heatDeathSent = true;
        }
        ArrayDeque<StatusInstance> cold = effects.instances.get(ArsenalDamageType.COLD);
        if (!effects.coldDeathSent && cold != null && !cold.isEmpty()) {
            // A frozen target gets the frozen death cue; otherwise the cold visual just ends.
            if (effects.frozenUntil > now) {
                VfxManager.deathCold(target, cold.size());
            } else {
                VfxManager.endCold(target);
            }
            effects.coldDeathSent = true;
        }
        ArrayDeque<StatusInstance> electricity = effects.instances.get(ArsenalDamageType.ELECTRICITY);
        if (!effects.electricDeathSent && electricity != null && !electricity.isEmpty()) {
            VfxManager.deathElectricity(target, electricity.size());
            effects.electricDeathSent = true;
        }
        ArrayDeque<StatusInstance> magnetic = effects.instances.get(ArsenalDamageType.MAGNETIC);
        if (!effects.magneticDeathSent && magnetic != null && !magnetic.isEmpty()) {
            VfxManager.deathMagnetic(target, magnetic.size(), DefenseLayerResolver.resolve(target, true));
            effects.magneticDeathSent = true;
        }
        detonateBlast(effects, VfxEventType.BLAST_PROC_DEATH_DETONATION);
    }

    /**
     * Replays the active status visuals of a target to a single player.
     */
    public static void syncVfxTo(ServerPlayer player, LivingEntity target) {
        if (player == null || target == null || target.level().isClientSide) return;
        TargetEffects effects = ACTIVE.get(target.getUUID());
        if (effects == null) return;
        long now = target.level().getGameTime();
        ArrayDeque<StatusInstance> heat = effects.instances.get(ArsenalDamageType.HEAT);
        if (heat != null && !heat.isEmpty()) {
            // All heat stacks share one expiry, so the first stack's time left stands for the
            // whole stack.
            int remaining = (int) Math.max(0L, heat.peekFirst().expiresAt - now);
            VfxManager.syncHeat(player, target, heat.size(), remaining,
                (float) effects.heatArmorReduction(now), effects.panicUntil > now);
        }
        ArrayDeque<StatusInstance> gas = effects.instances.get(ArsenalDamageType.GAS);
        if (gas != null && !gas.isEmpty()) {
            long expires = gas.stream().mapToLong(instance -> instance.expiresAt).max().orElse(now);
            VfxManager.syncGas(player, target, (float) WarframeStatusMechanics.gasRadius(gas.size()),
                gas.size(), (int) Math.max(0L, expires - now));
        }
        ArrayDeque<StatusInstance> cold = effects.instances.get(ArsenalDamageType.COLD);
        if (cold != null && !cold.isEmpty()) {
            long expires = cold.stream().mapToLong(instance -> instance.expiresAt).max().orElse(now);
            boolean frozen = effects.frozenUntil > now;
            VfxManager.syncCold(player, target, cold.size(), (int) Math.max(0L, expires - now),
                frozen, frozen ? (int) (effects.frozenUntil - now) : 0);
        }
        ArrayDeque<StatusInstance> electricity = effects.instances.get(ArsenalDamageType.ELECTRICITY);
        if (electricity != null && !electricity.isEmpty()) {
            long expires = electricity.stream().mapToLong(instance -> instance.expiresAt).max().orElse(now);
            boolean stunned = effects.stunnedUntil > now;
            VfxManager.syncElectricity(player, target, electricity.size(), (int) Math.max(0L, expires - now),
                stunned, stunned ? (int) (effects.stunnedUntil - now) : 0);
        }
        ArrayDeque<StatusInstance> magnetic = effects.instances.get(ArsenalDamageType.MAGNETIC);
        if (magnetic != null && !magnetic.isEmpty()) {
            long expires = magnetic.stream().mapToLong(instance -> instance.expiresAt).max().orElse(now);
            VfxManager.syncMagnetic(player, target, magnetic.size(), (int) Math.max(0L, expires - now),
                DefenseLayerResolver.resolve(target, true));
        }
        ArrayDeque<StatusInstance> blast = effects.instances.get(ArsenalDamageType.BLAST);
        if (blast != null && !blast.isEmpty()) {
            // Every blast proc is replayed with the current stack count.
            int stacks = blast.size();
            // Each pending fuse is sent with its own remaining time, source and sequence id, but
            // with the shared stack count.
            for (StatusInstance proc : blast) {
                VfxManager.syncBlast(player, target, stacks,
                    (int) Math.max(0L, proc.expiresAt - now), proc.source, proc.sequenceId);
            }
        }
    }

    private static boolean active(TargetEffects effects, ArsenalDamageType type) {
        ArrayDeque<StatusInstance> instances = effects.instances.get(type);
        return instances != null && !instances.isEmpty();
    }

    /**
     * Per-tick pipeline for one target. Damage ticks run before purgeExpired, so a tick that falls
     * exactly on a stack's expiry still lands before the stack is removed.
     */
    private static void tickTarget(TargetEffects effects) {
        LivingEntity target = effects.target;
        long now = target.level().getGameTime();
        if (target.isAlive()) {
            float health = target.getHealth();
            // A frozen target whose health fell by more than a tiny epsilon since the last tick
            // gets a frozen-hit cue. coldLastHitTick keeps it to one cue per tick.
            if (effects.frozenUntil > now && health + 0.0001F < effects.lastHealth
                && effects.coldLastHitTick != now) {
                float damage = effects.lastHealth - health;
                // Strength is the health lost relative to max health, times 4, clamped to [0.08,
                // 1]. For example, 5 damage on 40 max health gives 0.5.
                float strength = Math.clamp(damage / Math.max(1.0F, target.getMaxHealth()) * 4.0F, 0.08F, 1.0F);
                Vec3 movement = target.getDeltaMovement();
                // The hit direction points against the current movement, or is zero when the
                // entity is nearly still.
                Vec3 direction = movement.lengthSqr() > 1.0e-6
                    ? movement.normalize().scale(-1.0) : Vec3.ZERO;
                ArrayDeque<StatusInstance> cold = effects.instances.get(ArsenalDamageType.COLD);
                int coldStacks = cold == null ? 0 : cold.size();
                long expires = cold == null ? now : cold.stream().mapToLong(instance -> instance.expiresAt)
                    .max().orElse(now);
                VfxManager.hitCold(target, coldStacks, (int) Math.max(0L, expires - now),
                    (int) Math.max(0L, effects.frozenUntil - now), direction, strength);
                effects.coldLastHitTick = now;
            }
            // Health and position are refreshed on each living tick, so the next comparison is
            // against this tick.
            effects.lastHealth = health;
            effects.lastPosition = VfxManager.visualCenter(target);
        }
        // On death, every type except GAS is dropped after the death cues, so heat, slash, toxin,
        // electricity and the rest stop damaging.
        if (!target.isAlive()) {
            onDeath(target);
            // Death forces the final Blast detonation. All DoTs stop on the
            // dead entity; Gas is the sole independently-ticking exception.
            effects.instances.entrySet().removeIf(entry -> entry.getKey() != ArsenalDamageType.GAS);
        }
        tickHeat(effects, now);
        tickIndependentDamage(effects, ArsenalDamageType.SLASH, now);
        tickIndependentDamage(effects, ArsenalDamageType.ELECTRICITY, now);
        tickIndependentDamage(effects, ArsenalDamageType.TOXIN, now);
        // Gas keeps damaging the area around the target even after it died.
        tickIndependentDamage(effects, ArsenalDamageType.GAS, now);
        // Fuses that run out here deal single-target damage only; radial damage comes only from
        // detonateBlast.
        tickBlastFuses(effects, now);
        purgeExpired(effects, now, true);
        // Thaw, stun and panic handling comes after purging so it sees the up-to-date cold stacks.
        tickControlEffects(effects, now);
        tickMagneticDefense(effects, now);
        tickVoidAttractor(effects, now);
        tickRadiationAi(effects, now);
        tickVisualEffects(effects, now);
    }

    /**
     * Heat stacks share heatNextTick and the first stack's expiry. Each firing deals the summed
     * damage of all heat stacks in one hurt call.
     */
    private static void tickHeat(TargetEffects effects, long now) {
        ArrayDeque<StatusInstance> heat = effects.instances.get(ArsenalDamageType.HEAT);
        if (heat == null || heat.isEmpty()) return;
        long expiresAt = heat.peekFirst().expiresAt;
        // The loop catches up: if more than a second has passed it fires once per missed second,
        // and it stops after the shared expiry.
        while (effects.heatNextTick <= now && effects.heatNextTick <= expiresAt) {
            // For example, three stacks at 2 each deal 6 per firing.
            double total = heat.stream().mapToDouble(instance -> instance.tickDamage).sum();
            // The newest stack's source is credited for the whole tick.
            StatusInstance source = heat.peekLast();
            if (effects.target.isAlive()) {
                applyStatusDamage(effects.target, ArsenalDamageType.HEAT, total,
                    source == null ? null : source.source, false);
                VfxManager.tickHeat(effects.target, heat.size(),
                    (int) Math.max(0L, expiresAt - now), (float) effects.heatArmorReduction(now), effects.panicUntil > now);
            }
            effects.heatNextTick += WarframeStatusMechanics.TICKS_PER_SECOND;
        }
    }

    /**
     * Unlike heat, each instance keeps its own schedule. Damage due from every instance this tick
     * is summed into one hurt call per type.
     */
    private static void tickIndependentDamage(TargetEffects effects, ArsenalDamageType type, long now) {
        ArrayDeque<StatusInstance> instances = effects.instances.get(type);
        if (instances == null || instances.isEmpty()) return;
        // The gas radius scales with the number of gas stacks.
        int gasStacks = type == ArsenalDamageType.GAS ? instances.size() : 0;
        double totalDamage = 0.0;
        LivingEntity source = null;
        for (StatusInstance instance : instances) {
            // Each instance catches up on missed seconds, and ticks until its own expiry, the
            // expiry tick included.
            while (instance.nextTick <= now && instance.nextTick <= instance.expiresAt) {
                totalDamage += instance.tickDamage;
                // Credit goes to the last instance that ticked, in deque order from oldest to
                // newest.
                source = instance.source;
                instance.nextTick += WarframeStatusMechanics.TICKS_PER_SECOND;
            }
        }
        if (totalDamage <= 0.0) return;
        if (type == ArsenalDamageType.ELECTRICITY) {
            // Electricity visuals are sent only when the damage actually landed on a living
            // target.
            if (!effects.target.isAlive() || !applyStatusDamage(effects.target, type, totalDamage, source, false)) return;
            long expires = instances.stream().mapToLong(instance -> instance.expiresAt).max().orElse(now);
            boolean stunned = effects.stunnedUntil > now;
            VfxManager.tickElectricity(effects.target, instances.size(), (int) Math.max(0L, expires - now),
                stunned, stunned ? (int) (effects.stunnedUntil - now) : 0);
        } else if (type == ArsenalDamageType.GAS) {
            // Damage and particles share one area origin at the target.
            double radius = WarframeStatusMechanics.gasRadius(gasStacks);
            long expiresAt = instances.stream().mapToLong(instance -> instance.expiresAt).max().orElse(now);
            VfxManager.pulseGas(effects.target, (float) radius, gasStacks, (int) Math.max(0L, expiresAt - now));
            // With nothing excluded, the affected entity itself is hit by its own gas cloud while
            // alive. After death the area centres on the last recorded position.
            damageArea(effects, type, totalDamage, source, radius, null);
        } else if (effects.target.isAlive()) {
            // Toxin bypasses the shield layer. Other types here, such as slash, hit the current
            // layer, and slash additionally skips armor in applyStatusDamage.
            applyStatusDamage(effects.target, type, totalDamage, source, type == ArsenalDamageType.TOXIN);
        }
    }

    private static void tickBlastFuses(TargetEffects effects, long now) {
        ArrayDeque<StatusInstance> blast = effects.instances.get(ArsenalDamageType.BLAST);
        if (blast == null || blast.isEmpty()) return;
        // Each fuse that reached its expiry detonates on its own, dealing its stored tick damage
        // to the target only.
        List<StatusInstance> expired = blast.stream()
            .filter(proc -> proc.expiresAt <= now).toList();
        if (expired.isEmpty()) return;
        blast.removeAll(expired);
        Vec3 center = effects.target.isAlive()
            ? VfxManager.visualCenter(effects.target) : effects.lastPosition;
        // Visuals get how many fuses fired this tick, and blast.size() (taken after removal) as
        // the number of fuses still pending.
        int simultaneousCount = expired.size();
        for (StatusInstance proc : expired) {
            if (effects.target.isAlive()) {
                applyStatusDamage(effects.target, ArsenalDamageType.BLAST,
                    proc.tickDamage, proc.source, false);
            }
            VfxManager.smallBlastDetonation(effects.target, center, blast.size(),
                proc.sequenceId, proc.source, simultaneousCount);
        }
        // Dropping the empty key keeps finished() from seeing a lingering empty deque.
        if (blast.isEmpty()) effects.instances.remove(ArsenalDamageType.BLAST);
    }

    private static void detonateBlast(TargetEffects effects, VfxEventType detonationType) {
        // The deque is removed before any damage is dealt, so any later call, such as onDeath on
        // the next dead tick, finds nothing to detonate.
        ArrayDeque<StatusInstance> blast = effects.instances.remove(ArsenalDamageType.BLAST);
        if (blast == null || blast.isEmpty()) return;
        // Both amounts are summed over all pending procs. Three procs with 3 tick damage and 30
        // radial each deal 9 to the target and 90 to each entity in range.
        double normalDamage = blast.stream().mapToDouble(instance -> instance.tickDamage).sum();
        double radialDamage = blast.stream().mapToDouble(instance -> instance.radialDamage).sum();
        StatusInstance source = blast.peekLast();
        LivingEntity attacker = source == null ? null : source.source;
        Vec3 center = effects.target.isAlive()
            ? VfxManager.visualCenter(effects.target) : effects.lastPosition;
        if (effects.target.isAlive()) {
            applyStatusDamage(effects.target, ArsenalDamageType.BLAST, normalDamage, attacker, false);
        }
        // The radial part skips the target itself, which has already taken the normal part if
        // alive.
        List<LivingEntity> affected = damageArea(effects, ArsenalDamageType.BLAST,
            radialDamage, attacker, WarframeStatusMechanics.BLAST_RADIUS, effects.target);
        // Highest sequence id among the detonated procs.
        long sequenceCutoff = blast.stream()
            .mapToLong(instance -> instance.sequenceId).max().orElse(0L);
        if (detonationType == VfxEventType.BLAST_PROC_DEATH_DETONATION) {
            VfxManager.deathBlastDetonation(effects.target, center, blast.size(),
                sequenceCutoff, attacker, affected);
        } else {
            VfxManager.forcedBlastDetonation(effects.target, center, blast.size(),
                sequenceCutoff, attacker, affected);
        }
    }

    /**
     * Cube query around the target's centre, or its last position after death, then filtered to a
     * sphere of the given radius.
     */
    private static List<LivingEntity> damageArea(TargetEffects effects, ArsenalDamageType type, double amount,
                                     LivingEntity source, double radius, LivingEntity excluded) {
        Vec3 center = effects.target.isAlive() ? VfxManager.visualCenter(effects.target) : effects.lastPosition;
        AABB area = new AABB(center.x - radius, center.y - radius, center.z - radius,
            center.x + radius, center.y + radius, center.z + radius);
        List<LivingEntity> affected = new ArrayList<>();
        // Distance is measured from each entity's bounding-box centre. The excluded entity, the
        // source and the source's allies are skipped; with a null source, nobody counts as an
        // ally.
        for (LivingEntity nearby : effects.target.level().getEntitiesOfClass(LivingEntity.class, area,
            entity -> entity != excluded && entity != source && entity.isAlive()
                && entity.getBoundingBox().getCenter().distanceToSqr(center) <= radius * radius
                && (source == null || !source.isAlliedTo(entity)))) {
            boolean hurt = applyStatusDamage(nearby, type, amount, source, type == ArsenalDamageType.TOXIN);
            // Blast lists every entity in range as affected even when hurt returned false, and
            // gives each a 10-tick slow at amplifier 1 with no particles or icon.
            if (hurt || type == ArsenalDamageType.BLAST) affected.add(nearby);
            if (type == ArsenalDamageType.BLAST) nearby.addEffect(new MobEffectInstance(
                MobEffects.MOVEMENT_SLOWDOWN, 10, 1, false, false, false));
        }
        // The returned list is an unmodifiable copy.
        return List.copyOf(affected);
    }

    /**
     * Scales pre-defense damage by the status multiplier, applies armor on the health layer, and
     * calls the vanilla hurt path, temporarily lifting the invulnerability window. It then
     * restores i-frames, hurt animation state and velocity, and returns whether hurt succeeded.
     * Null or dead targets and non-positive damage return false without any call.
     */
    private static boolean applyStatusDamage(LivingEntity target, ArsenalDamageType type, double preDefenseDamage,
                                          LivingEntity source, boolean bypassShields) {
        if (target == null || !target.isAlive() || preDefenseDamage <= 0.0) return false;
        double damage = preDefenseDamage * damageTakenMultiplier(target, bypassShields);
        boolean healthLayer = bypassShields || target.getAbsorptionAmount() <= 0.0F;
        // Armor applies only when damage reaches health. SLASH and TRUE ignore armor entirely.
        if (healthLayer && type != ArsenalDamageType.SLASH && type != ArsenalDamageType.TRUE) {
            damage = ArsenalDamageCalculator.applyArmor(damage, effectiveArmor(target));
        }
        float absorption = target.getAbsorptionAmount();
        // Saved so a status tick leaves the entity's combat timers and knockback exactly as they
        // were.
        int invulnerableTime = target.invulnerableTime;
        int hurtTime = target.hurtTime;
        int hurtDuration = target.hurtDuration;
        Vec3 movement = target.getDeltaMovement();
        boolean hurt;
        try {
            APPLYING_STATUS_DAMAGE.set(type);
            // Cleared so the vanilla invulnerability window from recent hits cannot swallow the
            // status tick.
            target.invulnerableTime = 0;
            // Shield-bypassing damage strips absorption for the duration of the call. It is
            // restored only if the entity survived.
            if (bypassShields && absorption > 0.0F) target.setAbsorptionAmount(0.0F);
            hurt = target.hurt(statusDamageSource(target, source), (float) Math.max(0.0, damage));
        } finally {
            if (bypassShields && absorption > 0.0F && target.isAlive()) {
                target.setAbsorptionAmount(absorption);
            }
            // Damage over time must not remove the entity-wide i-frame from
            // player input or trigger vanilla hurt animations every status tick.
            target.invulnerableTime = invulnerableTime;
            target.hurtTime = hurtTime;
            target.hurtDuration = hurtDuration;
            target.setDeltaMovement(movement);
            // Marks the restored velocity so it is synced to clients, undoing any knockback the
            // hurt call produced.
            target.hurtMarked = true;
            APPLYING_STATUS_DAMAGE.remove();
        }
        return hurt;
    }

    /**
     * Sends the visual cue for a fresh application. It chooses between start, stack and refresh
     * variants from firstApplication and the stack counts taken before and after the add.
     */
    private static void emitAppliedEffect(TargetEffects effects, LivingEntity source, ArsenalDamageType type,
                                          int stacks, int previousStacks, int duration, boolean firstApplication,
                                          long now, StatusInstance appliedInstance) {
        LivingEntity target = effects.target;
        ServerLevel level = serverLevel(target);
        if (level == null) return;
        Vec3 center = target.getBoundingBox().getCenter();
        switch (type) {
            case ELECTRICITY -> {
                // Remaining stun time, clamped to zero, decides whether the stunned variant is
                // shown.
                int stunDuration = (int) Math.max(0L, effects.stunnedUntil - now);
                if (firstApplication) {
                    VfxManager.startElectricity(target, stacks, duration, source, stunDuration > 0, stunDuration);
                } else {
                    VfxManager.stackElectricity(target, stacks, duration, source, stunDuration > 0, stunDuration);
                }
                VfxManager.stunElectricity(target, stacks, duration, stunDuration);
            }
            case BLAST -> {
                if (firstApplication) {
                    VfxManager.startBlast(target, stacks, duration, source, appliedInstance.sequenceId);
                } else {
                    VfxManager.stackBlast(target, stacks, duration, source, appliedInstance.sequenceId);
                }
            }
            case HEAT -> {
                float armorReduction = (float) effects.heatArmorReduction(now);
                if (firstApplication) {
                    VfxManager.startHeat(target, stacks, duration, source, armorReduction, effects.panicUntil > now);
                } else {
                    VfxManager.stackHeat(target, stacks, duration, source, armorReduction, effects.panicUntil > now);
                }
            }
            case COLD -> {
                // Allow the cold death effect to be sent again.
                effects.coldDeathSent = false;
                // An active freeze takes priority over the start, stack and refresh cues.
                if (effects.frozenUntil > now) {
                    VfxManager.freezeCold(target, stacks, duration,
                        (int) (effects.frozenUntil - now), source);
                } else if (firstApplication) {
                    VfxManager.startCold(target, stacks, duration, source);
                } else if (stacks > previousStacks) {
                    VfxManager.stackCold(target, stacks, duration, source);
                } else {
                    VfxManager.refreshCold(target, stacks, duration, source);
                }
            }
            case GAS -> VfxManager.startGas(target, (float) WarframeStatusMechanics.gasRadius(stacks),
                stacks, duration, source);
            // Twelve dust particles spread around the bounding-box centre, scaled vertically to
            // the entity's height.
            case RADIATION -> level.sendParticles(RADIATION_DUST,
                center.x, center.y, center.z, 12, 0.4, target.getBbHeight() * 0.4, 0.4, 0.0);
            case MAGNETIC -> {
                // Re-arms the magnetic death cue for this new magnetic phase.
                effects.magneticDeathSent = false;
                DefenseLayerSnapshot defense = DefenseLayerResolver.resolve(target, true);
                // Resets lastShield and lastOverguard to the current values, so
                // tickMagneticDefense's next comparison starts from the state at application.
                effects.observeDefense(defense);
                if (firstApplication) {
                    VfxManager.startMagnetic(target, stacks, duration, source, defense);
                } else if (stacks > previousStacks) {
                    VfxManager.stackMagnetic(target, stacks, duration, source, defense);
                } else {
                    VfxManager.refreshMagnetic(target, stacks, duration, source, defense);
                }
            }
            default -> { }
        }
    }

    private static void tickVisualEffects(TargetEffects effects, long now) {
        LivingEntity target = effects.target;
        // Runs every 5 game ticks for living targets only.
        if (!target.isAlive() || now % 5L != 0L) return;
        ServerLevel level = serverLevel(target);
        if (level == null) return;
        Vec3 center = target.getBoundingBox().getCenter();
        if (stacks(target, ArsenalDamageType.RADIATION) > 0) {
            int radiation = stacks(target, ArsenalDamageType.RADIATION);
            // The particle count grows with stacks and is capped at 8: 3 stacks give 5, and 6 or
            // more give 8.
            level.sendParticles(RADIATION_DUST,
                center.x, center.y, center.z, Math.min(8, 2 + radiation), 0.38,
                target.getBbHeight() * 0.4, 0.38, 0.0);
        }
    }

    private static ServerLevel serverLevel(LivingEntity target) {
        return target != null && target.level() instanceof ServerLevel level ? level : null;
    }

    private static void purgeExpired(TargetEffects effects, long now, boolean beginHeatRecovery) {
        // Iterates over a copy of the entries so that emptied types can be removed from the map
        // inside the loop.
        for (var entry : new ArrayList<>(effects.instances.entrySet())) {
            // Blast fuses expire in tickBlastFuses.
            if (entry.getKey() == ArsenalDamageType.BLAST) continue;
            var instances = entry.getValue();
            int previousStacks = instances.size();
            // All heat stacks share one expiry, so the whole heat deque is cleared once the first
            // stack reaches it.
            if (entry.getKey() == ArsenalDamageType.HEAT && !instances.isEmpty()
                && instances.peekFirst().expiresAt <= now) {
                if (beginHeatRecovery) {
                    // Armor recovers from the reduction reached at expiry.
                    effects.heatRecoveryInitial = WarframeStatusMechanics
                        .heatArmorReduction(effects.heatFirstApplied, now);
                    effects.heatRecoveryStarted = now;
                }
                // The end cue is skipped once the heat death cue has been sent.
                if (!effects.heatDeathSent) VfxManager.endHeat(effects.target);
                instances.clear();
            } else {
                instances.removeIf(instance -> instance.expiresAt <= now);
            }
            // The gas end cue fires when gas empties; the key is removed at the end of this pass,
            // so it fires once.
            if (entry.getKey() == ArsenalDamageType.GAS && instances.isEmpty()) {
                VfxManager.endGas(effects.target);
            }
            if (entry.getKey() == ArsenalDamageType.ELECTRICITY) {
                // End cues are sent only for living targets with no death cue sent. A living
                // target that merely lost some stacks gets an update with the new count and
                // remaining time.
                if (instances.isEmpty() && effects.target.isAlive() && !effects.electricDeathSent) {
                    VfxManager.endElectricity(effects.target);
                } else if (instances.size() < previousStacks && effects.target.isAlive()) {
                    long expires = instances.stream().mapToLong(instance -> instance.expiresAt).max().orElse(now);
                    boolean stunned = effects.stunnedUntil > now;
                    VfxManager.updateElectricity(effects.target, instances.size(), (int) Math.max(0L, expires - now),
                        stunned, stunned ? (int) (effects.stunnedUntil - now) : 0);
                }
            }
            if (entry.getKey() == ArsenalDamageType.COLD) {
                if (instances.isEmpty() && effects.target.isAlive() && !effects.coldDeathSent) {
                    VfxManager.endCold(effects.target);
                } else if (instances.size() < previousStacks && effects.target.isAlive()) {
                    long expires = instances.stream().mapToLong(instance -> instance.expiresAt).max().orElse(now);
                    boolean frozen = effects.frozenUntil > now;
                    VfxManager.updateCold(effects.target, instances.size(), (int) Math.max(0L, expires - now),
                        frozen, frozen ? (int) (effects.frozenUntil - now) : 0);
                }
            }
            if (entry.getKey() == ArsenalDamageType.MAGNETIC) {
                if (instances.isEmpty() && effects.target.isAlive() && !effects.magneticDeathSent) {
                    VfxManager.endMagnetic(effects.target);
                } else if (instances.size() < previousStacks && effects.target.isAlive()) {
                    long expires = instances.stream().mapToLong(instance -> instance.expiresAt).max().orElse(now);
                    VfxManager.refreshMagnetic(effects.target, instances.size(), (int) Math.max(0L, expires - now),
                        null, DefenseLayerResolver.resolve(effects.target, true));
                }
            }
            // Removing emptied types lets finished() and activeTypes see an empty map.
            if (instances.isEmpty()) effects.instances.remove(entry.getKey());
        }
    }

    private static void tickControlEffects(TargetEffects effects, long now) {
        LivingEntity target = effects.target;
        if (!target.isAlive()) return;
        // A value above zero marks a real freeze, since -1 means none. Once it passes, the freeze
        // is cleared.
        if (effects.frozenUntil > 0L && effects.frozenUntil <= now) {
            effects.frozenUntil = -1L;
            // After thawing, the target keeps three fresh Cold stacks.
            ArrayDeque<StatusInstance> cold = effects.instances
                .computeIfAbsent(ArsenalDamageType.COLD, ignored -> new ArrayDeque<>());
            cold.clear();
            // Thaw stacks last 120 ticks, deal no damage, and never reach a damage tick because
            // their next tick is Long.MAX_VALUE.
            for (int i = 0; i < 3; i++) cold.add(new StatusInstance(now + 120L, Long.MAX_VALUE, 0.0, 0.0, null));
            VfxManager.thawCold(target, cold.size(), 120);
            applyPresentation(effects, ArsenalDamageType.COLD, 120);
        }
        // Re-evaluated every living tick: AI stays suppressed while stunned or frozen and is
        // restored as soon as both have ended.
        if (effects.stunnedUntil <= now && effects.frozenUntil <= now) restoreAi(effects);
        else freeze(effects);
        // Recomputes the cold slows from the current stack count each tick, so expired stacks stop
        // slowing at once.
        updateColdModifiers(effects);
        if (effects.panicUntil > now && target instanceof Mob mob) {
            mob.setTarget(null);
            // Panicking mobs drop their target and stop moving.
            mob.getNavigation().stop();
        }
    }

    /**
     * Tracks the highest shield and overguard ever seen and compares each tick's values with the
     * previous tick's. While magnetic stacks exist, it reports a layer break (and triggers a
     * discharge) or a damage cue.
     */
    private static void tickMagneticDefense(TargetEffects effects, long now) {
        LivingEntity target = effects.target;
        if (!target.isAlive()) return;
        int magneticStacks = stacks(target, ArsenalDamageType.MAGNETIC);
        DefenseLayerSnapshot current = DefenseLayerResolver.resolve(target, magneticStacks > 0);
        effects.maxObservedShield = Math.max(effects.maxObservedShield,
            Math.max(current.shieldCurrent(), current.shieldMaximum()));
        effects.maxObservedOverguard = Math.max(effects.maxObservedOverguard,
            Math.max(current.overguardCurrent(), current.overguardMaximum()));
        if (magneticStacks > 0) {
            ArrayDeque<StatusInstance> magnetic = effects.instances.get(ArsenalDamageType.MAGNETIC);
            long expires = magnetic == null ? now : magnetic.stream()
                .mapToLong(instance -> instance.expiresAt).max().orElse(now);
            int remaining = (int) Math.max(0L, expires - now);
            // Discharge strength grows with magnetic stacks, capped at 0.3.
            float dischargeStrength = (float) Math.min(0.3, 0.03 * magneticStacks);
            // A break means the layer had points last tick and has none now. Overguard is checked
            // before shields.
            if (effects.lastOverguard > 0.0F && current.overguardCurrent() <= 0.0F) {
                VfxManager.breakMagneticOverguard(target, magneticStacks, remaining,
                    current, dischargeStrength);
                applyMagneticBreakDischarge(effects, magnetic, effects.maxObservedOverguard, dischargeStrength);
            } else if (effects.lastShield > 0.0F && current.shieldCurrent() <= 0.0F) {
                VfxManager.breakMagneticShield(target, magneticStacks, remaining,
                    current, dischargeStrength);
                applyMagneticBreakDischarge(effects, magnetic, effects.maxObservedShield, dischargeStrength);
            } else {
                // Otherwise it looks at whichever layer was up last tick, preferring overguard.
                float previous = effects.lastOverguard > 0.0F
                    ? effects.lastOverguard : effects.lastShield;
                float present = effects.lastOverguard > 0.0F
                    ? current.overguardCurrent() : current.shieldCurrent();
                float maximum = effects.lastOverguard > 0.0F
                    ? effects.maxObservedOverguard : effects.maxObservedShield;
                if (previous > present + 0.0001F && maximum > 0.0F) {
                    // The drop is measured against the highest value seen, times 3, clamped to
                    // [0.08, 1]. Going from 50 to 40 with a maximum of 100 gives 0.3.
                    float strength = Math.clamp((previous - present) / maximum * 3.0F, 0.08F, 1.0F);
                    VfxManager.damageMagnetic(target, magneticStacks, remaining, current, strength);
                }
            }
        }
        // The baselines update on every living tick, with or without magnetic, so the comparison
        // always spans consecutive ticks.
        effects.lastShield = current.shieldCurrent();
        effects.lastOverguard = current.overguardCurrent();
    }

    private static void applyMagneticBreakDischarge(TargetEffects effects,
                                                    ArrayDeque<StatusInstance> magnetic,
                                                    float maximumDefense,
                                                    float strength) {
        if (maximumDefense <= 0.0F || strength <= 0.0F) return;
        // Burst equals the highest value seen for the broken layer times the strength. A maximum
        // shield of 200 at strength 0.12 gives 24.
        double burst = maximumDefense * strength;
        LivingEntity source = magnetic == null || magnetic.isEmpty()
            ? null : magnetic.peekLast().source;
        // The burst is divided by 0.5 and applied through the precalculated path, where
        // electricity's coefficient of 0.5 restores it. The burst therefore becomes a fresh
        // electricity stack with that tick damage, plus its immediate chain and stun, credited to
        // the newest magnetic stack's source.
        applyInternal(effects.target, ArsenalDamageType.ELECTRICITY, WarframeStatusMechanics.ELECTRICITY_DURATION,
            source, DamageSnapshot.simple(burst / 0.5), true);
    }

    /**
     * While a void field is active, living projectiles within 2.5 blocks of the target's box are
     * steered toward its eye position.
     */
    private static void tickVoidAttractor(TargetEffects effects, long now) {
        ArrayDeque<StatusInstance> fields = effects.instances.get(ArsenalDamageType.VOID);
        if (fields == null || fields.isEmpty() || !effects.target.isAlive()) return;
        Vec3 center = effects.target.getEyePosition();
        AABB area = effects.target.getBoundingBox().inflate(2.5);
        for (var projectile : effects.target.level().getEntitiesOfClass(Projectile.class,
            area, Entity::isAlive)) {
            Vec3 direction = center.subtract(projectile.position());
            if (direction.lengthSqr() > 1.0e-6) {
                // Each projectile keeps its speed, with a floor of 0.1, so near-stationary ones
                // still get pulled.
                double speed = Math.max(0.1, projectile.getDeltaMovement().length());
                projectile.setDeltaMovement(direction.normalize().scale(speed));
            }
        }
    }

    private static void tickRadiationAi(TargetEffects effects, long now) {
        // Every 10 game ticks, a radiated mob picks the nearest former ally within a 12-block box
        // as its attack target. If no ally is found, its current target is kept.
        if (now % 10L != 0L || stacks(effects.target, ArsenalDamageType.RADIATION) <= 0
            || !(effects.target instanceof Mob mob)) return;
        AABB area = mob.getBoundingBox().inflate(12.0);
        LivingEntity nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        for (LivingEntity candidate : mob.level().getEntitiesOfClass(LivingEntity.class, area,
            entity -> entity != mob && entity.isAlive() && formerAllies(mob, entity))) {
            double distance = mob.distanceToSqr(candidate);
            if (distance < nearestDistance) {
                nearestDistance = distance;
                nearest = candidate;
            }
        }
        if (nearest != null) mob.setTarget(nearest);
    }

    private static void applyPresentation(TargetEffects effects, ArsenalDamageType type, int duration) {
        LivingEntity target = effects.target;
        // Stack count is read after the new stack was added; a missing type counts as zero.
        int stacks = effects.instances.getOrDefault(type, new ArrayDeque<>()).size();
        switch (type) {
            case HEAT -> { }
            case SLASH -> { }
            // Amplifier is stacks minus one, capped at 4, so 3 stacks give amplifier 2.
            case IMPACT, PUNCTURE -> target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS,
                duration, Math.min(4, Math.max(0, stacks - 1)), false, false, false));
            case COLD -> updateColdModifiers(effects);
            case RADIATION -> {
                // Radiation applies nausea regardless of the stack count.
                target.addEffect(new MobEffectInstance(MobEffects.CONFUSION,
                    duration, 0, false, false, false));
            }
            case MAGNETIC -> target.addEffect(new MobEffectInstance(MobEffects.DIG_SLOWDOWN,
                duration, Math.min(4, Math.max(0, stacks - 1)), false, false, false));
            default -> { }
        }
    }

    private static void freeze(TargetEffects effects) {
        if (!(effects.target instanceof Mob mob)) return;
        // The original NoAI flag is saved only on the first suppression, so repeated freezes
        // cannot overwrite it with true and restoreAi returns the mob to its earlier state.
        if (!effects.aiSuppressed) effects.wasNoAi = mob.isNoAi();
        effects.aiSuppressed = true;
        mob.setNoAi(true);
    }

    private static void restoreAi(TargetEffects effects) {
        // Only a suppression made by freeze is undone; a mob that already had NoAI set keeps it.
        if (effects.aiSuppressed && effects.target instanceof Mob mob) {
            mob.setNoAi(effects.wasNoAi);
        }
        effects.aiSuppressed = false;
    }

    private static void updateColdModifiers(TargetEffects effects) {
        int stacks = effects.instances.getOrDefault(ArsenalDamageType.COLD, new ArrayDeque<>()).size();
        // Movement and attack speed receive the same slow fraction.
        double slow = WarframeStatusMechanics.coldSlow(stacks);
        replaceSlowModifier(effects.target.getAttribute(Attributes.MOVEMENT_SPEED), COLD_MOVE_ID, slow);
        replaceSlowModifier(effects.target.getAttribute(Attributes.ATTACK_SPEED), COLD_ATTACK_ID, slow);
    }

    private static void replaceSlowModifier(AttributeInstance attribute, ResourceLocation id, double slow) {
        if (attribute == null) return;
        // The old modifier is always removed first; a slow of zero or less leaves the attribute
        // unmodified.
        attribute.removeModifier(id);
        if (slow > 0.0) {
            // A total-multiplied modifier of -slow scales the final value by (1 - slow), so 0.25
            // gives 75% speed. The 0.9 cap keeps at least 10%.
            attribute.addOrUpdateTransientModifier(new AttributeModifier(
                id, -Math.min(0.9, slow), AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }
    }

    private static DamageSource statusDamageSource(LivingEntity target, LivingEntity source) {
        // Player and mob sources are credited through the matching attack sources; anything else,
        // including null, falls back to magic damage.
        if (source instanceof Player player) return target.damageSources().playerAttack(player);
        if (source instanceof Mob mob) return target.damageSources().mobAttack(mob);
        return target.damageSources().magic();
    }

    private static boolean formerAllies(LivingEntity left, LivingEntity right) {
        // Null pairs and an entity compared with itself are never allies. Otherwise they are
        // allies when they share a non-null team or the same entity type.
        if (left == null || right == null || left == right) return false;
        if (left.getTeam() != null && left.getTeam() == right.getTeam()) return true;
        return left.getType() == right.getType();
    }

    private static double distanceToSegmentSquared(Vec3 point, Vec3 start, Vec3 end) {
        Vec3 segment = end.subtract(start);
        double lengthSquared = segment.lengthSqr();
        // A degenerate segment is treated as a single point.
        if (lengthSquared <= 1.0e-9) return point.distanceToSqr(start);
        // Projects the point onto the segment and clamps t to [0, 1]. For start (0,0,0), end
        // (10,0,0) and point (5,2,0), t is 0.5 and the result is 4.
        double t = Math.max(0.0, Math.min(1.0, point.subtract(start).dot(segment) / lengthSquared));
        return point.distanceToSqr(start.add(segment.scale(t)));
    }

    private static boolean hasOverguard(LivingEntity target) {
        // Either a positive stored overguard value or the boolean flag counts.
        return target.getPersistentData().getDouble("arsenalOverguard") > 0.0
            || target.getPersistentData().getBoolean("arsenalHasOverguard");
    }

    private static boolean bossLike(LivingEntity target) {
        // Boss-like means at least 200 max health, or an entity type whose string form contains
        // one of the listed names.
        String id = target.getType().toString().toLowerCase();
        return target.getMaxHealth() >= 200.0F || id.contains("wither")
            || id.contains("dragon") || id.contains("warden");
    }

    private static int maxStacks(LivingEntity target, ArsenalDamageType type) {
        // The cap limits live stacks per type, and applyInternal trims the oldest stack before
        // adding.
        return switch (type) {
            // Damage-over-time statuses stack up to the performance cap.
            case HEAT, TOXIN, SLASH, ELECTRICITY -> PERFORMANCE_CAP;
            case BLAST -> WarframeStatusMechanics.BLAST_MAX_STACKS;
            // Overguarded or boss-like targets cap cold at 4.
            case COLD -> hasOverguard(target) || bossLike(target) ? 4 : WarframeStatusMechanics.COLD_MAX_STACKS;
            case RADIATION -> bossLike(target) ? 4 : 10;
            // Void never holds more than one field.
            case VOID -> 1;
            default -> 10;
        };
    }

    private static long lastBlastSequence(TargetEffects effects) {
        ArrayDeque<StatusInstance> blast = effects.instances.get(ArsenalDamageType.BLAST);
        // Highest sequence id among pending blast procs, or 0 when there are none.
        return blast == null ? 0L : blast.stream()
            .mapToLong(instance -> instance.sequenceId).max().orElse(0L);
    }

    private static double coefficient(ArsenalDamageType type) {
        // A null type gets 0.5. Types mapped to 0.0 deal no tick damage through the precalculated
        // or formula paths.
        if (type == null) return 0.5;
        return switch (type) {
            case ELECTRICITY, HEAT, GAS, TOXIN -> 0.5;
            case SLASH -> 0.35;
            case BLAST -> 0.3;
            default -> 0.0;
        };
    }

    private static int defaultDuration(ArsenalDamageType type, DamageSnapshot snapshot) {
        int base = switch (type) {
            case BLAST -> WarframeStatusMechanics.BLAST_FUSE;
            case ELECTRICITY -> WarframeStatusMechanics.ELECTRICITY_DURATION;
            case HEAT -> WarframeStatusMechanics.HEAT_DURATION;
            case RADIATION -> WarframeStatusMechanics.RADIATION_DURATION;
            case TOXIN -> WarframeStatusMechanics.TOXIN_DURATION;
            case VIRAL -> WarframeStatusMechanics.VIRAL_DURATION;
            case CORROSIVE -> WarframeStatusMechanics.CORROSIVE_DURATION;
            case GAS -> WarframeStatusMechanics.GAS_DURATION;
            case COLD -> WarframeStatusMechanics.COLD_DURATION;
            case TAU -> WarframeStatusMechanics.TAU_DURATION;
            case VOID -> WarframeStatusMechanics.VOID_DURATION;
            case MAGNETIC -> WarframeStatusMechanics.MAGNETIC_DURATION;
            default -> 6 * WarframeStatusMechanics.TICKS_PER_SECOND;
        };
        // The per-type base duration in ticks is scaled through the snapshot before use; unlisted
        // types start from 6 seconds.
        return WarframeStatusMechanics.duration(base, snapshot);
    }

    /**
     * Per-entity status record. It is touched only from applyInternal, the tick pipeline and the
     * query methods, and it holds all timelines for one entity.
     */
    private static final class TargetEffects {
        private final LivingEntity target;
        /**
         * Each deque is kept in application order, oldest first, which the cap trimming and source
         * crediting rely on.
         */
        private final EnumMap<ArsenalDamageType, ArrayDeque<StatusInstance>> instances = new EnumMap<>(ArsenalDamageType.class);
        private Vec3 lastPosition;
        /**
         * heatFirstApplied of -1 means no heat timeline is running. heatNextTick stays at
         * Long.MAX_VALUE until heat is first applied.
         */
        private long heatFirstApplied = -1L, heatNextTick = Long.MAX_VALUE;
        private long heatRecoveryStarted = -1L;
        private double heatRecoveryInitial;
        /**
         * -1 marks each timer as inactive. They are compared against the current game tick.
         */
        private long panicUntil = -1L, stunnedUntil = -1L, frozenUntil = -1L;
        /**
         * aiSuppressed and wasNoAi pair with freeze and restoreAi. The death flags stop each death
         * cue from repeating.
         */
        private boolean aiSuppressed, wasNoAi, heatDeathSent, coldDeathSent, electricDeathSent;
        private boolean magneticDeathSent;
        // Last tick a frozen-hit cue was sent; at most one cue per tick.
        private long coldLastHitTick = -1L;
        /**
         * Last-tick health and defense values, plus the highest shield and overguard seen, used
         * for hit and break detection.
         */
        private float lastHealth, lastShield, maxObservedShield, lastOverguard, maxObservedOverguard;
        /**
         * Starting far in the past lets the first magnetic regen cue through immediately.
         */
        private long lastMagneticRegenCueTick = -1000L;

        private TargetEffects(LivingEntity target) {
            this.target = target;
            lastPosition = VfxManager.visualCenter(target);
            lastHealth = target.getHealth();
            // Seeds the defense baselines at creation, so the first magnetic tick does not read a
            // false drop from zero.
            observeDefense(DefenseLayerResolver.resolve(target, false));
        }

        private void observeDefense(DefenseLayerSnapshot defense) {
            lastShield = defense.shieldCurrent();
            maxObservedShield = Math.max(maxObservedShield,
                Math.max(defense.shieldCurrent(), defense.shieldMaximum()));
            lastOverguard = defense.overguardCurrent();
            maxObservedOverguard = Math.max(maxObservedOverguard,
                Math.max(defense.overguardCurrent(), defense.overguardMaximum()));
        }

        /** Returns the types that still have an unexpired stack at the given tick. */
        private Set<ArsenalDamageType> activeTypes(long now) {
            EnumSet<ArsenalDamageType> result = EnumSet.noneOf(ArsenalDamageType.class);
            for (var entry : instances.entrySet()) {
                if (entry.getValue().stream().anyMatch(instance -> instance.expiresAt >= now)) {
                    result.add(entry.getKey());
                }
            }
            return result;
        }

        private double heatArmorReduction(long now) {
            ArrayDeque<StatusInstance> heat = instances.get(ArsenalDamageType.HEAT);
            // While heat is active, the reduction grows from the first application. After expiry,
            // it decays from the value reached then. Otherwise it is 0.
            if (heat != null && !heat.isEmpty()) {
                return WarframeStatusMechanics.heatArmorReduction(heatFirstApplied, now);
            }
            if (heatRecoveryStarted >= 0L) {
                return WarframeStatusMechanics.recoveringHeatArmorReduction(
                    heatRecoveryInitial, heatRecoveryStarted, now);
            }
            return 0.0;
        }

        private boolean finished(long now) {
            // A record stays alive for 40 ticks after heat recovery starts, and while frozen or
            // stunned, even with no stacks left.
            boolean recoveringHeat = heatRecoveryStarted >= 0L && now - heatRecoveryStarted < 40L;
            return instances.isEmpty() && !recoveringHeat && frozenUntil <= now && stunnedUntil <= now;
        }
    }

    private static final class StatusInstance {
        /**
         * expiresAt changes because heat refreshes all stacks to the newest expiry; nextTick
         * advances by one second per damage tick.
         */
        private long expiresAt, nextTick;
        private final double tickDamage, radialDamage;
        private final LivingEntity source;
        private final long sequenceId;
        /**
         * Used for stacks that need no sequence id, such as the thaw stacks, which get 0.
         */
        private StatusInstance(long expiresAt, long nextTick, double tickDamage, double radialDamage, LivingEntity source) {
            this(expiresAt, nextTick, tickDamage, radialDamage, source, 0L);
        }

        private StatusInstance(long expiresAt, long nextTick, double tickDamage, double radialDamage,
                               LivingEntity source, long sequenceId) {
            this.expiresAt = expiresAt;
            this.nextTick = nextTick;
            this.tickDamage = tickDamage;
            this.radialDamage = radialDamage;
            this.source = source;
            this.sequenceId = sequenceId;
        }
    }
}
