/*
 * Draws the upgrade view as a panel placed in front of the level pose. First comes a 3D stage of
 * tinted quads and a spinning preview item. Then the screen's 2D GUI is mapped onto a plane at
 * DEPTH, with one GUI pixel equal to unitsPerPixel world units. The screen size comes from
 * ArsenalOverview3DState and must be set before render runs.
 */
package dev.denis1888.arsenalstation.client.gui.arsenal;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;

final class ArsenalUpgrade3DRenderer {
    /**
     * Z offset of the GUI plane. The stage sits 0.10 further along negative Z, so the GUI layer
     * and the stage keep a fixed depth order.
     */
    private static final float DEPTH = -1.42f;
    private static final ResourceLocation PANEL_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "arsenal_station", "textures/gui/arsenal_3d/panel.png");

    private ArsenalUpgrade3DRenderer() {
    }

    static void render(Minecraft minecraft, PoseStack levelPose, MultiBufferSource.BufferSource buffer,
            ArsenalScreen screen) {
        // Clamping to 1 keeps the division below finite when the stored screen size is zero.
        int width = Math.max(1, ArsenalOverview3DState.screenWidth);
        int height = Math.max(1, ArsenalOverview3DState.screenHeight);
        // World height per pixel at distance |DEPTH| for the vertical field of view, so the panel
        // fills the view height. Example: FOV 70 gives 2 × tan(35°) × 1.42 ≈ 1.99 units, which
        // over 480 pixels is about 0.00414 units per pixel.
        float unitsPerPixel = (float) (2.0 * Math.tan(Math.toRadians(
                minecraft.options.fov().get() * 0.5F)) * Math.abs(DEPTH) / height);
        float worldWidth = width * unitsPerPixel;
        float worldHeight = height * unitsPerPixel;

        renderStage(minecraft, levelPose, buffer, screen.upgradePreviewStack(), worldWidth, worldHeight);

        GuiGraphics graphics = new GuiGraphics(minecraft, buffer);
        PoseStack pose = graphics.pose();
        pose.pushPose();
        pose.mulPose(levelPose.last().pose());
        pose.translate(0.0f, 0.0f, DEPTH);
        // Y is negated because GUI y grows downward, and Z is scaled by a further 0.02 so GUI
        // layer offsets stay shallow. The next translate moves GUI pixel (0,0) to the top-left
        // corner of the plane.
        pose.scale(unitsPerPixel, -unitsPerPixel, unitsPerPixel * 0.02f);
        pose.translate(-width * 0.5f, -height * 0.5f, 0.0f);
        screen.renderUpgrade3D(graphics);
        graphics.flush();
        pose.popPose();
    }

    /**
     * Quads are drawn in world units centred on the origin: a dark backdrop, two side wings turned
     * 16° about Y, and cyan bars near the top and bottom edges.
     */
    private static void renderStage(Minecraft minecraft, PoseStack pose,
            MultiBufferSource.BufferSource buffer, ItemStack preview, float width, float height) {
        pose.pushPose();
        pose.translate(0.0f, 0.0f, DEPTH - 0.10f);
        drawQuad(pose, buffer, -width * 0.5f, -height * 0.5f, width * 0.5f,
                height * 0.5f, 0xE7061119);
        pose.pushPose();
        pose.translate(-width * 0.48f, 0.0f, 0.025f);
        pose.mulPose(Axis.YP.rotationDegrees(-16.0f));
        drawQuad(pose, buffer, 0.0f, -height * 0.46f, width * 0.13f, height * 0.46f, 0xC6113240);
        pose.popPose();
        pose.pushPose();
        pose.translate(width * 0.48f, 0.0f, 0.025f);
        pose.mulPose(Axis.YP.rotationDegrees(16.0f));
        drawQuad(pose, buffer, -width * 0.13f, -height * 0.46f, 0.0f, height * 0.46f, 0xC6113240);
        pose.popPose();
        drawQuad(pose, buffer, -width * 0.43f, height * 0.44f, width * 0.43f,
                height * 0.455f, 0xFF1EE8FF);
        drawQuad(pose, buffer, -width * 0.43f, -height * 0.455f, width * 0.43f,
                -height * 0.44f, 0xFF1EE8FF);

        if (!preview.isEmpty()) {
            // Flushing before and after the item submits the quads already queued first, then
            // submits the item's geometry before the pose is popped.
            buffer.endBatch();
            pose.pushPose();
            pose.translate(0.0f, height * 0.12f, 0.055f);
            pose.mulPose(Axis.XP.rotationDegrees(-12.0f));
            // Turns 1.4° per game tick and stays still when no level is loaded. Example: tick 300
            // gives 420 % 360 = 60°.
            float spin = minecraft.level == null ? 0.0f
                    : (minecraft.level.getGameTime() * 1.4f) % 360.0f;
            pose.mulPose(Axis.YP.rotationDegrees(spin));
            pose.scale(0.34f, 0.34f, 0.34f);
            minecraft.getItemRenderer().renderStatic(preview, ItemDisplayContext.FIXED,
                    LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY, pose,
                    buffer, minecraft.level, 0);
            pose.popPose();
            buffer.endBatch();
        }
        pose.popPose();
    }

    /**
     * Adds one quad to an entityTranslucent buffer, with the full panel texture tinted by an ARGB
     * color, full-bright light and a normal along +Z. All four vertices use the current pose
     * matrix, so callers position the quad by transforming the pose first.
     */
    private static void drawQuad(PoseStack pose, MultiBufferSource buffer,
            float x0, float y0, float x1, float y1, int color) {
        Matrix4f matrix = pose.last().pose();
        VertexConsumer consumer = buffer.getBuffer(RenderType.entityTranslucent(PANEL_TEXTURE));
        consumer.addVertex(matrix, x0, y1, 0.0f).setColor(color)
                .setUv(0.0f, 1.0f).setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(LightTexture.FULL_BRIGHT).setNormal(0.0f, 0.0f, 1.0f);
        consumer.addVertex(matrix, x1, y1, 0.0f).setColor(color)
                .setUv(1.0f, 1.0f).setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(LightTexture.FULL_BRIGHT).setNormal(0.0f, 0.0f, 1.0f);
        consumer.addVertex(matrix, x1, y0, 0.0f).setColor(color)
                .setUv(1.0f, 0.0f).setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(LightTexture.FULL_BRIGHT).setNormal(0.0f, 0.0f, 1.0f);
        consumer.addVertex(matrix, x0, y0, 0.0f).setColor(color)
                .setUv(0.0f, 0.0f).setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(LightTexture.FULL_BRIGHT).setNormal(0.0f, 0.0f, 1.0f);
    }
}
