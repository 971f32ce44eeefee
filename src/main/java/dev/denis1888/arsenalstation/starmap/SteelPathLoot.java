/*
 * Adds extra loot to the deaths of enemies flagged for the Steel Path. It copies the regular drop
 * entities and then rolls the enemy's own loot table a second time with the same death context.
 * The bonus entities are built in a separate list and appended to the caller's drop collection
 * only at the end.
 */
package dev.denis1888.arsenalstation.starmap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;

final class SteelPathLoot {
    private SteelPathLoot() {}

    // Steel Path enemies drop a copy of every regular drop plus one extra loot roll, each item doubled.
    static void enhance(
            LivingEntity enemy, DamageSource source, Collection<ItemEntity> drops) {
        // Only runs on the server and only for entities whose persistent data carries the
        // steel-path flag; otherwise the drops are left untouched.
        if (!(enemy.level() instanceof ServerLevel level)
                || !enemy.getPersistentData().getBoolean("arsenalSteelPath")) return;

        List<ItemEntity> bonusDrops = new ArrayList<>();
        // The drops are copied up front, so the loop walks the originals only and never its own
        // copies.
        for (ItemEntity drop : List.copyOf(drops)) {
            bonusDrops.add(copyDrop(drop, drop.getItem()));
        }

        LootParams.Builder builder = new LootParams.Builder(level)
                .withParameter(LootContextParams.THIS_ENTITY, enemy)
                .withParameter(LootContextParams.ORIGIN, enemy.position())
                .withParameter(LootContextParams.DAMAGE_SOURCE, source)
                .withOptionalParameter(LootContextParams.ATTACKING_ENTITY, source.getEntity())
                .withOptionalParameter(
                        LootContextParams.DIRECT_ATTACKING_ENTITY, source.getDirectEntity());
        // Luck and the last-damaging player are supplied only when the killer is a server player,
        // so loot conditions that need a player kill can pass only then.
        if (source.getEntity() instanceof ServerPlayer player) {
            builder.withParameter(LootContextParams.LAST_DAMAGE_PLAYER, player)
                    .withLuck(player.getLuck());
        }

        LootTable table = level.getServer().reloadableRegistries()
                .getLootTable(enemy.getLootTable());
        LootParams params = builder.create(LootContextParamSets.ENTITY);
        // A nonzero seed is shifted by one so the extra roll differs from the one that made the
        // regular drops; zero is passed through unchanged.
        long seed = enemy.getLootTableSeed();
        table.getRandomItems(
                params,
                seed == 0L ? 0L : seed + 1L,
                stack -> addDoubledRoll(enemy, stack, bonusDrops));
        drops.addAll(bonusDrops);
    }

    /**
     * The copy keeps the original's position and velocity, and it gets its own stack so the two
     * entities share no ItemStack.
     */
    private static ItemEntity copyDrop(ItemEntity source, ItemStack stack) {
        ItemEntity copy = new ItemEntity(
                source.level(), source.getX(), source.getY(), source.getZ(), stack.copy());
        copy.setDeltaMovement(source.getDeltaMovement());
        return copy;
    }

    private static void addDoubledRoll(
            LivingEntity enemy, ItemStack stack, List<ItemEntity> drops) {
        // Empty stacks are skipped. Each other stack becomes two separate entities at the enemy's
        // position.
        if (stack.isEmpty()) return;
        drops.add(new ItemEntity(
                enemy.level(), enemy.getX(), enemy.getY(), enemy.getZ(), stack.copy()));
        drops.add(new ItemEntity(
                enemy.level(), enemy.getX(), enemy.getY(), enemy.getZ(), stack.copy()));
    }
}
