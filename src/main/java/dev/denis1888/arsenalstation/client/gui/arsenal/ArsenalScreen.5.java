package dev.denis1888.arsenalstation.client.gui.arsenal;

import dev.denis1888.arsenalstation.data.arsenal.ArsenalCategory;
import dev.denis1888.arsenalstation.data.arsenal.ArsenalData;
import dev.denis1888.arsenalstation.networking.arsenal.ArsenalActionPacket;
import dev.denis1888.arsenalstation.stats.arsenal.ArsenalStatCalculator;
import dev.denis1888.arsenalstation.stats.arsenal.Polarity;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;

public class ArsenalScreen extends Screen {
    private final BlockPos stationPos;
    private ArsenalCategory category = ArsenalCategory.FRAME;
    private Mode mode = Mode.OVERVIEW;
    private int selectedSlot;
    private ArsenalScreenModels.HeldMod held;
    private int hoverSlot = Integer.MIN_VALUE;
    private int hoverAvailableIndex = -1;
    private double scrollTarget;
    private double scrollVisual;
    private double statsScrollTarget;
    private double lastMouseX;
    private double lastMouseY;
    private boolean hasLastMouse;
    private String pendingUpgradeAction = "";
    private int pendingUpgradeSlot = Integer.MIN_VALUE;
    private Polarity pendingUpgradePolarity = Polarity.NONE;
    private boolean additionalOpen;
    private boolean formaPlacement;
    private int formaSlot = Integer.MIN_VALUE;
    private double polarityScrollTarget;
    private double foundryScrollTarget;
    private double foundryScrollVisual;
    private String inventorySearch = "";
    private String upgradeModSearch = "";
    private boolean inventorySearchFocused;
    private boolean upgradeSearchFocused;
    private static final Polarity[] FORMA_POLARITIES = {
            Polarity.NONE,
            Polarity.MADURAI,
            Polarity.NARAMON,
            Polarity.VAZARIN,
            Polarity.ZENURIK,
            Polarity.UNAIRU,
            Polarity.UMBRA,
            Polarity.UNIVERSAL
    };

    private enum Mode {OVERVIEW, PICKER, UPGRADE, FOUNDRY, INVENTORY}

    private boolean clickSlot(int slot, int button) {
        if (!isModSlot(slot)) {
            return true;
        }
        selectedSlot = slot;
        CompoundTag mod = ArsenalData.modAt(categoryTag(), slot);
        if (slot == 102 && !ArsenalData.exilusUnlocked(categoryTag())) {
            if (button == 0) {
                pendingUpgradeAction = "unlock_exilus";
                pendingUpgradeSlot = slot;
                pendingUpgradePolarity = Polarity.NONE;
            }
            return true;
        }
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
            if (held.sourceSlot == slot) {
                held = null;
                return true;
            }
            sendAction(held.sourceSlot, slot, held.inventorySlot, held.modId, held.level);
            held = null;
            return true;
        }
        if (!mod.isEmpty()) {
            held = ArsenalScreenModels.HeldMod.installed(slot, mod.getString("id"), mod.getInt("level"),
                    ArsenalScreenText.shortName(mod.getString("id")));
        }
        return true;
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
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
        if (mode == Mode.OVERVIEW && hasShiftDown()) {
            rotateArsenalCamera(dragX);
            return true;
        }
        return true;
    }

    @Override
    public void mouseMoved(double mouseX, double mouseY) {
        if (mode == Mode.OVERVIEW && hasShiftDown() && hasLastMouse) {
            rotateArsenalCamera(mouseX - lastMouseX);
        }
        lastMouseX = mouseX;
        lastMouseY = mouseY;
        hasLastMouse = true;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (formaSlot != Integer.MIN_VALUE) {
            polarityScrollTarget = clamp(polarityScrollTarget - scrollY * 0.65, 0,
                    Math.max(0, FORMA_POLARITIES.length - 5));
            return true;
        }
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
            if (ArsenalOverview3DRenderer.isStatsArea(statsPoint)) {
                ArsenalOverview3DState.scrollStats(scrollY);
            } else {
                rotateArsenalCamera(scrollY);
            }
            return true;
        }
        if (mode == Mode.FOUNDRY) {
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
            int lineCount = (weaponChoices().size() + 3 - 1) / 3;
            scrollTarget = clamp(scrollTarget - scrollY * 0.55, 0, Math.max(0, lineCount - rows));
            return true;
        }
        if (mode == Mode.UPGRADE) {
            ArsenalScreenLayout.Layout current = layout();
            if (inside(mouseX, mouseY, current.upgradeStatsX, current.upgradeStatsY,
                    current.upgradeStatsW, current.upgradeStatsH)) {
                statsScrollTarget = clamp(statsScrollTarget - scrollY * 0.75, 0, upgradeStatsMaxScroll());
            } else if (current.inventoryPanel.contains(mouseX, mouseY)) {
                int rows = (availableMods().size() + 2 - 1) / 2;
                scrollTarget = clamp(scrollTarget - scrollY * 0.55, 0, Math.max(0, rows - visibleModColumns(current)));
            }
        }
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!inventorySearchFocused && !upgradeSearchFocused) {
            if (keyCode == 256) {
                if (!pendingUpgradeAction.isBlank()) {
                    pendingUpgradeAction = "";
                    return true;
                }
                if (additionalOpen) {
                    additionalOpen = false;
                    return true;
                }
                if (formaPlacement || formaSlot != Integer.MIN_VALUE) {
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
        if (keyCode == 256 || keyCode == 257 || keyCode == 335) {
            inventorySearchFocused = false;
            upgradeSearchFocused = false;
            return true;
        }
        if (keyCode == 259) {
            if (inventorySearchFocused && !inventorySearch.isEmpty()) {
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
        return true;
    }

    private void sendAction(int slot, int targetSlot, int inventorySlot, String modId, int level) {
        ArsenalClient.sendAction(new ArsenalActionPacket(stationPos, category.name(), slot, targetSlot, inventorySlot, modId == null ? "" : modId, level));
    }

    private ArsenalCategory categoryAt(double mouseX, double mouseY, ArsenalScreenLayout.Layout layout) {
        int y = categoryStartY(layout);
        int index = 0;
        for (ArsenalCategory candidate : ArsenalCategory.values()) {
            int depth = categoryDepthOffset(y - layout.leftY, layout.leftHeight);
            if (inside(mouseX, mouseY, layout.leftX + 7 + depth, y, layout.leftWidth - 14, 30)) {
                return candidate;
            }
            y += 34;
            index++;
        }
        return null;
    }

    private ArsenalCategory upgradeButtonAt(double mouseX, double mouseY, ArsenalScreenLayout.Layout layout) {
        int y = categoryStartY(layout);
        int index = 0;
        for (ArsenalCategory candidate : ArsenalCategory.values()) {
            int depth = categoryDepthOffset(y - layout.leftY, layout.leftHeight);
            if ((candidate == ArsenalCategory.FRAME || isWeaponCategory(candidate) && hasEquippedItem(candidate))
                    && inside(mouseX, mouseY, upgradeButtonX(layout, depth), y + 7, 32, 15)) {
                return candidate;
            }
            y += 34;
            index++;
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

    private double upgradeStatsMaxScroll() {
        CompoundTag calculated = categoryTag().getCompound("calculated");
        ListTag statsList = calculated.getList("stats", 10);
        ListTag previewStats = previewForHover().getList("stats", 10);
        int rowHeight = statRowHeight(0.52F);
        int textTop = upgradeStatsY() + 36 + 38 + 14;
        int available = upgradeStatsY() + upgradeStatsH() - textTop - 6;
        int visibleRows = Math.max(1, available / rowHeight);
        return Math.max(0, ArsenalScreenViewModels.statLines(statsList, previewStats).size() - visibleRows);
    }

    private int removeButtonSlotAt(double mouseX, double mouseY, ArsenalScreenLayout.Layout layout) {
        if (mode != Mode.UPGRADE || category == ArsenalCategory.ABILITIES) {
            return Integer.MIN_VALUE;
        }
        int slot = slotAt(mouseX, mouseY, layout);
        if (isModSlot(slot) && !ArsenalData.modAt(categoryTag(), slot).isEmpty()) {
            ArsenalScreenLayout.Rect rect = slotRect(layout, slot);
            return rect != null && inside(mouseX, mouseY, rect.x + rect.w - 12, rect.y + 2, 10, 10) ? slot : Integer.MIN_VALUE;
        }
        return Integer.MIN_VALUE;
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
            return Integer.MIN_VALUE;
        }
        if (!layout.rightPanel.contains(mouseX, mouseY)) {
            return Integer.MIN_VALUE;
        }
        if ((category == ArsenalCategory.FRAME || category == ArsenalCategory.MELEE)
                && layout.auraSlot != null && layout.auraSlot.contains(mouseX, mouseY)) {
            return category == ArsenalCategory.FRAME ? 100 : 103;
        }
        if (layout.exilusSlot != null && layout.exilusSlot.contains(mouseX, mouseY)) {
            return 102;
        }
        for (int i = 0; i < 8; i++) {
            if (layout.modSlots[i].contains(mouseX, mouseY)) {
                return i;
            }
        }
        return Integer.MIN_VALUE;
    }

    private ArsenalScreenLayout.Rect slotRect(ArsenalScreenLayout.Layout layout, int slot) {
        if (category == ArsenalCategory.FRAME && slot == 100) return layout.auraSlot;
        if (category == ArsenalCategory.MELEE && slot == 103) return layout.auraSlot;
        if (slot == 102) return layout.exilusSlot;
        return slot >= 0 && slot < layout.modSlots.length ? layout.modSlots[slot] : null;
    }

    private int normalSlotGridX(ArsenalScreenLayout.Layout layout) {
        return layout.slotGrid.x;
    }

    private int visibleModColumns(ArsenalScreenLayout.Layout layout) {
        return Math.max(1, (layout.modRailW - 20 + layout.modCellGap)
                / Math.max(1, layout.modCellW + layout.modCellGap));
    }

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
            CompoundTag entry = mods.get(i);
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

    private int quickInstallSlot(CompoundTag mod) {
        if (isModSlot(selectedSlot) && ArsenalData.modAt(categoryTag(), selectedSlot).isEmpty()
                && validForSlot(mod, selectedSlot)) {
            return selectedSlot;
        }
        if (category == ArsenalCategory.FRAME && validForSlot(mod, 100)
                && ArsenalData.modAt(categoryTag(), 100).isEmpty()) return 100;
        if (category == ArsenalCategory.MELEE && validForSlot(mod, 103)
                && ArsenalData.modAt(categoryTag(), 103).isEmpty()) return 103;
        if (validForSlot(mod, 102) && ArsenalData.exilusUnlocked(categoryTag())
                && ArsenalData.modAt(categoryTag(), 102).isEmpty()) return 102;
        for (int i = 0; i < 8; i++) {
            if (validForSlot(mod, i) && ArsenalData.modAt(categoryTag(), i).isEmpty()) {
                return i;
            }
        }
        return Integer.MIN_VALUE;
    }

    private void clearInstalledMods() {
        CompoundTag tag = categoryTag();
        if (category == ArsenalCategory.FRAME) {
            CompoundTag aura = ArsenalData.modAt(tag, 100);
            if (!aura.isEmpty()) {
                sendAction(100, -1, -1, ArsenalData.modId(aura), ArsenalData.modLevel(aura));
            }
        }
        if (category == ArsenalCategory.MELEE) {
            CompoundTag stance = ArsenalData.modAt(tag, 103);
            if (!stance.isEmpty()) {
                sendAction(103, -1, -1, ArsenalData.modId(stance), ArsenalData.modLevel(stance));
            }
        }
        CompoundTag exilus = ArsenalData.modAt(tag, 102);
        if (!exilus.isEmpty()) {
            sendAction(102, -1, -1, ArsenalData.modId(exilus), ArsenalData.modLevel(exilus));
        }
        for (int i = 0; i < 8; i++) {
            CompoundTag mod = ArsenalData.modAt(tag, i);
            if (!mod.isEmpty()) {
                sendAction(i, -1, -1, ArsenalData.modId(mod), ArsenalData.modLevel(mod));
            }
        }
    }

    private ArsenalScreenModels.WeaponChoice weaponAt(double mouseX, double mouseY, ArsenalScreenLayout.Layout layout) {
        int gridX = pickerGridX();
        int gridY = pickerGridY();
        int gridH = pickerGridH();
        int gap = pickerGap();
        int cardW = pickerCardW();
        List<ArsenalScreenModels.WeaponChoice> choices = weaponChoices();
        int rowHeight = pickerRowHeight();
        int rowCount = (choices.size() + 3 - 1) / 3;
        int startRow = Math.max(0, (int) Math.floor(scrollVisual));
        int endRow = Math.min(rowCount, startRow + pickerRows() + 2);
        for (int i = startRow * 3; i < choices.size() && i < endRow * 3; i++) {
            int row = i / 3;
            int col = i % 3;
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
        int slot = Integer.MIN_VALUE;
        CompoundTag payload = new CompoundTag();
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
        return ArsenalStatCalculator.preview(client.player, category, stack, tag, slot, payload);
    }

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

}
