// Stand-in for Minecraft's GuiGraphics: a plain replacement written from the mod's calls.
// Nothing is drawn: drawString/drawCenteredString/renderTooltip record their text (with its screen position) in the frame's list.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayDeque;
import java.util.Deque;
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
    private final Deque<double[]> scissors = new ArrayDeque<>();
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

    // Where (x, y) under this pose lands on the screen: the pose itself for flat drawing; for camera-space drawing the
    // pixel it projects to with the game's fov (null when not in front of the camera).
    private static double[] screenPoint(Matrix4f pose, float x, float y, boolean projected) {
        Vector3f at = pose.transformPosition(new Vector3f(x, y, 0.0F));
        if (!projected) return new double[] {at.x, at.y};
        if (at.z > -0.01F) return null;
        Minecraft minecraft = Minecraft.getInstance();
        double scale = minecraft.height() / 2.0D / Math.tan(Math.toRadians(minecraft.options.fov().get() * 0.5D));
        return new double[] {minecraft.width() / 2.0D + at.x / -at.z * scale, minecraft.height() / 2.0D - at.y / -at.z * scale};
    }

    // Records text with its screen position; text off the screen or outside the scissor area was not visible.
    private static void recordVisible(String text, double[] at, double[] scissor) {
        if (text == null || text.isBlank()) return;
        if (at == null) {
            record(text);
            return;
        }
        Minecraft minecraft = Minecraft.getInstance();
        if (at[0] + text.length() * Font.CHAR_WIDTH < 0 || at[0] > minecraft.width() || at[1] + 9 < 0 || at[1] > minecraft.height()) return;
        if (scissor != null && (at[0] < scissor[0] - 1 || at[0] > scissor[2] || at[1] < scissor[1] - 1 || at[1] > scissor[3])) return;
        record(text + "  @" + Math.round(at[0]) + "," + Math.round(at[1]));
    }

    private void recordAt(String text, int x, int y) {
        recordVisible(text, screenPoint(pose.last().pose(), x, y, projected), scissors.peek());
    }

    // Text drawn by Font.drawInBatch under a camera-space pose (world-space labels have no screen position).
    public static void record3D(String text, Matrix4f pose, float x, float y) {
        recordVisible(text, screenPoint(pose, x, y, true), null);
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

    // Text is recorded only inside the scissor area (kept in screen pixels, as the text positions are).
    public void enableScissor(int x0, int y0, int x1, int y1) {
        double[] a = screenPoint(pose.last().pose(), x0, y0, projected);
        double[] b = screenPoint(pose.last().pose(), x1, y1, projected);
        if (a == null || b == null) {
            scissors.push(new double[] {-1.0E9, -1.0E9, 1.0E9, 1.0E9});
            return;
        }
        scissors.push(new double[] {Math.min(a[0], b[0]), Math.min(a[1], b[1]), Math.max(a[0], b[0]), Math.max(a[1], b[1])});
    }

    public void disableScissor() {
        scissors.poll();
    }

    public void flush() {
    }
}
