// Stand-in for NeoForge's IPayloadContext: a plain replacement written from the mod's calls (the receiving side's player; work runs at once).
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    Player player();

    /**
     * Runs the task at once on the calling thread, while NeoForge queues it for the main game
     * thread.
     */
    default CompletableFuture<Void> enqueueWork(Runnable task) {
        task.run();
        return CompletableFuture.completedFuture(null);
    }
}
