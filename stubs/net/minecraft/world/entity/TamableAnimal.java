// Stand-in for Minecraft's TamableAnimal: a plain replacement written from the mod's calls.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class TamableAnimal extends Mob {
    private LivingEntity owner;

    public TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
    }

    /**
     * Holds the owner itself; Minecraft keeps the owner's UUID and looks the entity up.
     */
    public LivingEntity getOwner() { return owner; }
    public void setOwner(LivingEntity owner) { this.owner = owner; }
}
