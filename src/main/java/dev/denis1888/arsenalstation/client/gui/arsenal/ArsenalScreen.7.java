package dev.denis1888.arsenalstation.client.gui.arsenal;

import dev.denis1888.arsenalstation.client.gui.HolographicPanelRenderer;
import dev.denis1888.arsenalstation.data.arsenal.ArsenalCategory;
import dev.denis1888.arsenalstation.data.arsenal.ArsenalInventory;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;

public class ArsenalScreen extends Screen {
    private CompoundTag state;
    private ArsenalCategory category = ArsenalCategory.FRAME;
    private ArsenalCategory overviewDisplayCategory = ArsenalCategory.FRAME;
    private Mode mode = Mode.OVERVIEW;
    private CameraType previousCameraType;
    private boolean cameraForced;

    private int previousSelectedSlot = -1;

    private double uiTilt;
    private boolean additionalOpen;

    private double foundryScrollTarget;
    private double foundryScrollVisual;
    private String inventorySearch = "";
    private ArsenalInventoryPanel.Filter inventoryFilter = ArsenalInventoryPanel.Filter.ALL;

    private enum Mode {
        OVERVIEW,
        PICKER,
        UPGRADE,
        FOUNDRY,
        INVENTORY
    }

    private boolean canDepositHeldItem() {
        if (minecraft == null || minecraft.player == null || previousSelectedSlot < 0) {
            return false;
        }
        ItemStack held = minecraft.player.getInventory().getItem(previousSelectedSlot);
        if (held.isEmpty()) {
            return false;
        }

        return state.getBoolean("externalInventoryEnabled")
                || ArsenalInventory.isArsenalItem(held);
    }

    private List<ArsenalScreenModels.InventoryEntry> inventoryEntries() {
        List<ArsenalScreenModels.InventoryEntry> entries = new ArrayList<>();
        ListTag items = state.getList("inventory", 10);
        for (int i = 0; i < items.size(); i++) {
            CompoundTag tag = items.getCompound(i);
            String name = tag.getString("name");
            String id = tag.getString("id");
            String category = tag.getString("category");
            if (!ArsenalInventoryPanel.matches(inventoryFilter, inventorySearch, name, id, category)) {
                continue;
            }
            ItemStack stack = decodeInventoryStack(tag);
            if (!stack.isEmpty()) {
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
        g.drawString(font, "UPGRADE FOUNDRY", panelX, panelY, 0xFFE5D083, false);

        CompoundTag owned = state.getCompound("foundry");
        List<ArsenalFoundryPanel.Recipe> recipes = ArsenalFoundryPanel.recipes();
        g.enableScissor(0, 60, width, Math.max(61, height - 28));
        for (int i = 0; i < recipes.size(); i++) {
            ArsenalFoundryPanel.Recipe recipe = recipes.get(i);
            ArsenalScreenLayout.Rect rect = ArsenalFoundryPanel.row(width, foundryScrollVisual, i);
            if (rect.bottom() < 60 || rect.y > height - 28) {
                continue;
            }
            boolean ready = ArsenalFoundryPanel.canCraft(owned, recipe.action());
            boolean hover = rect.contains(mouseX, mouseY);

            int fill = hover ? 0xF02A4257 : ready ? 0xE6172938 : 0xE6111820;
            int border = hover ? 0xFFE5D083 : ready ? 0xFF4C83A5 : 0xFF2E6B80;
            renderPerspectivePanel(g, rect, i % 2 == 0, fill, border);
            g.drawString(font, recipe.name().toUpperCase(Locale.ROOT), rect.x + 12, rect.y + 9,
                    0xFFECE8D9, false);

            g.drawString(font, ready ? "READY" : "MISSING MATERIALS", rect.x + 12, rect.y + 23,
                    ready ? 0xFF8DDC8D : 0xFFE27676, false);
            List<String> ingredientLines = ArsenalScreenText.wrapLines(recipe.ingredients().replace(" | ", "  "),
                    Math.max(18, (rect.w - 104) / 4), 2);
            for (int line = 0; line < ingredientLines.size(); line++) {
                drawScaledString(g, ingredientLines.get(line), rect.x + 12, rect.y + 39 + line * 10,
                        0xFF8D96A0, 0.54F);
            }

            ArsenalScreenLayout.Rect button = ArsenalFoundryPanel.craftButton(width, foundryScrollVisual, i);
            boolean buttonHover = ready && button.contains(mouseX, mouseY);
            int buttonFill = ready
                    ? (buttonHover ? 0xD6224454 : 0xB0111923)
                    : 0x55111111;
            g.fill(button.x, button.y, button.right(), button.bottom(), buttonFill);
            g.renderOutline(button.x, button.y, button.w, button.h, ready ? 0xFFE5D083 : 0xFF2E6B80);
            g.drawCenteredString(font, "CRAFT", button.x + button.w / 2, button.y + 7,
                    ready ? 0xFFECE8D9 : 0xFF8D96A0);
        }
        g.disableScissor();

        String owned_text = "Owned: Upgrade " + owned.getInt("upgradeFragment")
                + " | Core " + owned.getInt("capacityCoreFragment")
                + " | Exilus " + owned.getInt("exilusFragment")
                + " | Alloy " + owned.getInt("alloyPlate")
                + " | Energy " + owned.getInt("energyCrystal")
                + " | Void " + owned.getInt("voidResidue");
        drawScaledCenteredString(g, owned_text, width / 2, height - 18, 0xFF8D96A0, 0.56F);
    }

    private double foundryMaxScroll() {
        return ArsenalFoundryPanel.maxScroll(width, height);
    }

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

    private int panelDepthOffset(int worldX, int width) {
        double local = worldX / Math.max(1.0D, width) - 0.5D;
        return (int) Math.round(uiTilt * local * 1.7D);
    }

    private boolean handleOverviewClick(double mouseX, double mouseY, int button) {
        if (button != 0) {
            return true;
        }
        ArsenalOverview3DRenderer.PanelCoordinates panel = overviewPanelPoint(mouseX, mouseY);
        int action = overviewActionAt(panel);
        if (action == 0) {
            playSoftClick();
            ArsenalClient.openStarMap();
            return true;
        }
        if (action == 1) {
            playSoftClick();
            mode = Mode.FOUNDRY;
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
        boolean modsHover = hoveredAction == 2;
        ArsenalOverview3DState.starMapHover = ArsenalOverview3DState.approach(
                ArsenalOverview3DState.starMapHover, mapHover ? 1 : 0, 0.25F);
        ArsenalOverview3DState.foundryHover = ArsenalOverview3DState.approach(
                ArsenalOverview3DState.foundryHover, foundryHover ? 1 : 0, 0.25F);
        ArsenalOverview3DState.modsHover = ArsenalOverview3DState.approach(
                ArsenalOverview3DState.modsHover, modsHover ? 1 : 0, 0.25F);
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
        overviewDisplayCategory = ArsenalOverviewUiPolicy.retainDisplayCategory(overviewDisplayCategory, hovered);
        updateOverview3DSummary(overviewDisplayCategory);
    }

    private void updateOverview3DInactiveState() {
        ArsenalOverview3DState.hasMouse = false;
        ArsenalOverview3DState.screenWidth = width;
        ArsenalOverview3DState.screenHeight = height;
        ArsenalOverview3DState.starMapHover = ArsenalOverview3DState.approach(
                ArsenalOverview3DState.starMapHover, 0, 0.25F);
        ArsenalOverview3DState.foundryHover = ArsenalOverview3DState.approach(
                ArsenalOverview3DState.foundryHover, 0, 0.25F);
        ArsenalOverview3DState.modsHover = ArsenalOverview3DState.approach(
                ArsenalOverview3DState.modsHover, 0, 0.25F);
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
        if (ArsenalOverview3DState.selectedHasData) {
            ArsenalOverview3DState.selectedItem = ArsenalScreenText.trim(
                    item.isBlank() ? "None" : item, 26);
            ArsenalOverview3DState.selectedRank = "RANK " + calc.getInt("rank") + " / 30";
            ArsenalOverview3DState.selectedCapacity = "CAPACITY " + calc.getInt("usedCapacity")
                    + " / " + calc.getInt("capacity");
            updateOverview3DStats(calc.getList("stats", 10));
        } else {
            ArsenalOverview3DState.selectedItem = "NO DATA";
            ArsenalOverview3DState.selectedRank = "";
            ArsenalOverview3DState.selectedCapacity = "";
            ArsenalOverview3DState.setStats(new String[0], new String[0]);
        }
        ArsenalCategory[] categories = ArsenalCategory.values();
        for (int i = 0; i < Math.min(categories.length, 5); i++) {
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

    private ArsenalOverview3DRenderer.PanelCoordinates overviewPanelPoint(double mouseX, double mouseY) {
        Minecraft mc = minecraft == null ? Minecraft.getInstance() : minecraft;
        if (mc == null) {
            return null;
        }
        return ArsenalOverview3DRenderer.screenToLeftPanel(mc, width, height, mouseX, mouseY);
    }

    // Hit areas below are in the left panel's own coordinate space, one row per category.
    private ArsenalCategory overviewCategoryAt(ArsenalOverview3DRenderer.PanelCoordinates panel) {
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
        return category == ArsenalCategory.FRAME
                || (isWeaponCategory(category) && hasEquippedItem(category));
    }

    private void renderPerspectivePanel(GuiGraphics g, ArsenalScreenLayout.Rect rect, boolean facingRight, int fill,
                                        int border) {
        HolographicPanelRenderer.panel(g, rect.x, rect.y, rect.w, rect.h, facingRight, fill, border);
    }

    private int categoryDepthOffset(int tileX, int width) {
        return panelDepthOffset(tileX + 15, width);
    }

    private int previewHotbarSlot(ArsenalCategory category) {
        CompoundTag data = state.getCompound(category.name());
        if (!data.getBoolean("validItem")) {
            return -1;
        }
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
}
