// Stand-in for Minecraft's GameProfileArgument: player profiles by selector or by name (online, else the offline profile).
package net.minecraft.commands.arguments;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.commands.arguments.selector.EntitySelectorParser;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Unlike vanilla, getExamples is not overridden here, so Brigadier's default empty list applies
 * instead of vanilla's sample names, UUIDs and selectors.
 */
public class GameProfileArgument implements ArgumentType<GameProfileArgument.Result> {
    public static final SimpleCommandExceptionType ERROR_UNKNOWN_PLAYER = new SimpleCommandExceptionType(
            Component.translatableWithFallback("argument.player.unknown", "That player does not exist"));

    public static Collection<GameProfile> getGameProfiles(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        return context.getArgument(name, Result.class).getNames(context.getSource());
    }

    public static GameProfileArgument gameProfile() { return new GameProfileArgument(); }

    @Override
    public Result parse(StringReader reader) throws CommandSyntaxException {
        if (reader.canRead() && reader.peek() == '@') {
            EntitySelector selector = new EntitySelectorParser(reader, true).parse();
            if (selector.includesEntities()) throw EntityArgument.ERROR_ONLY_PLAYERS_ALLOWED.createWithContext(reader);
            return new SelectorResult(selector);
        }
        int start = reader.getCursor();
        while (reader.canRead() && reader.peek() != ' ') reader.skip();
        String name = reader.getString().substring(start, reader.getCursor());
        return source -> {
            ServerPlayer online = source.getServer().getPlayerList().getPlayerByName(name);
            if (online != null) return List.of(online.getGameProfile());
            if (name.isEmpty() || name.length() > 16) throw ERROR_UNKNOWN_PLAYER.create();
            // stand-in: no profile cache here; an offline name gets the offline-mode profile (the same UUID the server derives)
            return List.of(new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name));
        };
    }

    @Override
    public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        // Vanilla runs the typed input through the entity selector parser, so @-selectors and
        // their options are suggested too; this stub offers only online player names.
        if (!(context.getSource() instanceof SharedSuggestionProvider source)) return Suggestions.empty();
        return SharedSuggestionProvider.suggest(source.getOnlinePlayerNames(), builder);
    }


    @FunctionalInterface
    public interface Result {
        Collection<GameProfile> getNames(CommandSourceStack source) throws CommandSyntaxException;
    }

    public static class SelectorResult implements Result {
        private final EntitySelector selector;

        public SelectorResult(EntitySelector selector) { this.selector = selector; }

        @Override
        public Collection<GameProfile> getNames(CommandSourceStack source) throws CommandSyntaxException {
            List<ServerPlayer> players = selector.findPlayers(source);
            if (players.isEmpty()) throw EntityArgument.NO_PLAYERS_FOUND.create();
            return players.stream().map(ServerPlayer::getGameProfile).toList();
        }
    }
}
