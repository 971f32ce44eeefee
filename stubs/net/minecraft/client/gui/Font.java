// Stand-in for Minecraft's Font: a plain replacement written from the mod's calls (fixed per-char width; drawn text is recorded).
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import org.joml.Matrix4f;

public class Font {
    /**
     * Every character counts as 6 pixels here; the game's Font measures each glyph by its own
     * width.
     */
    public static final int CHAR_WIDTH = 6;
    public final int lineHeight = 9;

    public enum DisplayMode {
        NORMAL, SEE_THROUGH
    }

    // A line produced by split(): plain text.
    public record Line(String text) implements FormattedCharSequence {
    }

    public static String plain(Object text) {
        if (text == null) return "";
        if (text instanceof Line line) return line.text();
        if (text instanceof Component component) return component.getString();
        return text.toString();
    }

    public int width(String text) {
        return text == null ? 0 : text.length() * CHAR_WIDTH;
    }

    public int width(Component text) {
        return width(plain(text));
    }

    public int width(FormattedCharSequence text) {
        return width(plain(text));
    }

    public String plainSubstrByWidth(String text, int maxWidth) {
        int chars = Math.max(0, maxWidth / CHAR_WIDTH);
        return text.length() <= chars ? text : text.substring(0, chars);
    }

    // Word-wraps the text into lines no wider than maxWidth.
    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        int chars = Math.max(1, maxWidth / CHAR_WIDTH);
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String paragraph : plain(text).split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ")) {
                while (word.length() > chars) {
                    if (!line.isEmpty()) {
                        lines.add(new Line(line.toString()));
                        line.setLength(0);
                    }
                    lines.add(new Line(word.substring(0, chars)));
                    word = word.substring(chars);
                }
                if (!line.isEmpty() && line.length() + 1 + word.length() > chars) {
                    lines.add(new Line(line.toString()));
                    line.setLength(0);
                }
                if (!line.isEmpty()) line.append(' ');
                line.append(word);
            }
            lines.add(new Line(line.toString()));
        }
        return lines;
    }

    /**
     * Draws nothing and ignores color, shadow, buffer, mode, background and light, unlike the
     * game, which queues glyph quads; the text is only recorded at its projected screen position.
     */
    public int drawInBatch(String text, float x, float y, int color, boolean shadow, Matrix4f pose,
                           MultiBufferSource buffer, DisplayMode mode, int background, int light) {
        GuiGraphics.record3D(text, pose, x, y);
        return (int) x + width(text);
    }

    public int drawInBatch(Component text, float x, float y, int color, boolean shadow, Matrix4f pose,
                           MultiBufferSource buffer, DisplayMode mode, int background, int light) {
        return drawInBatch(plain(text), x, y, color, shadow, pose, buffer, mode, background, light);
    }
}
