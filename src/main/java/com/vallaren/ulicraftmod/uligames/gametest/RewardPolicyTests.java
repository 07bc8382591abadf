package com.vallaren.ulicraftmod.uligames.gametest;

import com.vallaren.ulicraftmod.uligames.Binding;
import com.vallaren.ulicraftmod.uligames.Career;
import com.vallaren.ulicraftmod.uligames.GameEvent;
import com.vallaren.ulicraftmod.uligames.Policy;
import com.vallaren.ulicraftmod.uligames.Reward;
import com.vallaren.ulicraftmod.uligames.Rewards;
import com.vallaren.ulicraftmod.uligames.ScoreData;
import com.vallaren.ulicraftmod.uligames.Trigger;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * How often a binding may pay - and the part that survives a relog.
 *
 * <p>{@link ScoreData#granted} and {@link ScoreData#limits} hold the policy state, and
 * the tests round-trip the data through NBT in the middle of a session and require the
 * policy to still hold afterwards.
 *
 * <p>Game ticks and wall-clock times are passed in explicitly, so every clock here is
 * chosen by the test.
 */
@GameTestHolder("ulicraftmod")
@PrefixGameTestTemplate(false)
public class RewardPolicyTests {

    /**
     * Every binding and every payment uses this game and scope, so the key built in bind is the
     * one Rewards.pay looks up.
     */
    private static final String GAME = "parkour";
    private static final String SCOPE = "tower";

    /** One day in milliseconds, for moving the wall clock to another day. */
    private static final long DAY_MILLIS = 86_400_000L;
    /**
     * A fixed wall-clock time in epoch millis. It only moves in whole DAY_MILLIS steps, so equal
     * values share a day bucket and a +DAY_MILLIS value lands in the next one.
     */
    private static final long NOON = 1_700_000_000_000L;

    // ── once: one ever ──────────────────────────────────────────────────────

    @GameTest(template = "empty", batch = UligamesTests.BATCH)
    public static void onceGrantsExactlyOnceEvenAcrossARestart(GameTestHelper helper) {
        ScoreData data = library();
        // No cooldown and no cap, so only the ONCE bookkeeping can refuse. "medal" pays 25 points.
        bind(data, Trigger.FIRST_FINISH, 0L, "medal", Policy.ONCE, 0, 0);
        GameEvent.Actor runner = actor("Runner");

        helper.assertTrue(pay(helper, data, Trigger.FIRST_FINISH, runner, 0L, 100L, NOON),
                "the first grant must land");
        helper.assertFalse(pay(helper, data, Trigger.FIRST_FINISH, runner, 0L, 200L, NOON),
                "`once` means once, in the same session");

        // The restart: ScoreData is rebuilt from NBT.
        data = restart(helper, data);

        helper.assertFalse(pay(helper, data, Trigger.FIRST_FINISH, runner, 0L, 300L, NOON),
                "`once` means once, across a restart - this is the whole point of persisting it");
        // Thirty days on: the wall clock is far past any daily bucket, yet ONCE still refuses.
        helper.assertFalse(pay(helper, data, Trigger.FIRST_FINISH, runner, 0L, 400L, NOON + 30 * DAY_MILLIS),
                "and `once` has no expiry - a month later is still once");

        // A fresh random UUID, so the newcomer has no bookkeeping of their own yet.
        helper.assertTrue(pay(helper, data, Trigger.FIRST_FINISH, actor("Newcomer"), 0L, 500L, NOON),
                "another player's first finish is their own");
        // 25 is the single grant that landed. The newcomer's 25 went to their own career.
        helper.assertValueEqual(points(data, runner.uuid()), 25L,
                "the refused grants must not have topped up the points either");

        helper.succeed();
    }

    // ── limited: a count per day ────────────────────────────────────────────

    @GameTest(template = "empty", batch = UligamesTests.BATCH)
    public static void limitedRespectsItsDailyCapAcrossARestart(GameTestHelper helper) {
        ScoreData data = library();
        // Cooldown 0 and a cap of 2, so only the daily count can refuse.
        bind(data, Trigger.PB, 0L, "medal", Policy.LIMITED, 0, 2);
        GameEvent.Actor runner = actor("Runner");

        helper.assertTrue(pay(helper, data, Trigger.PB, runner, 0L, 100L, NOON), "first of two");
        helper.assertTrue(pay(helper, data, Trigger.PB, runner, 0L, 200L, NOON), "second of two");
        helper.assertFalse(pay(helper, data, Trigger.PB, runner, 0L, 300L, NOON), "the third of the day is over the cap");

        data = restart(helper, data);

        // The cap survived the relog. If it had reset, this third grant would land.
        helper.assertFalse(pay(helper, data, Trigger.PB, runner, 0L, 400L, NOON),
                "a cap that resets on restart is not a cap - relogging must not refill it");

        // A new day starts a new count.
        helper.assertTrue(pay(helper, data, Trigger.PB, runner, 0L, 500L, NOON + DAY_MILLIS),
                "a new day starts a new count");
        // The count restarted on the new day: grants at ticks 500 and 600 land, and 700 is the
        // third.
        helper.assertTrue(pay(helper, data, Trigger.PB, runner, 0L, 600L, NOON + DAY_MILLIS),
                "and the whole cap is available again");
        helper.assertFalse(pay(helper, data, Trigger.PB, runner, 0L, 700L, NOON + DAY_MILLIS),
                "the new day's cap is the same cap");

        // Grants at ticks 100, 200, 500 and 600 landed: 4 × 25 = 100.
        helper.assertValueEqual(points(data, runner.uuid()), 100L, "four grants at 25 points");
        helper.succeed();
    }

    @GameTest(template = "empty", batch = UligamesTests.BATCH)
    public static void limitedRespectsItsCooldownAcrossARestart(GameTestHelper helper) {
        ScoreData data = library();
        // A cap of 10 cannot be reached by two grants, so only the 100-tick cooldown can refuse
        // here.
        bind(data, Trigger.PB, 0L, "medal", Policy.LIMITED, 100, 10);
        GameEvent.Actor runner = actor("Runner");

        // The cooldown is measured from this tick, 1_000.
        helper.assertTrue(pay(helper, data, Trigger.PB, runner, 0L, 1_000L, NOON), "the first grant");
        helper.assertFalse(pay(helper, data, Trigger.PB, runner, 0L, 1_050L, NOON),
                "50 ticks into a 100 tick cooldown");

        data = restart(helper, data);

        // 1_099 - 1_000 = 99 ticks, below the 100-tick cooldown.
        helper.assertFalse(pay(helper, data, Trigger.PB, runner, 0L, 1_099L, NOON),
                "one tick short, and a restart does not shorten it - game time is world time");
        // 1_100 - 1_000 = 100 elapsed, so the boundary is inclusive: elapsed >= cooldown pays.
        helper.assertTrue(pay(helper, data, Trigger.PB, runner, 0L, 1_100L, NOON),
                "exactly on the cooldown is off it");

        helper.succeed();
    }

    // ── repeat: every time ──────────────────────────────────────────────────

    @GameTest(template = "empty", batch = UligamesTests.BATCH)
    public static void repeatPaysEveryTimeAndKeepsNoBookkeeping(GameTestHelper helper) {
        ScoreData data = library();
        bind(data, Trigger.WIN, 0L, "medal", Policy.REPEAT, 0, 0);
        GameEvent.Actor winner = actor("Winner");

        for (int i = 0; i < 5; i++) {
            // Ticks run 0, 100, ..., 400, all on the same day; REPEAT ignores both clocks.
            helper.assertTrue(pay(helper, data, Trigger.WIN, winner, 0L, 100L * i, NOON),
                    "repeat must pay every time, grant " + i);
        }

        // 5 × 25 = 125.
        helper.assertValueEqual(points(data, winner.uuid()), 125L, "five grants at 25 points");

        // A repeat binding must leave no policy state behind.
        helper.assertTrue(data.granted.isEmpty(), "repeat must write no `once` bookkeeping");
        // Both maps stay empty, so a REPEAT binding adds nothing to what save writes.
        helper.assertTrue(data.limits.isEmpty(), "and no limit bookkeeping either");

        helper.succeed();
    }

    // ── tiers are independent ───────────────────────────────────────────────

    /** Improving a run crosses into the next tier; an earned tier is not re-paid. */
    @GameTest(template = "empty", batch = UligamesTests.BATCH)
    public static void oneTierBeingSpentDoesNotSpendTheOthers(GameTestHelper helper) {
        ScoreData data = library();
        data.putReward(new Reward("gold", 100, List.of(new ItemStack(Items.GOLD_INGOT))));
        // Thresholds are in ticks at 20 per second: 600 is 30s and pays "gold" (100 points).
        bind(data, Trigger.SUB_TIME, 600L, "gold", Policy.ONCE, 0, 0);
        // 1_200 is 60s and pays "medal" (25 points).
        bind(data, Trigger.SUB_TIME, 1_200L, "medal", Policy.ONCE, 0, 0);
        GameEvent.Actor runner = actor("Runner");

        // A 50s run: under the 60s tier now, the 30s tier on a later improvement.
        helper.assertTrue(pay(helper, data, Trigger.SUB_TIME, runner, 1_000L, 100L, NOON),
                "a 50s run earns the lower tier");

        // ONCE forbids a second award of THAT binding, nothing else.
        helper.assertFalse(pay(helper, data, Trigger.SUB_TIME, runner, 1_000L, 200L, NOON),
                "and cannot earn it twice");

        // A faster run is a NEW threshold crossing; a threshold is not a once-per-run.
        helper.assertTrue(pay(helper, data, Trigger.SUB_TIME, runner, 500L, 300L, NOON),
                "improving to the higher tier must still pay - the ladder is climbable");
        // A 500-tick run is under both thresholds, but both bindings are already spent.
        helper.assertFalse(pay(helper, data, Trigger.SUB_TIME, runner, 500L, 400L, NOON),
                "the higher tier is `once` too");

        // 25 + 100. If the 500-tick run had re-paid the medal as well, this would be 150.
        helper.assertValueEqual(points(data, runner.uuid()), 125L, "one of each tier");
        helper.succeed();
    }

    // ── a dangling binding ──────────────────────────────────────────────────

    /** A deleted reward must not crash a trigger, and must not be marked as spent. */
    @GameTest(template = "empty", batch = UligamesTests.BATCH)
    public static void aDeletedRewardPaysNothingAndSpendsNothing(GameTestHelper helper) {
        ScoreData data = library();
        bind(data, Trigger.FIRST_FINISH, 0L, "medal", Policy.ONCE, 0, 0);
        GameEvent.Actor runner = actor("Runner");

        // Only the reward is removed; the binding that names it stays.
        data.deleteReward("medal");

        helper.assertFalse(pay(helper, data, Trigger.FIRST_FINISH, runner, 0L, 100L, NOON),
                "a binding naming a reward nobody has defined pays nothing");
        helper.assertTrue(data.granted.isEmpty(),
                "and must not mark the grant as spent, or re-capturing it would be pointless");
        // The literal must equal Trigger.FIRST_FINISH.id(), which bind used to build the key.
        helper.assertValueEqual(data.bindings(ScoreData.bindingKey(GAME, SCOPE, "first_finish")).size(), 1,
                "the binding itself survives the reward it names");

        // Re-capture the id and it pays again - which is the whole reason for the above.
        data.putReward(new Reward("medal", 25, List.of(new ItemStack(Items.EMERALD))));
        // Nothing was marked granted by the failed attempt, so this is still the first ONCE grant.
        helper.assertTrue(pay(helper, data, Trigger.FIRST_FINISH, runner, 0L, 200L, NOON),
                "re-capturing the id starts it paying again");

        helper.succeed();
    }

    // ── helpers ─────────────────────────────────────────────────────────────

    private static ScoreData library() {
        ScoreData data = new ScoreData();
        // Every test binds to "medal" unless it says otherwise, so the expected point totals are
        // multiples of 25.
        data.putReward(new Reward("medal", 25, List.of(new ItemStack(Items.EMERALD))));
        return data;
    }

    private static void bind(ScoreData data, Trigger trigger, long threshold, String rewardId,
            Policy policy, int cooldownTicks, int dailyMax) {
        data.bind(ScoreData.bindingKey(GAME, SCOPE, trigger.id()),
                new Binding(threshold, rewardId, policy, cooldownTicks, dailyMax));
    }

    private static boolean pay(GameTestHelper helper, ScoreData data, Trigger trigger,
            GameEvent.Actor actor, long value, long tick, long epochMillis) {
        // Both clocks are supplied by the caller: the tick drives cooldowns, and epochMillis
        // decides the day bucket.
        return Rewards.pay(data, helper.getLevel(), GAME, SCOPE, trigger, actor, value, tick, epochMillis);
    }

    /** The restart: rebuild the data from NBT. */
    private static ScoreData restart(GameTestHelper helper, ScoreData data) {
        HolderLookup.Provider registries = helper.getLevel().registryAccess();
        // The level's registries are needed because reward items are written and read through
        // them.
        return UligamesTests.roundTrip(data, registries);
    }

    private static GameEvent.Actor actor(String name) {
        // A random UUID per call, so two actors never share a career or bookkeeping, even with the
        // same name.
        return new GameEvent.Actor(UUID.randomUUID(), name);
    }

    private static long points(ScoreData data, UUID uuid) {
        Career career = data.career(uuid);
        // A player who was never paid has no career, and reads as 0 points.
        return career == null ? 0L : career.counter("points");
    }
}
