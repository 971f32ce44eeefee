// Stand-in for Minecraft's MutableComponent: a plain replacement written from the mod's calls (text with style and appended parts).
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    private final Contents contents;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(Contents contents) { this.contents = contents; }

    MutableComponent(Component source) {
        this.contents = source.contentsSource();
        this.style = source.getStyle();
        this.siblings.addAll(source.getSiblings());
    }

    // Either literal text, or a translation key with arguments (resolved when read).
    public record Contents(String text, String key, Object[] args) {
        String resolve() {
            if (key == null) return text;
            String pattern = Language.getInstance().getOrDefault(key);
            Object[] values = new Object[args.length];
            for (int i = 0; i < args.length; i++) values[i] = args[i] instanceof Component c ? c.getString() : String.valueOf(args[i]);
            try {
                // Arguments are flattened to plain strings and filled in with String.format in
                // this stub. Minecraft parses the %s-style slots of a translation itself.
                return values.length == 0 ? pattern : String.format(pattern, values);
            } catch (RuntimeException e) {
                return pattern;
            }
        }
    }

    @Override
    public String contents() { return contents.resolve(); }

    @Override
    public Contents contentsSource() { return contents; }

    @Override
    public Style getStyle() { return style; }

    @Override
    public List<Component> getSiblings() { return siblings; }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent append(String text) { return append(Component.literal(text)); }

    public MutableComponent setStyle(Style newStyle) {
        style = newStyle;
        return this;
    }

    /**
     * The given style replaces the current one in this stub, whereas Minecraft merges it over the
     * current style.
     */
    public MutableComponent withStyle(Style newStyle) { return setStyle(newStyle); }

    public MutableComponent withStyle(ChatFormatting... formats) {
        for (ChatFormatting format : formats) style = style.applyFormat(format);
        return this;
    }

    public MutableComponent withColor(int rgb) { return setStyle(style.withColor(rgb)); }

    @Override
    public String toString() { return getString(); }
}
