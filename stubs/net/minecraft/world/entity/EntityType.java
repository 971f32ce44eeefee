// Stand-in for Minecraft's EntityType: a plain replacement written from the mod's calls.
package net.minecraft.world.entity;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiFunction;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootTable;

/**
 * Registers only the six types declared here, each with a fixed size and base attributes, which
 * Minecraft keeps in its default attribute tables instead; byId gives null for any other id, where
 * Minecraft's byString gives an empty Optional.
 */
public class EntityType<T extends Entity> {
    private static final Map<String, EntityType<?>> BY_ID = new LinkedHashMap<>();

    public static final EntityType<Player> PLAYER = new EntityType<>("player", null, 0.6F, 1.8F,
            Map.of(Attributes.MAX_HEALTH, 20.0, Attributes.ATTACK_DAMAGE, 1.0, Attributes.MOVEMENT_SPEED, 0.1));
    public static final EntityType<ItemEntity> ITEM = new EntityType<>("item", ItemEntity::new, 0.25F, 0.25F, Map.of());
    public static final EntityType<Zombie> ZOMBIE = new EntityType<>("zombie", Zombie::new, 0.6F, 1.95F,
            Map.of(Attributes.MAX_HEALTH, 20.0, Attributes.ATTACK_DAMAGE, 3.0, Attributes.ARMOR, 2.0, Attributes.MOVEMENT_SPEED, 0.23));
    public static final EntityType<Skeleton> SKELETON = new EntityType<>("skeleton", Skeleton::new, 0.6F, 1.99F,
            Map.of(Attributes.MAX_HEALTH, 20.0, Attributes.ATTACK_DAMAGE, 2.0, Attributes.MOVEMENT_SPEED, 0.25));
    public static final EntityType<IronGolem> IRON_GOLEM = new EntityType<>("iron_golem", IronGolem::new, 1.4F, 2.7F,
            Map.of(Attributes.MAX_HEALTH, 100.0, Attributes.ATTACK_DAMAGE, 15.0, Attributes.MOVEMENT_SPEED, 0.25));
    public static final EntityType<Slime> SLIME = new EntityType<>("slime", Slime::new, 1.04F, 1.04F,
            Map.of(Attributes.MAX_HEALTH, 4.0, Attributes.ATTACK_DAMAGE, 2.0, Attributes.MOVEMENT_SPEED, 0.3));

    private final String path;
    private final BiFunction<EntityType<T>, Level, T> factory;
    private final float width;
    private final float height;
    private final Map<Holder<Attribute>, Double> attributeBases;

    private EntityType(String path, BiFunction<EntityType<T>, Level, T> factory, float width, float height,
                       Map<Holder<Attribute>, Double> attributeBases) {
        this.path = path;
        this.factory = factory;
        this.width = width;
        this.height = height;
        this.attributeBases = attributeBases;
        BY_ID.put("minecraft:" + path, this);
    }

    /** Stand-in: the entity type by id ("zombie" or "minecraft:zombie"), for /summon. */
    public static EntityType<?> byId(String id) {
        return BY_ID.get(id.contains(":") ? id : "minecraft:" + id);
    }

    public T create(Level level) {
        return factory == null ? null : factory.apply(this, level);
    }

    public float width() { return width; }
    public float height() { return height; }
    public Map<Holder<Attribute>, Double> attributeBases() { return attributeBases; }
    public ResourceLocation id() { return ResourceLocation.fromNamespaceAndPath("minecraft", path); }

    /**
     * Builds a display name from the id path ("iron_golem" gives "Iron Golem"), whereas Minecraft
     * gives a translatable name from the description id.
     */
    public String name() {
        String[] words = path.split("_");
        StringBuilder out = new StringBuilder();
        for (String word : words) {
            if (!out.isEmpty()) out.append(' ');
            out.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return out.toString();
    }

    public String getDescriptionId() { return "entity.minecraft." + path; }

    public ResourceKey<LootTable> getDefaultLootTable() {
        return ResourceKey.create(Registries.LOOT_TABLE, ResourceLocation.fromNamespaceAndPath("minecraft", "entities/" + path));
    }

    @Override
    public String toString() { return getDescriptionId(); }
}
