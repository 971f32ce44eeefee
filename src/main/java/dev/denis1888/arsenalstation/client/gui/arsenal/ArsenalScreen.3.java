package dev.denis1888.arsenalstation.client.gui.arsenal;
import dev.denis1888.arsenalstation.data.arsenal.ArsenalCategory;
import dev.denis1888.arsenalstation.data.arsenal.ArsenalData;
import dev.denis1888.arsenalstation.item.ArsenalModItem;
import dev.denis1888.arsenalstation.stats.arsenal.ArsenalModRegistry;
import dev.denis1888.arsenalstation.stats.arsenal.ModDefinition;
import dev.denis1888.arsenalstation.stats.arsenal.Polarity;
import java.util.List;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

public class ArsenalScreen extends Screen {
    private static final Polarity[] FORMA_POLARITIES = {
            Polarity.NONE, Polarity.MADURAI, Polarity.NARAMON, Polarity.VAZARIN, Polarity.ZENURIK,
            Polarity.UNAIRU, Polarity.UMBRA, Polarity.UNIVERSAL
    };
    private static final Polarity[] MOD_FILTER_POLARITIES = {
            Polarity.MADURAI, Polarity.NARAMON, Polarity.VAZARIN, Polarity.ZENURIK,
            Polarity.UNAIRU, Polarity.UMBRA, Polarity.AURA, Polarity.STANCE,
            Polarity.UNIVERSAL, Polarity.NONE
    };

    private ArsenalCategory category = ArsenalCategory.FRAME;
    private Mode mode = Mode.OVERVIEW;
    private int selectedSlot = 0;
    private ArsenalScreenModels.HeldMod held;
    private String errorMessage = "";
    private long errorUntil;
    private int hoverAvailableIndex = -1;
    private double scrollVisual;
    private String pendingUpgradeAction = "";
    private Polarity pendingUpgradePolarity = Polarity.NONE;
    private boolean additionalOpen;
    private int formaSlot = Integer.MIN_VALUE;
    private double polarityScrollTarget;
    private double polarityScrollVisual;
    private int inspectedInventoryMod = -1;
    private double inventoryInspectAmount;
    private String upgradeModSearch = "";
    private boolean upgradeSearchFocused;
    private Polarity upgradePolarityFilter;

    private enum Mode {
        OVERVIEW,
        PICKER,
        UPGRADE,
        FOUNDRY,
        INVENTORY
    }

    private void renderCompatibleMods(GuiGraphics graphics, ArsenalScreenLayout.Layout g, int mouseX, int mouseY) {
        if (category == ArsenalCategory.ABILITIES) {
            return;
        }
        int railX = g.modRailX;
        int railY = g.modRailY;
        int railW = g.modRailW;
        int railH = g.modRailH;
        int cardW = g.modCellW;
        int cardH = g.modCellH;
        int gap = g.modCellGap;
        int targetSlot = isModSlot(selectedSlot) ? selectedSlot : 0;
        String slotLabel = targetSlot == 100 ? "AURA" : targetSlot == 102 ? "EXILUS" : String.valueOf(targetSlot + 1);
        renderUpgradePanel(graphics, new ArsenalScreenLayout.Rect(railX, railY, railW, railH), 0xb80b1118, 0xff00a6c7);
        graphics.enableScissor(railX, railY, railX + railW, railY + railH);
        ArsenalScreenLayout.Rect search = upgradeSearchBox(g);
        graphics.fill(search.x, search.y, search.right(), search.bottom(), 0xaa07131d);
        graphics.renderOutline(search.x, search.y, search.w, search.h, upgradeSearchFocused ? 0xffe5d083 : 0xff2e6b80);
        drawScaledString(graphics, upgradeModSearch.isBlank() ? "SEARCH MODS..." : ArsenalScreenText.trim(upgradeModSearch, 15),
                search.x + 4, search.y + 4, upgradeModSearch.isBlank() ? 0xff8d96a0 : 0xffece8d9, 0.52F);
        for (int filterIndex = -1; filterIndex < MOD_FILTER_POLARITIES.length; filterIndex++) {
            ArsenalScreenLayout.Rect chip = upgradePolarityButton(g, filterIndex);
            Polarity polarity = filterIndex < 0 ? null : MOD_FILTER_POLARITIES[filterIndex];
            boolean active = upgradePolarityFilter == polarity;
            graphics.fill(chip.x, chip.y, chip.right(), chip.bottom(), active ? 0xd6224454 : 0x88101822);
            graphics.renderOutline(chip.x, chip.y, chip.w, chip.h, active ? 0xffe5d083 : 0xff2e6b80);
            drawScaledCenteredString(graphics, polarity == null ? "ALL"
                            : polarity == Polarity.NONE ? "-" : polaritySymbol(polarity),
                    chip.x + chip.w / 2, chip.y + 4, polarity == null ? 0xffece8d9
                            : polarityColor(polarity), 0.48F);
        }
        drawScaledString(graphics, "SLOT " + slotLabel, railX + railW - 42, railY + 7, 0xff8d96a0, 0.48F);
        List<CompoundTag> mods = availableMods();
        // Mods are laid out in columns of two cards each.
        int rows = (mods.size() + 2 - 1) / 2;
        int visibleRows = visibleModColumns(g);
        smoothScrollToMax(Math.max(0, rows - visibleRows));
        if (mods.isEmpty()) {
            int emptyY = railY + 24;
            renderPerspectivePanel(graphics, new ArsenalScreenLayout.Rect(railX + 10, emptyY, railW - 20, 32), true, 0xb0111923, 0xff2e6b80);
            drawScaledString(graphics, "No inventory mods for this slot", railX + 20, emptyY + 12, 0xff8d96a0, 0.62F);
            graphics.disableScissor();
            return;
        }
        int first = Math.max(0, (int) Math.floor(scrollVisual));
        int last = Math.min(rows, first + visibleRows + 2);
        for (int i = first * 2; i < mods.size() && i < last * 2; i++) {
            CompoundTag available = mods.get(i);
            int col = i / 2;
            int row = i % 2;
            int x = railX + 10 + (int) Math.round((col - scrollVisual) * (cardW + gap));
            int y = railY + 22 + row * (cardH + 5);
            if (x > railX + railW - 8 || x + cardW < railX + 10) {
                continue;
            }
            boolean hover = g.inventoryPanel.contains(mouseX, mouseY) && inside(mouseX, mouseY, x, y, cardW, cardH);
            if (hover) {
                hoverAvailableIndex = i;
            }
            boolean used = isHeldInventoryMod(available);
            double inspect = i == inspectedInventoryMod ? inventoryInspectAmount : 0.0;
            double eased = smootherStep(inspect);
            int liftX = (int) Math.round(10.0 * eased);
            int liftY = (int) Math.round(7.0 * eased);
            int drawX = x - liftX;
            int drawY = y - liftY;
            int drawW = cardW + liftX * 2;
            int drawH = cardH + liftY * 2;
            graphics.pose().pushPose();
            graphics.pose().translate(0.0F, (float) (-2.0 * eased), (float) (eased * 120.0));
            renderPerspectivePanel(graphics, new ArsenalScreenLayout.Rect(drawX, drawY, drawW, drawH), (i & 1) == 0, used ? 0xd6224454 : hover ? 0xcc1b3040 : 0xb0111923, hover ? 0xffe5d083 : 0xff2e6b80);
            ModDefinition definition = ArsenalModRegistry.resolve(available);
            ItemStack item = modInventoryStack(available);
            String name = available.getString("name");
            String effect = ArsenalScreenText.modDescription(available);
            renderModCardBody(graphics, drawX, drawY, drawW, drawH, definition, item, name, effect, inspect);
            Polarity markPolarity = definition == null
                    ? Polarity.byName(available.getString("polarity")) : definition.polarity();
            drawScaledString(graphics, polaritySymbol(markPolarity),
                    drawX + 5, drawY + 4, 0xffe5d083, 0.62F);
            drawScaledString(graphics, String.valueOf(effectiveModCost(
                    categoryTag(), targetSlot, available, definition)), drawX + drawW - 12, drawY + 4,
                    modCapacityColor(categoryTag(), targetSlot, definition), 0.58F);
            graphics.pose().popPose();
        }
        graphics.disableScissor();
    }

    private int modCost(CompoundTag mod, ModDefinition definition) {
        return definition == null ? Math.max(0, mod.getInt("cost")) : ArsenalData.modCost(definition, mod.getInt("level"));
    }

    private int effectiveModCost(CompoundTag tag, int slot, CompoundTag mod, ModDefinition definition) {
        int base = modCost(mod, definition);
        if (definition == null) {
            return base;
        }
        Polarity slotPolarity = ArsenalData.slotPolarity(tag, slot);
        return slot == 100 || slot == 103
                ? slotPolarity.auraOrStanceBonus(base, definition.polarity())
                : slotPolarity.normalDrain(base, definition.polarity());
    }

    private String modCardName(CompoundTag mod, ModDefinition definition) {
        String name = definition == null ? "" : definition.displayName();
        if (name == null || name.isBlank()) {
            name = mod.getString("name");
        }
        return name.isBlank() ? ArsenalScreenText.shortName(mod.getString("id")) : name;
    }

    private int modCapacityColor(CompoundTag tag, int slot, ModDefinition definition) {
        if (definition == null) {
            return 0xffe5d083;
        }
        Polarity slotPolarity = ArsenalData.slotPolarity(tag, slot);
        if (slotPolarity == Polarity.NONE || definition.polarity() == Polarity.NONE) {
            return 0xffe5d083;
        }
        if (slotPolarity == Polarity.UNIVERSAL || definition.polarity() == Polarity.UNIVERSAL
                || slotPolarity == definition.polarity()) {
            return 0xff8ddc8d;
        }
        return 0xffe27676;
    }

    private void renderModCardBody(GuiGraphics graphics, int x, int y, int w, int h,
                                   ModDefinition definition, ItemStack item, String name, String effect,
                                   double inspect) {
        ItemStack side = !item.isEmpty() ? item : definition == null
                ? ItemStack.EMPTY : ArsenalModItem.stack(definition, 0);
        int frameDy = Math.max(16, Math.min(w - 10, h - 8));
        if (!side.isEmpty()) {
            float zoom = Math.max(1.0F, frameDy / 16.0F);
            graphics.pose().pushPose();
            graphics.pose().translate(x + w / 2.0F - 8.0F * zoom, y + h / 2.0F - 8.0F * zoom, 0.0F);
            graphics.pose().scale(zoom, zoom, 1.0F);
            graphics.renderItem(side, 0, 0);
            graphics.pose().popPose();
        } else {
            int boxX = x + w / 2 - frameDy / 2;
            int boxY = y + h / 2 - frameDy / 2;
            graphics.fill(boxX, boxY, boxX + frameDy, boxY + frameDy, 0xaa172533);
            graphics.renderOutline(boxX, boxY, frameDy, frameDy, 0xff2e6b80);
        }
        graphics.fill(x + 3, y + 3, x + w - 3, y + h - 3, 0x38000000);
        int titleY = y + Math.max(18, h / 2) - 3;
        graphics.fill(x + 3, titleY - 2, x + w - 3, titleY + 8, 0xd0000000);
        drawScaledCenteredString(graphics, ArsenalScreenText.trim(name, charsFor(w - 8, 0.62F)), x + w / 2, titleY, 0xffffffff, 0.62F);
        if (inspect > 0.28 && effect != null && !effect.isBlank()) {
            float textScale = 0.54F;
            int leading = Math.max(5, Math.round(8.0F * textScale));
            List<String> lines = ArsenalScreenText.wrapLines(effect.replace(" | ", " "), charsFor(w - 10, textScale), 3);
            int textY = titleY + 11;
            int alpha = clampInt((int) Math.round(smootherStep((inspect - 0.28) / 0.72) * 255.0), 0, 255);
            graphics.fill(x + 3, textY - 2, x + w - 3, y + h - 3, (alpha << 24) | 0x101820);
            for (int i = 0; i < lines.size() && textY + i * leading < y + h - leading; i++) {
                drawScaledCenteredString(graphics, lines.get(i), x + w / 2, textY + i * leading,
                        (alpha << 24) | 0xeef7fb, textScale);
            }
        }
    }

    private void renderHeld(GuiGraphics graphics, int x, int y) {
        if (held == null) {
            return;
        }
        int boxX = x + 8;
        int boxY = y + 8;
        graphics.fill(boxX, boxY, boxX + 136, boxY + 26, 0xee0e141c);
        graphics.renderOutline(boxX, boxY, 136, 26, 0xffe5d083);
        ModDefinition definition = ArsenalModRegistry.resolve(heldPayload());
        if (definition != null) {
            graphics.fill(boxX + 5, boxY + 5, boxX + 21, boxY + 21, 0xaa172533);
            graphics.renderOutline(boxX + 5, boxY + 5, 16, 16, 0xffe5d083);
            drawScaledCenteredString(graphics, polaritySymbol(definition.polarity()), boxX + 13, boxY + 9,
                    0xffece8d9, 0.58F);
        } else {
            graphics.fill(boxX + 6, boxY + 6, boxX + 20, boxY + 20, 0xaa2e6b80);
            graphics.renderOutline(boxX + 5, boxY + 5, 16, 16, 0xff2e6b80);
        }
        graphics.drawString(font, ArsenalScreenText.trim(held.label, 17), boxX + 26, boxY + 6, 0xffece8d9, false);
        graphics.drawString(font, "R" + held.level, boxX + 26, boxY + 17, 0xffe5d083, false);
    }

    private void renderUpgradePanel(GuiGraphics graphics, ArsenalScreenLayout.Rect r, int color, int border) {
        boolean rightSide = r.x + r.w / 2 >= width / 2;
        renderPerspectivePanel(graphics, r, rightSide, color, border);
    }

    private void renderBackButton(GuiGraphics graphics, int mouseX, int mouseY) {
        if (mode == Mode.OVERVIEW) {
            return;
        }
        ArsenalScreenLayout.Rect back = layout().backButton;
        int x = back.x;
        int y = back.y;
        boolean hover = backButtonAt(mouseX, mouseY);
        renderPerspectivePanel(graphics, back, false, hover ? 0xd6224454 : 0xb0111923,
                hover ? 0xffe5d083 : 0xff2e6b80);
        graphics.drawCenteredString(font, "BACK", x + back.w / 2, y + 6, 0xffe5d083);
    }

    private void renderError(GuiGraphics graphics) {
        if (errorMessage.isBlank() || System.currentTimeMillis() >= errorUntil) {
            return;
        }
        int err = Math.min(width - 20, font.width(errorMessage) + 24);
        int errX = (width - err) / 2;
        int errY = height - 34;
        graphics.fill(errX, errY, errX + err, errY + 22, 0xee260c12);
        graphics.renderOutline(errX, errY, err, 22, 0xffe27676);
        graphics.drawString(font, ArsenalScreenText.trim(errorMessage, Math.max(10, err / 6)), errX + 12, errY + 8, 0xffffd4d4, false);
    }

    private void renderUpgradeConfirmation(GuiGraphics graphics, int mouseX, int mouseY) {
        if (pendingUpgradeAction.isBlank()) {
            return;
        }
        int modalW = Math.min(280, width - 24);
        int modalH = 86;
        int mx = (width - modalW) / 2;
        int my = (height - modalH) / 2;
        graphics.flush();
        graphics.pose().pushPose();
        graphics.pose().translate(0.0F, 0.0F, 400.0F);
        graphics.fill(0, 0, width, height, 0x99000000);
        renderPerspectivePanel(graphics, new ArsenalScreenLayout.Rect(mx, my, modalW, modalH), true, 0xf20b111b,
                0xffe5d083);
        String title = "forma".equals(pendingUpgradeAction) ? "APPLY FORMA"
                : "capacity_core".equals(pendingUpgradeAction) ? "INSTALL CAPACITY CORE" : "UNLOCK EXILUS";
        String detail = "forma".equals(pendingUpgradeAction)
                ? "Set " + pendingUpgradePolarity.name() + " polarity and reset rank"
                : "capacity_core".equals(pendingUpgradeAction)
                ? "Consume 1 Capacity Core. This cannot be removed."
                : "Consume one matching Exilus Adapter";
        graphics.drawCenteredString(font, title, mx + modalW / 2, my + 13,
                0xffe5d083);
        graphics.drawCenteredString(font, detail, mx + modalW / 2, my + 32, 0xffece8d9);
        ArsenalScreenLayout.Rect confirm = confirmUpgradeButton();
        ArsenalScreenLayout.Rect cancel = cancelUpgradeButton();
        renderPerspectivePanel(graphics, confirm, true, confirm.contains(mouseX, mouseY) ? 0xd6224454 : 0xb0111923, 0xffe5d083);
        graphics.drawCenteredString(font, "CONFIRM", confirm.x + confirm.w / 2, confirm.y + 6, 0xffece8d9);
        renderPerspectivePanel(graphics, cancel, false, cancel.contains(mouseX, mouseY) ? 0xcc1b3040 : 0xb0111923, 0xff2e6b80);
        graphics.drawCenteredString(font, "CANCEL", cancel.x + cancel.w / 2, cancel.y + 6, 0xff8d96a0);
        graphics.flush();
        graphics.pose().popPose();
    }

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
        renderPerspectivePanel(graphics, modal, true, 0xff0b111b, 0xffe5d083);
        graphics.drawCenteredString(font, "ADDITIONAL", modal.x + modal.w / 2, modal.y + 14, 0xffe5d083);
        renderModalButton(graphics, capacityCoreModalButton(), "CAPACITY CORE", mouseX, mouseY, !ArsenalData.hasPotato(categoryTag()));
        renderModalButton(graphics, formaModalButton(), "INSTALL FORMA", mouseX, mouseY, categoryTag().getInt("ownedForma") > 0);
        ArsenalScreenLayout.Rect close = additionalCloseButton();
        renderPerspectivePanel(graphics, close, false, close.contains(mouseX, mouseY) ? 0xcc1b3040 : 0xb0111923, 0xff2e6b80);
        graphics.drawCenteredString(font, "CLOSE", close.x + close.w / 2, close.y + 6, 0xff8d96a0);
    }

    private void renderModalButton(GuiGraphics graphics, ArsenalScreenLayout.Rect button, String label, int mouseX, int mouseY, boolean enabled) {
        boolean hover = enabled && button.contains(mouseX, mouseY);
        renderPerspectivePanel(graphics, button, true, enabled ? (hover ? 0xd6224454 : 0xb0111923) : 0x66111820, hover ? 0xffe5d083 : 0xff2e6b80);
        graphics.drawCenteredString(font, label, button.x + button.w / 2, button.y + 10, enabled ? 0xffece8d9 : 0xff8d96a0);
    }

    private void renderPolarityDropdown(GuiGraphics graphics, int mouseX, int mouseY) {
        if (formaSlot == Integer.MIN_VALUE) {
            return;
        }
        polarityScrollVisual += (polarityScrollTarget - polarityScrollVisual) * 0.32;
        if (Math.abs(polarityScrollVisual - polarityScrollTarget) < 0.01) {
            polarityScrollVisual = polarityScrollTarget;
        }
        ArsenalScreenLayout.Rect dropdown = polarityDropdownRect();
        graphics.fill(dropdown.x, dropdown.y, dropdown.right(), dropdown.bottom(), 0xff0b111b);
        graphics.renderOutline(dropdown.x, dropdown.y, dropdown.w, dropdown.h, 0xffe5d083);
        graphics.enableScissor(dropdown.x + 1, dropdown.y + 1, dropdown.right() - 1, dropdown.bottom() - 1);
        int first = Math.max(0, (int) Math.floor(polarityScrollVisual));
        for (int i = first; i < FORMA_POLARITIES.length && i < first + 6; i++) {
            int y = dropdown.y + 4 + (int) Math.round((i - polarityScrollVisual) * 18.0);
            if (y + 17 <= dropdown.y || y >= dropdown.bottom()) {
                continue;
            }
            ArsenalScreenLayout.Rect option = new ArsenalScreenLayout.Rect(dropdown.x + 4, y, dropdown.w - 8, 17);
            boolean hover = option.contains(mouseX, mouseY);
            graphics.fill(option.x, option.y, option.right(), option.bottom(), hover ? 0xd6224454 : 0xb0111923);
            graphics.renderOutline(option.x, option.y, option.w, option.h, hover ? 0xffe5d083 : 0xff2e6b80);
            Polarity polarity = FORMA_POLARITIES[i];
            String label = polarity == Polarity.NONE ? "NONE" : polarity.name();
            graphics.drawString(font, label, option.x + 6, option.y + 5, 0xffece8d9, false);
            graphics.drawString(font, polaritySymbol(polarity), option.right() - 14, option.y + 5, 0xffe5d083, false);
        }
        graphics.disableScissor();
    }

}
