/*
 * Draws the local player's shield bar on the HUD from the values held in ShieldHudState. It is
 * hidden when there is no living non-creative player, when the GUI is hidden, while ArsenalScreen
 * is open, or when the maximum shield is zero. gateActive swaps the whole colour set and the icon
 * tint to a second palette.
 */
package dev.denis1888.arsenalstation.client.gui.arsenal;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

@EventBusSubscriber(modid = "arsenal_station", value = Dist.CLIENT)
public final class ShieldHudOverlay {
    private ShieldHudOverlay() {}

    @SubscribeEvent
    public static void render(RenderGuiEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null
                || !minecraft.player.isAlive()
                || minecraft.player.isCreative()
                || minecraft.options.hideGui
                || minecraft.screen instanceof ArsenalScreen) {
            return;
        }
        double maximum = ShieldHudState.maximum();
        // This return also keeps the division in the fill width from ever using a zero maximum.
        if (maximum <= 0.0D) {
            return;
        }
        double current = ShieldHudState.current();
        boolean gateActive = ShieldHudState.gateActive();

        GuiGraphics graphics = event.getGuiGraphics();
        // The left edge matches the vanilla hotbar's left edge, since 91 is half of its 182-pixel
        // width, and the bar covers that left half.
        int x = graphics.guiWidth() / 2 - 91;
        int y = graphics.guiHeight() - 55;
        int w = 91;

        // The fill spans the inner 83 pixels (w - 8). For current 5 of maximum 20, round(83 *
        // 0.25) = 21. ShieldHudState keeps current at or below maximum, so the fill never passes x
        // + 87.
        int fill = (int) Math.round((w - 8) * current / maximum);

        int body  = 0xC705111D;
        int bright = gateActive ? 0xFFD0D4DA : 0xFF89DDFF;   // светлая полоса / рамка сверху
        int dark   = gateActive ? 0xFF555B64 : 0xFF1F5D91;   // тёмная полоса / рамка снизу
        int edge   = gateActive ? 0xFF9BA2AD : 0xFF4BBDFF;  // боковые рамки
        int fillDark   = gateActive ? 0xFF747B85 : 0xFF147AC2; // заполнение снизу
        int fillBright = gateActive ? 0xFFB5BBC4 : 0xFF4CC7FF; // заполнение сверху

        graphics.fill(x, y, x + w, y + 14, body);
        graphics.fill(x + 1, y + 1, x + w - 1, y + 2, bright);
        graphics.fill(x + 1, y + 12, x + w - 1, y + 13, dark);
        graphics.fill(x, y + 3, x + 1, y + 11, edge);
        graphics.fill(x + w - 1, y + 3, x + w, y + 11, edge);

        if (fill > 0) {
            graphics.fill(x + 4, y + 4, x + 4 + fill, y + 10, fillDark);
            graphics.fill(x + 4, y + 4, x + 4 + fill, y + 6, fillBright);
        }
        // This one-pixel marker is drawn after the fill, so the bar's left end stays visible even
        // when the shield is empty.
        graphics.fill(x + 4, y + 3, x + 5, y + 11, bright);
        graphics.drawString(minecraft.font, "◇", x + 5, y + 3,
                gateActive ? 0xFFEEEEEE : 0xFFD9F7FF, false);
        // Both numbers round up, so any positive remainder such as 0.2 shows as 1 rather than 0.
        graphics.drawString(minecraft.font,
                (int) Math.ceil(current) + " / " + (int) Math.ceil(maximum),
                x + 18, y + 3, 0xFFFFFFFF, true);
    }
}
