// Stand-in for Minecraft's PacketListener: whatever handles packets on one side of a Connection.
package net.minecraft.network;

public interface PacketListener {
}
