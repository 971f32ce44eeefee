// Stand-in for Minecraft's Player: a plain replacement written from the mod's calls.
package net.minecraft.world.entity.player;

import java.util.Collection;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public class Player extends LivingEntity {
    private final String name;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    protected boolean creative;
    protected boolean spectator;

    public Player(Level level, String name) {
        super(EntityType.PLAYER, level);
        this.name = name;
    }

    public Inventory getInventory() { return inventory; }
    public Abilities getAbilities() { return abilities; }
    public void onUpdateAbilities() { }
    public String getScoreboardName() { return name; }
    public boolean isCreative() { return creative; }
    public boolean isSpectator() { return spectator; }
    public float getLuck() { return (float) getAttributeValue(Attributes.LUCK); }
    public void stopFallFlying() { }

    @Override
    public Component getName() { return Component.literal(name); }

    @Override
    public ItemStack getMainHandItem() { return inventory.getSelected(); }

    @Override
    public ItemStack getOffhandItem() { return inventory.getItem(Inventory.SLOT_OFFHAND); }

    @Override
    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        inventory.setItem(hand == InteractionHand.MAIN_HAND ? inventory.selected : Inventory.SLOT_OFFHAND, stack);
    }

    /** A melee hit: AttackEntityEvent (may cancel), then hurt with the attack damage attribute. */
    public void attack(Entity target) {
        if (NeoForge.EVENT_BUS.post(new AttackEntityEvent(this, target)).isCanceled()) return;
        if (!(target instanceof LivingEntity living)) return;
        detectEquipmentUpdates();
        // No attack cooldown, critical hit, sweep or knockback is applied here, unlike the game's
        // attack, which scales and adds to this damage.
        living.hurt(damageSources().playerAttack(this), (float) getAttributeValue(Attributes.ATTACK_DAMAGE));
    }

    /** The player takes an item entity it touched (pickup animation: nothing to do here). */
    public void take(ItemEntity item, int amount) { }

    /**
     * actionBar is ignored here, unlike the game, which shows such a message above the hotbar
     * instead of in chat.
     */
    public void displayClientMessage(Component message, boolean actionBar) { sendSystemMessage(message); }

    /** Creative and spectator players (invulnerable abilities) take no damage. */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Every source is blocked here, even those the game lets through invulnerability, such as
        // falling out of the world.
        return !abilities.invulnerable && super.hurt(source, amount);
    }

    @Override
    protected void dropDeathLoot(DamageSource source, Collection<ItemEntity> drops) {
        inventory.dropAll(drops);
    }

    @Override
    protected void onDeathDone() {
    }

    @Override
    public void tick() {
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(this));
        super.tick();
        if (!level().isClientSide() && isAlive()) {
            for (ItemEntity item : level().getEntitiesOfClass(ItemEntity.class, getBoundingBox().inflate(1.0))) {
                item.playerTouch(this);
            }
        }
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(this));
    }
}
