/*
 * Sorts a living entity into a faction by testing its entity type string and its Java class
 * against rules in a fixed order, so the earliest matching rule wins.
 */
package dev.denis1888.arsenalstation.stats.arsenal;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.AbstractIllager;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.entity.monster.Zombie;

public enum ArsenalFaction {
    GRINEER, CORPUS, INFESTED, CORRUPTED, SENTIENT, NARMMER, NEUTRAL;

    public static ArsenalFaction classify(LivingEntity target) {
        if (target == null) {
            return NEUTRAL;
        }
        // The rules are plain substring checks on the type's lowercase string. A null target
        // returns NEUTRAL. A Monster that matches no rule becomes CORRUPTED, and any other entity
        // becomes NEUTRAL.
        String id = target.getType().toString().toLowerCase();
        if (id.contains("enderman") || id.contains("warden") || id.contains("shulker")) {
            return SENTIENT;
        }
        if (target instanceof Slime || id.contains("spider") || id.contains("silverfish")) {
            return INFESTED;
        }
        if (target instanceof AbstractIllager || id.contains("skeleton")) {
            return CORPUS;
        }
        if (target instanceof Zombie || id.contains("piglin")) {
            return GRINEER;
        }
        return target instanceof Monster ? CORRUPTED : NEUTRAL;
    }
}
