/*
 * Draws an interactive, zoomable star map from a server-supplied CompoundTag and turns clicks into
 * mission requests. sync copies the tag, rebuilds the ClientNode list from its "nodes" entries,
 * and drops selection or focus that no longer match. StarMapViewModel groups the nodes into
 * planets for every hit test and draw. tick eases the camera, zoom and blend values toward targets
 * that clicks, drags and scrolls set, and render draws the frame in layers, ending with the
 * countdown overlay. selectedId, focusedPlanetName and the "pendingMission" compound decide which
 * layers are drawn and which clicks are accepted, and start, cancel and difficulty changes go out
 * through StarMapClient.send.
 */
package dev.denis1888.arsenalstation.client.gui.starmap;

import com.mojang.blaze3d.systems.RenderSystem;

import dev.denis1888.arsenalstation.client.gui.HolographicPanelRenderer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

import org.lwjgl.glfw.GLFW;

public final class StarMapScreen extends Screen {
    /**
     * Colours are packed as ARGB ints, with the top byte as alpha, the format GuiGraphics fill and
     * drawString take.
     */
    private static final int TEXT = 0xFFECE8D9;
    private static final int MUTED = 0xFF8D96A0;
    private static final int BLUE = 0xFF96CBFF;
    private static final int STEEL = 0xFFFFAAAA;
    private static final int GOLD = 0xFFFFDE72;
    private static final int TOP_BAR_HEIGHT = 34;
    /**
     * The confirmation panel's top edge sits 14 pixels below the top bar, at y 48.
     */
    private static final int CONFIRMATION_Y = TOP_BAR_HEIGHT + 14;
    private static final int CONFIRMATION_WIDTH = 218;
    /**
     * Y of the BEGIN MISSION and CLOSE buttons. renderConfirmation draws them here and
     * mouseClicked tests the same y, so the two must change together. It is 119 pixels below the
     * panel top at 48.
     */
    private static final int CONFIRMATION_START_Y = 167;
    private static final int MAP_MARGIN = 12;
    /**
     * Pixel sizes of the source textures. blitWholeTexture needs them to map the whole image onto
     * the target rectangle: 128 for overview planet art, 512 for the focused planet.
     */
    private static final int OVERVIEW_TEXTURE_SIZE = 128;
    private static final int TEXTURE_SIZE = 512;
    private static final ResourceLocation MISSION_COMPLETED_TEXTURE = smallTexture("mission");
    private static final ResourceLocation MISSION_UNCOMPLETED_TEXTURE = smallTexture("mission_uncompleted");
    private static final ResourceLocation MISSION_LOCKED_TEXTURE = smallTexture("mission_locked");

    /**
     * Latest synced state, owned by this screen. tick also edits its pendingMission countdown
     * between syncs.
     */
    private CompoundTag state;
    private final List<ClientNode> nodes = new ArrayList<>();
    private final Screen arsenalParent;
    /**
     * The empty string means no mission is selected, so callers test isEmpty rather than null.
     */
    private String selectedId = "";
    /**
     * Name of the planet being viewed up close; the empty string means the whole-map overview is
     * shown.
     */
    private String focusedPlanetName = "";
    private boolean steelPath;
    /**
     * Set on the first sync only, so later syncs from the server do not override a difficulty the
     * player toggled here.
     */
    private boolean difficultyInitialized;

    /**
     * The camera is the world point drawn at the map centre. tick moves the live camera and zoom a
     * fraction of the way toward the target values each tick, while input handlers only change the
     * targets.
     */
    private double cameraX;
    private double cameraY;
    private double targetCameraX;
    private double targetCameraY;
    private double zoom = 0.82;
    private double targetZoom = 0.82;
    /**
     * Camera and zoom that fit all planets on screen, recomputed by init from the current window
     * size and used when returning to overview.
     */
    private double overviewCameraX;
    private double overviewCameraY;
    private double overviewZoom = 0.82;
    private boolean cameraInitialized;
    private boolean dragging;
    /**
     * ticks drives every animation. selectionTicks counts ticks since a mission was selected and
     * drives the confirmation panel's slide-in.
     */
    private int ticks;
    private int selectionTicks;
    /**
     * Hover results are recomputed during each render and then read by the later drawing steps of
     * the same frame.
     */
    private ClientNode hovered;
    private StarMapViewModel.Planet<ClientNode> hoveredPlanet;
    /**
     * Both run from 0 to 1 and are eased in tick. steelBlend fades the background between normal
     * and steel tints, and focusBlend controls when mission icons fade in after a planet is
     * focused.
     */
    private double steelBlend;
    private double focusBlend;

    /**
     * Without a parent screen, returning to the arsenal calls setScreen(null), which closes the
     * GUI.
     */
    public StarMapScreen(CompoundTag state) {
        this(state, null);
    }

    public StarMapScreen(CompoundTag state, Screen arsenalParent) {
        super(Component.literal("Star Map"));
        this.arsenalParent = arsenalParent;
        sync(state);
    }

    /**
     * Called on construction and whenever new state arrives. A null tag becomes an empty compound,
     * so every later getString, getList or getCompound call reads defaults.
     */
    @SuppressWarnings("null")
    public void sync(CompoundTag newState) {
        this.state = newState == null ? new CompoundTag() : newState.copy();
        if (!this.difficultyInitialized) {
            // Steel Path is chosen at start only if it is both preferred and unlocked; a preferred
            // but locked mode falls back to normal.
            this.steelPath = "STEEL_PATH".equals(this.state.getString("preferredDifficultyMode"))
                    && this.state.getBoolean("steelPathUnlocked");
            this.difficultyInitialized = true;
        }
        MissionHudState.sync(this.state);
        // Nodes are rebuilt in full, so order follows the tag's list order each sync.
        this.nodes.clear();
        ListTag list = this.state.getList("nodes", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            this.nodes.add(ClientNode.from(list.getCompound(i)));
        }
        // A selection or focus whose node or planet vanished in the new state is reset, so later
        // lookups do not return null unexpectedly.
        if (node(this.selectedId) == null) {
            this.selectedId = "";
        }
        if (!this.focusedPlanetName.isEmpty() && focusedPlanet() == null) {
            this.focusedPlanetName = "";
        }
        // Once a mission is pending, the confirmation panel is closed so only the countdown
        // overlay remains.
        if (!this.state.getCompound("pendingMission").isEmpty()) {
            clearSelection();
        }
    }

    /**
     * Runs when the screen opens and again when the window is resized. The first run snaps camera
     * and targets straight to the overview, and later runs only retarget, so a resize while
     * focused keeps the planet centred without a jump.
     */
    @Override
    protected void init() {
        calculateOverviewCamera();
        if (!this.cameraInitialized) {
            this.cameraX = this.overviewCameraX;
            this.cameraY = this.overviewCameraY;
            this.zoom = this.overviewZoom;
            this.targetCameraX = this.overviewCameraX;
            this.targetCameraY = this.overviewCameraY;
            this.targetZoom = this.overviewZoom;
        } else if (focusedPlanet() != null) {
            StarMapViewModel.Planet<ClientNode> planet = focusedPlanet();
            this.targetCameraX = planetWorldX(planet, ticks);
            this.targetCameraY = planetWorldY(planet, ticks);
        }
        this.cameraInitialized = true;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * Each ease step closes a fixed share of the remaining gap. Zooming from 0.82 toward 3.28
     * closes 22% of the 2.46 gap, giving 1.361 after one tick.
     */
    @Override
    public void tick() {
        ticks++;
        zoom += (targetZoom - zoom) * 0.22;
        cameraX += (targetCameraX - cameraX) * 0.20;
        cameraY += (targetCameraY - cameraY) * 0.20;
        steelBlend += ((steelPath ? 1.0 : 0.0) - steelBlend) * 0.16;
        focusBlend += ((focusedPlanetName.isEmpty() ? 0.0 : 1.0) - focusBlend) * 0.18;
        if (!selectedId.isEmpty()) {
            selectionTicks++;
        }
        // The countdown runs down locally between syncs and is held at zero, so it never goes
        // negative. The tag is written back into state so the next tick and renderCountdown read
        // the new value.
        CompoundTag pending = state.getCompound("pendingMission");
        if (!pending.isEmpty()) {
            pending.putInt("remainingTicks", Math.max(0, pending.getInt("remainingTicks") - 1));
            state.put("pendingMission", pending);
        }
    }

    /**
     * Layers are drawn back to front, and the countdown comes last so its dimming covers
     * everything else. hovered and hoveredPlanet are cleared first because the planet and node
     * passes set them again each frame.
     */
    @Override
    @SuppressWarnings("null")
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        hovered = null;
        hoveredPlanet = null;
        renderBackgroundSpace(graphics);
        renderAsteroids(graphics, partialTick);
        renderPlanetMap(graphics, mouseX, mouseY, partialTick);
        // Mission icons appear only with no selection, no pending mission, a focused planet, focus
        // more than a third faded in, and a planet radius of at least 42 px. mouseClicked uses the
        // same blend and radius tests for node hits.
        if (selectedId.isEmpty()
                && state.getCompound("pendingMission").isEmpty()
                && focusedPlanet() != null
                && focusBlend > 0.34 && focusedPlanetRadius() >= 42) {
            renderNodes(graphics, mouseX, mouseY);
        }
        renderTopBar(graphics, mouseX, mouseY);
        if (hovered != null) {
            renderHoverCard(graphics, hovered, mouseX, mouseY);
        }
        ClientNode selected = selected();
        if (selected != null && state.getCompound("pendingMission").isEmpty()) {
            renderConfirmation(graphics, selected, mouseX, mouseY);
        }
        renderCountdown(graphics, mouseX, mouseY);
    }

    /**
     * Each asteroid wobbles up to 2 px on its own phase. Size grows with the square root of zoom,
     * floored at zoom 0.35 and clamped to 5–18 px. A 10 px asteroid at zoom 0.82 becomes round(10
     * × 0.906) = 9.
     */
    private void renderAsteroids(GuiGraphics graphics, float partialTick) {
        double time = ticks + partialTick;
        for (StarMapViewModel.AsteroidSpec asteroid : StarMapViewModel.asteroidSpecs()) {
            int x = sx(asteroid.x()) + (int) Math.round(Math.sin(time * 0.025 + asteroid.phase()) * 2.0);
            int y = sy(asteroid.y()) + (int) Math.round(Math.cos(time * 0.021 + asteroid.phase()) * 2.0);
            int size = clampInt((int) Math.round(asteroid.diameter() * Math.sqrt(Math.max(0.35, zoom))), 5, 18);
            blitWholeTexture(graphics, smallTexture(asteroid.texture()), x - size / 2, y - size / 2, size, size, 64);
        }
    }

    /**
     * The first pass finds the single nearest planet whose magnet radius contains the cursor, so
     * overlapping magnet zones hover only one planet. The second pass draws every planet that has
     * a spec.
     */
    @SuppressWarnings("null")
    private void renderPlanetMap(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        List<StarMapViewModel.Planet<ClientNode>> planets = planets();
        boolean planetFocusActive = !focusedPlanetName.isEmpty();
        double nearest = Double.POSITIVE_INFINITY;
        for (StarMapViewModel.Planet<ClientNode> planet : planets) {
            int radius = planetRadius(planet);
            double distance = Math.hypot(mouseX - planetScreenX(planet, partialTick), mouseY - planetScreenY(planet, partialTick));
            if (distance <= StarMapViewModel.magnetRadius(radius)
                    && distance < nearest) {
                nearest = distance;
                hoveredPlanet = planet;
            }
        }
        for (StarMapViewModel.Planet<ClientNode> planet : planets) {
            StarMapViewModel.PlanetSpec spec = StarMapViewModel.planetSpec(planet.name());
            if (spec == null) {
                continue;
            }
            int x = planetScreenX(planet, partialTick);
            int y = planetScreenY(planet, partialTick);
            int radius = planetRadius(planet);
            // This local name hides the hovered field; here it only means this planet is the
            // hovered planet.
            boolean hovered = planet == hoveredPlanet;
            // The name hash, taken mod 80, offsets each planet's idle time so planets do not pulse
            // in step.
            double idleTime = ticks + partialTick + Math.floorMod(planet.name().hashCode(), 80);
            int renderedRadius = Math.max(1, (int) Math.round(radius * StarMapVisualPolicy.idleScale(idleTime)));
            int size = renderedRadius * 2;
            // Only the focused planet uses the 512 px texture, and all others use the 128 px
            // overview art.
            boolean focusedTexture = planet.name().equals(focusedPlanetName);
            ResourceLocation planetTexture = focusedTexture ? texture(spec.texture()) : overviewTexture(spec.texture());
            int textureSize = focusedTexture ? TEXTURE_SIZE : OVERVIEW_TEXTURE_SIZE;
            // The shader colour is reset to opaque white so an earlier tint cannot carry into the
            // planet blit.
            RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
            blitWholeTexture(graphics, planetTexture, x - renderedRadius, y - renderedRadius, size, size, textureSize);
            if (StarMapVisualPolicy.shouldRenderHoverPulse(hovered, planetFocusActive)) {
                renderHoverPulse(graphics, x, y, renderedRadius, partialTick);
            }
            int labelColor = planet.available(steelPath) ? TEXT : MUTED;
            // The label sits below the unscaled radius, so it does not bob with the idle scale.
            drawSmallCenteredString(graphics, planet.name().toUpperCase(Locale.ROOT), x, y + radius + 4, labelColor, 0.68F);
        }
    }

    @SuppressWarnings("null")
    private void renderNodes(GuiGraphics graphics, int mouseX, int mouseY) {
        StarMapViewModel.Planet<ClientNode> planet = focusedPlanet();
        if (planet == null) {
            return;
        }
        // Icons fade in over the last two thirds of focusBlend: at 0.34 alpha is 0, and at 0.67 it
        // is round(0.5 × 255) = 128.
        int revealAlpha = clampInt((int) Math.round(((focusBlend - 0.34) / 0.66) * 255.0), 0, 255);
        // Icon size is a quarter of the planet radius, clamped: radius 42 gives 10, 60 gives 15,
        // and anything from 80 up gives 20.
        int iconSize = clampInt(focusedPlanetRadius() / 4, 10, 20);
        ArrayList<Point> points = new ArrayList<>();
        ArrayList<MissionLabelLayout.Request> labelRequests = new ArrayList<>();
        for (ClientNode node : planet.nodes()) {
            Point point = nodePosition(node, planet);
            points.add(point);
            String label = node.displayName().toUpperCase(Locale.ROOT);
            // Each label is requested just under its icon, 12 px wider than its text. The
            // placements that come back are read by the same index as the nodes.
            labelRequests.add(new MissionLabelLayout.Request(
                    label,
                    point.x(),
                    point.y() + iconSize / 2 + 4,
                    font.width(label) + 12));
        }
        List<MissionLabelLayout.Placement> labels = MissionLabelLayout.place(
                labelRequests,
                MAP_MARGIN - 6,
                font.lineHeight + 2,
                width - MAP_MARGIN + 6);
        for (int index = 0; index < planet.nodes().size(); index++) {
            ClientNode node = planet.nodes().get(index);
            Point point = points.get(index);
            MissionLabelLayout.Placement label = labels.get(index);
            boolean available = steelPath ? node.availableSteel() : node.availableNormal();
            boolean completed = steelPath ? node.completedSteel() : node.completedNormal();
            boolean selected = node.id().equals(selectedId);
            // Hover is taken only when nothing is selected and alpha is above 210, which means
            // focusBlend above about 0.88, so half-faded icons cannot be picked. A later node in
            // the list overrides an earlier one when icons overlap.
            if (selectedId.isEmpty()
                    && Math.hypot(mouseX - point.x(), mouseY - point.y()) <= iconSize
                    && revealAlpha > 210) {
                hovered = node;
            }
            // The selected icon pulses between 2 and 5 px larger than normal, following a sine of
            // ticks.
            int renderedSize = selected
                    ? iconSize + 2 + (int) Math.round((Math.sin(ticks * 0.22) + 1.0) * 1.5)
                    : iconSize;
            // Locked beats completed, so a completed but unavailable mission still shows the
            // locked icon.
            ResourceLocation missionTexture = !available
                    ? MISSION_LOCKED_TEXTURE
                    : completed ? MISSION_COMPLETED_TEXTURE : MISSION_UNCOMPLETED_TEXTURE;
            blitWholeTexture(graphics, missionTexture,
                    point.x() - renderedSize / 2,
                    point.y() - renderedSize / 2,
                    renderedSize,
                    renderedSize,
                    64);
            boolean highlighted = selected || node == hovered;
            // The label backing is capped at alpha 228 so the map shows through it slightly even
            // when fully revealed.
            graphics.fill(
                    label.left(),
                    label.top() - 1,
                    label.right(),
                    label.bottom(),
                    withAlpha(highlighted ? 0xFF102A38 : 0xFF050D15, Math.min(228, revealAlpha)));
            if (highlighted) {
                graphics.fill(
                        label.left(),
                        label.top() - 1,
                        label.left() + 2,
                        label.bottom(),
                        withAlpha(selected ? GOLD : BLUE, revealAlpha));
            }
            int nameColor = !available ? MUTED : selected ? GOLD : highlighted ? 0xFFFFFFFF : TEXT;
            graphics.drawCenteredString(font, label.text(), label.centerX(), label.top(), withAlpha(nameColor, revealAlpha));
        }
    }

    /**
     * Every button rectangle here must match the hit boxes in mouseClicked. The OVERVIEW button
     * exists only while a planet is focused, and the title shifts right to make room for it.
     */
    @SuppressWarnings("null")
    private void renderTopBar(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.fill(4, 4, width - 4, TOP_BAR_HEIGHT - 4, 0xB20A131F);
        graphics.fill(4, TOP_BAR_HEIGHT - 5, width - 4, TOP_BAR_HEIGHT - 4, steelPath ? 0x99FFAAAC : 0x9919E9FF);
        boolean arsenalHover = inside(mouseX, mouseY, 10, 8, 62, 18);
        graphics.fill(10, 8, 72, 26, arsenalHover ? 0xCC1D4861 : 0xAA132838);
        graphics.renderOutline(10, 8, 62, 18, arsenalHover ? BLUE : MUTED);
        graphics.drawString(font, "< ARSENAL", 15, 13, TEXT, false);
        int titleX = 84;
        if (!focusedPlanetName.isEmpty()) {
            boolean overviewHover = inside(mouseX, mouseY, 80, 8, 68, 18);
            graphics.fill(80, 8, 148, 26, overviewHover ? 0xCC1D4861 : 0xAA132838);
            graphics.renderOutline(80, 8, 68, 18, overviewHover ? BLUE : MUTED);
            graphics.drawString(font, "OVERVIEW", 89, 13, TEXT, false);
            titleX = 160;
        }
        String title = focusedPlanetName.isEmpty() ? "STAR MAP" : "STAR MAP / " + focusedPlanetName.toUpperCase(Locale.ROOT);
        graphics.drawString(font, title, titleX, 12, steelPath ? STEEL : BLUE, false);
        // The steel half of the toggle is drawn as locked when steelPathUnlocked is false, and
        // mouseClicked also ignores clicks on it then.
        int toggleX = difficultyToggleX();
        boolean unlocked = state.getBoolean("steelPathUnlocked");
        boolean normalHover = inside(mouseX, mouseY, toggleX, 8, 78, 18);
        boolean steelHover = inside(mouseX, mouseY, toggleX + 80, 8, 78, 18);
        graphics.fill(toggleX, 8, toggleX + 78, 26, !steelPath ? 0xDD17394A : normalHover ? 0xAA122B38 : 0x88071119);
        graphics.renderOutline(toggleX, 8, 78, 18, !steelPath ? BLUE : MUTED);
        graphics.drawCenteredString(font, "NORMAL", toggleX + 39, 13, !steelPath ? 0xFFFFFFFF : MUTED);
        graphics.fill(toggleX + 80, 8, toggleX + 158, 26, steelPath ? 0xDD54291B : steelHover && unlocked ? 0xAA351D16 : 0x8803CACC);
        graphics.renderOutline(toggleX + 80, 8, 78, 18, steelPath ? STEEL : unlocked ? 0xFF7A5043 : MUTED);
        graphics.drawCenteredString(font, unlocked ? "STEEL PATH" : "STEEL LOCKED", toggleX + 119, 13, steelPath ? STEEL : unlocked ? TEXT : MUTED);
    }

    /**
     * Card width is capped by the metrics width but never below 148 px, even on narrow windows.
     * The text lists are cut to the line limits before the height is computed, so the height
     * matches what is drawn.
     */
    private void renderHoverCard(GuiGraphics graphics, ClientNode node, int mouseX, int mouseY) {
        int w = Math.min(StarMapHoverCardMetrics.WIDTH, Math.max(148, width - 24));
        int textWidth = w - 20;
        List<FormattedCharSequence> summaryLines = firstLines(
                font.split(Component.literal(missionSummary(node)), textWidth),
                StarMapHoverCardMetrics.MAX_SUMMARY_LINES);
        String objective = objective(node);
        List<FormattedCharSequence> objectiveLines = objective.isBlank()
                ? List.of()
                : firstLines(font.split(Component.literal(objective), textWidth), StarMapHoverCardMetrics.MAX_OBJECTIVE_LINES);
        int h = StarMapHoverCardMetrics.heightForContent(summaryLines.size(), objectiveLines.size());
        // The height is also capped to the space below the top bar, with a 74 px floor; the
        // scissor below clips whatever does not fit.
        h = Math.min(h, Math.max(74, height - TOP_BAR_HEIGHT - 24));
        StarMapViewModel.Planet<ClientNode> planet = focusedPlanet();
        // The card is anchored at the node's icon when a planet is focused, and otherwise at the
        // cursor.
        Point hoveredPoint = planet == null ? new Point(mouseX, mouseY) : nodePosition(node, planet);
        StarMapHoverCardLayout.Card card = StarMapHoverCardLayout.place(
                width,
                height,
                TOP_BAR_HEIGHT,
                hoveredPoint.x(),
                hoveredPoint.y(),
                w,
                h);
        int x = card.x();
        int y = card.y();
        graphics.pose().pushPose();
        // The pose is raised by 300 on z so the card draws above icons and labels rendered earlier
        // in the frame.
        graphics.pose().translate(0.0F, 0.0F, 300.0F);
        int accent = steelPath ? STEEL : BLUE;
        HolographicPanelRenderer.panel(graphics, x, y, w, h, false, 0xF807111B, accent);
        graphics.enableScissor(x + 2, y + 2, x + w - 2, y + h - 2);

        String range = steelPath ? "SP LVL " + node.steelLevelMin() + "-" + node.steelLevelMax()
                : "LVL " + node.levelMin() + "-" + node.levelMax();
        int badgeWidth = font.width(range) + 8;
        int badgeX = x + w - badgeWidth - 7;
        graphics.fill(badgeX, y + 5, badgeX + badgeWidth, y + 17, steelPath ? 0xB04D2138 : 0xB0124050);
        graphics.renderOutline(badgeX, y + 5, badgeWidth, 12, steelPath ? STEEL : BLUE);
        graphics.drawString(font, range, badgeX + 4, y + 7, 0xFFFFFFFF, false);
        // The title is cut to the width left of the level badge, with a 12 px floor, so long names
        // never run under the badge.
        graphics.drawString(font, fitText(node.displayName().toUpperCase(Locale.ROOT), Math.max(12, badgeX - (x + 10) - 4)),
                x + 10, y + 7, GOLD, false);
        graphics.drawString(font, fitText(node.planet() + "  //  " + node.missionType(), textWidth), x + 10, y + 19, MUTED, false);

        graphics.drawString(font, "BRIEF", x + 10, y + 31, steelPath ? STEEL : BLUE, false);
        int summaryY = y + 42;
        for (int index = 0; index < summaryLines.size(); index++) {
            graphics.drawString(font, summaryLines.get(index), x + 10, summaryY + index * 9, TEXT, false);
        }
        int contentY = summaryY + summaryLines.size() * 9 + 2;
        if (!objectiveLines.isEmpty()) {
            graphics.drawString(font, "OBJECTIVE", x + 10, contentY, MUTED, false);
            int objectiveY = contentY + 10;
            for (int index = 0; index < objectiveLines.size(); index++) {
                graphics.drawString(font, objectiveLines.get(index), x + 10, objectiveY + index * 9, 0xFFFFFFFF, false);
            }
        }
        String footer = steelPath ? "STEEL PATH" : "NORMAL";
        String status = status(node);
        int statusWidth = font.width(status);
        // The footer gives way to the status text on the right, keeping at least 24 px.
        graphics.drawString(font, fitText(footer, Math.max(24, w - 34 - statusWidth)), x + 10, y + h - 14,
                steelPath ? STEEL : BLUE, false);
        graphics.drawString(font, status, x + w - statusWidth - 9, y + h - 14,
                status.equals("LOCKED") ? MUTED : 0xFFFFFFFF, false);
        graphics.disableScissor();
        graphics.pose().popPose();
    }

    /**
     * plainSubstrByWidth cuts the text to fit the width. A null text becomes "" and the width is
     * floored at 1.
     */
    private String fitText(String text, int maxWidth) {
        return font.plainSubstrByWidth(text == null ? "" : text, Math.max(1, maxWidth));
    }

    /**
     * Returns the list unchanged when it is short enough, and otherwise a subList view of its
     * first maximum entries.
     */
    private static <T> List<T> firstLines(List<T> lines, int maximum) {
        return lines.size() <= maximum ? lines : lines.subList(0, maximum);
    }

    /**
     * The panel slides in from the right through confirmationX while the map behind it is
     * darkened. BEGIN MISSION is enabled only for a mission available at the current difficulty
     * with nothing pending.
     */
    private void renderConfirmation(GuiGraphics graphics, ClientNode node, int mouseX, int mouseY) {
        CompoundTag pending = state.getCompound("pendingMission");
        int w = CONFIRMATION_WIDTH;
        int x = confirmationX();
        int y = CONFIRMATION_Y;
        int h = 153;
        String objective = objective(node);
        // Darkens everything below the top bar so the top bar stays readable and clickable.
        graphics.fill(0, TOP_BAR_HEIGHT, width, height, 0xAA000000);
        int accent = steelPath ? STEEL : BLUE;
        HolographicPanelRenderer.panel(graphics, x, y, w, h, true, 0xFA07111B, accent);
        graphics.drawString(font, node.displayName().toUpperCase(Locale.ROOT), x + 12, y + 9, GOLD, false);
        graphics.drawString(font, node.planet() + "  //  " + node.missionType(), x + 12, y + 24, MUTED, false);
        graphics.drawString(font, "MISSION BRIEF", x + 12, y + 47, steelPath ? STEEL : BLUE, false);
        HolographicPanelRenderer.panel(graphics, x + 9, y + 56, w - 18, 16, false, 0xAA0C202C, 0x99566F7A);
        // The summary is cut to a single line to fit its 16 px strip, unlike the hover card, which
        // wraps it.
        graphics.drawString(font, fitText(missionSummary(node), w - 24), x + 12, y + 60, TEXT, false);
        if (!objective.isBlank()) {
            HolographicPanelRenderer.panel(graphics, x + 10, y + 75, w - 20, 28, true, 0xAA0C202C, accent);
            graphics.drawString(font, "OBJECTIVE", x + 16, y + 80, MUTED, false);
            graphics.drawString(font, objective, x + 16, y + 92, 0xFFFFFFFF, false);
        }
        boolean available = steelPath ? node.availableSteel() : node.availableNormal();
        String range = steelPath ? node.steelLevelMin() + "-" + node.steelLevelMax() : node.levelMin() + "-" + node.levelMax();
        graphics.drawString(font, (steelPath ? "STEEL PATH  " : "NORMAL  ") + range, x + 12, y + 108,
                steelPath ? STEEL : BLUE, false);

        int startY = CONFIRMATION_START_Y;
        boolean canStart = available && pending.isEmpty();
        boolean startHover = canStart && inside(mouseX, mouseY, x + 10, startY, 116, 22);
        HolographicPanelRenderer.panel(graphics, x + 10, startY, 116, 22, true, startHover ? 0xDD226078 : 0xCC143747,
                canStart ? accent : MUTED);
        graphics.drawCenteredString(font, canStart ? "BEGIN MISSION" : "MISSION LOCKED", x + 68, startY + 7,
                canStart ? 0xFFFFFFFF : MUTED);
        HolographicPanelRenderer.panel(graphics, x + 134, startY, 74, 22, false,
                inside(mouseX, mouseY, x + 134, startY, 74, 22) ? 0xCC4A2026 : 0xAA251317, MUTED);
        graphics.drawCenteredString(font, "CLOSE", x + 171, startY + 7, TEXT);
    }

    /**
     * Whole seconds are rounded up, with a floor of 1: 21 ticks show 2, 20 show 1, and 0 still
     * shows 1. The CANCEL button geometry is repeated in mouseClicked.
     */
    @SuppressWarnings("null")
    private void renderCountdown(GuiGraphics graphics, int mouseX, int mouseY) {
        CompoundTag pending = state.getCompound("pendingMission");
        if (pending.isEmpty()) {
            return;
        }
        int remaining = Math.max(0, pending.getInt("remainingTicks"));
        int seconds = Math.max(1, (remaining + 19) / 20);
        int w = 244;
        int h = 72;
        int x = (width - w) / 2;
        int y = height - h - 32;
        graphics.fill(0, TOP_BAR_HEIGHT, width, height, 0xAA000000);
        HolographicPanelRenderer.panel(graphics, x, y, w, h, false, 0xFA07111B, steelPath ? STEEL : BLUE);
        graphics.drawCenteredString(font, pending.getString("missionName").toUpperCase(Locale.ROOT), x + w / 2, y + 10,
                GOLD);
        graphics.drawCenteredString(font, "DEPLOYING IN  " + seconds, x + w / 2, y + 26,
                steelPath ? STEEL : BLUE);
        boolean hover = inside(mouseX, mouseY, x + 78, y + 46, 88, 18);
        HolographicPanelRenderer.panel(graphics, x + 78, y + 46, 88, 18, true, hover ? 0xCC4C1620 : 0xAA2A1116,
                hover ? 0xFFE27676 : MUTED);
        graphics.drawCenteredString(font, "CANCEL", x + 122, y + 51, TEXT);
    }

    /**
     * Clicks are handled in priority order, and every path returns true, so clicks never pass
     * through to anything else. Buttons other than the left one are consumed and ignored.
     */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button != 0) {
            return true;
        }
        CompoundTag pending = state.getCompound("pendingMission");
        // While a mission is pending, only the CANCEL button responds. Its position repeats
        // renderCountdown's layout: width 244, height 72, 32 px from the bottom, and the button
        // offset by (78, 46).
        if (!pending.isEmpty()) {
            int x = (width - 244) / 2 + 78;
            int y = height - 72 - 32 + 46;
            if (inside(mouseX, mouseY, x, y, 88, 18)) {
                StarMapClient.send("cancel", pending.getString("missionId"), pending.getString("difficultyMode"));
            }
            return true;
        }
        if (inside(mouseX, mouseY, 10, 8, 62, 18)) {
            returnToArsenal();
            return true;
        }
        if (!focusedPlanetName.isEmpty() && inside(mouseX, mouseY, 80, 8, 68, 18)) {
            returnToOverview();
            return true;
        }
        int toggleX = difficultyToggleX();
        if (inside(mouseX, mouseY, toggleX, 8, 78, 18)) {
            setDifficulty(false);
            return true;
        }
        // The steel half responds only when unlocked, matching how the top bar draws it.
        if (inside(mouseX, mouseY, toggleX + 80, 8, 78, 18) && state.getBoolean("steelPathUnlocked")) {
            setDifficulty(true);
            return true;
        }
        ClientNode selected = selected();
        // While the confirmation panel is open, every click is taken here, so the map cannot be
        // clicked behind it. Clicks outside both buttons do nothing.
        if (selected != null) {
            int panelX = confirmationX();
            int startY = CONFIRMATION_START_Y;
            if (inside(mouseX, mouseY, panelX + 10, startY, 116, 22)) {
                boolean available = steelPath ? selected.availableSteel() : selected.availableNormal();
                if (available && pending.isEmpty()) {
                    StarMapClient.send("start", selected.id(), steelPath ? "STEEL_PATH" : "NORMAL");
                    // Selection is cleared right after sending; the countdown appears once a sync
                    // brings back pendingMission.
                    clearSelection();
                }
                return true;
            }
            if (inside(mouseX, mouseY, panelX + 134, startY, 74, 22)) {
                clearSelection();
            }
            return true;
        }
        StarMapViewModel.Planet<ClientNode> focused = focusedPlanet();
        // Icons are hit-tested with partialTick 0, the same positions nodePosition gives the
        // renderer, and the first node in list order wins.
        if (focused != null && focusBlend > 0.34 && focusedPlanetRadius() >= 42) {
            int iconSize = clampInt(focusedPlanetRadius() / 4, 10, 20);
            for (ClientNode node : focused.nodes()) {
                Point point = nodePosition(node, focused);
                if (Math.hypot(mouseX - point.x(), mouseY - point.y()) <= iconSize) {
                    selectedId = node.id();
                    selectionTicks = 0;
                    return true;
                }
            }
        }
        StarMapViewModel.Planet<ClientNode> planet = planetAt(mouseX, mouseY);
        if (planet != null) {
            focusPlanet(planet);
            return true;
        }
        // A click on empty space starts a pan, which mouseDragged applies and mouseReleased ends.
        dragging = true;
        return true;
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        dragging = false;
        return true;
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (dragging) {
            // Drag pixels are divided by zoom so the map follows the cursor: 10 px at zoom 2 moves
            // the camera 5 world units. The 0.1 floor stops a near-zero zoom from causing huge
            // jumps.
            targetCameraX -= dragX / Math.max(0.1, targetZoom);
            targetCameraY -= dragY / Math.max(0.1, targetZoom);
            clampCamera();
        }
        return true;
    }

    /**
     * The world point under the cursor is kept fixed while zooming by solving the camera from it
     * after the zoom changes. Each scroll step changes zoom by 0.16, within 0.35 to 3.20.
     */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double deltaX, double deltaY) {
        StarMapViewModel.Planet<ClientNode> magnet = planetAt(mouseX, mouseY);
        double beforeX = screenToWorldX(mouseX, targetZoom, targetCameraX);
        double beforeY = screenToWorldY(mouseY, targetZoom, targetCameraY);
        targetZoom = clamp(targetZoom + deltaY * 0.16, 0.35, 3.20);
        targetCameraX = beforeX - (mouseX - width / 2.0) / targetZoom;
        targetCameraY = beforeY - (mouseY - mapCenterY()) / targetZoom;
        // Zooming in over a planet pulls the camera 14% toward it. With overviewZoom 0.82, the
        // planet becomes focused once targetZoom reaches max(1.12, 1.353) = 1.353.
        if (magnet != null && deltaY > 0.0) {
            targetCameraX += (planetWorldX(magnet, ticks) - targetCameraX) * 0.14;
            targetCameraY += (planetWorldY(magnet, ticks) - targetCameraY) * 0.14;
            if (focusedPlanetName.isEmpty() && targetZoom >= Math.max(1.12, overviewZoom * 1.65)) {
                focusedPlanetName = magnet.name();
                focusBlend = 0.0;
            }
        } else if (deltaY < 0.0 && !focusedPlanetName.isEmpty() && targetZoom < overviewZoom * 1.35) {
            returnToOverview();
        }
        clampCamera();
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Escape steps back one level, from a focused planet to overview and from overview to the
        // parent. All other keys are consumed without effect.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            if (!focusedPlanetName.isEmpty()) {
                returnToOverview();
            } else {
                returnToArsenal();
            }
            return true;
        }
        return true;
    }

    @Override
    public void onClose() {
        returnToArsenal();
    }

    private void returnToArsenal() {
        if (minecraft != null) {
            minecraft.setScreen(arsenalParent);
        }
    }

    /**
     * Recomputed by each init so the overview fits the current window size.
     */
    private void calculateOverviewCamera() {
        StarMapViewModel.Bounds bounds = StarMapViewModel.visualBounds(planets(), 22.0);
        overviewCameraX = bounds.centerX();
        overviewCameraY = bounds.centerY();
        overviewZoom = StarMapViewModel.overviewZoom(
                planets(),
                width,
                height,
                TOP_BAR_HEIGHT,
                MAP_MARGIN);
    }

    /**
     * Focusing clears any selection and restarts focusBlend at 0, so icons fade in again as the
     * camera moves to the planet.
     */
    private void focusPlanet(StarMapViewModel.Planet<ClientNode> planet) {
        focusedPlanetName = planet.name();
        clearSelection();
        focusBlend = 0.0;
        targetCameraX = planetWorldX(planet, ticks);
        targetCameraY = planetWorldY(planet, ticks);
        targetZoom = focusZoom();
        clampCamera();
    }

    private void returnToOverview() {
        focusedPlanetName = "";
        clearSelection();
        targetCameraX = overviewCameraX;
        targetCameraY = overviewCameraY;
        targetZoom = overviewZoom;
    }

    private void clearSelection() {
        selectedId = "";
        selectionTicks = 0;
    }

    /**
     * Focus zoom is four times the overview zoom, at least 3.25 and at most 4.2: 0.82 gives 3.28,
     * and 1.2 gives 4.8, clamped to 4.2.
     */
    private double focusZoom() {
        return clamp(Math.max(3.25, overviewZoom * 4.00), 3.0, 4.2);
    }

    /**
     * The panel slides in over 10 ticks with a cubic ease-out and settles 18 px from the right
     * edge. At 5 ticks progress is 0.875, so x is round(width − 236 × 0.875).
     */
    private int confirmationX() {
        double progress = easeOutCubic(Math.min(1.0F, selectionTicks / 10.0F));
        return (int) Math.round(width - (CONFIRMATION_WIDTH + 18) * progress);
    }

    /**
     * The index is found by record equality, and the offset from StarMapViewModel is scaled by the
     * current radius so icons spread as the planet grows. partialTick 0 keeps drawn and clicked
     * positions the same.
     */
    private Point nodePosition(ClientNode node, StarMapViewModel.Planet<ClientNode> planet) {
        int index = planet.nodes().indexOf(node);
        int count = Math.max(1, planet.nodes().size());
        int radius = planetRadius(planet);
        StarMapViewModel.MissionOffset offset = StarMapViewModel.missionOffset(index, count);
        return new Point(
                planetScreenX(planet, 0.0F) + (int) Math.round(offset.x() * radius),
                planetScreenY(planet, 0.0F) + (int) Math.round(offset.y() * radius));
    }

    /**
     * Planets without a spec fall back to 12 px. In overview the diameter is halved rounding up,
     * so 25 gives 13. When focused it follows zoom directly, with a 10 px floor: diameter 40 at
     * zoom 3.28 gives 66.
     */
    private int planetRadius(StarMapViewModel.Planet<ClientNode> planet) {
        StarMapViewModel.PlanetSpec spec = StarMapViewModel.planetSpec(planet.name());
        if (spec == null) {
            return 12;
        }
        if (focusedPlanetName.isEmpty()) {
            return (StarMapViewModel.overviewDiameter(spec, zoom) + 1) / 2;
        }
        return Math.max(10, (int) Math.round(spec.diameter() * zoom * 0.50));
    }

    private int focusedPlanetRadius() {
        StarMapViewModel.Planet<ClientNode> planet = focusedPlanet();
        return planet == null ? 0 : planetRadius(planet);
    }

    /**
     * Same nearest-within-magnet-radius rule as the hover pass in renderPlanetMap, but at
     * partialTick 0. Returns null when no planet's zone contains the point.
     */
    private StarMapViewModel.Planet<ClientNode> planetAt(double mouseX, double mouseY) {
        StarMapViewModel.Planet<ClientNode> result = null;
        double nearest = Double.POSITIVE_INFINITY;
        for (StarMapViewModel.Planet<ClientNode> planet : planets()) {
            double distance = Math.hypot(mouseX - planetScreenX(planet, 0.0F), mouseY - planetScreenY(planet, 0.0F));
            if (distance <= StarMapViewModel.magnetRadius(planetRadius(planet))
                    && distance < nearest) {
                result = planet;
                nearest = distance;
            }
        }
        return result;
    }

    /**
     * Rebuilt from nodes on every call, so planet lists always reflect the latest sync.
     */
    private List<StarMapViewModel.Planet<ClientNode>> planets() {
        return StarMapViewModel.completePlanets(nodes);
    }

    private StarMapViewModel.Planet<ClientNode> focusedPlanet() {
        return StarMapViewModel.planet(planets(), focusedPlanetName);
    }

    private ClientNode selected() {
        return node(selectedId);
    }

    /**
     * Linear search by id. With duplicate ids the first node wins, and an empty or unknown id
     * yields null.
     */
    private ClientNode node(String id) {
        for (ClientNode node : nodes) {
            if (node.id().equals(id)) {
                return node;
            }
        }
        return null;
    }

    /**
     * Locked is checked first, so an unavailable mission reads LOCKED even if completed.
     */
    private String status(ClientNode node) {
        boolean available = steelPath ? node.availableSteel() : node.availableNormal();
        boolean completed = steelPath ? node.completedSteel() : node.completedNormal();
        return !available ? "LOCKED" : completed ? "COMPLETED" : "AVAILABLE";
    }

    /**
     * An unknown mission type falls to the default text. "Free Roam" returns an empty objective,
     * which callers detect with isBlank to skip the objective section.
     */
    private String objective(ClientNode node) {
        return switch (node.missionType()) {
            case "Assassination" -> "Eliminate the target";
            case "Survival" -> "Survive until extraction opens";
            case "Defense" -> "Protect the defense reactor";
            case "Free Roam" -> "";
            default -> "Eliminate all enemies";
        };
    }

    private String missionSummary(ClientNode node) {
        return switch (node.missionType()) {
            case "Assassination" -> "Locate and neutralize the priority target.";
            case "Survival" -> "Endure escalating enemy pressure.";
            case "Defense" -> "Keep the reactor online against incoming waves.";
            case "Free Roam" -> "Explore freely without fixed goals.";
            default -> "Sweep the sector of hostile forces.";
        };
    }

    /**
     * The toggle sits 168 px from the right edge but never left of x 154, so it cannot overlap the
     * title buttons: width 400 gives 232, and width 300 gives 154.
     */
    private int difficultyToggleX() {
        return Math.max(154, width - 168);
    }

    /**
     * Choosing the mode already active sends nothing. Otherwise the change takes effect locally at
     * once and is sent with an empty mission id.
     */
    private void setDifficulty(boolean steelPath) {
        if (this.steelPath == steelPath) {
            return;
        }
        this.steelPath = steelPath;
        StarMapClient.send("set_difficulty", "", steelPath ? "STEEL_PATH" : "NORMAL");
    }

    /**
     * World to screen: the camera point lands at the map centre and offsets scale by zoom. Screen
     * x for world 110 with camera 100, zoom 2 and width 400 is 200 + 20 = 220.
     */
    private int sx(double worldX) {
        return (int) Math.round(width / 2.0 + (worldX - cameraX) * zoom);
    }

    private int sy(double worldY) {
        return (int) Math.round(mapCenterY() + (worldY - cameraY) * zoom);
    }

    /**
     * Inverse of sx and sy, but for a given zoom and camera, so mouseScrolled can work on target
     * values instead of the live camera.
     */
    private double screenToWorldX(double screenX, double z, double camX) {
        return camX + (screenX - width / 2.0) / z;
    }

    private double screenToWorldY(double screenY, double z, double camY) {
        return camY + (screenY - mapCenterY()) / z;
    }

    /**
     * Vertical centre of the area below the top bar: height 240 gives 34 + 103 = 137.
     */
    private double mapCenterY() {
        return TOP_BAR_HEIGHT + (height - TOP_BAR_HEIGHT) * 0.5;
    }

    /**
     * Only the targets are clamped, allowing 260 world units past the planet bounds in x and 210
     * in y.
     */
    private void clampCamera() {
        StarMapViewModel.Bounds bounds = StarMapViewModel.bounds(planets());
        targetCameraX = clamp(targetCameraX, bounds.minX() - 260.0, bounds.maxX() + 260.0);
        targetCameraY = clamp(targetCameraY, bounds.minY() - 210.0, bounds.maxY() + 210.0);
    }

    private void renderBackgroundSpace(GuiGraphics graphics) {
        int base = mixColor(0xFF01050C, 0xFF090203, steelBlend);
        graphics.fill(0, 0, width, height, base);
        int nebula = mixColor(0x18112F4A, 0x182F0D13, steelBlend);
        // Cloud x runs from −40 to width+39, so streaks can hang off both edges. The i×109 and
        // i×47 terms spread the 42 clouds without randomness.
        for (int i = 0; i < 42; i++) {
            int x = Math.floorMod(i * 109 + 37, Math.max(1, width + 80)) - 40;
            int y = Math.floorMod(i * 47 + 19, Math.max(1, height));
            int cloudWidth = 18 + (i % 5) * 11;
            int cloudHeight = 2 + (i % 3);
            graphics.fill(x, y, x + cloudWidth, y + cloudHeight, nebula);
        }
        for (int i = 0; i < 180; i++) {
            int depth = 1 + (i % 3);
            // Stars drift right by ticks divided by depth+2, so depth 1 moves 1 px every 3 ticks
            // and depth 3 every 5, which gives a parallax effect.
            int x = Math.floorMod(i * 67 + ticks / (depth + 2), Math.max(1, width));
            int y = Math.floorMod(i * 41 + (int) (Math.sin((ticks + i) * 0.018) * (4 + depth * 3)), Math.max(1, height));
            int color = i % 17 == 0 ? 0xCCFFFFFF : i % 5 == 0 ? 0x779BDCFF : 0x3F7696B8;
            graphics.fill(x, y, x + (i % 29 == 0 ? 2 : 1), y + 1, color);
        }
        // A 14 px black vignette is drawn along all four edges, with alpha falling from 56 at the
        // edge to 4 on the innermost strip.
        for (int edge = 0; edge < 14; edge++) {
            int alpha = (14 - edge) * 4;
            int color = alpha << 24;
            graphics.fill(edge, 0, edge + 1, height, color);
            graphics.fill(width - edge - 1, 0, width - edge, height, color);
            graphics.fill(0, edge, width, edge + 1, color);
            graphics.fill(0, height - edge - 1, width, height - edge, color);
        }
    }

    private int planetScreenX(StarMapViewModel.Planet<ClientNode> planet, float partialTick) {
        return sx(planetWorldX(planet, ticks + partialTick));
    }

    private int planetScreenY(StarMapViewModel.Planet<ClientNode> planet, float partialTick) {
        return sy(planetWorldY(planet, ticks + partialTick));
    }

    private double planetWorldX(StarMapViewModel.Planet<ClientNode> planet, double time) {
        return planet.x();
    }

    private double planetWorldY(StarMapViewModel.Planet<ClientNode> planet, double time) {
        return planet.y();
    }

    /**
     * Translating before scaling puts the −width/2 offset in scaled units, so the text stays
     * centred at any scale.
     */
    private void drawSmallCenteredString(GuiGraphics graphics, String text, int centerX, int y, int color, float scale) {
        graphics.pose().pushPose();
        graphics.pose().translate(centerX, y, 0.0F);
        graphics.pose().scale(scale, scale, 1.0F);
        graphics.drawString(font, text, -font.width(text) / 2, 0, color, false);
        graphics.pose().popPose();
    }

    /**
     * A steady ring sits 3 px outside the planet, and two expanding waves fade as they grow. At
     * progress 0.5 a wave is 13 px out with alpha 123.
     */
    private void renderHoverPulse(GuiGraphics graphics, int centerX, int centerY, int planetRadius, float partialTick) {
        double time = ticks + partialTick;
        renderWhiteRing(graphics, centerX, centerY, planetRadius + 3, 0x91);
        for (int wave = 0; wave < 2; wave++) {
            double progress = StarMapVisualPolicy.hoverPulseProgress(time, wave);
            int radius = planetRadius + 4 + (int) Math.round(progress * 18.0);
            int alpha = clampInt((int) Math.round((1.0 - progress) * 245.0), 0, 245);
            renderWhiteRing(graphics, centerX, centerY, radius, alpha);
        }
    }

    /**
     * The ring is drawn as single-pixel dots, at least 32 and otherwise four per pixel of radius,
     * so radius 20 uses 80 dots. The alpha is clamped into the top byte over white.
     */
    private static void renderWhiteRing(GuiGraphics graphics, int centerX, int centerY, int radius, int alpha) {
        int color = (clampInt(alpha, 0, 255) << 24) | 0x00FFFFFF;
        int points = Math.max(32, radius * 4);
        for (int i = 0; i < points; i++) {
            double angle = Math.PI * 2.0 * i / points;
            int x = centerX + (int) Math.round(Math.cos(angle) * radius);
            int y = centerY + (int) Math.round(Math.sin(angle) * radius);
            graphics.fill(x, y, x + 1, y + 1, color);
        }
    }

    private static ResourceLocation texture(String name) {
        return ResourceLocation.fromNamespaceAndPath(
                "arsenal_station",
                "textures/gui/starmap/" + name + ".png");
    }

    private static ResourceLocation overviewTexture(String name) {
        return ResourceLocation.fromNamespaceAndPath(
                "arsenal_station",
                "textures/gui/starmap/overview/" + name + ".png");
    }

    private static ResourceLocation smallTexture(String name) {
        return ResourceLocation.fromNamespaceAndPath(
                "arsenal_station",
                "textures/gui/starmap/small/" + name + ".png");
    }

    /**
     * Draws the full square texture, UV 0,0 over textureSize pixels, scaled into the given
     * rectangle. textureSize must match the file's real size, or only part of the image is shown.
     */
    private static void blitWholeTexture(
            GuiGraphics graphics,
            ResourceLocation texture,
            int x,
            int y,
            int width,
            int height,
            int textureSize) {
        graphics.blit(
                texture,
                x,
                y,
                width,
                height,
                0.0F,
                0.0F,
                textureSize,
                textureSize,
                textureSize,
                textureSize);
    }

    /**
     * Replaces the colour's alpha byte with alpha clamped to 0–255, keeping its RGB.
     */
    private static int withAlpha(int color, int alpha) {
        return (clampInt(alpha, 0, 255) << 24) | (color & 0x00FFFFFF);
    }

    /**
     * Half-open test: the left and top edges count as inside, the right and bottom edges do not.
     */
    private static boolean inside(double mx, double my, int x, int y, int w, int h) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    private static int clampInt(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Fast at first and slow at the end: 0.5 maps to 0.875, and 1 maps to 1.
     */
    private static float easeOutCubic(float value) {
        float inv = 1.0F - value;
        return 1.0F - inv * inv * inv;
    }

    /**
     * Blends each ARGB channel on its own, with the amount clamped to 0–1 so out-of-range blends
     * cannot overflow a channel.
     */
    private static int mixColor(int from, int to, double amount) {
        double t = Math.max(0.0, Math.min(1.0, amount));
        int a = (int) Math.round(((from >>> 24) & 0xFF) * (1.0 - t) + ((to >>> 24) & 0xFF) * t);
        int r = (int) Math.round(((from >>> 16) & 0xFF) * (1.0 - t) + ((to >>> 16) & 0xFF) * t);
        int g = (int) Math.round(((from >>> 8) & 0xFF) * (1.0 - t) + ((to >>> 8) & 0xFF) * t);
        int b = (int) Math.round((from & 0xFF) * (1.0 - t) + (to & 0xFF) * t);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    private record Point(int x, int y) {}

    private record ClientNode(
            String id,
            String displayName,
            String planet,
            String missionType,
            String environment,
            int levelMin,
            int levelMax,
            int steelLevelMin,
            int steelLevelMax,
            String dimensionKey,
            double x,
            double y,
            boolean availableNormal,
            boolean availableSteel,
            boolean completedNormal,
            boolean completedSteel,
            boolean assassination,
            List<String> requirements
    ) implements StarMapViewModel.NodeView {
        /**
         * Missing keys read as NBT defaults: empty strings, 0 and false. Requirements are
         * collected from a string list and stored as an unmodifiable copy.
         */
        static ClientNode from(CompoundTag tag) {
            ArrayList<String> requirements = new ArrayList<>();
            ListTag requirementTags = tag.getList("requirements", Tag.TAG_STRING);
            for (int i = 0; i < requirementTags.size(); i++) {
                requirements.add(requirementTags.getString(i));
            }
            return new ClientNode(
                    tag.getString("id"),
                    tag.getString("displayName"),
                    tag.getString("planet"),
                    tag.getString("missionType"),
                    tag.getString("environment"),
                    tag.getInt("levelMin"),
                    tag.getInt("levelMax"),
                    tag.getInt("steelLevelMin"),
                    tag.getInt("steelLevelMax"),
                    tag.getString("dimensionKey"),
                    tag.getDouble("x"),
                    tag.getDouble("y"),
                    tag.getBoolean("availableNormal"),
                    tag.getBoolean("availableSteel"),
                    tag.getBoolean("completedNormal"),
                    tag.getBoolean("completedSteel"),
                    tag.getBoolean("assassination"),
                    List.copyOf(requirements));
        }
    }
}
