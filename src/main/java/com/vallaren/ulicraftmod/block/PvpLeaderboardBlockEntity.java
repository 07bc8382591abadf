package com.vallaren.ulicraftmod.block;

import com.vallaren.ulicraftmod.pvparena.PvpArenaConstants;
import com.vallaren.ulicraftmod.uligames.Entry;
import com.vallaren.ulicraftmod.uligames.ScoreData;
import com.vallaren.ulicraftmod.uligames.Scores;

import java.util.ArrayList;
import java.util.List;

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
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/** The pvp wall sign: the PVP counterpart of the parkour sign — same hanging screen, same
 *  offsets, same snapshot cache, but a different board. Instead of pointing at a course it
 *  points at a career counter, and the rows are the all-time standings for it.
 *
 *  It wakes every five seconds and re-reads the standings. Blank until a metric is bound,
 *  then up to five lines. */
public class PvpLeaderboardBlockEntity extends BlockEntity {

    /** How many lines the sign holds. */
    public static final int DISPLAYED_ROWS = 5;

    /** The metric it ranks, or null while unbound. */
    @Nullable
    private String metric;

    /** Height adjustment along the hanging axis. */
    private double yOffset = 0.0;

    /** Whether the rows are drawn. A hidden sign stays on the wall. */
    private boolean visibleInWorld = true;

    /** Ready-to-draw lines: rank, name, value. The BER paints what's here, it doesn't resolve anything. */
    private List<String> rows = List.of();

    public PvpLeaderboardBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /** The metric the sign ranks, or null while it's still a blank board. */
    @Nullable
    public String getMetric() {
        return metric;
    }

    /** Points the screen at a metric and clears the cache, so the old board isn't shown until
        the next refresh. */
    public void setMetric(@Nullable String metric) {
        this.metric = metric;
        this.rows = List.of();
        sync();
    }

    public double getYOffset() {
        return yOffset;
    }

    public boolean isVisibleInWorld() {
        return visibleInWorld;
    }

    /** Shifts the drawn column along the hanging axis. */
    public void setYOffset(double yOffset) {
        this.yOffset = yOffset;
        sync();
    }

    /** Shows or hides the rows while the sign itself stays on the wall. */
    public void setVisibleInWorld(boolean visibleInWorld) {
        this.visibleInWorld = visibleInWorld;
        sync();
    }

    public List<String> getRows() {
        return rows;
    }

    /** Server side: refreshes the cached rows every five seconds and syncs only when they changed. */
    public void serverTick() {
        // The interval comes from PvpArenaConstants, not from a local constant, so it changes with
        // the arena's polling setting.
        if (level == null || level.getGameTime() % PvpArenaConstants.BOARD_POLL_TICKS != 0) {
            return;
        }
        List<String> fresh = buildRows();
        if (!fresh.equals(rows)) {
            rows = fresh;
            sync();
        }
    }

    /** The standings for this metric: name + value off the career board, ready to paint. An unbound
        sign, or a metric with no career counter, draws nothing. */
    private List<String> buildRows() {
        // A metric with no career counter maps to null. That counts the same as an unbound sign
        // and blanks the board.
        String counter = metric == null ? null : PvpArenaConstants.counterFor(metric);
        if (counter == null) {
            return List.of();
        }
        // On the client the level is not a ServerLevel, so nothing is built there.
        if (!(level instanceof ServerLevel serverLevel)) {
            return List.of();
        }
        List<Entry> ranked = Scores.rankedCareer(ScoreData.get(serverLevel), counter, DISPLAYED_ROWS);
        List<String> built = new ArrayList<>(ranked.size());
        for (int i = 0; i < ranked.size(); i++) {
            // Values are printed as raw numbers, with no time formatting.
            built.add((i + 1) + ". " + nameOf(ranked.get(i)) + "  " + ranked.get(i).value());
        }
        return built;
    }

    /** The name a board row goes by: the entry's name if there is one, else the uuid. */
    public static String nameOf(Entry entry) {
        // This is shared with the uligames board. An empty name falls back to the uuid string, so
        // no row goes nameless.
        return entry.name().isEmpty() ? entry.uuid().toString() : entry.name();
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
        // Unbound signs omit the key, and loadAdditional maps its absence back to null.
        if (metric != null) {
            tag.putString("Metric", metric);
        }
        tag.putDouble("YOffset", yOffset);
        tag.putBoolean("Visible", visibleInWorld);
        ListTag list = new ListTag();
        rows.forEach(row -> list.add(StringTag.valueOf(row)));
        // Saved rows let a reloaded sign show its last board before the first poll.
        tag.put("Rows", list);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        metric = tag.contains("Metric") ? tag.getString("Metric") : null;
        // Missing offsets read as no offset and fully visible, same as the parkour sign.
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

    /** Same mechanism as ParkourLeaderboardBlockEntity: the serialized state travels to the
        client, the BER renders from it. */
    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return saveWithoutMetadata(registries);
    }

    @Override
    @Nullable
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
