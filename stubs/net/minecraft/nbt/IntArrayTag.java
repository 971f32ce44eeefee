// Stand-in for Minecraft's IntArrayTag: a plain replacement written from the mod's calls (holds UUIDs as four ints).
package net.minecraft.nbt;

import java.util.Arrays;

public class IntArrayTag implements Tag {
    private final int[] value;

    public IntArrayTag(int[] value) { this.value = value.clone(); }

    public int[] getAsIntArray() { return value.clone(); }

    @Override
    public byte getId() { return (byte) Tag.TAG_INT_ARRAY; }

    @Override
    public Tag copy() { return new IntArrayTag(value); }

    @Override
    public String getAsString() { return Arrays.toString(value); }

    @Override
    public String toString() { return getAsString(); }

    @Override
    public boolean equals(Object o) { return o instanceof IntArrayTag t && Arrays.equals(t.value, value); }

    @Override
    public int hashCode() { return Arrays.hashCode(value); }
}
