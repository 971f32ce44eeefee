/*
 * Immutable bundle of the inputs an effect spawn uses: level, target entity, placement, strength,
 * status values, random source, budget, seed and event. Its helper methods derive size and
 * surroundings, falling back to a box around center when there is no entity.
 */
package dev.denis1888.arsenalstation.client.vfx;

import dev.denis1888.arsenalstation.vfx.VfxBudget;
import dev.denis1888.arsenalstation.vfx.VfxEvent;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public record VfxSpawnContext(
        ClientLevel level,
        Entity entity,
        Vec3 center,
        float radius,
        float intensity,
        int stacks,
        int durationTicks,
        RandomSource random,
        VfxBudget budget,
        Vec3 velocity,
        boolean localTarget,
        boolean firstPerson,
        float armorReduction,
        boolean panicking,
        int maxStacks,
        boolean fullFreeze,
        int freezeDurationTicks,
        Vec3 hitDirection,
        float hitStrength,
        long seed,
        VfxEvent event
) {
    public AABB bounds() {
        // With no entity, the box is 0.6 wide and 1.6 tall, centred on center.
        return entity != null ? entity.getBoundingBox() : new AABB(center.x - 0.30, center.y - 0.8, center.z - 0.30, center.x + 0.30, center.y + 0.8, center.z + 0.30);
    }

    public double entityScale() {
        AABB bounds = bounds();
        // Takes the larger of the widest horizontal extent and 55% of the height, clamped to
        // [0.45, 3.5]. The fallback box gives max(0.6, 1.6 × 0.55) = 0.88.
        return Math.clamp(Math.max(Math.max(bounds.getXsize(), bounds.getZsize()), bounds.getYsize() * 0.55), 0.45, 3.50);
    }

    public boolean underwater() {
        // Always false when there is no entity.
        return entity != null && entity.isInWaterOrBubble();
    }
}
