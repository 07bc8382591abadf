/*
 * Tests the uligames work that runs inside the live server loop: finished runs are queued through
 * GameEvents and applied on a later server tick, and commands run from an operator player or the
 * console. Fake players are logged in through UligamesTests.login, and the EmbeddedChannel it
 * returns captures every packet sent to them. The chat and toasts helpers read those packets back
 * as text or as counts. Each test undoes what it wrote, such as boards, rewards, bindings,
 * archives, op status and config, so the shared ScoreData stays clean for the rest of the batch.
 */
package com.vallaren.ulicraftmod.uligames.gametest;

import com.mojang.authlib.GameProfile;
import com.vallaren.ulicraftmod.block.UligamesLeaderboardBlockEntity;
import com.vallaren.ulicraftmod.infrastructure.config.MConfigs;
import com.vallaren.ulicraftmod.registrate.ModBlocks;
import com.vallaren.ulicraftmod.uligames.Dir;
import com.vallaren.ulicraftmod.uligames.GameEvent;
import com.vallaren.ulicraftmod.uligames.GameEvents;
import com.vallaren.ulicraftmod.uligames.Reward;
import com.vallaren.ulicraftmod.uligames.RunFinishEvent;
import com.vallaren.ulicraftmod.uligames.ScoreData;
import com.vallaren.ulicraftmod.uligames.Scores;

import io.netty.channel.embedded.EmbeddedChannel;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.network.protocol.game.ClientboundUpdateAdvancementsPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.neoforged.neoforge.network.connection.ConnectionType;

/**
 * The uligames jobs as the running server does them: results queued for the tick, operator commands,
 * the login that hands over what is owed, the season broadcast, the configured export folder and the
 * board block's own ticker and sneak-use.
 */
@GameTestHolder("ulicraftmod")
@PrefixGameTestTemplate(false)
public class GameLoopTests {

    /** A finished run only queues; the next server tick writes its board and career counters. */
    @GameTest(template = "empty", batch = UligamesTests.BATCH)
    public static void aQueuedRunIsRecordedOnTheNextServerTick(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        ScoreData data = ScoreData.get(level);
        UUID runner = UUID.randomUUID();
        // The run took 77 ticks, on course "loop" of the parkour game.
        GameEvents.enqueue(new RunFinishEvent(level, "parkour", "loop", new GameEvent.Actor(runner, "Looper"), 77L));
        // Enqueuing alone writes nothing, so the board does not exist yet.
        helper.assertTrue(data.board("parkour", "loop") == null, "nothing is written while the run is queued");
        UligamesTests.tick(helper, 1);
        helper.assertValueEqual(Scores.ranked(data, "parkour", "loop", "time_ticks", 1).get(0).value(), 77L,
                "the tick puts the run on its board");
        // Career counters are read here by their plain dotted key "parkour.finishes".
        helper.assertValueEqual(data.career(runner).counter("parkour.finishes"), 1L, "and counts the finish");
        UligamesTests.forget(data, "parkour", "loop", runner);
        helper.succeed();
    }

    /** {@code reward set} keeps the held items; with nothing held and no points it is refused. */
    @GameTest(template = "empty", batch = UligamesTests.BATCH)
    public static void rewardSetCapturesTheHeldItemsAndRefusesAnEmptyOne(GameTestHelper helper) {
        ScoreData data = ScoreData.get(helper.getLevel());
        UligamesTests.withPlayer(helper, (admin, channel) -> {
            // The admin is made an operator so the command is allowed, and is deopped again at the
            // end.
            admin.server.getPlayerList().op(admin.getGameProfile());
            // Slot 0 is the selected hotbar slot by default, so two iron ingots end up in the main
            // hand.
            admin.getInventory().setItem(0, new ItemStack(Items.IRON_INGOT, 2));
            // This sets a reward worth 3 points, plus the held stack of 2 ingots.
            run(admin, "uligames reward set loop_iron 3");
            Reward iron = data.reward("loop_iron");
            helper.assertTrue(iron != null && iron.points() == 3 && iron.items().size() == 1
                    && iron.items().get(0).getCount() == 2, "the held stack and the points are the reward");
            admin.getInventory().clearContent();
            // With the inventory cleared and no points given, the command must refuse, leaving no
            // reward stored.
            run(admin, "uligames reward set loop_none");
            helper.assertTrue(data.reward("loop_none") == null, "empty hands and no points are refused");
            run(admin, "uligames reward delete loop_iron");
            helper.assertTrue(data.reward("loop_iron") == null, "delete removes it");
            admin.server.getPlayerList().deop(admin.getGameProfile());
        });
        helper.succeed();
    }

    /** What is owed is handed over as the player logs in, with the "collected" line and the toast. */
    @GameTest(template = "empty", batch = UligamesTests.BATCH)
    public static void whatIsOwedArrivesAtTheNextLogin(GameTestHelper helper) {
        // The player is created but not logged in yet, so the owed stack is queued for a player
        // who is still offline.
        ServerPlayer player = player(helper, "owed-player");
        ScoreData data = ScoreData.get(helper.getLevel());
        data.queuePending(player.getUUID(), new ArrayList<>(List.of(new ItemStack(Items.GOLD_INGOT, 3))));
        // Logging in hands the owed items into the inventory and sends a chat line and a toast
        // down the captured channel.
        EmbeddedChannel channel = UligamesTests.login(player);
        helper.assertValueEqual(player.getInventory().countItem(Items.GOLD_INGOT), 3, "the owed stack arrives");
        helper.assertTrue(data.pending.get(player.getUUID()) == null, "and is owed no longer");
        helper.assertTrue(chat(channel).stream().anyMatch(line -> line.contains("collected")), "with the collected line");
        helper.assertValueEqual(toasts(channel, "toast/reward"), 1L, "and the reward toast");
        // The player is removed from the player list so that later tests do not see them online.
        player.server.getPlayerList().remove(player);
        helper.succeed();
    }

    /** A rule bound by command pays an online player once under {@code once}, in chat and with a toast. */
    @GameTest(template = "empty", batch = UligamesTests.BATCH)
    public static void aRuleBoundByCommandPaysAsItsPolicyAllows(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        ScoreData data = ScoreData.get(level);
        // The reward is worth 5 points and carries no items.
        data.putReward(new Reward("loop_medal", 5, List.of()));
        // The binding pays loop_medal on a personal best in parkour course "looprule", with the
        // policy "once".
        console(level.getServer(), "uligames bind parkour looprule pb loop_medal once");
        ServerPlayer runner = player(helper, "rule-runner");
        EmbeddedChannel channel = UligamesTests.login(runner);
        // The runs take 100 and then 90 ticks, each followed by its own tick. The test counts both
        // as personal bests, but the once policy lets only the first pay. The result is 5 points,
        // not 10, with one chat line and one toast.
        for (long ticks : new long[] {100L, 90L}) {
            GameEvents.enqueue(new RunFinishEvent(level, "parkour", "looprule",
                    new GameEvent.Actor(runner.getUUID(), "rule-runner"), ticks));
            UligamesTests.tick(helper, 1);
        }
        helper.assertValueEqual(data.career(runner.getUUID()).counter("points"), 5L, "two PBs, paid once");
        helper.assertValueEqual(chat(channel).stream().filter(line -> line.contains("loop_medal")).count(), 1L,
                "one reward line");
        helper.assertValueEqual(toasts(channel, "toast/reward"), 1L, "one reward toast");
        runner.server.getPlayerList().remove(runner);
        // The binding, the reward and the course's board are removed in turn, so nothing lingers
        // after the test.
        console(level.getServer(), "uligames unbind parkour looprule pb");
        data.deleteReward("loop_medal");
        UligamesTests.forget(data, "parkour", "looprule", runner.getUUID());
        helper.succeed();
    }

    /** {@code season end} archives the standings and, on the next tick, tells every online player. */
    @GameTest(template = "empty", batch = UligamesTests.BATCH)
    public static void endingASeasonByCommandIsBroadcast(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        ScoreData data = ScoreData.get(level);
        UUID champ = UUID.randomUUID();
        // Champ is recorded with 50 ticks, so the season has a leader to announce.
        Scores.record(data, "parkour", "loopseason", "time_ticks", Dir.MIN, champ, "Champ", 50L, 1L);
        ServerPlayer watcher = player(helper, "season-watcher");
        EmbeddedChannel channel = UligamesTests.login(watcher);
        console(level.getServer(), "uligames season end parkour loopseason");
        // The archive is checked before any tick, because the command writes it straight away.
        helper.assertValueEqual(data.archives("parkour", "loopseason").size(), 1, "the season is archived");
        // The broadcast only reaches the watcher's channel after a server tick.
        UligamesTests.tick(helper, 1);
        helper.assertTrue(chat(channel).stream().anyMatch(line -> line.contains("Champ took it")),
                "an online player hears who took the season");
        watcher.server.getPlayerList().remove(watcher);
        // The archive is removed under its scope key, since forget is not relied on to clear
        // archives.
        data.archives.remove(ScoreData.scopeKey("parkour", "loopseason"));
        UligamesTests.forget(data, "parkour", "loopseason", champ);
        helper.succeed();
    }

    /** With {@code exportDir} configured, the event log and the export tree are written there. */
    @GameTest(template = "empty", batch = UligamesTests.BATCH)
    public static void theConfiguredExportDirReceivesTheLogAndTheTree(GameTestHelper helper) throws Exception {
        ServerLevel level = helper.getLevel();
        // A fresh temporary folder becomes the export target. The finally block resets the setting
        // even if an assertion fails.
        Path dir = Files.createTempDirectory("uligames-export");
        MConfigs.server().uligames.exportDir.set(dir.toString());
        UUID runner = UUID.randomUUID();
        try {
            GameEvents.enqueue(new RunFinishEvent(level, "parkour", "loopexport", new GameEvent.Actor(runner, "Exporter"), 5L));
            // The test waits 21 server ticks before it reads the files.
            UligamesTests.tick(helper, 21);
            // The event log goes into a per-game subfolder as parkour/events.jsonl, while
            // index.json sits at the top of the folder.
            helper.assertTrue(Files.readString(dir.resolve("parkour/events.jsonl")).contains("loopexport"),
                    "the run is appended to the configured folder's events.jsonl");
            helper.assertTrue(Files.exists(dir.resolve("index.json")) && Files.exists(dir.resolve("parkour/boards.json")),
                    "and the export tree is written there");
        } finally {
            MConfigs.server().uligames.exportDir.set("");
            UligamesTests.forget(ScoreData.get(level), "parkour", "loopexport", runner);
        }
        helper.succeed();
    }

    /** The placed block's ticker fills its rows; sneak-use with an empty hand sends the config screen. */
    @GameTest(template = "empty", batch = UligamesTests.BATCH)
    public static void thePlacedBoardFillsItselfAndSneakUseOpensItsConfig(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        ScoreData data = ScoreData.get(level);
        UUID runner = UUID.randomUUID();
        // 60 ticks at 20 ticks per second is 3 seconds, which shows as "00:03.000" on the row
        // below.
        Scores.record(data, "parkour", "loopboard", "time_ticks", Dir.MIN, runner, "Boarder", 60L, 1L);
        BlockPos pos = new BlockPos(900, 70, 900);
        level.setBlockAndUpdate(pos, ModBlocks.ULIGAMES_LEADERBOARD.getDefaultState());
        // The block entity is cast and bound to the course and metric. After 100 ticks its ticker
        // must have filled the rows.
        var board = (UligamesLeaderboardBlockEntity) level.getBlockEntity(pos);
        board.bind("parkour", "loopboard", "time_ticks");
        UligamesTests.tick(helper, 100);
        helper.assertValueEqual(board.getRows(), List.of("1. Boarder  00:03.000"), "the ticker fills the rows");

        // This admin is never logged in. The ServerGamePacketListenerImpl ties it to a raw
        // Connection wrapped in an EmbeddedChannel, so packets sent to the player are captured
        // there.
        GameProfile profile = new GameProfile(UUID.randomUUID(), "board-admin");
        ServerPlayer admin = new ServerPlayer(level.getServer(), level, profile, ClientInformation.createDefault());
        Connection connection = new Connection(PacketFlow.SERVERBOUND);
        EmbeddedChannel channel = new EmbeddedChannel(connection);
        new ServerGamePacketListenerImpl(level.getServer(), connection, admin,
                new CommonListenerCookie(profile, 0, ClientInformation.createDefault(), false, ConnectionType.NEOFORGE));
        // Op status is granted on the profile. With shift held and an empty main hand, the use on
        // the block's top face counts as a sneak-use.
        level.getServer().getPlayerList().op(profile);
        admin.setShiftKeyDown(true);
        admin.gameMode.useItemOn(admin, level, admin.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
        // Exactly one custom payload packet, the board's config screen, must reach the channel.
        helper.assertValueEqual(UligamesTests.sent(channel, ClientboundCustomPayloadPacket.class), 1L,
                "sneak-use sends the board config screen");
        // Cleanup removes the op entry, the player, the placed block and the course's board.
        level.getServer().getPlayerList().deop(profile);
        admin.discard();
        level.setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());
        UligamesTests.forget(data, "parkour", "loopboard", runner);
        helper.succeed();
    }

    // ---- helpers ----

    private static ServerPlayer player(GameTestHelper helper, String name) {
        ServerLevel level = helper.getLevel();
        // The player has a random UUID and is not logged in. Tests that need it online call
        // UligamesTests.login themselves.
        return new ServerPlayer(level.getServer(), level, new GameProfile(UUID.randomUUID(), name),
                ClientInformation.createDefault());
    }

    private static void run(ServerPlayer player, String command) {
        // The command runs with the player's own permission level, which is why the reward test
        // ops the player first.
        player.server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), command);
    }

    private static void console(MinecraftServer server, String command) {
        // The console source is used for commands that need no online player.
        server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), command);
    }

    private static List<String> chat(EmbeddedChannel channel) {
        // Only system chat packets are kept, each turned into its plain string.
        return channel.outboundMessages().stream().filter(ClientboundSystemChatPacket.class::isInstance)
                .map(p -> ((ClientboundSystemChatPacket) p).content().getString()).toList();
    }

    private static long toasts(EmbeddedChannel channel, String path) {
        // An advancements packet counts as a toast when the path of the first advancement it adds
        // equals the given path.
        return channel.outboundMessages().stream().filter(p -> p instanceof ClientboundUpdateAdvancementsPacket u
                && u.getAdded().get(0).id().getPath().equals(path)).count();
    }
}
