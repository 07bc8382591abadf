// Stand-in for Minecraft's LocalPlayer: the client's own player, mirroring its ServerPlayer.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    public final ClientPacketListener connection;
    private final ServerPlayer serverPlayer;

    // stand-in: vanilla's takes a ClientLevel and stats; the same-process client shares the server's level
    public LocalPlayer(Minecraft minecraft, ServerPlayer serverPlayer, ClientPacketListener connection) {
        super(serverPlayer.level(), serverPlayer.blockPosition(), serverPlayer.getYRot(), serverPlayer.getGameProfile());
        this.connection = connection;
        this.serverPlayer = serverPlayer;
    }

    @Override public boolean isSpectator() { return serverPlayer.isSpectator(); }

    @Override public boolean isCreative() { return serverPlayer.isCreative(); }
}
