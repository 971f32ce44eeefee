/*
 * While MissionMenuScreen is open, draws the mission menu in world space during the AFTER_LEVEL
 * stage as two panels: a tab column and a content panel. The content panel's body follows the
 * selected tab: performance stats, pickups and rewards, or a leave confirmation. Everything is
 * built from full-bright quads of PANEL_TEXTURE tinted by colour, plus font text, under a pose
 * translated and scaled by MissionMenuGeometry and rotated per panel. Data comes from the screen's
 * state tag, mostly its activeMission compound. Depth testing and depth writes are off for the
 * whole pass, so draw order decides what is on top, and the buffer is flushed around each text and
 * icon draw to keep that order.
 */
package dev.denis1888.arsenalstation.client.gui.starmap;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;

public final class MissionMenu3DRenderer {
    private static final ResourceLocation PANEL_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "arsenal_station", "textures/gui/arsenal_3d/panel.png");

    private MissionMenu3DRenderer() {}

    /**
     * Does nothing unless the mission menu screen is open, a level exists and the stage is
     * AFTER_LEVEL. Render state is set before drawing and restored in reverse order afterwards.
     */
    public static void onRenderLevel(RenderLevelStageEvent event) {
        Minecraft minecraft = Minecraft.getInstance();
        if (!(minecraft.screen instanceof MissionMenuScreen screen)
                || minecraft.level == null
                || event.getStage() != RenderLevelStageEvent.Stage.AFTER_LEVEL) {
            return;
        }
        PoseStack pose = event.getPoseStack();
        MultiBufferSource.BufferSource buffer = minecraft.renderBuffers().bufferSource();
        pose.pushPose();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        pose.translate(0.0F, 0.0F, MissionMenuGeometry.ROOT_DEPTH);
        pose.scale(MissionMenuGeometry.ROOT_SCALE, MissionMenuGeometry.ROOT_SCALE, MissionMenuGeometry.ROOT_SCALE);
        renderTabs(minecraft, pose, buffer, screen);
        renderContent(minecraft, pose, buffer, screen);
        // The batched quads must be flushed while depth testing is still off; flushing after
        // re-enabling it would draw them with depth against the world.
        buffer.endBatch();
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
        RenderSystem.disableBlend();
        pose.popPose();
    }

    /**
     * Each tab row sits 0.2 below the previous one, starting at y 0.23. Hovered tabs move 0.032
     * toward the viewer and the active tab 0.018, so hover wins for the offset while active wins
     * for the fill and frame colours.
     */
    private static void renderTabs(
            Minecraft minecraft,
            PoseStack pose,
            MultiBufferSource.BufferSource buffer,
            MissionMenuScreen screen) {
        pose.pushPose();
        pose.translate(MissionMenuGeometry.TABS_X, 0.0F, 0.0F);
        pose.mulPose(Axis.YP.rotationDegrees(MissionMenuGeometry.TABS_YAW));
        drawQuad(pose, buffer, -0.34F, -0.61F, 0.34F, 0.61F, 0xF5071119);
        drawFrame(pose, buffer, -0.34F, -0.61F, 0.34F, 0.61F, 0.008F, 0xFF19E9FF);
        drawFittedText(minecraft, pose, buffer, "MISSION", -0.27F, 0.50F, 0.025F, 0.0070F, 0.54F, 0xFFFFDE72);
        drawFittedText(minecraft, pose, buffer, "MENU", -0.27F, 0.42F, 0.025F, 0.0048F, 0.54F, 0xFFD8FDFF);
        float y = 0.23F;
        for (MissionMenuScreen.Tab item : MissionMenuScreen.Tab.values()) {
            boolean active = screen.tab() == item;
            boolean hovered = screen.hoveredTab() == item;
            float offset = hovered ? 0.032F : active ? 0.018F : 0.0F;
            pose.pushPose();
            pose.translate(0.0F, y, offset);
            // A larger dark quad, shifted slightly right and drawn first, acts as a drop shadow
            // under the tab face.
            drawQuad(pose, buffer, -0.265F, -0.078F, 0.295F, 0.078F, 0x6B000000);
            drawQuad(pose, buffer, -0.280F, -0.065F, 0.280F, 0.065F,
                    active ? 0xF0216273 : hovered ? 0xEF184553 : 0xE60A222D);
            drawFrame(pose, buffer, -0.280F, -0.065F, 0.280F, 0.065F, 0.004F,
                    active ? 0xFFFFDC70 : 0xDD19E9FF);
            // A narrow accent strip marks the left edge of the tab, gold when active.
            drawQuad(pose, buffer, -0.280F, -0.065F, -0.260F, 0.065F,
                    active ? 0xFFFFDC70 : 0xFF19E9FF);
            drawFittedText(
                    minecraft, pose, buffer,
                    String.format(Locale.ROOT, "%02d", item.ordinal() + 1),
                    -0.235F, 0.012F, 0.020F, 0.0030F, 0.08F, 0xFF7FDBE8);
            drawFittedText(minecraft, pose, buffer, item.label(), -0.130F, 0.012F, 0.021F, 0.0042F, 0.35F, 0xFFFFFFFF);
            if (active) drawFittedText(minecraft, pose, buffer, "ACTIVE", -0.130F, -0.036F, 0.022F, 0.0025F, 0.25F,
                    0xFFFFDC70);
            pose.popPose();
            y -= 0.200F;
        }
        pose.popPose();
    }

    private static void renderContent(
            Minecraft minecraft,
            PoseStack pose,
            MultiBufferSource.BufferSource buffer,
            MissionMenuScreen screen) {
        CompoundTag state = screen.state();
        CompoundTag active = state.getCompound("activeMission");
        pose.pushPose();
        pose.translate(MissionMenuGeometry.CONTENT_X, 0.0F, MissionMenuGeometry.CONTENT_Z);
        pose.mulPose(Axis.YP.rotationDegrees(MissionMenuGeometry.CONTENT_YAW));
        drawQuad(pose, buffer, -0.49F, -0.64F, 0.49F, 0.64F, 0xF6071119);
        drawFrame(pose, buffer, -0.49F, -0.64F, 0.49F, 0.64F, 0.008F, 0xFF19E9FF);
        drawFittedText(
                minecraft, pose, buffer,
                active.getString("missionName").toUpperCase(Locale.ROOT),
                -0.42F, 0.53F, 0.025F, 0.0065F, 0.84F, 0xFFFFDE72);
        drawFittedText(
                minecraft, pose, buffer,
                active.getString("planet") + " / " + title(active.getString("missionType")),
                -0.42F, 0.45F, 0.025F, 0.0042F, 0.84F, 0xFFB9D9DF);
        // A divider bar only 0.015 tall separates the header from the tab body.
        drawQuad(pose, buffer, -0.42F, 0.39F, 0.42F, 0.405F, 0xFF19E9FF);
        switch (screen.tab()) {
            case PERFORMANCE -> renderPerformance(minecraft, pose, buffer, active);
            case REWARDS -> renderRewards(minecraft, pose, buffer, active, state.getList("pendingRewards", net.minecraft.nbt.Tag.TAG_COMPOUND));
            case LEAVE -> renderLeave(minecraft, pose, buffer, screen);
        }
        pose.popPose();
    }

    private static void renderPerformance(
            Minecraft minecraft, PoseStack pose, MultiBufferSource.BufferSource buffer, CompoundTag active) {
        // elapsedTicks is converted at 20 ticks per second. For example, 1530 ticks gives 76
        // seconds, shown as "01:16". Negative values show as "00:00", and minutes are not wrapped,
        // so 100 minutes shows as "100:00".
        int elapsed = Math.max(0, active.getInt("elapsedTicks") / 20);
        List<String[]> rows = new ArrayList<>();
        rows.add(new String[]{"ENEMIES KILLED", Integer.toString(active.getInt("enemiesKilled"))});
        rows.add(new String[]{"DAMAGE DEALT", format(active.getDouble("damageDealt"))});
        rows.add(new String[]{"MISSION TIME", String.format(Locale.ROOT, "%02d:%02d", elapsed / 60, elapsed % 60)});
        rows.add(new String[]{"ENEMY LEVEL", Integer.toString(active.getInt("currentEnemyLevel"))});
        // The objective row is left out for FREE_ROAM, matching the HUD, which also shows no
        // objective for that type.
        if (!"FREE_ROAM".equals(active.getString("missionType"))) {
            rows.add(new String[]{"OBJECTIVE", active.getString("objectiveText")});
        }
        renderRows(minecraft, pose, buffer, rows);
    }

    private static void renderRewards(
            Minecraft minecraft,
            PoseStack pose,
            MultiBufferSource.BufferSource buffer,
            CompoundTag active,
            ListTag rewards) {
        // The mission's own pickups are listed first, then the state's pendingRewards. Each row
        // uses the same short id and count format.
        List<RewardRow> rows = new ArrayList<>();
        ListTag pickups = active.getList("pickups", net.minecraft.nbt.Tag.TAG_COMPOUND);
        for (int index = 0; index < pickups.size(); index++) {
            CompoundTag entry = pickups.getCompound(index);
            String itemId = entry.getString("itemId");
            rows.add(new RewardRow(
                    "PICKUP",
                    shortId(itemId) + " x" + entry.getInt("amount"),
                    MissionRewardIcons.stack(itemId)));
        }
        for (int index = 0; index < rewards.size(); index++) {
            CompoundTag entry = rewards.getCompound(index);
            String itemId = entry.getString("itemId");
            rows.add(new RewardRow(
                    "REWARD",
                    shortId(itemId) + " x" + entry.getInt("amount"),
                    MissionRewardIcons.stack(itemId)));
        }
        if (rows.isEmpty()) rows.add(new RewardRow("MISSION INVENTORY", "NO PICKUPS YET", ItemStack.EMPTY));
        // At most 8 rows are drawn. With the 0.105 step from 0.300, the eighth row lands at y
        // -0.435, still inside the panel's lower edge at -0.64.
        renderRewardRows(minecraft, pose, buffer, rows.subList(0, Math.min(rows.size(), 8)));
    }

    private static void renderLeave(
            Minecraft minecraft,
            PoseStack pose,
            MultiBufferSource.BufferSource buffer,
            MissionMenuScreen screen) {
        drawCenteredText(minecraft, pose, buffer, "ABANDON THE CURRENT MISSION?", 0.0F, 0.200F, 0.025F, 0.0046F, 0.75F, 0xFFFFFFFF);
        drawCenteredText(
                minecraft, pose, buffer, "Current objective progress will be lost.",
                0.0F, 0.100F, 0.025F, 0.0035F, 0.72F, 0xFFB9D9DF);
        drawQuad(pose, buffer, -0.185F, -0.215F, 0.215F, -0.055F, 0x77000000);
        // The button's fill, frame and accent switch to brighter reds while the screen reports the
        // leave button as hovered.
        drawQuad(pose, buffer, -0.200F, -0.190F, 0.200F, -0.040F,
                screen.leaveHovered() ? 0xFF8B2834 : 0xEE4A1820);
        drawFrame(pose, buffer, -0.200F, -0.190F, 0.200F, -0.040F, 0.005F,
                screen.leaveHovered() ? 0xFFFF6F78 : 0xFFC94A56);
        drawQuad(pose, buffer, -0.200F, -0.190F, -0.175F, -0.040F,
                screen.leaveHovered() ? 0xFFFF6F78 : 0xFFC94A56);
        drawCenteredText(minecraft, pose, buffer, "LEAVE MISSION", 0.0F, -0.145F, 0.025F, 0.0042F, 0.34F, 0xFFFFFFFF);
    }

    private static void renderRewardRows(
            Minecraft minecraft, PoseStack pose, MultiBufferSource.BufferSource buffer, List<RewardRow> rows) {
        float y = 0.300F;
        for (int index = 0; index < rows.size(); index++) {
            RewardRow row = rows.get(index);
            // Odd-indexed rows get a faint stripe behind them so alternate rows are easier to tell
            // apart.
            if (index % 2 == 1) {
                drawQuad(pose, buffer, -0.420F, y - 0.047F, 0.420F, y + 0.025F, 0x660B2029);
            }
            // An empty stack, such as the "NO PICKUPS YET" placeholder, draws no icon; the text
            // columns stay in the same place.
            if (!row.icon().isEmpty()) {
                renderRewardIcon(minecraft, pose, buffer, row.icon(), -0.350F, y - 0.010F);
            }
            drawFittedText(minecraft, pose, buffer, row.kind(), -0.270F, y, 0.025F, 0.0040F, 0.29F, 0xFF9BCBD5);
            drawFittedText(minecraft, pose, buffer, row.description(), 0.040F, y, 0.025F, 0.0042F, 0.34F, 0xFFFFFFFF);
            y -= 0.105F;
        }
    }

    private static void renderRewardIcon(
            Minecraft minecraft,
            PoseStack pose,
            MultiBufferSource.BufferSource buffer,
            ItemStack stack,
            float x,
            float y) {
        // The buffer is flushed before and after so the item model draws strictly after the panel
        // quads beneath it and before any later text. The 0.035 z offset lifts it in front of the
        // panel face.
        buffer.endBatch();
        pose.pushPose();
        pose.translate(x, y, 0.035F);
        pose.scale(0.065F, 0.065F, 0.065F);
        minecraft.getItemRenderer().renderStatic(
                stack,
                ItemDisplayContext.GUI,
                LightTexture.FULL_BRIGHT,
                OverlayTexture.NO_OVERLAY,
                pose,
                buffer,
                minecraft.level,
                0);
        pose.popPose();
        buffer.endBatch();
    }

    private static void renderRows(
            Minecraft minecraft, PoseStack pose, MultiBufferSource.BufferSource buffer, List<String[]> rows) {
        float y = 0.300F;
        for (int index = 0; index < rows.size(); index++) {
            if (index % 2 == 1) drawQuad(pose, buffer, -0.420F, y - 0.047F, 0.420F, y + 0.025F, 0x660B2029);
            drawFittedText(minecraft, pose, buffer, rows.get(index)[0], -0.380F, y, 0.025F, 0.0042F, 0.36F, 0xFF9BCBD5);
            drawFittedText(minecraft, pose, buffer, rows.get(index)[1], 0.040F, y, 0.025F, 0.0042F, 0.34F, 0xFFFFFFFF);
            y -= 0.105F;
        }
    }

    /**
     * Drops any namespace before the first colon, turns underscores into spaces and uppercases the
     * rest, so "minecraft:iron_ingot" becomes "IRON INGOT".
     */
    private static String shortId(String id) {
        int separator = id.indexOf(':');
        return (separator >= 0 ? id.substring(separator + 1) : id).replace('_', ' ').toUpperCase(Locale.ROOT);
    }

    /**
     * Turns a constant-style type into sentence case, so "FREE_ROAM" becomes "Free roam". A null
     * or blank value falls back to "Mission".
     */
    private static String title(String value) {
        String text = value == null ? "" : value.toLowerCase(Locale.ROOT).replace('_', ' ');
        return text.isBlank() ? "Mission" : Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }

    /**
     * Values within 0.01 of a whole number print as integers, and everything else prints with one
     * decimal. For example, 12.004 becomes "12" and 12.34 becomes "12.3".
     */
    private static String format(double value) {
        return Math.abs(value - Math.rint(value)) < 0.01D
                ? Long.toString(Math.round(value))
                : String.format(Locale.ROOT, "%.1f", value);
    }

    private record RewardRow(String kind, String description, ItemStack icon) {}

    /**
     * Emits one quad at local z 0 with UVs spanning the whole texture, so the texture stretches
     * across the rectangle and the colour tints it. Full-bright light and a +Z normal keep it
     * unshaded. Vertices run (x0,y1), (x1,y1), (x1,y0), (x0,y0).
     */
    private static void drawQuad(PoseStack pose, MultiBufferSource buffer,
                                 float x0, float y0, float x1, float y1, int color) {
        Matrix4f matrix = pose.last().pose();
        VertexConsumer consumer = buffer.getBuffer(RenderType.entityTranslucent(PANEL_TEXTURE));
        int light = LightTexture.FULL_BRIGHT;
        int overlay = OverlayTexture.NO_OVERLAY;
        consumer.addVertex(matrix, x0, y1, 0.0F).setColor(color).setUv(0.0F, 1.0F)
                .setOverlay(overlay).setLight(light).setNormal(0.0F, 0.0F, 1.0F);
        consumer.addVertex(matrix, x1, y1, 0.0F).setColor(color).setUv(1.0F, 1.0F)
                .setOverlay(overlay).setLight(light).setNormal(0.0F, 0.0F, 1.0F);
        consumer.addVertex(matrix, x1, y0, 0.0F).setColor(color).setUv(1.0F, 0.0F)
                .setOverlay(overlay).setLight(light).setNormal(0.0F, 0.0F, 1.0F);
        consumer.addVertex(matrix, x0, y0, 0.0F).setColor(color).setUv(0.0F, 0.0F)
                .setOverlay(overlay).setLight(light).setNormal(0.0F, 0.0F, 1.0F);
    }

    /**
     * Draws four strips of the given thickness inside the rectangle's edges: top, bottom, left,
     * then right.
     */
    private static void drawFrame(PoseStack pose, MultiBufferSource buffer,
                                  float x0, float y0, float x1, float y1, float thickness, int color) {
        drawQuad(pose, buffer, x0, y1 - thickness, x1, y1, color);
        drawQuad(pose, buffer, x0, y0, x1, y0 + thickness, color);
        drawQuad(pose, buffer, x0, y0, x0 + thickness, y1, color);
        drawQuad(pose, buffer, x1 - thickness, y0, x1, y1, color);
    }

    private static void drawCenteredText(
            Minecraft minecraft, PoseStack pose, MultiBufferSource buffer, String text,
            float centerX, float y, float z, float scale, float maxWidth, int color) {
        // The scale shrinks just enough to fit maxWidth. For example, a text 100 font units wide
        // with maxWidth 0.34 uses 0.0034 instead of 0.0042. Math.max(1, ...) avoids dividing by
        // zero for empty text.
        float fitted = Math.min(scale, maxWidth / Math.max(1, minecraft.font.width(text)));
        // The text's scaled width is halved and subtracted so the text is centred on centerX.
        drawText(minecraft, pose, buffer, text, centerX - minecraft.font.width(text) * fitted * 0.5F, y, z, fitted, color);
    }

    private static void drawFittedText(
            Minecraft minecraft, PoseStack pose, MultiBufferSource buffer, String text,
            float x, float y, float z, float scale, float maxWidth, int color) {
        // Same fitting rule as drawCenteredText, but the text is left-aligned at x.
        float fitted = Math.min(scale, maxWidth / Math.max(1, minecraft.font.width(text)));
        drawText(minecraft, pose, buffer, text, x, y, z, fitted, color);
    }

    private static void drawText(
            Minecraft minecraft, PoseStack pose, MultiBufferSource buffer, String text,
            float x, float y, float z, float scale, int color) {
        // Blank text returns before any flush, so it costs no batch break.
        if (text == null || text.isBlank()) return;
        // Flushing first makes earlier quads draw before this text, because depth testing is off
        // and order alone decides what is on top.
        if (buffer instanceof MultiBufferSource.BufferSource source) source.endBatch();
        pose.pushPose();
        pose.translate(x, y, z);
        // The y scale is negated because font glyphs run downward while panel y runs upward, which
        // would otherwise draw the text upside down.
        pose.scale(scale, -scale, scale);
        // A translucent black copy offset by 0.7 font units is drawn first as a shadow, then the
        // coloured text over it.
        minecraft.font.drawInBatch(
                Component.literal(text), 0.70F, 0.70F, 0xAA000000, false,
                pose.last().pose(), buffer, Font.DisplayMode.NORMAL, 0, LightTexture.FULL_BRIGHT);
        minecraft.font.drawInBatch(
                Component.literal(text), 0.0F, 0.0F, color, false,
                pose.last().pose(), buffer, Font.DisplayMode.NORMAL, 0, LightTexture.FULL_BRIGHT);
        pose.popPose();
        if (buffer instanceof MultiBufferSource.BufferSource source) source.endBatch();
    }
}
