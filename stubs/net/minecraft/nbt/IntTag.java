// Stand-in for Minecraft's IntTag: a plain replacement written from the mod's calls (int NBT value).
package net.minecraft.nbt;

public class IntTag extends NumericTag {
    private final int value;

    private IntTag(int value) { this.value = value; }

    public static IntTag valueOf(int value) { return new IntTag(value); }

    @Override
    public byte getId() { return (byte) Tag.TAG_INT; }

    @Override
    public Number getAsNumber() { return (Integer) value; }
}
