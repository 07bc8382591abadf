/*
 * Game tests for the uligames announce, say and countdown paths. Most tests run inside
 * UligamesTests.withPlayer, which hands over a player and an EmbeddedChannel, and then count the
 * outbound packets of one type on that channel. Invites and Countdown hold static state, so tests
 * that touch them clear it before and after. That keeps leftovers from reaching other tests in the
 * batch. Countdown tests go through runCountdown, which starts a countdown under the MANUAL key,
 * ticks it by hand and returns only the titles it produced. The parse test feeds command strings
 * to the server's live dispatcher.
 */
package com.vallaren.ulicraftmod.uligames.gametest;

import com.vallaren.ulicraftmod.parkour.Course;
import com.vallaren.ulicraftmod.uligames.Channel;
import com.vallaren.ulicraftmod.uligames.Channels;
import com.vallaren.ulicraftmod.uligames.Countdown;
import com.vallaren.ulicraftmod.uligames.Invites;
import com.vallaren.ulicraftmod.uligames.Toasts;
import com.vallaren.ulicraftmod.uligames.UligamesCommands;

import io.netty.channel.embedded.EmbeddedChannel;

import java.util.List;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.jetbrains.annotations.Nullable;

@GameTestHolder("ulicraftmod")
@PrefixGameTestTemplate(false)
public class AnnounceSayTests {

    /**
     * Used both as the Course id in course() and as the scope passed to announceOpenTo; the [
     * TIMES ] click is expected to end with this same name.
     */
    private static final String COURSE = "uligames_test_tower";
    /**
     * The single key that runCountdown and the replace/cancel test register under, so a second
     * start replaces the running countdown instead of adding one.
     */
    private static final String MANUAL = "ulicraftmod:manual_countdown";

    @GameTest(template = "empty", batch = UligamesTests.BATCH)
    public static void aCourseAnnouncementFiresWithNoQueueAndLeavesNothingToAccept(GameTestHelper helper) {
        // Clears invite state first, so the pending and live checks below see only what this
        // announcement leaves behind.
        Invites.clear();
        UligamesTests.withPlayer(helper, (player, channel) -> {
            // announceOpenTo returns whether the line was actually sent; with invites cleared
            // nothing earlier can suppress it.
            helper.assertTrue(announceCourse(helper, player),
                    "an open course is worth saying, and there are no counts to compare");
            // chats counts every system chat packet, overlay or not, so this also proves no
            // action-bar copy went out.
            helper.assertValueEqual(chats(channel), 1, "one chat line");

            // Opening a course answers no join request, so it must not leave an invite behind.
            helper.assertTrue(Invites.pending(player.getUUID()) == null,
                    "there is no join to answer, so there must be no invite left to answer it with");
            helper.assertTrue(Invites.live(player) == null, "and the play screen therefore has no invite row to draw");
        });
        // Cleared again so state from this announcement does not reach later tests in the batch.
        Invites.clear();
        helper.succeed();
    }

    @GameTest(template = "empty", batch = UligamesTests.BATCH)
    public static void theCooldownAppliesToACourseAnnouncementToo(GameTestHelper helper) {
        // Starts from cleared invites so the first announcement is not held back by an earlier
        // test.
        Invites.clear();
        UligamesTests.withPlayer(helper, (player, channel) -> {
            helper.assertTrue(announceCourse(helper, player), "the first one is news");
            helper.assertFalse(announceCourse(helper, player),
                    "and the second inside the window is exactly what must not happen");
            helper.assertValueEqual(chats(channel), 1, "still one chat line");
        });
        Invites.clear();
        helper.succeed();
    }

    @GameTest(template = "empty", batch = UligamesTests.BATCH)
    public static void theTimesButtonRunsACommandEveryPlayerMayRun(GameTestHelper helper) {
        var server = helper.getLevel().getServer();
        // The line is built from a fresh Course; only its click event is checked here.
        Component line = UligamesCommands.courseLine(helper.getLevel(), course());

        // clickEvent searches the component depth-first, so if the line held several clicks this
        // checks the first one found.
        var click = clickEvent(line);
        helper.assertTrue(click != null, "the [ TIMES ] component must carry a click event");
        helper.assertValueEqual(click.getAction(), ClickEvent.Action.RUN_COMMAND,
                "run_command, so one click shows the times on any client");
        // Expected value is the leaderboard command followed by COURSE.
        helper.assertTrue("/parkour leaderboard uligames_test_tower".equals(click.getValue()),
                "and it runs the leaderboard command: got " + click.getValue());

        // Permission level 0: the [ TIMES ] button has to work for every player.
        var anyone = server.createCommandSourceStack().withPermission(0);
        // Read from the live dispatcher, so the check reflects the requirement actually registered
        // for /parkour.
        var parkour = server.getCommands().getDispatcher().getRoot().getChild("parkour");
        helper.assertTrue(parkour != null && parkour.canUse(anyone), "/parkour is open to everyone");
        // A failed assertTrue throws, so a null parkour node stops the test at the line above
        // before this call is reached.
        helper.assertTrue(parkour.getChild("leaderboard").canUse(anyone),
                "and so is its leaderboard subcommand - gating it would break every [ TIMES ] button");
        helper.succeed();
    }

    @GameTest(template = "empty", batch = UligamesTests.BATCH)
    public static void freeExcludesAMutedPlayerWhileAnExplicitSelectorDoesNot(GameTestHelper helper) {
        UligamesTests.withPlayer(helper, (player, channel) -> {
            try {
                // wants is the opt-out check that free audiences and invites share.
                helper.assertTrue(Invites.wants(player), "free reaches a player who has not opted out");

                // This changes the player's own setting; the finally block restores it so later
                // tests see the default.
                Invites.setNotify(player, false);
                helper.assertFalse(Invites.wants(player), "and muting takes them out of it - the same filter the invites use");
                // audience resolves the free target from the server's players, and it must agree
                // with wants.
                helper.assertFalse(Invites.audience(player.getServer()).contains(player),
                        "so the resolved free audience does not contain them");

                // An explicit selector is somebody choosing to say something to this player, which is not an
                // invite and does not consult the opt-out.
                say(helper, player, Channels.CHAT, "named anyway");
                // The player is passed to sayTo as an explicit list, so the opt-out is not
                // consulted and exactly one chat packet arrives.
                helper.assertValueEqual(chats(channel), 1,
                        "but an admin naming them is not an invite, and must still reach them");
            } finally {
                Invites.setNotify(player, true);
            }
        });
        helper.succeed();
    }

    @GameTest(template = "empty", batch = UligamesTests.BATCH)
    public static void eachSayChannelRendersThroughItsOwnChannel(GameTestHelper helper) {
        UligamesTests.withPlayer(helper, (player, channel) -> {
            say(helper, player, Channels.CHAT, "in the chat");
            // overlays(false) counts only ordinary chat packets, overlays(true) only action-bar
            // ones.
            helper.assertValueEqual(overlays(channel, false), 1, "one chat line");
            helper.assertValueEqual(overlays(channel, true), 0, "and nothing above the hotbar");

            say(helper, player, Channels.ACTIONBAR, "above the hotbar");
            helper.assertValueEqual(overlays(channel, true), 1,
                    "the action bar is the same packet with the overlay flag set");
            helper.assertValueEqual(overlays(channel, false), 1, "and it added no second chat line");

            UligamesCommands.sayTo(player.getServer(), List.of(player), Channels.TITLE,
                    Component.literal("ROUND 2"), Component.literal("starting now"), null).send();
            // A title with a subtitle yields one packet of each type.
            helper.assertValueEqual((int) UligamesTests.sent(channel, ClientboundSetTitleTextPacket.class), 1, "one title");
            helper.assertValueEqual((int) UligamesTests.sent(channel, ClientboundSetSubtitleTextPacket.class), 1,
                    "and the optional subtitle beside it");
        });
        helper.succeed();
    }

    @GameTest(template = "empty", batch = UligamesTests.BATCH)
    public static void aToastSaysItsAdvancementsWordsAndNoTextOfItsOwn(GameTestHelper helper) {
        // byName maps the command's argument to a Toasts constant and returns null for a name it
        // does not know.
        helper.assertValueEqual(Toasts.byName("new_record"), Toasts.NEW_RECORD,
                "the argument names one of the four that exist");
        helper.assertTrue(Toasts.byName("no_such_toast") == null,
                "and anything else is refused rather than datagenned on the spot");

        UligamesTests.withPlayer(helper, (player, channel) -> {
            // Empty text and a null subtitle: only the toast carries anything.
            var broadcast = UligamesCommands.sayTo(player.getServer(), List.of(player), Channels.TOAST,
                    Component.empty(), null, Toasts.NEW_RECORD);
            broadcast.send();

            helper.assertValueEqual(broadcast.toast(), Toasts.NEW_RECORD, "the toast is declared");
            // declares reports which channels the broadcast carries; a toast must not also declare
            // chat.
            helper.assertFalse(broadcast.declares(Channels.CHAT), "and nothing else is - a toast is not also a chat line");
            helper.assertValueEqual(chats(channel), 0, "so no text packet left the server");
        });
        helper.succeed();
    }

    @GameTest(template = "empty", batch = UligamesTests.BATCH)
    public static void aManualCountdownEmitsItsNumeralsAndTheWordItWasGiven(GameTestHelper helper) {
        // Clears any countdown a previous test left registered, so only this one ticks.
        Countdown.clear();
        UligamesTests.withPlayer(helper, (player, channel) -> {
            // saying swaps in the final word: 3 seconds yields the titles 3, 2, 1 and then FIGHT!.
            var titles = runCountdown(helper, channel, player, 3, Countdown.Style.CLASSIC.saying(Component.literal("FIGHT!")));

            helper.assertValueEqual(titles.size(), 4, "3, 2, 1 and the word");
            // Index 3 is the fourth title, the word after the three numerals.
            helper.assertTrue("FIGHT!".equals(titles.get(3).getString()),
                    "the last title is the admin's own word: got " + titles.get(3).getString());
            helper.assertTrue("3".equals(titles.get(0).getString()),
                    "and the numerals are untouched: got " + titles.get(0).getString());
        });
        Countdown.clear();
        helper.succeed();
    }

    @GameTest(template = "empty", batch = UligamesTests.BATCH)
    public static void aManualCountdownShowsEverySecondNotJustTheLastFive(GameTestHelper helper) {
        Countdown.clear();
        UligamesTests.withPlayer(helper, (player, channel) -> {
            // Plain `Style.CLASSIC` renders only 5..1; the manual style counts every second.
            var titles = runCountdown(helper, channel, player, 12, Countdown.Style.CLASSIC.counting(12));

            helper.assertValueEqual(titles.size(), 13, "12 down to 1, and the word");
            helper.assertTrue("12".equals(titles.get(0).getString()),
                    "it starts at 12, not 5: got " + titles.get(0).getString());
            helper.assertTrue("1".equals(titles.get(11).getString()),
                    "and still reaches 1: got " + titles.get(11).getString());
        });
        Countdown.clear();
        helper.succeed();
    }

    @GameTest(template = "empty", batch = UligamesTests.BATCH)
    public static void aQueueCountdownStillOnlyShowsTheLastFive(GameTestHelper helper) {
        Countdown.clear();
        UligamesTests.withPlayer(helper, (player, channel) -> {
            // The queue's own style must still show only the last five seconds.
            var titles = runCountdown(helper, channel, player, 12, Countdown.Style.CLASSIC);

            helper.assertValueEqual(titles.size(), 6, "5, 4, 3, 2, 1 and the word");
            helper.assertTrue("5".equals(titles.get(0).getString()),
                    "the first thing said is 5: got " + titles.get(0).getString());
        });
        Countdown.clear();
        helper.succeed();
    }

    @GameTest(template = "empty", batch = UligamesTests.BATCH)
    public static void withNoWordItStillSaysGo(GameTestHelper helper) {
        Countdown.clear();
        UligamesTests.withPlayer(helper, (player, channel) -> {
            // With one second and no word, the last title is the default GO!.
            var titles = runCountdown(helper, channel, player, 1, Countdown.Style.CLASSIC);
            helper.assertTrue("GO!".equals(titles.get(titles.size() - 1).getString()),
                    "got " + titles.get(titles.size() - 1).getString());
        });
        Countdown.clear();
        helper.succeed();
    }

    @GameTest(template = "empty", batch = UligamesTests.BATCH)
    public static void aSecondLaunchReplacesTheFirstAndCancelStopsIt(GameTestHelper helper) {
        Countdown.clear();
        UligamesTests.withPlayer(helper, (player, channel) -> {
            // Neither countdown is ticked here, so both would still be running if the second had
            // stacked instead of replacing.
            Countdown.start(MANUAL, helper.getLevel(), Countdown.seconds(60), Countdown.Style.CLASSIC, () -> List.of(player));
            Countdown.start(MANUAL, helper.getLevel(), Countdown.seconds(60), Countdown.Style.CLASSIC, () -> List.of(player));

            // active counts registered countdowns; two starts under one key leave 1.
            helper.assertValueEqual(Countdown.active(), 1, "the key is the whole registry - a second launch replaces, never stacks");

            // cancel returns true only when it removed a countdown under the key.
            helper.assertTrue(Countdown.cancel(MANUAL), "and cancel finds it without an argument");
            helper.assertValueEqual(Countdown.active(), 0, "leaving nothing counting into the void");
            helper.assertFalse(Countdown.cancel(MANUAL), "a second cancel has nothing to stop, which is what the command reports");
        });
        Countdown.clear();
        helper.succeed();
    }

    @GameTest(template = "empty", batch = UligamesTests.BATCH)
    public static void everySayAndCountdownFormParses(GameTestHelper helper) {
        // Parsed against the real dispatcher rather than assumed.
        for (String command : List.of(
                "uligames say @a chat the arena opens in five minutes",
                "uligames say free chat the arena opens in five minutes",
                "uligames say @a[distance=..50] actionbar stand back",
                "uligames say free title \"ROUND 2\" starting now",
                "uligames say free title GO",
                "uligames say @a toast new_record",
                "uligames countdown free 3",
                "uligames countdown @a 10 FIGHT!",
                "uligames countdown cancel")) {
            assertParses(helper, command);
        }
        helper.succeed();
    }

    private static void assertParses(GameTestHelper helper, String command) {
        var server = helper.getLevel().getServer();
        // Parses without executing, using the server's own command source.
        var parse = server.getCommands().getDispatcher().parse(command, server.createCommandSourceStack());
        // The exceptions map holds the errors from nodes that failed to match.
        helper.assertTrue(parse.getExceptions().isEmpty(),
                "'" + command + "' did not parse: " + parse.getExceptions().values());
        // If the reader can still read, some trailing text matched no argument, so the full
        // command would not run.
        helper.assertFalse(parse.getReader().canRead(),
                "'" + command + "' left '" + parse.getReader().getRemaining() + "' unparsed");
    }

    /**
     * The title texts sent by one countdown, in the order they left the server.
     */
    private static List<Component> runCountdown(GameTestHelper helper, EmbeddedChannel channel, ServerPlayer player, int seconds, Countdown.Style style) {
        int before = (int) UligamesTests.sent(channel, ClientboundSetTitleTextPacket.class);
        // Countdown works in ticks, so the seconds are converted once and used for both the start
        // and the loop bound.
        int ticks = Countdown.seconds(seconds);

        long start = helper.getLevel().getGameTime();
        Countdown.start(MANUAL, helper.getLevel(), ticks, style, () -> List.of(player));
        // Ticked by hand from the level's current game time through the whole countdown.
        for (long now = start; now <= start + ticks; now++) Countdown.tick(now);
        // Removes the entry in case the run left it registered; the boolean result is not needed
        // here.
        Countdown.cancel(MANUAL);

        // Filtering happens before the skip, so before counts the same kind of packet that the
        // skip drops.
        return channel.outboundMessages().stream()
                .filter(ClientboundSetTitleTextPacket.class::isInstance)
                .map(packet -> ((ClientboundSetTitleTextPacket) packet).text())
                .skip(before)
                .toList();
    }

    /**
     * A minimal course: a start box at the origin, one checkpoint at x 5 and a finish at x 10.
     */
    private static Course course() {
        var course = new Course(COURSE);
        course.start = new AABB(0, 0, 0, 1, 1, 1);
        course.finish = new AABB(10, 0, 0, 11, 1, 1);
        course.checkpoints.add(new AABB(5, 0, 0, 6, 1, 1));
        return course;
    }

    private static boolean announceCourse(GameTestHelper helper, ServerPlayer player) {
        var level = helper.getLevel();
        // The game id "parkour" matches the /parkour command that the line's [ TIMES ] button
        // runs.
        return Invites.announceOpenTo(level.getServer(), List.of(player), "parkour", COURSE,
                UligamesCommands.courseLine(level, course()));
    }

    private static void say(GameTestHelper helper, ServerPlayer player, Channel channel, String text) {
        UligamesCommands.sayTo(player.getServer(), List.of(player), channel, Component.literal(text), null, null).send();
    }

    private static int chats(EmbeddedChannel channel) {
        return (int) UligamesTests.sent(channel, ClientboundSystemChatPacket.class);
    }

    /**
     * The overlay flag is what separates an action-bar message from a chat line in the same packet
     * type.
     */
    private static int overlays(EmbeddedChannel channel, boolean overlay) {
        return (int) channel.outboundMessages().stream()
                .filter(ClientboundSystemChatPacket.class::isInstance)
                .map(ClientboundSystemChatPacket.class::cast)
                .filter(p -> p.overlay() == overlay)
                .count();
    }

    /** The first click event on the component or anywhere beneath it. */
    @Nullable
    private static ClickEvent clickEvent(Component component) {
        // The component's own click wins; after that come translatable arguments, then siblings,
        // each searched depth-first.
        ClickEvent own = component.getStyle().getClickEvent();
        if (own != null) return own;
        // Translatable text keeps embedded components in its arguments, not its siblings;
        // arguments that are not components are skipped.
        if (component.getContents() instanceof TranslatableContents contents) {
            for (Object arg : contents.getArgs()) {
                if (arg instanceof Component child) {
                    ClickEvent found = clickEvent(child);
                    if (found != null) return found;
                }
            }
        }
        for (Component sibling : component.getSiblings()) {
            ClickEvent found = clickEvent(sibling);
            if (found != null) return found;
        }
        // Null only when no component in the whole tree carries a click event.
        return null;
    }
}
