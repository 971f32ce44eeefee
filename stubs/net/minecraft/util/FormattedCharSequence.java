// Stand-in for Minecraft's FormattedCharSequence: a plain replacement written from the mod's calls (a line of text ready to draw; text() gives it back for the text capture).
package net.minecraft.util;

public interface FormattedCharSequence {
    FormattedCharSequence EMPTY = () -> "";

    String text();

    static FormattedCharSequence forward(String text) { return () -> text == null ? "" : text; }
}
