// Stand-in for Minecraft's CommandSourceStack: who runs a command, where, with which permission, and where feedback goes.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.Collection;
import java.util.Set;
import java.util.function.Supplier;
import net.minecraft.ChatFormatting;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

public class CommandSourceStack implements SharedSuggestionProvider {
    public static final SimpleCommandExceptionType ERROR_NOT_PLAYER = new SimpleCommandExceptionType(
            Component.translatableWithFallback("permissions.requires.player", "A player is required to run this command here"));
    public static final SimpleCommandExceptionType ERROR_NOT_ENTITY = new SimpleCommandExceptionType(
            Component.translatableWithFallback("permissions.requires.entity", "An entity is required to run this command here"));

    private final CommandSource source;
    private final Vec3 worldPosition;
    private final ServerLevel level;
    private final int permissionLevel;
    private final String textName;
    private final Component displayName;
    private final MinecraftServer server;
    @Nullable private final Entity entity;
    private final Vec2 rotation;

    public CommandSourceStack(CommandSource source, Vec3 worldPosition, Vec2 rotation, ServerLevel level, int permissionLevel,
                              String textName, Component displayName, MinecraftServer server, @Nullable Entity entity) {
        this.source = source;
        this.worldPosition = worldPosition;
        this.rotation = rotation;
        this.level = level;
        this.permissionLevel = permissionLevel;
        this.textName = textName;
        this.displayName = displayName;
        this.server = server;
        this.entity = entity;
    }

    public CommandSourceStack withPermission(int permission) {
        // Vanilla returns this same stack when the level already matches; this always builds a
        // copy.
        return new CommandSourceStack(source, worldPosition, rotation, level, permission, textName, displayName, server, entity);
    }

    public Component getDisplayName() { return displayName; }
    @Override public boolean hasPermission(int level) { return permissionLevel >= level; }
    public Vec3 getPosition() { return worldPosition; }
    public ServerLevel getLevel() { return level; }
    @Nullable public Entity getEntity() { return entity; }
    public Vec2 getRotation() { return rotation; }
    public MinecraftServer getServer() { return server; }

    public Entity getEntityOrException() throws CommandSyntaxException {
        if (entity == null) throw ERROR_NOT_ENTITY.create();
        return entity;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) return player;
        throw ERROR_NOT_PLAYER.create();
    }

    @Nullable public ServerPlayer getPlayer() { return entity instanceof ServerPlayer player ? player : null; }

    public void sendSystemMessage(Component message) { source.sendSystemMessage(message); }

    /**
     * Vanilla also stays quiet for a silent source; this stub has no silent flag.
     */
    public void sendSuccess(Supplier<Component> messageSupplier, boolean allowLogging) {
        boolean tellSource = source.acceptsSuccess();
        boolean tellAdmins = allowLogging && source.shouldInformAdmins();
        if (!tellSource && !tellAdmins) return;
        Component message = messageSupplier.get();
        if (tellSource) source.sendSystemMessage(message);
        if (tellAdmins) broadcastToAdmins(message);
    }

    /**
     * Vanilla tells ops only under the sendCommandFeedback game rule and the console only under
     * logAdminCommands; here both are told with no game rule checked.
     */
    private void broadcastToAdmins(Component message) {
        Component line = Component.translatableWithFallback("chat.type.admin", "[%s: %s]", getDisplayName(), message)
                .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC);
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (player != source && server.getPlayerList().isOp(player.getGameProfile())) player.sendSystemMessage(line);
        }
        if (source != server) server.sendSystemMessage(line);
    }

    /**
     * As in sendSuccess, vanilla would also drop this for a silent source.
     */
    public void sendFailure(Component message) {
        if (source.acceptsFailure()) source.sendSystemMessage(Component.empty().append(message).withStyle(ChatFormatting.RED));
    }

    @Override
    public Collection<String> getOnlinePlayerNames() {
        return server.getPlayerList().getPlayers().stream().map(p -> p.getGameProfile().getName()).toList();
    }

    @Override public Set<ResourceKey<Level>> levels() { return server.levelKeys(); }
    @Override public RegistryAccess registryAccess() { return server.registryAccess(); }
}
