/*
 * Connects NeoForge game events to the star-map and combat code. The class is discovered through
 * @EventBusSubscriber for the arsenal_station mod id, and each static @SubscribeEvent method
 * forwards one event to StarMapServer, a loot enhancer, LandscapeMiningResources,
 * CombatConditionTracker or StatusEffectController. The handlers keep no state of their own. They
 * filter for server-side players, derive small values such as picked-up counts, and cancel damage,
 * pickups or spawns when StarMapServer or StarMapMissions says so.
 */
package dev.denis1888.arsenalstation.starmap;

import dev.denis1888.arsenalstation.compat.ArsenalWeaponCompatibility;
import dev.denis1888.arsenalstation.stats.arsenal.CombatConditionTracker;
import dev.denis1888.arsenalstation.stats.arsenal.StatusEffectController;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@EventBusSubscriber(modid = "arsenal_station")
public final class StarMapEvents {
    private StarMapEvents() {
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        StarMapServer.tick(event.getServer());
        StatusEffectController.tick(event.getServer());
    }

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof ServerPlayer deadPlayer) {
            StarMapServer.onPlayerDeath(deadPlayer);
        }
        if (event.getSource().getEntity() instanceof ServerPlayer player) {
            StarMapServer.onMissionEnemyKilled(player, event.getEntity());
            // Melee is judged from whatever the killer holds in the main hand when the victim
            // dies, not from the damage source.
            boolean melee = ArsenalWeaponCompatibility.isMelee(player.getMainHandItem());
            CombatConditionTracker.onKill(player, melee);
        }
    }

    @SubscribeEvent
    public static void onLivingDrops(LivingDropsEvent event) {
        RegionResourceDrops.enhance(event.getEntity(), event.getSource(), event.getDrops());
        PlanetModLoot.enhance(event.getEntity(), event.getSource(), event.getDrops());
        SteelPathLoot.enhance(event.getEntity(), event.getSource(), event.getDrops());
    }

    /**
     * HIGHEST priority lets the reactor check cancel the damage before normal-priority listeners
     * see it; the responsible entity and the direct entity, which differ for projectiles, are both
     * passed on.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLivingIncomingDamage(LivingIncomingDamageEvent event) {
        Entity source = event.getSource().getEntity();
        Entity directSource = event.getSource().getDirectEntity();
        if (StarMapServer.blocksPlayerDamageToReactor(event.getEntity(), source, directSource)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onLivingDamage(LivingDamageEvent.Post event) {
        if (event.getSource().getEntity() instanceof ServerPlayer player && event.getEntity() != player) {
            StarMapServer.onMissionDamage(player, event.getEntity(), event.getNewDamage());
        }
    }

    @SubscribeEvent
    public static void onItemPickup(ItemEntityPickupEvent.Post event) {
        if (event.getPlayer() instanceof ServerPlayer player) {
            ItemStack original = event.getOriginalStack();
            ItemStack remaining = event.getCurrentStack();
            int pickedUp = original.getCount();
            // An empty or different remaining stack means the whole original count was taken; the
            // max keeps the reported count from going negative.
            if (!remaining.isEmpty() && ItemStack.isSameItemSameComponents(original, remaining)) {
                pickedUp -= remaining.getCount();
            }
            StarMapServer.onMissionPickup(player, original, Math.max(0, pickedUp));
        }
    }

    @SubscribeEvent
    public static void onAirSupplyCapsulePickup(ItemEntityPickupEvent.Pre event) {
        if (event.getPlayer() instanceof ServerPlayer player
                && StarMapServer.isMissionAirSupplyCapsule(event.getItemEntity())) {
            event.setCanPickup(TriState.FALSE);
            if (StarMapServer.collectAirSupplyCapsule(player, event.getItemEntity())) {
                event.getItemEntity().discard();
            }
        }
    }

    /**
     * LOWEST priority runs this after higher-priority listeners, and because receiveCanceled is
     * not set it is skipped once one of them cancels the break.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        if (event.getPlayer() instanceof ServerPlayer player) {
            LandscapeMiningResources.onBlockBroken(player, event.getState(), event.getPos());
        }
    }

    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            StarMapServer.onPlayerRespawn(player);
        }
    }

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            StarMapServer.onPlayerLogin(player);
        }
    }

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            StarMapServer.onPlayerLogout(player);
        }
    }

    @SubscribeEvent
    public static void onFinalizeSpawn(FinalizeSpawnEvent event) {
        if (event.getSpawnType() == MobSpawnType.EVENT) {
            return;
        }
        if (event.getEntity().level() instanceof ServerLevel level
                && StarMapMissions.isIsolatedMissionDimension(level.dimension().location())) {
            event.setSpawnCancelled(true);
        }
    }
}
