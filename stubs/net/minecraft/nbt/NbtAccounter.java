// Stand-in for Minecraft's NbtAccounter: a read quota for NBT (unlimited here).
package net.minecraft.nbt;

public class NbtAccounter {
    public static NbtAccounter unlimitedHeap() { return new NbtAccounter(); }
}
