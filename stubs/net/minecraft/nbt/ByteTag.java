// Stand-in for Minecraft's ByteTag: a plain replacement written from the mod's calls (byte NBT value).
package net.minecraft.nbt;

public class ByteTag extends NumericTag {
    private final byte value;

    private ByteTag(byte value) { this.value = value; }

    public static ByteTag valueOf(byte value) { return new ByteTag(value); }

    @Override
    public byte getId() { return (byte) Tag.TAG_BYTE; }

    @Override
    public Number getAsNumber() { return (Byte) value; }
}
