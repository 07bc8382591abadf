// Stand-in for Minecraft's NbtOps: DynamicOps over NBT tags.
package net.minecraft.nbt;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapLike;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

public class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    @Override public Tag empty() { return EndTag.INSTANCE; }

    @Override @SuppressWarnings("unchecked")
    public <U> U convertTo(DynamicOps<U> outOps, Tag input) {
        if (outOps == this) return (U) input;
        return switch (input.getId()) {
            case Tag.TAG_BYTE -> outOps.createByte(((NumericTag) input).getAsByte());
            case Tag.TAG_SHORT -> outOps.createShort(((NumericTag) input).getAsShort());
            case Tag.TAG_INT -> outOps.createInt(((NumericTag) input).getAsInt());
            case Tag.TAG_LONG -> outOps.createLong(((NumericTag) input).getAsLong());
            case Tag.TAG_FLOAT -> outOps.createFloat(((NumericTag) input).getAsFloat());
            case Tag.TAG_DOUBLE -> outOps.createDouble(((NumericTag) input).getAsDouble());
            case Tag.TAG_STRING -> outOps.createString(input.getAsString());
            case Tag.TAG_LIST, Tag.TAG_INT_ARRAY -> convertList(outOps, input);
            case Tag.TAG_COMPOUND -> convertMap(outOps, input);
            // Byte array and long array tags fall to this branch and come out as outOps.empty(),
            // whereas vanilla NbtOps converts them to byte and long lists.
            default -> outOps.empty();
        };
    }

    @Override public DataResult<Number> getNumberValue(Tag input) {
        return input instanceof NumericTag n ? DataResult.success(n.getAsNumber()) : DataResult.error(() -> "Not a number: " + input);
    }

    @Override public Tag createNumeric(Number i) { return DoubleTag.valueOf(i.doubleValue()); }
    @Override public Tag createByte(byte value) { return ByteTag.valueOf(value); }
    @Override public Tag createShort(short value) { return ShortTag.valueOf(value); }
    @Override public Tag createInt(int value) { return IntTag.valueOf(value); }
    @Override public Tag createLong(long value) { return LongTag.valueOf(value); }
    @Override public Tag createFloat(float value) { return FloatTag.valueOf(value); }
    @Override public Tag createDouble(double value) { return DoubleTag.valueOf(value); }
    @Override public Tag createBoolean(boolean value) { return ByteTag.valueOf(value); }

    @Override public DataResult<String> getStringValue(Tag input) {
        return input instanceof StringTag s ? DataResult.success(s.getAsString()) : DataResult.error(() -> "Not a string: " + input);
    }

    @Override public Tag createString(String value) { return StringTag.valueOf(value); }

    @Override public DataResult<Tag> mergeToList(Tag list, Tag value) {
        // Only list tags, int arrays and the empty tag are accepted here; vanilla also appends to
        // byte array and long array tags.
        if (list != EndTag.INSTANCE && !(list instanceof ListTag) && !(list instanceof IntArrayTag)) return DataResult.error(() -> "mergeToList called with not a list: " + list, list);
        List<Tag> all = new ArrayList<>();
        if (list != EndTag.INSTANCE) getStream(list).getOrThrow().forEach(all::add);
        all.add(value);
        return DataResult.success(createList(all.stream()));
    }

    @Override public DataResult<Tag> mergeToMap(Tag map, Tag key, Tag value) {
        if (!(map instanceof CompoundTag) && map != EndTag.INSTANCE) return DataResult.error(() -> "mergeToMap called with not a map: " + map, map);
        if (!(key instanceof StringTag)) return DataResult.error(() -> "key is not a string: " + key, map);
        CompoundTag result = map instanceof CompoundTag c ? c.shallowCopy() : new CompoundTag();
        result.put(key.getAsString(), value);
        return DataResult.success(result);
    }

    @Override public DataResult<Stream<Pair<Tag, Tag>>> getMapValues(Tag input) {
        if (!(input instanceof CompoundTag c)) return DataResult.error(() -> "Not a map: " + input);
        return DataResult.success(c.getAllKeys().stream().map(k -> Pair.of(createString(k), c.get(k))));
    }

    @Override public DataResult<MapLike<Tag>> getMap(Tag input) {
        if (!(input instanceof CompoundTag c)) return DataResult.error(() -> "Not a map: " + input);
        return DataResult.success(new MapLike<>() {
            @Override public Tag get(Tag key) { return c.get(key.getAsString()); }
            @Override public Tag get(String key) { return c.get(key); }
            @Override public Stream<Pair<Tag, Tag>> entries() { return c.getAllKeys().stream().map(k -> Pair.of(createString(k), c.get(k))); }
            @Override public String toString() { return "MapLike[" + c + "]"; }
        });
    }

    @Override public Tag createMap(Stream<Pair<Tag, Tag>> map) {
        CompoundTag result = new CompoundTag();
        map.forEach(p -> result.put(p.getFirst().getAsString(), p.getSecond()));
        return result;
    }

    /** Mixed-type lists hold their elements wrapped as {"": value}, as vanilla does; they are unwrapped here. */
    @Override public DataResult<Stream<Tag>> getStream(Tag input) {
        if (input instanceof IntArrayTag a) return DataResult.success(Arrays.stream(a.getAsIntArray()).mapToObj(IntTag::valueOf));
        if (input instanceof ListTag list) {
            return DataResult.success(list.stream().map(t -> t instanceof CompoundTag c && c.size() == 1 && c.contains("") ? c.get("") : t));
        }
        // Byte array and long array tags end here as errors, whereas vanilla streams their
        // elements.
        return DataResult.error(() -> "Not a list: " + input);
    }

    /** Ints become an int array (as vanilla), other same-typed values a list, mixed values wrapped compounds. */
    @Override public Tag createList(Stream<Tag> input) {
        List<Tag> tags = input.toList();
        if (tags.isEmpty()) return new ListTag();
        byte type = tags.getFirst().getId();
        boolean same = tags.stream().allMatch(t -> t.getId() == type);
        if (same && type == Tag.TAG_INT) return new IntArrayTag(tags.stream().mapToInt(t -> ((NumericTag) t).getAsInt()).toArray());
        ListTag list = new ListTag();
        for (Tag t : tags) {
            if (same && !(t instanceof CompoundTag c && c.size() == 1 && c.contains(""))) list.add(t);
            else {
                CompoundTag wrapper = new CompoundTag();
                wrapper.put("", t);
                list.add(wrapper);
            }
        }
        return list;
    }

    @Override public Tag remove(Tag input, String key) {
        if (!(input instanceof CompoundTag c)) return input;
        CompoundTag result = c.shallowCopy();
        result.remove(key);
        return result;
    }

    @Override public String toString() { return "NBT"; }
}
