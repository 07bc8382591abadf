package com.vallaren.ulicraftmod.uligames.gametest;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.vallaren.ulicraftmod.uligames.Career;
import com.vallaren.ulicraftmod.uligames.ScoreData;

import io.netty.channel.embedded.EmbeddedChannel;

import java.util.UUID;
import java.util.function.BiConsumer;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.HolderLookup;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

/**
 * Shared scaffolding for the game-module {@code @GameTest}s.
 */
public final class UligamesTests {
    /** The gametest batch the uligames game tests share. */
    public static final String BATCH = "uligames";

    private UligamesTests() {}

    /** Removes {@code game}'s {@code scope} high-score record and the career
     *  record of every listed player, then marks the data dirty. */
    public static void forget(ScoreData data, String game, String scope, UUID... uuids) {
        var perGame = data.records.get(game);
        // A game with no records is skipped without creating its map.
        if (perGame != null) {
            perGame.remove(scope);
        }
        for (UUID uuid : uuids) {
            data.career.remove(uuid);
        }
        data.setDirty();
    }

    /** Saves {@code data} to an NBT compound and loads it back, returning the
     *  rebuilt instance rather than {@code data} itself. */
    public static ScoreData roundTrip(ScoreData data, HolderLookup.Provider registries) {
        return ScoreData.load(data.save(new CompoundTag(), registries), registries);
    }

    /** Seeds a career counter directly and marks the data dirty. */
    public static void seed(ScoreData data, UUID player, String name, String key, long value) {
        Career c = data.careerForWrite(player, name);
        c.counters.put(key, value);
        data.setDirty();
    }

    /** Builds a mock player wired to a real connection on an embedded channel,
     *  runs {@code body} with both, then discards the player and closes the channel. */
    public static void withPlayer(GameTestHelper helper, BiConsumer<ServerPlayer, EmbeddedChannel> body) {
        ServerLevel level = helper.getLevel();
        // A fresh random UUID per call keeps career records from colliding across tests.
        GameProfile profile = new GameProfile(UUID.randomUUID(), "uligames-mock-player");
        var cookie = CommonListenerCookie.createInitial(profile, false);
        ServerPlayer player = new ServerPlayer(level.getServer(), level, profile, cookie.clientInformation());

        Connection connection = new Connection(PacketFlow.SERVERBOUND);
        // With the connection as the channel's handler, outbound packets queue in the channel
        // instead of a socket, which is what sent() counts.
        EmbeddedChannel channel = new EmbeddedChannel(connection);
        // The listener is not kept here; its constructor attaches it to the player and connection,
        // and without it the player has nothing to send through.
        new ServerGamePacketListenerImpl(level.getServer(), connection, player, cookie);
        try {
            body.accept(player, channel);
        } finally {
            player.discard();
            channel.close();
        }
    }

    /** Logs {@code player} in through the player list, as a client joins, on an embedded channel;
     *  {@code getPlayerList().remove} logs it out. */
    public static EmbeddedChannel login(ServerPlayer player) {
        Connection connection = new Connection(PacketFlow.SERVERBOUND);
        EmbeddedChannel channel = new EmbeddedChannel(connection);
        player.server.getPlayerList().placeNewPlayer(connection, player,
                CommonListenerCookie.createInitial(player.getGameProfile(), false));
        return channel;
    }

    /** Runs a command line through the server's dispatcher; its result, or -1 when it does not parse. */
    public static int run(CommandSourceStack source, String command) {
        try {
            return source.getServer().getCommands().getDispatcher().execute(command, source);
        } catch (CommandSyntaxException e) {
            // Brigadier also throws this from inside a running command, so -1 can mean more than a
            // parse failure.
            return -1;
        }
    }

    /** Runs {@code ticks} whole server ticks. */
    public static void tick(GameTestHelper helper, int ticks) {
        for (int i = 0; i < ticks; i++) {
            // The supplier always reports time left, so each call is one full tick; zero or
            // negative ticks run none.
            helper.getLevel().getServer().tickServer(() -> true);
        }
    }

    /** Counts outbound packets of {@code type} currently queued on the embedded
     *  channel. */
    public static long sent(EmbeddedChannel channel, Class<?> type) {
        // Counts only what is still queued, so a caller that drains the channel resets the count.
        return channel.outboundMessages().stream().filter(type::isInstance).count();
    }
}
