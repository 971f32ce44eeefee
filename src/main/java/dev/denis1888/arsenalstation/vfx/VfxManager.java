/*
 * Turns server-side status-effect changes for gas, heat, cold, electricity, magnetic and blast
 * into VfxEvent records and sends them to clients wrapped in VfxPacket. Each public method picks
 * an event type, a fixed salt and the values that event needs, then passes them to a builder for
 * its element. The builder adds the target's bounding-box centre, a radius based on its size, an
 * intensity curve and a seed. One of three senders then delivers the event: to players tracking
 * the target (and the target itself), to one player, or to players near a point. The only state is
 * the blast sequence counter kept in each entity's persistent data. Blast callers take a value
 * from nextBlastSequence and pass it to later calls for the same blast.
 */
package dev.denis1888.arsenalstation.vfx;

import dev.denis1888.arsenalstation.networking.vfx.VfxPacket;
import dev.denis1888.arsenalstation.stats.arsenal.WarframeStatusMechanics;

import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

public final class VfxManager {
    /**
     * Key under which nextBlastSequence stores the last sequence it issued in the entity's
     * persistent data. Changing it would make existing entities start again from the game-time
     * floor.
     */
    private static final String BLAST_SEQUENCE_TAG = "arsenalBlastVfxSequence";

    /**
     * Private constructor: the class holds only static helpers and is never instantiated.
     */
    private VfxManager() {
    }

    /**
     * Unlike heat, cold, electricity and magnetic, gas uses the radius the caller passes instead
     * of entityVisualRadius. A null source becomes VfxEvent.NO_ENTITY. Intensity comes from
     * gasIntensity, so 5 stacks give about 0.67.
     */
    public static void startGas(LivingEntity target, float radius, int stacks, int activeTicks, LivingEntity source) {
        send(target, event(VfxEventType.GAS_PROC_START, target, radius, gasIntensity(stacks), stacks,
                activeTicks, source == null ? VfxEvent.NO_ENTITY : source.getId(), 0.0F, false, 0x6A51L));
    }

    /**
     * Pulses carry no source id. Each gas event kind has its own salt, so a start, pulse and end
     * on the same tick still get different seeds.
     */
    public static void pulseGas(LivingEntity target, float radius, int stacks, int activeTicks) {
        send(target, event(VfxEventType.GAS_PROC_PULSE, target, radius, gasIntensity(stacks), stacks,
                activeTicks, VfxEvent.NO_ENTITY, 0.0F, false, 0x6A52L));
    }

    /**
     * The end event sets radius, intensity and stacks to zero and sends a fixed activeTicks of 12
     * instead of a live value.
     */
    public static void endGas(LivingEntity target) {
        send(target, event(VfxEventType.GAS_PROC_END, target, 0.0F, 0.0F, 0, 12, VfxEvent.NO_ENTITY, 0.0F, false,
                0x6A53L));
    }

    /**
     * Goes to one player through sendToPlayer. That sender checks only for a null player or event,
     * not whether the target is removed or the level is client-side.
     */
    public static void syncGas(ServerPlayer player, LivingEntity target, float radius, int stacks, int activeTicks) {
        sendToPlayer(player, event(VfxEventType.GAS_PROC_SYNC, target, radius, gasIntensity(stacks), stacks,
                activeTicks, VfxEvent.NO_ENTITY, 0.0F, false, 0x6A54L));
    }

    /**
     * heatEvent derives radius from the entity's size and intensity from VfxMath.heatIntensity.
     * panicDiscoveredThisHit is sent in the panicActive flag.
     */
    public static void startHeat(LivingEntity target, int stacks, int activeTicks, LivingEntity source,
                                 float hotAirDamageReduction, boolean panicDiscoveredThisHit) {
        send(target, heatEvent(VfxEventType.HEAT_PROC_START, target, stacks, activeTicks, source,
                hotAirDamageReduction, panicDiscoveredThisHit, 0x4E11L));
    }

    public static void stackHeat(LivingEntity target, int stacks, int activeTicks, LivingEntity source,
                                 float hotAirDamageReduction, boolean panicDiscoveredThisHit) {
        send(target, heatEvent(VfxEventType.HEAT_PROC_STACK, target, stacks, activeTicks, source,
                hotAirDamageReduction, panicDiscoveredThisHit, 0x4E12L));
    }

    /**
     * Ticks pass a null source, so the related entity id is NO_ENTITY.
     */
    public static void tickHeat(LivingEntity target, int stacks, int activeTicks, float hotAirDamageReduction,
                                boolean panicActive) {
        send(target, heatEvent(VfxEventType.HEAT_PROC_TICK, target, stacks, activeTicks, null,
                hotAirDamageReduction, panicActive, 0x4E13L));
    }

    /**
     * Zero stacks and reduction with a fixed activeTicks of 14, whatever the effect's remaining
     * time.
     */
    public static void endHeat(LivingEntity target) {
        send(target, heatEvent(VfxEventType.HEAT_PROC_END, target, 0, 14, null,
                0.0F, false, 0x4E14L));
    }

    /**
     * Keeps the final stack count and reduction, but fixes activeTicks at 30 and always clears the
     * panic flag.
     */
    public static void deathHeat(LivingEntity target, int stacks, float hotAirDamageReduction) {
        send(target, heatEvent(VfxEventType.HEAT_PROC_DEATH, target, stacks, 30, null,
                hotAirDamageReduction, false, 0x4E15L));
    }

    public static void syncHeat(ServerPlayer player, LivingEntity target, int stacks, int activeTicks,
                                float hotAirDamageReduction, boolean panicActive) {
        sendToPlayer(player, heatEvent(VfxEventType.HEAT_PROC_SYNC, target, stacks, activeTicks, null,
                hotAirDamageReduction, panicActive, 0x4E16L));
    }

    /**
     * Start, stack and refresh differ only in type and salt. None is frozen, and all send zero
     * freeze ticks, a zero direction and zero hit strength.
     */
    public static void startCold(LivingEntity target, int stacks, int activeTicks, LivingEntity source) {
        send(target, coldEvent(VfxEventType.COLD_PROC_START, target, stacks, activeTicks, false,
                0, source, Vec3.ZERO, 0.0F, 0xC0_1D01L));
    }

    public static void stackCold(LivingEntity target, int stacks, int activeTicks, LivingEntity source) {
        send(target, coldEvent(VfxEventType.COLD_PROC_STACK, target, stacks, activeTicks, false,
                0, source, Vec3.ZERO, 0.0F, 0xC0_1D02L));
    }

    public static void refreshCold(LivingEntity target, int stacks, int activeTicks, LivingEntity source) {
        send(target, coldEvent(VfxEventType.COLD_PROC_REFRESH, target, stacks, activeTicks, false,
                0, source, Vec3.ZERO, 0.0F, 0xC0_1D03L));
    }

    /**
     * The only cold event with a source that sets the frozen flag and passes the real freezeTicks.
     */
    public static void freezeCold(LivingEntity target, int stacks, int activeTicks, int freezeTicks,
                                  LivingEntity source) {
        send(target, coldEvent(VfxEventType.COLD_PROC_FREEZE, target, stacks, activeTicks, true,
                freezeTicks, source, Vec3.ZERO, 0.0F, 0xC0_1D04L));
    }

    /**
     * The only cold event that carries a direction and a hit strength. It is marked frozen and
     * sends no source.
     */
    public static void hitCold(LivingEntity target, int stacks, int activeTicks, int freezeTicks,
                               Vec3 direction, float strength) {
        send(target, coldEvent(VfxEventType.COLD_PROC_HIT, target, stacks, activeTicks, true,
                freezeTicks, null, direction, strength, 0xC0_1D05L));
    }

    public static void thawCold(LivingEntity target, int stacks, int activeTicks) {
        send(target, coldEvent(VfxEventType.COLD_PROC_THAW, target, stacks, activeTicks, false,
                0, null, Vec3.ZERO, 0.0F, 0xC0_1D06L));
    }

    /**
     * Uses the COLD_PROC_SYNC type but broadcasts to every tracker instead of one player. Its salt
     * differs from syncCold's, so the two do not produce the same seed on one tick.
     */
    public static void updateCold(LivingEntity target, int stacks, int activeTicks, boolean frozen,
                                  int freezeTicks) {
        send(target, coldEvent(VfxEventType.COLD_PROC_SYNC, target, stacks, activeTicks, frozen,
                freezeTicks, null, Vec3.ZERO, 0.0F, 0xC0_1D0AL));
    }

    public static void endCold(LivingEntity target) {
        send(target, coldEvent(VfxEventType.COLD_PROC_END, target, 0, 20, false,
                0, null, Vec3.ZERO, 0.0F, 0xC0_1D07L));
    }

    /**
     * Fixed activeTicks of 30, frozen set, and hit strength fixed at 1.0.
     */
    public static void deathCold(LivingEntity target, int stacks) {
        send(target, coldEvent(VfxEventType.COLD_PROC_DEATH, target, stacks, 30, true,
                0, null, Vec3.ZERO, 1.0F, 0xC0_1D08L));
    }

    public static void syncCold(ServerPlayer player, LivingEntity target, int stacks, int activeTicks,
                                boolean frozen, int freezeTicks) {
        sendToPlayer(player, coldEvent(VfxEventType.COLD_PROC_SYNC, target, stacks, activeTicks, frozen,
                freezeTicks, null, Vec3.ZERO, 0.0F, 0xC0_1D09L));
    }

    /**
     * Start, stack and tick send an empty affected-id list. Only chainElectricity fills that list.
     */
    public static void startElectricity(LivingEntity target, int stacks, int activeTicks, LivingEntity source,
                                        boolean stunned, int stunTicks) {
        send(target, electricEvent(VfxEventType.ELECTRIC_PROC_START, target, stacks, activeTicks, source,
                stunned, stunTicks, List.of(), 0xE1_EC01L));
    }

    public static void stackElectricity(LivingEntity target, int stacks, int activeTicks, LivingEntity source,
                                        boolean stunned, int stunTicks) {
        send(target, electricEvent(VfxEventType.ELECTRIC_PROC_STACK, target, stacks, activeTicks, source,
                stunned, stunTicks, List.of(), 0xE1_EC02L));
    }

    public static void tickElectricity(LivingEntity target, int stacks, int activeTicks, boolean stunned,
                                       int stunTicks) {
        send(target, electricEvent(VfxEventType.ELECTRIC_PROC_TICK, target, stacks, activeTicks, null,
                stunned, stunTicks, List.of(), 0xE1_EC03L));
    }

    /**
     * Drops null and removed entities, keeps the rest in order, then truncates to
     * MAX_AFFECTED_ENTITY_IDS after filtering. If nothing is left, no packet is sent, so a chain
     * whose secondaries were all removed shows no visual at all.
     */
    public static void chainElectricity(LivingEntity target, List<LivingEntity> secondTargets, int stacks,
                                        int activeTicks, boolean stunned, int stunTicks) {
        List<Integer> ids = secondTargets == null
                ? List.of()
                : secondTargets.stream()
                .filter(entity -> entity != null && !entity.isRemoved())
                .map(Entity::getId)
                .limit(VfxEvent.MAX_AFFECTED_ENTITY_IDS)
                .toList();
        if (ids.isEmpty()) {
            return;
        }
        send(target, electricEvent(VfxEventType.ELECTRIC_PROC_CHAIN, target, stacks, activeTicks, null,
                stunned, stunTicks, ids, 0xE1_EC04L));
    }

    /**
     * The stunned flag is derived instead of passed: stunTicks of 0 or less gives false, 40 gives
     * true.
     */
    public static void stunElectricity(LivingEntity target, int stacks, int activeTicks, int stunTicks) {
        send(target, electricEvent(VfxEventType.ELECTRIC_PROC_STUN, target, stacks, activeTicks, null,
                stunTicks > 0, stunTicks, List.of(), 0xE1_EC05L));
    }

    public static void endElectricity(LivingEntity target) {
        send(target, electricEvent(VfxEventType.ELECTRIC_PROC_END, target, 0, 10, null,
                false, 0, List.of(), 0xE1_EC06L));
    }

    /**
     * Fixed 12 ticks, not stunned, no stun ticks.
     */
    public static void deathElectricity(LivingEntity target, int stacks) {
        send(target, electricEvent(VfxEventType.ELECTRIC_PROC_DEATH, target, stacks, 12, null,
                false, 0, List.of(), 0xE1_EC07L));
    }

    public static void syncElectricity(ServerPlayer player, LivingEntity target, int stacks, int activeTicks,
                                       boolean stunned, int stunTicks) {
        sendToPlayer(player, electricEvent(VfxEventType.ELECTRIC_PROC_SYNC, target, stacks, activeTicks, null,
                stunned, stunTicks, List.of(), 0xE1_EC08L));
    }

    /**
     * magneticEvent replaces a null layer with DefenseLayerSnapshot.none(). Start, stack and
     * refresh send zero discharge and zero impact strength and differ only in type and salt.
     */
    public static void startMagnetic(LivingEntity target, int stacks, int activeTicks,
                                     LivingEntity source, DefenseLayerSnapshot layer) {
        send(target, magneticEvent(VfxEventType.MAGNETIC_PROC_START, target, stacks, activeTicks,
                source, layer, 0.0F, 0.0F, 0xA6_E701L));
    }

    public static void stackMagnetic(LivingEntity target, int stacks, int activeTicks,
                                     LivingEntity source, DefenseLayerSnapshot layer) {
        send(target, magneticEvent(VfxEventType.MAGNETIC_PROC_STACK, target, stacks, activeTicks,
                source, layer, 0.0F, 0.0F, 0xA6_E702L));
    }

    public static void refreshMagnetic(LivingEntity target, int stacks, int activeTicks,
                                       LivingEntity source, DefenseLayerSnapshot layer) {
        send(target, magneticEvent(VfxEventType.MAGNETIC_PROC_REFRESH, target, stacks, activeTicks,
                source, layer, 0.0F, 0.0F, 0xA6_E703L));
    }

    /**
     * Sends the caller's strength as the impact strength, with zero discharge.
     */
    public static void damageMagnetic(LivingEntity target, int stacks, int activeTicks,
                                      DefenseLayerSnapshot layer, float strength) {
        send(target, magneticEvent(VfxEventType.MAGNETIC_PROC_DAMAGE, target, stacks, activeTicks,
                null, layer, 0.0F, strength, 0xA6_E704L));
    }

    /**
     * A break sends full impact strength of 1.0 plus the caller's discharge. The overguard variant
     * below differs only in type and salt.
     */
    public static void breakMagneticShield(LivingEntity target, int stacks, int activeTicks,
                                           DefenseLayerSnapshot layer, float discharge) {
        send(target, magneticEvent(VfxEventType.MAGNETIC_SHIELD_BREAK, target, stacks, activeTicks,
                null, layer, discharge, 1.0F, 0xA6_E705L));
    }

    public static void breakMagneticOverguard(LivingEntity target, int stacks, int activeTicks,
                                              DefenseLayerSnapshot layer, float discharge) {
        send(target, magneticEvent(VfxEventType.MAGNETIC_OVERGUARD_BREAK, target, stacks, activeTicks,
                null, layer, discharge, 1.0F, 0xA6_E706L));
    }

    public static void magneticRegenBlocked(LivingEntity target, int stacks, int activeTicks,
                                            DefenseLayerSnapshot layer) {
        send(target, magneticEvent(VfxEventType.MAGNETIC_REGEN_BLOCKED, target, stacks, activeTicks,
                null, layer, 0.0F, 0.0F, 0xA6_E707L));
    }

    /**
     * Ends with an empty layer snapshot and a fixed 18 ticks, so no shield or overguard values are
     * sent.
     */
    public static void endMagnetic(LivingEntity target) {
        send(target, magneticEvent(VfxEventType.MAGNETIC_PROC_END, target, 0, 18,
                null, DefenseLayerSnapshot.none(), 0.0F, 0.0F, 0xA6_E708L));
    }

    public static void deathMagnetic(LivingEntity target, int stacks, DefenseLayerSnapshot layer) {
        send(target, magneticEvent(VfxEventType.MAGNETIC_PROC_DEATH, target, stacks, 18,
                null, layer, 0.0F, 0.0F, 0xA6_E709L));
    }

    public static void syncMagnetic(ServerPlayer player, LivingEntity target, int stacks, int activeTicks,
                                    DefenseLayerSnapshot layer) {
        sendToPlayer(player, magneticEvent(VfxEventType.MAGNETIC_PROC_SYNC, target, stacks, activeTicks,
                null, layer, 0.0F, 0.0F, 0xA6_E70AL));
    }

    /**
     * Sends ELECTRIC_PROC_SYNC to every tracker instead of one player, with its own salt.
     */
    public static void updateElectricity(LivingEntity target, int stacks, int activeTicks,
                                         boolean stunned, int stunTicks) {
        send(target, electricEvent(VfxEventType.ELECTRIC_PROC_SYNC, target, stacks, activeTicks, null,
                stunned, stunTicks, List.of(), 0xE1_EC09L));
    }

    /**
     * Blast events send the caller's sequence instead of a computed seed. Passing the same value
     * from nextBlastSequence to later stack, detonation, cancel and sync calls ties them to one
     * blast.
     */
    public static void startBlast(LivingEntity target, int stacks, int activeTicks,
                                  LivingEntity source, long sequence) {
        send(target, blastEvent(VfxEventType.BLAST_PROC_START, target.getId(),
                visualCenter(target), entityVisualRadius(target), stacks, activeTicks, source,
                sequence, 0.0F, List.of()));
    }

    public static void stackBlast(LivingEntity target, int stacks, int activeTicks,
                                  LivingEntity source, long sequence) {
        send(target, blastEvent(VfxEventType.BLAST_PROC_STACK, target.getId(),
                visualCenter(target), entityVisualRadius(target), stacks, activeTicks, source,
                sequence, 0.0F, List.of()));
    }

    /**
     * Sends a single visual for a group of detonations; its strength scales with how many
     * detonated together.
     */
    public static void smallBlastDetonation(LivingEntity target, Vec3 explosionCenter,
                                            int remainingStacks, long sequence, LivingEntity source,
                                            int detonatedCount) {
        // Intensity is count/10 clamped to 0.10..1.0: 3 detonations give 0.30, 0 gives 0.10, 15
        // gives 1.0. The event uses explosionCenter instead of the entity centre and a fixed 12
        // ticks.
        float groupIntensity = Math.clamp(
                detonatedCount / 10.0F, 0.10F, 1.0F
        );
        send(target, blastEvent(VfxEventType.BLAST_PROC_SMALL_DETONATION, target.getId(),
                explosionCenter, entityVisualRadius(target), remainingStacks, 12, source,
                sequence, groupIntensity, List.of()));
    }

    public static void forcedBlastDetonation(LivingEntity target, Vec3 oldCenter,
                                             int affectedStacks, long sequence,
                                             LivingEntity source, List<LivingEntity> affected) {
        // Fixed radius 5.0, 20 ticks and full strength, centred on oldCenter. It lists up to
        // MAX_AFFECTED_ENTITY_IDS live affected entities.
        send(target, blastEvent(VfxEventType.BLAST_PROC_FORCED_DETONATION, target.getId(),
                oldCenter, 5.0F, affectedStacks, 20, source, sequence, 1.0F, affectedIds(affected)));
    }

    /**
     * The subject may already be removed, so the event goes to players near the explosion centre
     * rather than to those tracking the entity.
     */
    public static void deathBlastDetonation(LivingEntity target, Vec3 explosionCenter,
                                            int detonatedStacks, long sequence, LivingEntity source,
                                            List<LivingEntity> neighbours) {
        // The pattern match returns early on a client-side level and gives sendAt the ServerLevel
        // it needs. target.getId() is still read even if the entity has been removed.
        if (!(target.level() instanceof ServerLevel level)) return;
        VfxEvent event = blastEvent(VfxEventType.BLAST_PROC_DEATH_DETONATION, target.getId(),
                explosionCenter, 5.0F, detonatedStacks, 24, source, sequence, 1.0F, affectedIds(neighbours));
        sendAt(level, explosionCenter, event);
    }

    /**
     * Radius, stacks, ticks, source and strength are all zero. Only the target id and
     * cancelledSequence carry meaning.
     */
    public static void cancelBlast(LivingEntity target, long cancelledSequence) {
        send(target, blastEvent(VfxEventType.BLAST_PROC_CANCEL, target.getId(),
                visualCenter(target), 0.0F, 0, 0, null, cancelledSequence, 0.0F, List.of()));
    }

    /**
     * Same values as startBlast, sent to one player.
     */
    public static void syncBlast(ServerPlayer player, LivingEntity target, int stacks, int activeTicks,
                                 LivingEntity source, long sequence) {
        sendToPlayer(player, blastEvent(VfxEventType.BLAST_PROC_SYNC, target.getId(),
                visualCenter(target), entityVisualRadius(target), stacks, activeTicks,
                source, sequence, 0.0F, List.of()));
    }

    /**
     * Returns a strictly increasing sequence per entity, never lower than the current game time
     * shifted left by 8 bits.
     */
    public static long nextBlastSequence(LivingEntity target) {
        // CompoundTag.getLong returns 0 for a missing key, so the first call for an entity yields
        // the time floor.
        long persisted = target.getPersistentData().getLong(BLAST_SEQUENCE_TAG);
        // Shifting by 8 leaves 256 values per game tick before the floor of the next tick is
        // reached: game time 1000 gives 256000.
        long timeFloor = target.level().getGameTime() << 8;
        // Worked case at time 1000: with nothing stored, the first call returns 256000 and a
        // second call in the same tick returns 256001. If the stored value is already above the
        // floor, counting goes on from it, so values keep rising.
        long next = Math.max(persisted + 1L, timeFloor);
        // Stored before returning so the next call continues from this value.
        target.getPersistentData().putLong(BLAST_SEQUENCE_TAG, next);
        return next;
    }

    private static VfxEvent heatEvent(VfxEventType type, LivingEntity target, int stacks, int activeTicks,
                                      LivingEntity source, float hotAirDamageReduction,
                                      boolean panicActive, long seedSalt) {
        // Uses the short event overload, with radius from entity size and the source id resolved
        // to NO_ENTITY when null.
        return event(type, target, entityVisualRadius(target), (float) VfxMath.heatIntensity(stacks),
                stacks, activeTicks, source == null ? VfxEvent.NO_ENTITY : source.getId(), hotAirDamageReduction,
                panicActive, seedSalt);
    }

    private static VfxEvent coldEvent(VfxEventType type, LivingEntity target, int stacks, int activeTicks,
                                      boolean frozen, int freezeTicks, LivingEntity source,
                                      Vec3 direction, float hitStrength, long seedSalt) {
        // Full constructor: sends COLD_MAX_STACKS next to stacks, the frozen state and freeze
        // ticks, and the direction and hit strength. The two values after hit strength are always
        // 0.0F and false.
        return new VfxEvent(
                type,
                target.getId(),
                visualCenter(target),
                entityVisualRadius(target),
                (float) VfxMath.coldIntensity(stacks, WarframeStatusMechanics.COLD_MAX_STACKS),
                stacks,
                WarframeStatusMechanics.COLD_MAX_STACKS,
                activeTicks,
                frozen,
                freezeTicks,
                seed(target.getUUID(), target.level().getGameTime(), seedSalt),
                source == null ? VfxEvent.NO_ENTITY : source.getId(),
                direction,
                hitStrength,
                0.0F,
                false
        );
    }

    private static VfxEvent electricEvent(VfxEventType type, LivingEntity target, int stacks, int activeTicks,
                                          LivingEntity source, boolean stunned, int stunTicks,
                                          List<Integer> affectedEntityIds, long seedSalt) {
        // Passes 100 where coldEvent passes the stack maximum, puts the stun state in the frozen
        // and freeze-tick slots, and appends the affected id list.
        return new VfxEvent(
                type,
                target.getId(),
                visualCenter(target),
                entityVisualRadius(target),
                (float) VfxMath.electricityIntensity(stacks),
                stacks,
                100,
                activeTicks,
                stunned,
                stunTicks,
                seed(target.getUUID(), target.level().getGameTime(), seedSalt),
                source == null ? VfxEvent.NO_ENTITY : source.getId(),
                Vec3.ZERO,
                0.0F,
                0.0F,
                false,
                affectedEntityIds
        );
    }

    private static VfxEvent magneticEvent(VfxEventType type, LivingEntity target, int stacks,
                                          int activeTicks, LivingEntity source,
                                          DefenseLayerSnapshot layer, float discharge,
                                          float impactStrength, long seedSalt) {
        // Makes sure the snapshot accessors below are never called on null.
        DefenseLayerSnapshot snapshot = layer == null ? DefenseLayerSnapshot.none() : layer;
        // Computed once because the same seed is passed twice, in the seed slot and again after
        // the layer fields.
        long seed = seed(target.getUUID(), target.level().getGameTime(), seedSalt);
        return new VfxEvent(
                type,
                target.getId(),
                visualCenter(target),
                entityVisualRadius(target),
                (float) VfxMath.magneticIntensity(stacks),
                stacks,
                10,
                activeTicks,
                false,
                0,
                seed,
                source == null ? VfxEvent.NO_ENTITY : source.getId(),
                Vec3.ZERO,
                impactStrength,
                0.0F,
                false,
                List.of(),
                snapshot.type(),
                snapshot.currentValue(),
                snapshot.maximumValue(),
                snapshot.regenerationBlocked(),
                seed,
                discharge
        );
    }

    private static VfxEvent blastEvent(VfxEventType type, int targetEntityId, Vec3 center, float radius,
                                       int stacks, int activeTicks, LivingEntity source,
                                       long sequence, float impactStrength,
                                       List<Integer> affectedEntityIds) {
        // The sequence goes in the slot other builders fill with seed(...), so every event of one
        // blast carries the same value. Centre and radius come from the caller, and intensity uses
        // BLAST_MAX_STACKS.
        return new VfxEvent(type, targetEntityId, center, radius,
                (float) VfxMath.blastIntensity(stacks, WarframeStatusMechanics.BLAST_MAX_STACKS), stacks,
                WarframeStatusMechanics.BLAST_MAX_STACKS, activeTicks,
                false, 0, sequence, source == null ? VfxEvent.NO_ENTITY : source.getId(), Vec3.ZERO,
                impactStrength, 0.0F, false, affectedEntityIds);
    }

    private static List<Integer> affectedIds(List<LivingEntity> affected) {
        // Same filtering and cap as in chainElectricity. A null list gives an empty one.
        return affected == null ? List.of() : affected.stream()
                .filter(entity -> entity != null && !entity.isRemoved())
                .map(Entity::getId)
                .limit(VfxEvent.MAX_AFFECTED_ENTITY_IDS)
                .toList();
    }

    private static VfxEvent event(VfxEventType type, LivingEntity target, float radius, float intensity,
                                  int stacks, int activeTicks, int relatedEntityId,
                                  float hotAirDamageReduction, boolean panicActive, long seedSalt) {
        // Shortest constructor overload, used by gas and heat: no stack maximum, frozen state,
        // direction or affected ids.
        return new VfxEvent(
                type,
                target.getId(),
                visualCenter(target),
                radius,
                intensity,
                stacks,
                activeTicks,
                seed(target.getUUID(), target.level().getGameTime(), seedSalt),
                relatedEntityId,
                hotAirDamageReduction,
                panicActive
        );
    }

    private static void send(LivingEntity target, VfxEvent event) {
        // Nothing is sent for a null target, a client-side level or a removed entity. The null
        // check must come first because level() is called on the target.
        if (target == null || target.level().isClientSide() || target.isRemoved()) return;
        // Reaches players tracking the target and, when the target is a player, that player too.
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(target, new VfxPacket(event));
    }

    private static void sendToPlayer(ServerPlayer player, VfxEvent event) {
        if (player == null || event == null) return;
        PacketDistributor.sendToPlayer(player, new VfxPacket(event));
    }

    private static void sendAt(ServerLevel level, Vec3 position, VfxEvent event) {
        // Radius of 96 blocks around the position. The null excluded player means no one nearby is
        // skipped.
        PacketDistributor.sendToPlayersNear(
                level,
                null,
                position.x,
                position.y,
                position.z,
                96.0D,
                new VfxPacket(event)
        );
    }

    /**
     * Centre of the bounding box, not the feet or eye position. Public so other code can use the
     * same reference point.
     */
    public static Vec3 visualCenter(LivingEntity entity) {
        return entity.getBoundingBox().getCenter();
    }

    private static float entityVisualRadius(LivingEntity entity) {
        // Uses the larger of width and 0.55 × height, clamped to 0.45..3.5. A 0.6 × 1.8 entity
        // gives 0.99, a 0.3 × 0.3 one gives 0.45, and a very large one is capped at 3.5.
        return (float) Math.clamp(
                Math.max(entity.getBbWidth(), entity.getBbHeight() * 0.55D),
                0.45D,
                3.5D
        );
    }

    private static float gasIntensity(int stacks) {
        // Computes 1 − e^(−0.22·stacks), with negative stacks treated as 0. 0 stacks give 0, 5
        // give about 0.67 and 10 give about 0.89, and the value rises toward 1 without passing it.
        return (float) Math.clamp(1.0D - Math.exp(-Math.max(0, stacks) * 0.22D), 0.0D, 1.0D);
    }

    // Mixes entity id, time and salt, then finishes with a SplitMix64-style avalanche.
    private static long seed(UUID uuid, long gameTime, long salt) {
        // Rotating the low half by 17 bits keeps a UUID with equal halves from cancelling to zero.
        // Game time gives a new seed each tick for the same target and salt, and the salt
        // separates event kinds within one tick.
        long value = uuid.getMostSignificantBits()
                ^ Long.rotateLeft(uuid.getLeastSignificantBits(), 17)
                ^ gameTime
                ^ salt;
        value = (value ^ (value >>> 30)) * 0xBF58476D1CE4E5B9L;
        value = (value ^ (value >>> 27)) * 0x94D049BB133111EBL;
        return value ^ (value >>> 31);
    }
}
