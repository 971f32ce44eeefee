/*
 * Runs a server-side shield layer for players: incoming damage drains a shield pool first, and
 * armor applies only once the pool is empty. The state sits in a shieldState compound inside the
 * player's STAR_MAP_DATA attachment, which both onIncomingDamage and tick read from a copy and
 * then write back whole. Breaking the shield opens a short gate that cancels every hit, and the
 * gate is longer if the break started from full shield. tick recharges the pool after a quiet
 * spell, clears expired gates and pushes the state to the client.
 */
package dev.denis1888.arsenalstation.stats.arsenal;

import dev.denis1888.arsenalstation.data.arsenal.ArsenalData;
import dev.denis1888.arsenalstation.networking.arsenal.ShieldStatePacket;
import dev.denis1888.arsenalstation.registry.ArsenalRegistries;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.network.PacketDistributor;

public final class ShieldGateController {
    private static final String SHIELD_STATE = "shieldState";
    /**
     * Shield points lost per point of damage, before the magnetic multiplier; for example, 4
     * damage costs 20 shield.
     */
    private static final double SHIELD_UNITS_PER_DAMAGE = 5.0D;

    private ShieldGateController() {
    }

    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof Player player) || player.level().isClientSide()) return;

        CompoundTag frame = ArsenalData.getFrameData(player);
        double maxShield = Math.max(0.0D, ArsenalStatCalculator.frameStatValue(player, frame, "shields"));
        double armor = Math.max(0.0D, ArsenalStatCalculator.frameStatValue(player, frame, "armor"));
        // With no shield stat, only armor reduces the hit, and no shield state is read or written.
        if (maxShield <= 0.0D) {
            event.setAmount((float) ArsenalDamageCalculator.applyArmor(event.getAmount(), armor));
            return;
        }

        // The attachment is copied, so changes below take effect only once setData writes the
        // compound back.
        CompoundTag all = player.getData(ArsenalRegistries.STAR_MAP_DATA.get()).copy();
        CompoundTag shield = all.getCompound(SHIELD_STATE);
        double current = shield.contains("current") ? shield.getDouble("current") : maxShield;
        long now = player.level().getGameTime();
        long gateUntil = shield.getLong("gateUntil");
        float damage = event.getAmount();
        if (damage <= 0.0F) return;

        // A gated hit is cancelled without touching lastDamageTick, so hits inside the gate do not
        // delay recharge.
        if (isGateActive(current, gateUntil, now)) {
            event.setCanceled(true);
            sync(player, current, maxShield, true);
            return;
        }

        if (current > 0.0D) {
            // A break from full shield spends this flag, and only a refill to full arms it again.
            boolean fullGateArmed = shield.contains("fullGateArmed") ? shield.getBoolean("fullGateArmed") : current >= maxShield;
            if (current >= maxShield) fullGateArmed = true;
            double shieldDamage = damage * SHIELD_UNITS_PER_DAMAGE * StatusEffectController.magneticDefenseMultiplier(player);
            double next = current - shieldDamage;
            shield.putDouble("current", Math.max(0.0D, next));
            shield.putLong("lastDamageTick", now);
            // Overflow is discarded: 10 shield against 4 damage (20 units) stores 0, cancels the
            // hit and opens a gate.
            if (next <= 0.0D) {
                gateUntil = now + gateDurationTicks(fullGateArmed);
                shield.putLong("gateUntil", gateUntil);
                shield.putBoolean("fullGateArmed", false);
                event.setCanceled(true);
                player.level().playSound(null, player.blockPosition(), SoundEvents.SHIELD_BREAK, SoundSource.PLAYERS, 0.8F, 1.15F);
            } else {
                event.setAmount(0.0F);
                shield.putBoolean("fullGateArmed", fullGateArmed);
            }
            all.put(SHIELD_STATE, shield);
            player.setData(ArsenalRegistries.STAR_MAP_DATA.get(), all);
            current = Math.max(0.0D, next);
            sync(player, current, maxShield, isGateActive(current, gateUntil, now));
        } else {
            event.setAmount((float) ArsenalDamageCalculator.applyArmor(event.getAmount(), armor));
            shield.putDouble("current", 0.0D);
            shield.putLong("lastDamageTick", now);
            shield.remove("gateUntil");
            all.put(SHIELD_STATE, shield);
            player.setData(ArsenalRegistries.STAR_MAP_DATA.get(), all);
            sync(player, 0.0D, maxShield, false);
        }
    }

    public static void tick(Player player) {
        if (player == null || player.level().isClientSide()) return;
        CompoundTag frame = ArsenalData.getFrameData(player);
        double maxShield = Math.max(0.0D, ArsenalStatCalculator.frameStatValue(player, frame, "shields"));
        if (maxShield <= 0.0D) return;

        CompoundTag all = player.getData(ArsenalRegistries.STAR_MAP_DATA.get()).copy();
        boolean changed = false;
        boolean expiredGate = false;
        CompoundTag shield = all.getCompound(SHIELD_STATE);
        double current = shield.contains("current") ? shield.getDouble("current") : maxShield;
        long now = player.level().getGameTime();
        long lastDamage = shield.getLong("lastDamageTick");

        // Recharge starts once no damage was taken for 60 ticks
        if (now - lastDamage > 60L && current < maxShield) {
            if (StatusEffectController.blocksShieldRecharge(player)) {
                StatusEffectController.onShieldRechargeBlocked(player);
            } else {
                // Adds 2.5% of max per call, at least one point, so max 300 refills from empty in
                // 40 ticks. The 60-tick delay outlasts the longest gate, so a gate ends before
                // recharge starts.
                current = Math.min(maxShield, current + Math.max(1.0D, maxShield * 0.025D));
                shield.putDouble("current", current);
                if (current >= maxShield) {
                    shield.putBoolean("fullGateArmed", true);
                }
                changed = true;
            }
        }

        if (shield.contains("gateUntil") && shield.getLong("gateUntil") <= now) {
            shield.remove("gateUntil");
            changed = true;
            expiredGate = true;
        }

        if (changed) {
            all.put(SHIELD_STATE, shield);
            player.setData(ArsenalRegistries.STAR_MAP_DATA.get(), all);
        }
        if (expiredGate) {
            sync(player, current, maxShield, false);
        }

        // Resends every fifth tick whether or not anything changed, so the client display stays
        // current.
        if (player instanceof ServerPlayer serverPlayer && player.tickCount % 5 == 0) {
            PacketDistributor.sendToPlayer(serverPlayer, new ShieldStatePacket(current, maxShield, isGateActive(current, shield.getLong("gateUntil"), now)));
        }
    }

    /**
     * Gives 40 ticks after a break from full shield and 6 ticks otherwise (0.3 s × 20).
     */
    static int gateDurationTicks(boolean wasFullShieldBreak) {
        double seconds = wasFullShieldBreak ? 2.0D : 0.3D;
        return Math.max(1, (int) Math.round(seconds * WarframeStatusMechanics.TICKS_PER_SECOND));
    }

    /**
     * The gate requires an empty shield, and it ends on the gateUntilTick itself because the
     * comparison is strict.
     */
    static boolean isGateActive(double currentShield, long gateUntilTick, long gameTick) {
        return currentShield <= 0.0D && gateUntilTick > gameTick;
    }

    private static void sync(Player player, double current, double max, boolean shieldGateActive) {
        if (player instanceof ServerPlayer serverPlayer) {
            PacketDistributor.sendToPlayer(serverPlayer, new ShieldStatePacket(current, max, shieldGateActive));
        }
    }
}
