// Stand-in for Minecraft's Entity: a plain replacement written from the mod's calls.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.attachment.AttachmentType;

public class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final EntityType<?> type;
    private Level level;
    private int id = NEXT_ID.getAndIncrement();
    private UUID uuid = UUID.randomUUID();
    private double x, y, z;
    public double xo, yo, zo;
    private float yRot, xRot;
    public float yRotO, xRotO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private boolean removed;
    private final CompoundTag persistentData = new CompoundTag();
    final Map<AttachmentType<?>, Object> attachments = new HashMap<>();
    private Component customName;
    private boolean customNameVisible;
    private boolean glowing;
    private boolean shiftKeyDown;
    private boolean sprinting;
    public int tickCount;
    protected final RandomSource random = RandomSource.create(NEXT_ID.get() * 31L + System.nanoTime());

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> getType() { return type; }
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public UUID getUUID() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public String getStringUUID() { return uuid.toString(); }
    public Level level() { return net.minecraft.client.multiplayer.ClientLevel.viewOf(level); }
    public void setLevel(Level level) { this.level = level; }
    public RegistryAccess registryAccess() { return RegistryAccess.BUILTIN; }
    public RandomSource getRandom() { return random; }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public Vec3 position() { return new Vec3(x, y, z); }
    public BlockPos blockPosition() { return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z)); }
    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
    public void setYRot(float yRot) { this.yRot = yRot; }
    public void setXRot(float xRot) { this.xRot = xRot; }
    /**
     * Both rotations are ignored, as in Minecraft's Entity, but LivingEntity here does not
     * override them as Minecraft's does, so head and body turns are lost.
     */
    public void setYHeadRot(float rot) { }
    public void setYBodyRot(float rot) { }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        xo = x;
        yo = y;
        zo = z;
        this.yRot = yRot;
        this.xRot = xRot;
        yRotO = yRot;
        xRotO = xRot;
    }

    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 motion) { deltaMovement = motion; }
    public void setDeltaMovement(double dx, double dy, double dz) { deltaMovement = new Vec3(dx, dy, dz); }

    public float getBbWidth() { return type.width(); }
    public float getBbHeight() { return type.height(); }
    /**
     * Eye height is 0.85 of the height for every type here; Minecraft lets each type set its own,
     * such as 1.62 for a standing player.
     */
    public float getEyeHeight() { return getBbHeight() * 0.85F; }

    public AABB getBoundingBox() {
        double half = getBbWidth() / 2.0;
        return new AABB(x - half, y, z - half, x + half, y + getBbHeight(), z + half);
    }

    public Vec3 getEyePosition() { return new Vec3(x, y + getEyeHeight(), z); }

    public Vec3 getLookAngle() {
        double pitch = Math.toRadians(xRot);
        double yaw = Math.toRadians(-yRot);
        double cos = Math.cos(pitch);
        return new Vec3(Math.sin(yaw) * cos, -Math.sin(pitch), Math.cos(yaw) * cos);
    }

    public double distanceToSqr(double px, double py, double pz) {
        double dx = x - px, dy = y - py, dz = z - pz;
        return dx * dx + dy * dy + dz * dz;
    }
    public double distanceToSqr(Entity other) { return distanceToSqr(other.x, other.y, other.z); }
    public double distanceToSqr(Vec3 pos) { return distanceToSqr(pos.x, pos.y, pos.z); }
    public float distanceTo(Entity other) { return (float) Math.sqrt(distanceToSqr(other)); }

    public boolean isAlive() { return !removed; }
    public boolean isRemoved() { return removed; }

    public void discard() {
        removed = true;
        if (level != null) level.removeEntity(this);
    }

    public CompoundTag getPersistentData() { return persistentData; }

    @SuppressWarnings("unchecked")
    public <T> T getData(AttachmentType<T> attachment) {
        return (T) attachments.computeIfAbsent(attachment, key -> key.defaultValue());
    }

    @SuppressWarnings("unchecked")
    public <T> T setData(AttachmentType<T> attachment, T value) {
        return (T) attachments.put(attachment, value);
    }

    public boolean hasData(AttachmentType<?> attachment) { return attachments.containsKey(attachment); }

    /** Stand-in (respawn): copies the other entity's attachments, only those marked copyOnDeath if asked. */
    public void copyAttachmentsFrom(Entity other, boolean onlyCopyOnDeath) {
        // Copies every matching attachment and shares non-tag values with the old entity; NeoForge
        // instead copies only attachments that have a serializer, writing and reading each one
        // through it.
        other.attachments.forEach((type, value) -> {
            if (!onlyCopyOnDeath || type.copyOnDeath()) {
                attachments.put(type, value instanceof CompoundTag tag ? tag.copy() : value);
            }
        });
    }

    public Component getName() { return customName != null ? customName : Component.literal(type.name()); }
    public Component getDisplayName() { return getName(); }
    public Component getCustomName() { return customName; }
    public boolean hasCustomName() { return customName != null; }
    public void setCustomName(Component name) { customName = name; }
    public void setCustomNameVisible(boolean visible) { customNameVisible = visible; }
    public boolean isCustomNameVisible() { return customNameVisible; }
    public void setGlowingTag(boolean glowing) { this.glowing = glowing; }
    public boolean hasGlowingTag() { return glowing; }

    /**
     * Water, invisibility and teams are never seen here (false, false and null), so isAlliedTo is
     * always false, unlike Minecraft's checks.
     */
    public boolean isInWaterOrBubble() { return false; }
    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean down) { shiftKeyDown = down; }
    public boolean isSprinting() { return sprinting; }
    public void setSprinting(boolean sprinting) { this.sprinting = sprinting; }
    public boolean isInvisibleTo(Entity viewer) { return false; }
    public Object getTeam() { return null; }
    public boolean isAlliedTo(Entity other) { return other != null && getTeam() != null && getTeam() == other.getTeam(); }

    public DamageSources damageSources() { return new DamageSources(); }

    public void sendSystemMessage(Component message) { }

    /** One tick: remembers the old position and applies the motion. */
    public void tick() {
        xo = x;
        yo = y;
        zo = z;
        yRotO = yRot;
        xRotO = xRot;
        tickCount++;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "#" + id + "[" + type.name() + "]";
    }
}
