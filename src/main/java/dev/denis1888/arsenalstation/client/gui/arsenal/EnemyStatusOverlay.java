/*
 * Keeps per-entity status data pushed in through update() in a shared map keyed by entity UUID,
 * and draws a camera-facing plate above each living entity that has an entry. update() replaces an
 * entry whole, and drops it when there is no positive level and no status. remove() drops the
 * entry when the entity leaves a client-side level. render() reads the entry after the entity is
 * drawn and asks EnemyStatusBarLayout how to split a fixed-width bar into health and shield parts.
 * It then draws the label, the bar layers stacked by Z offset, and one icon with a stack count per
 * status.
 */
package dev.denis1888.arsenalstation.client.gui.arsenal;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLivingEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;

import org.joml.Matrix4f;

@EventBusSubscriber(modid = "arsenal_station", value = Dist.CLIENT)
public final class EnemyStatusOverlay {
    /**
     * Written by update and remove and read by render; each value is an immutable record holding a
     * copied list, so a reader never sees a half-built status list.
     */
    private static final Map<UUID, StatusState> STATES = new ConcurrentHashMap<>();

    private EnemyStatusOverlay() {
    }

    /**
     * encodedStatuses is a comma list of "name" or "name=stacks" items, so "burn=3,tau" yields
     * burn with 3 stacks and tau with 1. Unparseable items are skipped, and a null or blank string
     * yields no statuses. Negative level, armor and shield are stored as zero.
     */
    public static void update(UUID entityId, int level, double effectiveArmor, double maximumShield, String encodedStatuses) {
        if (entityId == null) {
            return;
        }
        List<StatusEntry> statuses = new ArrayList<>();
        if (encodedStatuses != null && !encodedStatuses.isBlank()) {
            for (String status : encodedStatuses.split(",")) {
                StatusEntry entry = parseStatus(status);
                if (entry != null) {
                    statuses.add(entry);
                }
            }
        }
        // With nothing to show, the stale entry is removed instead of being kept at level zero.
        if (level <= 0 && statuses.isEmpty()) {
            STATES.remove(entityId);
            return;
        }
        STATES.put(entityId, new StatusState(
                Math.max(0, level),
                Math.max(0.0D, effectiveArmor),
                Math.max(0.0D, maximumShield),
                List.copyOf(statuses)
        ));
    }

    @SubscribeEvent
    public static void remove(EntityLeaveLevelEvent event) {
        // Only departures from a client-side level clear entries; the same event fired for a
        // server level is ignored.
        if (event.getLevel().isClientSide()) {
            STATES.remove(event.getEntity().getUUID());
        }
    }

    @SubscribeEvent
    public static void render(RenderLivingEvent.Post<?, ?> event) {
        LivingEntity entity = event.getEntity();
        StatusState state = STATES.get(entity.getUUID());
        if (state == null) {
            return;
        }
        Minecraft minecraft = Minecraft.getInstance();
        // Plates are skipped beyond 64 blocks; comparing squared distances avoids a square root.
        if (minecraft.player == null || minecraft.player.distanceToSqr(entity) > 64.0D * 64.0D) {
            return;
        }
        int level = state.level();
        List<StatusEntry> statuses = state.statuses();
        Font font = minecraft.font;
        // The name is cut to 104 font pixels, and "LVL n" is added only for a positive level, e.g.
        // level 5 gives "LVL 5  Zombie".
        String enemyName = font.plainSubstrByWidth(entity.getDisplayName().getString(), 104);
        String label = level > 0 ? "LVL " + level + "  " + enemyName : enemyName;
        int textWidth = font.width(label);
        int iconSize = 9;

        PoseStack pose = event.getPoseStack();
        pose.pushPose();
        // The origin sits 0.68 above the bounding box and turns toward the camera. Negative X and
        // Y scale turn font pixels into small world units so text reads upright and is not
        // mirrored, with Y growing downward.
        pose.translate(0.0D, entity.getBbHeight() + 0.68D, 0.0D);
        pose.mulPose(minecraft.getEntityRenderDispatcher().cameraOrientation());
        pose.scale(-0.025F, -0.025F, 0.025F);
        Matrix4f matrix = pose.last().pose();
        MultiBufferSource buffers = event.getMultiBufferSource();

        int labelX = -textWidth / 2;
        int light = LightTexture.FULL_BRIGHT;

        // Порядок слоёв полосы задаётся смещением по Z.
        font.drawInBatch(label, labelX, -10.0F, 0xFFFFFFFF, false, matrix, buffers, Font.DisplayMode.SEE_THROUGH, 0xB0060A10, light);
        int barX = -37;
        // Health fills its segment by current over maximum health. Shield fills its segment by the
        // entity's absorption amount over the stored maximum shield.
        EnemyStatusBarLayout.Segments segments = EnemyStatusBarLayout.segments(entity.getMaxHealth(), state.maximumShield());
        int healthFill = EnemyStatusBarLayout.filledWidth(segments.healthWidth(), entity.getHealth(), entity.getMaxHealth());
        int shieldFill = EnemyStatusBarLayout.filledWidth(segments.shieldWidth(), entity.getAbsorptionAmount(), state.maximumShield());

        // Border, track and health fill go at Z 0.000, 0.010 and 0.020 so each lies in front of
        // the last. drawSolid skips a zero-width fill, so empty health draws no fill quad.
        drawSolid(pose, buffers, barX - 1, 1.0F, barX + EnemyStatusBarLayout.WIDTH + 1, 8.0F, 0.000F, 0xE8000000);
        drawSolid(pose, buffers, barX, 2.0F, barX + EnemyStatusBarLayout.WIDTH, 7.0F, 0.010F, 0xFF321820);
        drawSolid(pose, buffers, barX, 2.0F, barX + healthFill, 7.0F, 0.020F, EnemyStatusBarLayout.healthColor(state.effectiveArmor()));
        int shieldX = barX + segments.healthWidth();
        // The shield part starts right where the health segment ends and is drawn only when the
        // layout gives it width. Its one-pixel divider at Z 0.030 sits above every other bar
        // layer.
        if (segments.shieldWidth() > 0) {
            // Сегмент щита: фон, заполнение и разделитель со здоровьем.
            drawSolid(pose, buffers, shieldX, 2.0F, barX + EnemyStatusBarLayout.WIDTH, 7.0F, 0.015F, 0xFF10283F);
            drawSolid(pose, buffers, shieldX, 2.0F, shieldX + shieldFill, 7.0F, 0.025F, EnemyStatusBarLayout.SHIELD);
            drawSolid(pose, buffers, shieldX, 1.0F, shieldX + 1, 8.0F, 0.030F, 0xFFFFFFFF);
        }

        // Icons start 5 units right of the bar. Each step is icon 9 + 2 + count width + 3, so a
        // count 6 pixels wide moves the next icon 20 units.
        int iconX = barX + EnemyStatusBarLayout.WIDTH + 5;
        for (StatusEntry status : statuses) {
            drawIcon(pose, buffers, iconTexture(status.name()), iconX, 0, iconSize, light);
            String count = EnemyStatusBarLayout.stackLabel(status.stacks());
            font.drawInBatch(count, iconX + iconSize + 1, 1.0F, 0xFFFFE083, false, matrix, buffers, Font.DisplayMode.SEE_THROUGH, 0xD0030A10, light);
            iconX += iconSize + 2 + font.width(count) + 3;
        }
        // Must pair with pushPose so later renderers do not inherit this translation and scale.
        pose.popPose();
    }

    /**
     * Inverted or zero-size rectangles add no quad. The z value only orders layers that share one
     * plane.
     */
    private static void drawSolid(PoseStack pose, MultiBufferSource buffers, float x0, float y0, float x1, float y1, float z, int color) {
        if (x1 <= x0 || y1 <= y0) {
            return;
        }
        VertexConsumer consumer = buffers.getBuffer(RenderType.guiOverlay());
        Matrix4f matrix = pose.last().pose();
        consumer.addVertex(matrix, x0, y1, z).setColor(color);
        consumer.addVertex(matrix, x1, y1, z).setColor(color);
        consumer.addVertex(matrix, x1, y0, z).setColor(color);
        consumer.addVertex(matrix, x0, y0, z).setColor(color);
    }

    /**
     * Draws the whole texture (UV 0 to 1) untinted with the given light and a +Z normal. The
     * no-cull type keeps it visible even if the quad faces away.
     */
    private static void drawIcon(PoseStack pose, MultiBufferSource buffers, ResourceLocation texture, int x, int y, int size, int light) {
        VertexConsumer consumer = buffers.getBuffer(RenderType.entityCutoutNoCull(texture));
        Matrix4f matrix = pose.last().pose();
        consumer.addVertex(matrix, x, y + size, 0.010F).setColor(255, 255, 255, 255).setUv(0.0F, 1.0F).setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(pose.last(), 0.0F, 0.0F, 1.0F);
        consumer.addVertex(matrix, x + size, y + size, 0.010F).setColor(255, 255, 255, 255).setUv(1.0F, 1.0F).setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(pose.last(), 0.0F, 0.0F, 1.0F);
        consumer.addVertex(matrix, x + size, y, 0.010F).setColor(255, 255, 255, 255).setUv(1.0F, 0.0F).setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(pose.last(), 0.0F, 0.0F, 1.0F);
        consumer.addVertex(matrix, x, y, 0.010F).setColor(255, 255, 255, 255).setUv(0.0F, 0.0F).setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(pose.last(), 0.0F, 0.0F, 1.0F);
    }

    /**
     * "tau" and "true" share one icon, and "void" uses the radiation icon. Any other name is used
     * as the file name unchanged, so each status needs its own matching png.
     */
    private static ResourceLocation iconTexture(String status) {
        String name = switch (status) {
            case "tau", "true" -> "impact";
            case "void", "radiation" -> "radiation";
            default -> status;
        };
        return ResourceLocation.fromNamespaceAndPath("arsenal_station", "textures/gui/elements/small/" + name + ".png");
    }

    /**
     * Non-numeric text gives 0 and negatives become 0; parseStatus then raises such values to 1
     * stack.
     */
    private static int parseInt(String value) {
        try {
            return Math.max(0, Integer.parseInt(value));
        } catch (NumberFormatException ignored) {
            return 0;
        }
    }

    /**
     * Splits only on the first '=' and lowercases the name. " Burn=x " becomes burn with 1 stack,
     * "a=b=c" becomes a with 1 stack, and "=4" is rejected for its blank name.
     */
    private static StatusEntry parseStatus(String value) {
        if (value == null || value.isBlank()) {
            return null;
        }
        String[] parts = value.trim().split("=", 2);
        String name = parts[0].toLowerCase(Locale.ROOT);
        return name.isBlank() ? null : new StatusEntry(name, parts.length > 1 ? Math.max(1, parseInt(parts[1])) : 1);
    }

    private record StatusEntry(String name, int stacks) {
    }

    private record StatusState(int level, double effectiveArmor, double maximumShield, List<StatusEntry> statuses) {
    }
}
