package com.vallaren.ulicraftmod.block;

import com.vallaren.ulicraftmod.parkour.CourseData;
import com.vallaren.ulicraftmod.parkour.TimeUtil;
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

/** Parkour leaderboard sign. The block points at one course, and the screen itself redraws.
 *  The rows are snapshotted off ScoreData every five seconds and cached here — the sign doesn't
 *  ask ScoreData every frame. The rows travel to the client in [Rows] on the update packet;
 *  the BER only draws.
 *
 *  Placement: yOffset shifts the drawn column along the hanging axis and visibleInWorld=false
 *  hides the rows without removing the sign. */
public class ParkourLeaderboardBlockEntity extends BlockEntity {

    /** How many ranks the sign holds. */
    public static final int DISPLAYED_ROWS = 5;

    /** Ticks between row rebuilds (five seconds). */
    private static final int REFRESH_INTERVAL = 100;

    /** Course id in CourseData. Null = a sign that isn't pointing at any course. */
    @Nullable
    private String course;

    /** Height adjustment along the hanging axis. */
    private double yOffset = 0.0;

    /** Whether the rows are drawn. A hidden sign stays on the wall. */
    private boolean visibleInWorld = true;

    /** Ready-to-draw lines: rank, name, time. The BER paints what's here, it doesn't resolve
     *  names or format times on its own. */
    private List<String> rows = List.of();

    public ParkourLeaderboardBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /**
     * The course the sign points at. null means "not linked to any course".
     */
    @Nullable
    public String getCourse() {
        return course;
    }

    /**
     * Points the screen at another course. Clears the cache at the same time, so the previous
     * course's rows aren't shown until the next refresh. visibleInWorld goes untouched.
     */
    public void setCourse(@Nullable String course) {
        this.course = course;
        // Clearing here rather than rebuilding keeps setCourse cheap. The new rows arrive on the
        // next multiple of REFRESH_INTERVAL.
        this.rows = List.of();
        sync();
    }

    public double getYOffset() {
        return yOffset;
    }

    /**
     * Whether the sign draws the rows.
     */
    public boolean isVisibleInWorld() {
        return visibleInWorld;
    }

    /**
     * Shifts the drawn column along the hanging axis.
     */
    public void setYOffset(double yOffset) {
        this.yOffset = yOffset;
        sync();
    }

    /**
     * Shows or hides the rows while the sign itself stays on the wall. Only the BER stops
     * drawing; nothing gets cleared.
     */
    public void setVisibleInWorld(boolean visible) {
        this.visibleInWorld = visible;
        sync();
    }

    public List<String> getRows() {
        return rows;
    }

    /**
     * Server side: refreshes the cached rows every five seconds and syncs only when they changed.
     */
    public void serverTick() {
        // The check is on absolute game time, not time since placement, so every sign in the level
        // rebuilds on the same tick. A sign with no level yet is skipped.
        if (level == null || level.getGameTime() % REFRESH_INTERVAL != 0) {
            return;
        }
        List<String> fresh = buildRows();
        // List equality is element by element. An unchanged board sends no block update and marks
        // nothing dirty.
        if (!fresh.equals(rows)) {
            rows = fresh;
            sync();
        }
    }

    /** The course's best times, ranked. An unlinked sign, or one pointing at a course that
     *  doesn't exist, draws nothing. */
    private List<String> buildRows() {
        if (course == null || !(level instanceof ServerLevel serverLevel)) {
            return List.of();
        }
        // A course deleted from CourseData blanks the sign at the next refresh, even though its
        // scores may remain in ScoreData.
        if (CourseData.get(serverLevel).course(course) == null) {
            return List.of();
        }
        // The game "parkour" and the metric "time_ticks" must match the keys the scores were
        // written under. At most DISPLAYED_ROWS entries come back.
        List<Entry> board = Scores.ranked(ScoreData.get(serverLevel),
                "parkour", course, "time_ticks", DISPLAYED_ROWS);
        List<String> built = new ArrayList<>(board.size());
        for (int i = 0; i < board.size(); i++) {
            Entry entry = board.get(i);
            // Ranks are 1-based, with two spaces before the time, e.g. the first entry reads "1.
            // name  " plus the formatted time.
            built.add((i + 1) + ". " + entry.name() + "  " + TimeUtil.format(entry.value()));
        }
        return built;
    }

    /**
     * setChanged gets the chunk saved. sendBlockUpdated with the same old and new state pushes
     * getUpdatePacket to watching clients.
     */
    private void sync() {
        setChanged();
        if (level != null) {
            level.sendBlockUpdated(getBlockPos(), getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // With no course the key is left out, and loadAdditional reads its absence back as null.
        if (course != null) {
            tag.putString("Course", course);
        }
        tag.putDouble("YOffset", yOffset);
        tag.putBoolean("Visible", visibleInWorld);
        ListTag list = new ListTag();
        rows.forEach(row -> list.add(StringTag.valueOf(row)));
        // The rows are saved as well, so a reloaded sign shows its last snapshot before the first
        // refresh. The client receives them through getUpdateTag.
        tag.put("Rows", list);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        course = tag.contains("Course") ? tag.getString("Course") : null;
        // Missing offsets read as no offset and fully visible.
        yOffset = tag.contains("YOffset") ? tag.getDouble("YOffset") : 0.0;
        // A missing key reads as visible.
        visibleInWorld = !tag.contains("Visible") || tag.getBoolean("Visible");
        ListTag list = tag.getList("Rows", Tag.TAG_STRING);
        List<String> loaded = new ArrayList<>(list.size());
        for (int i = 0; i < list.size(); i++) {
            loaded.add(list.getString(i));
        }
        // List.copyOf leaves rows unmodifiable, the same as the List.of values set elsewhere.
        rows = List.copyOf(loaded);
    }

    /** The serialized state travels to the client, the BER renders from it. */
    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The update tag is the full saved state: course, offset, visibility and rows.
        return saveWithoutMetadata(registries);
    }

    @Override
    @Nullable
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
