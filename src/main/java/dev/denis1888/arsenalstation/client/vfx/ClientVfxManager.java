/*
 * Keeps client-side visual state for status effects on entities and routes each incoming VfxEvent
 * to the StatusVfxDefinition for its effect kind. handle stores or refreshes an ActiveStatus under
 * a key of kind, entity id and, for blast only, the event seed, then calls the matching callback
 * with a VfxSpawnContext. That context is built from camera distance, particle settings, the live
 * particle count and the number of tracked effects. onClientTick expires statuses and drives
 * persistent ticks by building synthetic sync and end events from the stored state. Blast events
 * also pass through a per-entity sequence cutoff and a set of consumed detonations, so late or
 * repeated events are dropped. All state is static and is wiped whenever the client level changes
 * or goes away.
 */
package dev.denis1888.arsenalstation.client.vfx;

import dev.denis1888.arsenalstation.client.vfx.effects.BlastProcVfx;
import dev.denis1888.arsenalstation.client.vfx.effects.ColdProcVfx;
import dev.denis1888.arsenalstation.client.vfx.effects.ElectricityProcVfx;
import dev.denis1888.arsenalstation.client.vfx.effects.GasProcVfx;
import dev.denis1888.arsenalstation.client.vfx.effects.HeatProcVfx;
import dev.denis1888.arsenalstation.client.vfx.effects.MagneticProcVfx;
import dev.denis1888.arsenalstation.client.vfx.fields.MagneticFieldRenderer;
import dev.denis1888.arsenalstation.vfx.DefenseLayerType;
import dev.denis1888.arsenalstation.vfx.VfxBudget;
import dev.denis1888.arsenalstation.vfx.VfxBudgetManager;
import dev.denis1888.arsenalstation.vfx.VfxEvent;
import dev.denis1888.arsenalstation.vfx.VfxEventType;
import dev.denis1888.arsenalstation.vfx.VfxQuality;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.ParticleStatus;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientTickEvent;

import org.joml.Vector3f;

public final class ClientVfxManager {
    /**
     * Tracked effects keyed by kind, entity id and instance id; only statuses stored here get
     * persistent ticks.
     */
    private static final Map<EffectKey, ActiveStatus> ACTIVE = new HashMap<>();
    /**
     * Per entity id, the highest blast seed seen in a forced, death, cancel or end event; blast
     * start, stack, refresh, sync and small-detonation events with a seed at or below it are
     * dropped.
     */
    private static final Map<Integer, Long> BLAST_SEQUENCE_CUTOFF = new HashMap<>();
    /**
     * Small detonations already handled, mapped to the game time at which the entry lapses
     * (handling time plus 80).
     */
    private static final Map<BlastSequenceKey, Long> CONSUMED_BLAST_EVENTS = new HashMap<>();
    /**
     * Last UUID seen for each entity id in a blast event, used to spot an id now held by a
     * different entity.
     */
    private static final Map<Integer, UUID> BLAST_ENTITY_UUIDS = new HashMap<>();
    private static final StatusVfxDefinition GAS = new GasProcVfx();
    private static final StatusVfxDefinition HEAT = new HeatProcVfx();
    private static final StatusVfxDefinition COLD = new ColdProcVfx();
    private static final StatusVfxDefinition ELECTRICITY = new ElectricityProcVfx();
    private static final StatusVfxDefinition BLAST = new BlastProcVfx();
    private static final StatusVfxDefinition MAGNETIC = new MagneticProcVfx();
    /**
     * Level the static tables belong to, compared by reference in ensureLevel.
     */
    private static ClientLevel currentLevel;
    /**
     * Particle count sampled once per unpaused tick and reused by every budget calculation until
     * the next sample.
     */
    private static int particleCountSample;

    private ClientVfxManager() {
    }

    public static void handle(VfxEvent event) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) {
            return;
        }
        // Runs first so that state from a previous level is never matched against this level's
        // entity ids.
        ensureLevel(level);
        if (event.type().isBlast()) {
            // Runs before the stale check because a reused entity id clears that id's cutoff, so a
            // new entity's blast events are not rejected against the old entity's sequence.
            prepareBlastEntity(level, event.entityId());
        }
        if (event.type().isBlast() && staleBlastEvent(event, level.getGameTime())) {
            return;
        }
        // Sound hooks run for every event that survives the stale check, including types the
        // switch ignores.
        VfxClientSoundHooks.onEvent(event);
        EffectKind kind = kind(event.type());
        // Blast statuses include the seed in their key, so several blast sequences can coexist on
        // one entity; every other kind has at most one status per entity, with instance id 0.
        EffectKey key = new EffectKey(kind, event.entityId(), kind == EffectKind.BLAST ? event.seed() : 0L);
        StatusVfxDefinition definition = definition(kind);
        switch (event.type()) {
            case GAS_PROC_START, HEAT_PROC_START, COLD_PROC_START, ELECTRIC_PROC_START,
                 MAGNETIC_PROC_START, BLAST_PROC_START -> {
                // The returned status may be detached and not stored when the budget is full, but
                // the start visuals still play.
                ActiveStatus status = storeOrRefresh(key, event, level);
                if (kind == EffectKind.BLAST) updateBlastStack(event.entityId(), event.stacks());
                definition.onStart(context(level, event, status));
            }
            case HEAT_PROC_STACK, COLD_PROC_STACK, COLD_PROC_REFRESH,
                 ELECTRIC_PROC_STACK, MAGNETIC_PROC_STACK, MAGNETIC_PROC_REFRESH,
                 BLAST_PROC_STACK, BLAST_PROC_REFRESH -> {
                ActiveStatus status = storeOrRefresh(key, event, level);
                if (kind == EffectKind.BLAST) updateBlastStack(event.entityId(), event.stacks());
                definition.onStack(context(level, event, status));
            }
            case GAS_PROC_PULSE, HEAT_PROC_TICK, ELECTRIC_PROC_TICK, MAGNETIC_PROC_DAMAGE ->
                    definition.onDamageTick(context(level, event, storeOrRefresh(key, event, level)));
            case COLD_PROC_FREEZE -> definition.onFreeze(context(level, event, storeOrRefresh(key, event, level)));
            case COLD_PROC_HIT -> definition.onHit(context(level, event, storeOrRefresh(key, event, level)));
            case COLD_PROC_THAW -> definition.onThaw(context(level, event, storeOrRefresh(key, event, level)));
            case ELECTRIC_PROC_CHAIN -> definition.onChain(context(level, event, storeOrRefresh(key, event, level)));
            case ELECTRIC_PROC_STUN -> definition.onControl(context(level, event, storeOrRefresh(key, event, level)));
            case MAGNETIC_SHIELD_BREAK, MAGNETIC_OVERGUARD_BREAK -> {
                ActiveStatus status = storeOrRefresh(key, event, level);
                // A shield or overguard break repeated with the same sequence and type is tracked
                // but not shown again.
                if (status.acceptMajor(event)) definition.onDefenseBreak(context(level, event, status));
            }
            case MAGNETIC_REGEN_BLOCKED -> definition.onRegenBlocked(context(level, event, storeOrRefresh(key, event, level)));
            case BLAST_PROC_SMALL_DETONATION -> {
                // Removes only the status for this seed; it may be null, and context then falls
                // back to the event's own data.
                ActiveStatus status = ACTIVE.remove(key);
                // Keeps a repeat of this detonation from playing again within 80 ticks, and blocks
                // start, stack, refresh or sync for the same seed until the entry is purged on a
                // tick.
                markBlastConsumed(event, level.getGameTime());
                updateBlastStack(event.entityId(), event.stacks());
                definition.onDamageTick(context(level, event, status));
            }
            case BLAST_PROC_FORCED_DETONATION -> {
                // Clears every blast sequence on the entity and raises the cutoff to this seed, so
                // older sequences still in flight are ignored.
                ActiveStatus status = removeBlastEffects(event.entityId());
                advanceBlastCutoff(event);
                definition.onMajorDetonation(context(level, event, status));
            }
            case BLAST_PROC_DEATH_DETONATION -> {
                ActiveStatus status = removeBlastEffects(event.entityId());
                advanceBlastCutoff(event);
                definition.onDeath(context(level, event, status));
            }
            case GAS_PROC_SYNC, HEAT_PROC_SYNC, COLD_PROC_SYNC, ELECTRIC_PROC_SYNC,
                 MAGNETIC_PROC_SYNC -> storeOrRefresh(key, event, level);
            case BLAST_PROC_SYNC -> {
                storeOrRefresh(key, event, level);
                updateBlastStack(event.entityId(), event.stacks());
            }
            case GAS_PROC_END, HEAT_PROC_END, COLD_PROC_END, ELECTRIC_PROC_END,
                 MAGNETIC_PROC_END -> definition.onEnd(context(level, event, ACTIVE.remove(key)));
            case BLAST_PROC_CANCEL, BLAST_PROC_END -> {
                ActiveStatus status = removeBlastEffects(event.entityId());
                advanceBlastCutoff(event);
                definition.onEnd(context(level, event, status));
            }
            case HEAT_PROC_DEATH, COLD_PROC_DEATH, ELECTRIC_PROC_DEATH,
                 MAGNETIC_PROC_DEATH -> definition.onDeath(context(level, event, ACTIVE.remove(key)));
            // Event types not listed produce no visuals here.
            default -> {
            }
        }
    }

    /**
     * Runs after each client tick; without a level all tracking is dropped so nothing carries into
     * the next world.
     */
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel level = minecraft.level;
        if (level == null) {
            ACTIVE.clear();
            MagneticFieldRenderer.clear();
            clearBlastTracking();
            currentLevel = null;
            return;
        }
        ensureLevel(level);
        // While paused, no status is expired, ended or ticked.
        if (minecraft.isPaused()) return;
        particleCountSample = particleCount(minecraft);
        long now = level.getGameTime();
        // Drops consumed detonations whose 80-tick window has run out.
        CONSUMED_BLAST_EVENTS.entrySet().removeIf(entry -> entry.getValue() <= now);
        Iterator<Map.Entry<EffectKey, ActiveStatus>> iterator = ACTIVE.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<EffectKey, ActiveStatus> entry = iterator.next();
            ActiveStatus status = entry.getValue();
            Entity entity = level.getEntity(status.entityId);
            // Tolerate a short absence of the entity on the client before ending the effect
            if (entity == null && now < status.expiresAt && ++status.missingTicks <= 20) continue;
            if (entity != null) status.missingTicks = 0;
            if (now >= status.expiresAt || invalidEntity(entity, status)) {
                // End visuals are skipped for an entity that is present but dead; the status is
                // still removed.
                if (entity == null || entity.isAlive()) {
                    // Synthetic end event at the last known center with a fixed duration of 12.
                    VfxEvent end = status.eventAt(entry.getKey().kind.endType, status.lastCenter, 12, now);
                    definition(entry.getKey().kind).onEnd(context(level, end, status));
                }
                iterator.remove();
                continue;
            }
            if (!entity.isAlive()) {
                iterator.remove();
                continue;
            }
            // Effects on entities invisible to the local player keep their status but get no
            // visuals, and their lastCenter is not updated.
            if (minecraft.player != null && entity != minecraft.player && entity.isInvisibleTo(minecraft.player)) {
                continue;
            }
            status.lastCenter = visualCenter(entity);
            // The duration is the remaining time, for example expiresAt 1200 at game time 1150
            // gives 50, and never goes below 0.
            VfxEvent persistent = status.eventAt(
                    entry.getKey().kind.syncType,
                    status.lastCenter,
                    (int) Math.max(0, status.expiresAt - now),
                    now);
            definition(entry.getKey().kind).onPersistentTick(context(level, persistent, status));
        }
    }

    /**
     * A new level object resets all tables, even when its entity ids overlap the old level's.
     */
    private static void ensureLevel(ClientLevel level) {
        if (currentLevel != level) {
            ACTIVE.clear();
            MagneticFieldRenderer.clear();
            clearBlastTracking();
            currentLevel = level;
        }
    }

    /**
     * Returns the tracked status for the key, creating or refreshing it. If both UUIDs are known
     * and differ, the entity id was reused and the old status is thrown away. A null UUID on
     * either side skips this check.
     */
    private static ActiveStatus storeOrRefresh(EffectKey key, VfxEvent event, ClientLevel level) {
        ActiveStatus status = ACTIVE.get(key);
        Entity entity = level.getEntity(event.entityId());
        UUID entityUuid = entity == null ? null : entity.getUUID();
        if (status != null
                && status.entityUuid != null
                && entityUuid != null
                && !status.entityUuid.equals(entityUuid)) {
            ACTIVE.remove(key);
            status = null;
        }
        if (status == null) {
            Minecraft minecraft = Minecraft.getInstance();
            // When full, only the local player's effects displace the farthest tracked one
            if (ACTIVE.size() >= VfxBudgetManager.MAX_SIMPLIFIED_EFFECTS && minecraft.player != null && event.entityId() == minecraft.player.getId()) {
                evictFarthest(level, minecraft.gameRenderer.getMainCamera().getPosition());
            } else if (ACTIVE.size() >= VfxBudgetManager.MAX_SIMPLIFIED_EFFECTS) {
                // Other effects over the limit get a status that is not stored, so only their
                // event callback runs.
                return new ActiveStatus(event, level.getGameTime(), entityUuid);
            }
            status = new ActiveStatus(event, level.getGameTime(), entityUuid);
            ACTIVE.put(key, status);
        } else {
            status.refresh(event, level.getGameTime(), entityUuid);
        }
        return status;
    }

    /**
     * Builds the spawn context for one callback. Detonations use the event position. A missing or
     * removed entity uses the stored last center, or the event position when no status exists.
     * Otherwise the entity's bounding-box center is used.
     */
    private static VfxSpawnContext context(ClientLevel level, VfxEvent event, ActiveStatus status) {
        Minecraft minecraft = Minecraft.getInstance();
        Entity entity = level.getEntity(event.entityId());
        boolean detonation = event.type() == VfxEventType.BLAST_PROC_SMALL_DETONATION
                || event.type() == VfxEventType.BLAST_PROC_FORCED_DETONATION
                || event.type() == VfxEventType.BLAST_PROC_DEATH_DETONATION;
        Vec3 center = detonation ? event.position()
                : entity == null || entity.isRemoved() ? status == null ? event.position() : status.lastCenter : visualCenter(entity);
        Vec3 camera = minecraft.gameRenderer.getMainCamera().getPosition();
        boolean local = entity != null && entity == minecraft.player;
        boolean inFront = inFrontOfCamera(minecraft, center, camera);
        // The budget takes the particle setting, the true distance to the camera, the
        // tracked-effect count, the local flag, the sampled particle count and whether the center
        // is in view.
        VfxBudget budget = VfxBudgetManager.budget(
                quality(minecraft), Math.sqrt(center.distanceToSqr(camera)),
                ACTIVE.size(), local, particleCountSample, inFront);
        // Sync events, including the synthetic ones from the tick loop, continue the status's own
        // random sequence. Other events get a fresh source from their seed, so the same event
        // always produces the same random pattern.
        RandomSource random = event.type() == VfxEventType.GAS_PROC_SYNC
                || event.type() == VfxEventType.HEAT_PROC_SYNC
                || event.type() == VfxEventType.COLD_PROC_SYNC
                || event.type() == VfxEventType.ELECTRIC_PROC_SYNC
                || event.type() == VfxEventType.BLAST_PROC_SYNC
                || event.type() == VfxEventType.MAGNETIC_PROC_SYNC
                ? status == null ? RandomSource.create(event.seed()) : status.random
                : RandomSource.create(event.seed());
        boolean firstPerson = local && minecraft.options.getCameraType().isFirstPerson();
        Vec3 velocity = entity == null ? Vec3.ZERO : entity.getDeltaMovement();
        // Attachment points stay fixed to the seed of the event that created the status, except
        // for detonations and untracked statuses, which use the current event's seed.
        long attachmentSeed = detonation || status == null ? event.seed() : status.attachmentSeed;
        return new VfxSpawnContext(
                level, entity, center, event.radius(), event.intensity(), event.stacks(),
                event.durationTicks(), random, budget, velocity, local, firstPerson,
                event.armorReduction(), event.panicking(), event.maxStacks(), event.fullFreeze(),
                event.freezeDurationTicks(), event.hitDirection(), event.hitStrength(),
                attachmentSeed, event);
    }

    /**
     * A status with no recorded UUID is judged only on whether the entity exists and is not
     * removed.
     */
    private static boolean invalidEntity(Entity entity, ActiveStatus status) {
        return entity == null || entity.isRemoved()
                || status.entityUuid != null && !status.entityUuid.equals(entity.getUUID());
    }

    private static StatusVfxDefinition definition(EffectKind kind) {
        return switch (kind) {
            case GAS -> GAS;
            case HEAT -> HEAT;
            case COLD -> COLD;
            case ELECTRICITY -> ELECTRICITY;
            case MAGNETIC -> MAGNETIC;
            case BLAST -> BLAST;
        };
    }

    private static EffectKind kind(VfxEventType type) {
        // Predicates are checked in the order cold, electric, magnetic, blast, heat; any type
        // matching none of them is treated as gas.
        return type.isCold() ? EffectKind.COLD : type.isElectric() ? EffectKind.ELECTRICITY :
                type.isMagnetic() ? EffectKind.MAGNETIC :
                type.isBlast() ? EffectKind.BLAST : type.isHeat() ? EffectKind.HEAT : EffectKind.GAS;
    }

    /**
     * Records the entity's UUID for its id. If the UUID changed, the cutoff, consumed detonations
     * and blast statuses for that id are wiped. Nothing is recorded while the entity is not loaded
     * client-side.
     */
    private static void prepareBlastEntity(ClientLevel level, int entityId) {
        Entity entity = level.getEntity(entityId);
        if (entity == null) return;
        UUID previous = BLAST_ENTITY_UUIDS.put(entityId, entity.getUUID());
        if (previous != null && !previous.equals(entity.getUUID())) {
            BLAST_SEQUENCE_CUTOFF.remove(entityId);
            CONSUMED_BLAST_EVENTS.keySet().removeIf(key -> key.entityId == entityId);
            removeBlastEffects(entityId);
        }
    }

    // Blast events at or below the entity's sequence cutoff, or already consumed, are ignored
    private static boolean staleBlastEvent(VfxEvent event, long gameTime) {
        // With no cutoff recorded, the cutoff is 0.
        long cutoff = BLAST_SEQUENCE_CUTOFF.getOrDefault(event.entityId(), 0L);
        if (event.type() == VfxEventType.BLAST_PROC_START
                || event.type() == VfxEventType.BLAST_PROC_STACK
                || event.type() == VfxEventType.BLAST_PROC_REFRESH
                || event.type() == VfxEventType.BLAST_PROC_SYNC) {
            // For these types, any consumed entry with the same seed makes the event stale,
            // however recently it was set.
            return event.seed() <= cutoff
                    || CONSUMED_BLAST_EVENTS.containsKey(
                    new BlastSequenceKey(event.entityId(), event.seed()));
        }
        if (event.type() == VfxEventType.BLAST_PROC_SMALL_DETONATION) {
            // An absent entry defaults to gameTime and is not stale; a detonation handled at time
            // 100 lapses at 180, so a repeat at 150 is dropped but one at 180 plays.
            return event.seed() <= cutoff || CONSUMED_BLAST_EVENTS.getOrDefault(
                            new BlastSequenceKey(event.entityId(), event.seed()), gameTime)
                    > gameTime;
        }
        // Forced, death, cancel and end events are never considered stale.
        return false;
    }

    private static void markBlastConsumed(VfxEvent event, long gameTime) {
        CONSUMED_BLAST_EVENTS.put(new BlastSequenceKey(event.entityId(), event.seed()),
                gameTime + 80L);
    }

    private static void advanceBlastCutoff(VfxEvent event) {
        // The cutoff only rises: with a cutoff of 7, an end event with seed 5 leaves it at 7.
        BLAST_SEQUENCE_CUTOFF.merge(event.entityId(), event.seed(), Math::max);
    }

    /**
     * Applies the new stack count to every blast sequence on the entity, whatever its seed.
     */
    private static void updateBlastStack(int entityId, int stacks) {
        for (Map.Entry<EffectKey, ActiveStatus> entry : ACTIVE.entrySet()) {
            if (entry.getKey().kind == EffectKind.BLAST && entry.getKey().entityId == entityId) {
                entry.getValue().stacks = stacks;
            }
        }
    }

    /**
     * Removes every blast status for the entity and returns the first one iterated, or null if
     * there were none; with several present, HashMap order decides which is returned.
     */
    private static ActiveStatus removeBlastEffects(int entityId) {
        ActiveStatus removed = null;
        Iterator<Map.Entry<EffectKey, ActiveStatus>> iterator = ACTIVE.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<EffectKey, ActiveStatus> entry = iterator.next();
            if (entry.getKey().kind == EffectKind.BLAST && entry.getKey().entityId == entityId) {
                if (removed == null) removed = entry.getValue();
                iterator.remove();
            }
        }
        return removed;
    }

    private static void clearBlastTracking() {
        BLAST_SEQUENCE_CUTOFF.clear();
        CONSUMED_BLAST_EVENTS.clear();
        BLAST_ENTITY_UUIDS.clear();
    }

    private static Vec3 visualCenter(Entity entity) {
        return entity.getBoundingBox().getCenter();
    }

    /**
     * Maps the particle option to quality: minimal gives low, decreased gives medium and all gives
     * high.
     */
    private static VfxQuality quality(Minecraft minecraft) {
        ParticleStatus status = minecraft.options.particles().get();
        return switch (status) {
            case MINIMAL -> VfxQuality.LOW;
            case DECREASED -> VfxQuality.MEDIUM;
            case ALL -> VfxQuality.HIGH;
        };
    }

    // Reads the leading number from the particle engine's debug count string
    private static int particleCount(Minecraft minecraft) {
        String diagnostic = minecraft.particleEngine.countParticles();
        int digits = 0;
        while (digits < diagnostic.length() && Character.isDigit(diagnostic.charAt(digits))) {
            digits++;
        }
        // No leading digits gives a count of 0.
        if (digits == 0) return 0;
        try {
            // A digit run too long for an int fails to parse and also yields 0.
            return Integer.parseInt(diagnostic.substring(0, digits));
        } catch (NumberFormatException ignored) {
            return 0;
        }
    }

    /**
     * Finds the entry farthest from the camera by squared distance, using lastCenter for unloaded
     * entities. The negative start value makes the first entry win until a farther one is found.
     * Exactly one entry is removed, and it gets no end callback.
     */
    private static void evictFarthest(ClientLevel level, Vec3 camera) {
        EffectKey farthest = null;
        double bestDistance = -1.0D;
        for (Map.Entry<EffectKey, ActiveStatus> entry : ACTIVE.entrySet()) {
            Entity entity = level.getEntity(entry.getValue().entityId);
            Vec3 position = entity == null ? entry.getValue().lastCenter : visualCenter(entity);
            double distance = position.distanceToSqr(camera);
            if (distance > bestDistance) {
                bestDistance = distance;
                farthest = entry.getKey();
            }
        }
        if (farthest != null) ACTIVE.remove(farthest);
    }

    private static boolean inFrontOfCamera(Minecraft minecraft, Vec3 center, Vec3 camera) {
        Vec3 delta = center.subtract(camera);
        // Within 4 blocks (squared distance 16) the center always counts as in front, which also
        // avoids normalizing a zero vector.
        if (delta.lengthSqr() < 16.0D) return true;
        Vector3f look = minecraft.gameRenderer.getMainCamera().getLookVector();
        // In front means the angle between the look direction and the direction to the center is
        // below about 87 degrees (cosine above 0.05).
        return delta.normalize().dot(new Vec3(look.x, look.y, look.z)) > 0.05D;
    }

    /**
     * Each kind carries the sync and end types the tick loop uses to build synthetic events.
     */
    private enum EffectKind {
        GAS(VfxEventType.GAS_PROC_SYNC, VfxEventType.GAS_PROC_END),
        HEAT(VfxEventType.HEAT_PROC_SYNC, VfxEventType.HEAT_PROC_END),
        COLD(VfxEventType.COLD_PROC_SYNC, VfxEventType.COLD_PROC_END),
        ELECTRICITY(VfxEventType.ELECTRIC_PROC_SYNC, VfxEventType.ELECTRIC_PROC_END),
        MAGNETIC(VfxEventType.MAGNETIC_PROC_SYNC, VfxEventType.MAGNETIC_PROC_END),
        BLAST(VfxEventType.BLAST_PROC_SYNC, VfxEventType.BLAST_PROC_END);

        private final VfxEventType syncType;
        private final VfxEventType endType;

        EffectKind(VfxEventType syncType, VfxEventType endType) {
            this.syncType = syncType;
            this.endType = endType;
        }
    }

    /**
     * instanceId is the event seed for blast and 0 for every other kind.
     */
    private record EffectKey(EffectKind kind, int entityId, long instanceId) {
    }

    /**
     * Identifies one blast sequence on one entity by its seed.
     */
    private record BlastSequenceKey(int entityId, long sequenceId) {
    }

    /**
     * Latest known state of one tracked effect, overwritten by each refresh. The random source and
     * attachment seed are fixed from the first event's seed.
     */
    private static final class ActiveStatus {
        private final int entityId;
        private final RandomSource random;
        private final long attachmentSeed;
        private UUID entityUuid;
        private float radius;
        private float intensity;
        private int stacks;
        private int maxStacks;
        private boolean fullFreeze;
        private int freezeDurationTicks;
        private Vec3 hitDirection;
        private float hitStrength;
        private float armorReduction;
        private boolean panicking;
        private List<Integer> affectedEntityIds = List.of();
        private DefenseLayerType defenseLayer = DefenseLayerType.NONE;
        private float defenseCurrent;
        private float defenseMaximum;
        private boolean regenerationBlocked;
        private long eventSequence;
        private float dischargeStrength;
        private long lastMajorSequence = Long.MIN_VALUE;
        private VfxEventType lastMajorType;
        /**
         * Only ever extended, never shortened, by refresh.
         */
        private long expiresAt;
        private long seed;
        /**
         * Game time until which a full freeze keeps control disabled.
         */
        private long controlUntil;
        private Vec3 lastCenter;
        /**
         * Consecutive ticks the entity was missing client-side while the effect was unexpired.
         */
        private int missingTicks;

        private ActiveStatus(VfxEvent event, long gameTime, UUID entityUuid) {
            this.entityId = event.entityId();
            this.random = RandomSource.create(event.seed());
            this.attachmentSeed = event.seed();
            refresh(event, gameTime, entityUuid);
        }

        /**
         * Copies the event's fields into the status. A null UUID keeps the known one. expiresAt
         * only extends: at 500, a refresh at 450 with duration 20 gives 470 and stays 500. A full
         * freeze pushes controlUntil out, and a thaw cuts it to the current time.
         */
        private void refresh(VfxEvent event, long gameTime, UUID entityUuid) {
            this.entityUuid = entityUuid == null ? this.entityUuid : entityUuid;
            this.radius = event.radius();
            this.intensity = event.intensity();
            this.stacks = event.stacks();
            this.maxStacks = event.maxStacks();
            this.fullFreeze = event.fullFreeze();
            this.freezeDurationTicks = event.freezeDurationTicks();
            if (event.fullFreeze()) {
                this.controlUntil = Math.max(this.controlUntil, gameTime + event.freezeDurationTicks());
            } else if (event.type() == VfxEventType.COLD_PROC_THAW) {
                this.controlUntil = gameTime;
            }
            this.hitDirection = event.hitDirection();
            this.hitStrength = event.hitStrength();
            this.armorReduction = event.armorReduction();
            this.panicking = event.panicking();
            this.affectedEntityIds = event.affectedEntityIds();
            this.defenseLayer = event.defenseLayer();
            this.defenseCurrent = event.defenseCurrent();
            this.defenseMaximum = event.defenseMaximum();
            this.regenerationBlocked = event.regenerationBlocked();
            this.eventSequence = event.eventSequence();
            this.dischargeStrength = event.dischargeStrength();
            this.expiresAt = Math.max(this.expiresAt, gameTime + event.durationTicks());
            this.seed = event.seed();
            this.lastCenter = event.position();
        }

        /**
         * Builds an event from stored state. Control counts as disabled only during a full freeze
         * before controlUntil. The remaining freeze time is clamped at 0; for example,
         * controlUntil 300 at time 290 gives 10.
         */
        private VfxEvent eventAt(VfxEventType type, Vec3 center, int duration, long gameTime) {
            boolean controlDisabled = fullFreeze && gameTime < controlUntil;
            int remaining = (int) Math.max(0L, controlUntil - gameTime);
            return new VfxEvent(type, entityId, center, radius, intensity, stacks, maxStacks, duration,
                    controlDisabled, remaining, seed, VfxEvent.NO_ENTITY, hitDirection, hitStrength, armorReduction,
                    panicking, affectedEntityIds, defenseLayer, defenseCurrent, defenseMaximum,
                    regenerationBlocked, eventSequence, dischargeStrength);
        }

        /**
         * Returns false only when both sequence and type equal the last accepted major event;
         * otherwise records them and returns true.
         */
        private boolean acceptMajor(VfxEvent event) {
            if (event.eventSequence() == lastMajorSequence && event.type() == lastMajorType) return false;
            lastMajorSequence = event.eventSequence();
            lastMajorType = event.type();
            return true;
        }
    }
}
