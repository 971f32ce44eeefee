// Stand-in for Minecraft's FloatTag: a plain replacement written from the mod's calls (float NBT value).
package net.minecraft.nbt;

public class FloatTag extends NumericTag {
    private final float value;

    private FloatTag(float value) { this.value = value; }

    public static FloatTag valueOf(float value) { return new FloatTag(value); }

    @Override
    public byte getId() { return (byte) Tag.TAG_FLOAT; }

    @Override
    public Number getAsNumber() { return (Float) value; }
}
