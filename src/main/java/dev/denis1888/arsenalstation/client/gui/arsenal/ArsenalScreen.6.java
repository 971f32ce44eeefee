package dev.denis1888.arsenalstation.client.gui.arsenal;
import dev.denis1888.arsenalstation.compat.tacz.TaczCompat;
import dev.denis1888.arsenalstation.data.arsenal.ArsenalCategory;
import dev.denis1888.arsenalstation.data.arsenal.ArsenalData;
import dev.denis1888.arsenalstation.item.ArsenalModItem;
import dev.denis1888.arsenalstation.item.RivenModItem;
import dev.denis1888.arsenalstation.stats.arsenal.ArsenalModRegistry;
import dev.denis1888.arsenalstation.stats.arsenal.ArsenalStatCalculator;
import dev.denis1888.arsenalstation.stats.arsenal.ModDefinition;
import dev.denis1888.arsenalstation.stats.arsenal.Polarity;
import dev.denis1888.arsenalstation.stats.arsenal.riven.RivenMod;
import dev.denis1888.arsenalstation.stats.arsenal.riven.RivenState;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public class ArsenalScreen extends Screen {
    private CompoundTag state;

    private ArsenalCategory category = ArsenalCategory.FRAME;
    private Mode mode = Mode.OVERVIEW;
    private int selectedSlot;
    private ArsenalScreenModels.HeldMod held;
    private int hoverWeaponIndex = -1;
    private int previousSelectedSlot = -1;
    private double foundryScrollVisual;
    private String inventorySearch = "";
    private String upgradeModSearch = "";
    private boolean inventorySearchFocused;
    private ArsenalInventoryPanel.Filter inventoryFilter = ArsenalInventoryPanel.Filter.ALL;
    private Polarity upgradePolarityFilter;

    private enum Mode { OVERVIEW, PICKER, UPGRADE, FOUNDRY, INVENTORY }

    private CompoundTag previewForWeaponHover() {
        Minecraft minecraft = Minecraft.getInstance();
        if (mode != Mode.PICKER || minecraft.player == null || hoverWeaponIndex < 0 || !isWeaponCategory(category)) {
            return new CompoundTag();
        }
        List<ArsenalScreenModels.WeaponChoice> choices = weaponChoices();
        if (hoverWeaponIndex >= choices.size()) {
            return new CompoundTag();
        }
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
        return ArsenalScreenText.trim(selectedName, 12) + " -> " + choices.get(hoverWeaponIndex).name;
    }

    private ItemStack selectedClientStack(CompoundTag current) {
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
        String key = selectedSlot == 102 ? "availableExilus"
                : category == ArsenalCategory.FRAME && selectedSlot == 100 ? "availableAura"
                : category == ArsenalCategory.MELEE && selectedSlot == 103 ? "availableStance" : "available";
        ListTag available = weapon.getList(key, 10);
        for (int modIndex = 0; modIndex < available.size(); modIndex++) {
            CompoundTag mod = available.getCompound(modIndex);
            if (!validForSelectedSlot(mod) || isInstalledMod(mod.getString("id"))) continue;
            result.add(mod);
        }
        return result;
    }

    private ItemStack modInventoryStack(CompoundTag mod) {
        int storageSlot = mod.getInt("inventorySlot");
        ListTag inventory = state.getList("inventory", 10);
        for (int entryIndex = 0; entryIndex < inventory.size(); entryIndex++) {
            CompoundTag entry = inventory.getCompound(entryIndex);
            if (entry.getInt("slot") == storageSlot) return decodeInventoryStack(entry);
        }
        return ItemStack.EMPTY;
    }

    private ItemStack decodeInventoryStack(CompoundTag entry) {
        if (minecraft == null || minecraft.level == null || !entry.contains("stack")) return ItemStack.EMPTY;
        return ItemStack.parseOptional(minecraft.level.registryAccess(), entry.getCompound("stack"));
    }

    private boolean isInstalledMod(String modId) {
        if (modId == null || modId.isBlank()) return false;
        CompoundTag weapon = categoryTag();
        if (modId.equals(ArsenalData.modId(ArsenalData.modAt(weapon, 100)))) return true;
        if (modId.equals(ArsenalData.modId(ArsenalData.modAt(weapon, 102)))) return true;
        if (modId.equals(ArsenalData.modId(ArsenalData.modAt(weapon, 103)))) return true;
        for (int slot = 0; slot < 8; slot++) if (modId.equals(ArsenalData.modId(ArsenalData.modAt(weapon, slot)))) return true;
        return false;
    }

    private boolean validForSelectedSlot(CompoundTag mod) { return validForSlot(mod, selectedSlot); }

    private boolean isHeldInventoryMod(CompoundTag mod) {
        return held != null && held.inventorySlot == mod.getInt("inventorySlot") && held.modId.equals(mod.getString("id"));
    }

    private boolean validForSlot(CompoundTag mod, int slot) {
        String classes = mod.getString("classes").toUpperCase(Locale.ROOT);
        if (category == ArsenalCategory.FRAME && slot == 100) return classes.contains("AURA");
        if (category == ArsenalCategory.MELEE && slot == 103) return mod.getBoolean("stance");
        if (slot == 102) return mod.getBoolean("exilus");
        return slot >= 0 && slot < 8 && !classes.contains("AURA") && !classes.contains("STANCE") && !mod.getBoolean("exilus");
    }

    private boolean isModSlot(int slot) {
        return category != ArsenalCategory.ABILITIES && (slot >= 0 && slot < 8
                || category == ArsenalCategory.FRAME && slot == 100
                || category == ArsenalCategory.MELEE && slot == 103 || slot == 102);
    }

    private boolean hasEquippedItem(ArsenalCategory targetCategory) {
        return state.getCompound(targetCategory.name()).getBoolean("validItem");
    }

    private boolean hasInstalledMods() {
        CompoundTag weapon = categoryTag();
        if (category == ArsenalCategory.FRAME && !ArsenalData.modAt(weapon, 100).isEmpty()) return true;
        if (category == ArsenalCategory.MELEE && !ArsenalData.modAt(weapon, 103).isEmpty()) return true;
        if (!ArsenalData.modAt(weapon, 102).isEmpty()) return true;
        for (int slot = 0; slot < 8; slot++) if (!ArsenalData.modAt(weapon, slot).isEmpty()) return true;
        return false;
    }

    private String itemName(ArsenalCategory targetCategory) {
        String name = state.getCompound(targetCategory.name()).getString("itemName");
        return name.isBlank() ? "None" : ArsenalScreenText.trim(name, 14);
    }

    private int upgradeSlotsY() { return upgradeGridY(); }
    private int modListY() { return modRailY(); }
    private int weaponPickerListY(ArsenalScreenLayout.Layout layout) { return layout.statsY + 52; }
    private int upgradeButtonX(ArsenalScreenLayout.Layout layout, int offset) {
        return layout.leftX + layout.leftWidth - 42 + offset;
    }
    private int potatoButtonX(ArsenalScreenLayout.Layout layout) {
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
        int buttonWidth = Math.max(36, (layout.leftWidth - 14 - gap * 2) / 3);
        int bottom = categoryStartY(layout) + ArsenalCategory.values().length * 34 + 2;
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
        graphics.drawString(font, "INVENTORY", 18, 16, 0xFFE5D083, false);
        graphics.drawString(font, "GOLD " + state.getInt("modGold") + "  /  KUVA " + state.getInt("kuva"),
                82, 16, 0xFF8D96A0, false);

        ArsenalScreenLayout.Rect search = ArsenalInventoryPanel.searchBox(width);
        graphics.fill(search.x, search.y, search.right(), search.bottom(), 0xAA07131D);
        graphics.renderOutline(search.x, search.y, search.w, search.h,
                inventorySearchFocused ? 0xFFE5D083 : 0xFF2E6B80);
        graphics.drawString(font, inventorySearch.isBlank() ? "Search items..."
                : ArsenalScreenText.trim(inventorySearch, Math.max(8, (search.w - 8) / 6)),
                search.x + 4, search.y + 5,
                inventorySearch.isBlank() ? 0xFF8D96A0 : 0xFFECE8D9, false);

        for (int filterIndex = 0; filterIndex < ArsenalInventoryPanel.Filter.values().length; filterIndex++) {
            ArsenalInventoryPanel.Filter filter = ArsenalInventoryPanel.Filter.values()[filterIndex];
            ArsenalScreenLayout.Rect button = ArsenalInventoryPanel.filterButton(width, filterIndex);
            boolean active = filter == inventoryFilter;
            graphics.fill(button.x, button.y, button.right(), button.bottom(),
                    active ? 0xD6224454 : 0xAA101822);
            graphics.renderOutline(button.x, button.y, button.w, button.h,
                    active ? 0xFFE5D083 : 0xFF2E6B80);
            drawScaledCenteredString(graphics, filter.label, button.x + button.w / 2, button.y + 5,
                    active ? 0xFFECE8D9 : 0xFF8D96A0, 0.58F);
        }

        ArsenalScreenLayout.Rect deposit = ArsenalInventoryPanel.depositButton(width);
        ItemStack held = minecraft != null && minecraft.player != null && previousSelectedSlot >= 0
                ? minecraft.player.getInventory().getItem(previousSelectedSlot) : ItemStack.EMPTY;
        boolean canDeposit = canDepositHeldItem();
        graphics.fill(deposit.x, deposit.y, deposit.right(), deposit.bottom(), canDeposit ? 0xB0111923 : 0x55111820);
        graphics.renderOutline(deposit.x, deposit.y, deposit.w, deposit.h,
                canDeposit ? 0xFFE5D083 : 0xFF2E6B80);
        String depositLabel = canDeposit ? "STORE HELD" : held.isEmpty() ? "NOTHING HELD" : "EXTERNAL STORAGE OFF";
        graphics.drawCenteredString(font, depositLabel, deposit.x + deposit.w / 2, deposit.y + 5,
                canDeposit ? 0xFFECE8D9 : 0xFF8D96A0);

        List<ArsenalScreenModels.InventoryEntry> entries = inventoryEntries();
        if (entries.isEmpty()) {
            graphics.drawCenteredString(font, "NO ITEMS MATCH THESE FILTERS", width / 2, height / 2, 0xFF8D96A0);
            return;
        }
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
                    hover ? 0xCC1B3040 : 0xB0111923,
                    hover ? 0xFFE5D083 : 0xFF2E6B80);
            graphics.renderItem(entry.stack, card.x + 8, card.y + 10);
            String itemName = entry.stack.getHoverName().getString();
            graphics.drawString(font, ArsenalScreenText.trim(itemName, Math.max(10, (card.w - 118) / 6)),
                    card.x + 30, card.y + 8, 0xFFECE8D9, false);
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
                graphics.fill(primary.x, primary.y, primary.right(), secondary.bottom(), 0xB0111923);
                graphics.renderOutline(primary.x, primary.y, primary.w, secondary.bottom() - primary.y, 0xFFE5D083);
                graphics.drawCenteredString(font, "TAKE", primary.x + primary.w / 2, card.y + 23, 0xFFECE8D9);
            } else {
                int rank = ArsenalModItem.rank(entry.stack);
                boolean maxed = rank >= definition.maxRank() || riven != null && riven.state() != RivenState.UNVEILED;
                graphics.fill(primary.x, primary.y, primary.right(), primary.bottom(), maxed ? 0x55111820 : 0xD6224454);
                graphics.renderOutline(primary.x, primary.y, primary.w, primary.h, maxed ? 0xFF2E6B80 : 0xFFE5D083);
                graphics.drawCenteredString(font, maxed ? "MAX" : "UPGRADE", primary.x + primary.w / 2, primary.y + 5,
                        maxed ? 0xFF8D96A0 : 0xFFECE8D9);

                if (riven != null && riven.pendingRoll() != null) {
                    ArsenalScreenLayout.Rect keep = ArsenalInventoryPanel.splitLeftButton(card);
                    ArsenalScreenLayout.Rect accept = ArsenalInventoryPanel.splitRightButton(card);
                    graphics.fill(keep.x, keep.y, keep.right(), keep.bottom(), 0xAA35151B);
                    graphics.renderOutline(keep.x, keep.y, keep.w, keep.h, 0xFFE27676);
                    graphics.drawCenteredString(font, "KEEP", keep.x + keep.w / 2, keep.y + 5, 0xFFECE8D9);
                    graphics.fill(accept.x, accept.y, accept.right(), accept.bottom(), 0xD6224454);
                    graphics.renderOutline(accept.x, accept.y, accept.w, accept.h, 0xFFE5D083);
                    graphics.drawCenteredString(font, "NEW", accept.x + accept.w / 2, accept.y + 5, 0xFFECE8D9);
                } else if (riven != null) {
                    boolean canCycle = riven.state() == RivenState.UNVEILED;
                    graphics.fill(secondary.x, secondary.y, secondary.right(), secondary.bottom(),
                            canCycle ? 0xD6224454 : 0x55111820);
                    graphics.renderOutline(secondary.x, secondary.y, secondary.w, secondary.h,
                            canCycle ? 0xFFE5D083 : 0xFF2E6B80);
                    graphics.drawCenteredString(font, canCycle ? "CYCLE " + riven.kuvaCost() : riven.state().name(),
                            secondary.x + secondary.w / 2, secondary.y + 5,
                            canCycle ? 0xFFECE8D9 : 0xFF8D96A0);
                } else {
                    graphics.fill(secondary.x, secondary.y, secondary.right(), secondary.bottom(), 0xAA35151B);
                    graphics.renderOutline(secondary.x, secondary.y, secondary.w, secondary.h, 0xFFE27676);
                    graphics.drawCenteredString(font, "DISSOLVE +5", secondary.x + secondary.w / 2, secondary.y + 5, 0xFFECE8D9);
                }
            }
            if (hover) hovered = entry.stack;
        }
        graphics.disableScissor();
        if (!hovered.isEmpty()) graphics.renderTooltip(font, hovered, mouseX, mouseY);
    }

}
