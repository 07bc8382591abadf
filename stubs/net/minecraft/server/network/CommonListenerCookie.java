// Stand-in for Minecraft's CommonListenerCookie (NeoForge-patched): what a login hands to the game listener.
package net.minecraft.server.network;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.level.ClientInformation;
import net.neoforged.neoforge.network.connection.ConnectionType;

public record CommonListenerCookie(GameProfile gameProfile, int latency, ClientInformation clientInformation,
                                   boolean transferred, ConnectionType connectionType) {
    /** A plain (non-NeoForge) connection, as the tests' bare connections are. */
    public static CommonListenerCookie createInitial(GameProfile gameProfile, boolean transferred) {
        return new CommonListenerCookie(gameProfile, 0, ClientInformation.createDefault(), transferred, ConnectionType.OTHER);
    }
}
