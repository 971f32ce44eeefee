// Stand-in for Minecraft's DamageSources: a plain replacement written from the mod's calls.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Holds fixed damage type holders built here instead of reading them from the damage type
 * registry, as Minecraft's DamageSources does; each call still returns a new DamageSource.
 */
public class DamageSources {
    private static final Holder<DamageType> PLAYER_ATTACK = type("player_attack", "player");
    private static final Holder<DamageType> MOB_ATTACK = type("mob_attack", "mob");
    private static final Holder<DamageType> MAGIC = type("magic", "magic");
    private static final Holder<DamageType> INDIRECT_MAGIC = type("indirect_magic", "indirectMagic");
    private static final Holder<DamageType> GENERIC = type("generic", "generic");
    private static final Holder<DamageType> GENERIC_KILL = type("generic_kill", "genericKill");

    private static Holder<DamageType> type(String id, String msgId) {
        ResourceKey<DamageType> key = ResourceKey.create(
                ResourceKey.<DamageType>createRegistryKey(ResourceLocation.withDefaultNamespace("damage_type")),
                ResourceLocation.withDefaultNamespace(id));
        return new Holder.Direct<>(new DamageType(msgId), key);
    }

    public DamageSource playerAttack(Player player) { return new DamageSource(PLAYER_ATTACK, player, player); }
    public DamageSource mobAttack(LivingEntity mob) { return new DamageSource(MOB_ATTACK, mob, mob); }
    public DamageSource magic() { return new DamageSource(MAGIC, null, null); }
    public DamageSource indirectMagic(Entity source, Entity cause) { return new DamageSource(INDIRECT_MAGIC, source, cause); }
    public DamageSource generic() { return new DamageSource(GENERIC, null, null); }
    public DamageSource genericKill() { return new DamageSource(GENERIC_KILL, null, null); }
}
