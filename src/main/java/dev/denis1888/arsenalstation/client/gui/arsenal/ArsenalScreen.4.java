package dev.denis1888.arsenalstation.client.gui.arsenal;
import dev.denis1888.arsenalstation.data.arsenal.ArsenalCategory;
import dev.denis1888.arsenalstation.data.arsenal.ArsenalData;
import dev.denis1888.arsenalstation.item.ArsenalModItem;
import dev.denis1888.arsenalstation.item.RivenModItem;
import dev.denis1888.arsenalstation.networking.arsenal.ApplyPotatoPacket;
import dev.denis1888.arsenalstation.networking.arsenal.ArsenalUpgradePacket;
import dev.denis1888.arsenalstation.networking.arsenal.InventoryActionPacket;
import dev.denis1888.arsenalstation.networking.arsenal.ManageModPacket;
import dev.denis1888.arsenalstation.networking.arsenal.SelectArsenalWeaponPacket;
import dev.denis1888.arsenalstation.registry.ArsenalRegistries;
import dev.denis1888.arsenalstation.stats.arsenal.ModDefinition;
import dev.denis1888.arsenalstation.stats.arsenal.Polarity;
import dev.denis1888.arsenalstation.stats.arsenal.riven.RivenMod;
import dev.denis1888.arsenalstation.stats.arsenal.riven.RivenState;

import java.lang.reflect.Method;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

public class ArsenalScreen extends Screen {

    private final BlockPos stationPos;
    private CompoundTag state;

    private ArsenalCategory category = ArsenalCategory.FRAME;
    private ArsenalCategory overviewDisplayCategory = ArsenalCategory.FRAME;

    private enum Mode {OVERVIEW, PICKER, UPGRADE, FOUNDRY, INVENTORY}

    private Mode mode = Mode.OVERVIEW;
    private int selectedSlot = 0;
    private ArsenalScreenModels.HeldMod held = null;
    private boolean pendingWeaponSelect = false;
    private int previousSelectedSlot = -1;
    private double scrollTarget = 0;
    private double scrollVisual = 0;
    private String pendingUpgradeAction = "";
    private int pendingUpgradeSlot = Integer.MIN_VALUE;
    private Polarity pendingUpgradePolarity = Polarity.NONE;
    private boolean additionalOpen = false;
    private boolean formaPlacement = false;
    private int formaSlot = Integer.MIN_VALUE;
    private double polarityScrollTarget = 0;
    private double polarityScrollVisual = 0;
    private double foundryScrollTarget = 0;
    private double foundryScrollVisual = 0;

    private boolean inventorySearchFocused = false;
    private boolean upgradeSearchFocused = false;
    private ArsenalInventoryPanel.Filter inventoryFilter = ArsenalInventoryPanel.Filter.ALL;
    private Polarity upgradePolarityFilter = null;

    private void renderFormaCursor(GuiGraphics g, int mouseX, int mouseY) {
        if (!formaPlacement && formaSlot == Integer.MIN_VALUE) {
            return;
        }
        g.renderItem(new ItemStack(ArsenalRegistries.FORMA.get()), mouseX + 10, mouseY + 8);
        drawScaledString(g, "FORMA", mouseX + 28, mouseY + 13, 0xFFE5D083, 0.62F);
    }

    private ArsenalScreenLayout.Rect additionalModal() {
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
        int x = slot == null ? (this.width - w) / 2 : Math.min(this.width - w - 8, slot.right() + 6);
        int y = slot == null ? (this.height - h) / 2 : clampInt(slot.y, 38, Math.max(38, this.height - h - 8));
        return new ArsenalScreenLayout.Rect(Math.max(8, x), y, w, h);
    }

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
    private static final Polarity[] MOD_FILTER_POLARITIES = {
            Polarity.MADURAI,
            Polarity.NARAMON,
            Polarity.VAZARIN,
            Polarity.ZENURIK,
            Polarity.UNAIRU,
            Polarity.UMBRA,
            Polarity.AURA,
            Polarity.STANCE,
            Polarity.UNIVERSAL,
            Polarity.NONE
    };

    private int[] formaSlots() {
        if (category == ArsenalCategory.FRAME) {
            return new int[]{100, 0, 1, 2, 3, 4, 5, 6, 7, 102};
        }
        if (category == ArsenalCategory.MELEE) {
            return new int[]{103, 0, 1, 2, 3, 4, 5, 6, 7, 102};
        }
        return new int[]{0, 1, 2, 3, 4, 5, 6, 7, 102};
    }

    private boolean eligibleFormaSlot(int slot) {
        return isModSlot(slot) && ArsenalData.rank(categoryTag()) >= 30 && (slot != 102 || ArsenalData.exilusUnlocked(categoryTag()));
    }

    private void cancelForma() {
        formaPlacement = false;
        formaSlot = Integer.MIN_VALUE;
        polarityScrollTarget = 0;
        polarityScrollVisual = 0;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (!ArsenalScreenInputRouter.acceptsButton(button)) {
            return true;
        }
        ArsenalScreenLayout.Layout l = layout();
        return switch (ArsenalScreenInputRouter.blockingLayer(!pendingUpgradeAction.isBlank(), additionalOpen,
                formaSlot != Integer.MIN_VALUE, formaPlacement)) {
            case UPGRADE_CONFIRMATION -> handleUpgradeConfirmationClick(mouseX, mouseY, button);
            case ADDITIONAL_MODAL -> handleAdditionalModalClick(mouseX, mouseY, button);
            case POLARITY_PICKER -> handlePolarityPickerClick(mouseX, mouseY, button);
            case FORMA_PLACEMENT -> handleFormaPlacementClick(mouseX, mouseY, button, l);
            default -> {
                if (button == 0 && mode != Mode.OVERVIEW && backButtonAt(mouseX, mouseY)) {
                    playSoftClick();
                    selectCategory(category, Mode.OVERVIEW);
                    yield true;
                }
                if (mode == Mode.PICKER && button == 0) {
                    ArsenalScreenModels.WeaponChoice choice = weaponAt(mouseX, mouseY, l);
                    if (choice != null) {
                        pendingWeaponSelect = true;
                        ArsenalClient.selectWeapon(new SelectArsenalWeaponPacket(stationPos, category.name(), choice.slot));
                        yield true;
                    }
                }
                yield switch (mode) {
                    case OVERVIEW -> handleOverviewClick(mouseX, mouseY, button);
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
        return true;
    }

    private boolean handleAdditionalModalClick(double mouseX, double mouseY, int button) {
        if (button == 1 || additionalCloseButton().contains(mouseX, mouseY)) {
            additionalOpen = false;
            return true;
        }
        if (button == 0 && capacityCoreModalButton().contains(mouseX, mouseY)) {
            if (ArsenalData.hasPotato(categoryTag())) {
                error("Capacity Core already installed.");
            } else {
                pendingUpgradeAction = "capacity_core";
                pendingUpgradeSlot = 101;
                pendingUpgradePolarity = Polarity.NONE;
                additionalOpen = false;
            }
            return true;
        }
        if (button == 0 && formaModalButton().contains(mouseX, mouseY)) {
            if (categoryTag().getInt("ownedForma") <= 0) {
                error("Requires Forma.");
            } else if (ArsenalData.rank(categoryTag()) < 30) {
                error("Forma requires rank 30.");
            } else {
                additionalOpen = false;
                formaPlacement = true;
            }
        }
        return true;
    }

    private boolean handlePolarityPickerClick(double mouseX, double mouseY, int button) {
        if (button == 1) {
            cancelForma();
            return true;
        }
        Polarity polarity = polarityAt(mouseX, mouseY);
        if (button == 0 && polarity != null) {
            pendingUpgradeAction = "forma";
            pendingUpgradeSlot = formaSlot;
            pendingUpgradePolarity = polarity;
            formaPlacement = false;
            formaSlot = Integer.MIN_VALUE;
        }
        return true;
    }

    private boolean handleFormaPlacementClick(double mouseX, double mouseY, int button, ArsenalScreenLayout.Layout l) {
        if (button == 1) {
            cancelForma();
            return true;
        }
        int slot = slotAt(mouseX, mouseY, l);
        if (button == 0 && slot != Integer.MIN_VALUE && eligibleFormaSlot(slot)) {
            formaSlot = slot;
            polarityScrollTarget = 0;
            polarityScrollVisual = 0;
        }
        return true;
    }

    private boolean handleFoundryClick(double mouseX, double mouseY, int button) {
        if (button == 0) {
            String recipe = ArsenalFoundryPanel.recipeAt(state.getCompound("foundry"), this.width, foundryScrollVisual, mouseX, mouseY);
            if (!recipe.isBlank()) {
                ArsenalClient.applyUpgrade(new ArsenalUpgradePacket(stationPos, ArsenalCategory.FRAME.name(), recipe, -1, "NONE"));
            }
        }
        return true;
    }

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
        inventorySearchFocused = false;
        for (int i = 0; i < ArsenalInventoryPanel.Filter.values().length; i++) {
            if (ArsenalInventoryPanel.filterButton(this.width, i).contains(mouseX, mouseY)) {
                inventoryFilter = ArsenalInventoryPanel.Filter.values()[i];
                foundryScrollTarget = 0;
                foundryScrollVisual = 0;
                return true;
            }
        }
        if (ArsenalInventoryPanel.depositButton(this.width).contains(mouseX, mouseY)) {
            if (canDepositHeldItem()) {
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
        if (definition == null) {
            if (inside(mouseX, mouseY, card.right() - 78, card.y + 6, 68, 46)) {
                ArsenalClient.manageInventory(new InventoryActionPacket(stationPos, "withdraw", item.slot, item.stack.getCount()));
            }
            return true;
        }
        if (Screen.hasShiftDown()) {
            ArsenalClient.manageInventory(new InventoryActionPacket(stationPos, "withdraw", item.slot, item.stack.getCount()));
            return true;
        }
        RivenMod riven = RivenModItem.riven(item.stack);
        int rank = ArsenalModItem.rank(item.stack);
        String action = "";
        if (ArsenalInventoryPanel.primaryButton(card).contains(mouseX, mouseY)
                && rank < definition.maxRank()
                && (riven == null || riven.state() == RivenState.UNVEILED)) {
            action = "upgrade";
        }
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
        if (button == 0 && upgradeSearchBox(l).contains(mouseX, mouseY)) {
            upgradeSearchFocused = true;
            inventorySearchFocused = false;
            return true;
        }
        if (button == 0) {
            for (int filterIndex = -1; filterIndex < MOD_FILTER_POLARITIES.length; filterIndex++) {
                if (upgradePolarityButton(l, filterIndex).contains(mouseX, mouseY)) {
                    upgradePolarityFilter = filterIndex < 0 ? null : MOD_FILTER_POLARITIES[filterIndex];
                    scrollTarget = 0;
                    scrollVisual = 0;
                    return true;
                }
            }
            upgradeSearchFocused = false;
        }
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
                clearInstalledMods();
            }
            held = null;
            return true;
        }
        int removeSlot = removeButtonSlotAt(mouseX, mouseY, l);
        if (button == 0 && removeSlot != Integer.MIN_VALUE) {
            CompoundTag mod = ArsenalData.modAt(categoryTag(), removeSlot);
            if (!mod.isEmpty()) {
                sendAction(removeSlot, -1, -1, mod.getString("id"), mod.getInt("level"));
                held = null;
            }
            return true;
        }
        int slot = slotAt(mouseX, mouseY, l);
        if (slot != Integer.MIN_VALUE) {
            return clickSlot(slot, button);
        }
        CompoundTag available = availableAt(mouseX, mouseY, l);
        if (!available.isEmpty() && button == 0) {
            if (Screen.hasShiftDown()) {
                int installSlot = quickInstallSlot(available);
                if (installSlot == Integer.MIN_VALUE) {
                    error("No empty compatible slot.");
                    return true;
                }
                selectedSlot = installSlot;
                sendAction(-1, installSlot, available.getInt("inventorySlot"), available.getString("id"), available.getInt("level"));
                held = null;
                return true;
            }
            held = ArsenalScreenModels.HeldMod.inventory(available.getInt("inventorySlot"), available.getString("id"), available.getInt("level"), available.getString("name"));
            return true;
        }
        if (button == 0) {
            held = null;
        }
        return true;
    }

    private void selectCategory(ArsenalCategory newCategory, Mode newMode) {
        category = newCategory;
        overviewDisplayCategory = newCategory;
        mode = newMode;
        if (newMode == Mode.UPGRADE) {
            ArsenalOverview3DState.overviewActive = false;
            ArsenalOverview3DState.upgradeActive = true;
        } else if (newMode == Mode.OVERVIEW) {
            ArsenalOverview3DState.overviewActive = true;
            ArsenalOverview3DState.upgradeActive = false;
        }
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

    private Object createClickSound(Object soundEvent) {
        try {
            Class soundInstanceClass = Class.forName("net.minecraft.client.resources.sounds.SimpleSoundInstance");
            for (Method forUiMethod : soundInstanceClass.getMethods()) {
                if (!"forUI".equals(forUiMethod.getName())) {
                    continue;
                }
                Class[] paramTypes = forUiMethod.getParameterTypes();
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
        return isWeaponCategory(targetCategory) ? Mode.PICKER : Mode.OVERVIEW;
    }
}
