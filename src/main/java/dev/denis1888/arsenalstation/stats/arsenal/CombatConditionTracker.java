/*
 * Tracks combat streaks on the server for each pairing of wielder and weapon instance, and turns
 * them into conditional stat bonuses. Kill and melee-hit callbacks update one shared concurrent
 * map keyed by owner UUID and item instance id, and each update moves the expiry 400 game ticks
 * past the event. conditionalBonus reads the state for the same weapon data and scales each
 * matching conditional mod effect by kill stacks, melee kill stacks, the target's status count or
 * the combo. State past its expiry reads as a blank default, so a streak lapses without any
 * cleanup call.
 */
package dev.denis1888.arsenalstation.stats.arsenal;

import dev.denis1888.arsenalstation.data.arsenal.ArsenalCategory;
import dev.denis1888.arsenalstation.data.arsenal.ArsenalData;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;

public final class CombatConditionTracker {
    /**
     * The item instance id is part of the key, so each weapon keeps its own streak for the same
     * wielder.
     */
    private static final Map<Key, State> STATES = new ConcurrentHashMap<>();
    /**
     * Every kill or melee hit moves the window to the current game time plus this many ticks.
     */
    private static final long STACK_DURATION_TICKS = 400L;

    private CombatConditionTracker() {
    }

    public static void onKill(LivingEntity attacker, boolean melee) {
        if (attacker == null || attacker.level().isClientSide()) {
            return;
        }
        CompoundTag data = ArsenalData.getWeaponData(attacker.getMainHandItem());
        Key key = new Key(attacker.getUUID(), ArsenalData.instanceId(data));
        long expires = attacker.level().getGameTime() + STACK_DURATION_TICKS;
        // compute does the read-modify-write for one key as a single step. Inside the window,
        // kills rise to at most 5; a melee kill adds a melee stack up to 2 and a ranged kill keeps
        // the old melee stacks. Once expired, the state restarts at 1 kill, 1 or 0 melee kills and
        // combo 1.
        STATES.compute(key, (id, old) -> {
            boolean expired = old == null || old.expiresAt < attacker.level().getGameTime();
            int kills = expired ? 1 : Math.min(5, old.killStacks + 1);
            int meleeKills = melee
                    ? (expired ? 1 : Math.min(2, old.meleeKillStacks + 1))
                    : (expired ? 0 : old.meleeKillStacks);
            return new State(kills, meleeKills, expired ? 1 : old.combo, expires);
        });
    }

    public static void onMeleeHit(LivingEntity attacker) {
        long now = attacker.level().getGameTime();
        CompoundTag data = ArsenalData.getWeaponData(attacker.getMainHandItem());
        Key key = new Key(attacker.getUUID(), ArsenalData.instanceId(data));
        // Once expired, a melee hit clears both kill counts and starts the combo at 2. Otherwise
        // it keeps the kill stacks and adds one combo step, so 11 goes to 12 and 12 stays at 12.
        STATES.compute(key, (id, old) -> new State(
                old == null || old.expiresAt < now ? 0 : old.killStacks,
                old == null || old.expiresAt < now ? 0 : old.meleeKillStacks,
                old == null || old.expiresAt < now ? 2 : Math.min(12, old.combo + 1),
                now + STACK_DURATION_TICKS));
    }

    public static double conditionalBonus(LivingEntity attacker, LivingEntity target, CompoundTag data, ArsenalCategory category, String statKey) {
        // A missing or expired entry comes back as 0 kills, 0 melee kills and combo 1, so every
        // condition below then adds nothing.
        State state = state(attacker, data);
        double result = 0.0;
        for (CompoundTag mod : ArsenalData.normalMods(data)) {
            ModDefinition definition = ArsenalModDefinitions.byId(ArsenalData.modId(mod));
            if (definition == null || definition.category() != category) {
                continue;
            }
            for (ModEffect effect : definition.effects()) {
                // Only effects for this stat that have a non-blank condition count here;
                // unconditional effects are skipped.
                if (!statKey.equals(effect.statKey()) || effect.conditionKey().isBlank()) {
                    continue;
                }
                int rank = ArsenalData.modLevel(mod);
                double value = definition.valueAtRank(effect, rank);
                // Kill stacks are capped for each mod id, so 5 tracked kills count as 3 for
                // galvanized_shot.
                int killStacks = Math.min(state.killStacks, maxKillStacks(definition.id()));
                result += switch (effect.conditionKey()) {
                    case "on_kill" -> value * killStacks;
                    case "on_melee_kill" -> value * state.meleeKillStacks;
                    case "on_status_count_on_target" -> value * StatusEffectController.uniqueStatusCount(target);
                    // A combo of 1 gives nothing. A combo of 4 with value 0.1 gives 0.3.
                    case "on_combo_multiplier" -> value * Math.max(0, state.combo - 1);
                    // An unrecognised condition key adds nothing.
                    default -> 0.0;
                };
            }
        }
        return result;
    }

    private static int maxKillStacks(String modId) {
        return switch (modId) {
            case "galvanized_savvy", "galvanized_aptitude" -> 2;
            case "galvanized_shot" -> 3;
            case "galvanized_diffusion", "galvanized_hell" -> 4;
            default -> 5;
        };
    }

    private static State state(LivingEntity entity, CompoundTag data) {
        State state = entity == null ? null : STATES.get(new Key(entity.getUUID(), ArsenalData.instanceId(data)));
        if (state == null || state.expiresAt < entity.level().getGameTime()) {
            return new State(0, 0, 1, 0);
        }
        return state;
    }

    private record Key(UUID owner, String itemInstance) {}
    private record State(int killStacks, int meleeKillStacks, int combo, long expiresAt) {}
}
