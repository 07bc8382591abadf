/*
 * Checks that ScoreData and its parts come back unchanged after being written to NBT and read
 * again, and that tags absent from the NBT read as defaults. The round-trip test fills every map
 * of one fresh ScoreData with non-default values, passes it once through UligamesTests.roundTrip
 * with the level's registries, and then reads each field from the copy alone. The defaults tests
 * skip ScoreData.save entirely: they call the static load methods on empty or hand-built
 * CompoundTags. Each test builds its own data, so no state is shared between them.
 */
package com.vallaren.ulicraftmod.uligames.gametest;

import com.vallaren.ulicraftmod.pvparena.gametest.PvpArenaTests;
import com.vallaren.ulicraftmod.uligames.Binding;
import com.vallaren.ulicraftmod.uligames.Board;
import com.vallaren.ulicraftmod.uligames.Career;
import com.vallaren.ulicraftmod.uligames.Dir;
import com.vallaren.ulicraftmod.uligames.Entry;
import com.vallaren.ulicraftmod.uligames.LimitState;
import com.vallaren.ulicraftmod.uligames.Policy;
import com.vallaren.ulicraftmod.uligames.Reward;
import com.vallaren.ulicraftmod.uligames.ScoreData;
import com.vallaren.ulicraftmod.uligames.SeasonArchive;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * {@link ScoreData}'s read methods all take {@code HolderLookup.Provider}, so the NBT
 * layer is tested here, against the level's real registries.
 *
 * <p>Two properties are checked:
 *
 * <ul>
 *   <li><b>Missing tags load as defaults.</b> Data with every map absent loads to
 *       empty maps, and each object falls back to its defaults.
 *
 *   <li><b>Policy state survives a restart.</b> {@link ScoreData#granted} and
 *       {@link ScoreData#limits} are plain {@code Map}s, reachable only through
 *       {@code save} and {@code load}, so the round trip must carry them.
 * </ul>
 */
@GameTestHolder("ulicraftmod")
@PrefixGameTestTemplate(false)
public class ScoreDataNbtTests {

    /**
     * One round trip covers every map at once, so each assertion message names the part it checks,
     * which tells a failing run which field was dropped or misread.
     */
    @GameTest(template = "empty", batch = UligamesTests.BATCH)
    public static void everyMapSurvivesTheRoundTrip(GameTestHelper helper) {
        // The level's registries are needed because the reward's items carry components, such as
        // the decorated sword's, that are written and read through them.
        HolderLookup.Provider registries = helper.getLevel().registryAccess();

        ScoreData data = new ScoreData();

        // Two players let the owner-specific data be told apart: only the rival gets pending items
        // and an opt-out, and the runner is later checked not to have gained one.
        UUID runner = UUID.randomUUID();
        UUID rival = UUID.randomUUID();

        // A board with all-time rows and a season that was wiped and refilled.
        Board board = data.boardForWrite("parkour", "tower", "time_ticks", Dir.MIN);
        board.submit(runner, "Runner", 4213L, 900L);
        board.submit(rival, "Rival", 5100L, 940L);
        // Clears only the seasonal rows; the expected counts afterwards are two all-time rows and
        // one seasonal row.
        board.wipeSeason();
        // The refill uses tick 980, unlike the rival's all-time tick of 940, so the loaded
        // seasonal row's tick shows it was read from the seasonal list.
        board.submit(rival, "Rival", 5100L, 980L);

        // Career, including a namespaced counter name.
        Career career = data.careerForWrite(runner, "Runner");
        // Counters are written into the map directly; the namespaced key is built by
        // Career.namespaced both here and in the read-back, so the check holds whatever separator
        // that method uses.
        career.counters.put("points", 250L);
        career.counters.put(Career.namespaced("parkour", "finishes"), 12L);

        // A reward carrying components, a count, and a binding that uses every field.
        data.rewards.put("gold_medal", new Reward("gold_medal", 50,
                List.of(PvpArenaTests.decoratedSword(helper.getLevel()), new ItemStack(Items.GOLD_INGOT, 3))));
        // The first binding sets every field to a non-default value (LIMITED, cooldown 40, daily
        // max 3), so a field that failed to load and fell back to its default would fail its
        // assertion. The second binding names a reward never put in rewards and is checked only by
        // the count of two.
        data.bindings.put(ScoreData.bindingKey("parkour", "tower", "sub_time"),
                List.of(
                        new Binding(600L, "gold_medal", Policy.LIMITED, 40, 3),
                        new Binding(900L, "silver_medal", Policy.REPEAT, 0, 0)));

        // Policy bookkeeping.
        data.granted.put(runner, Set.of(ScoreData.bindingKey("parkour", "tower", "first_finish")));
        // Each LimitState field gets a distinct non-zero value, so a field that came back as zero
        // or was swapped with another fails its assertion.
        LimitState state = new LimitState();
        state.day = 19_562L;
        state.count = 2;
        state.lastGrantTick = 77_777L;
        data.limits.put(runner, Map.of(ScoreData.bindingKey("parkour", "tower", "sub_time"), state));

        // The rest of the surface.
        data.pending.put(rival, List.of(new ItemStack(Items.DIAMOND, 3)));
        // The archive holds a single standing, which is checked by count only.
        data.archives.put(ScoreData.scopeKey("parkour", "tower"),
                List.of(new SeasonArchive(1, 1_700_000_000_000L, "time_ticks",
                        List.of(new Entry(runner, "Runner", 4213L, 900L)))));
        // Payout rank 1 names gold_medal; it is read back through payouts(...).get(1).
        data.setPayout("parkour", "tower", 1, "gold_medal");
        data.notifyOff.add(rival);

        // From here on only loaded is read, so every pass depends on the NBT written and parsed,
        // not on shared objects.
        ScoreData loaded = UligamesTests.roundTrip(data, registries);

        // ── Board ────────────────────────────────────────────────────────────
        Board backBoard = loaded.board("parkour", "tower");
        // assertTrue stops the test with this message when the board is missing, before the
        // dereferences below could throw a bare NullPointerException.
        helper.assertTrue(backBoard != null, "the board did not survive the round trip");
        helper.assertValueEqual(backBoard.metricId, "time_ticks", "board metric");
        helper.assertValueEqual(backBoard.dir, Dir.MIN, "board direction");
        helper.assertValueEqual(backBoard.alltime.size(), 2, "all-time row count");
        helper.assertValueEqual(backBoard.season.size(), 1, "seasonal row count");
        helper.assertValueEqual(backBoard.season.get(0).achievedAt(), 980L, "seasonal row tick");

        // Index 0 is the runner whether rows are kept in submit order or sorted: the runner was
        // submitted first and, under MIN, 4213 beats 5100.
        Entry backEntry = backBoard.alltime.get(0);
        helper.assertValueEqual(backEntry.uuid(), runner, "row uuid");
        helper.assertValueEqual(backEntry.name(), "Runner", "row name");
        helper.assertValueEqual(backEntry.value(), 4213L, "row value");
        helper.assertValueEqual(backEntry.achievedAt(), 900L, "row achieved-at tick");

        // ── Career ───────────────────────────────────────────────────────────
        Career backCareer = loaded.career(runner);
        helper.assertTrue(backCareer != null, "the career entry did not survive the round trip");
        helper.assertValueEqual(backCareer.name, "Runner", "career name");
        helper.assertValueEqual(backCareer.counter("points"), 250L, "points");
        helper.assertValueEqual(backCareer.counter(Career.namespaced("parkour", "finishes")), 12L,
                "parkour.finishes");

        // ── Reward + bindings + policy state ─────────────────────────────────
        Reward backReward = loaded.rewards.get("gold_medal");
        helper.assertTrue(backReward != null, "the reward did not survive the round trip");
        helper.assertValueEqual(backReward.points(), 50, "reward points");
        helper.assertValueEqual(backReward.items().size(), 2, "reward item count");
        // ItemStack.matches compares item, count and components, so a sword that came back plain
        // fails; the message prints what did come back.
        helper.assertTrue(ItemStack.matches(backReward.items().get(0), PvpArenaTests.decoratedSword(helper.getLevel())),
                "the reward's components did not survive: got " + PvpArenaTests.describe(backReward.items().get(0)));

        List<Binding> backBindings = loaded.bindings.get(ScoreData.bindingKey("parkour", "tower", "sub_time"));
        helper.assertTrue(backBindings != null, "the bindings did not survive the round trip");
        helper.assertValueEqual(backBindings.size(), 2, "binding count");
        helper.assertValueEqual(backBindings.get(0).threshold(), 600L, "binding threshold");
        helper.assertValueEqual(backBindings.get(0).rewardId(), "gold_medal", "binding reward");
        helper.assertValueEqual(backBindings.get(0).policy(), Policy.LIMITED, "binding policy");
        helper.assertValueEqual(backBindings.get(0).cooldownTicks(), 40, "binding cooldown");
        helper.assertValueEqual(backBindings.get(0).dailyMax(), 3, "binding daily max");

        // getOrDefault turns a missing player into an empty set, so a lost entry fails with this
        // message rather than a NullPointerException.
        helper.assertTrue(loaded.granted.getOrDefault(runner, Set.of())
                        .contains(ScoreData.bindingKey("parkour", "tower", "first_finish")),
                "the `once` bookkeeping did not survive \u2014 a granted reward would be payable again");
        // The same fallback to an empty map applies here; a null state then fails the next
        // assertion with its own message.
        LimitState backState = loaded.limits.getOrDefault(runner, Map.of()).get(ScoreData.bindingKey("parkour", "tower", "sub_time"));
        helper.assertTrue(backState != null, "the limit state did not survive the round trip");
        helper.assertValueEqual(backState.day, 19_562L, "limit day bucket");
        helper.assertValueEqual(backState.count, 2, "limit count");
        helper.assertValueEqual(backState.lastGrantTick, 77_777L, "limit last grant tick");

        // ── pending, archives, payouts, opt-outs ─────────────────────────────
        List<ItemStack> backPending = loaded.pending.get(rival);
        helper.assertTrue(backPending != null, "the pending queue did not survive the round trip");
        helper.assertValueEqual(backPending.size(), 1, "pending item count");
        helper.assertTrue(ItemStack.matches(backPending.get(0), new ItemStack(Items.DIAMOND, 3)),
                "pending stack");

        List<SeasonArchive> backArchives = loaded.archives.get(ScoreData.scopeKey("parkour", "tower"));
        helper.assertTrue(backArchives != null, "the archive did not survive the round trip");
        helper.assertValueEqual(backArchives.size(), 1, "archive count");
        helper.assertValueEqual(backArchives.get(0).season(), 1, "archived season number");
        helper.assertValueEqual(backArchives.get(0).endedAt(), 1_700_000_000_000L, "archived date");
        helper.assertValueEqual(backArchives.get(0).standings().size(), 1, "archived standings");

        helper.assertValueEqual(loaded.payouts("parkour", "tower").get(1), "gold_medal",
                "the payout table did not survive the round trip");

        helper.assertTrue(loaded.notifyOff.contains(rival), "the opt-out did not survive");
        // Guards against the opt-out set loading as something wider than what was saved.
        helper.assertFalse(loaded.notifyOff.contains(runner), "a player who never opted out must not gain an opt-out");

        helper.succeed();
    }

    /**
     * Hand-written data with every list and compound absent must {@code load} to
     * empty, and each object must fall back to its defaults.
     */
    @GameTest(template = "empty", batch = UligamesTests.BATCH)
    public static void missingTagsMeanDefaults(GameTestHelper helper) {
        // These registries are used only by Reward.load; the other per-object loads below take no
        // registries.
        HolderLookup.Provider registries = helper.getLevel().registryAccess();

        // An empty CompoundTag has none of the tags ScoreData.load looks for, so every map must
        // come from its fallback path.
        ScoreData empty = ScoreData.load(new CompoundTag(), registries);

        // Every map of ScoreData is checked, one assertion each, so a new map added without an
        // empty fallback shows up here once it is listed.
        helper.assertTrue(empty.records.isEmpty(), "records");
        helper.assertTrue(empty.career.isEmpty(), "career");
        helper.assertTrue(empty.rewards.isEmpty(), "rewards");
        helper.assertTrue(empty.bindings.isEmpty(), "bindings");
        helper.assertTrue(empty.granted.isEmpty(), "granted");
        helper.assertTrue(empty.limits.isEmpty(), "limits");
        helper.assertTrue(empty.pending.isEmpty(), "pending");
        helper.assertTrue(empty.archives.isEmpty(), "archives");
        helper.assertTrue(empty.payouts.isEmpty(), "payouts");
        helper.assertTrue(empty.notifyOff.isEmpty(), "notifyOff");

        // The read accessors must not have created anything behind the emptiness.
        helper.assertTrue(empty.board("parkour", "tower") == null, "board() must not create the board it was asked for");
        // A random UUID cannot match any entry, so a non-null result could only come from the
        // lookup creating one.
        helper.assertTrue(empty.career(UUID.randomUUID()) == null, "career() must not create the entry it was asked for");

        // Per-object defaults.
        Board bareBoard = Board.load(new CompoundTag());
        // The missing-direction default is MAX, not MIN, so a board loaded without a Dir ranks
        // higher values first.
        helper.assertValueEqual(bareBoard.dir, Dir.MAX, "a missing Dir must read as MAX");
        helper.assertValueEqual(bareBoard.metricId, "", "a missing Metric must read as empty");
        helper.assertTrue(bareBoard.alltime.isEmpty(), "a missing AllTime must read as empty");
        helper.assertTrue(bareBoard.season.isEmpty(), "a missing Season must read as empty");

        Career bareCareer = Career.load(new CompoundTag());
        helper.assertValueEqual(bareCareer.name, "", "a missing Name must read as empty");
        helper.assertTrue(bareCareer.counters.isEmpty(), "a missing Counters must read as empty");
        helper.assertValueEqual(bareCareer.counter("anything.at.all"), 0L,
                "an absent counter must read as zero");

        Binding bareBinding = Binding.load(new CompoundTag());
        // REPEAT is the default policy, so an untagged binding pays every time instead of gaining
        // a once or limited restriction.
        helper.assertValueEqual(bareBinding.policy(), Policy.REPEAT, "a missing Policy must read as REPEAT");
        helper.assertValueEqual(bareBinding.threshold(), 0L, "a missing Threshold must read as 0");
        helper.assertValueEqual(bareBinding.dailyMax(), 0, "a missing DailyMax must read as 0");

        LimitState bareState = LimitState.load(new CompoundTag());
        helper.assertValueEqual(bareState.count, 0, "a missing Count must read as 0");
        helper.assertValueEqual(bareState.lastGrantTick, 0L, "a missing LastGrant must read as 0");

        Reward bareReward = Reward.load(new CompoundTag(), registries);
        helper.assertValueEqual(bareReward.points(), 0, "a missing Points must read as 0");
        helper.assertTrue(bareReward.items().isEmpty(), "a missing Items must read as empty");
        // A reward with zero points and no items counts as empty.
        helper.assertTrue(bareReward.isEmpty(), "a reward with nothing in it must read as empty");

        SeasonArchive bareArchive = SeasonArchive.load(new CompoundTag());
        helper.assertValueEqual(bareArchive.season(), 0, "a missing Season must read as 0");
        helper.assertTrue(bareArchive.standings().isEmpty(), "a missing Standings must read as empty");

        helper.succeed();
    }

    /**
     * One more boundary worth pinning: an entry without an {@code At} tag must still
     * load, as tick 0.
     */
    @GameTest(template = "empty", batch = UligamesTests.BATCH)
    public static void anEntryWithoutAnAchievedAtStillLoads(GameTestHelper helper) {
        UUID uuid = UUID.randomUUID();
        // The tag is written by hand with the key names Entry.load reads; any change to those keys
        // in Entry must be mirrored here or the test no longer checks what it says.
        CompoundTag raw = new CompoundTag();
        raw.putUUID("Uuid", uuid);
        raw.putString("Name", "Veteran");
        raw.putLong("Value", 3_000L);
        // No "At" tag.

        Entry loaded = Entry.load(raw);
        helper.assertValueEqual(loaded.uuid(), uuid, "uuid");
        helper.assertValueEqual(loaded.value(), 3_000L, "value");
        // The absent At tag must fall back to 0 while the other three fields still load, so old
        // rows without a tick are kept rather than rejected.
        helper.assertValueEqual(loaded.achievedAt(), 0L, "a missing At must read as tick 0");

        helper.succeed();
    }
}
