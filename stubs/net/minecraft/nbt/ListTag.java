// Stand-in for Minecraft's ListTag: an NBT list whose elements share one type.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list;
    private byte type;

    public ListTag() { this(new ArrayList<>(), TAG_END); }

    ListTag(List<Tag> list, byte type) {
        this.list = list;
        this.type = type;
    }

    @Override public void write(DataOutput output) throws IOException {
        output.writeByte(list.isEmpty() ? TAG_END : type);
        output.writeInt(list.size());
        for (Tag tag : list) tag.write(output);
    }

    @Override public byte getId() { return TAG_LIST; }
    public byte getElementType() { return type; }
    @Override public int size() { return list.size(); }
    @Override public Tag get(int index) { return list.get(index); }
    /**
     * Removing the last element leaves the element type in place, so a later add of another type
     * still throws; Minecraft resets the type to end once the list is empty.
     */
    @Override public Tag remove(int index) { return list.remove(index); }
    @Override public void clear() { list.clear(); type = TAG_END; }

    private Tag checked(Tag tag) {
        if (tag.getId() == TAG_END || type != TAG_END && type != tag.getId())
            throw new UnsupportedOperationException("Trying to add tag of type " + tag.getId() + " to list of " + type);
        type = tag.getId();
        return tag;
    }

    @Override public Tag set(int index, Tag tag) { return list.set(index, checked(tag)); }
    @Override public void add(int index, Tag tag) { list.add(index, checked(tag)); }

    public CompoundTag getCompound(int i) { return i >= 0 && i < size() && list.get(i) instanceof CompoundTag c ? c : new CompoundTag(); }
    public int getInt(int i) { return i >= 0 && i < size() && list.get(i) instanceof IntTag t ? t.getAsInt() : 0; }
    public double getDouble(int i) { return i >= 0 && i < size() && list.get(i) instanceof DoubleTag t ? t.getAsDouble() : 0.0; }

    public String getString(int i) {
        if (i < 0 || i >= size()) return "";
        Tag tag = list.get(i);
        return tag.getId() == TAG_STRING ? tag.getAsString() : tag.toString();
    }

    @Override public ListTag copy() {
        List<Tag> copied = new ArrayList<>(list.size());
        for (Tag tag : list) copied.add(tag.copy());
        return new ListTag(copied, type);
    }

    @Override public boolean equals(Object o) { return o instanceof ListTag l && l.list.equals(list); }
    @Override public int hashCode() { return list.hashCode(); }
    @Override public String toString() { return list.stream().map(Tag::toString).collect(Collectors.joining(",", "[", "]")); }
}
