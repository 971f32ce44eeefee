// Stand-in for Minecraft's Style: a plain replacement written from the mod's calls (colour and bold/italic flags of text).
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public record Style(Integer color, boolean bold, boolean italic, boolean underlined, boolean strikethrough) {
    public static final Style EMPTY = new Style(null, false, false, false, false);

    /**
     * A raw RGB Integer here; the game's Style returns a TextColor.
     */
    public Integer getColor() { return color; }

    public boolean isBold() { return bold; }

    public boolean isItalic() { return italic; }

    public Style withColor(int rgb) { return new Style(rgb, bold, italic, underlined, strikethrough); }

    public Style withBold(boolean value) { return new Style(color, value, italic, underlined, strikethrough); }

    public Style withItalic(boolean value) { return new Style(color, bold, value, underlined, strikethrough); }

    public Style applyFormat(ChatFormatting format) {
        return switch (format) {
            case BOLD -> withBold(true);
            case ITALIC -> withItalic(true);
            case UNDERLINE -> new Style(color, bold, italic, true, strikethrough);
            case STRIKETHROUGH -> new Style(color, bold, italic, underlined, true);
            case RESET -> EMPTY;
            case OBFUSCATED -> this;
            default -> withColor(format.getColor());
        };
    }
}
