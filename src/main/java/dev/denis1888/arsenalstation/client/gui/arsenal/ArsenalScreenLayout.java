/*
 * Computes every pixel size and rectangle for the arsenal screen in one pass, from the screen
 * width and height and the selected category, and returns them as a Layout of final fields. Most
 * values are clamped between fixed pixel bounds so small windows shrink parts instead of producing
 * negative sizes. The first half sizes a left category panel and a main slot grid, shrinking slots
 * when they would run into the space held back for the inventory. The second half lays out the
 * upgrade view: a stats column at the left edge, a slots panel to its right, and a full-width
 * inventory strip below both, with mod, exilus and aura slots and two buttons placed in the slots
 * panel.
 */
package dev.denis1888.arsenalstation.client.gui.arsenal;

import dev.denis1888.arsenalstation.data.arsenal.ArsenalCategory;
import dev.denis1888.arsenalstation.data.arsenal.ArsenalData;

final class ArsenalScreenLayout {
    private ArsenalScreenLayout() {
    }

    /**
     * FRAME and MELEE add a sixth slot width to the grid and an aura column in the upgrade view;
     * ABILITIES reserves less space above the grid and none below it.
     */
    static Layout calculate(int sw, int sh, ArsenalCategory selected) {
        // The margin scales with the smaller screen side but stays within 12 and 16: a height of
        // 480 gives 480/40 = 12, and any side of 640 or more caps it at 16.
        final int outerMargin = clampInt(Math.min(sw, sh) / 40, 12, 16);
        final int rowGap = clampInt(sw / 96, 6, 10);

        // The left panel aims for 37% of the width, kept within 132 and 320, but is cut to what
        // remains after three margins, one gap and the right-hand reserve. At sw 640 and sh 480:
        // base 237, reserve 213, margin 12, gap 6, so the limit is 640 - 36 - 6 - 213 = 385 and
        // leftW stays 237.
        final int leftBase = clampInt((int) Math.round(sw * 0.37), 132, 320);
        final int rightReserved = Math.min(220, Math.max(72, sw / 3));
        final int maxLeftWidth = Math.max(72, sw - outerMargin * 3 - rowGap - rightReserved);
        final int leftW = Math.min(leftBase, maxLeftWidth);
        // Height is a 44 px header plus 34 px per ArsenalCategory constant, and the panel adds 32
        // more. It is centred vertically but kept inside the margins; if the screen is too short,
        // the top margin wins.
        final int leftH = 44 + ArsenalCategory.values().length * 34;
        final int leftPanelHeight = leftH + 32;
        final int leftX = outerMargin;
        final int leftY = clampInt(sh / 2 - leftPanelHeight / 2, outerMargin, Math.max(outerMargin, sh - leftPanelHeight - outerMargin));

        final int mainX = leftX + leftW + rowGap;
        final int mainW = Math.max(48, sw - mainX - outerMargin);
        final int mainY = outerMargin;
        final int slotAreaTopExtra = selected == ArsenalCategory.ABILITIES ? 48 : 64;
        final int slotAreaBottomExtra = selected == ArsenalCategory.ABILITIES ? 0 : 24;
        final int slotAreaPadding = clampInt(mainW / 42, 8, 12);

        int slotGap = clampInt(Math.min(mainW, sh) / 80, 4, 8);
        // Space held back below the grid: the inventory reserve has three height bands (under 420,
        // 420 to 559, 560 and up), and the stats reserve has two.
        final int inventoryReserved = sh < 420
                ? Math.max(112, sh / 3)
                : sh < 560 ? 168 : 196;
        final int rightStatsReserved = sh < 420
                ? Math.max(48, sh / 5)
                : 160;
        final int slotGridTop = mainY + slotAreaTopExtra;
        // The grid always gets at least 112 px below mainY, even if that runs into the inventory
        // reserve on very short screens.
        final int slotGridMaxBottom = Math.max(mainY + 112, sh - outerMargin - inventoryReserved);
        final int availableW = Math.max(40, mainW - slotAreaPadding * 2);
        final boolean hasThreeColumns = selected == ArsenalCategory.FRAME || selected == ArsenalCategory.MELEE;
        // Three-column categories fit six slot widths, five gaps and 8 extra px across the width;
        // the others fit five widths, four gaps and 4 px.
        int widthSlotSize = hasThreeColumns
                ? (availableW - slotGap * 5 - 8) / 6
                : (availableW - slotGap * 4 - 4) / 5;
        final int availableH = Math.max(24, slotGridMaxBottom - slotGridTop - slotAreaBottomExtra - slotAreaPadding);
        // Two rows of slots share the available height, with one gap between them.
        final int heightSlotSize = (availableH - slotGap) / 2;

        // Takes the smaller of the width fit and the height fit, capped at 150. Below 64 px the
        // gap is squeezed to 3 or 4 and the fits are recomputed, so small screens give up gap
        // space before slot size.
        int slotSize = Math.min(150, Math.min(widthSlotSize, heightSlotSize));
        if (slotSize < 64) {
            slotGap = Math.max(3, Math.min(slotGap, 4));
            widthSlotSize = hasThreeColumns
                    ? (availableW - slotGap * 5 - 8) / 6
                    : (availableW - slotGap * 4 - 4) / 5;
            slotSize = Math.min(150, Math.min(widthSlotSize, (availableH - slotGap) / 2));
        }
        // Floors the size at min(36, width fit), with the width fit itself floored at 4, so the
        // height limit alone cannot make slots tiny. A width fit of 50 and a height fit of 20 give
        // 36.
        slotSize = Math.max(Math.min(36, Math.max(4, widthSlotSize)), slotSize);

        final int slotRowHeight = slotSize * 2 + slotGap;
        final int slotGridW = hasThreeColumns ? slotSize * 6 + slotGap * 5 + 8 : slotSize * 5 + slotGap * 4 + 4;
        final int slotGridX = mainX + Math.max(slotAreaPadding, (mainW - slotGridW) / 2);
        // In three-column mode the remaining columns start one slot, one gap and 4 px to the right
        // of the grid's left edge.
        final int specialX = hasThreeColumns ? slotGridX + slotSize + slotGap + 4 : slotGridX;

        final int slotContentBottom = slotGridTop + slotRowHeight + slotAreaBottomExtra + slotAreaPadding;
        // The slot area may stretch down to the stats reserve, but no further than the left
        // panel's height below mainY and never less than 96 px; the max on the next line keeps it
        // from ending above the grid content.
        final int desiredSlotContentBottom = Math.min(mainY + leftH, Math.max(mainY + 96, sh - outerMargin - rightStatsReserved));
        final int slotAreaBottom = Math.max(slotContentBottom, desiredSlotContentBottom);

        final int maxSlotAreaBottom = sh - outerMargin - inventoryReserved;
        int finalSlotAreaBottom = slotAreaBottom;
        // Shrink the slots when the grid would overlap the inventory area
        if (finalSlotAreaBottom > maxSlotAreaBottom) {
            // Redoes the height fit against the inventory limit, again trading gap for size below
            // 64 px. It takes the smaller of the earlier size and the new fit, then floors the
            // result at min(32, width fit).
            final int compactAvailableH = Math.max(24, maxSlotAreaBottom - slotGridTop - slotAreaBottomExtra - slotAreaPadding);
            int compactSlotSize = (compactAvailableH - slotGap) / 2;
            if (compactSlotSize < 64) {
                slotGap = Math.max(3, Math.min(slotGap, 4));
                compactSlotSize = (compactAvailableH - slotGap) / 2;
            }
            final int compactWidthSlotSize = hasThreeColumns
                    ? (availableW - slotGap * 5 - 8) / 6
                    : (availableW - slotGap * 4 - 4) / 5;
            slotSize = Math.max(Math.min(32, Math.max(4, compactWidthSlotSize)), Math.min(slotSize, compactSlotSize));
            final int compactRowHeight = slotSize * 2 + slotGap;
            final int compactGridW = hasThreeColumns ? slotSize * 6 + slotGap * 5 + 8 : slotSize * 5 + slotGap * 4 + 4;
            final int compactGridX = mainX + Math.max(slotAreaPadding, (mainW - compactGridW) / 2);
            final int compactSpecialX = hasThreeColumns ? compactGridX + slotSize + slotGap + 4 : compactGridX;
            // Even after shrinking, the bottom is never raised above desiredSlotContentBottom's
            // floor, so it can still extend past the inventory limit.
            finalSlotAreaBottom = Math.max(slotGridTop + compactRowHeight + slotAreaBottomExtra + slotAreaPadding, desiredSlotContentBottom);
        }
        // Clamps between mainY + 96 and the stats reserve, then raises the value back to
        // finalSlotAreaBottom, so the content height wins over the stats limit.
        int clampedSlotAreaBottom = Math.min(Math.max(finalSlotAreaBottom, mainY + 96), sh - outerMargin - rightStatsReserved);
        clampedSlotAreaBottom = Math.max(finalSlotAreaBottom, clampedSlotAreaBottom);

        final int statsWidth = Math.max(40, sw - outerMargin * 2);
        // About one stats column per 100 px of width, kept within 4 and 6.
        int statsCols = clampInt(statsWidth / 100, 4, 6);
        // The stats panel is a fifth of the width within 150 and 174, right-aligned with a gap of
        // at least 14 px, and 208 to 232 px tall. It is centred vertically but stays at least 24
        // px from the top, and 18 px from the bottom where it fits.
        final int statsPanelW = clampInt(sw / 5, 150, 174);
        final int statsPanelX = sw - statsPanelW - Math.max(14, sw / 42);
        final int mainPanelX = leftX + leftW + 22;
        final int statsPanelH = Math.max(208, Math.min(232, sh - 70));
        final int statsPanelYBalanced = clampInt(sh / 2 - statsPanelH / 2, 24, Math.max(24, sh - statsPanelH - 18));

        // The inventory strip takes 30% of the height, bounded below by min(105, sh/3) and above
        // by min(190, max(105, sh/2)). At sh 480 that is 144; at sh 900 it caps at 190.
        final int inventoryH = clampInt((int) Math.round(sh * 0.30), Math.min(105, sh / 3), Math.min(190, Math.max(105, sh / 2)));
        // The stats column fills everything above the strip (at least 100 px) and takes 30% of the
        // width within 150 and 310; on narrow screens the lower bound drops to sw/2.
        final int upgradeStatsH = Math.max(100, sh - inventoryH);
        final int upgradeStatsW = clampInt((int) Math.round(sw * 0.30), Math.min(150, sw / 2), Math.min(310, Math.max(150, sw / 2)));

        // The slots panel starts where the stats column ends, at the top of the screen, and spans
        // the remaining width (at least 120) at the same height as the stats column.
        final int slotsPanelX = upgradeStatsW;
        final int slotsPanelY = 0;
        final int slotsPanelW = Math.max(120, sw - upgradeStatsW);
        final int slotsPanelH = upgradeStatsH;

        final int slotsPadUpgrade = clampInt(sw / 120, 4, 8);
        final int slotEdgePad = 12;
        final int usableSlotsW = Math.max(90, slotsPanelW - slotEdgePad * 2);
        // Six slots and five pads must fit in the panel less 12 px at each edge, with each slot
        // between 18 and 78. At sw 640 the panel is 448 wide and the pad is 5, so the usable width
        // is 424 and (424 - 25)/6 = 66.
        final int slotSizeUpgrade = Math.max(18, Math.min(78, (usableSlotsW - slotsPadUpgrade * 5) / 6));
        final int gridW = slotSizeUpgrade * 6 + slotsPadUpgrade * 5;
        final int slotsStartX = slotsPanelX + Math.max(6, (slotsPanelW - gridW) / 2);
        // The grid top sits at 76 px, moves up when two rows, a pad and 28 px would not fit in the
        // panel, and never goes above 58.
        final int slotsStartY = Math.min(slotsPanelH - slotSizeUpgrade * 2 - slotsPadUpgrade - 28, 76);
        final int slotsStartYFinal = Math.max(58, slotsStartY);
        final boolean hasLeftPreview = selected == ArsenalCategory.FRAME || selected == ArsenalCategory.MELEE;
        // FRAME and MELEE give the first column to the aura slot, which shifts the mod grid right
        // by one slot and one pad.
        final int normalSlotsStartX = slotsStartX + (hasLeftPreview ? slotSizeUpgrade + slotsPadUpgrade : 0);

        // An inventory cell is a sixth of the width less 20 px and five pads, kept within 42 and
        // 84; its height is half the strip less 31 px, at least 24.
        final int invCellW = Math.max(42, Math.min(84, (sw - 20 - slotsPadUpgrade * 5) / 6));
        final int invCellH = Math.max(24, (inventoryH - 31) / 2);

        final Rect leftPanel = new Rect(leftX, leftY, leftW, leftPanelHeight);
        final Rect rightPanel = new Rect(slotsPanelX, slotsPanelY, slotsPanelW, slotsPanelH);
        final Rect inventoryPanel = new Rect(0, upgradeStatsH, sw, inventoryH);

        // Four columns by two rows, matching the placement loop below.
        final Rect slotGrid = new Rect(normalSlotsStartX, slotsStartYFinal,
                slotSizeUpgrade * 4 + slotsPadUpgrade * 3, slotSizeUpgrade * 2 + slotsPadUpgrade);

        // Slots fill row by row, four per row: index 5 lands at column 1, row 1.
        final Rect[] modSlots = new Rect[ArsenalData.NORMAL_SLOT_COUNT];
        for (int i = 0; i < modSlots.length; i++) {
            final int col = i % 4;
            final int row = i / 4;
            modSlots[i] = new Rect(
                    normalSlotsStartX + col * (slotSizeUpgrade + slotsPadUpgrade),
                    slotsStartYFinal + row * (slotSizeUpgrade + slotsPadUpgrade),
                    slotSizeUpgrade,
                    slotSizeUpgrade);
        }

        final int exilusGap = slotsPadUpgrade;
        final int exilusSlotW = slotSizeUpgrade;
        // The exilus slot sits one pad to the right of the mod grid, on its top row.
        final int exilusX = slotGrid.right() + exilusGap;
        final Rect exilusSlot = new Rect(exilusX, slotsStartYFinal, exilusSlotW, slotSizeUpgrade);

        // Null for categories without the left column, so callers must check for null before
        // drawing or hit-testing it.
        final Rect auraSlot = hasLeftPreview
                ? new Rect(slotsStartX, slotsStartYFinal, slotSizeUpgrade, slotSizeUpgrade)
                : null;

        // The buttons sit below both slot rows, separated from them by max(5, pad).
        final int buttonsY = slotsStartYFinal + slotSizeUpgrade * 2 + slotsPadUpgrade + Math.max(5, slotsPadUpgrade);
        // Width comes from mainW and the main-view slotSize, not from the upgrade panel. The pair
        // is then shifted to keep 8 px from each panel edge, and the left edge wins if the pair is
        // wider than the panel.
        final int availableButtonW = mainW - slotAreaPadding * 2;
        final int buttonGap = 6;
        final int buttonMaxW = Math.max(10, (availableButtonW - buttonGap) / 2);
        final int desiredButtonW = Math.min(82, slotSize + 24);
        final int buttonMinW = Math.max(64, desiredButtonW);
        // Takes the larger of min(44, half width) and min(max(64, min(82, slotSize + 24)), half
        // width). With slotSize 40 and 200 px free, half width is (200 - 6)/2 = 97, so the width
        // is 64.
        final int buttonW = Math.max(Math.min(44, buttonMaxW), Math.min(buttonMinW, buttonMaxW));
        final int buttonTotalW = buttonW * 2 + buttonGap;
        final int buttonsX = slotGrid.x + slotGrid.w / 2 - buttonTotalW / 2;
        final int buttonsXClamped = Math.min(buttonsX, slotsPanelX + slotsPanelW - 8 - buttonTotalW);
        final int buttonsXFinal = Math.max(slotsPanelX + 8, buttonsXClamped);

        final Rect coreButton = new Rect(buttonsXFinal, buttonsY, buttonW, 16);
        final Rect clearButton = new Rect(buttonsXFinal + buttonW + buttonGap, buttonsY, buttonW, 16);

        // A fixed 44 by 18 px button placed 62 px from the right edge and 20 px from the top,
        // never left of x = 12.
        final Rect backButton = new Rect(Math.max(12, sw - 62), 20, 44, 18);

        // Arguments are positional and must follow the constructor order exactly. The upgrade
        // stats column sits at (0, 0), and the mod rail takes the inventory strip's origin and
        // size along with the inventory cell sizes.
        return new Layout(
                leftX,
                leftY,
                leftW,
                leftPanelHeight,
                statsPanelW,
                mainPanelX,
                statsPanelX,
                statsPanelYBalanced,
                statsPanelH,
                0,
                0,
                upgradeStatsW,
                upgradeStatsH,
                slotsPanelX,
                slotsPanelY,
                slotsPanelW,
                slotsPanelH,
                normalSlotsStartX,
                slotsStartYFinal,
                slotSizeUpgrade,
                slotSizeUpgrade,
                slotsPadUpgrade,
                slotsPadUpgrade,
                0,
                upgradeStatsH,
                sw,
                inventoryH,
                invCellW,
                invCellH,
                slotsPadUpgrade,
                leftPanel,
                rightPanel,
                inventoryPanel,
                slotGrid,
                modSlots,
                exilusSlot,
                auraSlot,
                coreButton,
                clearButton,
                backButton
        );
    }

    private static int clampInt(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * contains counts the left and top edges as inside and the right and bottom edges as outside,
     * so rectangles that share an edge never both claim a point.
     */
    static final class Rect {
        final int x;
        final int y;
        final int w;
        final int h;

        Rect(int x, int y, int w, int h) {
            this.x = x;
            this.y = y;
            this.w = w;
            this.h = h;
        }

        int right() {
            return x + w;
        }

        int bottom() {
            return y + h;
        }

        boolean contains(double mx, double my) {
            return mx >= x && mx < right() && my >= y && my < bottom();
        }
    }

    /**
     * Several fields carry different names than the locals they come from: rightWidth is the stats
     * panel width, mainX is leftX + leftW + 22, upgradeGrid is the shifted mod grid origin, slotW
     * and slotH are both the upgrade slot size, and the modRail and modCell fields describe the
     * inventory strip and its cells.
     */
    static final class Layout {
        final int leftX;
        final int leftY;
        final int leftWidth;
        final int leftHeight;
        final int rightWidth;
        final int mainX;
        final int statsX;
        final int statsY;
        final int statsHeight;
        final int upgradeStatsX;
        final int upgradeStatsY;
        final int upgradeStatsW;
        final int upgradeStatsH;
        final int upgradeSlotsPanelX;
        final int upgradeSlotsPanelY;
        final int upgradeSlotsPanelW;
        final int upgradeSlotsPanelH;
        final int upgradeGridX;
        final int upgradeGridY;
        final int slotW;
        final int slotH;
        final int slotGapX;
        final int slotGapY;
        final int modRailX;
        final int modRailY;
        final int modRailW;
        final int modRailH;
        final int modCellW;
        final int modCellH;
        final int modCellGap;
        final Rect leftPanel;
        final Rect rightPanel;
        final Rect inventoryPanel;
        final Rect slotGrid;
        final Rect[] modSlots;
        final Rect exilusSlot;
        /**
         * Null unless the category is FRAME or MELEE.
         */
        final Rect auraSlot;
        final Rect coreButton;
        final Rect clearButton;
        final Rect backButton;

        Layout(
                int leftX,
                int leftY,
                int leftWidth,
                int leftHeight,
                int rightWidth,
                int mainX,
                int statsX,
                int statsY,
                int statsHeight,
                int upgradeStatsX,
                int upgradeStatsY,
                int upgradeStatsW,
                int upgradeStatsH,
                int upgradeSlotsPanelX,
                int upgradeSlotsPanelY,
                int upgradeSlotsPanelW,
                int upgradeSlotsPanelH,
                int upgradeGridX,
                int upgradeGridY,
                int slotW,
                int slotH,
                int slotGapX,
                int slotGapY,
                int modRailX,
                int modRailY,
                int modRailW,
                int modRailH,
                int modCellW,
                int modCellH,
                int modCellGap,
                Rect leftPanel,
                Rect rightPanel,
                Rect inventoryPanel,
                Rect slotGrid,
                Rect[] modSlots,
                Rect exilusSlot,
                Rect auraSlot,
                Rect coreButton,
                Rect clearButton,
                Rect backButton
        ) {
            this.leftX = leftX;
            this.leftY = leftY;
            this.leftWidth = leftWidth;
            this.leftHeight = leftHeight;
            this.rightWidth = rightWidth;
            this.mainX = mainX;
            this.statsX = statsX;
            this.statsY = statsY;
            this.statsHeight = statsHeight;
            this.upgradeStatsX = upgradeStatsX;
            this.upgradeStatsY = upgradeStatsY;
            this.upgradeStatsW = upgradeStatsW;
            this.upgradeStatsH = upgradeStatsH;
            this.upgradeSlotsPanelX = upgradeSlotsPanelX;
            this.upgradeSlotsPanelY = upgradeSlotsPanelY;
            this.upgradeSlotsPanelW = upgradeSlotsPanelW;
            this.upgradeSlotsPanelH = upgradeSlotsPanelH;
            this.upgradeGridX = upgradeGridX;
            this.upgradeGridY = upgradeGridY;
            this.slotW = slotW;
            this.slotH = slotH;
            this.slotGapX = slotGapX;
            this.slotGapY = slotGapY;
            this.modRailX = modRailX;
            this.modRailY = modRailY;
            this.modRailW = modRailW;
            this.modRailH = modRailH;
            this.modCellW = modCellW;
            this.modCellH = modCellH;
            this.modCellGap = modCellGap;
            this.leftPanel = leftPanel;
            this.rightPanel = rightPanel;
            this.inventoryPanel = inventoryPanel;
            this.slotGrid = slotGrid;
            this.modSlots = modSlots;
            this.exilusSlot = exilusSlot;
            this.auraSlot = auraSlot;
            this.coreButton = coreButton;
            this.clearButton = clearButton;
            this.backButton = backButton;
        }
    }
}
