/*
 * Client screen for an arsenal station: it draws the station's data and turns clicks into packets,
 * holding no authoritative data of its own. A CompoundTag snapshot, replaced whole by sync(),
 * feeds every panel. Five modes cover an overview, a weapon picker, mod slots (upgrade), a foundry
 * and a stored-item inventory. The overview and upgrade views are drawn elsewhere: this screen
 * pushes hover and summary values into ArsenalOverview3DState, and renderUpgrade3D is called from
 * outside during that pass. Clicks become packets sent through ArsenalClient, so a change shows
 * only after the next sync(). While open, the screen forces a front third-person camera, hides the
 * HUD, freezes the player's look, movement and flight, and swaps the selected hotbar slot for
 * previews. removed() restores each of these.
 */
package dev.denis1888.arsenalstation.client.gui.arsenal;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import dev.denis1888.arsenalstation.client.gui.HolographicPanelRenderer;
import dev.denis1888.arsenalstation.client.gui.arsenal.ArsenalScreenLayout.Layout;
import dev.denis1888.arsenalstation.client.gui.arsenal.ArsenalScreenLayout.Rect;
import dev.denis1888.arsenalstation.client.gui.arsenal.ArsenalScreenModels.HeldMod;
import dev.denis1888.arsenalstation.client.gui.arsenal.ArsenalScreenModels.StatLine;
import dev.denis1888.arsenalstation.compat.ArsenalWeaponCompatibility;
import dev.denis1888.arsenalstation.compat.tacz.TaczCompat;
import dev.denis1888.arsenalstation.data.arsenal.ArsenalCategory;
import dev.denis1888.arsenalstation.data.arsenal.ArsenalData;
import dev.denis1888.arsenalstation.data.arsenal.ArsenalInventory;
import dev.denis1888.arsenalstation.item.ArsenalModItem;
import dev.denis1888.arsenalstation.item.RivenModItem;
import dev.denis1888.arsenalstation.networking.arsenal.ApplyPotatoPacket;
import dev.denis1888.arsenalstation.networking.arsenal.ArsenalActionPacket;
import dev.denis1888.arsenalstation.networking.arsenal.ArsenalUpgradePacket;
import dev.denis1888.arsenalstation.networking.arsenal.InventoryActionPacket;
import dev.denis1888.arsenalstation.networking.arsenal.ManageModPacket;
import dev.denis1888.arsenalstation.networking.arsenal.SelectArsenalWeaponPacket;
import dev.denis1888.arsenalstation.registry.ArsenalRegistries;
import dev.denis1888.arsenalstation.stats.arsenal.ArsenalModRegistry;
import dev.denis1888.arsenalstation.stats.arsenal.ArsenalStatCalculator;
import dev.denis1888.arsenalstation.stats.arsenal.ModDefinition;
import dev.denis1888.arsenalstation.stats.arsenal.Polarity;
import dev.denis1888.arsenalstation.stats.arsenal.riven.RivenMod;
import dev.denis1888.arsenalstation.stats.arsenal.riven.RivenState;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.CameraType;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import org.lwjgl.glfw.GLFW;

/**
 * Slot indices, ranks and capacities all come from the state tag. Every edit is a packet request,
 * so nothing changes on screen until the next sync() replaces that tag.
 */
public class ArsenalScreen extends Screen {
    private static final int BG = 0x00000000;
    private static final int PANEL = 0xC80B1118;
    private static final int PANEL_STRONG = 0xF00B1118;
    private static final int PANEL_SOFT = 0x9A121A23;
    private static final int SLOT = 0xB0111923;
    private static final int SLOT_HOVER = 0xCC1B3040;
    private static final int SLOT_SELECTED = 0xD6224454;
    private static final int LINE = 0xFF2E6B80;
    private static final int GOLD = 0xFFE5D083;
    private static final int TEXT = 0xFFECE8D9;
    private static final int MUTED = 0xFF8D96A0;
    private static final int GREEN = 0xFF8DDC8D;
    private static final int RED = 0xFFE27676;
    /**
     * Sentinel for "no slot". Packets use -1 to mean "no source", "no target" or "no inventory
     * slot", so the sentinel has to be a different value; MIN_VALUE keeps the two apart.
     */
    private static final int NO_SLOT = Integer.MIN_VALUE;
    private static final int MOD_SLOT_W = 58;
    private static final int MOD_SLOT_H = 62;
    private static final int MOD_SLOT_GAP_X = 66;
    private static final int MOD_SLOT_GAP_Y = 70;
    private static final int CATEGORY_GAP = 34;
    private static final int WEAPON_COLUMNS = 3;
    private static final int MOD_COLUMNS = 6;
    private static final int MOD_ROWS = 2;
    private static final float STATS_SCALE = 0.52f;
    private static final float MOD_TEXT_SCALE = 0.62f;
    private static final float MOD_DESC_SCALE = 0.48f;
    /**
     * Row order of the forma polarity dropdown. Entry i is drawn 18 px below entry i-1, and
     * polarityAt must read the same array to map a click back to a polarity.
     */
    private static final Polarity[] FORMA_POLARITIES = {Polarity.NONE, Polarity.MADURAI, Polarity.NARAMON, Polarity.VAZARIN, Polarity.ZENURIK, Polarity.UNAIRU, Polarity.UMBRA, Polarity.UNIVERSAL};
    /**
     * Order of the polarity filter chips in the mod rail. A leading "ALL" chip sits at filter
     * index -1, and NONE comes last, drawn as "-".
     */
    private static final Polarity[] MOD_FILTER_POLARITIES = {Polarity.MADURAI, Polarity.NARAMON, Polarity.VAZARIN, Polarity.ZENURIK, Polarity.UNAIRU, Polarity.UMBRA, Polarity.AURA, Polarity.STANCE, Polarity.UNIVERSAL, Polarity.NONE};
    private final BlockPos stationPos;
    /**
     * The snapshot every panel reads. It is a copy of the incoming tag, so later changes to the
     * caller's tag do not leak into what is shown. A null tag becomes an empty compound, so every
     * getCompound/getInt read returns an empty or zero value.
     */
    private CompoundTag state;
    /**
     * Category whose tag categoryTag() returns. It also drives layout(), slot rules and the
     * category name put into each packet.
     */
    private ArsenalCategory category = ArsenalCategory.FRAME;
    /**
     * Category whose summary goes to the 3D overview. It follows the hovered row through
     * ArsenalOverviewUiPolicy.retainDisplayCategory, and falls back to category when the overview
     * is inactive.
     */
    private ArsenalCategory overviewDisplayCategory = ArsenalCategory.FRAME;
    private Mode mode = Mode.OVERVIEW;
    private String errorMessage = "";
    /**
     * Wall-clock deadline in milliseconds, set by error(). renderError stops drawing once
     * System.currentTimeMillis() reaches it.
     */
    private long errorUntil;
    /**
     * Slot the mod rail targets. It picks which "available..." list unfilteredAvailableMods reads,
     * and where quick-install and hover previews aim. selectCategory resets it to 0.
     */
    private int selectedSlot;
    /**
     * Whole-row copy of scrollVisual, floored in smoothScrollToMax.
     */
    private int scroll;
    /**
     * Mod picked up for a move. sourceSlot >= 0 means it came from an installed slot; otherwise
     * inventorySlot names the stored copy. It is cleared on sync, on category change and after
     * each action is sent.
     */
    private ArsenalScreenModels.HeldMod held;
    /**
     * These three hover fields are cleared at the start of each render and set again by whichever
     * elements that frame draws. tick, the click handlers and the preview methods read the values
     * left by the latest frame.
     */
    private int hoverSlot = NO_SLOT;
    private int hoverAvailableIndex = -1;
    private int hoverWeaponIndex = -1;
    /**
     * Set when a weapon-select packet goes out, so that the next sync() returns the screen to the
     * overview instead of leaving the picker open.
     */
    private boolean pendingWeaponSelect;
    /**
     * Camera, HUD, flight and look values saved on entry. Each forced/locked flag makes sure the
     * save happens only once, even if init runs again, so a second save cannot overwrite the real
     * originals with the forced ones.
     */
    private CameraType previousCameraType;
    private boolean cameraForced;
    private boolean previousHideGui;
    private boolean hideGuiForced;
    private boolean previousFlying;
    private boolean previousMayfly;
    private boolean abilitiesLocked;
    private boolean lookLocked;
    private float previousYRot;
    private float previousYRotO;
    private float previousXRot;
    private float previousXRotO;
    private float previousYHeadRot;
    private float previousYHeadRotO;
    private float previousYBodyRot;
    private float previousYBodyRotO;
    /**
     * Yaw applied to the player every tick while the look is locked. It starts at the saved yaw
     * and turns with shift-drag, shift-move or scrolling in the overview.
     */
    private float arsenalModelYaw;
    /**
     * Hotbar index that was selected before the screen changed it; -1 until remembered. It is
     * restored on close and also names the slot the inventory "STORE HELD" button deposits from.
     */
    private int previousSelectedSlot = -1;
    /**
     * Each scroll has a target and a visual value. Input moves the target, and the visual eases
     * toward it; drawing and hit tests use the visual value, so they agree mid-animation. This
     * pair is shared by the weapon picker and the upgrade mod rail.
     */
    private double scrollTarget;
    private double scrollVisual;
    private double statsScrollTarget;
    private double statsScrollVisual;
    private double lastMouseX;
    private double lastMouseY;
    private boolean hasLastMouse;
    /**
     * UI tilt moves toward uiTiltTarget while the target itself decays each tick. panelDepthOffset
     * turns the tilt into horizontal pixel shifts.
     */
    private double uiTilt;
    private double uiTiltTarget;
    /**
     * Mod slot whose card is expanded, and how far from 0 to 1 it has grown. Both are driven by
     * updateInspectAnimation.
     */
    private int inspectSlot = NO_SLOT;
    private double inspectAmount;
    /**
     * A non-blank action ("forma", "capacity_core" or "unlock_exilus") opens the confirmation
     * modal. The slot and polarity are sent along when it is confirmed.
     */
    private String pendingUpgradeAction = "";
    private int pendingUpgradeSlot = NO_SLOT;
    private Polarity pendingUpgradePolarity = Polarity.NONE;
    /**
     * True while the ADDITIONAL modal is open. render then draws only that modal, and input goes
     * to handleAdditionalModalClick.
     */
    private boolean additionalOpen;
    /**
     * Forma is chosen in two steps: formaPlacement waits for a slot click, then formaSlot holds
     * the chosen slot while the polarity dropdown is shown.
     */
    private boolean formaPlacement;
    private int formaSlot = NO_SLOT;
    private double polarityScrollTarget;
    private double polarityScrollVisual;
    private double foundryScrollTarget;
    private double foundryScrollVisual;
    /**
     * Index of the rail card that is expanded. It stays set while inventoryInspectAmount fades
     * out, so the last card shrinks back instead of snapping shut.
     */
    private int inspectedInventoryMod = -1;
    private double inventoryInspectAmount;
    private String inventorySearch = "";
    private String upgradeModSearch = "";
    private boolean inventorySearchFocused;
    private boolean upgradeSearchFocused;
    private ArsenalInventoryPanel.Filter inventoryFilter = ArsenalInventoryPanel.Filter.ALL;
    /**
     * Polarity chip filter; null is the "ALL" chip.
     */
    private Polarity upgradePolarityFilter;
    /**
     * Hover glow per category, indexed by ordinal and eased in tick.
     */
    private final double[] categoryHoverAmount = new double[ArsenalCategory.values().length];

    /**
     * The title is a translatable key. The tag is copied on the same terms as in sync().
     */
    public ArsenalScreen(BlockPos pos, CompoundTag tag) {
        super(Component.translatable("screen.arsenal_station.arsenal"));
        stationPos = pos;
        state = tag == null ? new CompoundTag() : tag.copy();
    }

    /**
     * Replaces the whole snapshot. held is dropped because its slot indices refer to the old
     * snapshot. resetScroll runs only after a weapon selection, so ordinary syncs keep the scroll
     * where it is.
     */
    public void sync(CompoundTag tag) {
        state = tag == null ? new CompoundTag() : tag.copy();
        held = null;
        if (pendingWeaponSelect) {
            mode = Mode.OVERVIEW;
            pendingWeaponSelect = false;
            resetScroll();
        }
    }

    /**
     * Shows the message for 2200 ms. A null message becomes blank, which renderError treats as
     * "nothing to show".
     */
    public void error(String message) {
        errorMessage = message == null ? "" : message;
        errorUntil = System.currentTimeMillis() + 2200L;
    }

    @Override
    protected void init() {
        super.init();
        ArsenalOverview3DState.reset();
        ArsenalOverview3DState.active = true;
        ArsenalOverview3DState.screenWidth = width;
        ArsenalOverview3DState.screenHeight = height;
        forceArsenalCamera();
        forceHudHidden();
        rememberSelectedSlot();
        if (minecraft != null && minecraft.player != null) {
            ArsenalCameraState.enable(minecraft.player.getYRot());
            rememberPlayerLook();
            lockPlayerLookForward();
        }
    }

    @Override
    public void removed() {
        ArsenalOverview3DState.reset();
        restoreSelectedSlot();
        restorePlayerLook();
        ArsenalCameraState.disable();
        restorePlayerAbilities();
        restoreHudHidden();
        restoreCamera();
        super.removed();
    }

    @Override
    public void tick() {
        super.tick();
        blockGameplayInput();
        ArsenalCameraState.tick();
        // The tilt moves 28% of the way to the target, and the target shrinks to 62% each tick.
        // From tilt 0 and target 10: tilt 2.8, target 6.2; next tick tilt 3.75, target 3.84.
        uiTilt += (uiTiltTarget - uiTilt) * 0.28;
        uiTiltTarget *= 0.62;
        ArsenalOverview3DState.active = true;
        // The overview counts as shown only in OVERVIEW mode with the ADDITIONAL modal closed.
        // openProgress moves toward 1 while it is shown and toward 0 otherwise.
        ArsenalOverview3DState.overviewActive = mode == Mode.OVERVIEW && !additionalOpen;
        ArsenalOverview3DState.upgradeActive = mode == Mode.UPGRADE;
        ArsenalOverview3DState.openProgress = ArsenalOverview3DState.approach(ArsenalOverview3DState.openProgress, ArsenalOverview3DState.overviewActive ? 1f : 0f, 0.18f);
        // Snaps both to zero once they fall under 0.08, so the panel offsets settle at exactly 0
        // rather than drifting forever.
        if (Math.abs(uiTilt) < 0.08 && Math.abs(uiTiltTarget) < 0.08) {
            uiTilt = 0;
            uiTiltTarget = 0;
        }
        updateInspectAnimation();
        ArsenalCategory hoveredCategory = null;
        // A known mouse position updates hover in the overview. If the overview is shown but the
        // mouse has never moved, a centred point is pushed with mouseInside false. In every other
        // mode the hover values decay toward zero.
        if (mode == Mode.OVERVIEW && hasLastMouse) {
            updateOverview3DInputState(lastMouseX, lastMouseY);
            hoveredCategory = overviewCategoryAt(overviewPanelPoint(lastMouseX, lastMouseY));
        } else if (ArsenalOverview3DState.overviewActive) {
            updateOverview3DInputState(width / 2.0, height / 2.0, false);
        } else {
            updateOverview3DInactiveState();
        }
        for (ArsenalCategory value : ArsenalCategory.values()) {
            double target = value == hoveredCategory ? 1.0 : 0.0;
            // Each category's glow covers 28% of the remaining gap per tick. From 0 toward 1:
            // 0.28, 0.48, 0.63, and so on.
            categoryHoverAmount[value.ordinal()] += (target - categoryHoverAmount[value.ordinal()]) * 0.28;
        }
        // hoverAvailableIndex was set by the last rendered frame. A hovered card takes the inspect
        // slot at once, while the amount eases at 24% per tick. The index is cleared only after
        // the fade drops below 0.01 with nothing hovered.
        int inventoryTarget = hoverAvailableIndex;
        if (inventoryTarget >= 0) inspectedInventoryMod = inventoryTarget;
        inventoryInspectAmount += ((inventoryTarget >= 0 ? 1.0 : 0.0) - inventoryInspectAmount) * 0.24;
        if (inventoryInspectAmount < 0.01 && inventoryTarget < 0) inspectedInventoryMod = -1;
        // The foundry and inventory views share this scroll pair. It eases 30% per tick and snaps
        // once within 0.01.
        foundryScrollVisual += (foundryScrollTarget - foundryScrollVisual) * 0.3;
        if (Math.abs(foundryScrollVisual - foundryScrollTarget) < 0.01) foundryScrollVisual = foundryScrollTarget;
        ArsenalOverview3DState.tickStatsScroll();
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The upgrade view is drawn through renderUpgrade3D; here only the mouse position is recorded.
        if (mode == Mode.UPGRADE) {
            lastMouseX = mouseX;
            lastMouseY = mouseY;
            hasLastMouse = true;
            return;
        }
        // The hover indices are cleared before drawing, so only elements drawn this frame can set
        // them; a mode switch cannot leave a stale hover behind.
        hoverSlot = NO_SLOT;
        hoverAvailableIndex = -1;
        hoverWeaponIndex = -1;
        // The ADDITIONAL modal replaces the whole frame with an opaque fill, so nothing beneath it
        // can be hovered.
        if (additionalOpen) {
            graphics.fill(0, 0, width, height, 0xFF05080D);
            renderAdditionalOverlay(graphics, mouseX, mouseY);
            renderError(graphics);
            return;
        }
        ArsenalScreenLayout.Layout screenLayout = layout();
        // Only the overview has hoverable category rows. The hotbar preview follows the hovered
        // row, and falls back to the selected category.
        ArsenalCategory hoveredCategory = mode == Mode.OVERVIEW ? overviewCategoryAt(overviewPanelPoint(mouseX, mouseY)) : null;
        updateHotbarPreview(hoveredCategory == null ? category : hoveredCategory);
        // PICKER mode draws the picker only for weapon categories; any other category falls
        // through to the overview branch.
        if (mode == Mode.PICKER && isWeaponCategory(category)) {
            renderWeaponPicker(graphics, screenLayout, mouseX, mouseY);
        } else if (mode == Mode.FOUNDRY) {
            renderFoundry(graphics, screenLayout, mouseX, mouseY);
        } else if (mode == Mode.INVENTORY) {
            renderInventory(graphics, mouseX, mouseY);
        } else {
            // The overview itself is drawn by the 3D renderer. This frame only clears the backdrop
            // and pushes the mouse position into the shared state.
            graphics.fill(0, 0, width, height, BG);
            updateOverview3DInputState(mouseX, mouseY);
        }
        // Overlays are drawn after the main view, in this order. The confirmation modal raises
        // itself in z, and the error toast is drawn last, so both end up above all content.
        renderHeld(graphics, mouseX, mouseY);
        renderAdditionalOverlay(graphics, mouseX, mouseY);
        renderPolarityDropdown(graphics, mouseX, mouseY);
        renderFormaCursor(graphics, mouseX, mouseY);
        renderUpgradeConfirmation(graphics, mouseX, mouseY);
        renderError(graphics);
    }

    /**
     * Called from outside during the 3D pass. There is no mouse argument, so the last recorded
     * position is clamped to the screen, or the screen centre is used before any movement. The
     * ADDITIONAL modal short-circuits everything else, as in render.
     */
    void renderUpgrade3D(GuiGraphics graphics) {
        int mouseX = hasLastMouse ? clampInt((int) Math.round(lastMouseX), 0, width) : width / 2;
        int mouseY = hasLastMouse ? clampInt((int) Math.round(lastMouseY), 0, height) : height / 2;
        hoverSlot = NO_SLOT;
        hoverAvailableIndex = -1;
        hoverWeaponIndex = -1;
        if (additionalOpen) {
            renderAdditionalOverlay(graphics, mouseX, mouseY);
            renderError(graphics);
            return;
        }
        updateHotbarPreview(category);
        renderUpgrade(graphics, layout(), mouseX, mouseY);
        renderHeld(graphics, mouseX, mouseY);
        renderPolarityDropdown(graphics, mouseX, mouseY);
        renderFormaCursor(graphics, mouseX, mouseY);
        renderUpgradeConfirmation(graphics, mouseX, mouseY);
        renderError(graphics);
    }

    /**
     * The card rows step CATEGORY_GAP (34 px) from categoryStartY, and categoryAt and
     * upgradeButtonAt repeat exactly this stepping for hit tests. Cards shift sideways by the tilt
     * depth, and grow up to 10 px wider with the hover glow.
     */
    private void renderCategories(GuiGraphics graphics, ArsenalScreenLayout.Layout screenLayout, int mouseX, int mouseY) {
        renderPerspectivePanel(graphics, screenLayout.leftPanel, true, PANEL, 0xFF00A6C7);
        int leftDepth = panelDepthOffset(8, screenLayout.leftHeight);
        graphics.drawString(font, "ARSENAL", screenLayout.leftX + 9 + leftDepth, screenLayout.leftY + 9, GOLD, false);
        graphics.fill(screenLayout.leftX + 8 + leftDepth, screenLayout.leftY + 21, screenLayout.leftX + 70 + leftDepth, screenLayout.leftY + 22, 0x884E8093);
        int cardY = categoryStartY(screenLayout);
        for (ArsenalCategory entry : ArsenalCategory.values()) {
            int depthOffset = categoryDepthOffset(cardY - screenLayout.leftY, screenLayout.leftHeight);
            boolean selected = entry == category;
            boolean hovered = inside(mouseX, mouseY, screenLayout.leftX + 7 + depthOffset, cardY, screenLayout.leftWidth - 14, 30);
            int fillColor = selected ? SLOT_SELECTED : hovered ? SLOT_HOVER : PANEL_SOFT;
            int depth = Math.abs(depthOffset);
            // A negative depth moves the card right by a third of the depth and narrows it by the
            // same amount. The side strip is drawn on the left for non-negative depth and on the
            // right otherwise, which gives a slanted look.
            int cardX = screenLayout.leftX + 7 + depthOffset + (depthOffset < 0 ? depth / 3 : 0);
            int cardW = screenLayout.leftWidth - 14 - depth / 3 + (int) Math.round(categoryHoverAmount[entry.ordinal()] * 10.0);
            int sideX = depthOffset >= 0 ? cardX - depth / 2 : cardX + cardW;
            if (depth > 0) graphics.fill(sideX, cardY + 2, sideX + Math.max(1, depth / 2 + 1), cardY + 28, 0x46304080);
            graphics.fill(cardX, cardY, cardX + cardW, cardY + 30, fillColor);
            graphics.fill(cardX, cardY + 29, cardX + cardW, cardY + 30, selected ? GOLD : 0x558090A0);
            graphics.renderOutline(cardX, cardY, cardW, 30, selected ? GOLD : 0x66344860);
            // The rank bar fills in proportion to rank over 30, clamped to 0..1. For a 122 px card
            // at rank 15: round(120 × 0.5) = 60 px.
            int rank = state.getCompound(entry.name()).getCompound("calculated").getInt("rank");
            int progress = (int) Math.round((cardW - 2) * clamp(rank / 30.0, 0.0, 1.0));
            if (progress > 0) graphics.fill(cardX + 1, cardY + 28, cardX + 1 + progress, cardY + 29, selected ? GOLD : 0xFF00A6C7);
            graphics.drawString(font, ArsenalScreenText.shortCategory(entry), cardX + 9, cardY + 4, selected ? 0xFFFFFFFF : TEXT, false);
            graphics.drawString(font, itemName(entry), cardX + 9, cardY + 17, MUTED, false);
            // "UPG" appears for weapon categories with an equipped item, and always for FRAME.
            // This is the same rule canUpgradeOverviewCategory applies.
            if (isWeaponCategory(entry) && hasEquippedItem(entry)) {
                int buttonX = upgradeButtonX(screenLayout, depthOffset);
                boolean buttonHovered = inside(mouseX, mouseY, buttonX, cardY + 7, 32, 15);
                renderPerspectivePanel(graphics, new ArsenalScreenLayout.Rect(buttonX, cardY + 7, 32, 15), false, buttonHovered ? SLOT_SELECTED : SLOT, buttonHovered ? GOLD : LINE);
                graphics.drawCenteredString(font, "UPG", buttonX + 16, cardY + 11, GOLD);
            } else if (entry == ArsenalCategory.FRAME) {
                int buttonX = upgradeButtonX(screenLayout, depthOffset);
                boolean buttonHovered = inside(mouseX, mouseY, buttonX, cardY + 7, 32, 15);
                renderPerspectivePanel(graphics, new ArsenalScreenLayout.Rect(buttonX, cardY + 7, 32, 15), false, buttonHovered ? SLOT_SELECTED : SLOT, buttonHovered ? GOLD : LINE);
                graphics.drawCenteredString(font, "UPG", buttonX + 16, cardY + 11, GOLD);
            }
            cardY += CATEGORY_GAP;
        }
    }

    /**
     * Three buttons: star map, foundry and inventory. Hover uses lastMouseX/Y rather than a mouse
     * argument, so it reflects the last mouseMoved event.
     */
    private void renderOverview(GuiGraphics graphics, ArsenalScreenLayout.Layout screenLayout) {
        ArsenalScreenLayout.Rect starMap = starMapButton();
        boolean starMapHover = starMap.contains(lastMouseX, lastMouseY);
        renderPerspectivePanel(graphics, starMap, true, starMapHover ? SLOT_SELECTED : SLOT, starMapHover ? GOLD : LINE);
        graphics.drawCenteredString(font, "STAR MAP", starMap.x + starMap.w / 2, starMap.y + 8, GOLD);
        ArsenalScreenLayout.Rect foundry = foundryButton();
        boolean foundryHover = foundry.contains(lastMouseX, lastMouseY);
        renderPerspectivePanel(graphics, foundry, false, foundryHover ? SLOT_SELECTED : SLOT, foundryHover ? GOLD : LINE);
        graphics.drawCenteredString(font, "FOUNDRY", foundry.x + foundry.w / 2, foundry.y + 8, GOLD);
        ArsenalScreenLayout.Rect inventory = inventoryButton();
        boolean inventoryHover = inventory.contains(lastMouseX, lastMouseY);
        renderPerspectivePanel(graphics, inventory, false, inventoryHover ? SLOT_SELECTED : SLOT, inventoryHover ? GOLD : LINE);
        graphics.drawCenteredString(font, "INVENTORY", inventory.x + inventory.w / 2, inventory.y + 8, GOLD);
    }

    private void renderCategoryHoverInfo(GuiGraphics graphics, ArsenalScreenLayout.Layout screenLayout, ArsenalCategory entry) {
        CompoundTag info = state.getCompound(entry.name());
        // The panel is width/5 wide, clamped to 128..176, and placed 18 px right of the left
        // panel. It is pulled back if it would come within 12 px of the screen edge.
        int panelW = Math.min(176, Math.max(128, width / 5));
        int panelX = Math.min(width - panelW - 12, screenLayout.leftX + screenLayout.leftWidth + 18);
        int panelY = screenLayout.leftY;
        graphics.fill(panelX, panelY, panelX + panelW, panelY + 54, PANEL);
        graphics.renderOutline(panelX, panelY, panelW, 54, LINE);
        graphics.drawString(font, ArsenalScreenText.shortCategory(entry), panelX + 8, panelY + 8, GOLD, false);
        // The trim length assumes about 6 px per character, with at least 12 characters kept.
        graphics.drawString(font, ArsenalScreenText.trim(itemName(entry), Math.max(12, (panelW - 16) / 6)), panelX + 8, panelY + 22, TEXT, false);
        graphics.drawString(font, info.getBoolean("validItem") ? "Equipped" : "Empty", panelX + 8, panelY + 36, info.getBoolean("validItem") ? MUTED : RED, false);
    }

    private void renderAssignment(GuiGraphics graphics, int x, int y, int rowW, ArsenalCategory cat, String label) {
        boolean selected = cat == category;
        graphics.fill(x, y, x + rowW, y + 24, selected ? SLOT_SELECTED : SLOT);
        graphics.renderOutline(x, y, rowW, 24, selected ? GOLD : LINE);
        graphics.drawString(font, label, x + 10, y + 6, GOLD, false);
        // The item name begins 82 px in, and gets the row width minus 92 px, at about 6 px per
        // character and at least 12 characters.
        graphics.drawString(font, ArsenalScreenText.trim(itemName(cat), Math.max(12, (rowW - 92) / 6)), x + 82, y + 6, TEXT, false);
    }

    /**
     * Only refreshes the hotbar preview for the given category; nothing is drawn.
     */
    private void renderPlayerPreview(GuiGraphics graphics, ArsenalScreenLayout.Layout screenLayout, int mouseX, int mouseY, ArsenalCategory cat) {
        updateHotbarPreview(cat);
    }

    /**
     * All geometry comes from the picker* helpers, which weaponAt and mouseScrolled also call, so
     * drawing and hit testing share one layout.
     */
    private void renderWeaponPicker(GuiGraphics graphics, ArsenalScreenLayout.Layout screenLayout, int mouseX, int mouseY) {
        int panelX = pickerPanelX();
        int panelY = pickerPanelY();
        int panelW = pickerPanelW();
        int panelH = pickerPanelH();
        int statsW = pickerStatsW();
        int gridX = pickerGridX();
        int gridY = pickerGridY();
        int gridW = pickerGridW();
        int gridH = pickerGridH();
        int gap = pickerGap();
        int cardW = pickerCardW();
        int rowHeight = pickerRowHeight();
        int rows = pickerRows();
        graphics.fill(panelX, panelY, panelX + panelW, panelY + panelH, PANEL);
        graphics.renderOutline(panelX, panelY, panelW, panelH, LINE);
        renderBackButton(graphics, mouseX, mouseY);
        graphics.drawString(font, "SELECT " + ArsenalScreenText.shortCategory(category).toUpperCase(Locale.ROOT), panelX + 14, panelY + 12, GOLD, false);
        graphics.drawString(font, "INVENTORY WEAPONS", panelX + 14, panelY + 27, MUTED, false);
        List<ArsenalScreenModels.WeaponChoice> choices = weaponChoices();
        // Rows are the ceiling of choices over WEAPON_COLUMNS: 7 weapons in 3 columns make 3 rows.
        // The scroll is clamped so the last row can reach the bottom of the grid.
        int totalRows = (choices.size() + WEAPON_COLUMNS - 1) / WEAPON_COLUMNS;
        smoothScrollToMax(Math.max(0, totalRows - rows));
        if (choices.isEmpty()) {
            graphics.fill(gridX, gridY, gridX + gridW, gridY + 34, SLOT);
            graphics.renderOutline(gridX, gridY, gridW, 34, LINE);
            graphics.drawString(font, "No inventory weapons", gridX + 10, gridY + 12, MUTED, false);
            // With no choices, the stats panel appears only if this category already has a valid
            // item; otherwise the right side stays empty.
            if (categoryTag().getBoolean("validItem")) {
                renderStatsPanelAt(graphics, category, categoryTag(), new CompoundTag(), pickerStatsX(), pickerStatsY(), statsW, pickerStatsH(), true);
            }
        } else {
            // Only the rows from floor(scrollVisual) to that plus the visible count plus 2 are
            // visited. The extra two cover rows partly visible during a fractional scroll.
            int firstRow = Math.max(0, (int) Math.floor(scrollVisual));
            int lastRow = Math.min(totalRows, firstRow + rows + 2);
            for (int index = firstRow * WEAPON_COLUMNS; index < choices.size() && index < lastRow * WEAPON_COLUMNS; index++) {
                ArsenalScreenModels.WeaponChoice choice = choices.get(index);
                int row = index / WEAPON_COLUMNS;
                int column = index % WEAPON_COLUMNS;
                int cardX = gridX + column * (cardW + gap);
                // Rows sit at whole multiples of 48 px, offset by the fractional scroll. At
                // scrollVisual 1.5, row 2 lands 24 px below the grid top.
                int cardY = gridY + (int) Math.round((row - scrollVisual) * rowHeight);
                if (cardY > gridY + gridH || cardY + 42 < gridY) continue;
                boolean hovered = inside(mouseX, mouseY, cardX, cardY, cardW, 42);
                // Records the hovered index so previewForWeaponHover and statsPanelName can show
                // that weapon against the equipped one.
                if (hovered) hoverWeaponIndex = index;
                graphics.fill(cardX, cardY, cardX + cardW, cardY + 42, hovered ? SLOT_HOVER : SLOT);
                graphics.renderOutline(cardX, cardY, cardW, 42, hovered ? GOLD : 0x553D5262);
                graphics.renderItem(choice.stack, cardX + 6, cardY + 7);
                graphics.drawString(font, ArsenalScreenText.trim(choice.name, Math.max(8, (cardW - 32) / 6)), cardX + 28, cardY + 7, TEXT, false);
                CompoundTag weaponData = ArsenalData.getWeaponData(choice.stack);
                graphics.drawString(font, "R" + ArsenalData.rank(weaponData), cardX + 28, cardY + 22, GOLD, false);
            }
            renderStatsPanelAt(graphics, category, categoryTag(), previewForWeaponHover(), pickerStatsX(), pickerStatsY(), statsW, pickerStatsH(), true);
        }
    }

    /**
     * The view the screen shows. render and mouseClicked switch on it, and selectCategory or
     * handleOverviewClick change it. PICKER is entered only for weapon categories.
     */
    private enum Mode {
        OVERVIEW,
        PICKER,
        UPGRADE,
        FOUNDRY,
        INVENTORY
    }

    private void renderUpgrade(GuiGraphics g, Layout l, int mx, int my) {
        CompoundTag item = categoryTag();
        CompoundTag stats = item.getCompound("calculated");
        int statsX = l.upgradeStatsX, statsY = l.upgradeStatsY, statsW = l.upgradeStatsW, statsH = l.upgradeStatsH;
        int slotsX = l.upgradeSlotsPanelX, slotsY = l.upgradeSlotsPanelY, slotsW = l.upgradeSlotsPanelW, slotsH = l.upgradeSlotsPanelH;
        // Dims the world behind the upgrade panels with a translucent backdrop.
        g.fill(0, 0, this.width, this.height, 0x7802080D);
        renderUpgradePanel(g, new Rect(slotsX, slotsY, slotsW, slotsH), 0xB80B1118, 0xFF00A6C7);
        // Clips the slot panel's text and cards to its rectangle. The scissor is disabled before
        // the mod rail, which sets its own clip.
        g.enableScissor(slotsX, slotsY, slotsX + slotsW, slotsY + slotsH);
        drawScaledString(g, ArsenalScreenText.shortCategory(category).toUpperCase(Locale.ROOT) + " / UPGRADE", slotsX + 12, slotsY + 11, GOLD, 0.78f);
        drawScaledString(g, ArsenalScreenText.trim(item.getString("itemName"), Math.max(18, (int) ((slotsW - 24) / 4.5f))), slotsX + 12, slotsY + 25, TEXT, 0.68f);
        // ABILITIES has no capacity line, no ADDITIONAL button and no CLEAR button; it only gets
        // the fixed ability cards.
        if (category != ArsenalCategory.ABILITIES) {
            String capacity = stats.getInt("usedCapacity") + "/" + stats.getInt("capacity");
            int rowY = slotsY + 42;
            drawScaledString(g, "CAPACITY " + capacity, slotsX + 12, rowY, MUTED, 0.58f);
            drawScaledString(g, "RANK " + stats.getInt("rank"), slotsX + Math.max(92, slotsW / 2), rowY, MUTED, 0.58f);
            drawScaledString(g, "CORE " + item.getInt("ownedCapacityCores") + "  FORMA " + item.getInt("ownedForma") + "  ADAPTER " + item.getInt("ownedExilusAdapters"), slotsX + 12, rowY + 10, MUTED, 0.50f);
            renderAdditionalButton(g, l, mx, my);
            renderClearModsButton(g, l, mx, my);
        }
        if (category == ArsenalCategory.ABILITIES) {
            renderAbilitySlots(g, l.upgradeGridX, l.upgradeGridY, mx, my);
        } else {
            // FRAME's aura slot and MELEE's stance slot share the one layout.auraSlot rectangle,
            // told apart by category.
            if ((category == ArsenalCategory.FRAME || category == ArsenalCategory.MELEE) && l.auraSlot != null) {
                Rect aura = l.auraSlot;
                int auraSlot = category == ArsenalCategory.FRAME ? ArsenalData.AURA_SLOT : ArsenalData.STANCE_SLOT;
                renderSlot(g, auraSlot, aura.x, aura.y, aura.w, aura.h, mx, my, item, category == ArsenalCategory.FRAME ? "AURA" : "STANCE");
            }
            for (int i = 0; i < ArsenalData.NORMAL_SLOT_COUNT; i++) {
                Rect rect = l.modSlots[i];
                // Normal slots are labelled from 1, so slot index 0 shows "1".
                renderSlot(g, i, rect.x, rect.y, rect.w, rect.h, mx, my, item, String.valueOf(i + 1));
            }
            if (l.exilusSlot != null) {
                Rect exilus = l.exilusSlot;
                // An exilus slot not yet unlocked shows "LOCK". Clicking it opens the unlock
                // confirmation in clickSlot.
                renderSlot(g, ArsenalData.EXILUS_SLOT, exilus.x, exilus.y, exilus.w, exilus.h, mx, my, item, ArsenalData.exilusUnlocked(item) ? "EX" : "LOCK");
            }
        }
        g.disableScissor();
        renderCompatibleMods(g, l, mx, my);
        // The stats panel shows a "current -> preview" row for whatever previewForHover returns.
        renderStatsPanelAt(g, category, item, previewForHover(), statsX, statsY, statsW, statsH, true);
        // Forma outlines are drawn after the scissor is off, so their extra 2 px margin is not
        // clipped.
        if (formaPlacement) {
            renderFormaHighlights(g, l);
        }
        renderBackButton(g, mx, my);
    }

    /**
     * Draws in the coreButton rectangle; handleUpgradeClick opens the ADDITIONAL modal when that
     * rectangle is clicked.
     */
    private void renderAdditionalButton(GuiGraphics g, Layout l, int mx, int my) {
        Rect rect = l.coreButton;
        boolean hot = rect.contains(mx, my);
        renderPerspectivePanel(g, rect, true, hot ? SLOT_SELECTED : SLOT, hot ? GOLD : LINE);
        drawScaledCenteredString(g, "ADDITIONAL", rect.x + rect.w / 2, rect.y + 5, GOLD, 0.58f);
    }

    /**
     * Outlines only slots that can take forma now. eligibleFormaSlot requires max rank, and an
     * unlocked exilus for the exilus slot.
     */
    private void renderFormaHighlights(GuiGraphics g, Layout l) {
        for (int index : formaSlots()) {
            Rect rect = slotRect(l, index);
            if (rect == null || !eligibleFormaSlot(index)) continue;
            g.renderOutline(rect.x - 2, rect.y - 2, rect.w + 4, rect.h + 4, GOLD);
            g.renderOutline(rect.x - 1, rect.y - 1, rect.w + 2, rect.h + 2, 0xFFF4DF86);
        }
    }

    private void renderPotatoButton(GuiGraphics g, Layout l, int mx, int my, CompoundTag item) {
        Rect rect = l.coreButton;
        int x = rect.x, y = rect.y, w = rect.w, h = rect.h;
        boolean installed = ArsenalData.hasPotato(item);
        // Hover is suppressed once a core is installed, so the button stops highlighting.
        boolean hot = !installed && inside(mx, my, x, y, w, h);
        int bg = installed ? 0x885C523B : hot ? SLOT_SELECTED : SLOT;
        int frame = installed ? 0xFF7C7253 : hot ? GOLD : LINE;
        g.fill(x, y, x + w, y + h, bg);
        g.renderOutline(x, y, w, h, frame);
        g.fill(x + 5, y + 4, x + 15, y + h - 4, installed ? 0xFF8A7654 : 0xFFB58B4C);
        g.fill(x + 8, y + 6, x + 10, y + 8, 0xFF5C4227);
        g.fill(x + 12, y + h - 7, x + 14, y + h - 5, 0xFF5C4227);
        drawScaledString(g, installed ? "CORE" : "2X", x + 19, y + 5, installed ? MUTED : GOLD, 0.7f);
    }

    private void renderClearModsButton(GuiGraphics g, Layout l, int mx, int my) {
        Rect rect = l.clearButton;
        int x = rect.x, y = rect.y;
        // The button is greyed and never highlighted while no slot holds a mod. A click in that
        // state still reaches handleUpgradeClick, which shows an error.
        boolean installed = hasInstalledMods();
        boolean hot = installed && rect.contains(mx, my);
        renderPerspectivePanel(g, rect, false, installed ? (hot ? SLOT_SELECTED : SLOT) : 0x66111923, hot ? GOLD : LINE);
        drawScaledString(g, "CLEAR", x + 8, y + 5, installed ? GOLD : MUTED, 0.7f);
    }

    /**
     * A fixed layout: one passive card and four numbered cards, 54 px wide with 12 px gaps, at x
     * offsets 0, 66, 132 and 198. Alternate cards face opposite ways.
     */
    private void renderAbilitySlots(GuiGraphics g, int x, int y, int mx, int my) {
        g.drawString(this.font, "PASSIVE", x, y, MUTED, false);
        int passiveY = y + 14;
        renderPerspectivePanel(g, new Rect(x, passiveY, 172, 30), true, SLOT, LINE);
        g.drawString(this.font, "Empty", x + 10, passiveY + 11, TEXT, false);
        int cardY = y + 62, cardW = 54, cardH = 38, gap = 12;
        for (int i = 0; i < 4; i++) {
            int cx = x + i * (cardW + gap);
            boolean hot = inside(mx, my, cx, cardY, cardW, cardH);
            renderPerspectivePanel(g, new Rect(cx, cardY, cardW, cardH), (i & 1) == 0, hot ? SLOT_HOVER : SLOT, hot ? GOLD : LINE);
            g.drawCenteredString(this.font, String.valueOf(i + 1), cx + cardW / 2, cardY + 14, TEXT);
        }
    }

    private void renderSlot(GuiGraphics g, int index, int x, int y, int w, int h, int mx, int my, CompoundTag item, String label) {
        // Records hoverSlot, which previewForHover and updateInspectAnimation read on the next
        // frame or tick.
        boolean hot = inside(mx, my, x, y, w, h);
        if (hot) {
            hoverSlot = index;
        }
        boolean selected = index == selectedSlot;
        boolean grabbed = held != null && held.sourceSlot == index;
        CompoundTag mod = ArsenalData.modAt(item, index);
        double expansion = index == inspectSlot ? inspectAmount : 0.0;
        // Only occupied slots expand. At expansion 0.5 the card grows by round(12 × 0.5) = 6 px on
        // each side and 4 px top and bottom.
        double extraWidth = modSlotExpansion(!mod.isEmpty(), expansion);
        int padX = (int) Math.round(12.0 * extraWidth), padY = (int) Math.round(8.0 * extraWidth);
        int fx = x - padX, fy = y - padY, fw = w + padX * 2, fh = h + padY * 2;
        int fill = grabbed || selected ? SLOT_SELECTED : hot ? SLOT_HOVER : SLOT;
        g.pose().pushPose();
        // The z push of up to 120 draws an expanded card above its neighbours. It also lifts the
        // card 2 px at full expansion.
        g.pose().translate(0.0F, (float) (-2.0 * extraWidth), (float) (extraWidth * 120.0));
        // Even slot indices face right and odd ones left, alternating the perspective across the
        // grid.
        renderPerspectivePanel(g, new Rect(fx, fy, fw, fh), (index & 1) == 0, fill, selected ? GOLD : hot ? GOLD : LINE);
        Polarity polarity = ArsenalData.slotPolarity(item, index);
        if (mod.isEmpty()) {
            g.drawCenteredString(this.font, label, fx + fw / 2, fy + fh / 2 - 4, MUTED);
        } else {
            ModDefinition definition = ArsenalModRegistry.resolve(mod);
            String name = modCardName(mod, definition);
            String description = ArsenalScreenText.modDescription(mod);
            renderModCardBody(g, fx, fy, fw, fh, definition, ItemStack.EMPTY, name, description, expansion);
            // The top-right number is the slot-adjusted drain. Its colour shows whether the mod's
            // polarity matches the slot.
            drawScaledString(g, String.valueOf(effectiveModCost(item, index, mod, definition)), fx + fw - 12, fy + 4, modCapacityColor(item, index, definition), 0.58f);
        }
        if (polarity != Polarity.NONE) {
            drawScaledString(g, polaritySymbol(polarity), fx + 5, fy + 4, GOLD, 0.62f);
        }
        g.pose().popPose();
    }

    /**
     * Draws at least 176 px wide. If that would run past width - 8, it narrows to what fits, but
     * never below 150.
     */
    private void renderStatsPanel(GuiGraphics g, Layout l, ArsenalCategory statsCategory, CompoundTag preview) {
        CompoundTag item = state.getCompound(statsCategory.name());
        if (!item.getBoolean("validItem")) {
            return;
        }
        int statsX = l.statsX;
        int statsY = l.statsY;
        int maxBottom = Math.min(this.height - 18, statsY + l.statsHeight);
        int maxRight = Math.min(this.width - 8, statsX + l.rightWidth);
        int drawW = Math.max(176, maxRight - statsX);
        if (statsX + drawW > this.width - 8) {
            drawW = Math.max(150, this.width - 8 - statsX);
        }
        renderStatsPanelAt(g, statsCategory, item, preview, statsX, statsY, drawW, maxBottom - statsY, true);
    }

    private void renderStatsPanelAt(GuiGraphics g, ArsenalCategory statsCategory, CompoundTag item, CompoundTag preview, int statsX, int statsY, int drawW, int desiredH, boolean compactForUpgrade) {
        int maxBottom = statsY + desiredH;
        // With no valid item and no preview there is nothing to list, so the panel only shows "NO
        // DATA".
        boolean emptyState = !item.getBoolean("validItem") && preview.isEmpty();
        if (emptyState) {
            if (compactForUpgrade && mode == Mode.UPGRADE) {
                renderUpgradePanel(g, new Rect(statsX, statsY, drawW, desiredH), PANEL_STRONG, 0xFF00A6C7);
            } else {
                renderPerspectivePanel(g, new Rect(statsX, statsY, drawW, desiredH), false, PANEL_STRONG, 0xFF00A6C7);
            }
            g.drawCenteredString(this.font, "NO DATA", statsX + drawW / 2, statsY + desiredH / 2 - 4, MUTED);
            return;
        }
        if (compactForUpgrade && mode == Mode.UPGRADE) {
            renderUpgradePanel(g, new Rect(statsX, statsY, drawW, maxBottom - statsY), PANEL_STRONG, 0xFF00A6C7);
        } else {
            renderPerspectivePanel(g, new Rect(statsX, statsY, drawW, maxBottom - statsY), false, PANEL_STRONG, 0xFF00A6C7);
        }
        g.enableScissor(statsX, statsY, statsX + drawW, maxBottom);
        CompoundTag stats = item.getCompound("calculated");
        ListTag statList = stats.getList("stats", Tag.TAG_COMPOUND);
        ListTag previewList = preview.getList("stats", Tag.TAG_COMPOUND);
        int y = statsY;
        int x = statsX + 10;
        int w = drawW - 20;
        // In PICKER mode, a non-empty preview supplies the rank, XP, capacity and core values
        // shown, so the header describes the hovered weapon.
        CompoundTag shown = mode == Mode.PICKER && !preview.isEmpty() ? preview : stats;
        drawScaledString(g, ArsenalScreenText.shortCategory(statsCategory).toUpperCase(Locale.ROOT), x, y + 10, GOLD, 1.0F);
        // Compact panels use 0.62 text in UPGRADE and 0.52 elsewhere; full panels use 1.0.
        float titleScale = compactForUpgrade ? mode == Mode.UPGRADE ? 0.62f : 0.52f : 1.0f;
        drawScaledString(g, ArsenalScreenText.trim(statsPanelName(item), Math.max(12, charsFor(w, titleScale))), x, y + 23, TEXT, titleScale);
        int gap = compactForUpgrade ? 8 : 12;
        int boxHeight = compactForUpgrade ? 38 : 52;
        // The info box starts 36 px (compact) or 40 px below the top and is 38 or 52 px tall; the
        // stat rows begin 14 px under it. upgradeStatsMaxScroll repeats the compact figures 36 +
        // 38 + 14, so the two must change together.
        int infoY = statsY + (compactForUpgrade ? 36 : 40);
        g.fill(x, infoY, x + w, infoY + boxHeight, 0xD4111923);
        g.renderOutline(x, infoY, w, boxHeight, LINE);
        // The value column starts halfway across the box, and at least 68 px from its left edge.
        int col2 = x + Math.max(68, w / 2);
        drawScaledString(g, "RANK", x + 7, infoY + 6, MUTED, titleScale);
        drawScaledString(g, String.valueOf(shown.getInt("rank")), col2, infoY + 6, TEXT, titleScale);
        drawScaledString(g, "XP", x + 7, infoY + 6 + gap, MUTED, titleScale);
        drawScaledString(g, shown.getLong("xp") + "/" + shown.getInt("xpToNext"), col2, infoY + 6 + gap, TEXT, titleScale);
        drawScaledString(g, "CAP", x + 7, infoY + 6 + gap * 2, MUTED, titleScale);
        drawScaledString(g, shown.getInt("usedCapacity") + "/" + shown.getInt("capacity"), col2, infoY + 6 + gap * 2, TEXT, titleScale);
        drawScaledString(g, "CORE", x + 7, infoY + 6 + gap * 3, MUTED, titleScale);
        drawScaledString(g, shown.getBoolean("potato") ? "INSTALLED" : "NONE", col2, infoY + 6 + gap * 3, shown.getBoolean("potato") ? GOLD : MUTED, titleScale);
        int statsSectionY = infoY + boxHeight + 14;
        drawScaledString(g, "STATS  /  SCROLL", x, statsSectionY - 10, GOLD, titleScale);
        renderStats(g, statList, previewList, x, statsSectionY, w, maxBottom - statsSectionY - 6, titleScale);
        g.disableScissor();
    }

    private void renderStats(GuiGraphics g, ListTag stats, ListTag previewStats, int x, int y, int w, int h, float textScale) {
        int rowHeight = statRowHeight(textScale);
        // At least one row is always counted as visible. With a 60 px area and 6 px rows, 10 rows
        // fit.
        int visibleRows = Math.max(1, h / rowHeight);
        List<StatLine> lines = ArsenalScreenViewModels.statLines(stats, previewStats);
        // Only the upgrade view scrolls the stat rows; every other mode resets the scroll.
        if (mode == Mode.UPGRADE) {
            smoothStatsScrollToMax(Math.max(0, lines.size() - visibleRows));
        } else {
            statsScrollTarget = 0.0;
            statsScrollVisual = 0.0;
        }
        for (int i = 0; i < lines.size(); i++) {
            int rowY = y + (int) Math.round((i - statsScrollVisual) * rowHeight);
            // Partly visible rows are skipped, so a row is either drawn whole or not at all.
            if (rowY < y || rowY + rowHeight > y + h) {
                continue;
            }
            renderStatLine(g, lines.get(i), stats, previewStats, x, rowY, w, textScale);
        }
        // The bar is drawn only in UPGRADE mode, and only when there are more lines than fit.
        renderStatsScrollbar(g, x, y, w, h, lines.size(), visibleRows);
    }

    private void renderStatLine(GuiGraphics g, StatLine row, ListTag stats, ListTag previewStats, int x, int rowY, int w, float textScale) {
        CompoundTag stat = row.stat();
        String statId = stat.getString("id");
        String label = stat.getString("label");
        // Values start 78 px before the right edge, but never closer than 74 px to the label
        // start.
        int valueX = x + Math.max(74, w - 78);
        int labelX = x;
        // Damage-type rows get a square icon before the label, which moves the label right by the
        // icon size plus 2 px.
        if (isDamageStat(statId)) {
            int icon = damageIconSize(textScale);
            renderDamageIcon(g, statId, x, rowY, icon);
            labelX += icon + 2;
        }
        drawScaledString(g, ArsenalScreenText.trim(label, charsFor(valueX - labelX - 4, textScale)), labelX, rowY, MUTED, textScale);
        // Rows with a "text" key show a string value; all others show a formatted number.
        if (stat.contains("text")) {
            renderTextStat(g, stat, previewStats, statId, valueX, rowY, w - (valueX - x), textScale, row.previewOnly());
        } else {
            renderNumberStat(g, stat, stats, previewStats, statId, valueX, rowY, w - (valueX - x), textScale, row.previewOnly());
        }
    }

    private void renderTextStat(GuiGraphics g, CompoundTag stat, ListTag previewStats, String statId, int valueX, int rowY, int valueWidth, float textScale, boolean previewOnly) {
        // A row present only in the preview is shown in green by itself, since there is no current
        // value to compare.
        if (previewOnly) {
            drawScaledString(g, ArsenalScreenText.trim(stat.getString("text"), charsFor(valueWidth, textScale)), valueX, rowY, GREEN, textScale);
            return;
        }

        String textValue = stat.getString("text");
        CompoundTag preview = ArsenalScreenViewModels.findStat(previewStats, statId);
        // The arrow form appears only when the preview has a different text. It is always green,
        // as text values have no better or worse.
        if (!preview.isEmpty() && preview.contains("text") && !textValue.equals(preview.getString("text"))) {
            drawScaledString(g, ArsenalScreenText.trim(textValue + " -> " + preview.getString("text"), charsFor(valueWidth, textScale)), valueX, rowY, GREEN, textScale);
        } else {
            drawScaledString(g, ArsenalScreenText.trim(textValue, charsFor(valueWidth, textScale)), valueX, rowY, TEXT, textScale);
        }
    }

    private void renderNumberStat(GuiGraphics g, CompoundTag stat, ListTag stats, ListTag previewStats, String statId, int valueX, int rowY, int valueWidth, float textScale, boolean previewOnly) {
        if (previewOnly) {
            // A row present only in the preview is shown as going from the formatted value of 0.
            String previewValue = ArsenalScreenText.formatStat(statId, 0.0) + " -> " + ArsenalScreenText.formatStat(statId, stat.getDouble("value"));
            drawScaledString(g, ArsenalScreenText.trim(previewValue, charsFor(valueWidth, textScale)), valueX, rowY, GREEN, textScale);
            return;
        }

        double value = stat.getDouble("value");
        CompoundTag preview = ArsenalScreenViewModels.findStat(previewStats, statId);
        // Changes smaller than 0.00001 are treated as equal, so floating-point noise shows as
        // unchanged.
        if (!preview.isEmpty() && Math.abs(preview.getDouble("value") - value) > 0.00001) {
            double previewValue = preview.getDouble("value");
            // Green or red depends on isImproved: lower is better for reload and spread, and
            // higher for everything else.
            int previewColor = isImproved(statId, value, previewValue) ? GREEN : RED;
            String previewText = ArsenalScreenText.formatStat(statId, value) + " -> " + ArsenalScreenText.formatStat(statId, previewValue);
            drawScaledString(g, ArsenalScreenText.trim(previewText, charsFor(valueWidth, textScale)), valueX, rowY, previewColor, textScale);
        } else {
            drawScaledString(g, ArsenalScreenText.formatStat(statId, value), valueX, rowY, TEXT, textScale);
        }
    }

    private void renderStatsScrollbar(GuiGraphics g, int x, int y, int w, int h, int lineCount, int visibleRows) {
        if (mode != Mode.UPGRADE || lineCount <= visibleRows) {
            return;
        }

        int barX = x + w - 3;
        int trackHeight = Math.max(12, h);
        // The handle is proportional to visible over total lines, at least 10 px. With a 60 px
        // track, 10 of 20 lines visible and scrollVisual 5: handle 30 px, max scroll 10, handle
        // top at y + round(30 × 0.5) = y + 15.
        int handleHeight = Math.max(10, (int) Math.round(trackHeight * ((double) visibleRows / lineCount)));
        int maxScroll = Math.max(1, lineCount - visibleRows);
        int handleY = y + (int) Math.round((trackHeight - handleHeight) * (statsScrollVisual / maxScroll));
        g.fill(barX, y, barX + 2, y + trackHeight, 0x55111923);
        g.fill(barX, handleY, barX + 2, handleY + handleHeight, 0xAAE5D083);
    }

    private void renderCompatibleMods(GuiGraphics graphics, ArsenalScreenLayout.Layout layout, int mouseX, int mouseY) {
        if (category == ArsenalCategory.ABILITIES) {
            return;
        }
        int railX = layout.modRailX;
        int railY = layout.modRailY;
        int railW = layout.modRailW;
        int railH = layout.modRailH;
        int cardW = layout.modCellW;
        int cardH = layout.modCellH;
        int gap = layout.modCellGap;
        // If the selected slot is not a mod slot here, the rail labels and prices cards against
        // slot 0.
        int targetSlot = isModSlot(selectedSlot) ? selectedSlot : 0;
        String slotLabel = targetSlot == ArsenalData.AURA_SLOT ? "AURA" : targetSlot == ArsenalData.EXILUS_SLOT ? "EXILUS" : targetSlot == ArsenalData.STANCE_SLOT ? "STANCE" : String.valueOf(targetSlot + 1);
        renderUpgradePanel(graphics, new ArsenalScreenLayout.Rect(railX, railY, railW, railH), 0xb80b1118, 0xff00a6c7);
        graphics.enableScissor(railX, railY, railX + railW, railY + railH);
        ArsenalScreenLayout.Rect search = upgradeSearchBox(layout);
        graphics.fill(search.x, search.y, search.right(), search.bottom(), 0xaa07131d);
        graphics.renderOutline(search.x, search.y, search.w, search.h, upgradeSearchFocused ? GOLD : LINE);
        drawScaledString(graphics, upgradeModSearch.isBlank() ? "SEARCH MODS..." : ArsenalScreenText.trim(upgradeModSearch, 15),
                search.x + 4, search.y + 4, upgradeModSearch.isBlank() ? MUTED : TEXT, 0.52F);
        // filterIndex -1 is the "ALL" chip with a null polarity. An active chip is the one equal
        // to upgradePolarityFilter, and null matches "ALL".
        for (int filterIndex = -1; filterIndex < MOD_FILTER_POLARITIES.length; filterIndex++) {
            ArsenalScreenLayout.Rect chip = upgradePolarityButton(layout, filterIndex);
            Polarity polarity = filterIndex < 0 ? null : MOD_FILTER_POLARITIES[filterIndex];
            boolean active = upgradePolarityFilter == polarity;
            graphics.fill(chip.x, chip.y, chip.right(), chip.bottom(), active ? SLOT_SELECTED : 0x88101822);
            graphics.renderOutline(chip.x, chip.y, chip.w, chip.h, active ? GOLD : LINE);
            drawScaledCenteredString(graphics, polarity == null ? "ALL"
                            : polarity == Polarity.NONE ? "-" : polaritySymbol(polarity),
                    chip.x + chip.w / 2, chip.y + 4, polarity == null ? TEXT
                            : polarityColor(polarity), 0.48F);
        }
        drawScaledString(graphics, "SLOT " + slotLabel, railX + railW - 42, railY + 7, MUTED, 0.48F);
        List<CompoundTag> mods = availableMods();
        // Mods are laid out in columns of two cards each.
        int columns = (mods.size() + 2 - 1) / 2;
        int visibleColumns = visibleModColumns(layout);
        // Cards fill columns of two. Scrolling stops when the last column reaches the right of the
        // visible columns.
        smoothScrollToMax(Math.max(0, columns - visibleColumns));
        if (mods.isEmpty()) {
            int emptyY = railY + 24;
            renderPerspectivePanel(graphics, new ArsenalScreenLayout.Rect(railX + 10, emptyY, railW - 20, 32), true, SLOT, LINE);
            drawScaledString(graphics, "No inventory mods for this slot", railX + 20, emptyY + 12, MUTED, 0.62F);
            graphics.disableScissor();
            return;
        }
        // Visits the columns from floor(scrollVisual) to that plus the visible count plus 2;
        // availableAt walks the same range.
        int first = Math.max(0, (int) Math.floor(scrollVisual));
        int last = Math.min(columns, first + visibleColumns + 2);
        for (int i = first * 2; i < mods.size() && i < last * 2; i++) {
            CompoundTag available = mods.get(i);
            int col = i / 2;
            int row = i % 2;
            // Each column moves by cell width plus gap per unit of scroll. At scrollVisual 0.5
            // with 58 px cells and a 6 px gap, column 1 sits 32 px from the rail start.
            int x = railX + 10 + (int) Math.round((col - scrollVisual) * (cardW + gap));
            int y = railY + 22 + row * (cardH + 5);
            if (x > railX + railW - 8 || x + cardW < railX + 10) {
                continue;
            }
            // A card is hovered only if the mouse is also inside the inventory panel, so cards
            // scrolled past the panel edge cannot be picked.
            boolean hover = layout.inventoryPanel.contains(mouseX, mouseY) && inside(mouseX, mouseY, x, y, cardW, cardH);
            if (hover) {
                hoverAvailableIndex = i;
            }
            // The card of the inventory mod being carried keeps the selected fill while held.
            boolean used = isHeldInventoryMod(available);
            double inspect = i == inspectedInventoryMod ? inventoryInspectAmount : 0.0;
            // The smoothed inspect amount expands the card by up to 10 px on each side and 7 px
            // top and bottom, and lifts it in z like the slot cards.
            double eased = smootherStep(inspect);
            int liftX = (int) Math.round(10.0 * eased);
            int liftY = (int) Math.round(7.0 * eased);
            int drawX = x - liftX;
            int drawY = y - liftY;
            int drawW = cardW + liftX * 2;
            int drawH = cardH + liftY * 2;
            graphics.pose().pushPose();
            graphics.pose().translate(0.0F, (float) (-2.0 * eased), (float) (eased * 120.0));
            renderPerspectivePanel(graphics, new ArsenalScreenLayout.Rect(drawX, drawY, drawW, drawH), (i & 1) == 0, used ? SLOT_SELECTED : hover ? SLOT_HOVER : SLOT, hover ? GOLD : LINE);
            ModDefinition definition = ArsenalModRegistry.resolve(available);
            ItemStack item = modInventoryStack(available);
            String name = available.getString("name");
            String effect = ArsenalScreenText.modDescription(available);
            renderModCardBody(graphics, drawX, drawY, drawW, drawH, definition, item, name, effect, inspect);
            // A mod with no registry definition takes its polarity from the tag's "polarity" name.
            Polarity markPolarity = definition == null
                    ? Polarity.byName(available.getString("polarity")) : definition.polarity();
            drawScaledString(graphics, polaritySymbol(markPolarity),
                    drawX + 5, drawY + 4, GOLD, 0.62F);
            // The cost is priced against the slot the mod would go into, so the number already
            // includes that slot's polarity effect.
            drawScaledString(graphics, String.valueOf(effectiveModCost(
                    categoryTag(), targetSlot, available, definition)), drawX + drawW - 12, drawY + 4,
                    modCapacityColor(categoryTag(), targetSlot, definition), 0.58F);
            graphics.pose().popPose();
        }
        graphics.disableScissor();
    }

    /**
     * Without a definition, the tag's "cost" is used, floored at 0. Otherwise ArsenalData.modCost
     * computes it from the definition and the mod's level.
     */
    private int modCost(CompoundTag mod, ModDefinition definition) {
        return definition == null ? Math.max(0, mod.getInt("cost")) : ArsenalData.modCost(definition, mod.getInt("level"));
    }

    /**
     * Aura and stance slots use the polarity's auraOrStanceBonus; all other slots use normalDrain.
     * Mods without a definition get the base cost unchanged.
     */
    private int effectiveModCost(CompoundTag tag, int slot, CompoundTag mod, ModDefinition definition) {
        int base = modCost(mod, definition);
        if (definition == null) {
            return base;
        }
        Polarity slotPolarity = ArsenalData.slotPolarity(tag, slot);
        return slot == ArsenalData.AURA_SLOT || slot == ArsenalData.STANCE_SLOT
                ? slotPolarity.auraOrStanceBonus(base, definition.polarity())
                : slotPolarity.normalDrain(base, definition.polarity());
    }

    /**
     * The name comes from the definition's display name, then the tag's "name", then a shortened
     * id.
     */
    private String modCardName(CompoundTag mod, ModDefinition definition) {
        String name = definition == null ? "" : definition.displayName();
        if (name == null || name.isBlank()) {
            name = mod.getString("name");
        }
        return name.isBlank() ? ArsenalScreenText.shortName(mod.getString("id")) : name;
    }

    /**
     * Gold when either side has no polarity or the definition is missing; green on a match or when
     * either side is UNIVERSAL; red on any other pair.
     */
    private int modCapacityColor(CompoundTag tag, int slot, ModDefinition definition) {
        if (definition == null) {
            return GOLD;
        }
        Polarity slotPolarity = ArsenalData.slotPolarity(tag, slot);
        if (slotPolarity == Polarity.NONE || definition.polarity() == Polarity.NONE) {
            return GOLD;
        }
        if (slotPolarity == Polarity.UNIVERSAL || definition.polarity() == Polarity.UNIVERSAL
                || slotPolarity == definition.polarity()) {
            return GREEN;
        }
        return RED;
    }

    private void renderModCardBody(GuiGraphics graphics, int x, int y, int w, int h,
                                   ModDefinition definition, ItemStack item, String name, String effect,
                                   double inspect) {
        // The supplied stack is preferred. Otherwise a rank-0 stack is built from the definition,
        // and with neither an empty outlined box stands in.
        ItemStack iconStack = !item.isEmpty() ? item : definition == null
                ? ItemStack.EMPTY : ArsenalModItem.stack(definition, 0);
        // The icon fills the card less 10 px in width or 8 px in height, whichever is smaller, and
        // is at least 16 px. A 58×62 card gives min(48, 54) = 48, scaling the 16 px item by 3.
        int iconSize = Math.max(16, Math.min(w - 10, h - 8));
        if (!iconStack.isEmpty()) {
            float zoom = Math.max(1.0F, iconSize / 16.0F);
            graphics.pose().pushPose();
            graphics.pose().translate(x + w / 2.0F - 8.0F * zoom, y + h / 2.0F - 8.0F * zoom, 0.0F);
            graphics.pose().scale(zoom, zoom, 1.0F);
            graphics.renderItem(iconStack, 0, 0);
            graphics.pose().popPose();
        } else {
            int boxX = x + w / 2 - iconSize / 2;
            int boxY = y + h / 2 - iconSize / 2;
            graphics.fill(boxX, boxY, boxX + iconSize, boxY + iconSize, 0xaa172533);
            graphics.renderOutline(boxX, boxY, iconSize, iconSize, LINE);
        }
        graphics.fill(x + 3, y + 3, x + w - 3, y + h - 3, 0x38000000);
        // The title bar sits at the card's vertical middle, or 18 px down, whichever is lower, and
        // moves up 3 px.
        int titleY = y + Math.max(18, h / 2) - 3;
        graphics.fill(x + 3, titleY - 2, x + w - 3, titleY + 8, 0xd0000000);
        drawScaledCenteredString(graphics, ArsenalScreenText.trim(name, charsFor(w - 8, 0.62F)), x + w / 2, titleY, 0xffffffff, 0.62F);
        // The description appears only past an inspect amount of 0.28. It fades in over the
        // remaining 0.72: at 0.64, (0.36 / 0.72) = 0.5, smootherStep gives 0.5, and alpha = 128.
        if (inspect > 0.28 && effect != null && !effect.isBlank()) {
            float textScale = 0.54F;
            // At scale 0.54 the line spacing is max(5, round(4.32)) = 5 px.
            int leading = Math.max(5, Math.round(8.0F * textScale));
            // The " | " separators become spaces, and the text wraps to at most three lines of
            // about charsFor(w - 10) characters.
            List<String> lines = ArsenalScreenText.wrapLines(effect.replace(" | ", " "), charsFor(w - 10, textScale), 3);
            int textY = titleY + 11;
            int alpha = clampInt((int) Math.round(smootherStep((inspect - 0.28) / 0.72) * 255.0), 0, 255);
            // The eased alpha goes into the top byte of the colour, so the backdrop and text fade
            // together.
            graphics.fill(x + 3, textY - 2, x + w - 3, y + h - 3, (alpha << 24) | 0x101820);
            // The loop also stops before a line whose top would fall inside the card's bottom
            // margin.
            for (int i = 0; i < lines.size() && textY + i * leading < y + h - leading; i++) {
                drawScaledCenteredString(graphics, lines.get(i), x + w / 2, textY + i * leading,
                        (alpha << 24) | 0xeef7fb, textScale);
            }
        }
    }

    /**
     * Drawn 8 px right and below the cursor. The polarity symbol shows only when the held mod
     * resolves to a registry definition.
     */
    private void renderHeld(GuiGraphics graphics, int x, int y) {
        if (held == null) {
            return;
        }
        int boxX = x + 8;
        int boxY = y + 8;
        graphics.fill(boxX, boxY, boxX + 136, boxY + 26, 0xee0e141c);
        graphics.renderOutline(boxX, boxY, 136, 26, GOLD);
        ModDefinition definition = ArsenalModRegistry.resolve(heldPayload());
        if (definition != null) {
            graphics.fill(boxX + 5, boxY + 5, boxX + 21, boxY + 21, 0xaa172533);
            graphics.renderOutline(boxX + 5, boxY + 5, 16, 16, GOLD);
            drawScaledCenteredString(graphics, polaritySymbol(definition.polarity()), boxX + 13, boxY + 9,
                    TEXT, 0.58F);
        } else {
            graphics.fill(boxX + 6, boxY + 6, boxX + 20, boxY + 20, 0xaa2e6b80);
            graphics.renderOutline(boxX + 5, boxY + 5, 16, 16, LINE);
        }
        graphics.drawString(font, ArsenalScreenText.trim(held.label, 17), boxX + 26, boxY + 6, TEXT, false);
        graphics.drawString(font, "R" + held.level, boxX + 26, boxY + 17, GOLD, false);
    }

    private void renderUpgradePanel(GuiGraphics graphics, ArsenalScreenLayout.Rect r, int color, int border) {
        // Panels centred in the right half of the screen face right, and the rest face left.
        boolean rightSide = r.x + r.w / 2 >= width / 2;
        renderPerspectivePanel(graphics, r, rightSide, color, border);
    }

    private void renderBackButton(GuiGraphics graphics, int mouseX, int mouseY) {
        // The overview has no back button; Escape or the category buttons leave the other modes.
        if (mode == Mode.OVERVIEW) {
            return;
        }
        ArsenalScreenLayout.Rect back = layout().backButton;
        int x = back.x;
        int y = back.y;
        boolean hover = backButtonAt(mouseX, mouseY);
        renderPerspectivePanel(graphics, back, false, hover ? SLOT_SELECTED : SLOT,
                hover ? GOLD : LINE);
        graphics.drawCenteredString(font, "BACK", x + back.w / 2, y + 6, GOLD);
    }

    private void renderError(GuiGraphics graphics) {
        if (errorMessage.isBlank() || System.currentTimeMillis() >= errorUntil) {
            return;
        }
        // The toast fits the text plus 24 px, but stays within 20 px of the screen width. Text is
        // trimmed at about 6 px per character.
        int errW = Math.min(width - 20, font.width(errorMessage) + 24);
        int errX = (width - errW) / 2;
        int errY = height - 34;
        graphics.fill(errX, errY, errX + errW, errY + 22, 0xee260c12);
        graphics.renderOutline(errX, errY, errW, 22, RED);
        graphics.drawString(font, ArsenalScreenText.trim(errorMessage, Math.max(10, errW / 6)), errX + 12, errY + 8, 0xffffd4d4, false);
    }

    private void renderUpgradeConfirmation(GuiGraphics graphics, int mouseX, int mouseY) {
        if (pendingUpgradeAction.isBlank()) {
            return;
        }
        int modalW = Math.min(280, width - 24);
        int modalH = 86;
        int mx = (width - modalW) / 2;
        int my = (height - modalH) / 2;
        // The flushes and the 400 z offset draw the modal above items rendered earlier in the
        // frame, which sit higher in z than plain fills.
        graphics.flush();
        graphics.pose().pushPose();
        graphics.pose().translate(0.0F, 0.0F, 400.0F);
        graphics.fill(0, 0, width, height, 0x99000000);
        renderPerspectivePanel(graphics, new ArsenalScreenLayout.Rect(mx, my, modalW, modalH), true, 0xf20b111b,
                GOLD);
        // Any action other than "forma" or "capacity_core" is labelled as an exilus unlock.
        String title = "forma".equals(pendingUpgradeAction) ? "APPLY FORMA"
                : "capacity_core".equals(pendingUpgradeAction) ? "INSTALL CAPACITY CORE" : "UNLOCK EXILUS";
        String detail = "forma".equals(pendingUpgradeAction)
                ? "Set " + pendingUpgradePolarity.name() + " polarity and reset rank"
                : "capacity_core".equals(pendingUpgradeAction)
                ? "Consume 1 Capacity Core. This cannot be removed."
                : "Consume one matching Exilus Adapter";
        graphics.drawCenteredString(font, title, mx + modalW / 2, my + 13,
                GOLD);
        graphics.drawCenteredString(font, detail, mx + modalW / 2, my + 32, TEXT);
        ArsenalScreenLayout.Rect confirm = confirmUpgradeButton();
        ArsenalScreenLayout.Rect cancel = cancelUpgradeButton();
        renderPerspectivePanel(graphics, confirm, true, confirm.contains(mouseX, mouseY) ? SLOT_SELECTED : SLOT, GOLD);
        graphics.drawCenteredString(font, "CONFIRM", confirm.x + confirm.w / 2, confirm.y + 6, TEXT);
        renderPerspectivePanel(graphics, cancel, false, cancel.contains(mouseX, mouseY) ? SLOT_HOVER : SLOT, LINE);
        graphics.drawCenteredString(font, "CANCEL", cancel.x + cancel.w / 2, cancel.y + 6, MUTED);
        graphics.flush();
        graphics.pose().popPose();
    }

    /**
     * The geometry must match renderUpgradeConfirmation's modal math. CONFIRM spans 94 to 8 px
     * left of centre, and CANCEL starts 8 px right of centre, leaving a 16 px gap.
     */
    private ArsenalScreenLayout.Rect confirmUpgradeButton() {
        int modalW = Math.min(280, width - 24);
        int mx = (width - modalW) / 2;
        int my = (height - 86) / 2;
        return new ArsenalScreenLayout.Rect(mx + modalW / 2 - 94, my + 56, 86, 20);
    }

    private ArsenalScreenLayout.Rect cancelUpgradeButton() {
        int modalW = Math.min(280, width - 24);
        int mx = (width - modalW) / 2;
        int my = (height - 86) / 2;
        return new ArsenalScreenLayout.Rect(mx + modalW / 2 + 8, my + 56, 86, 20);
    }

    private void renderAdditionalOverlay(GuiGraphics graphics, int mouseX, int mouseY) {
        if (!additionalOpen) {
            return;
        }
        ArsenalScreenLayout.Rect modal = additionalModal();
        graphics.fill(0, 0, width, height, 0xcc05080d);
        renderPerspectivePanel(graphics, modal, true, 0xff0b111b, GOLD);
        graphics.drawCenteredString(font, "ADDITIONAL", modal.x + modal.w / 2, modal.y + 14, GOLD);
        // The capacity core button is disabled once a core is installed. Forma is enabled with any
        // owned forma; rank is checked only on click.
        renderModalButton(graphics, capacityCoreModalButton(), "CAPACITY CORE", mouseX, mouseY, !ArsenalData.hasPotato(categoryTag()));
        renderModalButton(graphics, formaModalButton(), "INSTALL FORMA", mouseX, mouseY, categoryTag().getInt("ownedForma") > 0);
        ArsenalScreenLayout.Rect close = additionalCloseButton();
        renderPerspectivePanel(graphics, close, false, close.contains(mouseX, mouseY) ? SLOT_HOVER : SLOT, LINE);
        graphics.drawCenteredString(font, "CLOSE", close.x + close.w / 2, close.y + 6, MUTED);
    }

    private void renderModalButton(GuiGraphics graphics, ArsenalScreenLayout.Rect button, String label, int mouseX, int mouseY, boolean enabled) {
        boolean hover = enabled && button.contains(mouseX, mouseY);
        renderPerspectivePanel(graphics, button, true, enabled ? (hover ? SLOT_SELECTED : SLOT) : 0x66111820, hover ? GOLD : LINE);
        graphics.drawCenteredString(font, label, button.x + button.w / 2, button.y + 10, enabled ? TEXT : MUTED);
    }

    private void renderPolarityDropdown(GuiGraphics graphics, int mouseX, int mouseY) {
        if (formaSlot == NO_SLOT) {
            return;
        }
        // Eased here in render, so the 32% step is per frame; it snaps once within 0.01.
        polarityScrollVisual += (polarityScrollTarget - polarityScrollVisual) * 0.32;
        if (Math.abs(polarityScrollVisual - polarityScrollTarget) < 0.01) {
            polarityScrollVisual = polarityScrollTarget;
        }
        ArsenalScreenLayout.Rect dropdown = polarityDropdownRect();
        graphics.fill(dropdown.x, dropdown.y, dropdown.right(), dropdown.bottom(), 0xff0b111b);
        graphics.renderOutline(dropdown.x, dropdown.y, dropdown.w, dropdown.h, GOLD);
        graphics.enableScissor(dropdown.x + 1, dropdown.y + 1, dropdown.right() - 1, dropdown.bottom() - 1);
        int first = Math.max(0, (int) Math.floor(polarityScrollVisual));
        // Up to six 18 px rows from floor(polarityScrollVisual) are drawn; the inner scissor trims
        // those straddling the edge.
        for (int i = first; i < FORMA_POLARITIES.length && i < first + 6; i++) {
            int y = dropdown.y + 4 + (int) Math.round((i - polarityScrollVisual) * 18.0);
            if (y + 17 <= dropdown.y || y >= dropdown.bottom()) {
                continue;
            }
            ArsenalScreenLayout.Rect option = new ArsenalScreenLayout.Rect(dropdown.x + 4, y, dropdown.w - 8, 17);
            boolean hover = option.contains(mouseX, mouseY);
            graphics.fill(option.x, option.y, option.right(), option.bottom(), hover ? SLOT_SELECTED : SLOT);
            graphics.renderOutline(option.x, option.y, option.w, option.h, hover ? GOLD : LINE);
            Polarity polarity = FORMA_POLARITIES[i];
            String label = polarity == Polarity.NONE ? "NONE" : polarity.name();
            graphics.drawString(font, label, option.x + 6, option.y + 5, TEXT, false);
            graphics.drawString(font, polaritySymbol(polarity), option.right() - 14, option.y + 5, GOLD, false);
        }
        graphics.disableScissor();
    }

    private void renderFormaCursor(GuiGraphics g, int mouseX, int mouseY) {
        // The forma icon follows the cursor both while a slot is awaited and while the dropdown is
        // open.
        if (!formaPlacement && formaSlot == NO_SLOT) {
            return;
        }
        g.renderItem(new ItemStack(ArsenalRegistries.FORMA.get()), mouseX + 10, mouseY + 8);
        drawScaledString(g, "FORMA", mouseX + 28, mouseY + 13, GOLD, 0.62F);
    }

    private ArsenalScreenLayout.Rect additionalModal() {
        // Centred modal up to 330 px wide, but always 14 px clear of each side; its three buttons
        // are placed from its rectangle.
        int w = Math.min(330, this.width - 28);
        int h = 142;
        return new ArsenalScreenLayout.Rect((this.width - w) / 2, (this.height - h) / 2, w, h);
    }

    private ArsenalScreenLayout.Rect capacityCoreModalButton() {
        ArsenalScreenLayout.Rect m = additionalModal();
        return new ArsenalScreenLayout.Rect(m.x + 18, m.y + 42, m.w - 36, 30);
    }

    private ArsenalScreenLayout.Rect formaModalButton() {
        ArsenalScreenLayout.Rect m = additionalModal();
        return new ArsenalScreenLayout.Rect(m.x + 18, m.y + 78, m.w - 36, 30);
    }

    private ArsenalScreenLayout.Rect additionalCloseButton() {
        ArsenalScreenLayout.Rect m = additionalModal();
        return new ArsenalScreenLayout.Rect(m.x + m.w / 2 - 38, m.bottom() - 25, 76, 18);
    }

    private ArsenalScreenLayout.Rect polarityDropdownRect() {
        ArsenalScreenLayout.Rect slot = slotRect(layout(), formaSlot);
        int w = 142;
        int h = 112;
        // The dropdown opens 6 px right of the chosen slot, pulled left to stay 8 px from the
        // edge. Its top is clamped between 38 and height - 120. Without a slot rectangle it is
        // centred.
        int x = slot == null ? (this.width - w) / 2 : Math.min(this.width - w - 8, slot.right() + 6);
        int y = slot == null ? (this.height - h) / 2 : clampInt(slot.y, 38, Math.max(38, this.height - h - 8));
        return new ArsenalScreenLayout.Rect(Math.max(8, x), y, w, h);
    }

    /**
     * Must repeat renderPolarityDropdown's row math exactly, including the same first index and
     * six-row limit, so a click lands on the row that was drawn.
     */
    private Polarity polarityAt(double mouseX, double mouseY) {
        ArsenalScreenLayout.Rect panel = polarityDropdownRect();
        if (!panel.contains(mouseX, mouseY)) {
            return null;
        }
        int first = Math.max(0, (int) Math.floor(polarityScrollVisual));
        for (int i = first; i < FORMA_POLARITIES.length && i < first + 6; i++) {
            int y = panel.y + 4 + (int) Math.round((i - polarityScrollVisual) * 18);
            ArsenalScreenLayout.Rect item = new ArsenalScreenLayout.Rect(panel.x + 4, y, panel.w - 8, 17);
            if (item.contains(mouseX, mouseY)) {
                return FORMA_POLARITIES[i];
            }
        }
        return null;
    }

    /**
     * The slots that can take forma. FRAME adds the aura slot and MELEE the stance slot; all
     * include normal slots 0–7 and exilus.
     */
    private int[] formaSlots() {
        if (category == ArsenalCategory.FRAME) {
            return new int[]{ArsenalData.AURA_SLOT, 0, 1, 2, 3, 4, 5, 6, 7, ArsenalData.EXILUS_SLOT};
        }
        if (category == ArsenalCategory.MELEE) {
            return new int[]{ArsenalData.STANCE_SLOT, 0, 1, 2, 3, 4, 5, 6, 7, ArsenalData.EXILUS_SLOT};
        }
        return new int[]{0, 1, 2, 3, 4, 5, 6, 7, ArsenalData.EXILUS_SLOT};
    }

    private boolean eligibleFormaSlot(int slot) {
        // Forma needs a mod slot of this category at ArsenalData.MAX_RANK. The exilus slot also
        // needs to be unlocked.
        return isModSlot(slot) && ArsenalData.rank(categoryTag()) >= ArsenalData.MAX_RANK && (slot != ArsenalData.EXILUS_SLOT || ArsenalData.exilusUnlocked(categoryTag()));
    }

    /**
     * Leaves both forma steps and resets the dropdown scroll, so the next dropdown opens at its
     * first row.
     */
    private void cancelForma() {
        formaPlacement = false;
        formaSlot = NO_SLOT;
        polarityScrollTarget = 0;
        polarityScrollVisual = 0;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Buttons the router rejects are still reported as handled, so no click ever falls through
        // to Screen.
        if (!ArsenalScreenInputRouter.acceptsButton(button)) {
            return true;
        }
        ArsenalScreenLayout.Layout l = layout();
        // An open modal layer takes the click before any mode handling; the router decides which
        // layer that is from the four flags.
        return switch (ArsenalScreenInputRouter.blockingLayer(!pendingUpgradeAction.isBlank(), additionalOpen,
                formaSlot != NO_SLOT, formaPlacement)) {
            case UPGRADE_CONFIRMATION -> handleUpgradeConfirmationClick(mouseX, mouseY, button);
            case ADDITIONAL_MODAL -> handleAdditionalModalClick(mouseX, mouseY, button);
            case POLARITY_PICKER -> handlePolarityPickerClick(mouseX, mouseY, button);
            case FORMA_PLACEMENT -> handleFormaPlacementClick(mouseX, mouseY, button, l);
            default -> {
                // BACK is checked before mode dispatch so it works in every non-overview mode.
                if (button == 0 && mode != Mode.OVERVIEW && backButtonAt(mouseX, mouseY)) {
                    playSoftClick();
                    selectCategory(category, Mode.OVERVIEW);
                    yield true;
                }
                if (mode == Mode.PICKER && button == 0) {
                    ArsenalScreenModels.WeaponChoice choice = weaponAt(mouseX, mouseY, l);
                    if (choice != null) {
                        // Marks the request so that the sync() which answers it returns the screen
                        // to the overview.
                        pendingWeaponSelect = true;
                        ArsenalClient.selectWeapon(new SelectArsenalWeaponPacket(stationPos, category.name(), choice.slot));
                        yield true;
                    }
                }
                yield switch (mode) {
                    case OVERVIEW -> handleOverviewClick(mouseX, mouseY, button);
                    // Picker clicks outside the weapon cards are swallowed.
                    case PICKER -> true;
                    case UPGRADE -> handleUpgradeClick(mouseX, mouseY, button, l);
                    case FOUNDRY -> handleFoundryClick(mouseX, mouseY, button);
                    case INVENTORY -> handleInventoryClick(mouseX, mouseY, button);
                };
            }
        };
    }

    private boolean handleUpgradeConfirmationClick(double mouseX, double mouseY, int button) {
        if (button == 0 && confirmUpgradeButton().contains(mouseX, mouseY)) {
            // A capacity core goes through ApplyPotatoPacket. Forma and exilus unlock go through
            // ArsenalUpgradePacket with the pending slot and polarity name. The pending action is
            // cleared at once, without waiting for a reply.
            if ("capacity_core".equals(pendingUpgradeAction)) {
                ArsenalClient.applyPotato(new ApplyPotatoPacket(stationPos, category.name()));
            } else {
                ArsenalClient.applyUpgrade(new ArsenalUpgradePacket(stationPos, category.name(), pendingUpgradeAction, pendingUpgradeSlot, pendingUpgradePolarity.name()));
            }
            pendingUpgradeAction = "";
            return true;
        }
        if (button == 0 && cancelUpgradeButton().contains(mouseX, mouseY)) {
            pendingUpgradeAction = "";
        }
        // Clicks anywhere else while the confirmation is up are absorbed, and the modal stays
        // open.
        return true;
    }

    private boolean handleAdditionalModalClick(double mouseX, double mouseY, int button) {
        // A right click anywhere closes the modal, as does a click on CLOSE.
        if (button == 1 || additionalCloseButton().contains(mouseX, mouseY)) {
            additionalOpen = false;
            return true;
        }
        if (button == 0 && capacityCoreModalButton().contains(mouseX, mouseY)) {
            if (ArsenalData.hasPotato(categoryTag())) {
                error("Capacity Core already installed.");
            } else {
                // Closing the modal after setting the pending action makes the confirmation the
                // next layer shown.
                pendingUpgradeAction = "capacity_core";
                pendingUpgradeSlot = ArsenalData.CORE_SLOT;
                pendingUpgradePolarity = Polarity.NONE;
                additionalOpen = false;
            }
            return true;
        }
        if (button == 0 && formaModalButton().contains(mouseX, mouseY)) {
            // Forma is checked in two steps: owned count first, then rank, each with its own
            // error. Passing both starts slot selection.
            if (categoryTag().getInt("ownedForma") <= 0) {
                error("Requires Forma.");
            } else if (ArsenalData.rank(categoryTag()) < ArsenalData.MAX_RANK) {
                error("Forma requires rank 30.");
            } else {
                additionalOpen = false;
                formaPlacement = true;
            }
        }
        return true;
    }

    private boolean handlePolarityPickerClick(double mouseX, double mouseY, int button) {
        // A right click leaves the forma flow entirely rather than stepping back to slot
        // selection.
        if (button == 1) {
            cancelForma();
            return true;
        }
        Polarity polarity = polarityAt(mouseX, mouseY);
        // Picking a polarity ends both forma steps and queues a "forma" confirmation carrying the
        // chosen slot and polarity.
        if (button == 0 && polarity != null) {
            pendingUpgradeAction = "forma";
            pendingUpgradeSlot = formaSlot;
            pendingUpgradePolarity = polarity;
            formaPlacement = false;
            formaSlot = NO_SLOT;
        }
        return true;
    }

    private boolean handleFormaPlacementClick(double mouseX, double mouseY, int button, ArsenalScreenLayout.Layout l) {
        if (button == 1) {
            cancelForma();
            return true;
        }
        int slot = slotAt(mouseX, mouseY, l);
        // Ineligible slots are ignored, so placement continues until a valid slot is clicked or
        // the flow is cancelled.
        if (button == 0 && slot != NO_SLOT && eligibleFormaSlot(slot)) {
            formaSlot = slot;
            polarityScrollTarget = 0;
            polarityScrollVisual = 0;
        }
        return true;
    }

    private boolean handleFoundryClick(double mouseX, double mouseY, int button) {
        if (button == 0) {
            // The recipe action is looked up at the current visual scroll and sent as an
            // ArsenalUpgradePacket under FRAME, with slot -1 and polarity "NONE".
            String recipe = ArsenalFoundryPanel.recipeAt(state.getCompound("foundry"), this.width, foundryScrollVisual, mouseX, mouseY);
            if (!recipe.isBlank()) {
                ArsenalClient.applyUpgrade(new ArsenalUpgradePacket(stationPos, ArsenalCategory.FRAME.name(), recipe, -1, "NONE"));
            }
        }
        return true;
    }

    /**
     * Hits are tested in order: search box, filter buttons, deposit, then the item card.
     */
    private boolean handleInventoryClick(double mouseX, double mouseY, int button) {
        if (button != 0) {
            return true;
        }
        ArsenalScreenLayout.Rect search = ArsenalInventoryPanel.searchBox(this.width);
        if (search.contains(mouseX, mouseY)) {
            inventorySearchFocused = true;
            upgradeSearchFocused = false;
            return true;
        }
        // A left click anywhere but the search box removes its focus.
        inventorySearchFocused = false;
        for (int i = 0; i < ArsenalInventoryPanel.Filter.values().length; i++) {
            if (ArsenalInventoryPanel.filterButton(this.width, i).contains(mouseX, mouseY)) {
                inventoryFilter = ArsenalInventoryPanel.Filter.values()[i];
                // Switching filter resets the shared scroll pair to the top.
                foundryScrollTarget = 0;
                foundryScrollVisual = 0;
                return true;
            }
        }
        if (ArsenalInventoryPanel.depositButton(this.width).contains(mouseX, mouseY)) {
            if (canDepositHeldItem()) {
                // Deposits from the hotbar slot that was selected before the screen changed it,
                // since the live selection may be a preview.
                ArsenalClient.manageInventory(new InventoryActionPacket(stationPos, "deposit", previousSelectedSlot, 0));
            }
            return true;
        }
        ArsenalScreenModels.InventoryEntry item = inventoryEntryAt(mouseX, mouseY);
        if (item == null) {
            return true;
        }
        ArsenalScreenLayout.Rect card = ArsenalInventoryPanel.card(this.width, foundryScrollVisual, item.index);
        ModDefinition definition = ArsenalModItem.definition(item.stack);
        // Items without a mod definition have only the TAKE area, 78 px in from the card's right
        // edge. It withdraws the whole stack.
        if (definition == null) {
            if (inside(mouseX, mouseY, card.right() - 78, card.y + 6, 68, 46)) {
                ArsenalClient.manageInventory(new InventoryActionPacket(stationPos, "withdraw", item.slot, item.stack.getCount()));
            }
            return true;
        }
        // Shift-click on a mod card withdraws it whole, before any button test.
        if (Screen.hasShiftDown()) {
            ArsenalClient.manageInventory(new InventoryActionPacket(stationPos, "withdraw", item.slot, item.stack.getCount()));
            return true;
        }
        RivenMod riven = RivenModItem.riven(item.stack);
        int rank = ArsenalModItem.rank(item.stack);
        String action = "";
        // UPGRADE applies only below max rank, and for rivens only in the UNVEILED state.
        if (ArsenalInventoryPanel.primaryButton(card).contains(mouseX, mouseY)
                && rank < definition.maxRank()
                && (riven == null || riven.state() == RivenState.UNVEILED)) {
            action = "upgrade";
        }
        // Tested after the primary button, so where both contain the point the keep/accept action
        // replaces "upgrade".
        if (riven != null && riven.pendingRoll() != null) {
            if (ArsenalInventoryPanel.splitLeftButton(card).contains(mouseX, mouseY)) {
                action = "riven_keep";
            }
            if (ArsenalInventoryPanel.splitRightButton(card).contains(mouseX, mouseY)) {
                action = "riven_accept";
            }
        } else if (riven != null && riven.state() == RivenState.UNVEILED
                && ArsenalInventoryPanel.secondaryButton(card).contains(mouseX, mouseY)) {
            action = "riven_cycle";
        } else if (riven == null && ArsenalInventoryPanel.secondaryButton(card).contains(mouseX, mouseY)) {
            action = "dissolve";
        }
        if (!action.isBlank()) {
            ArsenalClient.manageMod(new ManageModPacket(stationPos, action, item.slot));
        }
        return true;
    }

    private boolean handleUpgradeClick(double mouseX, double mouseY, int button, ArsenalScreenLayout.Layout l) {
        // Hits are tested in order: search box, polarity chips, ADDITIONAL, CLEAR, slot remove
        // corner, slots, rail cards, then empty space.
        if (button == 0 && upgradeSearchBox(l).contains(mouseX, mouseY)) {
            upgradeSearchFocused = true;
            inventorySearchFocused = false;
            return true;
        }
        if (button == 0) {
            for (int filterIndex = -1; filterIndex < MOD_FILTER_POLARITIES.length; filterIndex++) {
                if (upgradePolarityButton(l, filterIndex).contains(mouseX, mouseY)) {
                    // Choosing a chip resets the rail scroll, since the filtered list may be much
                    // shorter.
                    upgradePolarityFilter = filterIndex < 0 ? null : MOD_FILTER_POLARITIES[filterIndex];
                    scrollTarget = 0;
                    scrollVisual = 0;
                    return true;
                }
            }
            upgradeSearchFocused = false;
        }
        // Opening ADDITIONAL drops any held mod so it cannot be placed behind the modal.
        if (button == 0 && l.coreButton.contains(mouseX, mouseY)) {
            additionalOpen = true;
            held = null;
            return true;
        }
        if (button == 0 && clearModsButtonAt(mouseX, mouseY, l)) {
            playSoftClick();
            if (!hasInstalledMods()) {
                error("No installed mods.");
            } else {
                // Sends one removal per occupied slot. The slots empty on screen only after the
                // server syncs.
                clearInstalledMods();
            }
            held = null;
            return true;
        }
        // The 10×10 corner of an occupied slot removes its mod. It is tested before slotAt so the
        // corner beats a plain slot click.
        int removeSlot = removeButtonSlotAt(mouseX, mouseY, l);
        if (button == 0 && removeSlot != NO_SLOT) {
            CompoundTag mod = ArsenalData.modAt(categoryTag(), removeSlot);
            if (!mod.isEmpty()) {
                sendAction(removeSlot, -1, -1, mod.getString("id"), mod.getInt("level"));
                held = null;
            }
            return true;
        }
        int slot = slotAt(mouseX, mouseY, l);
        if (slot != NO_SLOT) {
            return clickSlot(slot, button);
        }
        CompoundTag available = availableAt(mouseX, mouseY, l);
        if (!available.isEmpty() && button == 0) {
            // Shift-click installs straight into the first slot quickInstallSlot finds, and
            // selects that slot.
            if (Screen.hasShiftDown()) {
                int installSlot = quickInstallSlot(available);
                if (installSlot == NO_SLOT) {
                    error("No empty compatible slot.");
                    return true;
                }
                selectedSlot = installSlot;
                sendAction(-1, installSlot, available.getInt("inventorySlot"), available.getString("id"), available.getInt("level"));
                held = null;
                return true;
            }
            // A plain click picks up an inventory mod, which a later slot click or release then
            // places.
            held = ArsenalScreenModels.HeldMod.inventory(available.getInt("inventorySlot"), available.getString("id"), available.getInt("level"), available.getString("name"));
            return true;
        }
        // A left click on empty space drops a held mod.
        if (button == 0) {
            held = null;
        }
        return true;
    }

    private void selectCategory(ArsenalCategory newCategory, Mode newMode) {
        category = newCategory;
        overviewDisplayCategory = newCategory;
        mode = newMode;
        // The 3D flags are set here so the view switches this frame rather than on the next tick.
        // PICKER, FOUNDRY and INVENTORY leave them for tick to update.
        if (newMode == Mode.UPGRADE) {
            ArsenalOverview3DState.overviewActive = false;
            ArsenalOverview3DState.upgradeActive = true;
        } else if (newMode == Mode.OVERVIEW) {
            ArsenalOverview3DState.overviewActive = true;
            ArsenalOverview3DState.upgradeActive = false;
        }
        // Resets the slot, scrolls, held mod, ADDITIONAL modal and forma flow, so no state from
        // the old category carries over.
        selectedSlot = 0;
        resetScroll();
        held = null;
        additionalOpen = false;
        cancelForma();
    }

    // Plays the UI click sound via reflection; any failure is silently ignored.
    private void playSoftClick() {
        try {
            Minecraft client = this.minecraft == null ? Minecraft.getInstance() : this.minecraft;
            if (client == null) {
                return;
            }
            // Plays through the first public one-argument play method that accepts the created
            // sound instance.
            Object soundManager = client.getClass().getMethod("getSoundManager").invoke(client);
            Object soundEvent = Class.forName("net.minecraft.sounds.SoundEvents").getField("UI_BUTTON_CLICK").get(null);
            Object clickSound = createClickSound(soundEvent);
            if (clickSound == null || soundManager == null) {
                return;
            }
            for (Method playMethod : soundManager.getClass().getMethods()) {
                if (!"play".equals(playMethod.getName())
                        || playMethod.getParameterCount() != 1
                        || !playMethod.getParameterTypes()[0].isInstance(clickSound)) {
                    continue;
                }
                playMethod.invoke(soundManager, clickSound);
                return;
            }
        } catch (ReflectiveOperationException | RuntimeException ignored) {
        }
    }

    /**
     * Looks for a SimpleSoundInstance.forUI taking the sound event plus one or two floats. 1.35 is
     * passed as the first float and 0.18 as the second. Returns null if no overload accepts the
     * argument.
     */
    private Object createClickSound(Object soundEvent) {
        try {
            Class<?> soundInstanceClass = Class.forName("net.minecraft.client.resources.sounds.SimpleSoundInstance");
            for (Method forUiMethod : soundInstanceClass.getMethods()) {
                if (!"forUI".equals(forUiMethod.getName())) {
                    continue;
                }
                Class<?>[] paramTypes = forUiMethod.getParameterTypes();
                if ((paramTypes.length == 2 || paramTypes.length == 3)
                        && paramTypes[1] == float.class
                        && (paramTypes.length != 3 || paramTypes[2] == float.class)) {
                    Object argument = soundEventArgument(soundEvent, paramTypes[0]);
                    if (argument == null) {
                        continue;
                    }
                    try {
                        return paramTypes.length == 2
                                ? forUiMethod.invoke(null, argument, 1.35F)
                                : forUiMethod.invoke(null, argument, 1.35F, 0.18F);
                    } catch (ReflectiveOperationException | RuntimeException ignored) {
                    }
                }
            }
        } catch (ReflectiveOperationException | RuntimeException ignored) {
        }
        return null;
    }

    /**
     * Returns the value unchanged when it already has the expected type. Otherwise it tries to
     * unwrap it through a no-argument value() method, and gives null on any failure.
     */
    private Object soundEventArgument(Object value, Class<?> expected) {
        if (value == null) {
            return null;
        }
        if (expected.isInstance(value)) {
            return value;
        }
        try {
            Object resolved = value.getClass().getMethod("value").invoke(value);
            return expected.isInstance(resolved) ? resolved : null;
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            return null;
        }
    }

    private Mode modeForCategoryClick(ArsenalCategory targetCategory) {
        // Weapon categories open the picker; the rest stay in the overview.
        return isWeaponCategory(targetCategory) ? Mode.PICKER : Mode.OVERVIEW;
    }

    private boolean clickSlot(int slot, int button) {
        if (!isModSlot(slot)) {
            return true;
        }
        selectedSlot = slot;
        CompoundTag mod = ArsenalData.modAt(categoryTag(), slot);
        // A locked exilus slot takes no mod. A left click queues the unlock confirmation instead.
        if (slot == ArsenalData.EXILUS_SLOT && !ArsenalData.exilusUnlocked(categoryTag())) {
            if (button == 0) {
                pendingUpgradeAction = "unlock_exilus";
                pendingUpgradeSlot = slot;
                pendingUpgradePolarity = Polarity.NONE;
            }
            return true;
        }
        // Right-click, or shift-left-click, on an occupied slot sends a removal using the
        // installed mod's id and level.
        if (button == 1) {
            if (!mod.isEmpty()) {
                sendAction(slot, -1, -1, mod.getString("id"), mod.getInt("level"));
                held = null;
            }
            return true;
        }
        if (hasShiftDown() && !mod.isEmpty()) {
            sendAction(slot, -1, -1, mod.getString("id"), mod.getInt("level"));
            held = null;
            return true;
        }
        if (held != null) {
            // Clicking the slot the mod came from just puts it down.
            if (held.sourceSlot == slot) {
                held = null;
                return true;
            }
            // Sends the held mod's source slot, or -1 for one from the inventory, along with its
            // inventory slot, to install or move it into the clicked slot.
            sendAction(held.sourceSlot, slot, held.inventorySlot, held.modId, held.level);
            held = null;
            return true;
        }
        // With nothing held, clicking an occupied slot picks its mod up.
        if (!mod.isEmpty()) {
            held = ArsenalScreenModels.HeldMod.installed(slot, mod.getString("id"), mod.getInt("level"),
                    ArsenalScreenText.shortName(mod.getString("id")));
        }
        return true;
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Completes a drag. Releasing an installed mod over the rail sends a removal, and
        // releasing over a mod slot installs or moves it there.
        if (mode == Mode.UPGRADE && button == 0 && held != null) {
            if (held.sourceSlot >= 0 && modRailAt(mouseX, mouseY)) {
                sendAction(held.sourceSlot, -1, -1, held.modId, held.level);
                held = null;
                return true;
            }
            int slot = slotAt(mouseX, mouseY, layout());
            if (isModSlot(slot)) {
                selectedSlot = slot;
                sendAction(held.sourceSlot, slot, held.inventorySlot, held.modId, held.level);
                held = null;
            }
            return true;
        }
        return true;
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Shift-drag in the overview turns the model. Every drag is consumed.
        if (mode == Mode.OVERVIEW && hasShiftDown()) {
            rotateArsenalCamera(dragX);
            return true;
        }
        return true;
    }

    @Override
    public void mouseMoved(double mouseX, double mouseY) {
        // Shift while moving turns the model by the horizontal mouse delta. The position is
        // recorded afterwards so the next delta is measured from here.
        if (mode == Mode.OVERVIEW && hasShiftDown() && hasLastMouse) {
            rotateArsenalCamera(mouseX - lastMouseX);
        }
        lastMouseX = mouseX;
        lastMouseY = mouseY;
        hasLastMouse = true;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (formaSlot != NO_SLOT) {
            // With eight polarities the maximum is 3. Each notch moves the target by 0.65;
            // scrolling down (scrollY -1) from 0 gives 0.65.
            polarityScrollTarget = clamp(polarityScrollTarget - scrollY * 0.65, 0,
                    Math.max(0, FORMA_POLARITIES.length - 5));
            return true;
        }
        // The modal layers swallow scrolling.
        if (additionalOpen || formaPlacement) {
            return true;
        }
        if (mode == Mode.OVERVIEW) {
            ArsenalOverview3DRenderer.PanelCoordinates statsPoint =
                    minecraft == null
                            ? null
                            : ArsenalOverview3DRenderer.screenToRightPanel(
                            minecraft,
                            width,
                            height,
                            mouseX,
                            mouseY
                    );
            // Over the overview's stats area the wheel scrolls the stats; anywhere else it turns
            // the model.
            if (ArsenalOverview3DRenderer.isStatsArea(statsPoint)) {
                ArsenalOverview3DState.scrollStats(scrollY);
            } else {
                rotateArsenalCamera(scrollY);
            }
            return true;
        }
        if (mode == Mode.FOUNDRY) {
            // The foundry and inventory share foundryScrollTarget but move 0.55 and 0.65 per
            // notch, with separate maximums.
            foundryScrollTarget = clamp(
                    foundryScrollTarget - scrollY * 0.55,
                    0,
                    foundryMaxScroll()
            );
            return true;
        }
        if (mode == Mode.INVENTORY) {
            foundryScrollTarget = clamp(
                    foundryScrollTarget - scrollY * 0.65,
                    0,
                    inventoryMaxScroll()
            );
            return true;
        }
        if (mode == Mode.PICKER && isWeaponCategory(category)) {
            int rows = pickerRows();
            int lineCount = (weaponChoices().size() + WEAPON_COLUMNS - 1) / WEAPON_COLUMNS;
            scrollTarget = clamp(scrollTarget - scrollY * 0.55, 0, Math.max(0, lineCount - rows));
            return true;
        }
        // In UPGRADE the wheel scrolls whichever area is under it: stats (0.75 per notch) or the
        // mod rail (0.55).
        if (mode == Mode.UPGRADE) {
            ArsenalScreenLayout.Layout current = layout();
            if (inside(mouseX, mouseY, current.upgradeStatsX, current.upgradeStatsY,
                    current.upgradeStatsW, current.upgradeStatsH)) {
                statsScrollTarget = clamp(statsScrollTarget - scrollY * 0.75, 0, upgradeStatsMaxScroll());
            } else if (current.inventoryPanel.contains(mouseX, mouseY)) {
                int columns = (availableMods().size() + 2 - 1) / 2;
                scrollTarget = clamp(scrollTarget - scrollY * 0.55, 0, Math.max(0, columns - visibleModColumns(current)));
            }
        }
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Without a focused search box, only Escape acts. It unwinds one layer at a time:
        // confirmation, ADDITIONAL, forma, mode, and finally super.keyPressed, which closes the
        // screen. Every other key is swallowed.
        if (!inventorySearchFocused && !upgradeSearchFocused) {
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
                if (!pendingUpgradeAction.isBlank()) {
                    pendingUpgradeAction = "";
                    return true;
                }
                if (additionalOpen) {
                    additionalOpen = false;
                    return true;
                }
                if (formaPlacement || formaSlot != NO_SLOT) {
                    cancelForma();
                    return true;
                }
                if (mode != Mode.OVERVIEW) {
                    selectCategory(category, Mode.OVERVIEW);
                    return true;
                }
                return super.keyPressed(keyCode, scanCode, modifiers);
            }
            return true;
        }
        // With a search box focused, Escape or Enter only removes focus, so Escape does not close
        // the screen while typing.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE || keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
            inventorySearchFocused = false;
            upgradeSearchFocused = false;
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_BACKSPACE) {
            if (inventorySearchFocused && !inventorySearch.isEmpty()) {
                // offsetByCodePoints removes the last whole code point, so a surrogate pair is
                // deleted as one character.
                inventorySearch = inventorySearch.substring(
                        0,
                        inventorySearch.offsetByCodePoints(inventorySearch.length(), -1)
                );
                foundryScrollTarget = 0;
                foundryScrollVisual = 0;
            } else if (upgradeSearchFocused && !upgradeModSearch.isEmpty()) {
                upgradeModSearch = upgradeModSearch.substring(
                        0,
                        upgradeModSearch.offsetByCodePoints(upgradeModSearch.length(), -1)
                );
                scrollTarget = 0;
                scrollVisual = 0;
            }
        }
        return true;
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        // Control characters are ignored. Each search holds at most 48 chars, and typing resets
        // the list's scroll.
        if ((!inventorySearchFocused && !upgradeSearchFocused) || Character.isISOControl(codePoint)) {
            return true;
        }
        if (inventorySearchFocused && inventorySearch.length() < 48) {
            inventorySearch += codePoint;
            foundryScrollTarget = 0;
            foundryScrollVisual = 0;
        } else if (upgradeSearchFocused && upgradeModSearch.length() < 48) {
            upgradeModSearch += codePoint;
            scrollTarget = 0;
            scrollVisual = 0;
        }
        return true;
    }

    @Override
    public boolean keyReleased(int keyCode, int scanCode, int modifiers) {
        // Key releases are consumed so none reach the game.
        return true;
    }

    /**
     * -1 marks a missing source, target or inventory slot. A removal is (slot, -1, -1), and an
     * install from inventory is (-1, target, inventorySlot). A null id becomes blank.
     */
    private void sendAction(int slot, int targetSlot, int inventorySlot, String modId, int level) {
        ArsenalClient.sendAction(new ArsenalActionPacket(stationPos, category.name(), slot, targetSlot, inventorySlot, modId == null ? "" : modId, level));
    }

    /**
     * Repeats renderCategories' 34 px stepping and depth offset, minus the hover widening.
     */
    private ArsenalCategory categoryAt(double mouseX, double mouseY, ArsenalScreenLayout.Layout layout) {
        int y = categoryStartY(layout);
        for (ArsenalCategory candidate : ArsenalCategory.values()) {
            int depth = categoryDepthOffset(y - layout.leftY, layout.leftHeight);
            if (inside(mouseX, mouseY, layout.leftX + 7 + depth, y, layout.leftWidth - 14, 30)) {
                return candidate;
            }
            y += CATEGORY_GAP;
        }
        return null;
    }

    /**
     * Repeats the "UPG" visibility rule and position from renderCategories.
     */
    private ArsenalCategory upgradeButtonAt(double mouseX, double mouseY, ArsenalScreenLayout.Layout layout) {
        int y = categoryStartY(layout);
        for (ArsenalCategory candidate : ArsenalCategory.values()) {
            int depth = categoryDepthOffset(y - layout.leftY, layout.leftHeight);
            if ((candidate == ArsenalCategory.FRAME || isWeaponCategory(candidate) && hasEquippedItem(candidate))
                    && inside(mouseX, mouseY, upgradeButtonX(layout, depth), y + 7, 32, 15)) {
                return candidate;
            }
            y += CATEGORY_GAP;
        }
        return null;
    }

    private boolean potatoButtonAt(double mouseX, double mouseY, ArsenalScreenLayout.Layout layout) {
        return mode == Mode.UPGRADE && category != ArsenalCategory.ABILITIES && layout.coreButton.contains(mouseX, mouseY);
    }

    private boolean clearModsButtonAt(double mouseX, double mouseY, ArsenalScreenLayout.Layout layout) {
        return mode == Mode.UPGRADE && category != ArsenalCategory.ABILITIES && layout.clearButton.contains(mouseX, mouseY);
    }

    private boolean modRailAt(double mouseX, double mouseY) {
        return layout().inventoryPanel.contains(mouseX, mouseY);
    }

    private boolean upgradeStatsAt(double mouseX, double mouseY) {
        ArsenalScreenLayout.Layout current = layout();
        return mode == Mode.UPGRADE
                && inside(mouseX, mouseY, current.upgradeStatsX, current.upgradeStatsY,
                current.upgradeStatsW, current.upgradeStatsH);
    }

    /**
     * Repeats the compact stats panel in UPGRADE: text begins 36 + 38 + 14 = 88 px below the top.
     * statRowHeight gives 6 px at both 0.52 and 0.62. A 200 px panel leaves 106 px, so 17 rows are
     * visible.
     */
    private double upgradeStatsMaxScroll() {
        CompoundTag calculated = categoryTag().getCompound("calculated");
        ListTag statsList = calculated.getList("stats", Tag.TAG_COMPOUND);
        ListTag previewStats = previewForHover().getList("stats", Tag.TAG_COMPOUND);
        int rowHeight = statRowHeight(0.52F);
        int textTop = upgradeStatsY() + 36 + 38 + 14;
        int available = upgradeStatsY() + upgradeStatsH() - textTop - 6;
        int visibleRows = Math.max(1, available / rowHeight);
        return Math.max(0, ArsenalScreenViewModels.statLines(statsList, previewStats).size() - visibleRows);
    }

    private int removeButtonSlotAt(double mouseX, double mouseY, ArsenalScreenLayout.Layout layout) {
        if (mode != Mode.UPGRADE || category == ArsenalCategory.ABILITIES) {
            return NO_SLOT;
        }
        int slot = slotAt(mouseX, mouseY, layout);
        // Only an occupied mod slot has a remove corner, 12 px in from the right and 2 px down.
        if (isModSlot(slot) && !ArsenalData.modAt(categoryTag(), slot).isEmpty()) {
            ArsenalScreenLayout.Rect rect = slotRect(layout, slot);
            return rect != null && inside(mouseX, mouseY, rect.x + rect.w - 12, rect.y + 2, 10, 10) ? slot : NO_SLOT;
        }
        return NO_SLOT;
    }

    private int slotX(int slot) {
        ArsenalScreenLayout.Rect rect = slotRect(layout(), slot);
        return rect == null ? 0 : rect.x;
    }

    private int slotY(int slot) {
        ArsenalScreenLayout.Rect rect = slotRect(layout(), slot);
        return rect == null ? 0 : rect.y;
    }

    private int slotAt(double mouseX, double mouseY, ArsenalScreenLayout.Layout layout) {
        if (category == ArsenalCategory.ABILITIES) {
            return NO_SLOT;
        }
        // Everything outside the right panel misses. Aura/stance is tested first, then exilus,
        // then normal slots.
        if (!layout.rightPanel.contains(mouseX, mouseY)) {
            return NO_SLOT;
        }
        if ((category == ArsenalCategory.FRAME || category == ArsenalCategory.MELEE)
                && layout.auraSlot != null && layout.auraSlot.contains(mouseX, mouseY)) {
            return category == ArsenalCategory.FRAME ? ArsenalData.AURA_SLOT : ArsenalData.STANCE_SLOT;
        }
        if (layout.exilusSlot != null && layout.exilusSlot.contains(mouseX, mouseY)) {
            return ArsenalData.EXILUS_SLOT;
        }
        for (int i = 0; i < ArsenalData.NORMAL_SLOT_COUNT; i++) {
            if (layout.modSlots[i].contains(mouseX, mouseY)) {
                return i;
            }
        }
        return NO_SLOT;
    }

    /**
     * Aura (FRAME) and stance (MELEE) share the auraSlot rectangle. Returns null for any index
     * with no rectangle.
     */
    private ArsenalScreenLayout.Rect slotRect(ArsenalScreenLayout.Layout layout, int slot) {
        if (category == ArsenalCategory.FRAME && slot == ArsenalData.AURA_SLOT) return layout.auraSlot;
        if (category == ArsenalCategory.MELEE && slot == ArsenalData.STANCE_SLOT) return layout.auraSlot;
        if (slot == ArsenalData.EXILUS_SLOT) return layout.exilusSlot;
        return slot >= 0 && slot < layout.modSlots.length ? layout.modSlots[slot] : null;
    }

    private int normalSlotGridX(ArsenalScreenLayout.Layout layout) {
        return layout.slotGrid.x;
    }

    /**
     * The columns that fit in the rail after 20 px of padding, counting one gap per cell, and at
     * least one. A 300 px rail with 58 px cells and 6 px gaps gives (300 - 20 + 6) / 64 = 4.
     */
    private int visibleModColumns(ArsenalScreenLayout.Layout layout) {
        return Math.max(1, (layout.modRailW - 20 + layout.modCellGap)
                / Math.max(1, layout.modCellW + layout.modCellGap));
    }

    /**
     * Repeats renderCompatibleMods' column range, position and visibility test, so a click finds
     * the card drawn under it. Returns an empty tag on a miss.
     */
    private CompoundTag availableAt(double mouseX, double mouseY, ArsenalScreenLayout.Layout layout) {
        int railX = layout.modRailX;
        int railY = layout.modRailY;
        int railW = layout.modRailW;
        int cellW = layout.modCellW;
        int cellH = layout.modCellH;
        int cellGap = layout.modCellGap;
        List<CompoundTag> mods = availableMods();
        if (!layout.inventoryPanel.contains(mouseX, mouseY)) {
            return new CompoundTag();
        }
        int columns = (mods.size() + 2 - 1) / 2;
        int startColumn = Math.max(0, (int) Math.floor(scrollVisual));
        int endColumn = Math.min(columns, startColumn + visibleModColumns(layout) + 2);
        for (int i = startColumn * 2; i < mods.size() && i < endColumn * 2; i++) {
            int column = i / 2;
            int row = i % 2;
            int x = railX + 10 + (int) Math.round((column - scrollVisual) * (cellW + cellGap));
            int y = railY + 22 + row * (cellH + 5);
            if (x <= railX + railW - 8 && x + cellW >= railX + 10
                    && inside(mouseX, mouseY, x, y, cellW, cellH)) {
                return mods.get(i);
            }
        }
        return new CompoundTag();
    }

    /**
     * Tries the selected slot first if it is empty and fits. Next come aura or stance for FRAME or
     * MELEE, then an unlocked empty exilus, then the first empty fitting normal slot.
     */
    private int quickInstallSlot(CompoundTag mod) {
        if (isModSlot(selectedSlot) && ArsenalData.modAt(categoryTag(), selectedSlot).isEmpty()
                && validForSlot(mod, selectedSlot)) {
            return selectedSlot;
        }
        if (category == ArsenalCategory.FRAME && validForSlot(mod, ArsenalData.AURA_SLOT)
                && ArsenalData.modAt(categoryTag(), ArsenalData.AURA_SLOT).isEmpty()) return ArsenalData.AURA_SLOT;
        if (category == ArsenalCategory.MELEE && validForSlot(mod, ArsenalData.STANCE_SLOT)
                && ArsenalData.modAt(categoryTag(), ArsenalData.STANCE_SLOT).isEmpty()) return ArsenalData.STANCE_SLOT;
        if (validForSlot(mod, ArsenalData.EXILUS_SLOT) && ArsenalData.exilusUnlocked(categoryTag())
                && ArsenalData.modAt(categoryTag(), ArsenalData.EXILUS_SLOT).isEmpty()) return ArsenalData.EXILUS_SLOT;
        for (int i = 0; i < ArsenalData.NORMAL_SLOT_COUNT; i++) {
            if (validForSlot(mod, i) && ArsenalData.modAt(categoryTag(), i).isEmpty()) {
                return i;
            }
        }
        return NO_SLOT;
    }

    /**
     * Only sends requests; the state tag is not edited here.
     */
    private void clearInstalledMods() {
        CompoundTag tag = categoryTag();
        if (category == ArsenalCategory.FRAME) {
            CompoundTag aura = ArsenalData.modAt(tag, ArsenalData.AURA_SLOT);
            if (!aura.isEmpty()) {
                sendAction(ArsenalData.AURA_SLOT, -1, -1, ArsenalData.modId(aura), ArsenalData.modLevel(aura));
            }
        }
        if (category == ArsenalCategory.MELEE) {
            CompoundTag stance = ArsenalData.modAt(tag, ArsenalData.STANCE_SLOT);
            if (!stance.isEmpty()) {
                sendAction(ArsenalData.STANCE_SLOT, -1, -1, ArsenalData.modId(stance), ArsenalData.modLevel(stance));
            }
        }
        CompoundTag exilus = ArsenalData.modAt(tag, ArsenalData.EXILUS_SLOT);
        if (!exilus.isEmpty()) {
            sendAction(ArsenalData.EXILUS_SLOT, -1, -1, ArsenalData.modId(exilus), ArsenalData.modLevel(exilus));
        }
        for (int i = 0; i < ArsenalData.NORMAL_SLOT_COUNT; i++) {
            CompoundTag mod = ArsenalData.modAt(tag, i);
            if (!mod.isEmpty()) {
                sendAction(i, -1, -1, ArsenalData.modId(mod), ArsenalData.modLevel(mod));
            }
        }
    }

    /**
     * Repeats renderWeaponPicker's visible row range and card geometry.
     */
    private ArsenalScreenModels.WeaponChoice weaponAt(double mouseX, double mouseY, ArsenalScreenLayout.Layout layout) {
        int gridX = pickerGridX();
        int gridY = pickerGridY();
        int gridH = pickerGridH();
        int gap = pickerGap();
        int cardW = pickerCardW();
        List<ArsenalScreenModels.WeaponChoice> choices = weaponChoices();
        int rowHeight = pickerRowHeight();
        int rowCount = (choices.size() + WEAPON_COLUMNS - 1) / WEAPON_COLUMNS;
        int startRow = Math.max(0, (int) Math.floor(scrollVisual));
        int endRow = Math.min(rowCount, startRow + pickerRows() + 2);
        for (int i = startRow * WEAPON_COLUMNS; i < choices.size() && i < endRow * WEAPON_COLUMNS; i++) {
            int row = i / WEAPON_COLUMNS;
            int col = i % WEAPON_COLUMNS;
            int x = gridX + col * (cardW + gap);
            int y = gridY + (int) Math.round((row - scrollVisual) * rowHeight);
            if (y <= gridY + gridH && y + 42 >= gridY && inside(mouseX, mouseY, x, y, cardW, 42)) {
                return choices.get(i);
            }
        }
        return null;
    }

    private CompoundTag previewForHover() {
        Minecraft client = Minecraft.getInstance();
        if (mode != Mode.UPGRADE || client.player == null || category == ArsenalCategory.ABILITIES) {
            return new CompoundTag();
        }
        int slot = NO_SLOT;
        CompoundTag payload = new CompoundTag();
        // A held mod over a slot takes priority. Otherwise a hovered rail card is previewed in the
        // selected slot.
        if (held != null && isModSlot(hoverSlot)) {
            slot = hoverSlot;
            payload = heldPayload();
        } else if (hoverAvailableIndex >= 0 && isModSlot(selectedSlot)) {
            List<CompoundTag> available = availableMods();
            if (hoverAvailableIndex < available.size()) {
                CompoundTag choice = available.get(hoverAvailableIndex);
                slot = selectedSlot;
                payload = choice;
            }
        }
        if (!isModSlot(slot) || payload.isEmpty()) {
            return new CompoundTag();
        }
        CompoundTag tag = categoryTag();
        ItemStack stack = selectedClientStack(tag);
        // The preview is computed on the client with the live stack from the player's inventory.
        return ArsenalStatCalculator.preview(client.player, category, stack, tag, slot, payload);
    }

    /**
     * An installed mod is read from its slot. An inventory mod is matched by inventory slot and id
     * in the unfiltered list, so search and chips cannot hide it.
     */
    private CompoundTag heldPayload() {
        if (held == null) {
            return new CompoundTag();
        }
        if (held.sourceSlot >= 0) {
            return ArsenalData.modAt(categoryTag(), held.sourceSlot);
        }
        for (CompoundTag available : unfilteredAvailableMods()) {
            if (available.getInt("inventorySlot") == held.inventorySlot
                    && available.getString("id").equals(held.modId)) {
                return available;
            }
        }
        return new CompoundTag();
    }

    private CompoundTag previewForWeaponHover() {
        Minecraft minecraft = Minecraft.getInstance();
        if (mode != Mode.PICKER || minecraft.player == null || hoverWeaponIndex < 0 || !isWeaponCategory(category)) {
            return new CompoundTag();
        }
        List<ArsenalScreenModels.WeaponChoice> choices = weaponChoices();
        if (hoverWeaponIndex >= choices.size()) {
            return new CompoundTag();
        }
        // A copy of the hovered stack is used, so the calculation cannot touch the inventory's
        // stack.
        ItemStack stack = choices.get(hoverWeaponIndex).stack.copy();
        CompoundTag weaponState = ArsenalData.getWeaponData(stack);
        return ArsenalStatCalculator.calculate(minecraft.player, category, stack, weaponState);
    }

    private String statsPanelName(CompoundTag statsState) {
        String selectedName = statsState.getString("itemName");
        if (mode != Mode.PICKER || hoverWeaponIndex < 0) {
            return selectedName;
        }
        List<ArsenalScreenModels.WeaponChoice> choices = weaponChoices();
        if (hoverWeaponIndex >= choices.size()) {
            return selectedName;
        }
        // While a weapon is hovered, the title shows "equipped -> hovered", with the equipped name
        // cut to 12 characters.
        return ArsenalScreenText.trim(selectedName, 12) + " -> " + choices.get(hoverWeaponIndex).name;
    }

    private ItemStack selectedClientStack(CompoundTag current) {
        // FRAME and ABILITIES have no item stack. For weapons, the tag's "itemSlot" is checked
        // against the inventory size before it is read.
        if (minecraft == null || minecraft.player == null
                || category == ArsenalCategory.FRAME || category == ArsenalCategory.ABILITIES) return ItemStack.EMPTY;
        int inventorySlot = current.getInt("itemSlot");
        Inventory inventory = minecraft.player.getInventory();
        return inventorySlot >= 0 && inventorySlot < inventory.getContainerSize()
                ? inventory.getItem(inventorySlot) : ItemStack.EMPTY;
    }

    ItemStack upgradePreviewStack() {
        return selectedClientStack(categoryTag()).copy();
    }

    private List<ArsenalScreenModels.WeaponChoice> weaponChoices() {
        List<ArsenalScreenModels.WeaponChoice> choices = new ArrayList<>();
        if (minecraft == null || minecraft.player == null || !isWeaponCategory(category)) return choices;
        Inventory inventory = minecraft.player.getInventory();
        // Skips the fixed hotbar slot that previewHotbarSlot gives for this category, so the
        // equipped weapon is not offered.
        int equipped = previewHotbarSlot(category);
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            if (slot == equipped) continue;
            ItemStack stack = inventory.getItem(slot);
            if (validWeaponChoice(stack)) choices.add(new ArsenalScreenModels.WeaponChoice(slot, stack.getHoverName().getString(), stack.copy()));
        }
        return choices;
    }

    private boolean validWeaponChoice(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return false;
        // Primary and secondary choices are tested through TaczCompat, and melee through
        // ArsenalWeaponCompatibility.
        return switch (category) {
            case PRIMARY -> TaczCompat.isPrimaryGun(stack);
            case SECONDARY -> TaczCompat.isPistol(stack);
            case MELEE -> isMelee(stack);
            default -> false;
        };
    }

    private CompoundTag categoryTag() {
        return state.getCompound(category.name());
    }

    private List<CompoundTag> availableMods() {
        List<CompoundTag> result = new ArrayList<>();
        for (CompoundTag mod : unfilteredAvailableMods()) {
            ModDefinition definition = ArsenalModRegistry.resolve(mod);
            Polarity polarity = definition == null ? Polarity.byName(mod.getString("polarity")) : definition.polarity();
            // The search matches, in lower case, against the name, id, description and classes
            // joined by spaces. The needle is trimmed, so an all-space search matches everything.
            String searchable = (mod.getString("name") + " " + mod.getString("id") + " "
                    + mod.getString("description") + " " + mod.getString("classes")).toLowerCase(Locale.ROOT);
            String needle = upgradeModSearch.trim().toLowerCase(Locale.ROOT);
            if ((!needle.isEmpty() && !searchable.contains(needle))
                    || (upgradePolarityFilter != null && upgradePolarityFilter != polarity)) continue;
            result.add(mod);
        }
        return result;
    }

    private List<CompoundTag> unfilteredAvailableMods() {
        List<CompoundTag> result = new ArrayList<>();
        if (category == ArsenalCategory.ABILITIES) return result;
        CompoundTag weapon = categoryTag();
        // The selected slot picks the list: exilus, aura (FRAME) and stance (MELEE) each have
        // their own key, and everything else reads "available".
        String key = selectedSlot == ArsenalData.EXILUS_SLOT ? "availableExilus"
                : category == ArsenalCategory.FRAME && selectedSlot == ArsenalData.AURA_SLOT ? "availableAura"
                : category == ArsenalCategory.MELEE && selectedSlot == ArsenalData.STANCE_SLOT ? "availableStance" : "available";
        ListTag available = weapon.getList(key, Tag.TAG_COMPOUND);
        for (int modIndex = 0; modIndex < available.size(); modIndex++) {
            CompoundTag mod = available.getCompound(modIndex);
            // Mods whose id is already installed anywhere are left out, so an id appears at most
            // once across slots.
            if (!validForSelectedSlot(mod) || isInstalledMod(mod.getString("id"))) continue;
            result.add(mod);
        }
        return result;
    }

    /**
     * Finds the stored inventory entry with the mod's "inventorySlot", to use its real stack as
     * the card icon.
     */
    private ItemStack modInventoryStack(CompoundTag mod) {
        int storageSlot = mod.getInt("inventorySlot");
        ListTag inventory = state.getList("inventory", Tag.TAG_COMPOUND);
        for (int entryIndex = 0; entryIndex < inventory.size(); entryIndex++) {
            CompoundTag entry = inventory.getCompound(entryIndex);
            if (entry.getInt("slot") == storageSlot) return decodeInventoryStack(entry);
        }
        return ItemStack.EMPTY;
    }

    private ItemStack decodeInventoryStack(CompoundTag entry) {
        // Parsing needs the level's registry access, so before a level exists every entry decodes
        // to empty.
        if (minecraft == null || minecraft.level == null || !entry.contains("stack")) return ItemStack.EMPTY;
        return ItemStack.parseOptional(minecraft.level.registryAccess(), entry.getCompound("stack"));
    }

    private boolean isInstalledMod(String modId) {
        if (modId == null || modId.isBlank()) return false;
        CompoundTag weapon = categoryTag();
        // Checks aura, exilus and stance slots whatever the category, plus all normal slots.
        if (modId.equals(ArsenalData.modId(ArsenalData.modAt(weapon, ArsenalData.AURA_SLOT)))) return true;
        if (modId.equals(ArsenalData.modId(ArsenalData.modAt(weapon, ArsenalData.EXILUS_SLOT)))) return true;
        if (modId.equals(ArsenalData.modId(ArsenalData.modAt(weapon, ArsenalData.STANCE_SLOT)))) return true;
        for (int slot = 0; slot < ArsenalData.NORMAL_SLOT_COUNT; slot++) if (modId.equals(ArsenalData.modId(ArsenalData.modAt(weapon, slot)))) return true;
        return false;
    }

    private boolean validForSelectedSlot(CompoundTag mod) { return validForSlot(mod, selectedSlot); }

    private boolean isHeldInventoryMod(CompoundTag mod) {
        return held != null && held.inventorySlot == mod.getInt("inventorySlot") && held.modId.equals(mod.getString("id"));
    }

    private boolean validForSlot(CompoundTag mod, int slot) {
        String classes = mod.getString("classes").toUpperCase(Locale.ROOT);
        // Aura fit is tested by "AURA" in the classes; stance and exilus by their own boolean
        // flags. A normal slot accepts only mods that are none of the three.
        if (category == ArsenalCategory.FRAME && slot == ArsenalData.AURA_SLOT) return classes.contains("AURA");
        if (category == ArsenalCategory.MELEE && slot == ArsenalData.STANCE_SLOT) return mod.getBoolean("stance");
        if (slot == ArsenalData.EXILUS_SLOT) return mod.getBoolean("exilus");
        return slot >= 0 && slot < ArsenalData.NORMAL_SLOT_COUNT && !classes.contains("AURA") && !classes.contains("STANCE") && !mod.getBoolean("exilus");
    }

    private boolean isModSlot(int slot) {
        // ABILITIES has no mod slots. Normal slots and exilus count for every other category; the
        // aura slot only for FRAME, the stance slot only for MELEE.
        return category != ArsenalCategory.ABILITIES && (slot >= 0 && slot < ArsenalData.NORMAL_SLOT_COUNT
                || category == ArsenalCategory.FRAME && slot == ArsenalData.AURA_SLOT
                || category == ArsenalCategory.MELEE && slot == ArsenalData.STANCE_SLOT || slot == ArsenalData.EXILUS_SLOT);
    }

    private boolean hasEquippedItem(ArsenalCategory targetCategory) {
        return state.getCompound(targetCategory.name()).getBoolean("validItem");
    }

    private boolean hasInstalledMods() {
        CompoundTag weapon = categoryTag();
        if (category == ArsenalCategory.FRAME && !ArsenalData.modAt(weapon, ArsenalData.AURA_SLOT).isEmpty()) return true;
        if (category == ArsenalCategory.MELEE && !ArsenalData.modAt(weapon, ArsenalData.STANCE_SLOT).isEmpty()) return true;
        if (!ArsenalData.modAt(weapon, ArsenalData.EXILUS_SLOT).isEmpty()) return true;
        for (int slot = 0; slot < ArsenalData.NORMAL_SLOT_COUNT; slot++) if (!ArsenalData.modAt(weapon, slot).isEmpty()) return true;
        return false;
    }

    private String itemName(ArsenalCategory targetCategory) {
        String name = state.getCompound(targetCategory.name()).getString("itemName");
        // Blank names show as "None", and others are cut to 14 characters.
        return name.isBlank() ? "None" : ArsenalScreenText.trim(name, 14);
    }

    private int upgradeSlotsY() { return upgradeGridY(); }
    private int modListY() { return modRailY(); }
    private int weaponPickerListY(ArsenalScreenLayout.Layout layout) { return layout.statsY + 52; }
    private int upgradeButtonX(ArsenalScreenLayout.Layout layout, int offset) {
        // The "UPG" button sits 42 px from the category card's right edge, shifted by the same
        // depth offset.
        return layout.leftX + layout.leftWidth - 42 + offset;
    }
    private int potatoButtonX(ArsenalScreenLayout.Layout layout) {
        // In UPGRADE this follows the layout's core button; elsewhere it is clamped between mainX
        // + 118 and 60 px further right.
        if (mode == Mode.UPGRADE) return layout.coreButton.x;
        int rightPanelButton = layout.mainX + 118;
        return Math.max(rightPanelButton, Math.min(rightPanelButton + 60, layout.statsX - 104));
    }
    private int potatoButtonY() { return mode == Mode.UPGRADE ? layout().coreButton.y : 34; }
    private int potatoButtonWidth(ArsenalScreenLayout.Layout layout) {
        if (mode == Mode.UPGRADE) return layout.coreButton.w;
        return Math.max(66, Math.min(94, layout.statsX - potatoButtonX(layout) - 18));
    }
    private int potatoButtonHeight() { return mode == Mode.UPGRADE ? layout().coreButton.h : 24; }
    private int clearModsButtonX(ArsenalScreenLayout.Layout layout) {
        return mode == Mode.UPGRADE ? layout.clearButton.x : potatoButtonX(layout) + potatoButtonWidth(layout) + 6;
    }
    private int clearModsButtonY() { return mode == Mode.UPGRADE ? layout().clearButton.y : potatoButtonY(); }
    private int clearModsButtonW() { return mode == Mode.UPGRADE ? layout().clearButton.w : 44; }
    private int clearModsButtonH() { return mode == Mode.UPGRADE ? layout().clearButton.h : 16; }
    private int categoryStartY(ArsenalScreenLayout.Layout layout) { return layout.leftY + 34; }
    private int backButtonX() { return layout().backButton.x; }
    private int backButtonY() { return layout().backButton.y; }
    private boolean backButtonAt(double mouseX, double mouseY) { return layout().backButton.contains(mouseX, mouseY); }

    private ArsenalScreenLayout.Rect starMapButton() {
        ArsenalScreenLayout.Layout layout = layout();
        int gap = 6;
        // Three equal buttons share the panel width less 14 px padding and two 6 px gaps, each at
        // least 36 px. They sit 2 px below the last category row.
        int buttonWidth = Math.max(36, (layout.leftWidth - 14 - gap * 2) / 3);
        int bottom = categoryStartY(layout) + ArsenalCategory.values().length * CATEGORY_GAP + 2;
        return new ArsenalScreenLayout.Rect(layout.leftX + 7, bottom, buttonWidth, 24);
    }

    private ArsenalScreenLayout.Rect foundryButton() {
        ArsenalScreenLayout.Rect starMap = starMapButton();
        return new ArsenalScreenLayout.Rect(starMap.right() + 6, starMap.y, starMap.w, starMap.h);
    }

    private ArsenalScreenLayout.Rect inventoryButton() {
        ArsenalScreenLayout.Rect foundry = foundryButton();
        return new ArsenalScreenLayout.Rect(foundry.right() + 6, foundry.y, foundry.w, foundry.h);
    }

    private void renderInventory(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.fill(0, 0, width, height, 0xF0080D14);
        renderBackButton(graphics, mouseX, mouseY);
        graphics.drawString(font, "INVENTORY", 18, 16, GOLD, false);
        graphics.drawString(font, "GOLD " + state.getInt("modGold") + "  /  KUVA " + state.getInt("kuva"),
                82, 16, MUTED, false);

        ArsenalScreenLayout.Rect search = ArsenalInventoryPanel.searchBox(width);
        graphics.fill(search.x, search.y, search.right(), search.bottom(), 0xAA07131D);
        graphics.renderOutline(search.x, search.y, search.w, search.h,
                inventorySearchFocused ? GOLD : LINE);
        graphics.drawString(font, inventorySearch.isBlank() ? "Search items..."
                : ArsenalScreenText.trim(inventorySearch, Math.max(8, (search.w - 8) / 6)),
                search.x + 4, search.y + 5,
                inventorySearch.isBlank() ? MUTED : TEXT, false);

        for (int filterIndex = 0; filterIndex < ArsenalInventoryPanel.Filter.values().length; filterIndex++) {
            ArsenalInventoryPanel.Filter filter = ArsenalInventoryPanel.Filter.values()[filterIndex];
            ArsenalScreenLayout.Rect button = ArsenalInventoryPanel.filterButton(width, filterIndex);
            boolean active = filter == inventoryFilter;
            graphics.fill(button.x, button.y, button.right(), button.bottom(),
                    active ? SLOT_SELECTED : 0xAA101822);
            graphics.renderOutline(button.x, button.y, button.w, button.h,
                    active ? GOLD : LINE);
            drawScaledCenteredString(graphics, filter.label, button.x + button.w / 2, button.y + 5,
                    active ? TEXT : MUTED, 0.58F);
        }

        ArsenalScreenLayout.Rect deposit = ArsenalInventoryPanel.depositButton(width);
        // The hotbar slot from before the screen opened decides what "held" means for the deposit
        // label.
        ItemStack held = minecraft != null && minecraft.player != null && previousSelectedSlot >= 0
                ? minecraft.player.getInventory().getItem(previousSelectedSlot) : ItemStack.EMPTY;
        boolean canDeposit = canDepositHeldItem();
        graphics.fill(deposit.x, deposit.y, deposit.right(), deposit.bottom(), canDeposit ? SLOT : 0x55111820);
        graphics.renderOutline(deposit.x, deposit.y, deposit.w, deposit.h,
                canDeposit ? GOLD : LINE);
        // Enabled reads "STORE HELD". Disabled reads "NOTHING HELD" for an empty hand, and
        // otherwise "EXTERNAL STORAGE OFF".
        String depositLabel = canDeposit ? "STORE HELD" : held.isEmpty() ? "NOTHING HELD" : "EXTERNAL STORAGE OFF";
        graphics.drawCenteredString(font, depositLabel, deposit.x + deposit.w / 2, deposit.y + 5,
                canDeposit ? TEXT : MUTED);

        List<ArsenalScreenModels.InventoryEntry> entries = inventoryEntries();
        if (entries.isEmpty()) {
            graphics.drawCenteredString(font, "NO ITEMS MATCH THESE FILTERS", width / 2, height / 2, MUTED);
            return;
        }
        // The card list is clipped below the 84 px header, and cards wholly outside are skipped.
        graphics.enableScissor(0, 84, width, height);
        ItemStack hovered = ItemStack.EMPTY;
        for (int entryIndex = 0; entryIndex < entries.size(); entryIndex++) {
            ArsenalScreenModels.InventoryEntry entry = entries.get(entryIndex);
            ModDefinition definition = ArsenalModItem.definition(entry.stack);
            RivenMod riven = RivenModItem.riven(entry.stack);
            ArsenalScreenLayout.Rect card = ArsenalInventoryPanel.card(width, foundryScrollVisual, entryIndex);
            if (card.bottom() < 84 || card.y > height) continue;

            boolean hover = card.contains(mouseX, mouseY);
            renderPerspectivePanel(graphics, card, entryIndex % 2 == 0,
                    hover ? SLOT_HOVER : SLOT,
                    hover ? GOLD : LINE);
            graphics.renderItem(entry.stack, card.x + 8, card.y + 10);
            String itemName = entry.stack.getHoverName().getString();
            graphics.drawString(font, ArsenalScreenText.trim(itemName, Math.max(10, (card.w - 118) / 6)),
                    card.x + 30, card.y + 8, TEXT, false);
            String subtitle = entry.category + "  x" + entry.stack.getCount();
            if (definition != null) {
                subtitle = "R" + ArsenalModItem.rank(entry.stack) + "/" + definition.maxRank()
                        + "  " + definition.polarity().name();
            }
            graphics.drawString(font, ArsenalScreenText.trim(subtitle, Math.max(9, (card.w - 116) / 6)),
                    card.x + 30, card.y + 22, inventoryCategoryColor(entry.category), false);

            ArsenalScreenLayout.Rect primary = ArsenalInventoryPanel.primaryButton(card);
            ArsenalScreenLayout.Rect secondary = ArsenalInventoryPanel.secondaryButton(card);
            if (definition == null) {
                graphics.fill(primary.x, primary.y, primary.right(), secondary.bottom(), SLOT);
                graphics.renderOutline(primary.x, primary.y, primary.w, secondary.bottom() - primary.y, GOLD);
                graphics.drawCenteredString(font, "TAKE", primary.x + primary.w / 2, card.y + 23, TEXT);
            } else {
                int rank = ArsenalModItem.rank(entry.stack);
                // A maxed rank, or a riven not UNVEILED, shows a disabled "MAX" button.
                boolean maxed = rank >= definition.maxRank() || riven != null && riven.state() != RivenState.UNVEILED;
                graphics.fill(primary.x, primary.y, primary.right(), primary.bottom(), maxed ? 0x55111820 : SLOT_SELECTED);
                graphics.renderOutline(primary.x, primary.y, primary.w, primary.h, maxed ? LINE : GOLD);
                graphics.drawCenteredString(font, maxed ? "MAX" : "UPGRADE", primary.x + primary.w / 2, primary.y + 5,
                        maxed ? MUTED : TEXT);

                if (riven != null && riven.pendingRoll() != null) {
                    ArsenalScreenLayout.Rect keep = ArsenalInventoryPanel.splitLeftButton(card);
                    ArsenalScreenLayout.Rect accept = ArsenalInventoryPanel.splitRightButton(card);
                    graphics.fill(keep.x, keep.y, keep.right(), keep.bottom(), 0xAA35151B);
                    graphics.renderOutline(keep.x, keep.y, keep.w, keep.h, RED);
                    graphics.drawCenteredString(font, "KEEP", keep.x + keep.w / 2, keep.y + 5, TEXT);
                    graphics.fill(accept.x, accept.y, accept.right(), accept.bottom(), SLOT_SELECTED);
                    graphics.renderOutline(accept.x, accept.y, accept.w, accept.h, GOLD);
                    graphics.drawCenteredString(font, "NEW", accept.x + accept.w / 2, accept.y + 5, TEXT);
                } else if (riven != null) {
                    boolean canCycle = riven.state() == RivenState.UNVEILED;
                    graphics.fill(secondary.x, secondary.y, secondary.right(), secondary.bottom(),
                            canCycle ? SLOT_SELECTED : 0x55111820);
                    graphics.renderOutline(secondary.x, secondary.y, secondary.w, secondary.h,
                            canCycle ? GOLD : LINE);
                    graphics.drawCenteredString(font, canCycle ? "CYCLE " + riven.kuvaCost() : riven.state().name(),
                            secondary.x + secondary.w / 2, secondary.y + 5,
                            canCycle ? TEXT : MUTED);
                } else {
                    graphics.fill(secondary.x, secondary.y, secondary.right(), secondary.bottom(), 0xAA35151B);
                    graphics.renderOutline(secondary.x, secondary.y, secondary.w, secondary.h, RED);
                    graphics.drawCenteredString(font, "DISSOLVE +5", secondary.x + secondary.w / 2, secondary.y + 5, TEXT);
                }
            }
            if (hover) hovered = entry.stack;
        }
        graphics.disableScissor();
        // The tooltip is drawn after the scissor is disabled so it can extend above the list.
        if (!hovered.isEmpty()) graphics.renderTooltip(font, hovered, mouseX, mouseY);
    }

    private boolean canDepositHeldItem() {
        if (minecraft == null || minecraft.player == null || previousSelectedSlot < 0) {
            return false;
        }
        ItemStack held = minecraft.player.getInventory().getItem(previousSelectedSlot);
        if (held.isEmpty()) {
            return false;
        }

        // Arsenal items can always be stored. Other items only when the station reports external
        // inventory enabled.
        return state.getBoolean("externalInventoryEnabled")
                || ArsenalInventory.isArsenalItem(held);
    }

    private List<ArsenalScreenModels.InventoryEntry> inventoryEntries() {
        List<ArsenalScreenModels.InventoryEntry> entries = new ArrayList<>();
        ListTag items = state.getList("inventory", Tag.TAG_COMPOUND);
        for (int i = 0; i < items.size(); i++) {
            CompoundTag tag = items.getCompound(i);
            String name = tag.getString("name");
            String id = tag.getString("id");
            String category = tag.getString("category");
            // Filtering comes before decoding; entries that decode to empty are dropped without
            // using an index.
            if (!ArsenalInventoryPanel.matches(inventoryFilter, inventorySearch, name, id, category)) {
                continue;
            }
            ItemStack stack = decodeInventoryStack(tag);
            if (!stack.isEmpty()) {
                // Index is the position among shown entries, which ArsenalInventoryPanel.card uses
                // to place each card, so hit tests must rebuild the same list.
                entries.add(new ArsenalScreenModels.InventoryEntry(tag.getInt("slot"), stack, id, category, entries.size()));
            }
        }
        return entries;
    }

    private ArsenalScreenModels.InventoryEntry inventoryEntryAt(double mouseX, double mouseY) {
        for (ArsenalScreenModels.InventoryEntry entry : inventoryEntries()) {
            if (ArsenalInventoryPanel.card(width, foundryScrollVisual, entry.index).contains(mouseX, mouseY)) {
                return entry;
            }
        }
        return null;
    }

    private double inventoryMaxScroll() {
        return ArsenalInventoryPanel.maxScroll(width, height, inventoryEntries().size());
    }

    private void renderFoundry(GuiGraphics g, ArsenalScreenLayout.Layout layout, int mouseX, int mouseY) {
        g.fill(0, 0, width, height, 0xF0080D14);
        renderBackButton(g, mouseX, mouseY);

        int panelX = Math.max(16, width / 24);
        int panelY = 44;
        g.drawString(font, "UPGRADE FOUNDRY", panelX, panelY, GOLD, false);

        CompoundTag owned = state.getCompound("foundry");
        List<ArsenalFoundryPanel.Recipe> recipes = ArsenalFoundryPanel.recipes();
        // Rows are clipped between y 60 and 28 px above the bottom; the owned-materials line sits
        // in that bottom strip.
        g.enableScissor(0, 60, width, Math.max(61, height - 28));
        for (int i = 0; i < recipes.size(); i++) {
            ArsenalFoundryPanel.Recipe recipe = recipes.get(i);
            ArsenalScreenLayout.Rect rect = ArsenalFoundryPanel.row(width, foundryScrollVisual, i);
            if (rect.bottom() < 60 || rect.y > height - 28) {
                continue;
            }
            // Readiness comes from ArsenalFoundryPanel.canCraft with the owned counts. It only
            // changes colours; handleFoundryClick sends the recipe whenever one is hit.
            boolean ready = ArsenalFoundryPanel.canCraft(owned, recipe.action());
            boolean hover = rect.contains(mouseX, mouseY);

            int fill = hover ? 0xF02A4257 : ready ? 0xE6172938 : 0xE6111820;
            int border = hover ? GOLD : ready ? 0xFF4C83A5 : LINE;
            renderPerspectivePanel(g, rect, i % 2 == 0, fill, border);
            g.drawString(font, recipe.name().toUpperCase(Locale.ROOT), rect.x + 12, rect.y + 9,
                    TEXT, false);

            g.drawString(font, ready ? "READY" : "MISSING MATERIALS", rect.x + 12, rect.y + 23,
                    ready ? GREEN : RED, false);
            // Ingredient text wraps to two lines at about 4 px per character, with at least 18
            // characters per line.
            List<String> ingredientLines = ArsenalScreenText.wrapLines(recipe.ingredients().replace(" | ", "  "),
                    Math.max(18, (rect.w - 104) / 4), 2);
            for (int line = 0; line < ingredientLines.size(); line++) {
                drawScaledString(g, ingredientLines.get(line), rect.x + 12, rect.y + 39 + line * 10,
                        MUTED, 0.54F);
            }

            ArsenalScreenLayout.Rect button = ArsenalFoundryPanel.craftButton(width, foundryScrollVisual, i);
            boolean buttonHover = ready && button.contains(mouseX, mouseY);
            int buttonFill = ready
                    ? (buttonHover ? SLOT_SELECTED : SLOT)
                    : 0x55111111;
            g.fill(button.x, button.y, button.right(), button.bottom(), buttonFill);
            g.renderOutline(button.x, button.y, button.w, button.h, ready ? GOLD : LINE);
            g.drawCenteredString(font, "CRAFT", button.x + button.w / 2, button.y + 7,
                    ready ? TEXT : MUTED);
        }
        g.disableScissor();

        String ownedText = "Owned: Upgrade " + owned.getInt("upgradeFragment")
                + " | Core " + owned.getInt("capacityCoreFragment")
                + " | Exilus " + owned.getInt("exilusFragment")
                + " | Alloy " + owned.getInt("alloyPlate")
                + " | Energy " + owned.getInt("energyCrystal")
                + " | Void " + owned.getInt("voidResidue");
        drawScaledCenteredString(g, ownedText, width / 2, height - 18, MUTED, 0.56F);
    }

    private double foundryMaxScroll() {
        return ArsenalFoundryPanel.maxScroll(width, height);
    }

    /**
     * The picker helpers derive every size from the screen. At 854×480: x 20, y 17, stats width
     * 198, panel 636×438, grid 608×376, cards 198 px wide, 7 visible rows.
     */
    private int pickerPanelX() {
        return Math.max(14, width / 42);
    }

    private int pickerPanelY() {
        return Math.max(14, height / 28);
    }

    private int pickerPanelW() {
        return Math.max(244, width - pickerPanelX() - pickerStatsW());
    }

    private int pickerPanelH() {
        return Math.max(210, height - pickerPanelY() * 2 - 8);
    }

    private int pickerStatsW() {
        return Math.max(166, Math.min(198, width / 4));
    }

    private int pickerStatsX() {
        return width - pickerStatsW();
    }

    private int pickerStatsY() {
        return pickerPanelY();
    }

    private int pickerStatsH() {
        return pickerPanelH();
    }

    private int pickerGridX() {
        return pickerPanelX() + 14;
    }

    private int pickerGridY() {
        return pickerPanelY() + 48;
    }

    private int pickerGridW() {
        return Math.max(192, pickerPanelW() - 28);
    }

    private int pickerGridH() {
        return Math.max(48, pickerPanelH() - 62);
    }

    private int pickerGap() {
        return 6;
    }

    private int pickerCardW() {
        return Math.max(64, (pickerGridW() - pickerGap() * 2) / 3);
    }

    private int pickerRowHeight() {
        return 48;
    }

    private int pickerRows() {
        return Math.max(1, pickerGridH() / pickerRowHeight());
    }

    private int upgradePanelX() {
        return layout().upgradeSlotsPanelX;
    }

    private int upgradePanelY() {
        return layout().upgradeSlotsPanelY;
    }

    private int upgradePanelW() {
        return layout().upgradeSlotsPanelW;
    }

    private int upgradePanelH() {
        return layout().upgradeSlotsPanelH;
    }

    private int modRailX() {
        return layout().modRailX;
    }

    private int modRailH() {
        return layout().modRailH;
    }

    private int modRailY() {
        return layout().modRailY;
    }

    private int modRailW() {
        return layout().modRailW;
    }

    private int modCellGap() {
        return layout().modCellGap;
    }

    private int modCellW() {
        return layout().modCellW;
    }

    private int modCellH() {
        return layout().modCellH;
    }

    private int upgradeStatsX() {
        return layout().upgradeStatsX;
    }

    private int upgradeStatsY() {
        return layout().upgradeStatsY;
    }

    private int upgradeStatsW() {
        return layout().upgradeStatsW;
    }

    private int upgradeStatsH() {
        return layout().upgradeStatsH;
    }

    private int upgradeSlotsPanelX() {
        return layout().upgradeSlotsPanelX;
    }

    private int upgradeSlotsPanelY() {
        return layout().upgradeSlotsPanelY;
    }

    private int upgradeSlotsPanelW() {
        return layout().upgradeSlotsPanelW;
    }

    private int upgradeSlotsPanelH() {
        return layout().upgradeSlotsPanelH;
    }

    private int upgradeGridX() {
        return layout().upgradeGridX;
    }

    private int upgradeGridY() {
        return layout().upgradeGridY;
    }

    private int slotW() {
        return layout().slotW;
    }

    private int slotH() {
        return layout().slotH;
    }

    private int slotGapX() {
        return layout().slotGapX;
    }

    private int slotGapY() {
        return layout().slotGapY;
    }

    /**
     * Maps a position across a panel to -0.5..0.5 and scales it by tilt × 1.7. At x 8 of 200 with
     * tilt 10: (0.04 - 0.5) × 17 = -7.82, rounded to -8 px.
     */
    private int panelDepthOffset(int worldX, int width) {
        double local = worldX / Math.max(1.0D, width) - 0.5D;
        return (int) Math.round(uiTilt * local * 1.7D);
    }

    private boolean handleOverviewClick(double mouseX, double mouseY, int button) {
        if (button != 0) {
            return true;
        }
        ArsenalOverview3DRenderer.PanelCoordinates panel = overviewPanelPoint(mouseX, mouseY);
        // Action indices 0, 1 and 2 are star map, foundry and inventory. Then upgrade buttons are
        // tested, then category rows, so a row's upgrade area beats its row.
        int action = overviewActionAt(panel);
        if (action == 0) {
            playSoftClick();
            ArsenalClient.openStarMap();
            return true;
        }
        if (action == 1) {
            playSoftClick();
            mode = Mode.FOUNDRY;
            // Entering the foundry or inventory restarts their shared scroll at the top.
            foundryScrollTarget = foundryScrollVisual = 0;
            return true;
        }
        if (action == 2) {
            playSoftClick();
            mode = Mode.INVENTORY;
            foundryScrollTarget = foundryScrollVisual = 0;
            return true;
        }
        ArsenalCategory upgradeCategory = overviewUpgradeAt(panel);
        if (upgradeCategory != null) {
            playSoftClick();
            selectCategory(upgradeCategory, Mode.UPGRADE);
            return true;
        }
        ArsenalCategory hitCategory = overviewCategoryAt(panel);
        if (hitCategory != null) {
            playSoftClick();
            selectCategory(hitCategory, modeForCategoryClick(hitCategory));
            return true;
        }
        return true;
    }

    private void updateOverview3DInputState(double mouseX, double mouseY) {
        updateOverview3DInputState(mouseX, mouseY, true);
    }

    /**
     * Hover values ease 25% toward 1 or 0 through ArsenalOverview3DState.approach on each call.
     * This runs per frame in render and per tick in tick, so it eases faster while the overview is
     * shown.
     */
    private void updateOverview3DInputState(double mouseX, double mouseY, boolean mouseInside) {
        ArsenalOverview3DState.active = true;
        ArsenalOverview3DState.overviewActive = mode == Mode.OVERVIEW && !additionalOpen;
        ArsenalOverview3DState.screenWidth = width;
        ArsenalOverview3DState.screenHeight = height;
        ArsenalOverview3DState.mouseX = mouseX;
        ArsenalOverview3DState.mouseY = mouseY;
        ArsenalOverview3DState.hasMouse = mouseInside;
        ArsenalOverview3DRenderer.PanelCoordinates panel = mouseInside ? overviewPanelPoint(mouseX, mouseY) : null;
        int hoveredAction = overviewActionAt(panel);
        boolean mapHover = hoveredAction == 0;
        boolean foundryHover = hoveredAction == 1;
        boolean inventoryHover = hoveredAction == 2;
        ArsenalOverview3DState.starMapHover = ArsenalOverview3DState.approach(
                ArsenalOverview3DState.starMapHover, mapHover ? 1 : 0, 0.25F);
        ArsenalOverview3DState.foundryHover = ArsenalOverview3DState.approach(
                ArsenalOverview3DState.foundryHover, foundryHover ? 1 : 0, 0.25F);
        ArsenalOverview3DState.inventoryHover = ArsenalOverview3DState.approach(
                ArsenalOverview3DState.inventoryHover, inventoryHover ? 1 : 0, 0.25F);
        ArsenalCategory hovered = overviewCategoryAt(panel);
        ArsenalOverview3DState.frameHover = ArsenalOverview3DState.approach(
                ArsenalOverview3DState.frameHover, hovered == ArsenalCategory.FRAME ? 1 : 0, 0.25F);
        ArsenalOverview3DState.primaryHover = ArsenalOverview3DState.approach(
                ArsenalOverview3DState.primaryHover, hovered == ArsenalCategory.PRIMARY ? 1 : 0, 0.25F);
        ArsenalOverview3DState.secondaryHover = ArsenalOverview3DState.approach(
                ArsenalOverview3DState.secondaryHover, hovered == ArsenalCategory.SECONDARY ? 1 : 0, 0.25F);
        ArsenalOverview3DState.meleeHover = ArsenalOverview3DState.approach(
                ArsenalOverview3DState.meleeHover, hovered == ArsenalCategory.MELEE ? 1 : 0, 0.25F);
        ArsenalOverview3DState.abilitiesHover = ArsenalOverview3DState.approach(
                ArsenalOverview3DState.abilitiesHover, hovered == ArsenalCategory.ABILITIES ? 1 : 0, 0.25F);
        // The summary follows the hovered row; the policy decides what stays shown when nothing is
        // hovered.
        overviewDisplayCategory = ArsenalOverviewUiPolicy.retainDisplayCategory(overviewDisplayCategory, hovered);
        updateOverview3DSummary(overviewDisplayCategory);
    }

    /**
     * Outside the overview, all hovers decay, and the summary shows the selected category.
     */
    private void updateOverview3DInactiveState() {
        ArsenalOverview3DState.hasMouse = false;
        ArsenalOverview3DState.screenWidth = width;
        ArsenalOverview3DState.screenHeight = height;
        ArsenalOverview3DState.starMapHover = ArsenalOverview3DState.approach(
                ArsenalOverview3DState.starMapHover, 0, 0.25F);
        ArsenalOverview3DState.foundryHover = ArsenalOverview3DState.approach(
                ArsenalOverview3DState.foundryHover, 0, 0.25F);
        ArsenalOverview3DState.inventoryHover = ArsenalOverview3DState.approach(
                ArsenalOverview3DState.inventoryHover, 0, 0.25F);
        ArsenalOverview3DState.frameHover = ArsenalOverview3DState.approach(
                ArsenalOverview3DState.frameHover, 0, 0.25F);
        ArsenalOverview3DState.primaryHover = ArsenalOverview3DState.approach(
                ArsenalOverview3DState.primaryHover, 0, 0.25F);
        ArsenalOverview3DState.secondaryHover = ArsenalOverview3DState.approach(
                ArsenalOverview3DState.secondaryHover, 0, 0.25F);
        ArsenalOverview3DState.meleeHover = ArsenalOverview3DState.approach(
                ArsenalOverview3DState.meleeHover, 0, 0.25F);
        ArsenalOverview3DState.abilitiesHover = ArsenalOverview3DState.approach(
                ArsenalOverview3DState.abilitiesHover, 0, 0.25F);
        overviewDisplayCategory = category;
        updateOverview3DSummary(overviewDisplayCategory);
    }

    private void updateOverview3DSummary(ArsenalCategory activeCategory) {
        CompoundTag data = state.getCompound(activeCategory.name());
        CompoundTag calc = data.getCompound("calculated");
        String item = itemName(activeCategory);
        ArsenalOverview3DState.selectedCategory = activeCategory.label().toUpperCase(Locale.ROOT);
        ArsenalOverview3DState.selectedHasData = data.getBoolean("validItem");
        // Rank, capacity and stats appear only for a valid item. Otherwise "NO DATA" and empty
        // stat arrays.
        if (ArsenalOverview3DState.selectedHasData) {
            ArsenalOverview3DState.selectedItem = ArsenalScreenText.trim(
                    item.isBlank() ? "None" : item, 26);
            ArsenalOverview3DState.selectedRank = "RANK " + calc.getInt("rank") + " / " + ArsenalData.MAX_RANK;
            ArsenalOverview3DState.selectedCapacity = "CAPACITY " + calc.getInt("usedCapacity")
                    + " / " + calc.getInt("capacity");
            updateOverview3DStats(calc.getList("stats", Tag.TAG_COMPOUND));
        } else {
            ArsenalOverview3DState.selectedItem = "NO DATA";
            ArsenalOverview3DState.selectedRank = "";
            ArsenalOverview3DState.selectedCapacity = "";
            ArsenalOverview3DState.setStats(new String[0], new String[0]);
        }
        ArsenalCategory[] categories = ArsenalCategory.values();
        // Fills at most SLOT_COUNT slots, in category order.
        for (int i = 0; i < Math.min(categories.length, ArsenalOverview3DState.SLOT_COUNT); i++) {
            ArsenalCategory slotCategory = categories[i];
            String slotItem = itemName(slotCategory);
            ArsenalOverview3DState.slotLabels[i] = slotCategory.label().toUpperCase(Locale.ROOT);
            ArsenalOverview3DState.slotItems[i] = ArsenalScreenText.trim(
                    slotItem.isBlank() ? "None" : slotItem, 20);
            ArsenalOverview3DState.slotCanUpgrade[i] = canUpgradeOverviewCategory(slotCategory);
        }
    }

    private void updateOverview3DStats(ListTag stats) {
        List<String> labels = new ArrayList<>();
        List<String> values = new ArrayList<>();
        for (int i = 0; i < stats.size(); i++) {
            CompoundTag stat = stats.getCompound(i);
            String id = stat.getString("id");
            String label = stat.getString("label");
            // Rows without labels are left out. Labels are cut to 18 chars, and values to 12.
            if (label.isBlank()) {
                continue;
            }
            labels.add(ArsenalScreenText.trim(label, 18));
            String value = stat.contains("text")
                    ? stat.getString("text")
                    : ArsenalScreenText.formatStat(id, stat.getDouble("value"));
            values.add(ArsenalScreenText.trim(value, 12));
        }
        ArsenalOverview3DState.setStats(labels.toArray(String[]::new), values.toArray(String[]::new));
    }

    /**
     * Maps the mouse into the 3D left panel's coordinates; null when no client exists.
     */
    private ArsenalOverview3DRenderer.PanelCoordinates overviewPanelPoint(double mouseX, double mouseY) {
        Minecraft mc = minecraft == null ? Minecraft.getInstance() : minecraft;
        if (mc == null) {
            return null;
        }
        return ArsenalOverview3DRenderer.screenToLeftPanel(mc, width, height, mouseX, mouseY);
    }

    // Hit areas below are in the left panel's own coordinate space, one row per category.
    private ArsenalCategory overviewCategoryAt(ArsenalOverview3DRenderer.PanelCoordinates panel) {
        // The rows are 0.17 apart, centred at the listed y values, each ±0.064 tall; x must lie
        // within ±0.305. At y 0.20, |0.20 - 0.18| = 0.02 selects the second category.
        if (panel == null || panel.x() < -0.305D || panel.x() > 0.305D) {
            return null;
        }
        double[] rowY = {0.35D, 0.18D, 0.01D, -0.16D, -0.33D};
        ArsenalCategory[] categories = ArsenalCategory.values();
        for (int index = 0; index < Math.min(rowY.length, categories.length); index++) {
            if (Math.abs(panel.y() - rowY[index]) <= 0.064D) {
                return categories[index];
            }
        }
        return null;
    }

    private ArsenalCategory overviewUpgradeAt(ArsenalOverview3DRenderer.PanelCoordinates panel) {
        // The upgrade strip covers x 0.224..0.292 on a category row, and only counts for
        // categories that can be upgraded.
        if (panel == null || panel.x() < 0.224D || panel.x() > 0.292D) {
            return null;
        }
        ArsenalCategory category = overviewCategoryAt(panel);
        if (category != null && canUpgradeOverviewCategory(category)) {
            return category;
        }
        return null;
    }

    private int overviewActionAt(ArsenalOverview3DRenderer.PanelCoordinates panel) {
        // The action row is y within 0.048 of -0.580. Buttons are centred at x -0.225, 0 and
        // 0.225, each ±0.105 wide. At x 0.1 the middle button (1, foundry) is hit.
        if (panel == null || Math.abs(panel.y() + 0.580D) > 0.048D) {
            return -1;
        }
        double[] centers = {-0.225D, 0.0D, 0.225D};
        for (int index = 0; index < centers.length; index++) {
            if (Math.abs(panel.x() - centers[index]) <= 0.105D) {
                return index;
            }
        }
        return -1;
    }

    private boolean canUpgradeOverviewCategory(ArsenalCategory category) {
        // FRAME is always upgradable; weapon categories need an equipped item.
        return category == ArsenalCategory.FRAME
                || (isWeaponCategory(category) && hasEquippedItem(category));
    }

    private void renderPerspectivePanel(GuiGraphics g, ArsenalScreenLayout.Rect rect, boolean facingRight, int fill,
                                        int border) {
        HolographicPanelRenderer.panel(g, rect.x, rect.y, rect.w, rect.h, facingRight, fill, border);
    }

    private int categoryDepthOffset(int tileX, int width) {
        // Measured 15 px into the tile, so the offset is taken partway in rather than at the edge.
        return panelDepthOffset(tileX + 15, width);
    }

    private int previewHotbarSlot(ArsenalCategory category) {
        CompoundTag data = state.getCompound(category.name());
        if (!data.getBoolean("validItem")) {
            return -1;
        }
        // Each weapon category is previewed on a fixed hotbar index (0, 1 or 2), and only when it
        // holds a valid item.
        return switch (category) {
            case PRIMARY -> 0;
            case SECONDARY -> 1;
            case MELEE -> 2;
            default -> -1;
        };
    }

    private void forceArsenalCamera() {
        Minecraft mc = minecraft == null ? Minecraft.getInstance() : minecraft;
        if (mc == null || mc.options == null || cameraForced) {
            return;
        }
        // Saves the camera mode once and forces THIRD_PERSON_FRONT. If nothing was saved,
        // restoreCamera returns to FIRST_PERSON.
        previousCameraType = mc.options.getCameraType();
        mc.options.setCameraType(CameraType.THIRD_PERSON_FRONT);
        cameraForced = true;
    }

    private void restoreCamera() {
        Minecraft mc = minecraft == null ? Minecraft.getInstance() : minecraft;
        if (!cameraForced || mc == null || mc.options == null) {
            return;
        }
        mc.options.setCameraType(previousCameraType == null ? CameraType.FIRST_PERSON : previousCameraType);
        cameraForced = false;
    }

    private void forceHudHidden() {
        Minecraft client = minecraft == null ? Minecraft.getInstance() : minecraft;
        if (client == null || client.options == null) {
            return;
        }
        if (hideGuiForced) {
            return;
        }
        // Saves the HUD flag once and hides the HUD; restoreHudHidden puts it back.
        previousHideGui = client.options.hideGui;
        client.options.hideGui = true;
        hideGuiForced = true;
    }

    private void restoreHudHidden() {
        Minecraft client = minecraft == null ? Minecraft.getInstance() : minecraft;
        if (!hideGuiForced || client == null || client.options == null) {
            return;
        }
        client.options.hideGui = previousHideGui;
        hideGuiForced = false;
    }

    private void blockGameplayInput() {
        // Releases every key mapping each tick, so movement or attack keys held down before or
        // during the screen stop acting.
        KeyMapping.releaseAll();
        Minecraft client = minecraft == null ? Minecraft.getInstance() : minecraft;
        if (client == null || client.player == null) {
            return;
        }
        lockPlayerLookForward();
        // Flight flags are saved only once, before they are first cleared, so the restore gets the
        // original values and not the cleared ones.
        if (!abilitiesLocked) {
            Abilities abilities = client.player.getAbilities();
            previousFlying = abilities.flying;
            previousMayfly = abilities.mayfly;
            abilitiesLocked = true;
        }
        client.player.setSprinting(false);
        client.player.stopFallFlying();
        client.player.setDeltaMovement(0.0D, 0.0D, 0.0D);
        Abilities abilities = client.player.getAbilities();
        // Flight is cleared and abilities re-sent only when a flag is set, not on every tick.
        if (abilities.flying || abilities.mayfly) {
            abilities.flying = false;
            abilities.mayfly = false;
            client.player.onUpdateAbilities();
        }
        // Movement input is zeroed so the player stays still while the screen is open.
        if (client.player.input != null) {
            client.player.input.leftImpulse = 0.0F;
            client.player.input.forwardImpulse = 0.0F;
            client.player.input.up = false;
            client.player.input.down = false;
            client.player.input.left = false;
            client.player.input.right = false;
            client.player.input.jumping = false;
            client.player.input.shiftKeyDown = false;
        }
    }

    private void rememberPlayerLook() {
        if (lookLocked || minecraft == null || minecraft.player == null) {
            return;
        }
        previousXRot = minecraft.player.getXRot();
        previousXRotO = minecraft.player.xRotO;
        previousYRot = minecraft.player.getYRot();
        previousYRotO = minecraft.player.yRotO;
        previousYHeadRot = minecraft.player.yHeadRot;
        previousYHeadRotO = minecraft.player.yHeadRotO;
        previousYBodyRot = minecraft.player.yBodyRot;
        previousYBodyRotO = minecraft.player.yBodyRotO;
        // The model yaw starts where the player faced. lookLocked blocks any later save, so each
        // open saves the look once.
        arsenalModelYaw = previousYRot;
        lookLocked = true;
    }

    private void lockPlayerLookForward() {
        Minecraft client = minecraft == null ? Minecraft.getInstance() : minecraft;
        if (client == null || client.player == null) {
            return;
        }
        rememberPlayerLook();
        // Current and previous rotations are set to the same value, so there is no interpolated
        // swing between ticks. Pitch is held at 0.
        float yaw = lookLocked ? arsenalModelYaw : client.player.getYRot();
        client.player.setXRot(0.0F);
        client.player.xRotO = 0.0F;
        client.player.setYRot(yaw);
        client.player.yRotO = yaw;
        client.player.setYHeadRot(yaw);
        client.player.yHeadRot = yaw;
        client.player.yHeadRotO = yaw;
        client.player.setYBodyRot(yaw);
        client.player.yBodyRot = yaw;
        client.player.yBodyRotO = yaw;
    }

    private void restorePlayerLook() {
        Minecraft client = minecraft == null ? Minecraft.getInstance() : minecraft;
        if (!lookLocked || client == null || client.player == null) {
            return;
        }
        // Restores both current and previous values, so the view does not blend from the locked
        // pose.
        client.player.setXRot(previousXRot);
        client.player.xRotO = previousXRotO;
        client.player.setYRot(previousYRot);
        client.player.yRotO = previousYRotO;
        client.player.yHeadRot = previousYHeadRot;
        client.player.yHeadRotO = previousYHeadRotO;
        client.player.yBodyRot = previousYBodyRot;
        client.player.yBodyRotO = previousYBodyRotO;
        lookLocked = false;
    }

    private void restorePlayerAbilities() {
        Minecraft client = minecraft == null ? Minecraft.getInstance() : minecraft;
        if (!abilitiesLocked || client == null || client.player == null) {
            return;
        }
        Abilities abilities = client.player.getAbilities();
        // Puts back the flight flags saved on the first locked tick and re-sends abilities.
        abilities.flying = previousFlying;
        abilities.mayfly = previousMayfly;
        client.player.onUpdateAbilities();
        abilitiesLocked = false;
    }

    private void rememberSelectedSlot() {
        // Saves the live selection only once; later preview changes cannot overwrite it.
        if (previousSelectedSlot >= 0 || minecraft == null || minecraft.player == null) {
            return;
        }
        previousSelectedSlot = minecraft.player.getInventory().selected;
    }

    private void updateHotbarPreview(ArsenalCategory previewCategory) {
        if (minecraft == null || minecraft.player == null) {
            return;
        }
        rememberSelectedSlot();
        int slot = previewHotbarSlot(previewCategory);
        Inventory inventory = minecraft.player.getInventory();
        // Categories with a fixed slot select it. Any other category returns to the saved
        // selection.
        if (slot >= 0 && slot < inventory.getContainerSize()) {
            inventory.selected = slot;
        } else {
            restoreSelectedSlot();
        }
    }

    private void restoreSelectedSlot() {
        if (previousSelectedSlot < 0 || minecraft == null || minecraft.player == null) {
            return;
        }
        Inventory inventory = minecraft.player.getInventory();
        // The saved index is checked against the inventory size before it is restored.
        if (previousSelectedSlot < inventory.getContainerSize()) {
            inventory.selected = previousSelectedSlot;
        }
    }

    private void rotateArsenalCamera(double delta) {
        // Each unit of delta turns the model 12 degrees. The lock then re-applies the yaw to the
        // player at once.
        arsenalModelYaw = (float) (arsenalModelYaw + delta * 12.0D);
        lockPlayerLookForward();
    }

    private void updateInspectAnimation() {
        // Only an occupied mod slot hovered in UPGRADE inspects. Hovering a different slot
        // restarts its animation from 0.
        int slot = mode == Mode.UPGRADE && isModSlot(hoverSlot) && !ArsenalData.modAt(categoryTag(), hoverSlot).isEmpty() ? hoverSlot : NO_SLOT;
        if (slot != NO_SLOT && slot != inspectSlot) {
            inspectSlot = slot;
            inspectAmount = 0.0D;
        }
        double target = slot == NO_SLOT ? 0.0D : 1.0D;
        // Grows at 22% of the gap per tick and shrinks faster at 32%. The slot is released once
        // below 0.02 with nothing hovered.
        double response = target > inspectAmount ? 0.22D : 0.32D;
        inspectAmount += (target - inspectAmount) * response;
        if (slot == NO_SLOT && inspectAmount < 0.02D) {
            inspectSlot = NO_SLOT;
            inspectAmount = 0.0D;
        }
    }

    private void drawScaledString(GuiGraphics graphics, String text, int x, int y, int color, float scale) {
        // Near 1.0 the text is drawn without a pose push.
        if (scale >= 0.99F) {
            graphics.drawString(font, text, x, y, color, false);
            return;
        }
        PoseStack poseStack = graphics.pose();
        poseStack.pushPose();
        poseStack.translate(x, y, 0.0D);
        poseStack.scale(scale, scale, 1.0F);
        graphics.drawString(font, text, 0, 0, color, false);
        poseStack.popPose();
    }

    private void drawScaledCenteredString(GuiGraphics graphics, String text, int x, int y, int color, float scale) {
        // Centres on the scaled width. Without a font it assumes 6 px per character.
        int textWidth = font == null ? text.length() * 6 : font.width(text);
        int halfWidth = Math.round(textWidth * scale / 2.0F);
        drawScaledString(graphics, text, x - halfWidth, y, color, scale);
    }

    private static int charsFor(int width, float scale) {
        // Characters that fit at about 6 px each, scaled, with at least 8. 100 px at 0.5 scale
        // gives 33.
        return Math.max(8, (int) (width / Math.max(1.0F, 6.0F * scale)));
    }

    private void resetScroll() {
        scroll = 0;
        scrollTarget = 0.0D;
        scrollVisual = 0.0D;
        statsScrollTarget = 0.0D;
        statsScrollVisual = 0.0D;
    }

    /**
     * Maximum scroll is the surplus of content over view, floored at 0.
     */
    private void smoothScroll(int contentSize, int viewSize) {
        smoothScrollToMax(maxScroll(contentSize, viewSize));
    }

    private void smoothScrollToMax(double maxValue) {
        // Both values are clamped first, so a list that shrank pulls the view back into range.
        // They then ease 32% per call, which is every frame.
        scrollTarget = clamp(scrollTarget, 0.0D, maxValue);
        scrollVisual = clamp(scrollVisual, 0.0D, maxValue);
        scrollVisual += (scrollTarget - scrollVisual) * 0.32D;
        if (Math.abs(scrollVisual - scrollTarget) < 0.01D) {
            scrollVisual = scrollTarget;
        }
        scroll = (int) Math.floor(scrollVisual);
    }

    private void smoothStatsScrollToMax(double maxValue) {
        // Same scheme as smoothScrollToMax for the stats rows, at 30% per frame.
        statsScrollTarget = clamp(statsScrollTarget, 0.0D, maxValue);
        statsScrollVisual = clamp(statsScrollVisual, 0.0D, maxValue);
        statsScrollVisual += (statsScrollTarget - statsScrollVisual) * 0.30D;
        if (Math.abs(statsScrollVisual - statsScrollTarget) < 0.01D) {
            statsScrollVisual = statsScrollTarget;
        }
    }

    private int weaponRows(int reserved, int rowHeight) {
        // Rows that fit below the reserved height and a 34 px margin, held between 4 and 6.
        return Math.max(4, Math.min(6, (height - reserved - 34) / rowHeight));
    }

    private int modRows() {
        return 4;
    }

    private double maxScroll(int contentSize, int viewSize) {
        return Math.max(0, contentSize - viewSize);
    }

    private static boolean isWeaponCategory(ArsenalCategory category) {
        return category == ArsenalCategory.PRIMARY
                || category == ArsenalCategory.SECONDARY
                || category == ArsenalCategory.MELEE;
    }

    private static boolean isMelee(ItemStack stack) {
        return ArsenalWeaponCompatibility.isMelee(stack);
    }

    private static boolean hasStat(ListTag stats, String name) {
        return !ArsenalScreenViewModels.findStat(stats, name).isEmpty();
    }

    private static boolean isDamageStat(String name) {
        // Matches ids beginning "damage_", except "total_damage".
        return name.startsWith("damage_") && !name.equals("total_damage");
    }

    private void renderDamageIcon(GuiGraphics graphics, String name, int x, int y, int size) {
        // The texture is named by the part after "damage_", and the 32×32 source is scaled to the
        // requested size.
        String iconName = name.startsWith("damage_") ? name.substring("damage_".length()) : name;
        ResourceLocation texture = ResourceLocation.fromNamespaceAndPath("arsenal_station", "textures/gui/elements/small/" + iconName + ".png");
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        graphics.blit(texture, x, y, size, size, 0.0F, 0.0F, 32, 32, 32, 32);
    }

    private static int damageColor(String damageType) {
        return switch (damageType) {
            case "impact" -> 0xFF9A9A9A;
            case "puncture" -> 0xFFCECECE;
            case "slash" -> 0xFFE27676;
            case "heat" -> 0xFFFFAAAA;
            case "cold" -> 0xFF96CBFF;
            case "electricity" -> 0xFFEAF2FF;
            case "toxin" -> 0xFF8DDC8D;
            case "blast" -> 0xFFFFAA00;
            case "gas" -> 0xFFADD8E6;
            case "radiation" -> 0xFFFFF5F0;
            case "magnetic" -> 0xFF9E29FF;
            case "viral" -> 0xFF88FFFF;
            case "corrosive" -> 0xFF3F8748;
            default -> 0xFFE5D083;
        };
    }

    private static boolean isImproved(String statName, double baseValue, double modifiedValue) {
        String name = statName.toLowerCase(Locale.ROOT);
        // Lower is better for stats whose id contains "reload" or "spread"; higher is better for
        // all others.
        if (name.contains("reload") || name.contains("spread")) {
            return modifiedValue < baseValue;
        }
        return modifiedValue > baseValue;
    }

    private static String polaritySymbol(Polarity polarity) {
        return switch (polarity) {
            case MADURAI -> "V";
            case VAZARIN -> "O";
            case NARAMON -> "Y";
            case ZENURIK -> "@";
            case UNAIRU -> "#";
            case UMBRA -> "C";
            case AURA -> "o";
            case STANCE -> "X";
            case UNIVERSAL -> "+";
            case NONE -> "";
        };
    }

    private ArsenalScreenLayout.Rect upgradeSearchBox(ArsenalScreenLayout.Layout layout) {
        // A quarter of the rail width, between 72 and 118 px, 13 px tall.
        int width = Math.max(72, Math.min(118, layout.modRailW / 4));
        return new ArsenalScreenLayout.Rect(layout.modRailX + 8, layout.modRailY + 5, width, 13);
    }

    private ArsenalScreenLayout.Rect upgradePolarityButton(ArsenalScreenLayout.Layout layout, int polarityIndex) {
        ArsenalScreenLayout.Rect search = upgradeSearchBox(layout);
        int count = MOD_FILTER_POLARITIES.length + 1;
        int start = search.right() + 4;
        // Eleven chips, ALL plus ten polarities, share the space after the search box, keeping 48
        // px for the slot label. Each chip is 9 to 18 px with 1 px gaps; index -1 maps to the
        // first chip.
        int available = Math.max(count * 10, layout.modRailX + layout.modRailW - start - 48);
        int gap = 1;
        int width = Math.max(9, Math.min(18, (available - gap * (count - 1)) / count));
        int index = polarityIndex + 1;
        return new ArsenalScreenLayout.Rect(start + index * (width + gap), layout.modRailY + 5, width, 13);
    }

    private static int polarityColor(Polarity polarity) {
        // A null polarity is coloured as NONE.
        return switch (polarity == null ? Polarity.NONE : polarity) {
            case MADURAI -> 0xFFFF625F;
            case VAZARIN -> 0xFF55D6FF;
            case NARAMON -> 0xFF62E38E;
            case ZENURIK -> 0xFF738CFF;
            case UNAIRU -> 0xFFFFDC64;
            case UMBRA -> 0xFFBD77FF;
            case AURA -> 0xFFFF78D1;
            case STANCE -> 0xFFFFB84D;
            case UNIVERSAL -> 0xFFFFFFFF;
            case NONE -> 0xFF8D96A0;
        };
    }

    private static int inventoryCategoryColor(String category) {
        // Matched case-insensitively; null or unknown categories get the muted grey.
        return switch (category == null ? "OTHER" : category.toUpperCase(Locale.ROOT)) {
            case "UPGRADES" -> 0xFFE5D083;
            case "MODS" -> 0xFFC98CFF;
            case "RESOURCES" -> 0xFF63D6C5;
            default -> 0xFF8D96A0;
        };
    }

    private static boolean inside(double x, double y, int rectX, int rectY, int rectWidth, int rectHeight) {
        // The left and top edges are inside and the right and bottom edges outside, so
        // neighbouring rectangles never both match a point.
        return x >= rectX && x < rectX + rectWidth && y >= rectY && y < rectY + rectHeight;
    }

    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    private static double easeOutCubic(double value) {
        double t = clamp(value, 0.0D, 1.0D);
        double inverse = 1.0D - t;
        return 1.0D - inverse * inverse * inverse;
    }

    private static double smootherStep(double value) {
        double t = clamp(value, 0.0D, 1.0D);
        // The quintic 6t⁵ − 15t⁴ + 10t³ over input clamped to 0..1: flat at both ends, and 0.5 at
        // 0.5.
        return t * t * t * (t * (t * 6.0D - 15.0D) + 10.0D);
    }

    static double modSlotExpansion(boolean occupied, double animation) {
        // Empty slots never expand, whatever the animation value.
        return occupied ? smootherStep(animation) : 0.0D;
    }

    static int damageIconSize(float textScale) {
        // At least 5 px: scale 0.62 gives round(5.58) = 6, and 0.52 gives round(4.68) = 5.
        return Math.max(5, Math.round(9.0F * textScale));
    }

    static int statRowHeight(float textScale) {
        // At least 6 px, so 0.52 and 0.62 both give 6 px rows.
        return Math.max(6, Math.round(10.0F * textScale));
    }

    static int expandedPreviewHeight(int lineCount, int lineHeight) {
        // 68 px plus one line height per line, clamped to 78..108. Three 10 px lines give 98.
        return clampInt(68 + Math.max(0, lineCount) * Math.max(1, lineHeight), 78, 108);
    }

    private static int clampInt(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    private ArsenalScreenLayout.Layout layout() {
        // Recomputed on every call from the size and category, so a resize or category change
        // takes effect at once. Each accessor above repeats the calculation.
        return ArsenalScreenLayout.calculate(width, height, category);
    }
}
