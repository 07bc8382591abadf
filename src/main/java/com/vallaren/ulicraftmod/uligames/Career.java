package com.vallaren.ulicraftmod.uligames;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

/**
 * A player's record across every game.
 *
 * <p>Game-specific stats are namespaced {@code <game>.<counter>} ({@link #namespaced(String, String)})
 * so games cannot collide; the bare names below are the shared ones.
 */
public class Career {
    /** Season points. */
    public static final String POINTS = "points";
    /** Total wins. */
    public static final String WINS_TOTAL = "wins_total";
    /** Matches played across all games. */
    public static final String GAMES_PLAYED = "games_played";

    public static final String FINISHES = "finishes";
    public static final String WINS = "wins";
    public static final String PLAYED = "played";

    public static final String KILLS = "kills";
    public static final String DEATHS = "deaths";
    public static final String KILLSTREAK = "killstreak";
    public static final String BEST_KILLSTREAK = "best_killstreak";
    public static final String WIN_STREAK = "win_streak";
    public static final String BEST_WIN_STREAK = "best_win_streak";

    /** How a game-specific counter is named: {@code "<game>.<id>"}. */
    public static String namespaced(String game, String id) {
        // For example, ("parkour", "finishes") gives "parkour.finishes".
        return game + "." + id;
    }

    /** Last seen name. */
    public String name = "";
    public final Map<String, Long> counters = new HashMap<>();

    public long counter(String id) {
        // A counter never set reads as 0, the same as one set to 0.
        return counters.getOrDefault(id, 0L);
    }

    // ------------------------------------------------------------------ persistence

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putString("Name", name);
        ListTag list = new ListTag();
        // HashMap order, so the saved list order is not stable between saves.
        counters.forEach((id, v) -> {
            CompoundTag ct = new CompoundTag();
            ct.putString("Id", id);
            ct.putLong("Value", v);
            list.add(ct);
        });
        tag.put("Counters", list);
        return tag;
    }

    public static Career load(CompoundTag tag) {
        Career c = new Career();
        c.name = tag.getString("Name");
        // A missing or wrongly typed "Counters" entry reads as an empty list, which loads a career
        // with no counters.
        ListTag list = tag.getList("Counters", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag ct = list.getCompound(i);
            // If an id appears twice, the later entry wins.
            c.counters.put(ct.getString("Id"), ct.getLong("Value"));
        }
        return c;
    }
}
