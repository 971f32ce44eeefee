package dev.denis1888.arsenalstation.client.gui.arsenal;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import dev.denis1888.arsenalstation.compat.ArsenalWeaponCompatibility;
import dev.denis1888.arsenalstation.data.arsenal.ArsenalCategory;
import dev.denis1888.arsenalstation.data.arsenal.ArsenalData;
import dev.denis1888.arsenalstation.stats.arsenal.Polarity;
import java.util.Locale;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public class ArsenalScreen extends Screen {

    private ArsenalCategory category = ArsenalCategory.FRAME;
    private Mode mode = Mode.OVERVIEW;
    private int scroll;
    private int hoverSlot = Integer.MIN_VALUE;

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
    private int inspectSlot = Integer.MIN_VALUE;
    private double inspectAmount;
    private static final Polarity[] MOD_FILTER_POLARITIES = {Polarity.MADURAI, Polarity.NARAMON, Polarity.VAZARIN,
            Polarity.ZENURIK, Polarity.UNAIRU, Polarity.UMBRA, Polarity.AURA, Polarity.STANCE, Polarity.UNIVERSAL,
            Polarity.NONE};

    private void forceHudHidden() {
        Minecraft client = minecraft == null ? Minecraft.getInstance() : minecraft;
        if (client == null || client.options == null) {
            return;
        }
        if (hideGuiForced) {
            return;
        }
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
        KeyMapping.releaseAll();
        Minecraft client = minecraft == null ? Minecraft.getInstance() : minecraft;
        if (client == null || client.player == null) {
            return;
        }
        lockPlayerLookForward();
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
        if (abilities.flying || abilities.mayfly) {
            abilities.flying = false;
            abilities.mayfly = false;
            client.player.onUpdateAbilities();
        }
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
        arsenalModelYaw = previousYRot;
        lookLocked = true;
    }

    private void lockPlayerLookForward() {
        Minecraft client = minecraft == null ? Minecraft.getInstance() : minecraft;
        if (client == null || client.player == null) {
            return;
        }
        rememberPlayerLook();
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
        abilities.flying = previousFlying;
        abilities.mayfly = previousMayfly;
        client.player.onUpdateAbilities();
        abilitiesLocked = false;
    }

    private void rememberSelectedSlot() {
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
        if (previousSelectedSlot < inventory.getContainerSize()) {
            inventory.selected = previousSelectedSlot;
        }
    }

    private void rotateArsenalCamera(double delta) {
        arsenalModelYaw = (float) (arsenalModelYaw + delta * 12.0D);
        lockPlayerLookForward();
    }

    private void updateInspectAnimation() {
        int slot = mode == Mode.UPGRADE && isModSlot(hoverSlot) && !ArsenalData.modAt(categoryTag(), hoverSlot).isEmpty() ? hoverSlot : Integer.MIN_VALUE;
        if (slot != Integer.MIN_VALUE && slot != inspectSlot) {
            inspectSlot = slot;
            inspectAmount = 0.0D;
        }
        double target = slot == Integer.MIN_VALUE ? 0.0D : 1.0D;
        double response = target > inspectAmount ? 0.22D : 0.32D;
        inspectAmount += (target - inspectAmount) * response;
        if (slot == Integer.MIN_VALUE && inspectAmount < 0.02D) {
            inspectSlot = Integer.MIN_VALUE;
            inspectAmount = 0.0D;
        }
    }

    private void drawScaledString(GuiGraphics graphics, String text, int x, int y, int color, float scale) {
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
        int textWidth = font == null ? text.length() * 6 : font.width(text);
        int halfWidth = Math.round((float) textWidth * scale / 2.0F);
        drawScaledString(graphics, text, x - halfWidth, y, color, scale);
    }

    private static int charsFor(int width, float scale) {
        return Math.max(8, (int) ((float) width / Math.max(1.0F, 6.0F * scale)));
    }

    private void resetScroll() {
        scroll = 0;
        scrollTarget = 0.0D;
        scrollVisual = 0.0D;
        statsScrollTarget = 0.0D;
        statsScrollVisual = 0.0D;
    }

    private void smoothScroll(int contentSize, int viewSize) {
        smoothScrollToMax(maxScroll(contentSize, viewSize));
    }

    private void smoothScrollToMax(double maxValue) {
        scrollTarget = clamp(scrollTarget, 0.0D, maxValue);
        scrollVisual = clamp(scrollVisual, 0.0D, maxValue);
        scrollVisual += (scrollTarget - scrollVisual) * 0.32D;
        if (Math.abs(scrollVisual - scrollTarget) < 0.01D) {
            scrollVisual = scrollTarget;
        }
        scroll = (int) Math.floor(scrollVisual);
    }

    private void smoothStatsScrollToMax(double maxValue) {
        statsScrollTarget = clamp(statsScrollTarget, 0.0D, maxValue);
        statsScrollVisual = clamp(statsScrollVisual, 0.0D, maxValue);
        statsScrollVisual += (statsScrollTarget - statsScrollVisual) * 0.30D;
        if (Math.abs(statsScrollVisual - statsScrollTarget) < 0.01D) {
            statsScrollVisual = statsScrollTarget;
        }
    }

    private int weaponRows(int reserved, int rowHeight) {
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
        return name.startsWith("damage_") && !name.equals("total_damage");
    }

    private void renderDamageIcon(GuiGraphics graphics, String name, int x, int y, int size) {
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
        int width = Math.max(72, Math.min(118, layout.modRailW / 4));
        return new ArsenalScreenLayout.Rect(layout.modRailX + 8, layout.modRailY + 5, width, 13);
    }

    private ArsenalScreenLayout.Rect upgradePolarityButton(ArsenalScreenLayout.Layout layout, int polarityIndex) {
        ArsenalScreenLayout.Rect search = upgradeSearchBox(layout);
        int count = MOD_FILTER_POLARITIES.length + 1;
        int start = search.right() + 4;
        int available = Math.max(count * 10, layout.modRailX + layout.modRailW - start - 48);
        int gap = 1;
        int width = Math.max(9, Math.min(18, (available - gap * (count - 1)) / count));
        int index = polarityIndex + 1;
        return new ArsenalScreenLayout.Rect(start + index * (width + gap), layout.modRailY + 5, width, 13);
    }

    private static int polarityColor(Polarity polarity) {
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
        return switch (category == null ? "OTHER" : category.toUpperCase(Locale.ROOT)) {
            case "UPGRADES" -> 0xFFE5D083;
            case "MODS" -> 0xFFC98CFF;
            case "RESOURCES" -> 0xFF63D6C5;
            default -> 0xFF8D96A0;
        };
    }

    private static boolean inside(double x, double y, int rectX, int rectY, int rectWidth, int rectHeight) {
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
        return t * t * t * (t * (t * 6.0D - 15.0D) + 10.0D);
    }

    static double modSlotExpansion(boolean occupied, double animation) {
        return occupied ? smootherStep(animation) : 0.0D;
    }

    static int damageIconSize(float textScale) {
        return Math.max(5, Math.round(9.0F * textScale));
    }

    static int statRowHeight(float textScale) {
        return Math.max(6, Math.round(10.0F * textScale));
    }

    static int expandedPreviewHeight(int lineCount, int lineHeight) {
        return clampInt(68 + Math.max(0, lineCount) * Math.max(1, lineHeight), 78, 108);
    }

    private static int clampInt(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    private ArsenalScreenLayout.Layout layout() {
        return ArsenalScreenLayout.calculate(width, height, category);
    }

    private enum Mode {
        OVERVIEW,
        PICKER,
        UPGRADE,
        FOUNDRY,
        INVENTORY
    }
}
