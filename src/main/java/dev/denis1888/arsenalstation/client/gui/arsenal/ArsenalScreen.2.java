package dev.denis1888.arsenalstation.client.gui.arsenal;

import dev.denis1888.arsenalstation.client.gui.arsenal.ArsenalScreenLayout.Layout;
import dev.denis1888.arsenalstation.client.gui.arsenal.ArsenalScreenLayout.Rect;
import dev.denis1888.arsenalstation.client.gui.arsenal.ArsenalScreenModels.HeldMod;
import dev.denis1888.arsenalstation.client.gui.arsenal.ArsenalScreenModels.StatLine;
import dev.denis1888.arsenalstation.data.arsenal.ArsenalCategory;
import dev.denis1888.arsenalstation.data.arsenal.ArsenalData;
import dev.denis1888.arsenalstation.stats.arsenal.ArsenalModRegistry;
import dev.denis1888.arsenalstation.stats.arsenal.ModDefinition;
import dev.denis1888.arsenalstation.stats.arsenal.Polarity;
import java.util.List;
import java.util.Locale;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;

public class ArsenalScreen extends Screen {
    private CompoundTag state;
    private ArsenalCategory category = ArsenalCategory.FRAME;
    private Mode mode = Mode.OVERVIEW;

    private int selectedSlot;

    private HeldMod held;
    private int hoverSlot = Integer.MIN_VALUE;
    private double statsScrollTarget;
    private double statsScrollVisual;
    private int inspectSlot = Integer.MIN_VALUE;
    private double inspectAmount;
    private boolean formaPlacement;

    private enum Mode {OVERVIEW, PICKER, UPGRADE, FOUNDRY, INVENTORY}

    private void renderUpgrade(GuiGraphics g, Layout l, int mx, int my) {
        CompoundTag item = categoryTag();
        CompoundTag stats = item.getCompound("calculated");
        int statsX = l.upgradeStatsX, statsY = l.upgradeStatsY, statsW = l.upgradeStatsW, statsH = l.upgradeStatsH;
        int slotsX = l.upgradeSlotsPanelX, slotsY = l.upgradeSlotsPanelY, slotsW = l.upgradeSlotsPanelW, slotsH = l.upgradeSlotsPanelH;
        g.fill(0, 0, this.width, this.height, 0x7802080D);
        renderUpgradePanel(g, new Rect(slotsX, slotsY, slotsW, slotsH), 0xB80B1118, 0xFF00A6C7);
        g.enableScissor(slotsX, slotsY, slotsX + slotsW, slotsY + slotsH);
        drawScaledString(g, ArsenalScreenText.shortCategory(category).toUpperCase(Locale.ROOT) + " / UPGRADE", slotsX + 12, slotsY + 11, 0xFFE5D083, 0.78f);
        drawScaledString(g, ArsenalScreenText.trim(item.getString("itemName"), Math.max(18, (int) ((slotsW - 24) / 4.5f))), slotsX + 12, slotsY + 25, 0xFFECE8D9, 0.68f);
        if (category != ArsenalCategory.ABILITIES) {
            String capacity = stats.getInt("usedCapacity") + "/" + stats.getInt("capacity");
            int rowY = slotsY + 42;
            drawScaledString(g, "CAPACITY " + capacity, slotsX + 12, rowY, 0xFF8D96A0, 0.58f);
            drawScaledString(g, "RANK " + stats.getInt("rank"), slotsX + Math.max(92, slotsW / 2), rowY, 0xFF8D96A0, 0.58f);
            drawScaledString(g, "CORE " + item.getInt("ownedCapacityCores") + "  FORMA " + item.getInt("ownedForma") + "  ADAPTER " + item.getInt("ownedExilusAdapters"), slotsX + 12, rowY + 10, 0xFF8D96A0, 0.50f);
            renderAdditionalButton(g, l, mx, my);
            renderClearModsButton(g, l, mx, my);
        }
        if (category == ArsenalCategory.ABILITIES) {
            renderAbilitySlots(g, l.upgradeGridX, l.upgradeGridY, mx, my);
        } else {
            if ((category == ArsenalCategory.FRAME || category == ArsenalCategory.MELEE) && l.auraSlot != null) {
                Rect aura = l.auraSlot;
                int auraSlot = category == ArsenalCategory.FRAME ? 100 : 103;
                renderSlot(g, auraSlot, aura.x, aura.y, aura.w, aura.h, mx, my, item, category == ArsenalCategory.FRAME ? "AURA" : "STANCE");
            }
            for (int i = 0; i < 8; i++) {
                Rect rect = l.modSlots[i];
                renderSlot(g, i, rect.x, rect.y, rect.w, rect.h, mx, my, item, String.valueOf(i + 1));
            }
            if (l.exilusSlot != null) {
                Rect exilus = l.exilusSlot;
                renderSlot(g, 102, exilus.x, exilus.y, exilus.w, exilus.h, mx, my, item, ArsenalData.exilusUnlocked(item) ? "EX" : "LOCK");
            }
        }
        g.disableScissor();
        renderStatsPanelAt(g, category, item, previewForHover(), statsX, statsY, statsW, statsH, true);
        renderCompatibleMods(g, l, mx, my);
        if (formaPlacement) {
            renderFormaHighlights(g, l);
        }
        renderBackButton(g, mx, my);
    }

    private void renderAdditionalButton(GuiGraphics g, Layout l, int mx, int my) {
        Rect rect = l.coreButton;
        boolean hot = rect.contains(mx, my);
        renderPerspectivePanel(g, rect, true, hot ? 0xD6224454 : 0xB0111923, hot ? 0xFFE5D083 : 0xFF2E6B80);
        drawScaledCenteredString(g, "ADDITIONAL", rect.x + rect.w / 2, rect.y + 5, 0xFFE5D083, 0.58f);
    }

    private void renderFormaHighlights(GuiGraphics g, Layout l) {
        for (int index : formaSlots()) {
            Rect rect = slotRect(l, index);
            if (rect == null || !eligibleFormaSlot(index)) continue;
            g.renderOutline(rect.x - 2, rect.y - 2, rect.w + 4, rect.h + 4, 0xFFE5D083);
            g.renderOutline(rect.x - 1, rect.y - 1, rect.w + 2, rect.h + 2, 0xFFF4DF86);
        }
    }

    private void renderPotatoButton(GuiGraphics g, Layout l, int mx, int my, CompoundTag item) {
        Rect rect = l.coreButton;
        int x = rect.x, y = rect.y, w = rect.w, h = rect.h;
        boolean installed = ArsenalData.hasPotato(item);
        boolean hot = !installed && inside(mx, my, x, y, w, h);
        int bg = installed ? 0x885C523B : hot ? 0xD6224454 : 0xB0111923;
        int frame = installed ? 0xFF7C7253 : hot ? 0xFFE5D083 : 0xFF2E6B80;
        g.fill(x, y, x + w, y + h, bg);
        g.renderOutline(x, y, w, h, frame);
        g.fill(x + 5, y + 4, x + 15, y + h - 4, installed ? 0xFF8A7654 : 0xFFB58B4C);
        g.fill(x + 8, y + 6, x + 10, y + 8, 0xFF5C4227);
        g.fill(x + 12, y + h - 7, x + 14, y + h - 5, 0xFF5C4227);
        drawScaledString(g, installed ? "CORE" : "2X", x + 19, y + 5, installed ? 0xFF8D96A0 : 0xFFE5D083, 0.7f);
    }

    private void renderClearModsButton(GuiGraphics g, Layout l, int mx, int my) {
        Rect rect = l.clearButton;
        int x = rect.x, y = rect.y;
        boolean installed = hasInstalledMods();
        boolean hot = installed && rect.contains(mx, my);
        renderPerspectivePanel(g, rect, false, installed ? (hot ? 0xD6224454 : 0xB0111923) : 0x66111923, hot ? 0xFFE5D083 : 0xFF2E6B80);
        drawScaledString(g, "CLEAR", x + 8, y + 5, installed ? 0xFFE5D083 : 0xFF8D96A0, 0.7f);
    }

    private void renderAbilitySlots(GuiGraphics g, int x, int y, int mx, int my) {
        g.drawString(this.font, "PASSIVE", x, y, 0xFF8D96A0, false);
        int passiveY = y + 14;
        renderPerspectivePanel(g, new Rect(x, passiveY, 172, 30), true, 0xB0111923, 0xFF2E6B80);
        g.drawString(this.font, "Empty", x + 10, passiveY + 11, 0xFFECE8D9, false);
        int cardY = y + 62, cardW = 54, cardH = 38, gap = 12;
        for (int i = 0; i < 4; i++) {
            int cx = x + i * (cardW + gap);
            boolean hot = inside(mx, my, cx, cardY, cardW, cardH);
            renderPerspectivePanel(g, new Rect(cx, cardY, cardW, cardH), (i & 1) == 0, hot ? 0xCC1B3040 : 0xB0111923, hot ? 0xFFE5D083 : 0xFF2E6B80);
            g.drawCenteredString(this.font, String.valueOf(i + 1), cx + cardW / 2, cardY + 14, 0xFFECE8D9);
        }
    }

    private void renderSlot(GuiGraphics g, int index, int x, int y, int w, int h, int mx, int my, CompoundTag item, String label) {
        boolean hot = inside(mx, my, x, y, w, h);
        if (hot) {
            hoverSlot = index;
        }
        boolean selected = index == selectedSlot;
        boolean grabbed = held != null && held.sourceSlot == index;
        CompoundTag mod = ArsenalData.modAt(item, index);
        double expansion = index == inspectSlot ? inspectAmount : 0.0;
        double extraWidth = modSlotExpansion(!mod.isEmpty(), expansion);
        int padX = (int) Math.round(12.0 * extraWidth), padY = (int) Math.round(8.0 * extraWidth);
        int fx = x - padX, fy = y - padY, fw = w + padX * 2, fh = h + padY * 2;
        int fill = grabbed || selected ? 0xD6224454 : hot ? 0xCC1B3040 : 0xB0111923;
        g.pose().pushPose();
        g.pose().translate(0.0F, (float) (-2.0 * extraWidth), (float) (extraWidth * 120.0));
        renderPerspectivePanel(g, new Rect(fx, fy, fw, fh), (index & 1) == 0, fill, selected ? 0xFFE5D083 : hot ? 0xFFE5D083 : 0xFF2E6B80);
        Polarity polarity = ArsenalData.slotPolarity(item, index);
        if (mod.isEmpty()) {
            g.drawCenteredString(this.font, label, fx + fw / 2, fy + fh / 2 - 4, 0xFF8D96A0);
        } else {
            ModDefinition definition = ArsenalModRegistry.resolve(mod);
            String name = modCardName(mod, definition);
            String description = ArsenalScreenText.modDescription(mod);
            renderModCardBody(g, fx, fy, fw, fh, definition, ItemStack.EMPTY, name, description, expansion);
            drawScaledString(g, String.valueOf(effectiveModCost(item, index, mod, definition)), fx + fw - 12, fy + 4, modCapacityColor(item, index, definition), 0.58f);
        }
        if (polarity != Polarity.NONE) {
            drawScaledString(g, polaritySymbol(polarity), fx + 5, fy + 4, 0xFFE5D083, 0.62f);
        }
        g.pose().popPose();
    }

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
        boolean emptyState = !item.getBoolean("validItem") && preview.isEmpty();
        if (emptyState) {
            if (compactForUpgrade && mode == Mode.UPGRADE) {
                renderUpgradePanel(g, new Rect(statsX, statsY, drawW, desiredH), 0xF00B1118, 0xFF00A6C7);
            } else {
                renderPerspectivePanel(g, new Rect(statsX, statsY, drawW, desiredH), false, 0xF00B1118, 0xFF00A6C7);
            }
            g.drawCenteredString(this.font, "NO DATA", statsX + drawW / 2, statsY + desiredH / 2 - 4, 0xFF8D96A0);
            return;
        }
        if (compactForUpgrade && mode == Mode.UPGRADE) {
            renderUpgradePanel(g, new Rect(statsX, statsY, drawW, maxBottom - statsY), 0xF00B1118, 0xFF00A6C7);
        } else {
            renderPerspectivePanel(g, new Rect(statsX, statsY, drawW, maxBottom - statsY), false, 0xF00B1118, 0xFF00A6C7);
        }
        g.enableScissor(statsX, statsY, statsX + drawW, maxBottom);
        CompoundTag stats = item.getCompound("calculated");
        ListTag statList = stats.getList("stats", 10);
        ListTag previewList = preview.getList("stats", 10);
        int y = statsY;
        int x = statsX + 10;
        int w = drawW - 20;
        CompoundTag shown = mode == Mode.PICKER && !preview.isEmpty() ? preview : stats;
        drawScaledString(g, ArsenalScreenText.shortCategory(statsCategory).toUpperCase(Locale.ROOT), x, y + 10, 0xFFE5D083, 1.0F);
        float titleScale = compactForUpgrade ? mode == Mode.UPGRADE ? 0.62f : 0.52f : 1.0f;
        drawScaledString(g, ArsenalScreenText.trim(statsPanelName(item), Math.max(12, charsFor(w, titleScale))), x, y + 23, 0xFFECE8D9, titleScale);
        int gap = compactForUpgrade ? 8 : 12;
        int boxHeight = compactForUpgrade ? 38 : 52;
        int infoY = statsY + (compactForUpgrade ? 36 : 40);
        g.fill(x, infoY, x + w, infoY + boxHeight, 0xD4111923);
        g.renderOutline(x, infoY, w, boxHeight, 0xFF2E6B80);
        int col2 = x + Math.max(68, w / 2);
        drawScaledString(g, "RANK", x + 7, infoY + 6, 0xFF8D96A0, titleScale);
        drawScaledString(g, String.valueOf(shown.getInt("rank")), col2, infoY + 6, 0xFFECE8D9, titleScale);
        drawScaledString(g, "XP", x + 7, infoY + 6 + gap, 0xFF8D96A0, titleScale);
        drawScaledString(g, shown.getLong("xp") + "/" + shown.getInt("xpToNext"), col2, infoY + 6 + gap, 0xFFECE8D9, titleScale);
        drawScaledString(g, "CAP", x + 7, infoY + 6 + gap * 2, 0xFF8D96A0, titleScale);
        drawScaledString(g, shown.getInt("usedCapacity") + "/" + shown.getInt("capacity"), col2, infoY + 6 + gap * 2, 0xFFECE8D9, titleScale);
        drawScaledString(g, "CORE", x + 7, infoY + 6 + gap * 3, 0xFF8D96A0, titleScale);
        drawScaledString(g, shown.getBoolean("potato") ? "INSTALLED" : "NONE", col2, infoY + 6 + gap * 3, shown.getBoolean("potato") ? 0xFFE5D083 : 0xFF8D96A0, titleScale);
        int statsSectionY = infoY + boxHeight + 14;
        drawScaledString(g, "STATS  /  SCROLL", x, statsSectionY - 10, 0xFFE5D083, titleScale);
        renderStats(g, statList, previewList, x, statsSectionY, w, maxBottom - statsSectionY - 6, titleScale);
        g.disableScissor();
    }

    private void renderStats(GuiGraphics g, ListTag stats, ListTag previewStats, int x, int y, int w, int h, float textScale) {
        int rowHeight = statRowHeight(textScale);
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
            if (rowY < y || rowY + rowHeight > y + h) {
                continue;
            }
            renderStatLine(g, lines.get(i), stats, previewStats, x, rowY, w, textScale);
        }
        renderStatsScrollbar(g, x, y, w, h, lines.size(), visibleRows);
    }

    private void renderStatLine(GuiGraphics g, StatLine row, ListTag stats, ListTag previewStats, int x, int rowY, int w, float textScale) {
        CompoundTag stat = row.stat();
        String statId = stat.getString("id");
        String label = stat.getString("label");
        int valueX = x + Math.max(74, w - 78);
        int labelX = x;
        if (isDamageStat(statId)) {
            int icon = damageIconSize(textScale);
            renderDamageIcon(g, statId, x, rowY, icon);
            labelX += icon + 2;
        }
        drawScaledString(g, ArsenalScreenText.trim(label, charsFor(valueX - labelX - 4, textScale)), labelX, rowY, 0xFF8D96A0, textScale);
        if (stat.contains("text")) {
            renderTextStat(g, stat, previewStats, statId, valueX, rowY, w - (valueX - x), textScale, row.previewOnly());
        } else {
            renderNumberStat(g, stat, stats, previewStats, statId, valueX, rowY, w - (valueX - x), textScale, row.previewOnly());
        }
    }

    private void renderTextStat(GuiGraphics g, CompoundTag stat, ListTag previewStats, String statId, int valueX, int rowY, int valueWidth, float textScale, boolean previewOnly) {
        if (previewOnly) {
            drawScaledString(g, ArsenalScreenText.trim(stat.getString("text"), charsFor(valueWidth, textScale)), valueX, rowY, 0xFF8DDC8D, textScale);
            return;
        }

        String textValue = stat.getString("text");
        CompoundTag preview = ArsenalScreenViewModels.findStat(previewStats, statId);
        if (!preview.isEmpty() && preview.contains("text") && !textValue.equals(preview.getString("text"))) {
            drawScaledString(g, ArsenalScreenText.trim(textValue + " -> " + preview.getString("text"), charsFor(valueWidth, textScale)), valueX, rowY, 0xFF8DDC8D, textScale);
        } else {
            drawScaledString(g, ArsenalScreenText.trim(textValue, charsFor(valueWidth, textScale)), valueX, rowY, 0xFFECE8D9, textScale);
        }
    }

    private void renderNumberStat(GuiGraphics g, CompoundTag stat, ListTag stats, ListTag previewStats, String statId, int valueX, int rowY, int valueWidth, float textScale, boolean previewOnly) {
        if (previewOnly) {
            String previewValue = ArsenalScreenText.formatStat(statId, 0.0) + " -> " + ArsenalScreenText.formatStat(statId, stat.getDouble("value"));
            drawScaledString(g, ArsenalScreenText.trim(previewValue, charsFor(valueWidth, textScale)), valueX, rowY, 0xFF8DDC8D, textScale);
            return;
        }

        double value = stat.getDouble("value");
        CompoundTag preview = ArsenalScreenViewModels.findStat(previewStats, statId);
        if (!preview.isEmpty() && Math.abs(preview.getDouble("value") - value) > 0.00001) {
            double previewValue = preview.getDouble("value");
            int previewColor = isImproved(statId, value, previewValue) ? 0xFF8DDC8D : 0xFFE27676;
            String previewText = ArsenalScreenText.formatStat(statId, value) + " -> " + ArsenalScreenText.formatStat(statId, previewValue);
            drawScaledString(g, ArsenalScreenText.trim(previewText, charsFor(valueWidth, textScale)), valueX, rowY, previewColor, textScale);
        } else {
            drawScaledString(g, ArsenalScreenText.formatStat(statId, value), valueX, rowY, 0xFFECE8D9, textScale);
        }
    }

    private void renderStatsScrollbar(GuiGraphics g, int x, int y, int w, int h, int lineCount, int visibleRows) {
        if (mode != Mode.UPGRADE || lineCount <= visibleRows) {
            return;
        }

        int barX = x + w - 3;
        int trackHeight = Math.max(12, h);
        int handleHeight = Math.max(10, (int) Math.round(trackHeight * ((double) visibleRows / lineCount)));
        int maxScroll = Math.max(1, lineCount - visibleRows);
        int handleY = y + (int) Math.round((trackHeight - handleHeight) * (statsScrollVisual / maxScroll));
        g.fill(barX, y, barX + 2, y + trackHeight, 0x55111923);
        g.fill(barX, handleY, barX + 2, handleY + handleHeight, 0xAAE5D083);
    }

}
