package com.vallaren.ulicraftmod.block;

import com.vallaren.ulicraftmod.contest.Contests;
import com.vallaren.ulicraftmod.parkour.RunManager;
import com.vallaren.ulicraftmod.parkour.TimeUtil;
import com.vallaren.ulicraftmod.pvparena.MatchManager;
import com.vallaren.ulicraftmod.uligames.BoardColumn;
import com.vallaren.ulicraftmod.uligames.BoardLayout;
import com.vallaren.ulicraftmod.uligames.Career;
import com.vallaren.ulicraftmod.uligames.Entry;
import com.vallaren.ulicraftmod.uligames.ScoreData;
import com.vallaren.ulicraftmod.uligames.Scores;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** The uligames leaderboard sign: the generic wall board, for anything with a number —
 *  parkour times, pvp points, kills. Each column is a Scores query; the board draws them
 *  as a ranked list, a hall of fame, a player-by-metric matrix or an online status list
 *  (see {@link BoardLayout}).
 *
 *  It doesn't know who writes the scores: it asks ScoreData every five seconds, and if
 *  someone puts numbers in, they show up here. Blank while it has nothing to point at. */
public class UligamesLeaderboardBlockEntity extends BlockEntity {

    /** How many lines the list layout and the hall of fame hold. */
    public static final int DISPLAYED_ROWS = 5;

    /** Ticks between row rebuilds (five seconds). */
    private static final int REFRESH_INTERVAL = 100;

    /** Width of the name column in the matrix and status layouts. */
    private static final int NAME_WIDTH = 16;

    /** Width of each metric column in the matrix layout. */
    private static final int CELL_WIDTH = 10;

    /** Empty cell — a player without a value for that metric. */
    private static final String EMPTY_CELL = "-";

    /**
     * This is the default for a fresh sign. loadAdditional falls back to it for an unrecognized
     * layout name.
     */
    private BoardLayout layout = BoardLayout.LIST;

    /** One query per column — the list uses the first, the hall of fame one per row,
     *  the matrix one per metric. The order is the order they were added. */
    private final List<BoardColumn> columns = new ArrayList<>();

    /** Same as the other signs: nudges the column along the hanging axis. */
    private double yOffset = 0.0;

    /** Whether the rows are drawn. A hidden sign stays on the wall. */
    private boolean visibleInWorld = true;

    /** Ready-to-draw lines. The BER paints what's here,
     *  it resolves no names and formats no metric. */
    private List<String> rows = List.of();

    public UligamesLeaderboardBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public BoardLayout getLayout() {
        return layout;
    }

    public List<BoardColumn> getColumns() {
        // This returns a copy, so callers can't edit the columns without going through the methods
        // that clear the cache and sync.
        return List.copyOf(columns);
    }

    public double getYOffset() {
        return yOffset;
    }

    public boolean isVisibleInWorld() {
        return visibleInWorld;
    }

    public List<String> getRows() {
        return rows;
    }

    /** Points the sign at one board as a ranked list, replacing any previous columns. */
    public void bind(String game, String scope, String metric) {
        this.layout = BoardLayout.LIST;
        this.columns.clear();
        this.columns.add(new BoardColumn(game, scope, metric, null));
        afterEdit();
    }

    /** Sets how the board is drawn. Leaves the columns where they are. */
    public void setLayout(BoardLayout layout) {
        this.layout = layout;
        afterEdit();
    }

    /** Grows the board by one column. */
    public void addColumn(BoardColumn column) {
        this.columns.add(column);
        afterEdit();
    }

    /** Removes one column by position. False if there wasn't one. */
    public boolean removeColumn(int index) {
        // Out-of-range indexes change nothing and send no update.
        if (index < 0 || index >= columns.size()) {
            return false;
        }
        columns.remove(index);
        afterEdit();
        return true;
    }

    public void setYOffset(double yOffset) {
        this.yOffset = yOffset;
        sync();
    }

    public void setVisibleInWorld(boolean visible) {
        this.visibleInWorld = visible;
        sync();
    }

    /** A new binding throws the previous cache away: the sign stays blank until the next
        refresh rather than show the old board. */
    private void afterEdit() {
        // Every binding edit empties rows. A layout or column change shows a blank board until the
        // next multiple of REFRESH_INTERVAL.
        this.rows = List.of();
        sync();
    }

    /** The board's title line, drawn above the rows. */
    public String title() {
        return switch (layout) {
            // LIST and HALL titles are empty with no columns. MATRIX still draws the "Player"
            // header, and STATUS ignores the columns entirely.
            case LIST -> columns.isEmpty() ? "" : columnTitle(columns.get(0));
            case HALL -> columns.isEmpty() ? "" : "Hall of Fame";
            case MATRIX -> matrixHeader();
            case STATUS -> pad("Player", NAME_WIDTH) + "Status";
        };
    }

    /** One column's title: "game/scope" for a scoped query; for a career query the metric,
     *  prefixed by the game unless it spans all games. */
    private static String columnTitle(BoardColumn column) {
        // Examples: game "parkour", scope "c1" gives "parkour/c1"; game "*", scope "*", metric
        // "kills" gives "kills"; game "pvp", scope "*", metric "kills" gives "pvp kills".
        return !"*".equals(column.scope())
                ? column.game() + "/" + column.scope()
                : ("*".equals(column.game()) ? column.metric() : column.game() + " " + column.metric());
    }

    /** The matrix's first line: who, then which metrics, in fixed-width columns so the
     *  values line up underneath. */
    private String matrixHeader() {
        // Each heading is padded to CELL_WIDTH, matching the cells in matrixRows, so the values
        // sit under their headings.
        StringBuilder header = new StringBuilder(pad("Player", NAME_WIDTH));
        for (BoardColumn column : columns) {
            header.append(pad(column.heading(), CELL_WIDTH));
        }
        return header.toString();
    }

    /** Server side: rebuilds the cached lines every five seconds and syncs only when they changed. */
    public void serverTick() {
        // Absolute game time keeps all boards refreshing on the same tick. A sign with no level is
        // skipped.
        if (level == null || level.getGameTime() % REFRESH_INTERVAL != 0) {
            return;
        }
        List<String> fresh = buildRows();
        if (!fresh.equals(rows)) {
            rows = fresh;
            sync();
        }
    }

    /** Runs each column's query for the current layout. */
    private List<String> buildRows() {
        // Client-side instances never build rows and only show what the update packet carried.
        if (!(level instanceof ServerLevel serverLevel)) {
            return List.of();
        }
        int limit = switch (layout) {
            case LIST, HALL -> DISPLAYED_ROWS;
            // Every known player is a row.
            case MATRIX, STATUS -> Integer.MAX_VALUE;
        };
        return rows(serverLevel, layout, columns, limit);
    }

    /** The board's rows for whoever has a ServerLevel. The STATUS layout needs the server,
     *  the other three only need ScoreData (see the ScoreData overload). */
    public static List<String> rows(ServerLevel level, BoardLayout layout,
                                    List<BoardColumn> columns, int limit) {
        // STATUS must be routed here first. The ScoreData overload throws for it.
        return layout == BoardLayout.STATUS
                ? statusRows(level, limit)
                : rows(ScoreData.get(level), layout, columns, limit);
    }

    /** Up to {@code limit} drawn lines for a layout that only needs ScoreData.
     *  Not for STATUS: that layout needs the server. */
    public static List<String> rows(ScoreData data, BoardLayout layout, List<BoardColumn> columns, int limit) {
        return switch (layout) {
            case LIST -> listRows(data, columns, limit);
            case HALL -> hallRows(data, columns, limit);
            case MATRIX -> matrixRows(data, columns, limit);
            // STATUS reads the online player list, which ScoreData alone can't supply.
            case STATUS -> throw new IllegalArgumentException(
                    "STATUS needs a level");
        };
    }

    /** One ranked query drawn as lines. Up to {@code limit} players. */
    private static List<String> listRows(ScoreData data, List<BoardColumn> columns, int limit) {
        // LIST only ever uses the first column, and any extra columns are ignored.
        if (columns.isEmpty()) {
            return List.of();
        }
        BoardColumn column = columns.get(0);
        List<Entry> ranked = standings(data, column.game(), column.scope(), column.metric(), limit);
        List<String> built = new ArrayList<>(ranked.size());
        for (int i = 0; i < ranked.size(); i++) {
            Entry entry = ranked.get(i);
            built.add((i + 1) + ". " + PvpLeaderboardBlockEntity.nameOf(entry)
                    + "  " + format(column.metric(), entry.value()));
        }
        return built;
    }

    /** The hall of fame: one row per column, holding that column's leader. */
    private static List<String> hallRows(ScoreData data, List<BoardColumn> columns, int limit) {
        List<String> built = new ArrayList<>();
        for (BoardColumn column : columns) {
            // HALL draws at most one row per column, so with limit 5 a sixth column is never
            // shown.
            if (built.size() >= limit) {
                break;
            }
            List<Entry> top = standings(data, column.game(), column.scope(), column.metric(), 1);
            // A column nobody has scored in shows "-" rather than being skipped, so row positions
            // follow column order.
            String value = top.isEmpty() ? EMPTY_CELL
                    : PvpLeaderboardBlockEntity.nameOf(top.get(0)) + " "
                    + format(column.metric(), top.get(0).value());
            built.add(pad(column.heading(), NAME_WIDTH) + value);
        }
        return built;
    }

    /** The matrix: a table. One row per player, one column per metric, in column order.
     *
     *  <p>The roster is every player with a career in ScoreData, sorted by name. */
    private static List<String> matrixRows(ScoreData data, List<BoardColumn> columns, int limit) {
        // Each metric resolved to player → value.
        List<Map<UUID, Long>> values = new ArrayList<>(columns.size());
        // Each column is fetched unlimited so every player's value can be looked up. A uuid
        // appearing twice keeps its last value.
        for (BoardColumn column : columns) {
            Map<UUID, Long> byPlayer = new HashMap<>();
            for (Entry entry : standings(data, column.game(), column.scope(),
                    column.metric(), Integer.MAX_VALUE)) {
                byPlayer.put(entry.uuid(), entry.value());
            }
            values.add(byPlayer);
        }

        List<Map.Entry<UUID, String>> roster = new ArrayList<>();
        // The roster comes only from career entries. A player with scoped scores but no career
        // entry gets no row.
        data.career.forEach((uuid, career) -> roster.add(Map.entry(uuid, career.name)));
        // The uuid breaks ties when two players share a name, so the order is stable.
        roster.sort(Comparator.comparing((Map.Entry<UUID, String> e) -> e.getValue().toLowerCase())
                .thenComparing(e -> e.getKey().toString()));

        List<String> built = new ArrayList<>();
        for (Map.Entry<UUID, String> player : roster) {
            if (built.size() >= limit) {
                break;
            }
            // A row is NAME_WIDTH plus CELL_WIDTH per column, e.g. 16 + 3 × 10 = 46 characters
            // when nothing overflows. Longer text pushes the row wider.
            StringBuilder row = new StringBuilder(pad(player.getValue(), NAME_WIDTH));
            for (int c = 0; c < columns.size(); c++) {
                Long value = values.get(c).get(player.getKey());
                String cell = value == null ? EMPTY_CELL
                        : format(columns.get(c).metric(), value);
                row.append(pad(cell, CELL_WIDTH));
            }
            built.add(row.toString());
        }
        return built;
    }

    /** Who's online and who's busy. The roster is every player with a career plus everyone
     *  currently online, sorted by name.
     *
     *  <p>"playing" means running a parkour course, in or queued for a pvp match, or taking
     *  part in a contest. */
    private static List<String> statusRows(ServerLevel level, int limit) {
        // Keys are uuids, so each player appears once. For online players the put below replaces
        // the career name with their current profile name.
        Map<UUID, String> roster = new LinkedHashMap<>();
        ScoreData.get(level).career.forEach((uuid, career) -> roster.put(uuid, career.name));
        // Online players are listed even if they have never scored.
        for (ServerPlayer player : level.getServer().getPlayerList().getPlayers()) {
            roster.put(player.getUUID(), player.getGameProfile().getName());
        }

        List<Map.Entry<UUID, String>> rows = new ArrayList<>(roster.entrySet());
        // Sorting is case-insensitive by name and then by uuid, the same order as the matrix.
        rows.sort(Comparator.comparing((Map.Entry<UUID, String> e) -> e.getValue().toLowerCase())
                .thenComparing(e -> e.getKey().toString()));

        List<String> built = new ArrayList<>();
        for (Map.Entry<UUID, String> player : rows) {
            if (built.size() >= limit) {
                break;
            }
            built.add(pad(player.getValue(), NAME_WIDTH) + status(level, player.getKey()));
        }
        return built;
    }

    /** The status word for one player. Offline wins over busy. */
    private static String status(ServerLevel level, UUID uuid) {
        // This is checked first, so a disconnected player reads "offline" even if a run, match or
        // queue still lists them.
        if (level.getServer().getPlayerList().getPlayer(uuid) == null) {
            return "offline";
        }
        boolean playing = RunManager.isRunning(uuid)
                || MatchManager.isInMatch(uuid)
                || MatchManager.isQueued(uuid)
                || Contests.isParticipating(level.getServer(), uuid);
        return playing ? "playing" : "online";
    }

    /** Pads text to a fixed width; text that already fills it gets two spaces instead. */
    private static String pad(String text, int width) {
        // Examples: pad("Steve", 16) is "Steve" plus 11 spaces. A 16-character name gets two extra
        // spaces and becomes 18 wide, which shifts the cells after it.
        return text.length() >= width ? text + "  " : text + " ".repeat(width - text.length());
    }

    /** The ranked query for one column: scope "*" ranks the career counter, any other
     *  scope ranks that scope's scores. */
    public static List<Entry> standings(ScoreData data, String game, String scope, String metric, int limit) {
        // Scope "*" turns the query into a career ranking, with game and metric combined by
        // counter().
        return "*".equals(scope)
                ? Scores.rankedCareer(data, counter(game, metric), limit)
                : Scores.ranked(data, game, scope, metric, limit);
    }

    /** The career counter for one metric: bare when the game is "*", namespaced by game otherwise. */
    public static String counter(String game, String metric) {
        // Game "*" ranks the bare metric. Any other game ranks the counter namespaced under that
        // game.
        return "*".equals(game) ? metric : Career.namespaced(game, metric);
    }

    /** A time reads as time; any other metric as a plain number. */
    public static String format(String metric, long value) {
        // Only "time_ticks" is formatted as a time, and every other metric prints as a plain
        // number, e.g. 1234 becomes "1234".
        return "time_ticks".equals(metric) ? TimeUtil.format(value) : Long.toString(value);
    }

    private void sync() {
        setChanged();
        if (level != null) {
            level.sendBlockUpdated(getBlockPos(), getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // The layout is stored by its serialized name, which loadAdditional reads back through
        // BoardLayout.byName.
        tag.putString("Layout", layout.getSerializedName());
        ListTag cols = new ListTag();
        columns.forEach(column -> cols.add(column.save()));
        tag.put("Columns", cols);
        tag.putDouble("YOffset", yOffset);
        tag.putBoolean("Visible", visibleInWorld);
        ListTag list = new ListTag();
        rows.forEach(row -> list.add(StringTag.valueOf(row)));
        tag.put("Rows", list);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        BoardLayout parsed = BoardLayout.byName(tag.getString("Layout"));
        layout = parsed == null ? BoardLayout.LIST : parsed;
        columns.clear();
        // When a Columns list is present, the single Game/Scope/Metric keys are ignored.
        if (tag.contains("Columns")) {
            ListTag cols = tag.getList("Columns", Tag.TAG_COMPOUND);
            for (int i = 0; i < cols.size(); i++) {
                columns.add(BoardColumn.load(cols.getCompound(i)));
            }
        } else if (tag.contains("Game") && tag.contains("Scope") && tag.contains("Metric")) {
            // A sign saved with a single Game/Scope/Metric binding reads as one column.
            columns.add(new BoardColumn(tag.getString("Game"), tag.getString("Scope"),
                    tag.getString("Metric"), null));
        }
        // Missing offsets read as no offset and fully visible, same as the other signs.
        yOffset = tag.contains("YOffset") ? tag.getDouble("YOffset") : 0.0;
        // A missing key reads as visible.
        visibleInWorld = !tag.contains("Visible") || tag.getBoolean("Visible");
        ListTag list = tag.getList("Rows", Tag.TAG_STRING);
        List<String> loaded = new ArrayList<>(list.size());
        for (int i = 0; i < list.size(); i++) {
            loaded.add(list.getString(i));
        }
        rows = List.copyOf(loaded);
    }

    /** The serialized state is all the BER will have to render. */
    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The update tag carries the layout, columns and rows, so the client can draw the title as
        // well as the lines.
        return saveWithoutMetadata(registries);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
