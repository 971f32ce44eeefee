// Stand-in for Minecraft's LongArrayTag: a plain replacement written from the mod's calls (an array of longs).
package net.minecraft.nbt;

import java.util.Arrays;

public class LongArrayTag implements Tag {
    private final long[] value;

    public LongArrayTag(long[] value) { this.value = value.clone(); }

    public long[] getAsLongArray() { return value.clone(); }

    @Override
    public byte getId() { return (byte) Tag.TAG_LONG_ARRAY; }

    @Override
    public Tag copy() { return new LongArrayTag(value); }

    @Override
    public String getAsString() { return Arrays.toString(value); }

    @Override
    public String toString() { return getAsString(); }

    @Override
    public boolean equals(Object o) { return o instanceof LongArrayTag t && Arrays.equals(t.value, value); }

    @Override
    public int hashCode() { return Arrays.hashCode(value); }
}
