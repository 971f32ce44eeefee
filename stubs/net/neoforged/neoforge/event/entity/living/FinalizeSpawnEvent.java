// Stand-in for NeoForge's FinalizeSpawnEvent: a plain replacement written from the mod's calls.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.neoforge.event.entity.EntityEvent;

// Posted before a mob spawned by the game (natural, spawner, command...) joins its level.
public class FinalizeSpawnEvent extends EntityEvent implements ICancellableEvent {
    private final MobSpawnType spawnType;
    private boolean spawnCancelled;

    public FinalizeSpawnEvent(Mob mob, MobSpawnType spawnType) {
        super(mob);
        this.spawnType = spawnType;
    }

    @Override
    public Mob getEntity() { return (Mob) super.getEntity(); }
    public MobSpawnType getSpawnType() { return spawnType; }
    public void setSpawnCancelled(boolean cancel) { spawnCancelled = cancel; }
    public boolean isSpawnCancelled() { return spawnCancelled; }
}
