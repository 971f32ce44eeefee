// Stand-in for Minecraft's Level: a plain replacement written from the mod's calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;

// Blocks stored per position, entities by id, a game time.
public class Level implements BlockGetter {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION,
            ResourceLocation.withDefaultNamespace("overworld"));

    private final ResourceKey<Level> dimension;
    public final boolean isClientSide;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();
    protected long gameTime;
    public final RandomSource random = RandomSource.create(System.nanoTime());

    public Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.isClientSide = clientSide;
    }

    public ResourceKey<Level> dimension() { return dimension; }
    public boolean isClientSide() { return isClientSide; }
    public long getGameTime() { return gameTime; }
    public RandomSource getRandom() { return random; }
    public RegistryAccess registryAccess() { return RegistryAccess.BUILTIN; }

    // Blocks
    @Override
    public BlockState getBlockState(BlockPos pos) {
        // Any position can hold a block here, unlike the game's level, which gives void air
        // outside the build height.
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        // flags are ignored here, so no neighbour updates or client sync happen, unlike the game's
        // level.
        if (state.isAir()) return blocks.remove(pos) != null;
        return blocks.put(pos, state) != state;
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) { return setBlock(pos, state, 3); }
    public boolean removeBlock(BlockPos pos, boolean moving) { return setBlock(pos, Blocks.AIR.defaultBlockState(), 3); }

    /** Steps along the segment and stops at the first block that is not air. */
    @Override
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom(), to = context.getTo();
        double length = from.distanceTo(to);
        int steps = Math.max(1, (int) Math.ceil(length / 0.05));
        BlockPos previous = BlockPos.containing(from);
        for (int i = 0; i <= steps; i++) {
            Vec3 point = from.lerp(to, (double) i / steps);
            BlockPos pos = BlockPos.containing(point);
            // Any non-air block counts as a full cube here, ignoring the context's block and fluid
            // modes, unlike the game, which traces each block's shape.
            if (!getBlockState(pos).isAir()) {
                Direction face = Direction.getNearest(previous.getX() - pos.getX(), previous.getY() - pos.getY(),
                        previous.getZ() - pos.getZ());
                if (previous.equals(pos)) face = Direction.getNearest(from.x - to.x, from.y - to.y, from.z - to.z);
                return new BlockHitResult(point, face, pos, previous.equals(pos));
            }
            previous = pos;
        }
        return BlockHitResult.miss(to, Direction.getNearest(from.x - to.x, from.y - to.y, from.z - to.z), BlockPos.containing(to));
    }

    // Entities
    public boolean addFreshEntity(Entity entity) {
        if (entity.isRemoved()) return false;
        // No EntityJoinLevelEvent is posted here, unlike NeoForge's level, where cancelling that
        // event stops the add.
        entity.setLevel(this);
        entities.put(entity.getId(), entity);
        return true;
    }

    /** Takes the entity out of this level (posts EntityLeaveLevelEvent). */
    public void removeEntity(Entity entity) {
        if (entities.remove(entity.getId(), entity)) NeoForge.EVENT_BUS.post(new EntityLeaveLevelEvent(entity, this));
    }

    public Entity getEntity(int id) { return entities.get(id); }

    public Entity getEntity(UUID uuid) {
        for (Entity entity : entities.values()) if (entity.getUUID().equals(uuid)) return entity;
        return null;
    }

    public List<Entity> getAllEntities() { return new ArrayList<>(entities.values()); }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity entity : entities.values()) {
            if (type.isInstance(entity) && !entity.isRemoved() && entity.getBoundingBox().intersects(box)) {
                T typed = type.cast(entity);
                if (filter == null || filter.test(typed)) out.add(typed);
            }
        }
        return out;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, null);
    }

    public List<? extends Player> players() {
        List<Player> out = new ArrayList<>();
        for (Entity entity : entities.values()) if (entity instanceof Player player) out.add(player);
        return out;
    }

    /**
     * No sound is sent here, unlike the game's level, which plays it to nearby players other than
     * the one passed.
     */
    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    /** One tick: time passes and every entity ticks. */
    public void tick() {
        gameTime++;
        for (Entity entity : new ArrayList<>(entities.values())) {
            if (!entity.isRemoved() && entity.level() == this) entity.tick();
        }
    }
}
