/*
 * Reads a living entity's shield and overguard amounts from player data, absorption and persistent
 * data. It sanitizes them and packs them into a DefenseLayerSnapshot.
 */
package dev.denis1888.arsenalstation.vfx;

import dev.denis1888.arsenalstation.data.arsenal.ArsenalData;
import dev.denis1888.arsenalstation.registry.ArsenalRegistries;
import dev.denis1888.arsenalstation.stats.arsenal.ArsenalStatCalculator;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public final class DefenseLayerResolver {
    private static final String SHIELD_STATE = "shieldState";

    private DefenseLayerResolver() {
    }

    /**
     * A null target yields an empty snapshot instead of throwing.
     */
    public static DefenseLayerSnapshot resolve(LivingEntity target, boolean regenerationBlocked) {
        if (target == null) {
            return DefenseLayerSnapshot.none();
        }
        float shieldCurrent;
        float shieldMaximum;
        if (target instanceof Player player) {
            CompoundTag data = player.getData(ArsenalRegistries.STAR_MAP_DATA.get());
            CompoundTag shield = data.getCompound(SHIELD_STATE);
            shieldMaximum = finite(ArsenalStatCalculator.frameStatValue(
                    player, ArsenalData.getFrameData(player), "shields"));
            // When no current value is stored, the player's shield is treated as full.
            shieldCurrent = shield.contains("current")
                    ? finite(shield.getDouble("current")) : shieldMaximum;
        } else {
            // Non-player entities use absorption as their shield layer
            shieldCurrent = finite(target.getAbsorptionAmount());
            // The maximum is raised to at least the current amount, so absorption above the stored
            // maximum reads as full rather than over 100%.
            shieldMaximum = Math.max(shieldCurrent,
                    finite(target.getPersistentData().getDouble("arsenalMaxShield")));
        }
        float overguardCurrent = finite(target.getPersistentData().getDouble("arsenalOverguard"));
        float overguardMaximum = Math.max(overguardCurrent,
                finite(target.getPersistentData().getDouble("arsenalMaxOverguard")));
        // Set when the entity is flagged as having overguard but holds none, which lets the
        // snapshot report a CUSTOM layer.
        boolean markerOnly = overguardCurrent <= 0.0F
                && target.getPersistentData().getBoolean("arsenalHasOverguard");
        return new DefenseLayerSnapshot(shieldCurrent, shieldMaximum,
                overguardCurrent, overguardMaximum, markerOnly, regenerationBlocked);
    }

    /**
     * NaN and infinite values become 0; all other values are clamped to 0–1e9 before narrowing to
     * float.
     */
    private static float finite(double value) {
        return Double.isFinite(value) ? (float) Math.clamp(value, 0.0D, 1_000_000_000.0D) : 0.0F;
    }
}
