package com.vallaren.ulicraftmod.uligames.gametest;

import com.vallaren.ulicraftmod.pvparena.MatchManager;
import com.vallaren.ulicraftmod.uligames.Invites;
import com.vallaren.ulicraftmod.uligames.PanelPayload;
import com.vallaren.ulicraftmod.uligames.PanelScreens;

import io.netty.channel.embedded.EmbeddedChannel;

import java.util.List;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.jetbrains.annotations.Nullable;

/**
 * The invitation end to end through the real panel: a chat line that is a
 * button, offered only to those who want one, refused when its queue is gone,
 * and rate-limited.
 */
@GameTestHolder("ulicraftmod")
@PrefixGameTestTemplate(false)
public class InviteTests {

    /** A queue no arena is aiming at: the join names a scope, and the join is refused. */
    private static final String GAME = "uligames_test";
    /**
     * The scope keys the cooldown, so a second scope on the same game is a separate conversation.
     */
    private static final String SCOPE = "invite_pit";
    /**
     * Carries the leading slash that row commands lack, so rows are compared by prefixing "/". No
     * arena answers to this name, so taking the invite is refused.
     */
    private static final String JOIN_COMMAND = "/pvparena join " + GAME + "_no_such_arena";

    /** A second announce inside the cooldown says nothing. */
    @GameTest(template = "empty", batch = UligamesTests.BATCH)
    public static void aSecondAnnounceInsideTheCooldownSaysNothing(GameTestHelper helper) {
        // Invites keeps its state outside the test. A cooldown or offer left by an earlier test in
        // the batch would silence this announce, so it is cleared before and after.
        Invites.clear();
        UligamesTests.withPlayer(helper, (player, channel) -> {

            // One of two waiting leaves a gap, which is what makes the announcement worth sending.
            helper.assertTrue(announce(helper, player, 1, 2),
                    "the queue opening is worth saying");
            helper.assertValueEqual(chats(channel), 1, "one chat line");

            // Same game and scope, only one tick's worth of occupancy later, so the cooldown
            // started above still holds.
            helper.assertFalse(announce(helper, player, 2, 3),
                    "and saying it again inside the cooldown is exactly what must not happen");
            helper.assertValueEqual(chats(channel), 1, "still one chat line");

            // The cooldown is per (game, scope): another queue is a different conversation.
            helper.assertTrue(Invites.announceTo(helper.getLevel().getServer(), List.of(player),
                    GAME, "other_pit", null, JOIN_COMMAND, 1, 2),
                    "the cooldown is per scope, not per server");
        });
        Invites.clear();
        helper.succeed();
    }

    /** A queue that already has enough players starts a match: it needs no advert. */
    @GameTest(template = "empty", batch = UligamesTests.BATCH)
    public static void aQueueThatAlreadyHasEnoughPlayersIsNotAnnounced(GameTestHelper helper) {
        Invites.clear();
        // Current equals needed, two of two, so the queue is already full and no advert is due.
        UligamesTests.withPlayer(helper, (player, channel) -> helper.assertFalse(announce(helper, player, 2, 2),
                "two waiting for a two-player mode starts a match, it does not need an advert"));
        Invites.clear();
        helper.succeed();
    }

    /** The chat line carries a click that joins in one step. */
    @GameTest(template = "empty", batch = UligamesTests.BATCH)
    public static void theChatLineIsOneClickAwayFromJoining(GameTestHelper helper) {
        Invites.clear();
        UligamesTests.withPlayer(helper, (player, channel) -> {
            announce(helper, player, 1, 2);

            // Throws an AssertionError if no system-chat line was sent, so a silent announce fails
            // here rather than as a null click.
            ClickEvent click = clickEvent(firstChat(channel));
            helper.assertTrue(click != null, "the [ JOIN ] component must carry a click event");
            // RUN_COMMAND and not SUGGEST_COMMAND: suggest only fills the chat bar.
            helper.assertValueEqual(click.getAction(), ClickEvent.Action.RUN_COMMAND,
                    "run_command, so one click joins on any client - suggest_command would not");
            helper.assertTrue(JOIN_COMMAND.equals(click.getValue()),
                    "and it runs the join command the game supplied: got " + click.getValue());
        });
        Invites.clear();
        helper.succeed();
    }

    /**
     * There are two ways to accept and they must be the same way: the chat click
     * and the row on the play screen run the same join command.
     */
    @GameTest(template = "empty", batch = UligamesTests.BATCH)
    public static void theInviteRowAndTheClickRunTheSameCommand(GameTestHelper helper) {
        Invites.clear();
        UligamesTests.withPlayer(helper, (player, channel) -> {
            announce(helper, player, 1, 2);

            ClickEvent click = clickEvent(firstChat(channel));
            Invites.Pending pending = Invites.pending(player.getUUID());
            helper.assertTrue(pending != null, "announcing must leave the recipient an invite");
            helper.assertTrue(click != null && click.getValue().equals(pending.joinCommand()),
                    "the click runs the server's own join command");

            PanelPayload.Row row = inviteRow(player);
            helper.assertTrue(row != null, "and the play screen must offer that invite as a row");
            // The row's command has no leading slash and the join command has one, so the slash is
            // added before comparing.
            helper.assertTrue(("/" + row.command()).equals(pending.joinCommand()),
                    "the row runs what the click runs, or they are two implementations: got " + row.command());
        });
        Invites.clear();
        helper.succeed();
    }

    /** Opting out is honoured: an opted-out player is never in the audience. */
    @GameTest(template = "empty", batch = UligamesTests.BATCH)
    public static void anOptedOutPlayerIsNotInTheAudience(GameTestHelper helper) {
        Invites.clear();
        UligamesTests.withPlayer(helper, (player, channel) -> {
            // The finally turns notifications back on even when an assertion throws, so a later
            // test does not meet an opted-out player.
            try {
                helper.assertTrue(Invites.wants(player), "invites are on until somebody turns them off");

                Invites.setNotify(player, false);
                helper.assertFalse(Invites.wants(player), "and off means out of the audience");
                helper.assertFalse(Invites.audience(helper.getLevel().getServer()).contains(player),
                        "so the resolved audience does not contain them either");

                Invites.setNotify(player, true);
                helper.assertTrue(Invites.wants(player), "and back on again");
            } finally {
                Invites.setNotify(player, true);
            }
        });
        Invites.clear();
        helper.succeed();
    }

    /**
     * Muting how they are *told* about the next queue is not the same as muting
     * a call they have already been sent.
     */
    @GameTest(template = "empty", batch = UligamesTests.BATCH)
    public static void mutingInvitesDoesNotHideOneYouWereAlreadySent(GameTestHelper helper) {
        Invites.clear();
        UligamesTests.withPlayer(helper, (player, channel) -> {
            try {
                Invites.setNotify(player, false);
                // The offer goes straight to the player, past the announce path that skips
                // opted-out players. This is the "already sent" case.
                Invites.offer(player, live(helper, JOIN_COMMAND));

                helper.assertTrue(Invites.live(player) != null, "the opt-out silences announcements, not the screen");
                helper.assertTrue(inviteRow(player) != null, "so the play screen still offers it");
            } finally {
                Invites.setNotify(player, true);
            }
        });
        Invites.clear();
        helper.succeed();
    }

    /** And with nothing offered, no row carries a join command at all. */
    @GameTest(template = "empty", batch = UligamesTests.BATCH)
    public static void withNoPendingInviteThePlayScreenOffersNone(GameTestHelper helper) {
        Invites.clear();
        UligamesTests.withPlayer(helper, (player, channel) -> {
            helper.assertTrue(Invites.live(player) == null, "there is nothing to offer");
            helper.assertTrue(inviteRow(player) == null,
                    "so no row on the play screen may carry that join command");
            assertJoinedNothing(helper, player);
        });
        Invites.clear();
        helper.succeed();
    }

    /** An offer whose expiry has passed is neither live nor drawn as a row. */
    @GameTest(template = "empty", batch = UligamesTests.BATCH)
    public static void anExpiredInviteIsNotOffered(GameTestHelper helper) {
        Invites.clear();
        UligamesTests.withPlayer(helper, (player, channel) -> {
            // Expiry one tick before now, so the offer is already past its time when it is looked
            // up.
            Invites.offer(player, new Invites.Pending(GAME, SCOPE, JOIN_COMMAND, now(helper) - 1));

            helper.assertTrue(Invites.live(player) == null,
                    "an offer older than the cooldown names a queue that has moved on");
            helper.assertTrue(inviteRow(player) == null, "so the play screen must not draw a row for it");

            assertJoinedNothing(helper, player);
        });
        Invites.clear();
        helper.succeed();
    }

    /** Taking an invite whose queue is gone joins nothing. */
    @GameTest(template = "empty", batch = UligamesTests.BATCH)
    public static void takingAnInviteWhoseQueueIsGoneJoinsNothing(GameTestHelper helper) {
        Invites.clear();
        UligamesTests.withPlayer(helper, (player, channel) -> {
            // A live offer, so the row exists — but the command names a scope with
            // no arena behind it.
            Invites.offer(player, live(helper, "/" + "pvparena join " + GAME + "_no_such_arena"));

            PanelPayload.Row row = inviteRow(player);
            helper.assertTrue(row != null, "a live invite must be offered");
            // The row's command is run the way a click would run it, with the slash restored.
            player.server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), "/" + row.command());

            assertJoinedNothing(helper, player);
        });
        Invites.clear();
        helper.succeed();
    }

    // ── Plumbing ────────────────────────────────────────────────────────────

    /** The row on the {@code play} screen that runs the join command, if any. */
    @Nullable
    private static PanelPayload.Row inviteRow(ServerPlayer player) {
        // No extra arguments, so this is the plain play screen.
        PanelPayload screen = PanelScreens.playerScreen(player, "play", List.of());
        for (PanelPayload.Row row : screen.rows()) {
            // The first matching row wins. When nothing matches, the result is null.
            if (("/" + row.command()).equals(JOIN_COMMAND)) return row;
        }
        return null;
    }

    /** Announce to the one player, with the occupancy the test chose. */
    private static boolean announce(GameTestHelper helper, ServerPlayer player, int current, int needed) {
        MinecraftServer server = helper.getLevel().getServer();
        return Invites.announceTo(server, List.of(player),
                GAME, SCOPE, "Duel - kit: standard", JOIN_COMMAND, current, needed);
    }

    /** A live offer, stamped now, so the cooldown is still running when it is taken. */
    private static Invites.Pending live(GameTestHelper helper, String joinCommand) {
        // The expiry is set a full cooldown ahead of now, so the offer is still live when a test
        // takes it.
        return new Invites.Pending(GAME, SCOPE, joinCommand, now(helper) + Invites.cooldownTicks());
    }

    /** Now, in the clock the server keeps. */
    private static long now(GameTestHelper helper) {
        // Game time, in ticks. Offer expiries are compared against the same clock.
        return helper.getLevel().getGameTime();
    }

    /** The accept did not put the player into a queue and did not send them into a match. */
    private static void assertJoinedNothing(GameTestHelper helper, ServerPlayer player) {
        helper.assertFalse(MatchManager.isQueued(player.getUUID()),
                "a refused or delegated accept must never leave the player queued");
        helper.assertFalse(MatchManager.isInMatch(player.getUUID()), "nor in a match");
    }

    private static int chats(EmbeddedChannel channel) {
        // The packet count is narrowed to int so it can be compared with an int literal.
        return (int) UligamesTests.sent(channel, ClientboundSystemChatPacket.class);
    }

    /** The component of the first system-chat line sent on the channel. */
    private static Component firstChat(EmbeddedChannel channel) {
        return channel.outboundMessages().stream()
                .filter(ClientboundSystemChatPacket.class::isInstance)
                .map(packet -> ((ClientboundSystemChatPacket) packet).content())
                .findFirst()
                .orElseThrow(() -> new AssertionError("the invite sent no chat line"));
    }

    /** The click attached anywhere in the component, components being trees. */
    @Nullable
    private static ClickEvent clickEvent(Component component) {
        // Depth-first, and the first click found wins. The component's own style is checked, then
        // translation arguments, then siblings.
        ClickEvent own = component.getStyle().getClickEvent();
        if (own != null) return own;
        // A translated line can carry the button as one of its arguments rather than as a sibling.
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
        return null;
    }
}
