/*
 * Shows the pending mission rewards as rows in a centred panel that slides up into place over its
 * first ten ticks, with a CONTINUE button. Each reward compound supplies an itemId, an amount and
 * a source. Clicking CONTINUE or closing the screen in any way sends ack_rewards to the server and
 * clears the screen.
 */
package dev.denis1888.arsenalstation.client.gui.starmap;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;

public final class MissionRewardScreen extends Screen {
    private final ListTag rewards;
    private int ticks;

    public MissionRewardScreen(ListTag rewards) {
        super(Component.literal("Mission Rewards"));
        // The list is copied, so later changes to the synced state do not alter what is shown.
        this.rewards = rewards.copy();
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void tick() {
        // The tick count drives the opening slide animation.
        ticks++;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(0, 0, width, height, 0xE6060A10);
        // The panel is at most 360 wide with a 14 px margin on each side. Its height is 74 plus 30
        // per reward, capped at the screen height minus 28, so 3 rewards give 164.
        int w = Math.min(360, width - 28);
        int h = Math.min(height - 28, 74 + rewards.size() * 30);
        int x = (width - w) / 2;
        int y = (height - h) / 2;
        // open goes from 0 to 1 over 10 ticks, and slide = (1 - open²) * 18. At tick 5, open is
        // 0.5 and the panel sits 13 px low; from tick 10 on, the offset is 0.
        float open = Math.min(1.0F, (ticks + partialTick) / 10.0F);
        int slide = (int) ((1.0F - open * open) * 18);
        y += slide;
        graphics.fill(x, y, x + w, y + h, 0xF20B111B);
        graphics.renderOutline(x, y, w, h, 0xFF65BFFF);
        graphics.drawCenteredString(font, "MISSION COMPLETE", x + w / 2, y + 14, 0xFFD9F3FF);
        for (int i = 0; i < rewards.size(); i++) {
            CompoundTag reward = rewards.getCompound(i);
            int rowY = y + 36 + i * 30;
            String item = displayName(reward.getString("itemId"));
            int accent = rewardColor(reward.getString("itemId"));
            graphics.fill(x + 14, rowY - 5, x + w - 14, rowY + 19, 0x551B3042);
            graphics.renderOutline(x + 14, rowY - 5, w - 28, 24, accent);
            graphics.renderItem(MissionRewardIcons.stack(reward.getString("itemId")), x + 22, rowY - 1);
            graphics.drawString(font, item, x + 44, rowY + 2, accent, false);
            graphics.drawString(font, "x" + reward.getInt("amount"), x + w - 48, rowY + 2, accent, false);
            graphics.drawString(font, displayName(reward.getString("source")), x + 44, rowY + 12, 0xFF778B9D, false);
        }
        int buttonY = y + h - 28;
        boolean hover = inside(mouseX, mouseY, x + w / 2 - 52, buttonY, 104, 20);
        graphics.fill(x + w / 2 - 52, buttonY, x + w / 2 + 52, buttonY + 20, hover ? 0xCC24587A : 0xAA17384D);
        graphics.renderOutline(x + w / 2 - 52, buttonY, 104, 20, 0xFF65BFFF);
        graphics.drawCenteredString(font, "CONTINUE", x + w / 2, buttonY + 6, 0xFFFFFFFF);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button == 0) {
            // This repeats render's layout to find the button and must be kept in step with it. It
            // uses only whole ticks because no partial tick is available here.
            int w = Math.min(360, width - 28);
            int h = Math.min(height - 28, 74 + rewards.size() * 30);
            int x = (width - w) / 2;
            float open = Math.min(1.0F, ticks / 10.0F);
            int y = (height - h) / 2 + h - 28 + (int) ((1.0F - open * open) * 18);
            if (inside(mouseX, mouseY, x + w / 2 - 52, y, 104, 20)) {
                closeAndAcknowledge();
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public void onClose() {
        // Overridden so that Escape also sends the acknowledgement instead of just closing.
        closeAndAcknowledge();
    }

    private void closeAndAcknowledge() {
        StarMapClient.send("ack_rewards", "", "NORMAL");
        // minecraft is null until the screen has been initialised.
        if (minecraft != null) {
            minecraft.setScreen(null);
        }
    }

    private static String displayName(String value) {
        // Drops everything up to the first colon, splits on underscores, skips empty parts and
        // title-cases each word. For example, "minecraft:iron_ingot" becomes "Iron Ingot".
        int separator = value.indexOf(':');
        String name = separator >= 0 ? value.substring(separator + 1) : value;
        StringBuilder result = new StringBuilder();
        for (String part : name.split("_")) {
            if (part.isEmpty()) {
                continue;
            }
            if (!result.isEmpty()) {
                result.append(' ');
            }
            result.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1).toLowerCase());
        }
        return result.toString();
    }

    /**
     * The order of checks matters. "forma_blueprint" fails the forma test and falls through to the
     * blueprint colour. "forma_fragment" keeps the forma colour because that test excludes only
     * blueprints.
     */
    private static int rewardColor(String itemId) {
        String id = itemId == null ? "" : itemId.toLowerCase();
        if (id.contains("capacity_core") && !id.contains("fragment") && !id.contains("blueprint")) {
            return 0xFF7FDCFF;
        }
        if (id.contains("forma") && !id.contains("blueprint")) {
            return 0xFFFFD98A;
        }
        if (id.contains("exilus") && !id.contains("fragment") && !id.contains("blueprint")) {
            return 0xFFB8DFFF;
        }
        if (id.contains("blueprint")) {
            return 0xFF7FAEE8;
        }
        if (id.contains("fragment")) {
            return 0xFF9BB1C2;
        }
        return 0xFFE8F7FF;
    }

    private static boolean inside(double mouseX, double mouseY, int x, int y, int w, int h) {
        // The right and bottom edges are exclusive.
        return mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
    }
}
