// Stand-in for Minecraft's client level: only named as a parameter type (the client reads the server's levels).
package net.minecraft.client.multiplayer;

public class ClientLevel {
}
