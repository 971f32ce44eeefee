// Stand-in for Minecraft's StringTag: a plain replacement written from the mod's calls (string NBT value).
package net.minecraft.nbt;

public class StringTag implements Tag {
    private final String value;

    /**
     * A null value becomes an empty string in this stub, whereas Minecraft's StringTag rejects
     * null.
     */
    private StringTag(String value) { this.value = value == null ? "" : value; }

    public static StringTag valueOf(String value) { return new StringTag(value); }

    @Override
    public byte getId() { return (byte) Tag.TAG_STRING; }

    @Override
    public Tag copy() { return this; }

    @Override
    public String getAsString() { return value; }

    @Override
    public String toString() { return '"' + value.replace("\"", "\\\"") + '"'; }

    @Override
    public boolean equals(Object o) { return o instanceof StringTag s && s.value.equals(value); }

    @Override
    public int hashCode() { return value.hashCode(); }
}
