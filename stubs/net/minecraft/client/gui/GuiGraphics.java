// Stand-in for Minecraft's GuiGraphics: a plain replacement written from the mod's calls.
// Nothing is drawn: drawString/drawCenteredString/renderTooltip record their text (with its screen position) in the frame's list.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.client.renderer.MultiBufferSource;
import org.joml.Matrix4f;
import org.joml.Vector3f;

public class GuiGraphics {
    private static List<String> frame;

    private final PoseStack pose = new PoseStack();
    private final int width;
    private final int height;

    private final boolean projected;

    // Flat GUI drawing in screen pixels.
    public GuiGraphics(Minecraft minecraft, int width, int height) {
        this.width = width;
        this.height = height;
        this.projected = false;
    }

    // GUI drawing placed in the 3D view by its pose (positions are projected to screen pixels).
    public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource buffer) {
        this.width = minecraft.width();
        this.height = minecraft.height();
        this.projected = true;
    }

    public static void beginFrame(List<String> target) {
        frame = target;
    }

    public static void endFrame() {
        frame = null;
    }

    // Records drawn text in the current frame (ignored outside renderFrame()). Text drawn again within 3 pixels of the
    // same text (glow and shadow layers) is recorded once.
    public static void record(String text) {
        if (frame == null || text == null || text.isBlank()) return;
        for (String seen : frame) {
            if (sameSpot(seen, text)) return;
        }
        frame.add(text);
    }

    private static boolean sameSpot(String a, String b) {
        int ia = a.lastIndexOf("  @");
        int ib = b.lastIndexOf("  @");
        if (ia < 0 || ib < 0) return false;
        if (!a.substring(0, ia).equals(b.substring(0, ib))) return false;
        String[] pa = a.substring(ia + 3).split(",");
        String[] pb = b.substring(ib + 3).split(",");
        return Math.abs(Long.parseLong(pa[0]) - Long.parseLong(pb[0])) <= 3
                && Math.abs(Long.parseLong(pa[1]) - Long.parseLong(pb[1])) <= 3;
    }

    private void recordAt(String text, int x, int y) {
        if (text == null || text.isBlank()) return;
        if (projected) {
            record3D(text, pose.last().pose(), x, y);
            return;
        }
        Vector3f at = pose.last().pose().transformPosition(new Vector3f(x, y, 0.0F));
        record(text + "  @" + Math.round(at.x) + "," + Math.round(at.y));
    }

    // Text drawn in camera space: recorded with the screen pixel it projects to (with the game's fov), when in front of
    // the camera; otherwise (e.g. world-space labels) just the text.
    public static void record3D(String text, Matrix4f pose, float x, float y) {
        if (text == null || text.isBlank()) return;
        Minecraft minecraft = Minecraft.getInstance();
        Vector3f at = pose.transformPosition(new Vector3f(x, y, 0.0F));
        if (at.z > -0.01F) {
            record(text);
            return;
        }
        double scale = minecraft.height() / 2.0D / Math.tan(Math.toRadians(minecraft.options.fov().get() * 0.5D));
        long sx = Math.round(minecraft.width() / 2.0D + at.x / -at.z * scale);
        long sy = Math.round(minecraft.height() / 2.0D - at.y / -at.z * scale);
        record(text + "  @" + sx + "," + sy);
    }

    public PoseStack pose() {
        return pose;
    }

    public int guiWidth() {
        return width;
    }

    public int guiHeight() {
        return height;
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        recordAt(text, x, y);
        return x + font.width(text);
    }

    public int drawString(Font font, String text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
        return drawString(font, Font.plain(text), x, y, color, shadow);
    }

    public int drawString(Font font, Component text, int x, int y, int color) {
        return drawString(font, Font.plain(text), x, y, color, true);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        return drawString(font, Font.plain(text), x, y, color, shadow);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color) {
        return drawString(font, Font.plain(text), x, y, color, true);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color, true);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawCenteredString(font, Font.plain(text), x, y, color);
    }

    public void drawCenteredString(Font font, FormattedCharSequence text, int x, int y, int color) {
        drawCenteredString(font, Font.plain(text), x, y, color);
    }

    // The item's tooltip lines (name, then the lines the item and ItemTooltipEvent add), one line height apart.
    public void renderTooltip(Font font, ItemStack stack, int mouseX, int mouseY) {
        List<Component> lines = stack.getTooltipLines(Item.TooltipContext.EMPTY, Minecraft.getInstance().player, TooltipFlag.NORMAL);
        for (int i = 0; i < lines.size(); i++) {
            recordAt(lines.get(i).getString(), mouseX + 12, mouseY - 12 + i * font.lineHeight);
        }
    }

    public void fill(int x0, int y0, int x1, int y1, int color) {
    }

    public void renderOutline(int x, int y, int width, int height, int color) {
    }

    public void blit(ResourceLocation texture, int x, int y, int width, int height, float u, float v,
                     int uWidth, int vHeight, int textureWidth, int textureHeight) {
    }

    public void renderItem(ItemStack stack, int x, int y) {
    }

    public void enableScissor(int x0, int y0, int x1, int y1) {
    }

    public void disableScissor() {
    }

    public void flush() {
    }
}
