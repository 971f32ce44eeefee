/*
 * A metal station block that opens the Arsenal interface when right-clicked. Both interaction
 * paths funnel into open(), which acts only on the logical server for a ServerPlayer and hands the
 * block position to ArsenalServer.open. The client side only returns a success result.
 */
package dev.denis1888.arsenalstation.block;

import dev.denis1888.arsenalstation.networking.arsenal.ArsenalServer;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public class ArsenalStationBlock extends Block {
    public ArsenalStationBlock() {
        // Strength 4, drops need the correct tool, and every state of the block emits light level
        // 6.
        super(BlockBehaviour.Properties.of()
                .strength(4.0F)
                .requiresCorrectToolForDrops()
                .sound(SoundType.METAL)
                .lightLevel(state -> 6));
    }

    @Override
    protected InteractionResult useWithoutItem(
            BlockState state,
            Level level,
            BlockPos pos,
            Player player,
            BlockHitResult hit
    ) {
        open(level, pos, player);
        // sidedSuccess yields SUCCESS on the client, which swings the arm, and CONSUME on the
        // server.
        return InteractionResult.sidedSuccess(level.isClientSide());
    }

    @Override
    protected ItemInteractionResult useItemOn(
            ItemStack stack,
            BlockState state,
            Level level,
            BlockPos pos,
            Player player,
            InteractionHand hand,
            BlockHitResult hit
    ) {
        // Off-hand clicks fall back to the default block interaction, so only a main-hand item use
        // opens the station from this method.
        if (hand != InteractionHand.MAIN_HAND) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }

        open(level, pos, player);
        return ItemInteractionResult.sidedSuccess(level.isClientSide());
    }

    private static void open(Level level, BlockPos pos, Player player) {
        // The side check makes the request happen once, on the server, where the player can be
        // passed on as a ServerPlayer.
        if (!level.isClientSide() && player instanceof ServerPlayer serverPlayer) {
            ArsenalServer.open(serverPlayer, pos);
        }
    }
}
