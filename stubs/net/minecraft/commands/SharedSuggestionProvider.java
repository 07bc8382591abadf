// Stand-in for Minecraft's SharedSuggestionProvider: what a source offers for completion, and the filtering helpers.
package net.minecraft.commands;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.Collection;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

/**
 * Declares only four source methods, whereas vanilla's interface also declares others, such as
 * team and sound lists; the static matching helpers filter the same way vanilla's do.
 */
public interface SharedSuggestionProvider {
    Collection<String> getOnlinePlayerNames();
    Set<ResourceKey<Level>> levels();
    RegistryAccess registryAccess();
    boolean hasPermission(int level);

    static boolean matchesSubStr(String input, String candidate) {
        for (int i = 0; !candidate.startsWith(input, i); i++) {
            i = candidate.indexOf('_', i);
            if (i < 0) return false;
        }
        return true;
    }

    static CompletableFuture<Suggestions> suggestResource(Iterable<ResourceLocation> ids, SuggestionsBuilder builder) {
        String remaining = builder.getRemaining().toLowerCase(Locale.ROOT);
        boolean namespaced = remaining.indexOf(':') > -1;
        for (ResourceLocation id : ids) {
            if (namespaced) {
                if (matchesSubStr(remaining, id.toString())) builder.suggest(id.toString());
            } else if (matchesSubStr(remaining, id.getNamespace()) || id.getNamespace().equals("minecraft") && matchesSubStr(remaining, id.getPath())) {
                builder.suggest(id.toString());
            }
        }
        return builder.buildFuture();
    }

    static CompletableFuture<Suggestions> suggestResource(Stream<ResourceLocation> ids, SuggestionsBuilder builder) {
        return suggestResource(ids::iterator, builder);
    }

    static CompletableFuture<Suggestions> suggest(Iterable<String> strings, SuggestionsBuilder builder) {
        String remaining = builder.getRemaining().toLowerCase(Locale.ROOT);
        for (String s : strings) if (matchesSubStr(remaining, s.toLowerCase(Locale.ROOT))) builder.suggest(s);
        return builder.buildFuture();
    }

    static CompletableFuture<Suggestions> suggest(Stream<String> strings, SuggestionsBuilder builder) { return suggest(strings::iterator, builder); }
}
