// Stand-in for Minecraft's ListTag: a plain replacement written from the mod's calls (ordered NBT values of one type).
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();
    private byte type = (byte) Tag.TAG_END;

    @Override
    public byte getId() { return (byte) Tag.TAG_LIST; }

    public int getElementType() { return type; }

    @Override
    public ListTag copy() {
        ListTag copy = new ListTag();
        copy.type = type;
        for (Tag tag : list) copy.list.add(tag.copy());
        return copy;
    }

    private boolean accepts(Tag tag) {
        if (tag.getId() == Tag.TAG_END) return false;
        if (type == Tag.TAG_END || list.isEmpty()) {
            type = tag.getId();
            return true;
        }
        return type == tag.getId();
    }

    @Override
    public int size() { return list.size(); }

    @Override
    public Tag get(int index) { return list.get(index); }

    @Override
    public Tag set(int index, Tag tag) {
        // The game's ListTag throws on any type mismatch; this one lets a one-element list take
        // another type and retypes it.
        if (!accepts(tag) && list.size() > 1) throw new UnsupportedOperationException("Trying to add tag of type " + tag.getId() + " to list of " + type);
        if (list.size() == 1) type = tag.getId();
        return list.set(index, tag);
    }

    @Override
    public void add(int index, Tag tag) {
        if (!accepts(tag)) throw new UnsupportedOperationException("Trying to add tag of type " + tag.getId() + " to list of " + type);
        list.add(index, tag);
    }

    @Override
    public Tag remove(int index) {
        Tag old = list.remove(index);
        if (list.isEmpty()) type = (byte) Tag.TAG_END;
        return old;
    }

    public CompoundTag getCompound(int index) {
        return index >= 0 && index < list.size() && list.get(index) instanceof CompoundTag c ? c : new CompoundTag();
    }

    public ListTag getList(int index) {
        return index >= 0 && index < list.size() && list.get(index) instanceof ListTag l ? l : new ListTag();
    }

    public String getString(int index) {
        if (index < 0 || index >= list.size()) return "";
        Tag tag = list.get(index);
        return tag instanceof StringTag ? tag.getAsString() : tag.toString();
    }

    private NumericTag number(int index) {
        return index >= 0 && index < list.size() && list.get(index) instanceof NumericTag n ? n : null;
    }

    /**
     * getInt, getFloat and getDouble convert any number tag here; the game's give zero unless the
     * tag has exactly that type.
     */
    public int getInt(int index) { NumericTag n = number(index); return n == null ? 0 : n.getAsInt(); }

    public float getFloat(int index) { NumericTag n = number(index); return n == null ? 0.0F : n.getAsFloat(); }

    public double getDouble(int index) { NumericTag n = number(index); return n == null ? 0.0D : n.getAsDouble(); }

    @Override
    public String getAsString() { return list.toString(); }

    @Override
    public String toString() { return getAsString(); }
}
