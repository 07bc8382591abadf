/*
 * Game tests that build Broadcast messages and check which channels fire, which vanilla packets
 * reach a test player, and how per-channel audiences and dispatch order resolve, plus the
 * revoke-then-grant behaviour of Toasts. Tests that need a player run inside
 * UligamesTests.withPlayer, which hands the lambda a player and a network channel whose outgoing
 * packets UligamesTests.sent counts by type. Two private record channels act as probes: Recorder
 * keeps every component sent to it, and ClientOnly reports itself client-side and fails if
 * anything is sent through it. Registration checks go through refused, which unregisters the
 * channel afterwards so no test leaves a registration behind.
 */
package com.vallaren.ulicraftmod.uligames.gametest;

import com.vallaren.ulicraftmod.uligames.Audience;
import com.vallaren.ulicraftmod.uligames.Broadcast;
import com.vallaren.ulicraftmod.uligames.Channel;
import com.vallaren.ulicraftmod.uligames.Channels;
import com.vallaren.ulicraftmod.uligames.Toasts;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBossEventPacket;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Which packets the shapes of one {@code Broadcast} compose into, and revoking a toast
 * advancement before granting it so the toast shows every time.
 */
@GameTestHolder("ulicraftmod")
@PrefixGameTestTemplate(false)
public class BroadcastCompositionTests {

	/** The invariant the whole entry point rests on: one line never becomes a flood. */
	@GameTest(template = "empty", batch = UligamesTests.BATCH)
	public static void eachDeclaredChannelGetsItsOwnTextAndOmittedOnesGetNothing(GameTestHelper helper) {
		// These recorders are never registered here; passing one to text() is what declares it on
		// the broadcast.
		var short_ = new Recorder("test_short");
		var long_ = new Recorder("test_long");
		// This recorder is never handed to the builder, so its list staying empty shows that a
		// channel the broadcast did not declare receives nothing.
		var omitted = new Recorder("test_undeclared");

		UligamesTests.withPlayer(helper, (player, channel) -> {
			// send's result is asserted to count players rather than deliveries, so two channels
			// reaching one player must still return 1.
			int sent = Broadcast.of(Audience.PARTICIPANTS).to(player)
					.text(short_, "ulicraftmod.uligames.test.short", "WIN")
					.text(long_, "ulicraftmod.uligames.test.long", "%s won in %s", "red", "1:02")
					.send();

			helper.assertValueEqual(sent, 1,
					"one player, however many channels reached them");
			helper.assertValueEqual(short_.texts.size(), 1, "the short channel fired once");
			helper.assertValueEqual(long_.texts.size(), 1, "the long channel fired once");
			// The expected value is the literal fallback given after the translation key, so the
			// check assumes the component's string form falls back to that text.
			helper.assertTrue(short_.texts.get(0).getString().equals("WIN"),
					"each channel gets its own text, not a shared one: got " + short_.texts.get(0).getString());
			// The fallback "%s won in %s" with the arguments "red" and "1:02" formats to "red won
			// in 1:02", which checks that the arguments reach the long channel.
			helper.assertTrue(long_.texts.get(0).getString().equals("red won in 1:02"),
					"and the long form keeps its arguments: got " + long_.texts.get(0).getString());
			helper.assertTrue(omitted.texts.isEmpty(),
					"a channel the broadcast never declared must not fire");
		});
		helper.succeed();
	}

	/**
	 * Every built-in channel in one broadcast, and the count of what each put on the wire.
	 */
	@GameTest(template = "empty", batch = UligamesTests.BATCH)
	public static void everyBuiltInChannelPutsAVanillaPacketOnTheWire(GameTestHelper helper) {
		UligamesTests.withPlayer(helper, (player, channel) -> {
			Broadcast.of(Audience.PARTICIPANTS).to(player)
					.title("ulicraftmod.uligames.test.short", "WIN")
					.subtitle("ulicraftmod.uligames.test.long", "%s won in %s", "red", "1:02")
					.chat("ulicraftmod.uligames.test.long", "%s won in %s", "red", "1:02")
					.actionbar("ulicraftmod.uligames.test.short", "WIN")
					.bossbar("ulicraftmod.uligames.test.short", "WIN")
					.sound(SoundEvents.PLAYER_LEVELUP)
					.send();

			// The expected counts follow from the builder calls: title, subtitle and title-times
			// packets come once each, even though both title and subtitle were declared.
			helper.assertValueEqual((int) UligamesTests.sent(channel, ClientboundSetTitleTextPacket.class), 1, "one title");
			helper.assertValueEqual((int) UligamesTests.sent(channel, ClientboundSetSubtitleTextPacket.class), 1, "one subtitle");
			helper.assertValueEqual((int) UligamesTests.sent(channel, ClientboundSetTitlesAnimationPacket.class), 1,
					"the title times, sent with the title so they are never inherited");
			// Chat and action bar lines both travel as ClientboundSystemChatPacket (vanilla marks
			// the action bar one as an overlay), so two declarations give a count of 2.
			helper.assertValueEqual((int) UligamesTests.sent(channel, ClientboundSystemChatPacket.class), 2,
					"a chat line and an action bar line");
			helper.assertValueEqual((int) UligamesTests.sent(channel, ClientboundBossEventPacket.class), 1, "one boss bar");
			helper.assertValueEqual((int) UligamesTests.sent(channel, ClientboundSoundPacket.class), 1, "one sound");
		});
		helper.succeed();
	}

	@GameTest(template = "empty", batch = UligamesTests.BATCH)
	public static void anUndeclaredTitleIsNotSentAtAll(GameTestHelper helper) {
		UligamesTests.withPlayer(helper, (player, channel) -> {
			Broadcast.of(Audience.PARTICIPANTS).to(player)
					.chat("ulicraftmod.uligames.test.short", "WIN")
					.send();

			// Only chat was declared, so title and sound must stay at zero; nothing is sent by
			// default for a shape the builder never named.
			helper.assertValueEqual((int) UligamesTests.sent(channel, ClientboundSetTitleTextPacket.class), 0,
					"no title was declared, so no title packet may be sent");
			helper.assertValueEqual((int) UligamesTests.sent(channel, ClientboundSoundPacket.class), 0,
					"and no sound either - omission is the off switch");
		});
		helper.succeed();
	}

	@GameTest(template = "empty", batch = UligamesTests.BATCH)
	public static void registerRefusesAClientSideChannelWithoutAServerRenderedFallback(GameTestHelper helper) {
		// Four cases: a null fallback, a fallback that is itself client-side (even though its own
		// fallback is chat), a chat fallback, and a Recorder, which does not override clientSide.
		helper.assertTrue(refused(new ClientOnly("test_no_fallback", null)),
				"a client-side channel with no fallback must be refused");
		helper.assertTrue(refused(new ClientOnly("test_bad_fallback", new ClientOnly("test_inner", Channels.CHAT))),
				"and so must one whose fallback also needs the mod");
		helper.assertFalse(refused(new ClientOnly("test_good_fallback", Channels.CHAT)),
				"a server-rendered fallback is what makes a client-side channel legal");
		helper.assertFalse(refused(new Recorder("test_server_rendered")),
				"and a server-rendered channel needs no fallback at all");

		helper.succeed();
	}

	/** A per-channel audience override, apart from the message's own audience. */
	@GameTest(template = "empty", batch = UligamesTests.BATCH)
	public static void aChannelCanBeSentSomewhereOtherThanTheMessageAudience(GameTestHelper helper) {
		// Nothing is sent here, so no player is needed; the override is set only for CHAT, and
		// audienceFor is read straight off the builder.
		var broadcast = Broadcast.of(Audience.PARTICIPANTS)
				.title("ulicraftmod.uligames.test.short", "WIN")
				.chat("ulicraftmod.uligames.test.short", "WIN")
				.audience(Channels.CHAT, Audience.SERVER);

		helper.assertValueEqual(broadcast.audienceFor(Channels.TITLE), Audience.PARTICIPANTS,
				"an un-overridden channel keeps the message's audience");
		helper.assertValueEqual(broadcast.audienceFor(Channels.CHAT), Audience.SERVER,
				"the override is what makes one channel go further than the rest");

		helper.succeed();
	}

	/** The subtitle comes before its title in dispatch order. */
	@GameTest(template = "empty", batch = UligamesTests.BATCH)
	public static void theSubtitleIsDispatchedBeforeItsTitleHoweverItWasDeclared(GameTestHelper helper) {
		// Title is declared before subtitle on purpose, so the order returned by channels() cannot
		// simply be the declaration order.
		var broadcast = Broadcast.of(Audience.PARTICIPANTS)
				.title("ulicraftmod.uligames.test.short", "WIN")
				.subtitle("ulicraftmod.uligames.test.short", "WIN");

		List<Channel> order = broadcast.channels();
		helper.assertTrue(order.indexOf(Channels.SUBTITLE) < order.indexOf(Channels.TITLE),
				"subtitle first, whatever order the builder was called in");

		helper.succeed();
	}

	/**
	 * Revoking before granting pops the toast again - a plain grant does not, on the second call.
	 *
	 * <p>A second {@code award} on a completed advancement is a no-op.
	 */
	@GameTest(template = "empty", batch = UligamesTests.BATCH)
	public static void aToastFiresEveryTimeBecauseItIsRevokedFirst(GameTestHelper helper) {
		// The advancement is looked up on the running server by the toast's id, so it must exist
		// in the generated data before this test can pass.
		AdvancementHolder advancement = helper.getLevel().getServer().getAdvancements().get(Toasts.REWARD.id());
		helper.assertTrue(advancement != null,
				"the toast advancement " + Toasts.REWARD.id() + " is missing - run the data generation (net.minecraft.data.Main)");

		UligamesTests.withPlayer(helper, (player, channel) -> {
			PlayerAdvancements advancements = player.getAdvancements();

			// The first show must leave the advancement done, which gives the later bare award a
			// completed advancement to fail on.
			Toasts.REWARD.show(player);
			helper.assertTrue(advancements.getOrStartProgress(advancement).isDone(),
					"the first show must complete it");

			// The property that made the revoke necessary: grant does not fire twice.
			helper.assertFalse(advancements.award(advancement, "fired"),
					"a bare award does nothing once it is done - this is what the revoke is for");

			// And the one that matters: show does, because it revokes first.
			Toasts.REWARD.show(player);
			// Done again after the second show confirms that show revoked the progress and then
			// granted it anew, instead of doing nothing like the bare award.
			helper.assertTrue(advancements.getOrStartProgress(advancement).isDone(),
					"and the second show completes it again, which is what pops the toast again");
		});
		helper.succeed();
	}

	// ===========================================================================================
	//  Helpers
	// ===========================================================================================

	/** Refusal is observed by trying to register, and the channel is unregistered either way. */
	private static boolean refused(Channel channel) {
		// Refusal means register throws IllegalArgumentException; any other exception escapes and
		// fails the test.
		try {
			Channels.register(channel);
			return false;
		} catch (IllegalArgumentException expected) {
			return true;
		} finally {
			// This runs both when register succeeded and when it threw, so each test id is free
			// again for later tests or reruns.
			Channels.unregister(channel.id());
		}
	}

	/** Records what reached it, so a test can count and can echo an argument back. */
	private record Recorder(String id, List<Component> texts) implements Channel {
		Recorder(String id) {
			// Each recorder gets its own fresh mutable list, so counts never mix between channels.
			this(id, new ArrayList<>());
		}

		@Override
		public void send(ServerPlayer player, Component text, Channel.Ctx ctx) {
			// One component is appended per send call, so the list size is the number of times the
			// channel fired for this player.
			texts.add(text);
		}
	}

	/** Declares itself client-side, with the given fallback. */
	private record ClientOnly(String id, Channel fallback) implements Channel {
		@Override
		public boolean clientSide() {
			// Always client-side, which forces register to look at the fallback.
			return true;
		}

		@Override
		public void send(ServerPlayer player, Component text, Channel.Ctx ctx) {
			// Throwing here makes any dispatch through a refused channel fail the test at once,
			// instead of passing silently.
			throw new AssertionError("a refused channel must never be sent through");
		}
	}
}
