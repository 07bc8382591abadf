/*
 * Gathers everything the Bind+ editor window needs from the score data and sends it to the client
 * in one payload. The of method builds the lists: sorted game names, each game's scopes, sorted
 * reward ids, and one row per existing binding. The write and read methods handle these four parts
 * in the same fixed order. Every list and map is prefixed with its size as a varint.
 */
package com.vallaren.ulicraftmod.uligames;

import com.vallaren.ulicraftmod.ModConstants;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Open the <em>Bind+</em> window. Carries the whole menu: the known games and their played
 * scopes, the rewards that could be paid, and the bindings that exist.
 */
public record BindEditorPayload(List<String> games, Map<String, List<String>> scopes,
                                List<String> rewardIds, List<BindRequest> rows)
        implements CustomPacketPayload {

    public static final Type<BindEditorPayload> TYPE =
            new Type<>(ModConstants.asResource("bind_editor"));

    public static final StreamCodec<RegistryFriendlyByteBuf, BindEditorPayload> STREAM_CODEC =
            StreamCodec.of(BindEditorPayload::write, BindEditorPayload::read);

    /** Assemble the window's data from the score file, as it is right now. */
    public static BindEditorPayload of(final ScoreData data) {
        // Every game someone has scored, plus every game that has a trigger.
        final TreeSet<String> games = new TreeSet<>(data.records.keySet());
        // The TreeSet sorts the names and drops duplicates, so a game that is both scored and
        // triggered appears once.
        Trigger.games().forEach(games::add);

        // Insertion order follows the sorted games, and read rebuilds the map in the same written
        // order.
        final Map<String, List<String>> scopes = new LinkedHashMap<>();
        for (final String game : games) {
            final TreeSet<String> forGame = new TreeSet<>();
            // The any-scope entry is always offered, even for a game with no records, and is
            // sorted among the recorded scopes.
            forGame.add(ScoreData.ANY_SCOPE);
            // Games known only from triggers have no records and get only the any-scope entry.
            forGame.addAll(data.records.getOrDefault(game, Map.of()).keySet());
            scopes.put(game, List.copyOf(forGame));
        }

        final List<BindRequest> rows = new ArrayList<>();
        data.bindings.forEach((key, wired) -> {
            // The limit of 3 keeps any further separators inside the trigger, so "a|b|c|d" gives
            // "a", "b", "c|d"; keys with fewer parts are skipped.
            final String[] parts = key.split("\\|", 3);
            if (parts.length != 3)
                return;
            // A key with several bindings yields several rows that share its game, scope and
            // trigger.
            for (final Binding binding : wired)
                rows.add(BindRequest.of(parts[0], parts[1], parts[2], binding));
        });

        return new BindEditorPayload(List.copyOf(games), scopes,
                List.copyOf(new TreeSet<>(data.rewards.keySet())), rows);
    }

    /**
     * Field order here must mirror read exactly, or every later field is misread.
     */
    private static void write(final RegistryFriendlyByteBuf buf, final BindEditorPayload payload) {
        writeStrings(buf, payload.games);
        // Game count first, then each game name followed by its scope list.
        buf.writeVarInt(payload.scopes.size());
        payload.scopes.forEach((game, forGame) -> {
            buf.writeUtf(game);
            writeStrings(buf, forGame);
        });
        writeStrings(buf, payload.rewardIds);
        buf.writeVarInt(payload.rows.size());
        payload.rows.forEach(row -> BindRequest.write(buf, row));
    }

    private static BindEditorPayload read(final RegistryFriendlyByteBuf buf) {
        final List<String> games = readStrings(buf);
        final Map<String, List<String>> scopes = new LinkedHashMap<>();
        final int scopeGames = buf.readVarInt();
        for (int i = 0; i < scopeGames; i++)
            scopes.put(buf.readUtf(), readStrings(buf));
        final List<String> rewardIds = readStrings(buf);
        final List<BindRequest> rows = new ArrayList<>();
        final int rowCount = buf.readVarInt();
        for (int i = 0; i < rowCount; i++)
            rows.add(BindRequest.read(buf));
        // Lists built by read are mutable ArrayLists, unlike the copies made in of.
        return new BindEditorPayload(games, scopes, rewardIds, rows);
    }

    private static void writeStrings(final RegistryFriendlyByteBuf buf, final List<String> values) {
        buf.writeVarInt(values.size());
        values.forEach(buf::writeUtf);
    }

    private static List<String> readStrings(final RegistryFriendlyByteBuf buf) {
        final int count = buf.readVarInt();
        // The declared count only sizes the list; each string is still read one by one.
        final List<String> values = new ArrayList<>(count);
        for (int i = 0; i < count; i++)
            values.add(buf.readUtf());
        return values;
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
