/*
 * Registers an operator-only /arsenal_vfx debug command that plays status-effect visuals on the
 * living entity nearest the caller. When no other entity is in range, the caller is used instead.
 * Each subcommand leads to one preview method, which picks a target with nearestTarget, makes one
 * or more VfxManager or GasProcVfx calls with fixed durations and stack counts, and then messages
 * the player. Some previews call several stages back to back, such as start, stun, tick and chain
 * for electricity.
 */
package dev.denis1888.arsenalstation.event;

import com.mojang.brigadier.arguments.IntegerArgumentType;

import dev.denis1888.arsenalstation.stats.arsenal.WarframeStatusMechanics;
import dev.denis1888.arsenalstation.vfx.DefenseLayerSnapshot;
import dev.denis1888.arsenalstation.vfx.GasProcVfx;
import dev.denis1888.arsenalstation.vfx.VfxManager;

import java.util.Comparator;
import java.util.List;

import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

@EventBusSubscriber(modid = "arsenal_station")
public final class GasProcVfxDebugCommand {
    private GasProcVfxDebugCommand() {
    }

    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        // Permission level 2 limits the command to operators. Subcommands without an argument use
        // a default stack count, and the bounded integer arguments reject out-of-range values
        // before any preview runs. Cold with no argument previews the maximum stack count. The
        // magnetic break variants pass 10 stacks and the other magnetic variants pass 6.
        var root = Commands.literal("arsenal_vfx")
                .requires(source -> source.hasPermission(2))
                .then(Commands.literal("gas").executes(context -> previewGas(context.getSource().getPlayerOrException())))
                .then(Commands.literal("heat").executes(context -> previewHeat(context.getSource().getPlayerOrException())))
                .then(Commands.literal("cold")
                        .executes(context -> previewCold(context.getSource().getPlayerOrException(), WarframeStatusMechanics.COLD_MAX_STACKS))
                        .then(Commands.argument("stacks", IntegerArgumentType.integer(1, WarframeStatusMechanics.COLD_MAX_STACKS))
                                .executes(context -> previewCold(context.getSource().getPlayerOrException(),
                                        IntegerArgumentType.getInteger(context, "stacks")))))
                .then(Commands.literal("electricity")
                        .executes(context -> previewElectricity(context.getSource().getPlayerOrException(), 6))
                        .then(Commands.argument("stacks", IntegerArgumentType.integer(1, 100))
                                .executes(context -> previewElectricity(context.getSource().getPlayerOrException(),
                                        IntegerArgumentType.getInteger(context, "stacks")))))
                .then(Commands.literal("magnetic")
                        .executes(context -> previewMagnetic(context.getSource().getPlayerOrException(), 6, "active"))
                        .then(Commands.argument("stacks", IntegerArgumentType.integer(1, 10))
                                .executes(context -> previewMagnetic(context.getSource().getPlayerOrException(),
                                        IntegerArgumentType.getInteger(context, "stacks"), "active")))
                        .then(Commands.literal("shield_break")
                                .executes(context -> previewMagnetic(context.getSource().getPlayerOrException(), 10, "shield_break")))
                        .then(Commands.literal("overguard_break")
                                .executes(context -> previewMagnetic(context.getSource().getPlayerOrException(), 10, "overguard_break")))
                        .then(Commands.literal("regen_blocked")
                                .executes(context -> previewMagnetic(context.getSource().getPlayerOrException(), 6, "regen_blocked")))
                        .then(Commands.literal("sync")
                                .executes(context -> previewMagnetic(context.getSource().getPlayerOrException(), 6, "sync"))))
                .then(Commands.literal("blast")
                        .then(Commands.literal("charge")
                                .executes(context -> previewBlast(context.getSource().getPlayerOrException(), "charge")))
                        .then(Commands.literal("small")
                                .executes(context -> previewBlast(context.getSource().getPlayerOrException(), "small")))
                        .then(Commands.literal("forced")
                                .executes(context -> previewBlast(context.getSource().getPlayerOrException(), "forced")))
                        .then(Commands.literal("death")
                                .executes(context -> previewBlast(context.getSource().getPlayerOrException(), "death"))));
        event.getDispatcher().register(root);
    }

    /**
     * Gas emits the applied effect and then one damage pulse, both with the same two arguments, so
     * both stages appear on the chosen target.
     */
    private static int previewGas(ServerPlayer player) {
        LivingEntity target = nearestTarget(player);
        // nearestTarget returns null when no other living entity is in range, so the caller
        // previews the effect on themself.
        if (target == null) {
            target = player;
        }
        GasProcVfx.emitApplied(target, 3.4, 6);
        GasProcVfx.emitDamagePulse(target, 3.4, 6);
        player.sendSystemMessage(Component.literal("Toxic Bloom preview attached to " + target.getName().getString() + "."));
        // Returning 1 reports a single success to Brigadier, and every preview does the same.
        return 1;
    }

    private static int previewHeat(ServerPlayer player) {
        LivingEntity target = nearestTarget(player);
        if (target == null) target = player;
        // Heat is started and then ticked once right away, with the same arguments apart from the
        // source player.
        VfxManager.startHeat(target, 6, 120, player, 0.4F, true);
        VfxManager.tickHeat(target, 6, 120, 0.4F, true);
        player.sendSystemMessage(Component.literal("Heat VFX preview attached to " + target.getName().getString() + "."));
        return 1;
    }

    private static int previewCold(ServerPlayer player, int stacks) {
        LivingEntity target = nearestTarget(player);
        if (target == null) target = player;
        // At or above the cap, the target is frozen and then hit along the reverse of the caller's
        // look vector. Lower counts only start cold with the given number of stacks.
        if (stacks >= WarframeStatusMechanics.COLD_MAX_STACKS) {
            VfxManager.freezeCold(target, WarframeStatusMechanics.COLD_MAX_STACKS, 120, 60, player);
            VfxManager.hitCold(target, WarframeStatusMechanics.COLD_MAX_STACKS, 120, 60, player.getLookAngle().scale(-1.0), 0.72F);
        } else {
            VfxManager.startCold(target, stacks, 120, player);
        }
        player.sendSystemMessage(Component.literal("Crystal Lock Cold preview (" + stacks + "/10) attached to " + target.getName().getString() + "."));
        return 1;
    }

    private static int previewElectricity(ServerPlayer player, int stacks) {
        LivingEntity found = nearestTarget(player);
        // The target is held in a final local because the entity filter lambda below captures it.
        final LivingEntity target = found == null ? player : found;
        // Start, stun and tick run back to back before chaining, and all of them use 120 for
        // duration and 60 as the trailing argument.
        VfxManager.startElectricity(target, stacks, 120, player, true, 60);
        VfxManager.stunElectricity(target, stacks, 120, 60);
        VfxManager.tickElectricity(target, stacks, 120, true, 60);
        // Chain targets are up to four living entities within 6 blocks of the target's bounding
        // box, ordered nearest to the target first. The caller and the target itself are excluded.
        List<LivingEntity> targets = player.serverLevel().getEntitiesOfClass(
                LivingEntity.class,
                target.getBoundingBox().inflate(6.0),
                e -> e != player && e != target && e.isAlive()).stream()
                .sorted(Comparator.comparingDouble(target::distanceToSqr))
                .limit(4)
                .toList();
        VfxManager.chainElectricity(target, targets, stacks, 120, true, 60);
        player.sendSystemMessage(Component.literal("Tesla Crawl Electricity preview (" + stacks + " stacks) attached to " + target.getName().getString() + "."));
        return 1;
    }

    private static int previewBlast(ServerPlayer player, String mode) {
        LivingEntity found = nearestTarget(player);
        final LivingEntity target = found == null ? player : found;
        // A new blast sequence number is drawn for the target on every preview and passed to
        // whichever stage runs.
        long sequence = VfxManager.nextBlastSequence(target);
        // Secondary targets are up to eight living entities within 5 blocks of the target, ordered
        // nearest first, excluding the target and the caller. Only the forced and death modes use
        // them.
        List<LivingEntity> secondary = player.serverLevel().getEntitiesOfClass(
                LivingEntity.class,
                target.getBoundingBox().inflate(5.0),
                e -> e != target && e != player && e.isAlive()).stream()
                .sorted(Comparator.comparingDouble(target::distanceToSqr))
                .limit(8)
                .toList();
        switch (mode) {
            case "charge" -> VfxManager.startBlast(target, 6, 120, player, sequence);
            // Detonations are centred on VfxManager.visualCenter of the target, and the small,
            // forced and death modes pass stack counts of 2, 10 and 6.
            case "small" -> VfxManager.smallBlastDetonation(target, VfxManager.visualCenter(target), 2, sequence, player, 1);
            case "forced" -> VfxManager.forcedBlastDetonation(target, VfxManager.visualCenter(target), 10, sequence, player, secondary);
            case "death" -> VfxManager.deathBlastDetonation(target, VfxManager.visualCenter(target), 6, sequence, player, secondary);
            // This branch is reached only if a mode string other than the four registered literals
            // gets to this method.
            default -> throw new IllegalArgumentException("Unknown Blast preview " + mode);
        }
        player.sendSystemMessage(Component.literal("Shaped Charge Blast " + mode + " preview on " + target.getName().getString() + "."));
        return 1;
    }

    private static int previewMagnetic(ServerPlayer player, int stacks, String mode) {
        LivingEntity target = nearestTarget(player);
        if (target == null) {
            target = player;
        }
        // The shield snapshot feeds the active, overguard-break and regen-blocked cases, and the
        // overguard snapshot is used only for sync. The shield-break case gets its own snapshot
        // whose first value is 0.
        var shield = new DefenseLayerSnapshot(60.0f, 100.0f, 0.0f, 0.0f, false, true);
        var overguard = new DefenseLayerSnapshot(45.0f, 100.0f, 80.0f, 120.0f, false, true);
        switch (mode) {
            case "active" -> VfxManager.startMagnetic(target, stacks, 120, player, shield);
            case "shield_break" -> VfxManager.breakMagneticShield(target, stacks, 120,
                    new DefenseLayerSnapshot(0.0f, 100.0f, 0.0f, 0.0f, false, true), 0.3f);
            case "overguard_break" -> VfxManager.breakMagneticOverguard(target, stacks, 120, shield, 0.3f);
            case "regen_blocked" -> VfxManager.magneticRegenBlocked(target, stacks, 120, shield);
            // Sync is the only magnetic call that takes the caller as an extra leading argument.
            case "sync" -> VfxManager.syncMagnetic(player, target, stacks, 120, overguard);
            default -> throw new IllegalArgumentException("Unknown Magnetic preview " + mode);
        }
        player.sendSystemMessage(Component.literal("Flux Cage Magnetic " + mode
                + " preview on " + target.getName().getString() + "."));
        return 1;
    }

    /**
     * Searches a 12-block inflation of the caller's bounding box for living entities other than
     * the caller. It returns the one with the smallest squared distance to the caller, or null
     * when there is none.
     */
    private static LivingEntity nearestTarget(ServerPlayer player) {
        return player.serverLevel().getEntitiesOfClass(
                LivingEntity.class,
                player.getBoundingBox().inflate(12.0),
                e -> e != player && e.isAlive()).stream()
                .min(Comparator.comparingDouble(player::distanceToSqr))
                .orElse(null);
    }
}
