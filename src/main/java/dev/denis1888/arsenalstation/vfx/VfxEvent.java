/*
 * Carries one visual-effect event as an immutable record. The compact constructor clamps, defaults
 * and deduplicates every incoming field, so each instance holds values inside fixed ranges
 * whichever constructor built it. The shorter constructors and the magnetic factory all delegate
 * to the canonical form, filling omitted fields with neutral values and reusing the seed as the
 * event sequence. defenseFraction reads the sanitized defense fields.
 */
package dev.denis1888.arsenalstation.vfx;

import java.util.LinkedHashSet;
import java.util.List;

import net.minecraft.world.phys.Vec3;

public record VfxEvent(
        VfxEventType type,
        int entityId,
        Vec3 position,
        float radius,
        float intensity,
        int stacks,
        int maxStacks,
        int durationTicks,
        boolean fullFreeze,
        int freezeDurationTicks,
        long seed,
        int relatedEntityId,
        Vec3 hitDirection,
        float hitStrength,
        float armorReduction,
        boolean panicking,
        List<Integer> affectedEntityIds,
        DefenseLayerType defenseLayer,
        float defenseCurrent,
        float defenseMaximum,
        boolean regenerationBlocked,
        long eventSequence,
        float dischargeStrength
) {
    /**
     * Marker for no entity; the magnetic factory passes it as relatedEntityId.
     */
    public static final int NO_ENTITY = -1;
    /**
     * Upper bound on stored affected ids; further ids are dropped silently rather than rejected.
     */
    public static final int MAX_AFFECTED_ENTITY_IDS = 64;

    /**
     * Runs before the fields are assigned, so each reassignment here replaces the caller's
     * argument.
     */
    public VfxEvent {
        if (type == null) type = VfxEventType.HEAT_PROC_END;
        if (position == null) position = Vec3.ZERO;
        radius = Math.clamp(radius, 0.0F, 64.0F);
        intensity = Math.clamp(intensity, 0.0F, 1.0F);
        stacks = Math.clamp(stacks, 0, 100);
        maxStacks = Math.clamp(maxStacks, 1, 100);
        durationTicks = Math.clamp(durationTicks, 0, 1200);
        freezeDurationTicks = Math.clamp(freezeDurationTicks, 0, 1200);
        if (hitDirection == null) hitDirection = Vec3.ZERO;
        // Only vectors longer than one are normalized; shorter ones keep their length, so (3,0,4)
        // becomes (0.6,0,0.8) while (0.3,0,0.4) is kept.
        if (hitDirection.lengthSqr() > 1.0) hitDirection = hitDirection.normalize();
        hitStrength = Math.clamp(hitStrength, 0.0F, 1.0F);
        armorReduction = Math.clamp(armorReduction, 0.0F, 0.5F);
        // Insertion order is kept while duplicates collapse; from [5, 5, -1, null, entityId, 7]
        // the set ends as [5, 7].
        LinkedHashSet<Integer> targets = new LinkedHashSet<>();
        if (affectedEntityIds != null) {
            for (Integer id : affectedEntityIds) {
                if (id != null && id >= 0 && id != entityId && targets.size() < MAX_AFFECTED_ENTITY_IDS) {
                    targets.add(id);
                }
            }
        }
        // Yields an unmodifiable list, empty when the input was null or every id was filtered out.
        affectedEntityIds = List.copyOf(targets);
        if (defenseLayer == null) defenseLayer = DefenseLayerType.NONE;
        // Maximum is sanitized first because current is clamped against it; NaN or infinite values
        // become zero, and current 150 with maximum 100 ends at 100.
        defenseMaximum = finiteDefense(defenseMaximum);
        defenseCurrent = Math.clamp(finiteDefense(defenseCurrent), 0.0F, defenseMaximum);
        // Kept true only when the defense maximum is above zero.
        regenerationBlocked = regenerationBlocked && defenseMaximum > 0.0F;
        dischargeStrength = Math.clamp(Float.isFinite(dischargeStrength) ? dischargeStrength : 0.0F, 0.0F, 1.0F);
    }

    /**
     * No affected ids, no defense layer, zero discharge, and eventSequence equal to seed.
     */
    public VfxEvent(VfxEventType type, int entityId, Vec3 position, float radius, float intensity, int stacks,
                    int maxStacks, int durationTicks, boolean fullFreeze, int freezeDurationTicks, long seed,
                    int relatedEntityId, Vec3 hitDirection, float hitStrength, float armorReduction, boolean panicking) {
        this(type, entityId, position, radius, intensity, stacks, maxStacks, durationTicks, fullFreeze, freezeDurationTicks,
                seed, relatedEntityId, hitDirection, hitStrength, armorReduction, panicking, List.of(),
                DefenseLayerType.NONE, 0.0F, 0.0F, false, seed, 0.0F);
    }

    public VfxEvent(VfxEventType type, int entityId, Vec3 position, float radius, float intensity, int stacks,
                    int maxStacks, int durationTicks, boolean fullFreeze, int freezeDurationTicks, long seed,
                    int relatedEntityId, Vec3 hitDirection, float hitStrength, float armorReduction, boolean panicking,
                    List<Integer> affectedEntityIds) {
        this(type, entityId, position, radius, intensity, stacks, maxStacks, durationTicks, fullFreeze, freezeDurationTicks,
                seed, relatedEntityId, hitDirection, hitStrength, armorReduction, panicking, affectedEntityIds,
                DefenseLayerType.NONE, 0.0F, 0.0F, false, seed, 0.0F);
    }

    /**
     * Also fixes maxStacks at 10, disables freeze and leaves the hit direction zero with no
     * strength.
     */
    public VfxEvent(VfxEventType type, int entityId, Vec3 position, float radius, float intensity, int stacks,
                    int durationTicks, long seed, int relatedEntityId, float armorReduction, boolean panicking) {
        this(type, entityId, position, radius, intensity, stacks, 10, durationTicks, false, 0, seed, relatedEntityId,
                Vec3.ZERO, 0.0F, armorReduction, panicking, List.of(), DefenseLayerType.NONE, 0.0F, 0.0F, false, seed, 0.0F);
    }

    /**
     * No related entity, no hit data, no panic and maxStacks 10; the defense values pass through
     * the compact constructor's checks.
     */
    public static VfxEvent magnetic(VfxEventType type, int entityId, Vec3 position, float radius, float intensity,
                                    int stacks, int durationTicks, long seed, DefenseLayerType defenseLayer,
                                    float defenseCurrent, float defenseMaximum, boolean regenerationBlocked,
                                    float dischargeStrength) {
        return new VfxEvent(type, entityId, position, radius, intensity, stacks, 10, durationTicks, false, 0, seed,
                NO_ENTITY, Vec3.ZERO, 0.0F, 0.0F, false, List.of(), defenseLayer, defenseCurrent, defenseMaximum,
                regenerationBlocked, seed, dischargeStrength);
    }

    /**
     * Zero when there is no maximum, which avoids dividing by zero; current 25 of maximum 100
     * gives 0.25.
     */
    public float defenseFraction() {
        return this.defenseMaximum <= 0.0F ? 0.0F : Math.clamp(this.defenseCurrent / this.defenseMaximum, 0.0F, 1.0F);
    }

    /**
     * Caps finite values to 0..1e9 and maps NaN and infinities to zero.
     */
    private static float finiteDefense(float value) {
        return Float.isFinite(value) ? Math.clamp(value, 0.0F, 1_000_000_000.0F) : 0.0F;
    }
}
