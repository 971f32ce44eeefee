// Stand-in for Minecraft's Component: a plain replacement written from the mod's calls (text: literal or translated through the lang file).
package net.minecraft.network.chat;

import java.util.List;

import net.minecraft.util.FormattedCharSequence;

public interface Component {
    // The text of this component alone (without siblings).
    String contents();

    Style getStyle();

    List<Component> getSiblings();

    default String getString() {
        StringBuilder out = new StringBuilder(contents());
        for (Component sibling : getSiblings()) out.append(sibling.getString());
        return out.toString();
    }

    default MutableComponent copy() { return new MutableComponent(this); }

    default MutableComponent plainCopy() { return new MutableComponent(contentsSource()); }

    // What plainCopy re-creates: a literal, or a translatable key with its arguments.
    MutableComponent.Contents contentsSource();

    default FormattedCharSequence getVisualOrderText() { return FormattedCharSequence.forward(getString()); }

    static MutableComponent literal(String text) { return new MutableComponent(new MutableComponent.Contents(text, null, new Object[0])); }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(new MutableComponent.Contents(null, key, args));
    }

    static MutableComponent empty() { return literal(""); }
}
