/*
 * Holds all persistent scoring state in one SavedData instance kept in the overworld's data
 * storage, so every caller on the server shares the same object. The tables are keyed by game and
 * scope, by player UUID, or by composite strings built with bindingKey and scopeKey. The helper
 * methods create inner maps and lists on first use, drop empty containers on some removals, and
 * call setDirty so the world saver writes the data. save turns each table into a named ListTag of
 * compounds, and load rebuilds a fresh instance from those same tags; rewards and pending items
 * also need the registry provider. Code that changes the public maps directly must call setDirty
 * itself, because only the helper methods do.
 */
package com.vallaren.ulicraftmod.uligames;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.saveddata.SavedData;

import org.jetbrains.annotations.Nullable;

/** Everything the score engine persists, stored as saved data on the overworld. */
public class ScoreData extends SavedData {

    /**
     * Storage id passed to computeIfAbsent; a different value would look up a different saved
     * file, so existing data would not be found.
     */
    public static final String FILE_ID = "ulicraftmod_uligames";

    /**
     * Pairs the no-arg constructor, used when nothing is saved yet, with load, used for existing
     * data; no DataFixTypes is given, so stored tags are not run through a data fixer.
     */
    private static final SavedData.Factory<ScoreData> FACTORY =
            new SavedData.Factory<>(ScoreData::new, ScoreData::load, null);

    /** game → scope → board. */
    public final Map<String, Map<String, Board>> records = new HashMap<>();
    /** Lifetime per-player counters. */
    public final Map<UUID, Career> career = new HashMap<>();
    /** Authored rewards, by id. */
    public final Map<String, Reward> rewards = new HashMap<>();
    /** Bindings: {@link #bindingKey} → bindings on that trigger. */
    public final Map<String, List<Binding>> bindings = new HashMap<>();
    /** Granted keys per player. */
    public final Map<UUID, Set<String>> granted = new HashMap<>();
    /** Per-player limit state, by key. */
    public final Map<UUID, Map<String, LimitState>> limits = new HashMap<>();
    /** Items owed to players. */
    public final Map<UUID, List<ItemStack>> pending = new HashMap<>();
    /** Archived seasons: {@link #scopeKey} → the seasons archived on that scope, in order. */
    public final Map<String, List<SeasonArchive>> archives = new HashMap<>();
    /** Season payouts: {@link #scopeKey} → (rank → reward id), ranks ascending. */
    public final Map<String, Map<Integer, String>> payouts = new HashMap<>();
    /** Players who opted out of notifications; everyone else is in by default. */
    public final Set<UUID> notifyOff = new HashSet<>();

    /**
     * Any level resolves to the server's overworld copy, so calls from different dimensions all
     * get one instance.
     */
    public static ScoreData get(ServerLevel level) {
        return get(level.getServer());
    }

    public static ScoreData get(MinecraftServer server) {
        // Returns the already loaded instance if there is one, otherwise reads the file through
        // load or builds an empty one through the constructor.
        return server.overworld().getDataStorage().computeIfAbsent(FACTORY, FILE_ID);
    }

    // ---- Boards ----

    @Nullable
    public Board board(String game, String scope) {
        // Read-only lookup that returns null when either the game or the scope is unknown; it
        // never creates entries.
        Map<String, Board> scopes = records.get(game);
        return scopes == null ? null : scopes.get(scope);
    }

    /**
     * metricId and dir only take effect when the board is first created, and an existing board
     * keeps its own metric and direction. This does not mark the data dirty, so the caller must do
     * that, as Scores.record does.
     */
    public Board boardForWrite(String game, String scope, String metricId, Dir dir) {
        return records.computeIfAbsent(game, g -> new HashMap<>())
                .computeIfAbsent(scope, s -> new Board(metricId, dir));
    }

    // ---- Career ----

    @Nullable
    public Career career(UUID uuid) {
        // Returns null for a player never touched; unlike careerForWrite it creates nothing.
        return career.get(uuid);
    }

    /** Lifetime record for a player, created on first touch, refreshing the display name snapshot. */
    public Career careerForWrite(UUID uuid, @Nullable String name) {
        Career c = career.computeIfAbsent(uuid, u -> new Career());
        // A null or empty name leaves the stored snapshot unchanged, so callers without a name
        // cannot blank it. No setDirty here, so the caller marks the change.
        if (name != null && !name.isEmpty()) c.name = name;
        return c;
    }

    /** Resolve a stored player by cached name (case-insensitive), falling back to a raw UUID string. */
    @Nullable
    public Map.Entry<UUID, Career> careerByName(String query) {
        // Names are checked first by a linear scan; if two players share a cached name, whichever
        // HashMap iteration reaches first is returned.
        for (Map.Entry<UUID, Career> e : career.entrySet()) {
            if (e.getValue().name.equalsIgnoreCase(query)) return e;
        }
        // The query is parsed as a UUID only when no name matched; a malformed string throws
        // IllegalArgumentException, which is turned into null.
        try {
            UUID uuid = UUID.fromString(query);
            Career c = career.get(uuid);
            return c == null ? null : Map.entry(uuid, c);
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    // ---- Reward + binding registry ----

    /** Binding table key: {@code game|scope|trigger}. */
    public static String bindingKey(String game, String scope, String trigger) {
        // For example bindingKey("parkour", "course1", "finish") gives "parkour|course1|finish".
        return game + "|" + scope + "|" + trigger;
    }

    /**
     * Nothing in this class treats this value specially; passed to bindingKey it is joined like
     * any other scope string.
     */
    public static final String ANY_SCOPE = "*";

    @Nullable
    public Reward reward(String id) {
        return rewards.get(id);
    }

    public void putReward(Reward reward) {
        // Keyed by the reward's own id, so putting a reward whose id already exists replaces it.
        rewards.put(reward.id(), reward);
        setDirty();
    }

    public boolean deleteReward(String id) {
        // Marks dirty only when something was removed. Bindings and payouts that name this id are
        // not touched here.
        if (rewards.remove(id) == null) return false;
        setDirty();
        return true;
    }

    public List<Binding> bindings(String key) {
        // An unknown key returns an immutable empty list, so callers must not add to the result; a
        // known key returns the live stored list.
        return bindings.getOrDefault(key, List.of());
    }

    /** Bind a reward, replacing any existing binding of the same reward on the trigger. */
    public void bind(String key, Binding binding) {
        List<Binding> list = bindings.computeIfAbsent(key, k -> new ArrayList<>());
        // Dropping any binding for the same reward first keeps at most one binding per reward on a
        // key. The new binding then goes to the end, so rebinding reward "a" on a list [a, b]
        // gives [b, a].
        list.removeIf(b -> b.rewardId().equals(binding.rewardId()));
        list.add(binding);
        setDirty();
    }

    /** Detach every binding on a trigger. Returns how many were removed. */
    public int unbind(String key) {
        List<Binding> removed = bindings.remove(key);
        // A key that was present but held an empty list is still removed, yet it reports 0 and
        // does not mark dirty.
        if (removed == null || removed.isEmpty()) return 0;
        setDirty();
        return removed.size();
    }

    /** Detach one reward from a trigger. */
    public boolean unbind(String key, String rewardId) {
        List<Binding> list = bindings.get(key);
        // removeIf returns false when nothing matched, so an unknown reward on a known key reports
        // false without marking dirty.
        if (list == null || !list.removeIf(b -> b.rewardId().equals(rewardId))) return false;
        // Empty lists are pruned so the key disappears from the table and from the saved data.
        if (list.isEmpty()) bindings.remove(key);
        setDirty();
        return true;
    }

    // ---- Pending inbox ----

    /** Drain everything owed to a player, emptying the inbox. */
    public List<ItemStack> takePending(UUID uuid) {
        // Hands back the removed list itself, so the caller owns it; a missing or empty inbox
        // yields an immutable empty list.
        List<ItemStack> list = pending.remove(uuid);
        if (list == null || list.isEmpty()) return List.of();
        setDirty();
        return list;
    }

    public void queuePending(UUID uuid, List<ItemStack> stacks) {
        // An empty batch is a no-op, so no empty inbox is created and no save is triggered.
        if (stacks.isEmpty()) return;
        pending.computeIfAbsent(uuid, u -> new ArrayList<>()).addAll(stacks);
        setDirty();
    }

    // ---- Notify opt-out ----

    /** Whether notifications are enabled for a player. */
    public boolean notifyEnabled(UUID uuid) {
        // Absence from the opt-out set means enabled, so players never seen need no entry.
        return !notifyOff.contains(uuid);
    }

    public void setNotify(UUID uuid, boolean on) {
        // Set.remove and Set.add report whether membership changed, so repeating the same setting
        // does not mark dirty.
        boolean changed = on ? notifyOff.remove(uuid) : notifyOff.add(uuid);
        if (changed) setDirty();
    }

    // ---- Archives + payouts ----

    /** Compound key for the archive and payout tables: {@code game|scope}. */
    public static String scopeKey(String game, String scope) {
        // Same format as bindingKey without the trigger: scopeKey("parkour", "course1") is
        // "parkour|course1".
        return game + "|" + scope;
    }

    /** Archived seasons on a scope, in the order archived. */
    public List<SeasonArchive> archives(String game, String scope) {
        // Unknown scopes return an immutable empty list; known ones return the live list.
        return archives.getOrDefault(scopeKey(game, scope), List.of());
    }

    public void archive(String game, String scope, SeasonArchive season) {
        // Appends, so list position is the order in which seasons were archived.
        archives.computeIfAbsent(scopeKey(game, scope), k -> new ArrayList<>()).add(season);
        setDirty();
    }

    public Map<Integer, String> payouts(String game, String scope) {
        // Returns an immutable empty map when the scope has no payouts, otherwise the live
        // TreeMap.
        return payouts.getOrDefault(scopeKey(game, scope), Map.of());
    }

    public void setPayout(String game, String scope, int rank, String rewardId) {
        // A TreeMap keeps ranks ascending; setting a rank that already exists overwrites its
        // reward id.
        payouts.computeIfAbsent(scopeKey(game, scope), k -> new TreeMap<>()).put(rank, rewardId);
        setDirty();
    }

    public boolean clearPayout(String game, String scope, int rank) {
        String key = scopeKey(game, scope);
        Map<Integer, String> m = payouts.get(key);
        // Returns false when the scope has no payouts or that rank was never set.
        if (m == null || m.remove(rank) == null) return false;
        // Drops the scope entry once its last rank is cleared, so no empty Ranks list is saved.
        if (m.isEmpty()) payouts.remove(key);
        setDirty();
        return true;
    }

    @Override
    public void setDirty() {
        // Overriding here means every dirty mark, whether from this class or from callers such as
        // Scores, also reaches the export.
        super.setDirty();
        // Also flag the export for refresh.
        UligamesExport.markDirty();
    }

    // ---- NBT ----

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        // Records is nested two levels deep: each game compound holds a Scopes list, and the scope
        // name is added to each board's compound because Board.save is not given it.
        ListTag games = new ListTag();
        records.forEach((g, scopes) -> {
            CompoundTag gameTag = new CompoundTag();
            gameTag.putString("Game", g);
            ListTag s = new ListTag();
            scopes.forEach((scope, board) -> {
                CompoundTag boardTag = board.save();
                boardTag.putString("Scope", scope);
                s.add(boardTag);
            });
            gameTag.put("Scopes", s);
            games.add(gameTag);
        });
        tag.put("Records", games);

        ListTag cc = new ListTag();
        career.forEach((uuid, c) -> {
            CompoundTag careerTag = c.save();
            // The UUID is stored inside the career compound so load can rebuild the map key.
            careerTag.putUUID("Uuid", uuid);
            cc.add(careerTag);
        });
        tag.put("Career", cc);

        // Rewards are encoded with registry access.
        ListTag rl = new ListTag();
        // Rewards are saved without a separate key; load keys them by r.id() again, so the id has
        // to live in the reward's own tag.
        for (Reward r : rewards.values()) rl.add(r.save(registries));
        tag.put("Rewards", rl);

        ListTag bl = new ListTag();
        // Each binding key becomes a compound holding Key and its Bindings list, with list order
        // kept.
        bindings.forEach((key, list) -> {
            CompoundTag k = new CompoundTag();
            k.putString("Key", key);
            ListTag bs = new ListTag();
            for (Binding b : list) bs.add(b.save());
            k.put("Bindings", bs);
            bl.add(k);
        });
        tag.put("Bindings", bl);

        ListTag gl = new ListTag();
        granted.forEach((uuid, keys) -> {
            CompoundTag g = new CompoundTag();
            g.putUUID("Uuid", uuid);
            ListTag ks = new ListTag();
            // Keys are written as StringTags, which load reads back with TAG_STRING.
            for (String k : keys) ks.add(StringTag.valueOf(k));
            g.put("Keys", ks);
            gl.add(g);
        });
        tag.put("Granted", gl);

        ListTag ll = new ListTag();
        limits.forEach((uuid, states) -> {
            CompoundTag p = new CompoundTag();
            p.putUUID("Uuid", uuid);
            ListTag ss = new ListTag();
            states.forEach((key, s) -> {
                // The limit key is added to each LimitState compound, the same way scopes are
                // added to boards.
                CompoundTag k = s.save();
                k.putString("Key", key);
                ss.add(k);
            });
            p.put("States", ss);
            ll.add(p);
        });
        tag.put("Limits", ll);

        ListTag pl = new ListTag();
        pending.forEach((uuid, stacks) -> {
            // Empty inboxes are skipped, so none are written out.
            if (stacks.isEmpty()) return;
            CompoundTag p = new CompoundTag();
            p.putUUID("Uuid", uuid);
            p.put("Items", ItemList.save(stacks, registries));
            pl.add(p);
        });
        tag.put("Pending", pl);

        ListTag al = new ListTag();
        archives.forEach((key, seasons) -> {
            CompoundTag k = new CompoundTag();
            k.putString("Key", key);
            ListTag ss = new ListTag();
            for (SeasonArchive a : seasons) ss.add(a.save());
            k.put("Seasons", ss);
            al.add(k);
        });
        tag.put("Archives", al);

        ListTag ppl = new ListTag();
        payouts.forEach((key, m) -> {
            CompoundTag k = new CompoundTag();
            k.putString("Key", key);
            ListTag ps = new ListTag();
            // TreeMap iteration writes ranks in ascending order.
            m.forEach((rank, rewardId) -> {
                CompoundTag p = new CompoundTag();
                p.putInt("Rank", rank);
                p.putString("Reward", rewardId);
                ps.add(p);
            });
            k.put("Ranks", ps);
            ppl.add(k);
        });
        tag.put("Payouts", ppl);

        ListTag nl = new ListTag();
        // NbtUtils.createUUID writes each UUID as an int-array tag, which is why load reads this
        // list with TAG_INT_ARRAY.
        for (UUID uuid : notifyOff) nl.add(NbtUtils.createUUID(uuid));
        tag.put("NotifyOff", nl);

        return tag;
    }

    public static ScoreData load(CompoundTag tag, HolderLookup.Provider registries) {
        // The tables are filled directly and setDirty is never called, so a freshly loaded
        // instance is not written back until something changes.
        ScoreData data = new ScoreData();

        // getList returns an empty list when the key is missing or holds another element type, so
        // data saved before a section existed loads with that table empty.
        ListTag games = tag.getList("Records", Tag.TAG_COMPOUND);
        for (int i = 0; i < games.size(); i++) {
            CompoundTag gameTag = games.getCompound(i);
            Map<String, Board> scopes = new HashMap<>();
            ListTag s = gameTag.getList("Scopes", Tag.TAG_COMPOUND);
            for (int j = 0; j < s.size(); j++) {
                CompoundTag boardTag = s.getCompound(j);
                // If two board compounds carry the same scope, the later one overwrites the
                // earlier.
                scopes.put(boardTag.getString("Scope"), Board.load(boardTag));
            }
            data.records.put(gameTag.getString("Game"), scopes);
        }

        ListTag cc = tag.getList("Career", Tag.TAG_COMPOUND);
        for (int i = 0; i < cc.size(); i++) {
            CompoundTag careerTag = cc.getCompound(i);
            data.career.put(careerTag.getUUID("Uuid"), Career.load(careerTag));
        }

        ListTag rl = tag.getList("Rewards", Tag.TAG_COMPOUND);
        for (int i = 0; i < rl.size(); i++) {
            // Decoding uses the same registry provider as save, mirroring Reward.save.
            Reward r = Reward.load(rl.getCompound(i), registries);
            data.rewards.put(r.id(), r);
        }

        ListTag bl = tag.getList("Bindings", Tag.TAG_COMPOUND);
        for (int i = 0; i < bl.size(); i++) {
            CompoundTag k = bl.getCompound(i);
            ListTag bs = k.getList("Bindings", Tag.TAG_COMPOUND);
            List<Binding> list = new ArrayList<>(bs.size());
            for (int j = 0; j < bs.size(); j++) list.add(Binding.load(bs.getCompound(j)));
            data.bindings.put(k.getString("Key"), list);
        }

        ListTag gl = tag.getList("Granted", Tag.TAG_COMPOUND);
        for (int i = 0; i < gl.size(); i++) {
            CompoundTag g = gl.getCompound(i);
            ListTag ks = g.getList("Keys", Tag.TAG_STRING);
            Set<String> set = new HashSet<>();
            for (int j = 0; j < ks.size(); j++) set.add(ks.getString(j));
            data.granted.put(g.getUUID("Uuid"), set);
        }

        ListTag ll = tag.getList("Limits", Tag.TAG_COMPOUND);
        for (int i = 0; i < ll.size(); i++) {
            CompoundTag p = ll.getCompound(i);
            ListTag ss = p.getList("States", Tag.TAG_COMPOUND);
            Map<String, LimitState> states = new HashMap<>();
            for (int j = 0; j < ss.size(); j++) {
                CompoundTag k = ss.getCompound(j);
                states.put(k.getString("Key"), LimitState.load(k));
            }
            data.limits.put(p.getUUID("Uuid"), states);
        }

        ListTag pl = tag.getList("Pending", Tag.TAG_COMPOUND);
        for (int i = 0; i < pl.size(); i++) {
            CompoundTag p = pl.getCompound(i);
            // ItemList.load is given the parent compound and the key, not the Items list itself.
            data.pending.put(p.getUUID("Uuid"), ItemList.load(p, "Items", registries));
        }

        ListTag al = tag.getList("Archives", Tag.TAG_COMPOUND);
        for (int i = 0; i < al.size(); i++) {
            CompoundTag k = al.getCompound(i);
            ListTag ss = k.getList("Seasons", Tag.TAG_COMPOUND);
            List<SeasonArchive> seasons = new ArrayList<>(ss.size());
            for (int j = 0; j < ss.size(); j++) seasons.add(SeasonArchive.load(ss.getCompound(j)));
            data.archives.put(k.getString("Key"), seasons);
        }

        ListTag ppl = tag.getList("Payouts", Tag.TAG_COMPOUND);
        for (int i = 0; i < ppl.size(); i++) {
            CompoundTag k = ppl.getCompound(i);
            ListTag ps = k.getList("Ranks", Tag.TAG_COMPOUND);
            // A TreeMap is rebuilt so payouts stay in rank order after a reload.
            Map<Integer, String> m = new TreeMap<>();
            for (int j = 0; j < ps.size(); j++) {
                CompoundTag p = ps.getCompound(j);
                m.put(p.getInt("Rank"), p.getString("Reward"));
            }
            data.payouts.put(k.getString("Key"), m);
        }

        ListTag nl = tag.getList("NotifyOff", Tag.TAG_INT_ARRAY);
        // Each element is an int-array tag, which NbtUtils.loadUUID converts back to a UUID.
        for (int i = 0; i < nl.size(); i++) data.notifyOff.add(NbtUtils.loadUUID(nl.get(i)));
        return data;
    }
}
