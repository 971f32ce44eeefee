/*
 * Shows a non-pausing panel of factions from a received state tag, with details for the selected
 * one: relations, reputation progress toward the next rank, spendable standing, a pledge button
 * and buyable offerings. The screen keeps its own copy of the tag plus the selected faction id,
 * and sync replaces the copy, reselecting only when the current selection no longer exists.
 * Rendering and click handling compute the same panel geometry separately, so row and button
 * offsets in the render methods and in mouseClicked must change together. Pledge and purchase
 * clicks only send an action; their effect shows once new state is synced.
 */
package dev.denis1888.arsenalstation.client.gui.syndicate;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class SyndicateScreen extends Screen {

    private static final int PANEL_MAX_WIDTH = 900;
    private static final int PANEL_MAX_HEIGHT = 520;
    private static final int FACTION_WIDTH = 220;

    /**
     * Copy of the last synced state, read on every frame.
     */
    private CompoundTag state;
    /**
     * Id of the faction shown in the details. It is an empty string when there is neither a pledge
     * nor any listed faction.
     */
    private String selectedId;

    public SyndicateScreen(CompoundTag state) {
        super(Component.translatable("screen.arsenal_station.syndicates"));
        // Copied so that later changes to the caller's tag do not alter what is shown.
        this.state = state == null ? new CompoundTag() : state.copy();
        this.selectedId = initialSelection(this.state);
    }

    public void sync(CompoundTag state) {
        this.state = state == null ? new CompoundTag() : state.copy();
        // A selection that still exists is kept across syncs. Otherwise it falls back to the
        // pledged faction or the first listed one.
        if (faction(selectedId).isEmpty()) selectedId = initialSelection(this.state);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(0, 0, this.width, this.height, 0xFF03070D);
        int left = panelLeft();
        int top = panelTop();
        int panelWidth = panelWidth();
        int panelHeight = panelHeight();
        graphics.fill(left, top, left + panelWidth, top + panelHeight, 0xF20A111C);
        graphics.fill(left, top, left + panelWidth, top + 1, 0xFF4D718C);
        graphics.fill(left, top + panelHeight - 1, left + panelWidth,
                top + panelHeight, 0xFF213747);

        graphics.drawString(
                this.font,
                this.title,
                left + 16,
                top + 14,
                0xFFEAF6FF,
                false);

        // Missing keys read as 0, so a state without these keys shows 0 / 0.
        int dailyCap = state.getInt("dailyCap");
        int dailyEarned = state.getInt("dailyEarned");
        String daily = "Daily Standing  " + dailyEarned + " / " + dailyCap;
        graphics.drawString(
                this.font,
                daily,
                left + panelWidth - this.font.width(daily) - 16,
                top + 14,
                0xFF9FC6DC,
                false);

        // The list starts 14 right and 42 down from the panel corner. mouseClicked hit-tests with
        // the same offsets and the same 62-pixel row pitch.
        renderFactionList(graphics, left + 14, top + 42, mouseX, mouseY);
        renderDetails(
                graphics,
                left + FACTION_WIDTH + 34,
                top + 42,
                panelWidth - FACTION_WIDTH - 48,
                mouseX,
                mouseY);
    }

    /**
     * Rows are 54 pixels tall on a 62-pixel pitch, so row i starts at y + 62*i.
     */
    private void renderFactionList(GuiGraphics graphics, int x, int y, int mouseX, int mouseY) {
        ListTag factions = state.getList("factions", Tag.TAG_COMPOUND);
        String pledged = state.getString("pledgedSyndicate");

        for (int i = 0; i < factions.size(); i++) {
            CompoundTag entry = factions.getCompound(i);
            int entryY = y + i * 62;
            boolean selected = entry.getString("id").equals(selectedId);
            boolean hovered = inside(mouseX, mouseY, x, entryY, FACTION_WIDTH, 54);
            int color = entry.getInt("color");

            graphics.fill(
                    x,
                    entryY,
                    x + FACTION_WIDTH,
                    entryY + 54,
                    selected ? 0xFF172A39 : hovered ? 0xFF13212D : 0xFF0E1822);
            // The stored colour is ORed with full alpha so that a plain RGB value draws opaque.
            graphics.fill(x, entryY, x + 3, entryY + 54, 0xFF000000 | color);

            graphics.drawString(
                    this.font,
                    entry.getString("displayName"),
                    x + 12,
                    entryY + 9,
                    0xFFF0F6F9,
                    false);

            String rank = "Rank " + entry.getInt("rank")
                    + " \u00B7 "
                    + entry.getString("rankTitle");
            graphics.drawString(
                    this.font,
                    rank,
                    x + 12,
                    entryY + 26,
                    0xFF9DB3C0,
                    false);

            if (entry.getString("id").equals(pledged)) {
                graphics.drawString(
                        this.font,
                        "PLEDGED",
                        x + 12,
                        entryY + 39,
                        0xFF78D7A0,
                        false);
            }
        }
    }

    /**
     * Draws nothing when the selection matches no faction.
     */
    private void renderDetails(
            GuiGraphics graphics,
            int x,
            int y,
            int width,
            int mouseX,
            int mouseY) {
        CompoundTag faction = faction(selectedId);
        if (faction.isEmpty()) return;

        int color = faction.getInt("color");
        graphics.drawString(
                this.font,
                faction.getString("displayName"),
                x,
                y,
                0xFF000000 | color,
                false);

        // The motto wraps to the details width at 11 pixels per line. The relation lines below sit
        // at a fixed offset whatever the motto's length.
        List<FormattedCharSequence> motto = this.font.split(
                Component.literal(faction.getString("motto")),
                width);
        int mottoY = y + 18;
        for (FormattedCharSequence line : motto) {
            graphics.drawString(this.font, line, x, mottoY, 0xFFB6C5CE, false);
            mottoY += 11;
        }

        int relationY = y + 52;
        graphics.drawString(
                this.font,
                "ALLY  " + faction.getString("ally"),
                x,
                relationY,
                0xFF76CFA2,
                false);
        graphics.drawString(
                this.font,
                "OPPOSED  " + faction.getString("opposed"),
                x,
                relationY + 14,
                0xFFE0A45B,
                false);
        graphics.drawString(
                this.font,
                "ENEMY  " + faction.getString("enemy"),
                x,
                relationY + 28,
                0xFFE16868,
                false);

        int reputation = faction.getInt("reputation");
        int rankFloor = faction.getInt("rankFloor");
        int nextRankAt = faction.getInt("nextRankAt");
        int progressY = y + 101;
        graphics.drawString(
                this.font,
                "Reputation  " + reputation + " / " + nextRankAt,
                x,
                progressY,
                0xFFC9D7DE,
                false);
        graphics.fill(x, progressY + 14, x + width, progressY + 21, 0xFF1A2730);
        // The bar fills by the reputation gained since the rank floor, over the span to the next
        // rank. The span is at least 1 and the ratio is clamped to 0..1. With floor 1000, next
        // rank 3000 and reputation 2500, it fills 1500/2000 = 75% of the width.
        int available = Math.max(1, nextRankAt - rankFloor);
        double ratio = Math.max(0.0, Math.min(1.0, (double) (reputation - rankFloor) / available));
        graphics.fill(
                x,
                progressY + 14,
                x + (int) Math.round(width * ratio),
                progressY + 21,
                0xFF000000 | color);
        graphics.drawString(
                this.font,
                "Spendable Standing  " + faction.getInt("standing"),
                x,
                progressY + 30,
                0xFFE5D28A,
                false);

        // This is the spot mouseClicked tests at top + 193, since the details start 42 below the
        // panel top and 42 + 151 = 193.
        int pledgeY = y + 151;
        boolean pledged = selectedId.equals(state.getString("pledgedSyndicate"));
        boolean hovered = inside(mouseX, mouseY, x, pledgeY, 146, 24);
        graphics.fill(
                x,
                pledgeY,
                x + 146,
                pledgeY + 24,
                pledged ? 0xFF244A3C : hovered ? 0xFF315A70 : 0xFF203947);
        String pledgeText = pledged ? "PLEDGED" : "PLEDGE";
        graphics.drawCenteredString(
                this.font,
                pledgeText,
                x + 73,
                pledgeY + 8,
                pledged ? 0xFF8CE0AE : 0xFFE9F7FF);

        graphics.drawString(
                this.font,
                "OFFERINGS",
                x,
                y + 194,
                0xFF87AFC5,
                false);

        // Offering rows start 211 below the details top on a 62-pixel pitch, matching
        // mouseClicked's top + 253 + 62*i.
        ListTag offerings = faction.getList("offerings", Tag.TAG_COMPOUND);
        for (int i = 0; i < offerings.size(); i++) {
            renderOffering(
                    graphics,
                    faction,
                    offerings.getCompound(i),
                    x,
                    y + 211 + i * 62,
                    width,
                    mouseX,
                    mouseY);
        }
    }

    private void renderOffering(
            GuiGraphics graphics,
            CompoundTag faction,
            CompoundTag offering,
            int x,
            int y,
            int width,
            int mouseX,
            int mouseY) {
        // An offering is buyable only when the rank minimum and the standing cost are both met.
        // mouseClicked repeats this same test before sending a purchase.
        boolean rankReady = faction.getInt("rank") >= offering.getInt("minimumRank");
        boolean affordable = faction.getInt("standing") >= offering.getInt("cost");
        boolean available = rankReady && affordable;
        boolean hovered = inside(mouseX, mouseY, x + width - 86, y + 14, 78, 26);

        graphics.fill(x, y, x + width, y + 54, 0xFF0E1922);

        // An unknown or malformed item id gives an empty stack, so no icon is drawn and the raw id
        // is shown as the name.
        ItemStack stack = item(offering.getString("itemId"));
        if (!stack.isEmpty()) graphics.renderItem(stack, x + 8, y + 18);

        String name = stack.isEmpty() ? offering.getString("itemId") : stack.getHoverName().getString();
        graphics.drawString(
                this.font,
                offering.getInt("amount") + "x " + name,
                x + 32,
                y + 10,
                0xFFE2EBEF,
                false);
        graphics.drawString(
                this.font,
                offering.getInt("cost")
                        + " Standing \u00B7 Rank "
                        + offering.getInt("minimumRank"),
                x + 32,
                y + 30,
                0xFF91A8B5,
                false);

        // The button lights up on hover only when the offering is available; otherwise it stays
        // grey.
        int buttonColor = available
                ? hovered ? 0xFF396A7E : 0xFF274E60
                : 0xFF20282D;
        graphics.fill(x + width - 86, y + 14, x + width - 8, y + 40, buttonColor);
        graphics.drawCenteredString(
                this.font,
                "BUY",
                x + width - 47,
                y + 23,
                available ? 0xFFF2FAFE : 0xFF66727A);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only the left button is handled here; any other button goes straight to the default
        // handling.
        if (button != 0) return super.mouseClicked(mouseX, mouseY, button);
        int left = panelLeft();
        int top = panelTop();

        ListTag factions = state.getList("factions", Tag.TAG_COMPOUND);
        for (int i = 0; i < factions.size(); i++) {
            // Picking a faction changes only the local selection; nothing is sent.
            if (inside(mouseX, mouseY, left + 14, top + 42 + i * 62, FACTION_WIDTH, 54)) {
                selectedId = factions.getCompound(i).getString("id");
                return true;
            }
        }

        int detailsX = left + FACTION_WIDTH + 34;
        int detailsWidth = panelWidth() - FACTION_WIDTH - 48;
        if (inside(mouseX, mouseY, detailsX, top + 193, 146, 24)) {
            SyndicateClient.send("pledge", selectedId, "");
            return true;
        }

        CompoundTag selected = faction(selectedId);
        ListTag offerings = selected.getList("offerings", Tag.TAG_COMPOUND);
        for (int i = 0; i < offerings.size(); i++) {
            // The row position is recomputed from the panel corner. A click on an unavailable
            // offering sends nothing and falls through to the default handling.
            int y = top + 253 + i * 62;
            CompoundTag offering = offerings.getCompound(i);
            boolean available = selected.getInt("rank") >= offering.getInt("minimumRank")
                    && selected.getInt("standing") >= offering.getInt("cost");
            if (available && inside(
                    mouseX,
                    mouseY,
                    detailsX + detailsWidth - 86,
                    y + 14,
                    78,
                    26)) {
                SyndicateClient.send("purchase", selectedId, offering.getString("id"));
                return true;
            }
        }

        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running while the screen is open.
        return false;
    }

    /**
     * Returns the first faction whose id matches, or else a fresh empty tag, so the result is
     * never null. Callers read isEmpty as "no such faction".
     */
    private CompoundTag faction(String id) {
        if (id == null) return new CompoundTag();
        ListTag factions = state.getList("factions", Tag.TAG_COMPOUND);
        for (int i = 0; i < factions.size(); i++) {
            CompoundTag faction = factions.getCompound(i);
            if (id.equals(faction.getString("id"))) return faction;
        }
        return new CompoundTag();
    }

    /**
     * Prefers the pledged id even when that faction is absent from the list, then the first listed
     * faction, then an empty string.
     */
    private static String initialSelection(CompoundTag state) {
        String pledged = state.getString("pledgedSyndicate");
        if (!pledged.isEmpty()) return pledged;
        ListTag factions = state.getList("factions", Tag.TAG_COMPOUND);
        return factions.isEmpty()
                ? ""
                : factions.getCompound(0).getString("id");
    }

    /**
     * tryParse returns null for a malformed id instead of throwing, and a registry miss also maps
     * to an empty stack.
     */
    private static ItemStack item(String id) {
        ResourceLocation location = ResourceLocation.tryParse(id);
        Item item = location == null
                ? null
                : BuiltInRegistries.ITEM.getOptional(location).orElse(null);
        return item == null ? ItemStack.EMPTY : new ItemStack(item);
    }

    private int panelLeft() {
        return (this.width - panelWidth()) / 2;
    }

    private int panelTop() {
        return (this.height - panelHeight()) / 2;
    }

    /**
     * Screen width minus 24, clamped to 520..900. A 1280-wide screen gives 900 and a left edge of
     * 190. On a screen narrower than 544, the panel is wider than the screen and panelLeft goes
     * negative.
     */
    private int panelWidth() {
        return Math.min(PANEL_MAX_WIDTH, Math.max(520, this.width - 24));
    }

    /**
     * Screen height minus 24, clamped to 440..520. As with the width, a short screen gives a
     * negative panelTop.
     */
    private int panelHeight() {
        return Math.min(PANEL_MAX_HEIGHT, Math.max(440, this.height - 24));
    }

    /**
     * Half-open test: the left and top edges count as inside, the right and bottom edges do not.
     */
    private static boolean inside(double mouseX, double mouseY, int x, int y, int width, int height) {
        return mouseX >= x
                && mouseX < x + width
                && mouseY >= y
                && mouseY < y + height;
    }
}
