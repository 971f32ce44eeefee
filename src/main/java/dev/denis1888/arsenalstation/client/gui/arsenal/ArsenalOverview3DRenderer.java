/*
 * Draws the arsenal overview as two tilted, textured panels floating in front of the camera during
 * level rendering, and maps 2D mouse positions onto those panels for picking. onRenderLevel checks
 * the ArsenalOverview3DState flags and the open ArsenalScreen, sets blend and depth state, then
 * either hands off to ArsenalUpgrade3DRenderer or builds the left loadout panel and the right info
 * panel. Text, hover amounts, scroll position and open progress are all read from
 * ArsenalOverview3DState static fields; nothing here writes them. The screen-to-panel methods
 * rebuild with JOML the same transform chain the PoseStack applies while drawing, so the two must
 * change together or clicks will miss what is drawn.
 */
package dev.denis1888.arsenalstation.client.gui.arsenal;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Static-only helper; the private constructor blocks instances. All panel geometry uses the
 * panel's local units, where the left panel spans x ±0.380 and y ±0.700 before the root scale.
 */
public final class ArsenalOverview3DRenderer {
    /**
     * Root transform tuning: open progress 0 gives scale 0.84 at depth -1.56, and progress 1 gives
     * scale 0.96 at depth -1.34, so opening pulls the panels closer and enlarges them.
     */
    private static final float ROOT_Y = 0.02F;
    private static final float ROOT_SCALE_CLOSED = 0.84F;
    private static final float ROOT_SCALE_OPEN_DELTA = 0.12F;
    private static final float ROOT_DEPTH_OPEN = -1.34F;
    private static final float ROOT_DEPTH_CLOSED_DELTA = -0.22F;
    private static final float LEFT_PANEL_Y = -0.03F;
    private static final float LEFT_PANEL_YAW = 19.0F;
    private static final float LEFT_PANEL_PITCH = 1.5F;
    private static final float RIGHT_PANEL_YAW = -6.0F;
    private static final float RIGHT_PANEL_PITCH = 1.0F;

    private static final ResourceLocation PANEL_TEXTURE = ResourceLocation.fromNamespaceAndPath("arsenal_station", "textures/gui/arsenal_3d/panel.png");
    private static final ResourceLocation BUTTON_TEXTURE = ResourceLocation.fromNamespaceAndPath("arsenal_station", "textures/gui/arsenal_3d/button.png");
    /**
     * Order must match the star map, foundry and inventory hover fields used when the buttons are
     * drawn.
     */
    private static final String[] ACTION_LABELS = new String[] { "STAR MAP", "FOUNDRY", "INVENTORY" };
    /**
     * Slot centre heights, 0.17 apart; with a slot half-height of 0.064 this leaves a 0.042 gap
     * between slots. Indexed by slot number up to SLOT_COUNT.
     */
    private static final float[] SLOT_Y = new float[] { 0.35F, 0.18F, 0.01F, -0.16F, -0.33F };

    private ArsenalOverview3DRenderer() {}

    /**
     * Called for every level render stage, but draws only at AFTER_LEVEL and only while the
     * overview or upgrade view is active and the ArsenalScreen is open.
     */
    public static void onRenderLevel(RenderLevelStageEvent event) {
        Minecraft mc = Minecraft.getInstance();
        if (!ArsenalOverview3DState.active || (!ArsenalOverview3DState.overviewActive && !ArsenalOverview3DState.upgradeActive) || mc.level == null || mc.player == null) {
            return;
        }
        if (!(mc.screen instanceof ArsenalScreen screen)) {
            return;
        }

        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_LEVEL) {
            return;
        }
        PoseStack stack = event.getPoseStack();
        MultiBufferSource.BufferSource buffer = mc.renderBuffers().bufferSource();

        stack.pushPose();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // Depth testing and depth writes are off so the panels draw over the world; layering
        // between elements therefore comes only from draw order.
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        if (ArsenalOverview3DState.upgradeActive) {
            // The upgrade view takes priority over the overview when both flags are set.
            ArsenalUpgrade3DRenderer.render(mc, event.getPoseStack(), buffer, screen);
        } else {
            renderCameraSpaceOverview(mc, stack, buffer);
        }
        // Flushes the batched geometry while the blend and depth settings above are still in
        // force, before they are restored.
        buffer.endBatch();
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
        RenderSystem.disableBlend();
        stack.popPose();
    }

    /**
     * Negative depth puts the root in front of the camera along -z, the same axis the picking rays
     * in screenToLeftPanel and screenToRightPanel are cast along.
     */
    private static void renderCameraSpaceOverview(Minecraft mc, PoseStack stack, MultiBufferSource.BufferSource buffer) {
        float progress = ArsenalOverview3DState.openProgress;
        float scale = rootScale(progress);
        float depth = rootDepth(progress);
        stack.pushPose();
        stack.translate(0.0F, ROOT_Y, depth);
        stack.scale(scale, scale, scale);
        float offset = playerSideOffset(mc.options.fov().get(), ArsenalOverview3DState.screenWidth, ArsenalOverview3DState.screenHeight, depth, scale);
        renderLeftOverviewPanel(mc, stack, buffer, offset);
        renderRightInfoPanel(mc, stack, buffer, offset);
        stack.popPose();
    }

    /**
     * Places each panel a fixed fraction of the visible half-width away from centre, in
     * root-scaled units. Example: fov 70 on 1920x1080 (aspect 1.778), depth -1.34, scale 0.96
     * gives tan 35° 0.700 × 1.34 × 1.778 / 0.96 ≈ 1.738, times 0.46 ≈ 0.799, inside the clamp. At
     * fov 90 the raw value is about 1.14 and clamps to 1.03.
     */
    private static float playerSideOffset(float fov, int screenWidth, int screenHeight, float depth, float rootScale) {
        // Guards against a zero size so the aspect division never divides by zero.
        int safeW = Math.max(1, screenWidth);
        int safeH = Math.max(1, screenHeight);
        float aspect = (float) safeW / safeH;
        float worldHalfWidth = (float) (Math.tan(Math.toRadians(fov * 0.5F)) * Math.abs(depth) * aspect) / rootScale;
        return clamp(worldHalfWidth * 0.46F, 0.78F, 1.03F);
    }

    /**
     * Convenience overload that takes the fov from the client options and the open progress from
     * the shared state.
     */
    static PanelCoordinates screenToLeftPanel(Minecraft mc, int screenWidth, int screenHeight, double mouseX, double mouseY) {
        return screenToLeftPanel(screenWidth, screenHeight, mouseX, mouseY, mc.options.fov().get(), ArsenalOverview3DState.openProgress);
    }

    static PanelCoordinates screenToLeftPanel(int screenWidth, int screenHeight, double mouseX, double mouseY, float fovDegrees, float openProgress) {
        int safeW = Math.max(1, screenWidth);
        int safeH = Math.max(1, screenHeight);
        float scale = rootScale(openProgress);
        float depth = rootDepth(openProgress);
        float offset = playerSideOffset(fovDegrees, safeW, safeH, depth, scale);
        // Mirrors renderCameraSpaceOverview followed by renderLeftOverviewPanel: root translate
        // and scale, then the left offset, yaw and pitch, in the same order.
        Matrix4f modelView = new Matrix4f()
                .translate(0.0F, ROOT_Y, depth)
                .scale(scale)
                .translate(-offset, LEFT_PANEL_Y, 0.0F)
                .rotateY((float) Math.toRadians(LEFT_PANEL_YAW))
                .rotateX((float) Math.toRadians(LEFT_PANEL_PITCH));
        float aspect = (float) safeW / safeH;
        // The fov is clamped to 1..179 degrees so the tangent stays finite and positive.
        float tanHalfFov = (float) Math.tan(Math.toRadians(clamp(fovDegrees, 1.0F, 179.0F) * 0.5F));
        // Turns the mouse position into a camera-space ray through the z = -1 plane: mouseX 0 maps
        // to -1 and the full width to +1, and y is flipped because screen y grows downward.
        Vector3f direction = new Vector3f(
                ((float) (mouseX / safeW) * 2.0F - 1.0F) * aspect * tanHalfFov,
                (1.0F - (float) (mouseY / safeH) * 2.0F) * tanHalfFov,
                -1.0F);
        return intersectPanel(modelView, direction);
    }

    /**
     * Same picking as the left panel, but built from the right panel transform: positive offset,
     * the 0.02 forward shift and the right-panel yaw and pitch.
     */
    static PanelCoordinates screenToRightPanel(Minecraft mc, int screenWidth, int screenHeight, double mouseX, double mouseY) {
        int safeW = Math.max(1, screenWidth);
        int safeH = Math.max(1, screenHeight);
        float fovDegrees = mc.options.fov().get();
        float scale = rootScale(ArsenalOverview3DState.openProgress);
        float depth = rootDepth(ArsenalOverview3DState.openProgress);
        float offset = playerSideOffset(fovDegrees, safeW, safeH, depth, scale);
        Matrix4f modelView = new Matrix4f()
                .translate(0.0F, ROOT_Y, depth)
                .scale(scale)
                .translate(offset, LEFT_PANEL_Y, 0.02F)
                .rotateY((float) Math.toRadians(RIGHT_PANEL_YAW))
                .rotateX((float) Math.toRadians(RIGHT_PANEL_PITCH));
        float aspect = (float) safeW / safeH;
        float tanHalfFov = (float) Math.tan(Math.toRadians(clamp(fovDegrees, 1.0F, 179.0F) * 0.5F));
        Vector3f direction = new Vector3f(
                ((float) (mouseX / safeW) * 2.0F - 1.0F) * aspect * tanHalfFov,
                (1.0F - (float) (mouseY / safeH) * 2.0F) * tanHalfFov,
                -1.0F);
        return intersectPanel(modelView, direction);
    }

    /**
     * Tests right-panel local coordinates against the block under the STATS heading, rows and
     * scrollbar, x ±0.30 and y from -0.58 to 0.14. A null hit, as returned for a missed ray,
     * counts as outside.
     */
    static boolean isStatsArea(PanelCoordinates panel) {
        return panel != null && panel.x >= -0.30D && panel.x <= 0.30D && panel.y <= 0.14D && panel.y >= -0.58D;
    }

    // Casts the camera ray onto the panel plane and returns the hit in the panel's local coordinates.
    private static PanelCoordinates intersectPanel(Matrix4f modelView, Vector3f direction) {
        // The panel origin and +z normal in camera space define the plane; the ray starts at the
        // camera origin.
        Vector3f origin = modelView.transformPosition(new Vector3f());
        Vector3f normal = modelView.transformDirection(new Vector3f(0.0F, 0.0F, 1.0F)).normalize();
        float denominator = direction.dot(normal);
        // A near-zero dot product means the ray runs parallel to the panel, so there is no usable
        // hit.
        if (Math.abs(denominator) < 0.00001F) {
            return null;
        }
        float distance = origin.dot(normal) / denominator;
        // A non-positive distance means the plane lies behind the camera.
        if (distance <= 0.0F) {
            return null;
        }
        Vector3f hit = new Vector3f(direction).mul(distance);
        // Mapping the hit back through the inverse transform yields coordinates in the same units
        // as the drawn quads; local z is dropped since the hit lies on the plane.
        Vector3f local = new Matrix4f(modelView).invert().transformPosition(hit);
        return new PanelCoordinates(local.x, local.y);
    }

    /**
     * Linear in clamped progress; for example progress 0.5 gives 0.84 + 0.5 × 0.12 = 0.90.
     */
    private static float rootScale(float progress) {
        return ROOT_SCALE_CLOSED + clamp(progress, 0.0F, 1.0F) * ROOT_SCALE_OPEN_DELTA;
    }

    /**
     * Progress 0.5 gives -1.34 + 0.5 × -0.22 = -1.45; out-of-range progress is clamped, so depth
     * stays within -1.56..-1.34.
     */
    private static float rootDepth(float progress) {
        return ROOT_DEPTH_OPEN + (1.0F - clamp(progress, 0.0F, 1.0F)) * ROOT_DEPTH_CLOSED_DELTA;
    }

    private static void renderLeftOverviewPanel(Minecraft mc, PoseStack stack, MultiBufferSource.BufferSource buffer, float offset) {
        stack.pushPose();
        stack.translate(-offset, LEFT_PANEL_Y, 0.0F);
        stack.mulPose(Axis.YP.rotationDegrees(LEFT_PANEL_YAW));
        stack.mulPose(Axis.XP.rotationDegrees(LEFT_PANEL_PITCH));

        // Outer and inner backgrounds come first so frames, text and slots queued later draw on
        // top of them.
        drawQuad(stack, buffer, PANEL_TEXTURE, -0.380F, -0.700F, 0.380F, 0.700F, 0xFC050C13);
        drawQuad(stack, buffer, PANEL_TEXTURE, -0.355F, -0.665F, 0.355F, 0.665F, 0xE7071B27);
        drawFrame(stack, buffer, -0.380F, -0.700F, 0.380F, 0.700F, 0.008F, 0xFF18EAFF);
        drawFrame(stack, buffer, -0.345F, -0.655F, 0.345F, 0.655F, 0.004F, 0xAA18EAFF);
        drawQuad(stack, buffer, PANEL_TEXTURE, -0.340F, 0.510F, 0.170F, 0.528F, 0xFF24F2FF);
        drawFittedText3D(mc, stack, buffer, "ARSENAL", -0.300F, 0.580F, 0.0280F, 0.00660F, 0.60F, 0xFFFFDE72);
        drawFittedText3D(mc, stack, buffer, "LOADOUT", -0.300F, 0.490F, 0.0280F, 0.00390F, 0.60F, 0xFFD9FDFF);

        // Slot i uses SLOT_Y[i], so SLOT_COUNT must not exceed its five entries.
        for (int i = 0; i < ArsenalOverview3DState.SLOT_COUNT; i++) {
            renderLoadoutSlot(mc, stack, buffer, i, SLOT_Y[i], slotHover(i));
        }

        // Buttons are centred at -0.225, 0 and 0.225 with width 0.21, leaving 0.015 between
        // neighbours.
        renderActionButton(mc, stack, buffer, ACTION_LABELS[0], -0.225F, -0.580F, ArsenalOverview3DState.starMapHover);
        renderActionButton(mc, stack, buffer, ACTION_LABELS[1], 0.000F, -0.580F, ArsenalOverview3DState.foundryHover);
        renderActionButton(mc, stack, buffer, ACTION_LABELS[2], 0.225F, -0.580F, ArsenalOverview3DState.inventoryHover);
        stack.popPose();
    }

    private static void renderRightInfoPanel(Minecraft mc, PoseStack stack, MultiBufferSource.BufferSource buffer, float offset) {
        stack.pushPose();
        // The small forward shift separates the right panel from the left in depth;
        // screenToRightPanel repeats it.
        stack.translate(offset, LEFT_PANEL_Y, 0.020F);
        stack.mulPose(Axis.YP.rotationDegrees(RIGHT_PANEL_YAW));
        stack.mulPose(Axis.XP.rotationDegrees(RIGHT_PANEL_PITCH));

        drawQuad(stack, buffer, PANEL_TEXTURE, -0.340F, -0.700F, 0.340F, 0.700F, 0xFC050C13);
        drawQuad(stack, buffer, PANEL_TEXTURE, -0.312F, -0.662F, 0.312F, 0.662F, 0xE8071722);
        drawFrame(stack, buffer, -0.340F, -0.700F, 0.340F, 0.700F, 0.008F, 0xFF18EAFF);
        drawFrame(stack, buffer, -0.305F, -0.655F, 0.305F, 0.655F, 0.004F, 0xAA18EAFF);
        drawQuad(stack, buffer, PANEL_TEXTURE, -0.260F, 0.470F, 0.260F, 0.488F, 0xFF24F2FF);

        drawFittedText3D(mc, stack, buffer, ArsenalOverview3DState.selectedCategory, -0.250F, 0.560F, 0.0280F, 0.00640F, 0.50F, 0xFFFFDE72);
        drawFittedText3D(mc, stack, buffer, ArsenalOverview3DState.selectedItem, -0.250F, 0.470F, 0.0280F, 0.00400F, 0.50F, 0xFFFFFFFF);
        drawQuad(stack, buffer, BUTTON_TEXTURE, -0.260F, 0.230F, 0.260F, 0.390F, 0xF00A1A26);
        drawFrame(stack, buffer, -0.260F, 0.230F, 0.260F, 0.390F, 0.004F, 0xDD18EAFF);

        // Rank and capacity texts sit in the boxed area drawn just above, limited to 0.42 wide.
        drawFittedText3D(mc, stack, buffer, ArsenalOverview3DState.selectedRank, -0.210F, 0.325F, 0.0340F, 0.00410F, 0.42F, 0xFFF6FDFF);
        drawFittedText3D(mc, stack, buffer, ArsenalOverview3DState.selectedCapacity, -0.210F, 0.260F, 0.0340F, 0.00410F, 0.42F, 0xFFF6FDFF);

        drawFittedText3D(mc, stack, buffer, "STATS", -0.250F, 0.120F, 0.0280F, 0.00430F, 0.50F, 0xFFFFDE72);
        drawQuad(stack, buffer, PANEL_TEXTURE, -0.250F, 0.085F, 0.250F, 0.095F, 0xDD18EAFF);
        renderStatRows(mc, stack, buffer);
        stack.popPose();
    }

    private static void renderBottomHintStrip(Minecraft mc, PoseStack stack, MultiBufferSource.BufferSource buffer) {
        stack.pushPose();
        stack.translate(0.0F, 0.700F, 0.020F);
        drawQuad(stack, buffer, PANEL_TEXTURE, -0.580F, -0.035F, 0.580F, 0.035F, 0x5512212F);
        drawCenteredFittedText3D(mc, stack, buffer, "ARSENAL STATION", 0.0F, -0.012F, 0.0120F, 0.00380F, 1.04F, 0xFF8FEFFF);
        stack.popPose();
    }

    /**
     * Hover is a continuous amount: it pushes the button toward the viewer by up to 0.035, while
     * colours switch once it passes 0.01.
     */
    private static void renderActionButton(Minecraft mc, PoseStack stack, MultiBufferSource.BufferSource buffer, String label, float x, float y, float hover) {
        stack.pushPose();
        float forward = hover * 0.035F;
        stack.translate(x, y, forward);
        int fill = hover > 0.01F ? 0xFF1F7182 : 0xE60A2934;
        int text = hover > 0.01F ? 0xFFFFFFFF : 0xFFFFDE72;
        drawQuad(stack, buffer, BUTTON_TEXTURE, -0.105F, -0.048F, 0.105F, 0.048F, fill);
        drawFrame(stack, buffer, -0.105F, -0.048F, 0.105F, 0.048F, 0.004F, hover > 0.01F ? 0xFFFFFF8A : 0xEE18EAFF);
        drawCenteredFittedText3D(mc, stack, buffer, label, 0.0F, -0.013F, 0.0180F, 0.00360F, 0.18F, text);
        stack.popPose();
    }

    /**
     * When the slot can be upgraded, an UPG pill sits at x 0.258 and spans 0.224..0.292, so the
     * label width drops from 0.53 to 0.44 to end at 0.19, left of the pill.
     */
    private static void renderLoadoutSlot(Minecraft mc, PoseStack stack, MultiBufferSource.BufferSource buffer, int index, float y, float hover) {
        stack.pushPose();
        float forward = hover * 0.030F;
        stack.translate(0.0F, y, forward);

        int fill = hover > 0.01F ? 0xF0184352 : 0xEB071923;
        int text = hover > 0.01F ? 0xFFFFFFFF : 0xFFD8FDFF;
        drawQuad(stack, buffer, PANEL_TEXTURE, -0.305F, -0.064F, 0.305F, 0.064F, fill);
        drawFrame(stack, buffer, -0.305F, -0.064F, 0.305F, 0.064F, 0.004F, hover > 0.01F ? 0xFF24F2FF : 0xDD18EAFF);
        // Thin accent bar on the slot's left edge, inside the frame.
        drawQuad(stack, buffer, PANEL_TEXTURE, -0.300F, -0.055F, -0.292F, 0.055F, hover > 0.01F ? 0xFF24F2FF : 0xEE18EAFF);

        if (ArsenalOverview3DState.slotCanUpgrade[index]) {
            renderUpgradePill(mc, stack, buffer, 0.258F, 0.0F, hover);
        }

        float labelMaxWidth = ArsenalOverview3DState.slotCanUpgrade[index] ? 0.44F : 0.53F;
        drawFittedText3D(mc, stack, buffer, slotLabel(index), -0.250F, 0.0190F, 0.0220F, 0.00480F, labelMaxWidth, text);
        drawFittedText3D(mc, stack, buffer, slotItem(index), -0.250F, -0.0320F, 0.0220F, 0.00380F, labelMaxWidth, 0xFFB9D9DF);
        stack.popPose();
    }

    /**
     * Rows are 0.062 apart and move with the fractional scroll value, so scrolling is smooth
     * rather than row-by-row.
     */
    private static void renderStatRows(Minecraft mc, PoseStack stack, MultiBufferSource.BufferSource buffer) {
        int totalRows = ArsenalOverview3DState.statCount;
        if (!ArsenalOverview3DState.selectedHasData) {
            drawFittedText3D(mc, stack, buffer, "NO DATA", -0.220F, 0.0F, 0.030F, 0.0040F, 0.44F, 0xFFB9D9DF);
            return;
        }

        // One extra row so a partially scrolled row is still drawn.
        int start = Math.max(0, (int) Math.floor(ArsenalOverview3DState.statScrollVisual));
        int end = Math.min(totalRows, start + ArsenalOverviewUiPolicy.VISIBLE_STAT_ROWS + 1);
        for (int i = start; i < end; i++) {
            // Example: scroll 2.4 gives start 2; row 2 lands at 0.020 + 0.4 × 0.062 ≈ 0.045 and is
            // skipped by the window check, while row 3 lands at about -0.017 and is drawn.
            float localY = 0.020F - (float) (i - ArsenalOverview3DState.statScrollVisual) * 0.062F;
            // Rows outside the visible band, above the STATS divider or below the track bottom,
            // are not drawn.
            if (localY > 0.040F || localY < -0.470F) {
                continue;
            }
            // Stripes follow the absolute row index, so they scroll with their rows instead of
            // staying fixed.
            if (i % 2 == 1) {
                drawQuad(stack, buffer, PANEL_TEXTURE, -0.250F, localY - 0.030F, 0.250F, localY + 0.018F, 0x66081620);
            }
            drawFittedText3D(mc, stack, buffer, ArsenalOverview3DState.statLabels[i], -0.225F, localY, 0.0300F, 0.00345F, 0.30F, 0xFFC7E7ED);
            drawFittedText3D(mc, stack, buffer, ArsenalOverview3DState.statValues[i], 0.105F, localY, 0.0300F, 0.00345F, 0.12F, 0xFFFFFFFF);
        }

        double maxScroll = ArsenalOverviewUiPolicy.maxStatScroll(totalRows, ArsenalOverviewUiPolicy.VISIBLE_STAT_ROWS);
        // The scrollbar is shown only when there are more rows than fit.
        if (maxScroll > 0) {
            float trackTop = 0.035F;
            float trackBottom = -0.475F;
            // Thumb length is proportional to the visible share of the 0.51 track but never below
            // 0.070.
            float thumbHeight = Math.max(0.070F, (trackTop - trackBottom) * ArsenalOverviewUiPolicy.VISIBLE_STAT_ROWS / totalRows);
            float travel = trackTop - trackBottom - thumbHeight;
            // Scroll 0 puts the thumb top at the track top; scroll equal to maxScroll moves it
            // down by the full travel, so the thumb bottom meets the track bottom.
            float thumbTop = trackTop - (float) (ArsenalOverview3DState.statScrollVisual / maxScroll) * travel;
            drawQuad(stack, buffer, PANEL_TEXTURE, 0.267F, trackBottom, 0.276F, trackTop, 0x55345C68);
            drawQuad(stack, buffer, PANEL_TEXTURE, 0.266F, thumbTop - thumbHeight, 0.277F, thumbTop, 0xDD18EAFF);
        }
    }

    private static void renderUpgradePill(Minecraft mc, PoseStack stack, MultiBufferSource.BufferSource buffer, float x, float y, float hover) {
        stack.pushPose();
        // The pill sits 0.012 in front of the slot and moves forward another 0.012 at full hover,
        // keeping it above the slot face.
        stack.translate(x, y, 0.012F + hover * 0.012F);
        int fill = hover > 0.01F ? 0xF0D8B348 : 0xD7183440;
        drawQuad(stack, buffer, PANEL_TEXTURE, -0.034F, -0.032F, 0.034F, 0.032F, fill);
        drawFrame(stack, buffer, -0.034F, -0.032F, 0.034F, 0.032F, 0.003F, hover > 0.01F ? 0xFFFFFF8A : 0xFFD8B348);
        drawCenteredFittedText3D(mc, stack, buffer, "UPG", 0.0F, -0.010F, 0.0160F, 0.0030F, 0.056F, hover > 0.01F ? 0xFFFFFFFF : 0xFFFFD66D);
        stack.popPose();
    }

    /**
     * Index 0, and any index not listed, reads the frame hover value.
     */
    private static float slotHover(int index) {
        return switch (index) {
            case 1 -> ArsenalOverview3DState.primaryHover;
            case 2 -> ArsenalOverview3DState.secondaryHover;
            case 3 -> ArsenalOverview3DState.meleeHover;
            case 4 -> ArsenalOverview3DState.abilitiesHover;
            default -> ArsenalOverview3DState.frameHover;
        };
    }

    private static String slotLabel(int index) {
        // Out-of-range indexes give an empty string, which drawText3D treats as blank and skips.
        if (index < 0 || index >= ArsenalOverview3DState.slotLabels.length) {
            return "";
        }
        return ArsenalOverview3DState.slotLabels[index];
    }

    private static String slotItem(int index) {
        if (index < 0 || index >= ArsenalOverview3DState.slotItems.length) {
            return "";
        }
        return ArsenalOverview3DState.slotItems[index];
    }

    /**
     * Stretches the whole texture over the rectangle and tints it with the ARGB colour;
     * full-bright light and no overlay keep world lighting and damage tint from changing it. The
     * quad lies at local z 0 facing +z.
     */
    private static void drawQuad(PoseStack stack, MultiBufferSource buffer, ResourceLocation texture, float x0, float y0, float x1, float y1, int color) {
        Matrix4f matrix = stack.last().pose();
        VertexConsumer consumer = buffer.getBuffer(RenderType.entityTranslucent(texture));
        int light = LightTexture.FULL_BRIGHT;
        int overlay = OverlayTexture.NO_OVERLAY;
        consumer.addVertex(matrix, x0, y1, 0.0F).setColor(color).setUv(0.0F, 1.0F).setOverlay(overlay).setLight(light).setNormal(0.0F, 0.0F, 1.0F);
        consumer.addVertex(matrix, x1, y1, 0.0F).setColor(color).setUv(1.0F, 1.0F).setOverlay(overlay).setLight(light).setNormal(0.0F, 0.0F, 1.0F);
        consumer.addVertex(matrix, x1, y0, 0.0F).setColor(color).setUv(1.0F, 0.0F).setOverlay(overlay).setLight(light).setNormal(0.0F, 0.0F, 1.0F);
        consumer.addVertex(matrix, x0, y0, 0.0F).setColor(color).setUv(0.0F, 0.0F).setOverlay(overlay).setLight(light).setNormal(0.0F, 0.0F, 1.0F);
    }

    /**
     * All four strips lie inside the given bounds, so a frame does not enlarge the element it
     * outlines.
     */
    private static void drawFrame(PoseStack stack, MultiBufferSource buffer, float x0, float y0, float x1, float y1, float size, int color) {
        drawQuad(stack, buffer, PANEL_TEXTURE, x0, y1 - size, x1, y1, color);
        drawQuad(stack, buffer, PANEL_TEXTURE, x0, y0, x1, y0 + size, color);
        drawQuad(stack, buffer, PANEL_TEXTURE, x0, y0, x0 + size, y1, color);
        drawQuad(stack, buffer, PANEL_TEXTURE, x1 - size, y0, x1, y1, color);
    }

    private static void drawFittedText3D(
            Minecraft mc,
            PoseStack stack,
            MultiBufferSource buffer,
            String text,
            float x,
            float y,
            float z,
            float preferredScale,
            float maxWidth,
            int color) {
        // Shrinks text only when needed: width 60 with preferred 0.0066 and max 0.60 keeps 0.0066,
        // while width 100 drops to 0.006 so it fits exactly.
        int textWidth = mc.font.width(text);
        float scale = fitTextScale(textWidth, preferredScale, maxWidth);
        drawText3D(mc, stack, buffer, text, x, y, z, scale, color);
    }

    private static void drawCenteredFittedText3D(
            Minecraft mc,
            PoseStack stack,
            MultiBufferSource buffer,
            String text,
            float centerX,
            float y,
            float z,
            float preferredScale,
            float maxWidth,
            int color) {
        int textWidth = mc.font.width(text);
        float scale = fitTextScale(textWidth, preferredScale, maxWidth);
        // Shifts left by half the scaled width; for example width 30 at scale 0.002 starts 0.03
        // left of centre.
        drawText3D(mc, stack, buffer, text, centerX - textWidth * scale * 0.5F, y, z, scale, color);
    }

    static float fitTextScale(int textWidth, float preferredScale, float maxWidth) {
        float safeMaxWidth = Math.max(0.0F, maxWidth);
        // A zero width is treated as 1, so empty text never divides by zero; a negative maxWidth
        // becomes 0 and gives scale 0.
        return Math.min(preferredScale, safeMaxWidth / Math.max(1, textWidth));
    }

    private static void drawText3D(Minecraft mc, PoseStack stack, MultiBufferSource buffer, String text, float x, float y, float z, float scale, int color) {
        if (text == null || text.isBlank()) {
            return;
        }
        // Drawing any queued quads before the text, and the text before anything queued later,
        // keeps visual layering in call order, since depth testing is off.
        flushTextForeground(buffer);
        stack.pushPose();
        stack.translate(x, y, z);
        // Negative y scale flips the font's downward-growing glyph coordinates so text reads
        // upright in the panel's y-up space.
        stack.scale(scale, -scale, scale);
        // Two shadow passes behind the text, then the text itself twice.
        drawTextBatch(mc, stack, buffer, text, 0.65F, 0.65F, 0xAA000000);
        drawTextBatch(mc, stack, buffer, text, -0.30F, 0.35F, 0x66000000);
        drawTextBatch(mc, stack, buffer, text, 0.0F, 0.0F, color);
        drawTextBatch(mc, stack, buffer, text, 0.0F, 0.0F, color);
        stack.popPose();
        flushTextForeground(buffer);
    }

    private static void flushTextForeground(MultiBufferSource buffer) {
        if (buffer instanceof MultiBufferSource.BufferSource source) {
            source.endBatch();
        }
    }

    private static void drawTextBatch(Minecraft mc, PoseStack stack, MultiBufferSource buffer, String text, float x, float y, int color) {
        // Shadow is off in the font call; shadows are drawn by the extra offset passes instead.
        // Offsets are in font units before the text scale.
        mc.font.drawInBatch(Component.literal(text), x, y, color, false, stack.last().pose(), buffer, Font.DisplayMode.NORMAL, 0, LightTexture.FULL_BRIGHT);
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Hit position on a panel's plane, in that panel's local drawing units.
     */
    record PanelCoordinates(double x, double y) {}

}
