// Stand-in for Minecraft's LongTag: a plain replacement written from the mod's calls (long NBT value).
package net.minecraft.nbt;

public class LongTag extends NumericTag {
    private final long value;

    private LongTag(long value) { this.value = value; }

    public static LongTag valueOf(long value) { return new LongTag(value); }

    @Override
    public byte getId() { return (byte) Tag.TAG_LONG; }

    @Override
    public Number getAsNumber() { return (Long) value; }
}
