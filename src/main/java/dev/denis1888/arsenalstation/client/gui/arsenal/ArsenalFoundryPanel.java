/*
 * Holds the foundry's fixed recipe list, the layout math for its scrolling card grid, and a
 * client-side check of whether resource counts allow each craft. row computes a card's rectangle
 * from screen width, scroll and index, and craftButton anchors a button inside it. recipeAt
 * combines both with canCraft, so a click yields an action only when the button is hit and the
 * counts suffice. Scroll is measured in 90-pixel card rows.
 */
package dev.denis1888.arsenalstation.client.gui.arsenal;

import java.util.List;

import net.minecraft.nbt.CompoundTag;

final class ArsenalFoundryPanel {
    /**
     * action is the identifier recipeAt returns. ingredients is free-form text that canCraft does
     * not read, so its numbers must be kept in step with the thresholds in canCraft by hand.
     */
    record Recipe(String action, String name, String ingredients) {
    }

    private static final List<Recipe> RECIPES = List.of(
            new Recipe("craft_forma", "Forma", "Blueprint 1 | Upgrade Fragment 10 | Alloy Plate 4 | Energy Crystal 2"),
            new Recipe("craft_exilus_weapon", "Exilus Weapon Adapter", "Blueprint 1 | Exilus Fragment 12 | Upgrade Fragment 5 | Alloy Plate 4"),
            new Recipe("craft_exilus_frame", "Exilus Frame Adapter", "Blueprint 1 | Exilus Fragment 12 | Upgrade Fragment 5 | Alloy Plate 4"),
            new Recipe("craft_riven", "??? Riven Mod", "Riven Sliver 10 | Random weapon class"),
            new Recipe("craft_capacity_core", "Capacity Core", "Blueprint 1 | Core Fragment 20 | Upgrade Fragment 10 | Void Residue 8 | Energy Crystal 4")
    );

    private ArsenalFoundryPanel() {
    }

    static List<Recipe> recipes() {
        return RECIPES;
    }

    /**
     * Example: width 800 gives 2 columns, margin 33 and cardWidth (800-66-8)/2 = 363. Index 3
     * lands in column 1 at x = 33+371 = 404, and in row 1 at y = 156 with scroll 0, or y = 111
     * with scroll 0.5.
     */
    static ArsenalScreenLayout.Rect row(int width, double scroll, int index) {
        int columns = width < 620 ? 1 : 2;
        int margin = Math.max(16, width / 24);
        int gap = 8;
        int cardWidth = (width - margin * 2 - gap * (columns - 1)) / columns;
        int x = margin + (index % columns) * (cardWidth + gap);
        int y = 66 + (index / columns) * 90 - (int) Math.round(scroll * 90);
        return new ArsenalScreenLayout.Rect(x, y, cardWidth, 82);
    }

    static ArsenalScreenLayout.Rect craftButton(int width, double scroll, int index) {
        ArsenalScreenLayout.Rect row = row(width, scroll, index);
        // The button sits 12 px from the card's right edge and 8 px from its bottom.
        return new ArsenalScreenLayout.Rect(row.right() - 76, row.bottom() - 28, 64, 20);
    }

    static double maxScroll(int width, int height) {
        int columns = width < 620 ? 1 : 2;
        int rows = (RECIPES.size() + columns - 1) / columns;
        // Example: 5 recipes at width 800 make 3 rows. Height 300 shows max(90, 200)/90 = 2 rows,
        // so max scroll is 1. Any height under 190 still counts one visible row.
        int visibleRows = Math.max(1, Math.max(90, height - 100) / 90);
        return Math.max(0, rows - visibleRows);
    }

    static String recipeAt(CompoundTag counts, int width, double scroll, double mouseX, double mouseY) {
        for (int index = 0; index < RECIPES.size(); index++) {
            Recipe recipe = RECIPES.get(index);
            if (craftButton(width, scroll, index).contains(mouseX, mouseY) && canCraft(counts, recipe.action())) {
                return recipe.action();
            }
        }
        // An empty string means no craftable button is under the cursor, including when a button
        // is hit but resources fall short.
        return "";
    }

    static boolean canCraft(CompoundTag counts, String action) {
        // Unknown action strings are never craftable, and a count missing from the tag reads as 0
        // through getInt.
        return switch (action) {
            case "craft_forma" -> counts.getInt("formaBlueprint") >= 1 && counts.getInt("upgradeFragment") >= 10
                    && counts.getInt("alloyPlate") >= 4 && counts.getInt("energyCrystal") >= 2;
            case "craft_exilus_weapon" -> counts.getInt("exilusWeaponBlueprint") >= 1 && counts.getInt("exilusFragment") >= 12
                    && counts.getInt("upgradeFragment") >= 5 && counts.getInt("alloyPlate") >= 4;
            case "craft_exilus_frame" -> counts.getInt("exilusFrameBlueprint") >= 1 && counts.getInt("exilusFragment") >= 12
                    && counts.getInt("upgradeFragment") >= 5 && counts.getInt("alloyPlate") >= 4;
            case "craft_riven" -> counts.getInt("rivenSliver") >= 10;
            case "craft_capacity_core" -> counts.getInt("capacityCoreBlueprint") >= 1 && counts.getInt("capacityCoreFragment") >= 20
                    && counts.getInt("upgradeFragment") >= 10 && counts.getInt("voidResidue") >= 8
                    && counts.getInt("energyCrystal") >= 4;
            default -> false;
        };
    }
}
