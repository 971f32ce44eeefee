// Stand-in for Minecraft's LivingEntity: a plain replacement written from the mod's calls.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootTable;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

public class LivingEntity extends Entity {
    private final Map<Attribute, AttributeInstance> attributes = new LinkedHashMap<>();
    private final Map<Holder<MobEffect>, MobEffectInstance> effects = new LinkedHashMap<>();
    private float health;
    private float absorption;
    private ItemStack mainHand = ItemStack.EMPTY;
    private ItemStack offHand = ItemStack.EMPTY;
    private boolean dead;
    private float lastHurt;
    public int invulnerableTime;
    public int hurtTime;
    public int hurtDuration;
    public boolean hurtMarked;
    public int deathTime;
    private LivingEntity lastHurtByMob;
    private ItemStack lastMainHand = ItemStack.EMPTY;

    public LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        // Every living entity gets every attribute here, so getAttribute never gives null for one
        // of them; Minecraft only gives those that the type's attribute supplier lists.
        for (Holder<Attribute> attribute : Attributes.all()) {
            attributes.put(attribute.value(), new AttributeInstance(attribute, ignored -> { }));
        }
        type.attributeBases().forEach((attribute, base) -> attributes.get(attribute.value()).setBaseValue(base));
        health = getMaxHealth();
    }

    // Attributes
    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return attribute == null ? null : attributes.get(attribute.value());
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        AttributeInstance instance = getAttribute(attribute);
        return instance == null ? attribute.value().getDefaultValue() : instance.getValue();
    }

    public double getAttributeBaseValue(Holder<Attribute> attribute) {
        AttributeInstance instance = getAttribute(attribute);
        return instance == null ? attribute.value().getDefaultValue() : instance.getBaseValue();
    }

    // Health
    public float getHealth() { return health; }
    public float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }
    public void setHealth(float health) { this.health = Math.max(0.0F, Math.min(health, getMaxHealth())); }

    public void heal(float amount) {
        if (health > 0.0F) setHealth(health + amount);
    }

    public float getAbsorptionAmount() { return absorption; }
    public void setAbsorptionAmount(float amount) { absorption = Math.max(0.0F, amount); }
    public boolean isDeadOrDying() { return health <= 0.0F; }

    @Override
    public boolean isAlive() { return !isRemoved() && health > 0.0F; }

    public LivingEntity getLastHurtByMob() { return lastHurtByMob; }

    // Equipment
    public ItemStack getMainHandItem() { return mainHand; }
    public ItemStack getOffhandItem() { return offHand; }
    public ItemStack getItemInHand(InteractionHand hand) { return hand == InteractionHand.MAIN_HAND ? getMainHandItem() : getOffhandItem(); }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) mainHand = stack; else offHand = stack;
    }

    /** The main-hand item's attribute modifiers apply while it is held (checked each tick). */
    public void detectEquipmentUpdates() {
        ItemStack now = getMainHandItem();
        if (ItemStack.isSameItemSameComponents(lastMainHand, now)) return;
        lastMainHand.forEachModifier(EquipmentSlotGroup.MAINHAND, (attribute, modifier) -> {
            AttributeInstance instance = getAttribute(attribute);
            if (instance != null) instance.removeModifier(modifier.id());
        });
        now.forEachModifier(EquipmentSlotGroup.MAINHAND, (attribute, modifier) -> {
            AttributeInstance instance = getAttribute(attribute);
            if (instance != null) instance.addOrUpdateTransientModifier(modifier);
        });
        lastMainHand = now.copy();
    }

    // Effects
    public boolean addEffect(MobEffectInstance effect) {
        MobEffectInstance old = effects.get(effect.getEffect());
        // A weaker instance is refused here, whereas Minecraft keeps it as a hidden effect that
        // takes over when the stronger one runs out.
        if (old != null && old.getAmplifier() > effect.getAmplifier()) return false;
        if (old != null && old.getAmplifier() == effect.getAmplifier() && old.getDuration() >= effect.getDuration()) return false;
        effects.put(effect.getEffect(), effect);
        return true;
    }

    public boolean hasEffect(Holder<MobEffect> effect) { return effects.containsKey(effect); }
    public MobEffectInstance getEffect(Holder<MobEffect> effect) { return effects.get(effect); }
    public Collection<MobEffectInstance> getActiveEffects() { return effects.values(); }
    public boolean removeEffect(Holder<MobEffect> effect) { return effects.remove(effect) != null; }

    public boolean removeAllEffects() {
        boolean any = !effects.isEmpty();
        effects.clear();
        return any;
    }

    // Damage: incoming event, absorption, health, post event, death
    public boolean hurt(DamageSource source, float amount) {
        if (level().isClientSide() || isRemoved() || isDeadOrDying()) return false;
        float dealt = amount;
        if (invulnerableTime > 10) {
            if (amount <= lastHurt) return false;
            dealt = amount - lastHurt;
        }
        LivingIncomingDamageEvent incoming = NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, source, dealt));
        if (incoming.isCanceled()) return false;
        dealt = Math.max(0.0F, incoming.getAmount());
        if (invulnerableTime <= 10) {
            lastHurt = amount;
            invulnerableTime = 20;
        } else {
            lastHurt = Math.max(lastHurt, amount);
        }
        hurtTime = hurtDuration = 10;
        if (source.getEntity() instanceof LivingEntity attacker) lastHurtByMob = attacker;
        // Damage goes straight to absorption and health; armor, enchantments and Resistance, which
        // Minecraft applies first, are skipped, so the ARMOR attribute has no effect here.
        float absorbed = Math.min(absorption, dealt);
        absorption -= absorbed;
        float toHealth = dealt - absorbed;
        if (toHealth > 0.0F) health = Math.max(0.0F, health - toHealth);
        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Post(this, source, amount, dealt));
        if (isDeadOrDying()) die(source);
        return true;
    }

    public void die(DamageSource source) {
        if (dead || isRemoved()) return;
        if (NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) return;
        dead = true;
        List<ItemEntity> drops = new ArrayList<>();
        // dropDeathLoot is empty in this class, so mobs drop nothing, whereas Minecraft rolls the
        // entity's loot table.
        dropDeathLoot(source, drops);
        LivingDropsEvent dropsEvent = NeoForge.EVENT_BUS.post(new LivingDropsEvent(this, source, drops, lastHurtByMob != null));
        if (!dropsEvent.isCanceled()) {
            for (ItemEntity drop : drops) level().addFreshEntity(drop);
        }
        onDeathDone();
    }

    /** Drops made at death (the loot table's items); players add their inventory. */
    protected void dropDeathLoot(DamageSource source, Collection<ItemEntity> drops) {
    }

    /** After death: mobs leave the level; players stay until they respawn. */
    protected void onDeathDone() {
        // Removes the entity at once; Minecraft leaves it in the level for a 20-tick death
        // animation before removing it.
        discard();
    }

    public ResourceKey<LootTable> getLootTable() { return getType().getDefaultLootTable(); }
    public long getLootTableSeed() { return 0L; }

    @Override
    public void tick() {
        super.tick();
        if (invulnerableTime > 0) invulnerableTime--;
        if (hurtTime > 0) hurtTime--;
        effects.values().removeIf(effect -> !effect.tick());
        if (!level().isClientSide()) detectEquipmentUpdates();
    }
}
