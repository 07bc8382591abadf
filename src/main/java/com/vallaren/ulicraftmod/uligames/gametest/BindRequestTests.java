/*
 * Game tests for BindRequest validation and the bindings it writes into ScoreData. Each test
 * builds a fresh ScoreData through library(), holding the gold and silver rewards, and applies
 * requests to it. apply returns null when it accepts a request and a refusal Component when it
 * does not. Bindings are read back by a key built from game, scope and trigger. Every refusal is
 * also checked to leave the store unwritten.
 */
package com.vallaren.ulicraftmod.uligames.gametest;

import com.vallaren.ulicraftmod.uligames.BindRequest;
import com.vallaren.ulicraftmod.uligames.Binding;
import com.vallaren.ulicraftmod.uligames.Policy;
import com.vallaren.ulicraftmod.uligames.Reward;
import com.vallaren.ulicraftmod.uligames.ScoreData;

import java.util.List;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

@GameTestHolder("ulicraftmod")
@PrefixGameTestTemplate(false)
public class BindRequestTests {

    /**
     * GAME and SCOPE are fixed, so every request and binding key in these tests differs only by
     * trigger.
     */
    private static final String GAME = "parkour";
    private static final String SCOPE = "tower";

    @GameTest(template = "empty", batch = UligamesTests.BATCH)
    public static void writesABindingWhenEverythingChecksOut(GameTestHelper helper) {
        ScoreData data = library();

        expectAccepted(helper, request("pb", -1L, "gold", "once"), data);

        List<Binding> written = data.bindings(ScoreData.bindingKey(GAME, SCOPE, "pb"));
        helper.assertTrue(written.size() == 1, "one rule should be bound, found " + written.size());
        helper.assertTrue(written.getFirst().policy() == Policy.ONCE, "policy should have survived the round trip");
        helper.succeed();
    }

    @GameTest(template = "empty", batch = UligamesTests.BATCH)
    public static void rebindingTheSameRewardReplacesRatherThanDoubles(GameTestHelper helper) {
        ScoreData data = library();

        expectAccepted(helper, request("sub_time", 900L, "gold", "repeat"), data);
        // Same key, same reward: the second bind replaces the first, so one rule remains with
        // threshold 600.
        expectAccepted(helper, request("sub_time", 600L, "gold", "repeat"), data);

        List<Binding> written = data.bindings(ScoreData.bindingKey(GAME, SCOPE, "sub_time"));
        helper.assertTrue(written.size() == 1, "the same reward twice is one rule, found " + written.size());
        helper.assertTrue(written.getFirst().threshold() == 600L,
                "the second bind should have won, threshold is " + written.getFirst().threshold());
        helper.succeed();
    }

    @GameTest(template = "empty", batch = UligamesTests.BATCH)
    public static void refusesATriggerNothingFires(GameTestHelper helper) {
        // The reward and policy are valid, so the unknown trigger alone causes the refusal.
        expectRefused(helper, request("nonsense", -1L, "gold", "once"));
        helper.succeed();
    }

    @GameTest(template = "empty", batch = UligamesTests.BATCH)
    public static void refusesAnUnknownPolicy(GameTestHelper helper) {
        expectRefused(helper, request("pb", -1L, "gold", "sometimes"));
        helper.succeed();
    }

    @GameTest(template = "empty", batch = UligamesTests.BATCH)
    public static void refusesARewardNothingDefined(GameTestHelper helper) {
        expectRefused(helper, request("pb", -1L, "platinum", "once"));
        helper.succeed();
    }

    @GameTest(template = "empty", batch = UligamesTests.BATCH)
    public static void refusesAThresholdTriggerWithNoThreshold(GameTestHelper helper) {
        // sub_time needs a threshold, so -1 is refused.
        expectRefused(helper, request("sub_time", -1L, "gold", "repeat"));
        helper.succeed();
    }

    @GameTest(template = "empty", batch = UligamesTests.BATCH)
    public static void refusesAThresholdOnATriggerThatTakesNone(GameTestHelper helper) {
        // pb takes no threshold, so 600 is refused, the reverse of the sub_time case.
        expectRefused(helper, request("pb", 600L, "gold", "once"));

        // A stored pb row, reopened as a request, must read back with no threshold and save again unchanged.
        ScoreData data = library();
        expectAccepted(helper, request("pb", -1L, "gold", "once"), data);
        Binding stored = data.bindings(ScoreData.bindingKey(GAME, SCOPE, "pb")).getFirst();

        // of rebuilds a request from a stored binding, as an editor reopening the row would.
        BindRequest reopened = BindRequest.of(GAME, SCOPE, "pb", stored);
        helper.assertTrue(reopened.threshold() == -1L,
                "a stored pb row must come back as having no threshold, got " + reopened.threshold());
        // Applying that request again to the same data must return null.
        helper.assertTrue(reopened.apply(data) == null, "an unedited pb row must survive a re-save");
        helper.succeed();
    }

    @GameTest(template = "empty", batch = UligamesTests.BATCH)
    public static void refusesLimitedWithNoDailyMax(GameTestHelper helper) {
        // A limited policy with a zero maximum is refused rather than read as unlimited.
        expectRefused(helper, new BindRequest(GAME, SCOPE, "pb", -1L, "gold", "limited", 0, 0));
        helper.succeed();
    }

    @GameTest(template = "empty", batch = UligamesTests.BATCH)
    public static void unbindingOneRewardLeavesTheRestOfTheLadder(GameTestHelper helper) {
        ScoreData data = library();
        // Gold at 600 and silver at 900 under one key form a two-rule ladder.
        expectAccepted(helper, request("sub_time", 600L, "gold", "repeat"), data);
        expectAccepted(helper, request("sub_time", 900L, "silver", "repeat"), data);
        String key = ScoreData.bindingKey(GAME, SCOPE, "sub_time");

        helper.assertTrue(data.unbind(key, "gold"), "gold should have been removed");
        // unbind returns false when the reward is not bound under the key.
        helper.assertTrue(!data.unbind(key, "gold"), "removing gold twice should report nothing");

        List<Binding> left = data.bindings(key);
        helper.assertTrue(left.size() == 1, "silver should remain, found " + left.size());
        helper.assertTrue(left.getFirst().rewardId().equals("silver"),
                "the survivor should be silver, found " + left.getFirst().rewardId());

        helper.assertTrue(data.unbind(key, "silver"), "silver should have been removed");
        // Once the last reward is removed, bindings returns an empty list for the key.
        helper.assertTrue(data.bindings(key).isEmpty(), "the emptied key should be gone");
        helper.succeed();
    }

    private static ScoreData library() {
        ScoreData data = new ScoreData();
        // The number and the item list are stored as given; only the ids gold and silver matter to
        // the requests here.
        data.putReward(new Reward("gold", 100, List.of(new ItemStack(Items.GOLD_INGOT))));
        data.putReward(new Reward("silver", 50, List.of(new ItemStack(Items.IRON_INGOT))));
        return data;
    }

    private static BindRequest request(String trigger, long threshold, String reward, String policy) {
        return new BindRequest(GAME, SCOPE, trigger, threshold, reward, policy, 0, 0);
    }

    private static void expectAccepted(GameTestHelper helper, BindRequest request, ScoreData data) {
        Component refusal = request.apply(data);
        helper.assertTrue(refusal == null,
                "should have been accepted, refused with: " + (refusal == null ? "" : refusal.getString()));
    }

    private static void expectRefused(GameTestHelper helper, BindRequest request) {
        // A fresh library each time, so the emptiness check sees only this request's effect.
        ScoreData data = library();
        helper.assertTrue(request.apply(data) != null, "should have been refused: " + request);
        // Reads the bindings field itself, covering every key rather than the one the request
        // would have written.
        helper.assertTrue(data.bindings.isEmpty(), "a refused bind must write nothing");
    }
}
