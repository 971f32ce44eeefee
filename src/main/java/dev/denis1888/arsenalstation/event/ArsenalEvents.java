/*
 * Server-side event hooks that tie player login, ticks, incoming damage, deaths and entity
 * tracking to the arsenal systems. A death credited to a server player gives frame XP, plus
 * syndicate affinity when the victim is an Enemy. When the killing item is a gun per TaczCompat or
 * a melee weapon, it also gives that item weapon XP and advances riven challenges. Handlers share
 * two static maps. CREDITED_KILLS keeps the same death from being credited twice within a
 * five-second window. LAST_DAMAGE_TICK holds the server tick of each player's last damaging hit,
 * and progressRiven reads it to judge flawless kills.
 */
package dev.denis1888.arsenalstation.event;

import dev.denis1888.arsenalstation.ArsenalStationMod;
import dev.denis1888.arsenalstation.compat.ArsenalWeaponCompatibility;
import dev.denis1888.arsenalstation.compat.tacz.TaczCompat;
import dev.denis1888.arsenalstation.data.arsenal.ArsenalCategory;
import dev.denis1888.arsenalstation.data.arsenal.ArsenalData;
import dev.denis1888.arsenalstation.item.RivenModItem;
import dev.denis1888.arsenalstation.stats.arsenal.ArsenalModRegistry;
import dev.denis1888.arsenalstation.stats.arsenal.FrameAttributeApplier;
import dev.denis1888.arsenalstation.stats.arsenal.FrameDefensiveEffects;
import dev.denis1888.arsenalstation.stats.arsenal.MeleeAttributeApplier;
import dev.denis1888.arsenalstation.stats.arsenal.ShieldGateController;
import dev.denis1888.arsenalstation.stats.arsenal.StatusEffectController;
import dev.denis1888.arsenalstation.stats.arsenal.riven.RivenMod;
import dev.denis1888.arsenalstation.syndicate.SyndicateServer;

import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "arsenal_station")
public final class ArsenalEvents {
    /**
     * XP per point of the victim's maximum health: a 20-health mob yields 15 XP.
     */
    private static final double XP_HEALTH_MULTIPLIER = 0.75;
    /**
     * At 1.0 this factor leaves the kill XP unchanged.
     */
    private static final double ENEMY_DIFFICULTY_MULTIPLIER = 1.0;
    /**
     * Wall-clock window in milliseconds, compared against System.currentTimeMillis.
     */
    private static final long CREDIT_WINDOW_MS = 5000;
    /**
     * Maps the dead entity's UUID to the millisecond it was credited. It is a concurrent map
     * because several static handlers touch it.
     */
    private static final Map<UUID, Long> CREDITED_KILLS = new ConcurrentHashMap<>();
    /**
     * Maps a player's UUID to the server tick of their most recent hit with a positive amount.
     */
    private static final Map<UUID, Integer> LAST_DAMAGE_TICK = new ConcurrentHashMap<>();

    private ArsenalEvents() {}

    /**
     * Recomputes frame attributes on login, so stats derived from stored frame data are in place
     * before the first tick.
     */
    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            FrameAttributeApplier.apply(player);
        }
    }

    /**
     * Runs once per server player after each tick, in a fixed order: shield gate first, then frame
     * attributes, then melee attributes.
     */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            ShieldGateController.tick(player);
            FrameAttributeApplier.tick(player);
            MeleeAttributeApplier.tick(player);
        }
    }

    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        // Both controllers see the event before the damage tick is read. If they lower the amount
        // to zero, the hit is not recorded and does not break a flawless streak.
        FrameDefensiveEffects.onIncomingDamage(event);
        ShieldGateController.onIncomingDamage(event);
        if (event.getEntity() instanceof ServerPlayer player && event.getAmount() > 0.0F) {
            LAST_DAMAGE_TICK.put(player.getUUID(), player.server.getTickCount());
        }
    }

    /**
     * Status effects are cleaned up on every server-side death, even uncredited ones or kills by
     * non-players. Only the remaining steps depend on a credited player kill.
     */
    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity != null && !entity.level().isClientSide()) {
            StatusEffectController.onDeath(entity);
        }
        if (entity == null || entity.level().isClientSide() || wasCredited(entity)) {
            return;
        }
        DamageSource source = event.getSource();
        Entity attacker = source == null ? null : source.getEntity();
        if (!(attacker instanceof ServerPlayer player)) {
            return;
        }
        // The death is recorded only after a player attacker is confirmed, so a death with no
        // player attacker never blocks a later credit.
        markCredited(entity);
        // One XP value feeds the frame award, the affinity award and the weapon award.
        int xp = xpFromKill(entity);
        awardFrameXp(player, xp);
        if (entity instanceof Enemy) {
            SyndicateServer.awardAffinity(player, xp);
        }

        ItemStack weapon = source.getWeaponItem();
        // If the damage source carries no weapon, a gun in the main hand is used instead.
        if ((weapon == null || weapon.isEmpty()) && TaczCompat.isGun(player.getMainHandItem())) {
            weapon = player.getMainHandItem();
        }
        // For guns, the stack found by findMatchingGunStack for the parsed weapon id replaces the
        // source's stack when it is not empty. XP and riven progress are then written to that
        // stack.
        if (TaczCompat.isGun(weapon)) {
            ItemStack actual = TaczCompat.findMatchingGunStack(player, ResourceLocation.tryParse(TaczCompat.weaponId(weapon)));
            if (!actual.isEmpty()) {
                weapon = actual;
            }
        }
        // Items that are neither guns nor melee weapons get no weapon XP or riven progress, though
        // frame XP was already given.
        if (weapon == null || weapon.isEmpty() || (!TaczCompat.isGun(weapon) && !isMelee(weapon))) {
            return;
        }
        awardWeaponXp(weapon, xp);
        progressRiven(player, weapon, entity);
        ArsenalStationMod.LOGGER.debug("Awarded {} Arsenal XP to equipped weapon", xp);
    }

    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking event) {
        if (event.getEntity() instanceof ServerPlayer player && event.getTarget() instanceof LivingEntity target) {
            StatusEffectController.syncVfxTo(player, target);
        }
    }

    /**
     * Reads the frame tag, adds XP, stores it, then reapplies attributes so any change from the
     * new XP takes effect at once.
     */
    private static void awardFrameXp(ServerPlayer player, int xp) {
        CompoundTag data = ArsenalData.getFrameData(player);
        ArsenalData.addXp(data, xp);
        ArsenalData.setFrameData(player, data);
        FrameAttributeApplier.apply(player);
        ArsenalStationMod.LOGGER.debug("Awarded {} Arsenal frame XP to {}", xp, player.getScoreboardName());
    }

    /**
     * Weapon XP lives in the stack's own arsenal tag, so the write-back is what keeps the change.
     */
    private static void awardWeaponXp(ItemStack weapon, int xp) {
        CompoundTag data = ArsenalData.getWeaponData(weapon);
        ArsenalData.addXp(data, xp);
        ArsenalData.setWeaponData(weapon, data);
    }

    private static void progressRiven(ServerPlayer player, ItemStack weapon, LivingEntity target) {
        // Pistols count as SECONDARY, other guns as PRIMARY, and anything else that reaches here
        // as MELEE. That category picks the weapon id that riven challenges are checked against.
        ArsenalCategory category = TaczCompat.isPistol(weapon) ? ArsenalCategory.SECONDARY
                : TaczCompat.isGun(weapon) ? ArsenalCategory.PRIMARY : ArsenalCategory.MELEE;
        String weaponId = ArsenalWeaponCompatibility.weaponId(category, weapon);
        CompoundTag data = ArsenalData.getWeaponData(weapon);
        // A kill is flawless when the player has taken no damage in the last 200 ticks.
        boolean flawless = player.server.getTickCount() - LAST_DAMAGE_TICK.getOrDefault(player.getUUID(), Integer.MIN_VALUE / 2) > 200;
        boolean hostile = target instanceof Enemy;
        // A fresh java.util.Random is seeded from the player's own random source and shared by
        // every slot in this kill.
        Random random = new Random(player.getRandom().nextLong());
        for (int slot = 0; slot < ArsenalData.NORMAL_SLOT_COUNT; slot++) {
            CompoundTag installed = ArsenalData.modAt(data, slot);
            RivenMod current = RivenModItem.riven(installed);
            if (current == null) {
                continue;
            }
            RivenMod updated = current.recordKill(weaponId, hostile, flawless, random);
            // Only a riven whose state actually changed is rebuilt as a stack and reinstalled
            // through modPayload; other slots and non-riven mods are left alone.
            if (!updated.equals(current)) {
                ItemStack stack = RivenModItem.stack(updated);
                ArsenalData.setMod(data, slot, ArsenalModRegistry.modPayload(stack, updated.definition()));
            }
        }
        // The tag is saved and TaczCompat is told about it even when no riven changed.
        ArsenalData.setWeaponData(weapon, data);
        TaczCompat.onArsenalDataSaved(weapon, data);
    }

    private static int xpFromKill(LivingEntity entity) {
        // Gives at least 1 XP, rounded up. For example, max health 7 gives 5.25, which becomes 6,
        // and max health 1 gives 0.75, which is raised to 1.
        return (int) Math.ceil(Math.max(1.0, entity.getMaxHealth() * XP_HEALTH_MULTIPLIER * ENEMY_DIFFICULTY_MULTIPLIER));
    }

    /**
     * Old entries are pruned first, then the UUID is stamped with the current time.
     */
    private static void markCredited(LivingEntity entity) {
        cleanupCredits();
        CREDITED_KILLS.put(entity.getUUID(), System.currentTimeMillis());
    }

    /**
     * Pruning before the lookup means a second death event for the same UUID more than five
     * seconds later is credited again.
     */
    private static boolean wasCredited(LivingEntity entity) {
        cleanupCredits();
        return CREDITED_KILLS.containsKey(entity.getUUID());
    }

    /**
     * Drops entries stamped strictly before now minus the window. Removing through the iterator is
     * supported on ConcurrentHashMap.
     */
    private static void cleanupCredits() {
        long cutoff = System.currentTimeMillis() - CREDIT_WINDOW_MS;
        Iterator<Map.Entry<UUID, Long>> iterator = CREDITED_KILLS.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, Long> entry = iterator.next();
            if (entry.getValue() < cutoff) {
                iterator.remove();
            }
        }
    }

    /**
     * Melee detection comes entirely from ArsenalWeaponCompatibility.
     */
    private static boolean isMelee(ItemStack stack) {
        return ArsenalWeaponCompatibility.isMelee(stack);
    }
}
