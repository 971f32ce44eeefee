/*
 * Applies two frame-mod defences to server players. Incoming damage is first reduced by any
 * unexpired adaptation stacks for that damage type; then, if the frame has the adaptation mod, the
 * stacks for that type grow. triggerRollingGuard clears statuses and grants short invulnerability
 * behind a cooldown. Both keep per-player state in shared concurrent maps keyed by UUID.
 */
package dev.denis1888.arsenalstation.stats.arsenal;

import dev.denis1888.arsenalstation.data.arsenal.ArsenalData;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

public final class FrameDefensiveEffects {
    private static final Map<UUID, Map<String, Resistance>> ADAPTATION = new ConcurrentHashMap<>();
    private static final Map<UUID, Long> ROLLING_GUARD_COOLDOWN = new ConcurrentHashMap<>();

    private FrameDefensiveEffects() {
    }

    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        long now = player.level().getGameTime();
        // Resistances are keyed by the damage type's registry id, with "generic" used when the
        // type has no key.
        String damageType = event.getSource().typeHolder().unwrapKey()
                .map(key -> key.location().toString())
                .orElse("generic");
        Map<String, Resistance> resistances = ADAPTATION.computeIfAbsent(player.getUUID(), id -> new ConcurrentHashMap<>());
        Resistance resistance = resistances.get(damageType);
        if (resistance != null && resistance.expiresAt >= now) {
            // Each stack cuts 10%, up to 90%; with 3 stacks the damage becomes 70%. The stacks
            // from before this hit are used, so the stack this hit adds only protects against
            // later hits.
            event.setAmount(event.getAmount() * (float) (1.0 - Math.min(0.9, resistance.stacks * 0.10)));
        }
        if (hasMod(ArsenalData.getFrameData(player), "adaptation")) {
            // Stacks reach at most 9, which matches the 90% cap. An expired entry restarts at 1,
            // and each hit resets the window to 400 ticks from now.
            int stacks = resistance == null || resistance.expiresAt < now ? 1
                    : Math.min(9, resistance.stacks + 1);
            resistances.put(damageType, new Resistance(stacks, now + 400L));
        }
    }

    public static boolean triggerRollingGuard(ServerPlayer player) {
        if (!hasMod(ArsenalData.getFrameData(player), "rolling_guard")) {
            return false;
        }
        long now = player.level().getGameTime();
        // The stored value is the tick at which the guard becomes ready again; a player with no
        // entry is ready.
        if (ROLLING_GUARD_COOLDOWN.getOrDefault(player.getUUID(), 0L) > now) {
            return false;
        }
        // The cooldown is stored before the effects are cleared, 140 ticks from now.
        ROLLING_GUARD_COOLDOWN.put(player.getUUID(), now + 140L);
        StatusEffectController.clear(player);
        player.removeAllEffects();
        // Gives the player 60 ticks of damage immunity.
        player.invulnerableTime = 60;
        return true;
    }

    private static boolean hasMod(CompoundTag data, String id) {
        for (CompoundTag mod : ArsenalData.normalMods(data)) {
            if (id.equals(ArsenalData.modId(mod))) {
                return true;
            }
        }
        return false;
    }

    private record Resistance(int stacks, long expiresAt) {}
}
