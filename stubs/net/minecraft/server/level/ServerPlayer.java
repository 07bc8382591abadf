// Stand-in for Minecraft's ServerPlayer: a logged-in player; messages and sounds go out on its connection.
package net.minecraft.server.level;

import java.util.concurrent.ThreadLocalRandom;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

import org.jetbrains.annotations.Nullable;

public class ServerPlayer extends Player {
    public ServerGamePacketListenerImpl connection;
    public final MinecraftServer server;
    public final ServerPlayerGameMode gameMode;
    private ClientInformation clientInformation;
    private ResourceKey<Level> respawnDimension = Level.OVERWORLD;
    private @Nullable BlockPos respawnPosition;
    private float respawnAngle;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile, ClientInformation clientInformation) {
        super(level, level.getSharedSpawnPos(), level.getSharedSpawnAngle(), profile);
        this.server = server;
        this.gameMode = new ServerPlayerGameMode(this);
        this.clientInformation = clientInformation;
        moveTo(Vec3.atBottomCenterOf(level.getSharedSpawnPos()), 0.0F, 0.0F);
    }

    public ServerLevel serverLevel() { return (ServerLevel) level(); }

    public void setServerLevel(ServerLevel level) { setLevel(level); }

    public ClientInformation clientInformation() { return clientInformation; }

    @Override
    public boolean isSpectator() { return gameMode.getGameModeForPlayer() == GameType.SPECTATOR; }

    @Override
    public boolean isCreative() { return gameMode.getGameModeForPlayer() == GameType.CREATIVE; }

    public boolean setGameMode(GameType gameType) { return gameMode.changeGameModeForPlayer(gameType); }

    @Override
    protected int getPermissionLevel() { return server.getProfilePermissions(getGameProfile()); }

    public PlayerAdvancements getAdvancements() { return server.getPlayerList().getPlayerAdvancements(this); }

    // ---- messages

    @Override
    public void sendSystemMessage(Component message) { sendSystemMessage(message, false); }

    public void sendSystemMessage(Component message, boolean overlay) {
        if (connection != null) connection.send(new ClientboundSystemChatPacket(message, overlay));
    }

    @Override
    public void displayClientMessage(Component message, boolean overlay) { sendSystemMessage(message, overlay); }

    @Override
    public void playNotifySound(SoundEvent sound, SoundSource source, float volume, float pitch) {
        if (connection != null) {
            connection.send(new ClientboundSoundPacket(BuiltInRegistries.SOUND_EVENT.wrapAsHolder(sound), source,
                    getX(), getY(), getZ(), volume, pitch, ThreadLocalRandom.current().nextLong()));
        }
    }

    @Override
    public boolean acceptsSuccess() { return true; }

    @Override
    public boolean acceptsFailure() { return true; }

    @Override
    public boolean shouldInformAdmins() { return true; }

    // ---- movement between levels

    /** Moves the player; into another level it changes its level and posts PlayerChangedDimensionEvent. */
    public void teleportTo(ServerLevel newLevel, double x, double y, double z, float yRot, float xRot) {
        ResourceKey<Level> from = level().dimension();
        setServerLevel(newLevel);
        // Vanilla sends the client the new position, plus a respawn when the player changes level,
        // but this stub sends the client nothing.
        moveTo(x, y, z, yRot, xRot);
        setDeltaMovement(Vec3.ZERO);
        if (!from.equals(newLevel.dimension())) {
            NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this, from, newLevel.dimension()));
        }
    }

    @Override
    public void teleportTo(double x, double y, double z) { teleportTo(serverLevel(), x, y, z, getYRot(), getXRot()); }

    public ResourceKey<Level> getRespawnDimension() { return respawnDimension; }

    public @Nullable BlockPos getRespawnPosition() { return respawnPosition; }

    public float getRespawnAngle() { return respawnAngle; }

    // ---- damage and death

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Vanilla also refuses most damage while the player's spawn invulnerability lasts, and no
        // such timer exists here.
        if (source.getEntity() instanceof Player attacker && !attacker.canHarmPlayer(this)) return false;
        return super.hurt(source, amount);
    }

    /** The death message goes to everyone, then the player respawns at once (the client's respawn click). */
    @Override
    protected void onDeath(DamageSource source) {
        // The message is sent whether or not the showDeathMessages game rule is on, while vanilla
        // checks that rule.
        server.getPlayerList().broadcastSystemMessage(source.getLocalizedDeathMessage(this), false);
        removeAllEffects();
        clearFire();
        stopUsingItem();
        if (server.getPlayerList().getPlayer(getUUID()) == this) {
            server.getPlayerList().respawn(this, false, RemovalReason.KILLED);
            dead = false;
        }
    }
}
