/*
 * Carries one screen of rows from the server to the client as a custom packet: a screen key, the
 * command that reopens it, a parent command, a title, header rows and body rows. The stream codec
 * pairs write and read, so both must walk the fields in the same order. Each top-level row is sent
 * with its action rows after it, but an action's own actions are not written, so only one level of
 * nesting survives the trip.
 */
package com.vallaren.ulicraftmod.uligames;

import com.vallaren.ulicraftmod.ModConstants;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record PanelPayload(
        String screen,
        String selfCommand,
        String parent,
        Component title,
        List<Row> header,
        List<Row> rows) implements CustomPacketPayload {

    public record Row(String icon, Component title, Component subtitle, String command, List<Row> actions) {

        public Row {
            // List.copyOf makes the actions unmodifiable and throws on a null list or a null
            // element.
            actions = List.copyOf(actions);
        }

        public static Row of(String icon, Component title, Component subtitle, String command) {
            // A row with no actions; the command may still be clicked.
            return new Row(icon, title, subtitle, command, List.of());
        }

        public static Row text(String icon, Component title, Component subtitle) {
            // An empty command marks the row as plain text.
            return new Row(icon, title, subtitle, "", List.of());
        }
    }

    /**
     * The payload type id built from the mod's resource namespace with the path "panel".
     */
    public static final Type<PanelPayload> TYPE = new Type<>(ModConstants.asResource("panel"));

    public static final StreamCodec<RegistryFriendlyByteBuf, PanelPayload> STREAM_CODEC =
            StreamCodec.of(PanelPayload::write, PanelPayload::read);

    /** A panel with no self command and no parent. */
    public static PanelPayload of(String screen, Component title, List<Row> header, List<Row> rows) {
        return new PanelPayload(screen, "", "", title, header, rows);
    }

    /** Returns a copy that carries the given parent command. */
    public PanelPayload under(String parent) {
        return new PanelPayload(screen, selfCommand, parent, title, header, rows);
    }

    private static void write(RegistryFriendlyByteBuf buf, PanelPayload payload) {
        // Field order here is the wire format that read expects.
        buf.writeUtf(payload.screen);
        buf.writeUtf(payload.selfCommand);
        buf.writeUtf(payload.parent);
        ComponentSerialization.STREAM_CODEC.encode(buf, payload.title);
        writeRows(buf, payload.header);
        writeRows(buf, payload.rows);
    }

    private static PanelPayload read(RegistryFriendlyByteBuf buf) {
        String screen = buf.readUtf();
        String selfCommand = buf.readUtf();
        String parent = buf.readUtf();
        Component title = ComponentSerialization.STREAM_CODEC.decode(buf);
        // Java evaluates arguments left to right, so the first readRows call consumes the header
        // and the second the rows, matching write.
        return new PanelPayload(screen, selfCommand, parent, title, readRows(buf), readRows(buf));
    }

    private static void writeRows(RegistryFriendlyByteBuf buf, List<Row> rows) {
        // Each list is prefixed with its size, and each row with its action count, so an empty
        // list costs one varint.
        buf.writeVarInt(rows.size());
        for (Row row : rows) {
            writeRow(buf, row);
            buf.writeVarInt(row.actions().size());
            // Actions go through writeRow, which drops any actions they hold themselves.
            row.actions().forEach(action -> writeRow(buf, action));
        }
    }

    private static List<Row> readRows(RegistryFriendlyByteBuf buf) {
        int count = buf.readVarInt();
        List<Row> rows = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            Row row = readRow(buf);
            int actionCount = buf.readVarInt();
            List<Row> actions = new ArrayList<>(actionCount);
            for (int j = 0; j < actionCount; j++) {
                actions.add(readRow(buf));
            }
            // readRow always returns empty actions, so the row is rebuilt with the actions just
            // read.
            rows.add(new Row(row.icon(), row.title(), row.subtitle(), row.command(), actions));
        }
        return rows;
    }

    private static void writeRow(RegistryFriendlyByteBuf buf, Row row) {
        buf.writeUtf(row.icon());
        ComponentSerialization.STREAM_CODEC.encode(buf, row.title());
        ComponentSerialization.STREAM_CODEC.encode(buf, row.subtitle());
        buf.writeUtf(row.command());
    }

    private static Row readRow(RegistryFriendlyByteBuf buf) {
        // Arguments are read in declaration order: icon, title, subtitle, command.
        return new Row(
                buf.readUtf(),
                ComponentSerialization.STREAM_CODEC.decode(buf),
                ComponentSerialization.STREAM_CODEC.decode(buf),
                buf.readUtf(),
                List.of());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
