package dev.denis1888.arsenalstation.client.gui.arsenal;
import dev.denis1888.arsenalstation.data.arsenal.ArsenalCategory;
import dev.denis1888.arsenalstation.data.arsenal.ArsenalData;
import dev.denis1888.arsenalstation.stats.arsenal.Polarity;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.CameraType;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;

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
    private static final Polarity[] FORMA_POLARITIES = {Polarity.NONE, Polarity.MADURAI, Polarity.NARAMON, Polarity.VAZARIN, Polarity.ZENURIK, Polarity.UNAIRU, Polarity.UMBRA, Polarity.UNIVERSAL};
    private static final Polarity[] MOD_FILTER_POLARITIES = {Polarity.MADURAI, Polarity.NARAMON, Polarity.VAZARIN, Polarity.ZENURIK, Polarity.UNAIRU, Polarity.UMBRA, Polarity.AURA, Polarity.STANCE, Polarity.UNIVERSAL, Polarity.NONE};
    private final BlockPos stationPos;
    private CompoundTag state;
    private ArsenalCategory category = ArsenalCategory.FRAME;
    private ArsenalCategory overviewDisplayCategory = ArsenalCategory.FRAME;
    private Mode mode = Mode.OVERVIEW;
    private String errorMessage = "";
    private long errorUntil;
    private int selectedSlot;
    private int scroll;
    private ArsenalScreenModels.HeldMod held;
    private int hoverSlot = NO_SLOT;
    private int hoverAvailableIndex = -1;
    private int hoverWeaponIndex = -1;
    private boolean pendingWeaponSelect;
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
    private float arsenalModelYaw;
    private int previousSelectedSlot = -1;
    private double scrollTarget;
    private double scrollVisual;
    private double statsScrollTarget;
    private double statsScrollVisual;
    private double lastMouseX;
    private double lastMouseY;
    private boolean hasLastMouse;
    private double uiTilt;
    private double uiTiltTarget;
    private int inspectSlot = NO_SLOT;
    private double inspectAmount;
    private String pendingUpgradeAction = "";
    private int pendingUpgradeSlot = NO_SLOT;
    private Polarity pendingUpgradePolarity = Polarity.NONE;
    private boolean additionalOpen;
    private boolean formaPlacement;
    private int formaSlot = NO_SLOT;
    private double polarityScrollTarget;
    private double polarityScrollVisual;
    private double foundryScrollTarget;
    private double foundryScrollVisual;
    private int inspectedInventoryMod = -1;
    private double inventoryInspectAmount;
    private String inventorySearch = "";
    private String upgradeModSearch = "";
    private boolean inventorySearchFocused;
    private boolean upgradeSearchFocused;
    private ArsenalInventoryPanel.Filter inventoryFilter = ArsenalInventoryPanel.Filter.ALL;
    private Polarity upgradePolarityFilter;
    private final double[] categoryHoverAmount = new double[ArsenalCategory.values().length];

    public ArsenalScreen(BlockPos pos, CompoundTag tag) {
        super(Component.translatable("screen.arsenal_station.arsenal"));
        stationPos = pos;
        state = tag == null ? new CompoundTag() : tag.copy();
    }

    public void sync(CompoundTag tag) {
        state = tag == null ? new CompoundTag() : tag.copy();
        held = null;
        if (pendingWeaponSelect) {
            mode = Mode.OVERVIEW;
            pendingWeaponSelect = false;
            resetScroll();
        }
    }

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
        uiTilt += (uiTiltTarget - uiTilt) * 0.28;
        uiTiltTarget *= 0.62;
        ArsenalOverview3DState.active = true;
        ArsenalOverview3DState.overviewActive = mode == Mode.OVERVIEW && !additionalOpen;
        ArsenalOverview3DState.upgradeActive = mode == Mode.UPGRADE;
        ArsenalOverview3DState.openProgress = ArsenalOverview3DState.approach(ArsenalOverview3DState.openProgress, ArsenalOverview3DState.overviewActive ? 1f : 0f, 0.18f);
        if (Math.abs(uiTilt) < 0.08 && Math.abs(uiTiltTarget) < 0.08) {
            uiTilt = 0;
            uiTiltTarget = 0;
        }
        updateInspectAnimation();
        ArsenalCategory hoveredCategory = null;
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
            categoryHoverAmount[value.ordinal()] += (target - categoryHoverAmount[value.ordinal()]) * 0.28;
        }
        int inventoryTarget = hoverAvailableIndex;
        if (inventoryTarget >= 0) inspectedInventoryMod = inventoryTarget;
        inventoryInspectAmount += ((inventoryTarget >= 0 ? 1.0 : 0.0) - inventoryInspectAmount) * 0.24;
        if (inventoryInspectAmount < 0.01 && inventoryTarget < 0) inspectedInventoryMod = -1;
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
        hoverSlot = NO_SLOT;
        hoverAvailableIndex = -1;
        hoverWeaponIndex = -1;
        if (additionalOpen) {
            graphics.fill(0, 0, width, height, 0xFF05080D);
            renderAdditionalOverlay(graphics, mouseX, mouseY);
            renderError(graphics);
            return;
        }
        ArsenalScreenLayout.Layout screenLayout = layout();
        ArsenalCategory hoveredCategory = mode == Mode.OVERVIEW ? overviewCategoryAt(overviewPanelPoint(mouseX, mouseY)) : null;
        updateHotbarPreview(hoveredCategory == null ? category : hoveredCategory);
        if (mode == Mode.PICKER && isWeaponCategory(category)) {
            renderWeaponPicker(graphics, screenLayout, mouseX, mouseY);
        } else if (mode == Mode.FOUNDRY) {
            renderFoundry(graphics, screenLayout, mouseX, mouseY);
        } else if (mode == Mode.INVENTORY) {
            renderInventory(graphics, mouseX, mouseY);
        } else {
            graphics.fill(0, 0, width, height, BG);
            updateOverview3DInputState(mouseX, mouseY);
        }
        renderHeld(graphics, mouseX, mouseY);
        renderAdditionalOverlay(graphics, mouseX, mouseY);
        renderPolarityDropdown(graphics, mouseX, mouseY);
        renderFormaCursor(graphics, mouseX, mouseY);
        renderUpgradeConfirmation(graphics, mouseX, mouseY);
        renderError(graphics);
    }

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
            int cardX = screenLayout.leftX + 7 + depthOffset + (depthOffset < 0 ? depth / 3 : 0);
            int cardW = screenLayout.leftWidth - 14 - depth / 3 + (int) Math.round(categoryHoverAmount[entry.ordinal()] * 10.0);
            int sideX = depthOffset >= 0 ? cardX - depth / 2 : cardX + cardW;
            if (depth > 0) graphics.fill(sideX, cardY + 2, sideX + Math.max(1, depth / 2 + 1), cardY + 28, 0x46304080);
            graphics.fill(cardX, cardY, cardX + cardW, cardY + 30, fillColor);
            graphics.fill(cardX, cardY + 29, cardX + cardW, cardY + 30, selected ? GOLD : 0x558090A0);
            graphics.renderOutline(cardX, cardY, cardW, 30, selected ? GOLD : 0x66344860);
            int rank = state.getCompound(entry.name()).getCompound("calculated").getInt("rank");
            int progress = (int) Math.round((cardW - 2) * clamp(rank / 30.0, 0.0, 1.0));
            if (progress > 0) graphics.fill(cardX + 1, cardY + 28, cardX + 1 + progress, cardY + 29, selected ? GOLD : 0xFF00A6C7);
            graphics.drawString(font, ArsenalScreenText.shortCategory(entry), cardX + 9, cardY + 4, selected ? 0xFFFFFFFF : TEXT, false);
            graphics.drawString(font, itemName(entry), cardX + 9, cardY + 17, MUTED, false);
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
        int panelW = Math.min(176, Math.max(128, width / 5));
        int panelX = Math.min(width - panelW - 12, screenLayout.leftX + screenLayout.leftWidth + 18);
        int panelY = screenLayout.leftY;
        graphics.fill(panelX, panelY, panelX + panelW, panelY + 54, PANEL);
        graphics.renderOutline(panelX, panelY, panelW, 54, LINE);
        graphics.drawString(font, ArsenalScreenText.shortCategory(entry), panelX + 8, panelY + 8, GOLD, false);
        graphics.drawString(font, ArsenalScreenText.trim(itemName(entry), Math.max(12, (panelW - 16) / 6)), panelX + 8, panelY + 22, TEXT, false);
        graphics.drawString(font, info.getBoolean("validItem") ? "Equipped" : "Empty", panelX + 8, panelY + 36, info.getBoolean("validItem") ? MUTED : RED, false);
    }

    private void renderAssignment(GuiGraphics graphics, int x, int y, int rowW, ArsenalCategory cat, String label) {
        boolean selected = cat == category;
        graphics.fill(x, y, x + rowW, y + 24, selected ? SLOT_SELECTED : SLOT);
        graphics.renderOutline(x, y, rowW, 24, selected ? GOLD : LINE);
        graphics.drawString(font, label, x + 10, y + 6, GOLD, false);
        graphics.drawString(font, ArsenalScreenText.trim(itemName(cat), Math.max(12, (rowW - 92) / 6)), x + 82, y + 6, TEXT, false);
    }

    private void renderPlayerPreview(GuiGraphics graphics, ArsenalScreenLayout.Layout screenLayout, int mouseX, int mouseY, ArsenalCategory cat) {
        updateHotbarPreview(cat);
    }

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
        List choices = weaponChoices();
        int totalRows = (choices.size() + WEAPON_COLUMNS - 1) / WEAPON_COLUMNS;
        smoothScrollToMax(Math.max(0, totalRows - rows));
        if (choices.isEmpty()) {
            graphics.fill(gridX, gridY, gridX + gridW, gridY + 34, SLOT);
            graphics.renderOutline(gridX, gridY, gridW, 34, LINE);
            graphics.drawString(font, "No inventory weapons", gridX + 10, gridY + 12, MUTED, false);
            if (categoryTag().getBoolean("validItem")) {
                renderStatsPanelAt(graphics, category, categoryTag(), new CompoundTag(), pickerStatsX(), pickerStatsY(), statsW, pickerStatsH(), true);
            }
        } else {
            int firstRow = Math.max(0, (int) Math.floor(scrollVisual));
            int lastRow = Math.min(totalRows, firstRow + rows + 2);
            for (int index = firstRow * WEAPON_COLUMNS; index < choices.size() && index < lastRow * WEAPON_COLUMNS; index++) {
                ArsenalScreenModels.WeaponChoice choice = (ArsenalScreenModels.WeaponChoice) choices.get(index);
                int row = index / WEAPON_COLUMNS;
                int column = index % WEAPON_COLUMNS;
                int cardX = gridX + column * (cardW + gap);
                int cardY = gridY + (int) Math.round((row - scrollVisual) * rowHeight);
                if (cardY > gridY + gridH || cardY + 42 < gridY) continue;
                boolean hovered = inside(mouseX, mouseY, cardX, cardY, cardW, 42);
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

    private enum Mode {
        OVERVIEW,
        PICKER,
        UPGRADE,
        FOUNDRY,
        INVENTORY
    }
}
