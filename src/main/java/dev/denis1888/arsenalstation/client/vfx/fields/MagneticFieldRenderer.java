/*
 * Keeps a client-side cache of per-entity magnetic field effects and draws them as camera-facing
 * ribbons after entities render. Each track call reuses the cached curve geometry unless the seed,
 * line counts or segment count change, refreshes the layer, intensity and stacks, and extends the
 * field's life by three game ticks, so it must be repeated to keep a field shown. The render hook
 * walks the cache, drops stale or jumped entries, and draws each line twice into one lightning
 * buffer: a wide faint glow pass, then a narrow bright core pass. All state is static and bound to
 * one client level, and a change of level empties it.
 */
package dev.denis1888.arsenalstation.client.vfx.fields;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.denis1888.arsenalstation.vfx.DefenseLayerType;
import dev.denis1888.arsenalstation.vfx.MagneticProcVfxDefinition;
import dev.denis1888.arsenalstation.vfx.field.MagneticFieldGenerator;
import dev.denis1888.arsenalstation.vfx.field.MagneticFieldLine;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;

public final class MagneticFieldRenderer {
	/**
	 * Supplies the caps on lines, orbit curves and segments, plus the polarity period used for the
	 * pulse.
	 */
	private static final MagneticProcVfxDefinition DEFINITION = MagneticProcVfxDefinition.fluxCage();
	private static final int MAX_ACTIVE_FIELDS = 64;
	// Access-ordered map: the least recently used field is evicted once the cap is exceeded.
	private static final Map<Integer, ActiveField> ACTIVE =
			new LinkedHashMap<>(16, 0.75F, true) {
				@Override
				protected boolean removeEldestEntry(final Map.Entry<Integer, ActiveField> eldest) {
					return size() > MAX_ACTIVE_FIELDS;
				}
			};
	/**
	 * The level the cached fields belong to; resetForLevel compares against it by identity.
	 */
	private static ClientLevel activeLevel;

	private MagneticFieldRenderer() {
	}

	public static void track(
			final Entity entity,
			final long seed,
			final int stacks,
			final DefenseLayerType layer,
			final float intensity,
			final boolean detailed,
			final int segments,
			final boolean firstPerson
	) {
		// Only live entities in a client level are tracked; every other call does nothing.
		if (entity == null || entity.isRemoved() || !(entity.level() instanceof final ClientLevel level)) {
			return;
		}
		resetForLevel(level);
		// First-person tracking removes any existing field for the entity instead of drawing one.
		if (firstPerson) {
			ACTIVE.remove(entity.getId());
			return;
		}
		final var selectedLayer = layer == null ? DefenseLayerType.NONE : layer;
		// With no defense layer a single line is drawn; otherwise it is 2 plus one line per four
		// stacks beyond the first, capped by the definition, so 9 stacks give 2 + 8 / 4 = 4.
		final var baseLines = selectedLayer == DefenseLayerType.NONE
				? 1
				: Math.clamp(2 + Math.max(0, stacks - 1) / 4, 2,
						DEFINITION.performance().maxFieldLinesPerEntity());
		// Orbits exist only in detailed mode: one plus a third of the stacks, capped, so 9 stacks
		// give 4 before the cap.
		final var orbitCount = detailed
				? Math.min(DEFINITION.performance().maxSecondaryCurvesPerEntity(), 1 + stacks / 3)
				: 0;
		final var safeSegments = Math.clamp(segments, 6, DEFINITION.performance().maxSegmentsPerFieldLine());
		var field = ACTIVE.get(entity.getId());
		final var geometryKey = new GeometryKey(seed, baseLines, orbitCount, safeSegments);
		// Curves are regenerated only when part of the key changes; layer, intensity and stacks
		// update in place.
		if (field == null || !field.geometryKey.equals(geometryKey)) {
			field = new ActiveField(
					entity.getId(),
					geometryKey,
					generate(geometryKey),
					entity.position()
			);
			// Inserting may evict the least recently used field once more than 64 are held.
			ACTIVE.put(entity.getId(), field);
		}
		field.layer = selectedLayer;
		// Intensity is kept in 0.12 to 1.0 before it scales alpha.
		field.intensity = Math.clamp(intensity, 0.12F, 1.0F);
		field.stacks = Math.max(0, stacks);
		// The field stays visible only while it keeps being tracked.
		field.expiresAt = level.getGameTime() + 3L;
	}

	/**
	 * Drops the entity's field at once instead of waiting for it to expire.
	 */
	public static void release(final int entityId) {
		ACTIVE.remove(entityId);
	}

	/**
	 * Forgets all fields and the bound level; the next track or render call binds to the level it
	 * sees.
	 */
	public static void clear() {
		ACTIVE.clear();
		activeLevel = null;
	}

	public static void onRenderLevel(final RenderLevelStageEvent event) {
		// Draws only in the after-entities stage, and skips all buffer setup when nothing is
		// cached.
		if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES || ACTIVE.isEmpty()) {
			return;
		}
		final var minecraft = Minecraft.getInstance();
		final var level = minecraft.level;
		if (level == null) {
			clear();
			return;
		}
		// Fields cached for a previous level are discarded before drawing.
		resetForLevel(level);
		final var partialTick = event.getPartialTick().getGameTimeDeltaPartialTick(true);
		final var currentTime = level.getGameTime();
		final var camera = minecraft.gameRenderer.getMainCamera();
		final var cameraPos = camera.getPosition();
		final var poseStack = event.getPoseStack();
		final var bufferSource = minecraft.renderBuffers().bufferSource();
		final var renderType = RenderType.lightning();
		final var vertexConsumer = bufferSource.getBuffer(renderType);
		poseStack.pushPose();
		// Vertices are built in world coordinates, so shifting by the negative camera position
		// makes them camera-relative.
		poseStack.translate(-cameraPos.x, -cameraPos.y, -cameraPos.z);
		final var pose = poseStack.last().pose();
		// Entries are removed through the iterator, because removing from the map directly inside
		// this loop would fail.
		final var iterator = ACTIVE.values().iterator();
		while (iterator.hasNext()) {
			final var field = iterator.next();
			final var entity = level.getEntity(field.entityId);
			// Drop expired fields, missing entities, and entities that jumped too far since the last frame.
			if (currentTime >= field.expiresAt
					|| entity == null || entity.isRemoved() || !entity.isAlive()
					|| entity.position().distanceToSqr(field.lastCenter) > 64.0D) {
				iterator.remove();
				continue;
			}
			// The jump test compares against 64, that is 8 blocks since the previous frame, so the
			// center is refreshed on every drawn frame.
			field.lastCenter = entity.position();
			renderField(vertexConsumer, pose, field, entity, cameraPos, partialTick, currentTime);
		}
		poseStack.popPose();
		// The lightning buffer is flushed once after all fields, drawing every ribbon in a single
		// batch.
		bufferSource.endBatch(renderType);
	}

	private static void renderField(
			final VertexConsumer consumer,
			final Matrix4f pose,
			final ActiveField field,
			final Entity entity,
			final Vec3 cameraPos,
			final float partialTick,
			final long currentTime
	) {
		// Overguard wins over shield for colour, and a layer with neither uses the third set; glow
		// uses the darker triples and the core the lighter ones.
		final var overguard = field.layer.hasOverguard();
		final var shield = field.layer.hasShield() && !overguard;
		final var glowR = overguard ? 116 : shield ? 42 : 108;
		final var glowG = overguard ? 46 : shield ? 118 : 68;
		final var glowB = 255;
		final var coreR = overguard ? 238 : shield ? 142 : 204;
		final var coreG = overguard ? 178 : shield ? 238 : 146;
		final var coreB = 255;
		// A field with no defense layer is dimmed and thinned to 0.46, overguard is boosted to
		// 1.10, and any other layer uses 0.88.
		final var layerMultiplier =
				field.layer == DefenseLayerType.NONE ? 0.46F : overguard ? 1.10F : 0.88F;
		// Width follows the larger of the box width and 42% of its height, at 0.013 per block,
		// clamped to 0.007 to 0.052; a 0.6 by 1.8 entity gives 0.756 × 0.013 ≈ 0.0098 before the
		// multiplier.
		final var baseWidth = (float) Math.clamp(
				Math.max(entity.getBbWidth(), entity.getBbHeight() * 0.42D) * 0.013D,
				0.007D,
				0.052D
		) * layerMultiplier;
		int lineIndex = 0;
		for (final var line : field.geometry) {
			// Orbit curves follow the field lines in the geometry list and are drawn thinner.
			final var widthScale = lineIndex++ < field.geometryKey.lineCount ? 1.0F : 0.72F;
			// The glow pass is 2.6 times wider with base alpha 86 × intensity × multiplier; the
			// core pass below uses base alpha 220.
			renderLine(consumer, pose, line, entity, cameraPos, partialTick, currentTime, baseWidth * 2.60F * widthScale,
					glowR, glowG, glowB, (int) (86.0F * field.intensity * layerMultiplier), false);
			renderLine(consumer, pose, line, entity, cameraPos, partialTick, currentTime, baseWidth * widthScale,
					coreR, coreG, coreB, (int) (220.0F * field.intensity * layerMultiplier), true);
		}
	}

	private static void renderLine(
			final VertexConsumer consumer,
			final Matrix4f pose,
			final MagneticFieldLine line,
			final Entity entity,
			final Vec3 cameraPos,
			final float partialTick,
			final long currentTime,
			final float width,
			final int red,
			final int green,
			final int blue,
			final int baseAlpha,
			final boolean core
	) {
		final var points = line.points();
		// Lines with fewer than two points, or with zero alpha, produce nothing.
		if (points.size() < 2 || baseAlpha <= 0) {
			return;
		}
		// The sign of this sine, with a period of polarityPeriodTicks, flips the direction the
		// brightness pulse travels along the line.
		final var phase = Math.sin((currentTime + partialTick) * Math.PI * 2.0D
				/ DEFINITION.timing().polarityPeriodTicks());
		final var travel = phase >= 0.0D ? line.polarity() : -line.polarity();
		for (int index = 0; index + 1 < points.size(); index++) {
			if (!line.isSegmentVisible(index)) {
				continue;
			}
			final var a = worldPoint(entity, points.get(index), partialTick);
			final var b = worldPoint(entity, points.get(index + 1), partialTick);
			final var segment = b.subtract(a);
			if (segment.lengthSqr() < 1.0E-8D) {
				continue;
			}
			// Billboard the segment towards the camera, falling back when the cross product degenerates.
			var side = segment.cross(cameraPos.subtract(a.add(b).scale(0.5D)));
			if (side.lengthSqr() < 1.0E-8D) {
				side = segment.cross(new Vec3(0.0D, 1.0D, 0.0D));
			}
			// Reaching the fixed x offset means the segment is vertical and lined up with the
			// camera.
			if (side.lengthSqr() < 1.0E-8D) {
				side = new Vec3(width, 0.0D, 0.0D);
			} else {
				side = side.normalize().scale(width);
			}
			// The pulse swings between 0.24 and 1.0 of the base alpha, shifted 0.78 rad per
			// segment so that it moves along the line.
			final var radial = 0.62D + 0.38D * Math.sin((currentTime + partialTick) * 0.72D * travel + index * 0.78D);
			// The alpha floors, 20 for core and 8 for glow, keep a dim pulse from hiding a
			// segment.
			final var alpha = Math.clamp((int) (baseAlpha * radial), core ? 20 : 8, 255);
			// Corners a−side, a+side, b+side and b−side form one quad per segment.
			consumer.addVertex(pose, (float) (a.x - side.x), (float) (a.y - side.y), (float) (a.z - side.z))
					.setColor(red, green, blue, alpha);
			consumer.addVertex(pose, (float) (a.x + side.x), (float) (a.y + side.y), (float) (a.z + side.z))
					.setColor(red, green, blue, alpha);
			consumer.addVertex(pose, (float) (b.x + side.x), (float) (b.y + side.y), (float) (b.z + side.z))
					.setColor(red, green, blue, alpha);
			consumer.addVertex(pose, (float) (b.x - side.x), (float) (b.y - side.y), (float) (b.z - side.z))
					.setColor(red, green, blue, alpha);
		}
	}

	/**
	 * Maps a local point into world space: x and z scale with the box width and rotate by the yaw,
	 * y scales with the box height, and position and yaw are interpolated by partialTick.
	 */
	private static Vec3 worldPoint(final Entity entity, final Vec3 local, final float partialTick) {
		final var baseX = Mth.lerp(partialTick, entity.xo, entity.getX());
		final var baseY = Mth.lerp(partialTick, entity.yo, entity.getY());
		final var baseZ = Mth.lerp(partialTick, entity.zo, entity.getZ());
		final var yaw = Math.toRadians(Mth.rotLerp(partialTick, entity.yRotO, entity.getYRot()));
		final var localX = local.x * entity.getBbWidth();
		final var localZ = local.z * entity.getBbWidth();
		final var rotatedX = localX * Math.cos(yaw) - localZ * Math.sin(yaw);
		final var rotatedZ = localX * Math.sin(yaw) + localZ * Math.cos(yaw);
		// The lag is opposite to motion, 0.32 × speed up to 0.24, weighted by sin(π·y) so it is
		// zero at feet and top; a speed of 0.5 gives 0.16 at mid-height.
		final var movement = entity.getDeltaMovement();
		final var speed = movement.length();
		// Points around mid-height trail behind the entity's movement.
		final var trailingLag = speed < 1.0E-5D
				? Vec3.ZERO
				: movement.scale(-Math.min(0.24D, speed * 0.32D) / speed)
				.scale(Math.sin(Math.PI * Math.clamp(local.y, 0.0D, 1.0D)));
		return new Vec3(
				baseX + rotatedX,
				baseY + local.y * entity.getBbHeight(),
				baseZ + rotatedZ
		).add(trailingLag);
	}

	/**
	 * Field lines are added before orbits, and renderField relies on this by drawing the first
	 * lineCount entries at full width.
	 */
	private static List<MagneticFieldLine> generate(final GeometryKey key) {
		final var lines = new ArrayList<MagneticFieldLine>(key.lineCount + key.orbitCount);
		for (int index = 0; index < key.lineCount; index++) {
			// Lines are spread evenly around the vertical axis, all turned by a seed offset of 0
			// to 1 radian taken from bits 8 to 15.
			final var angle = Math.PI * 2.0D * index / Math.max(1, key.lineCount)
					+ ((key.seed >>> 8) & 0xFFL) / 255.0D;
			final var x = Math.cos(angle) * 0.48D;
			final var z = Math.sin(angle) * 0.48D;
			// The endpoints are mirrored through the vertical axis, going from (x, 0.10, z) to
			// (-x, 0.90, -z), and each line's seed steps by 31.
			lines.add(MagneticFieldGenerator.generateFieldLine(
					new Vec3(x, 0.10D, z),
					new Vec3(-x, 0.90D, -z),
					new Vec3(Math.cos(angle), 0.18D, Math.sin(angle)),
					key.seed + index * 31L,
					key.segments,
					0.52D + index * 0.06D
			));
		}
		for (int index = 0; index < key.orbitCount; index++) {
			// Orbit tilts step by 0.21 from -0.42, and every orbit is centered at mid-height.
			final var tilt = -0.42D + index * 0.21D;
			final var axis = new Vec3(Math.sin(tilt), Math.cos(tilt), Math.sin(tilt * 1.7D));
			lines.add(MagneticFieldGenerator.generateBrokenOrbit(
					new Vec3(0.0D, 0.5D, 0.0D),
					axis,
					0.58D + index * 0.035D,
					0.34D + index * 0.025D,
					index * 0.88D,
					Math.PI * (1.10D + index * 0.09D),
					key.seed ^ (index * 0x9E3779B97F4A7C15L),
					key.segments
			));
		}
		// The list is unmodifiable, so the cached geometry can be reused across frames unchanged.
		return List.copyOf(lines);
	}

	private static void resetForLevel(final ClientLevel level) {
		if (activeLevel != level) {
			ACTIVE.clear();
			activeLevel = level;
		}
	}

	/**
	 * Record equality covers all four parts, so a change in any one of them forces regeneration.
	 */
	private record GeometryKey(long seed, int lineCount, int orbitCount, int segments) {
	}

	/**
	 * One cache entry per entity: geometry fixed at creation, display state refreshed by track.
	 */
	private static final class ActiveField {
		private final int entityId;
		private final GeometryKey geometryKey;
		private final List<MagneticFieldLine> geometry;
		private DefenseLayerType layer = DefenseLayerType.NONE;
		private float intensity;
		private int stacks;
		/**
		 * Game time at which rendering drops the entry.
		 */
		private long expiresAt;
		/**
		 * Entity position from the last drawn frame, used for the 8-block jump check.
		 */
		private Vec3 lastCenter;

		private ActiveField(final int entityId, final GeometryKey geometryKey,
							final List<MagneticFieldLine> geometry, final Vec3 center) {
			this.entityId = entityId;
			this.geometryKey = geometryKey;
			this.geometry = geometry;
			this.lastCenter = center;
		}
	}
}
