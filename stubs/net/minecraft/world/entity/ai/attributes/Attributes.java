// Stand-in for Minecraft's Attributes: a plain replacement written from the mod's calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;

public class Attributes {
    private static final List<Holder<Attribute>> ALL = new ArrayList<>();

    public static final Holder<Attribute> MAX_HEALTH = register("attribute.name.generic.max_health", 20.0, 1.0, 1024.0);
    public static final Holder<Attribute> ARMOR = register("attribute.name.generic.armor", 0.0, 0.0, 30.0);
    public static final Holder<Attribute> ATTACK_DAMAGE = register("attribute.name.generic.attack_damage", 2.0, 0.0, 2048.0);
    public static final Holder<Attribute> ATTACK_SPEED = register("attribute.name.generic.attack_speed", 4.0, 0.0, 1024.0);
    public static final Holder<Attribute> MOVEMENT_SPEED = register("attribute.name.generic.movement_speed", 0.7, 0.0, 1024.0);
    public static final Holder<Attribute> ENTITY_INTERACTION_RANGE = register("attribute.name.player.entity_interaction_range", 3.0, 0.0, 64.0);
    public static final Holder<Attribute> LUCK = register("attribute.name.generic.luck", 0.0, -1024.0, 1024.0);

    private static Holder<Attribute> register(String descriptionId, double defaultValue, double min, double max) {
        // Each attribute here is a direct holder outside any registry, unlike the game, which
        // registers every attribute under an id.
        Holder<Attribute> holder = Holder.direct(new Attribute(descriptionId, defaultValue, min, max));
        ALL.add(holder);
        return holder;
    }

    /** Stand-in: every attribute a living entity has. */
    public static List<Holder<Attribute>> all() {
        return ALL;
    }
}
