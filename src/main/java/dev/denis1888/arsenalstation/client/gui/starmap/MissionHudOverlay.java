/*
 * Draws a mission objective box on the in-game HUD after each GUI render, using the copy of the
 * active mission tag that MissionHudState hands out. Nothing is drawn while the star map screen is
 * open, while the player is dead or the GUI is hidden, or when there is no active mission. It is
 * also skipped when the mission belongs to another dimension, has type FREE_ROAM, or has blank
 * objective text. Once extraction is unlocked, a second line shows a turn arrow and the distance
 * to the extraction point, and the same marker is repeated in a centred banner at the top of the
 * screen.
 */
package dev.denis1888.arsenalstation.client.gui.starmap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.nbt.CompoundTag;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

@EventBusSubscriber(modid = "arsenal_station", value = Dist.CLIENT)
public final class MissionHudOverlay {
    private MissionHudOverlay() {}

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        // With no player the client is not in a world, so the stored mission state is dropped; a
        // stale mission then cannot reappear on the next join before a fresh sync arrives.
        if (minecraft.player == null) {
            MissionHudState.clear();
            return;
        }
        if (minecraft.screen instanceof StarMapScreen || !minecraft.player.isAlive() || minecraft.options.hideGui) {
            return;
        }
        CompoundTag active = MissionHudState.active();
        if (active.isEmpty()) {
            return;
        }
        String dimensionKey = minecraft.player.level().dimension().location().toString();
        if (!dimensionKey.equals(active.getString("dimensionKey"))) {
            return;
        }
        GuiGraphics graphics = event.getGuiGraphics();
        String objective = active.getString("objectiveText");
        if ("FREE_ROAM".equals(active.getString("missionType")) || objective.isBlank()) {
            return;
        }
        boolean complete = active.getBoolean("objectiveComplete");
        boolean extractionUnlocked = active.getBoolean("extractionUnlocked");
        int x = 18, y = 38;
        // The box is at least 170 pixels wide and grows to fit the objective plus 28 pixels of
        // padding. It is 24 pixels tall for one line and 38 when the extraction line is added.
        int width = Math.max(170, minecraft.font.width(objective) + 28), height = extractionUnlocked ? 38 : 24;
        graphics.fill(x, y, x + width, y + height, 0xAA061019);
        graphics.renderOutline(x, y, width, height, complete ? 0xFF8DDC8D : 0xFF96CBFF);
        graphics.drawString(minecraft.font, objective, x + 10, y + 8,
                complete ? 0xFF8DDC8D : 0xFFECE8D9, false);
        if (extractionUnlocked) {
            // Adding 0.5 aims at the centre of the extraction block rather than its corner.
            double dx = active.getInt("extractionX") + 0.5D - minecraft.player.getX();
            double dz = active.getInt("extractionZ") + 0.5D - minecraft.player.getZ();
            int distance = (int) Math.round(Math.hypot(dx, dz));
            // Uses Minecraft's yaw convention, where 0 faces +Z and -90 faces +X. A target
            // straight east (dx > 0, dz = 0) gives atan2(-dx, 0) = -90.
            double targetYaw = Math.toDegrees(Math.atan2(-dx, dz));
            // Angle between the player's facing and the extraction point, in [-180, 180]
            double relative = Math.IEEEremainder(targetYaw - minecraft.player.getYRot(), 360.0D);
            // Inside 18 degrees either side the target counts as ahead. Otherwise the sign gives
            // the turn direction: player yaw 0 with target yaw 40 gives relative 40, so ">" (turn
            // right).
            String arrow = Math.abs(relative) < 18 ? "^" : relative > 0 ? ">" : "<";
            String marker = arrow + "  EXTRACTION  " + distance + "m";
            graphics.drawString(minecraft.font, marker, x + 10, y + 23, 0xFF8DDC8D, false);
            int markerWidth = minecraft.font.width(marker) + 18;
            int markerX = (graphics.guiWidth() - markerWidth) / 2;
            graphics.fill(markerX, 12, markerX + markerWidth, 31, 0xAA061019);
            graphics.renderOutline(markerX, 12, markerWidth, 19, 0xFF8DDC8D);
            graphics.drawCenteredString(minecraft.font, marker, graphics.guiWidth() / 2, 18, 0xFF8DDC8D);
        }
    }
}
