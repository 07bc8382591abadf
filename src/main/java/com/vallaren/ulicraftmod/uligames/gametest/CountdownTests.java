package com.vallaren.ulicraftmod.uligames.gametest;

import com.vallaren.ulicraftmod.uligames.Countdown;

import io.netty.channel.embedded.EmbeddedChannel;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * What the countdown sends, run synchronously ({@link Countdown#tick} called in-process).
 */
@GameTestHolder("ulicraftmod")
@PrefixGameTestTemplate(false)
public class CountdownTests {

	/** Ticks per second. */
	private static final int SECOND = 20;

	/**
	 * Five numerals and the word, and then nothing - not a sixth, not a hold on the last one.
	 */
	@GameTest(template = "empty", batch = UligamesTests.BATCH)
	public static void fiveNumeralsThenGoAndThenItIsGone(GameTestHelper helper) {
		UligamesTests.withPlayer(helper, (player, channel) -> {
			// A fresh object per test, so this countdown's key cannot clash with one started
			// elsewhere.
			var key = new Object();

			// 5 * SECOND is 100 ticks.
			boolean leftRunning = run(helper, key, 5 * SECOND, List.of(player));

			helper.assertValueEqual(titles(channel), 6, "5, 4, 3, 2, 1 and GO");
			// run returns whether cancel found the countdown still registered. false means it
			// removed itself on finishing.
			helper.assertFalse(leftRunning,
					"a finished countdown must take itself off the list, not wait to be collected");
		});
		helper.succeed();
	}

	/**
	 * A fill window drawn out more than anyone would draw it still only shows the last five seconds.
	 */
	@GameTest(template = "empty", batch = UligamesTests.BATCH)
	public static void aLongFillWindowStillOnlyCountsTheLastFewSeconds(GameTestHelper helper) {
		UligamesTests.withPlayer(helper, (player, channel) -> {
			// 30 * SECOND is 600 ticks, yet only the final five numerals and GO are titled.
			run(helper, new Object(), 30 * SECOND, List.of(player));

			helper.assertValueEqual(titles(channel), 6, "still five numerals and a GO, however long the window was");
		});
		helper.succeed();
	}

	/** Zero is legal and must still say GO. */
	@GameTest(template = "empty", batch = UligamesTests.BATCH)
	public static void zeroTicksEmitsOnlyGo(GameTestHelper helper) {
		UligamesTests.withPlayer(helper, (player, channel) -> {
			var key = new Object();

			// With zero ticks the loop runs once, at start, and GO must be sent on that single
			// tick.
			boolean leftRunning = run(helper, key, 0, List.of(player));

			helper.assertValueEqual(titles(channel), 1, "GO, and nothing to count down from");
			helper.assertFalse(leftRunning, "and it is over the same tick it started");
		});
		helper.succeed();
	}

	/**
	 * The audience is a function and is read each tick - so someone who arrives while the countdown
	 * is under way sees the bit still to come.
	 */
	@GameTest(template = "empty", batch = UligamesTests.BATCH)
	public static void aPlayerWhoJoinsMidCountdownSeesTheRestOfIt(GameTestHelper helper) {
		UligamesTests.withPlayer(helper, (early, earlyChannel) -> UligamesTests.withPlayer(helper, (late, lateChannel) -> {
			// A mutable list behind the supplier, so adding to it changes who the next tick
			// reaches.
			var audience = new ArrayList<ServerPlayer>(List.of(early));
			var key = new Object();
			long start = helper.getLevel().getGameTime();

			Countdown.start(key, helper.getLevel(), 5 * SECOND, Countdown.Style.CLASSIC, () -> audience);

			// The bound is inclusive, so ticks start through start + 100 run. That is 101 calls,
			// the last one carrying GO.
			for (long now = start; now <= start + 5 * SECOND; now++) {
				// Two seconds in, someone joins.
				if (now == start + 2 * SECOND) {
					audience.add(late);
				}
				Countdown.tick(now);
			}

			helper.assertValueEqual(titles(earlyChannel), 6, "the whole countdown");
			helper.assertValueEqual(titles(lateChannel), 4, "3, 2, 1 and GO - everything still to come when they joined");
		}));
		helper.succeed();
	}

	/**
	 * Cancelling stops the countdown and GO is never said.
	 */
	@GameTest(template = "empty", batch = UligamesTests.BATCH)
	public static void cancellingStopsItDeadAndGoNeverArrives(GameTestHelper helper) {
		UligamesTests.withPlayer(helper, (player, channel) -> {
			var key = new Object();
			long start = helper.getLevel().getGameTime();

			Countdown.start(key, helper.getLevel(), 5 * SECOND, Countdown.Style.CLASSIC, () -> List.of(player));

			// 5 and 4 have been said.
			for (long now = start; now < start + 2 * SECOND; now++) {
				Countdown.tick(now);
			}
			helper.assertValueEqual(titles(channel), 2, "5 and 4 before the abort");

			helper.assertTrue(Countdown.cancel(key), "there was one to cancel");

			// This runs to start + 120, past the tick where GO would have fallen, so a leftover
			// emission would show up.
			for (long now = start + 2 * SECOND; now <= start + 6 * SECOND; now++) {
				Countdown.tick(now);
			}
			helper.assertValueEqual(titles(channel), 2, "and not one title after it");
			helper.assertFalse(Countdown.cancel(key), "cancelling twice is a no-op, not an error");
		});
		helper.succeed();
	}

	// ===========================================================================================
	//  Helpers
	// ===========================================================================================

	/** Drives one to completion and tidies up - {@link Countdown#cancel} on a finished key is a no-op;
	 *  true when it was still running, so that cancel had something to do. */
	private static boolean run(GameTestHelper helper, Object key, int ticks, List<ServerPlayer> audience) {
		// Ticks are driven with explicit times from the current game time, so the result does not
		// depend on the server ticking.
		long start = helper.getLevel().getGameTime();
		Countdown.start(key, helper.getLevel(), ticks, Countdown.Style.CLASSIC, () -> audience);

		for (long now = start; now <= start + ticks; now++) {
			Countdown.tick(now);
		}
		// cancel doubles as the check here and as cleanup, so nothing is left registered after the
		// test.
		return Countdown.cancel(key);
	}

	/** The title packets sent on the channel so far. */
	private static int titles(EmbeddedChannel channel) {
		// The count is cumulative on the channel and covers only title text, not subtitle or
		// animation packets.
		return (int) UligamesTests.sent(channel, ClientboundSetTitleTextPacket.class);
	}
}
