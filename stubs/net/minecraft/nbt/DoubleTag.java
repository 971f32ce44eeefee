// Stand-in for Minecraft's DoubleTag: a plain replacement written from the mod's calls (double NBT value).
package net.minecraft.nbt;

public class DoubleTag extends NumericTag {
    private final double value;

    private DoubleTag(double value) { this.value = value; }

    public static DoubleTag valueOf(double value) { return new DoubleTag(value); }

    @Override
    public byte getId() { return (byte) Tag.TAG_DOUBLE; }

    @Override
    public Number getAsNumber() { return (Double) value; }
}
