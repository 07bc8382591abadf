package com.vallaren.ulicraftmod.uligames.gametest;

import com.vallaren.ulicraftmod.uligames.Binding;
import com.vallaren.ulicraftmod.uligames.Career;
import com.vallaren.ulicraftmod.uligames.GameEvent;
import com.vallaren.ulicraftmod.uligames.KillEvent;
import com.vallaren.ulicraftmod.uligames.MatchEndEvent;
import com.vallaren.ulicraftmod.uligames.ObjectiveEvent;
import com.vallaren.ulicraftmod.uligames.Policy;
import com.vallaren.ulicraftmod.uligames.Reward;
import com.vallaren.ulicraftmod.uligames.Rewards;
import com.vallaren.ulicraftmod.uligames.RunFinishEvent;
import com.vallaren.ulicraftmod.uligames.ScoreData;
import com.vallaren.ulicraftmod.uligames.Trigger;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Binding resolution, stacking rules, scope matching, and the triggers each
 * event fires.
 *
 * Every test builds its own {@link ScoreData} and calls {@link Rewards#resolve}
 * directly, so a binding that loses the stacking argument or pays nobody is a
 * plain assertion failure.
 */
@GameTestHolder("ulicraftmod")
@PrefixGameTestTemplate(false)
public class BindingMatchTests {

    /**
     * Every bind() and run() key uses this game, so an event built with any other game name must
     * not match a binding here.
     */
    private static final String GAME = "parkour";
    private static final String SCOPE = "tower";

    /**
     * No sum of some of these values equals another: 100, 50, 10, 110, 150, 60 and 160 all differ.
     * A points total therefore tells exactly which medals were paid.
     */
    private static final int GOLD = 100;
    private static final int SILVER = 50;
    private static final int BRONZE = 10;

    /**
     * Three medals on one leg, and a run pays only the best it cleared. A run
     * exactly on a threshold is under it, not over it.
     */
    @GameTest(template = "empty", batch = UligamesTests.BATCH)
    public static void severalSubTimeTiersPayTheBestMatchOnly(GameTestHelper helper) {
        ScoreData data = medals();
        // Thresholds are in ticks. At 20 ticks per second, 600/900/1200 are 30s/45s/60s.
        bind(data, SCOPE, Trigger.SUB_TIME, 600L, "gold", Policy.REPEAT);
        bind(data, SCOPE, Trigger.SUB_TIME, 900L, "silver", Policy.REPEAT);
        bind(data, SCOPE, Trigger.SUB_TIME, 1200L, "bronze", Policy.REPEAT);

        UUID quick = UUID.randomUUID();
        // 560 ticks clears all three tiers, so a total of exactly 100 (not 160) proves only the
        // best one paid.
        Rewards.resolve(data, run(helper, SCOPE, quick, "Quick", 600L - 40L));
        helper.assertValueEqual(points(data, quick), (long) GOLD,
                "a 28s run must be paid gold, and only gold");
        // owed() counts item stacks still pending. One entry shows the lesser tiers were not
        // queued either.
        helper.assertValueEqual(owed(data, quick), 1, "one medal, not one per matching tier");

        UUID middling = UUID.randomUUID();
        // 1000 ticks is over 600 and 900 but at most 1200, so bronze is the only match.
        Rewards.resolve(data, run(helper, SCOPE, middling, "Middling", 1000L));
        helper.assertValueEqual(points(data, middling), (long) BRONZE,
                "a 50s run clears only the bronze threshold");

        UUID exact = UUID.randomUUID();
        // 900 equals the silver threshold. An inclusive match pays 50; an exclusive one would fall
        // through to bronze's 10.
        Rewards.resolve(data, run(helper, SCOPE, exact, "Exact", 900L));
        helper.assertValueEqual(points(data, exact), (long) SILVER,
                "a run exactly on a threshold is under it - `at most`, not `under`");

        UUID slow = UUID.randomUUID();
        // 4000 is over 1200, the loosest tier.
        Rewards.resolve(data, run(helper, SCOPE, slow, "Slow", 4000L));
        helper.assertValueEqual(points(data, slow), 0L, "a run over every threshold is paid nothing");
        helper.assertValueEqual(owed(data, slow), 0, "and is owed nothing");

        helper.succeed();
    }

    /**
     * `parkour:pb:*` pays on every scope of a game, and only there. The last
     * RunFinishEvent belongs to another game, so nothing may be paid for it.
     */
    @GameTest(template = "empty", batch = UligamesTests.BATCH)
    public static void theWildcardScopeMatchesEveryScopeOfItsGame(GameTestHelper helper) {
        ScoreData data = medals();
        // The threshold is 0 because PB takes none; its match ignores the value.
        bind(data, "*", Trigger.PB, 0L, "silver", Policy.REPEAT);

        UUID runner = UUID.randomUUID();
        Rewards.resolve(data, pb(helper, SCOPE, runner, "Runner"));
        // Same game and player, two scopes: two payouts of 50, so 100.
        Rewards.resolve(data, pb(helper, "canyon", runner, "Runner"));
        helper.assertValueEqual(points(data, runner), 2L * SILVER,
                "a wildcard binding must pay on every scope of its game");

        // Another game: the wildcard is scoped to its GAME, not promoted to
        // the whole server.
        RunFinishEvent elsewhere = new RunFinishEvent(helper.getLevel(), "derby", "lake",
                new GameEvent.Actor(runner, "Runner"), 500L);
        elsewhere.pb = true;
        Rewards.resolve(data, elsewhere);
        // Still 100: the derby event added nothing.
        helper.assertValueEqual(points(data, runner), 2L * SILVER,
                "a wildcard is scoped to its game, not to the server");
        helper.succeed();
    }

    /**
     * A specific scope and the wildcard stack together; the better tier wins no
     * matter which one declared it.
     */
    @GameTest(template = "empty", batch = UligamesTests.BATCH)
    public static void wildcardAndScopeBindingsAreRankedTogether(GameTestHelper helper) {
        ScoreData data = medals();
        // Gold sits on the wildcard and bronze on the scope. A 500-tick run clears both, so 100
        // (not 110) shows they are ranked as one list.
        bind(data, "*", Trigger.SUB_TIME, 600L, "gold", Policy.REPEAT);
        bind(data, SCOPE, Trigger.SUB_TIME, 1200L, "bronze", Policy.REPEAT);

        UUID quick = UUID.randomUUID();
        Rewards.resolve(data, run(helper, SCOPE, quick, "Quick", 500L));
        helper.assertValueEqual(points(data, quick), (long) GOLD,
                "the best tier wins wherever it was declared");

        // Tie on trigger: the scope-specific binding wins over the wildcard.
        ScoreData tied = medals();
        // Same trigger and threshold on both keys. Only scope specificity can break the tie: 100
        // means the scope won, 10 means the wildcard did, and 110 means both paid.
        bind(tied, "*", Trigger.PB, 0L, "bronze", Policy.REPEAT);
        bind(tied, SCOPE, Trigger.PB, 0L, "gold", Policy.REPEAT);
        UUID runner = UUID.randomUUID();
        Rewards.resolve(tied, pb(helper, SCOPE, runner, "Runner"));
        helper.assertValueEqual(points(tied, runner), (long) GOLD,
                "on a tie the scope's own rule wins over the wildcard");
        helper.succeed();
    }

    /**
     * A first-ever finish that also takes the record fires `pb`, `first_finish`
     * and `record` at once, and each pays its own binding. The reverse case
     * matters too: beating YOUR OWN time is not taking first, and a slow lap
     * by the current first place must pay nothing.
     */
    @GameTest(template = "empty", batch = UligamesTests.BATCH)
    public static void aRunFiresEveryTriggerItActuallyEarned(GameTestHelper helper) {
        ScoreData data = medals();
        bind(data, SCOPE, Trigger.PB, 0L, "bronze", Policy.REPEAT);
        bind(data, SCOPE, Trigger.FIRST_FINISH, 0L, "silver", Policy.REPEAT);
        bind(data, SCOPE, Trigger.RECORD, 0L, "gold", Policy.REPEAT);

        UUID debut = UUID.randomUUID();
        // No SUB_TIME binding exists here, so the time is irrelevant; the flags alone decide the
        // triggers.
        RunFinishEvent first = run(helper, SCOPE, debut, "Debut", 4000L);
        first.pb = true;
        first.firstTime = true;
        // pb together with rank 1 is what makes this a record.
        first.rank = 1;
        Rewards.resolve(data, first);
        // 10 + 50 + 100 = 160.
        helper.assertValueEqual(points(data, debut), (long) (BRONZE + SILVER + GOLD),
                "a first finish that takes the record earns all three");
        helper.assertValueEqual(owed(data, debut), 3, "three separate payouts, three stacks owed");

        // Beating your own time while someone else is first: pb only.
        UUID second = UUID.randomUUID();
        RunFinishEvent improved = run(helper, SCOPE, second, "Second", 4500L);
        improved.pb = true;
        // Rank 2 takes no record, and firstTime is left false, so pb is the only trigger.
        improved.rank = 2;
        Rewards.resolve(data, improved);
        helper.assertValueEqual(points(data, second), (long) BRONZE,
                "an improvement that is not the record pays pb alone");

        // Ranked first but no pb: no record taken, nothing paid.
        UUID holder = UUID.randomUUID();
        RunFinishEvent lap = run(helper, SCOPE, holder, "Holder", 9000L);
        // pb stays false, so rank 1 on its own fires neither pb nor record.
        lap.rank = 1;
        Rewards.resolve(data, lap);
        helper.assertValueEqual(points(data, holder), 0L,
                "still being first is not taking first - a slow lap pays nothing");
        helper.succeed();
    }

    /**
     * The match triggers: `participate` pays everybody present, `win` pays the
     * winners, and `flawless` adds its own bounty on top of `win`.
     */
    @GameTest(template = "empty", batch = UligamesTests.BATCH)
    public static void matchTriggersPayWinnersParticipantsAndTheFlawless(GameTestHelper helper) {
        ScoreData data = medals();
        String arena = "duel_pit";
        bind(data, arena, Trigger.PARTICIPATE, 0L, "bronze", Policy.REPEAT);
        bind(data, arena, Trigger.WIN, 0L, "silver", Policy.REPEAT);
        bind(data, arena, Trigger.FLAWLESS, 0L, "gold", Policy.REPEAT);

        GameEvent.Actor winner = actor("Winner");
        GameEvent.Actor loser = actor("Loser");
        // The winner is in the first list, the second list and the final set; the loser is only in
        // the first list. That gives 160 against 10.
        MatchEndEvent match = new MatchEndEvent(helper.getLevel(), GAME, arena, "duel",
                List.of(winner, loser), List.of(winner), null,
                false, 1200L, Map.of(), Set.of(winner.uuid()));
        Rewards.resolve(data, match);

        helper.assertValueEqual(points(data, winner.uuid()), (long) (BRONZE + SILVER + GOLD),
                "an untouched winner played, won and was flawless");
        helper.assertValueEqual(points(data, loser.uuid()), (long) BRONZE,
                "the loser is paid for playing and nothing else");
        helper.succeed();
    }

    /**
     * first_blood pays the killer of the FIRST kill only, and nobody when there
     * is no killer. objective pays the actor who scored it.
     */
    @GameTest(template = "empty", batch = UligamesTests.BATCH)
    public static void firstBloodAndObjectivesPayTheirActor(GameTestHelper helper) {
        ScoreData data = medals();
        String arena = "duel_pit";
        bind(data, arena, Trigger.FIRST_BLOOD, 0L, "gold", Policy.REPEAT);
        bind(data, arena, Trigger.OBJECTIVE, 0L, "silver", Policy.REPEAT);

        GameEvent.Actor killer = actor("Killer");
        GameEvent.Actor victim = actor("Victim");
        // The final flag marks this as the first kill of the match.
        Rewards.resolve(data, new KillEvent(helper.getLevel(), GAME, arena, killer, victim, true));
        helper.assertValueEqual(points(data, killer.uuid()), (long) GOLD, "first blood pays the killer");
        helper.assertValueEqual(points(data, victim.uuid()), 0L, "and nobody else");

        // The second kill must not pay again.
        Rewards.resolve(data, new KillEvent(helper.getLevel(), GAME, arena, killer, victim, false));
        helper.assertValueEqual(points(data, killer.uuid()), (long) GOLD,
                "every kill after the first is not first blood");

        // A kill without a killer pays nobody.
        Rewards.resolve(data, new KillEvent(helper.getLevel(), GAME, arena, null, victim, true));
        helper.assertValueEqual(points(data, victim.uuid()), 0L, "a killerless first blood pays nobody");

        // The killer already holds 100 from first blood. The objective adds 50, giving 150.
        Rewards.resolve(data, new ObjectiveEvent(helper.getLevel(), GAME, arena, killer,
                "flag_capture", 1, "red"));
        helper.assertValueEqual(points(data, killer.uuid()), (long) (GOLD + SILVER),
                "an objective pays the player who scored it");
        helper.succeed();
    }

    /**
     * A binding on an unknown trigger must never resolve, so a typo cannot
     * leave a wall that looks set up and pays nothing.
     *
     * The two games carry DIFFERENT lists: a per-game vocabulary that always
     * answered the full set would accept a trigger the game never fires.
     */
    @GameTest(template = "empty", batch = UligamesTests.BATCH)
    public static void theTriggerVocabularyIsClosedPerGame(GameTestHelper helper) {
        // Trigger.of returns null for any name outside the game's own list.
        helper.assertTrue(Trigger.of(GAME, "sub_time") == Trigger.SUB_TIME, "parkour/sub_time");
        helper.assertTrue(Trigger.of("pvparena", "win") == Trigger.WIN, "pvparena/win");
        helper.assertTrue(Trigger.of(GAME, "typo_time") == null, "a name nothing produces");
        // It is valid SOMEWHERE, which is exactly the trap: a binding on it
        // would persist and never see an event.
        helper.assertTrue(Trigger.of(GAME, "win") == null,
                "a trigger another game produces would never fire here");
        // A game with no list of its own falls back to the whole vocabulary.
        helper.assertTrue(Trigger.of("derby", "sub_time") == Trigger.SUB_TIME,
                "an unknown game may bind anything in the vocabulary");
        helper.assertTrue(Trigger.of("derby", "typo_time") == null, "but the vocabulary is still closed");
        helper.assertTrue(Trigger.namesFor(GAME).contains("pb"), "the valid list for parkour");
        helper.assertFalse(Trigger.namesFor(GAME).contains("win"), "and only that list");
        helper.assertTrue(Trigger.namesFor("derby").isEmpty(),
                "an unknown game has no list of its own, so the refusal shows all of them");
        // names() must cover every enum constant, with none left out or duplicated.
        helper.assertValueEqual(Trigger.names().size(), Trigger.values().length, "every trigger");
        helper.assertTrue(Trigger.SUB_TIME.takesThreshold(), "sub_time tiers");
        helper.assertFalse(Trigger.PB.takesThreshold(), "pb fires or it does not");
        // Arguments are (value, threshold). The check is value <= threshold.
        helper.assertTrue(Trigger.SUB_TIME.matches(600L, 600L), "at most is inclusive");
        helper.assertFalse(Trigger.SUB_TIME.matches(601L, 600L), "and exclusive above");
        helper.assertTrue(Trigger.PB.matches(999999L, 0L),
                "a trigger with no threshold matches whatever value it is handed");
        helper.succeed();
    }

    // ---- helpers ----

    private static ScoreData medals() {
        // Each test gets fresh data, so tests in the same batch cannot see each other's totals.
        ScoreData data = new ScoreData();
        data.putReward(new Reward("gold", GOLD, java.util.List.of(new ItemStack(Items.GOLD_INGOT))));
        data.putReward(new Reward("silver", SILVER, java.util.List.of(new ItemStack(Items.IRON_INGOT))));
        data.putReward(new Reward("bronze", BRONZE, java.util.List.of(new ItemStack(Items.COPPER_INGOT))));
        return data;
    }

    private static void bind(ScoreData data, String scope, Trigger trigger, long threshold,
            String rewardId, Policy policy) {
        // The key is game, scope and trigger id. Scope "*" is the per-game wildcard.
        data.bind(ScoreData.bindingKey(GAME, scope, trigger.id()),
                new Binding(threshold, rewardId, policy, 0, 0));
    }

    private static GameEvent.Actor actor(String name) {
        return new GameEvent.Actor(UUID.randomUUID(), name);
    }

    private static RunFinishEvent run(GameTestHelper helper, String scope, UUID uuid, String name, long ticks) {
        return new RunFinishEvent(helper.getLevel(), GAME, scope, new GameEvent.Actor(uuid, name), ticks);
    }

    private static RunFinishEvent pb(GameTestHelper helper, String scope, UUID uuid, String name) {
        // 4000 ticks is over every SUB_TIME threshold used here, so a pb helper event can never
        // also earn a time medal.
        RunFinishEvent event = run(helper, scope, uuid, name, 4000L);
        event.pb = true;
        return event;
    }

    private static long points(ScoreData data, UUID uuid) {
        Career career = data.career(uuid);
        // A player never paid has no career. Report 0 so assertions compare against 0L rather than
        // fail on null.
        return career == null ? 0L : career.counter("points");
    }

    private static int owed(ScoreData data, UUID uuid) {
        // An absent entry means nothing is owed.
        return data.pending.getOrDefault(uuid, List.of()).size();
    }
}
