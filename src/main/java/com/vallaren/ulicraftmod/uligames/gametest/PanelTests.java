/*
 * Drives the uligames panel end to end. withClient logs a named player in with a client and can op
 * them. The test body then sends commands, clicks console rows and submits form values through
 * that client, and asserts on the client's current screen and on the server's saved data.
 * Commands, clicks and form submissions go through act, which delivers all queued messages before
 * returning, so the next line sees the server's reply already applied. row finds the console row
 * number to click by rebuilding the same screen payload on the server side. Tests that add
 * rewards, bindings, warps or blocks remove them again before succeeding.
 */
package com.vallaren.ulicraftmod.uligames.gametest;

import com.vallaren.ulicraftmod.block.UligamesLeaderboardBlockEntity;
import com.vallaren.ulicraftmod.contest.ContestData;
import com.vallaren.ulicraftmod.registrate.ModBlocks;
import com.vallaren.ulicraftmod.uligames.BoardColumn;
import com.vallaren.ulicraftmod.uligames.PanelPayload;
import com.vallaren.ulicraftmod.uligames.PanelScreens;
import com.vallaren.ulicraftmod.uligames.Reward;
import com.vallaren.ulicraftmod.uligames.ScoreData;
import com.vallaren.ulicraftmod.uligames.client.BindListScreen;
import com.vallaren.ulicraftmod.uligames.client.PanelListScreen;

import dev.ftb.mods.ftblibrary.config.ui.EditConfigScreen;
import dev.ftb.mods.ftblibrary.ui.BaseScreen;
import dev.ftb.mods.ftblibrary.ui.ScreenWrapper;

import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/** The panel screens as a player with the client drives them. */
@GameTestHolder("ulicraftmod")
@PrefixGameTestTemplate(false)
public class PanelTests {

    @GameTest(template = "empty", batch = UligamesTests.BATCH)
    public static void anOpOpensTheHubAndItsBindingsRowStaysOnTheEditor(GameTestHelper helper) {
        // The op flag is true, so the player may run the admin panel command.
        withClient(helper, "panel-op", true, (player, client) -> {
            command(client, "uligames panel");
            helper.assertTrue(gui(client) instanceof PanelListScreen, "/uligames panel must open the panel");
            // Rows are numbered from 1 with header rows counted first, as row() does, and the test
            // expects row 1 of the hub to be the Reward bindings row.
            act(client, () -> client.screen.consoleClick(1, false));
            helper.assertTrue(gui(client) instanceof BindListScreen,
                    "the hub's Reward bindings row must leave the Bind+ editor open, got " + gui(client));
            // Builds the rewards page on the server and round-trips it through the stream codec.
            // The buffer is tied to the player's registry access, as RegistryFriendlyByteBuf
            // needs. The check shows the parent command still arrives after decoding.
            PanelPayload page = PanelScreens.adminScreen(player, "rewards", List.of());
            RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), player.registryAccess());
            PanelPayload.STREAM_CODEC.encode(buf, page);
            helper.assertValueEqual(PanelPayload.STREAM_CODEC.decode(buf).parent(), "uligames panel", "the parent crosses to the client");
        });
        helper.succeed();
    }

    @GameTest(template = "empty", batch = UligamesTests.BATCH)
    public static void aNonOpAndAClientWithoutTheChannelGetNoPanel(GameTestHelper helper) {
        withClient(helper, "panel-guest", false, (player, client) -> {
            command(client, "uligames panel");
            // A null screen means no screen at all was opened, not even an empty one.
            helper.assertTrue(client.screen == null, "a non-op must not get the admin panel");
        });
        UligamesTests.withPlayer(helper, (player, channel) -> {
            // Runs at permission level 2, so the op check passes. The test then expects no custom
            // payload packet and a system chat message in its place.
            player.server.getCommands().performPrefixedCommand(player.createCommandSourceStack().withPermission(2),
                    "uligames panel");
            helper.assertValueEqual(UligamesTests.sent(channel, ClientboundCustomPayloadPacket.class), 0L, "payloads");
            helper.assertTrue(channel.outboundMessages().stream().anyMatch(p -> p instanceof ClientboundSystemChatPacket chat
                            && chat.content().getString().contains("cannot show the panel")),
                    "a client without the channel must be told it cannot show the panel");
        });
        helper.succeed();
    }

    @GameTest(template = "empty", batch = UligamesTests.BATCH)
    public static void aConfirmRowRunsOnlyOnceTicked(GameTestHelper helper) {
        var server = helper.getLevel().getServer();
        // The contest is created from the server's own source before the client logs in, so it
        // exists when the contest page is built.
        server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), "contest create panelcf Panel");
        withClient(helper, "panel-op", true, (player, client) -> {
            command(client, "uligames panel contest panelcf");
            // The row number comes from the server-built payload with the same page and argument
            // the command opened, so it matches the row the client shows.
            int delete = row(PanelScreens.adminScreen(player, "contest", List.of("panelcf")),
                    "contest delete panelcf <confirm>");
            act(client, () -> client.screen.consoleClick(delete, false));
            helper.assertTrue(gui(client) instanceof EditConfigScreen, "a <confirm> row must open a form first");
            // Form values go in as strings; "false" leaves the confirm box unticked.
            act(client, () -> client.screen.consoleForm(List.of("false")));
            helper.assertTrue(gui(client) instanceof PanelListScreen, "an unticked confirm goes back to the screen");
            helper.assertTrue(ContestData.get(server).contest("panelcf") != null, "and runs nothing");

            // The click is repeated because the unticked form sent the client back to the list
            // screen.
            act(client, () -> client.screen.consoleClick(delete, false));
            act(client, () -> client.screen.consoleForm(List.of("true")));
            helper.assertTrue(ContestData.get(server).contest("panelcf") == null, "a ticked confirm runs the row");
            helper.assertTrue(gui(client) instanceof PanelListScreen, "and reopens the screen");
        });
        helper.succeed();
    }

    @GameTest(template = "empty", batch = UligamesTests.BATCH)
    public static void aPlayerWarpsFromTheMenu(GameTestHelper helper) {
        withClient(helper, "panel-walker", false, (player, client) -> {
            var commands = player.server.getCommands();
            BlockPos home = player.blockPosition();
            commands.performPrefixedCommand(player.createCommandSourceStack().withPermission(2), "setwarp panelwarp");
            // Moves the player far from home, so that landing back on the home block shows the
            // warp row actually ran.
            player.teleportTo(helper.getLevel(), 300.5, 70, 300.5, 0, 0);

            command(client, "uligames menu warps");
            int warp = row(PanelScreens.playerScreen(player, "warps", List.of()), "warp panelwarp");
            act(client, () -> client.screen.consoleClick(warp, false));
            helper.assertValueEqual(player.blockPosition(), home, "position after the warp row");
            helper.assertTrue(gui(client) instanceof PanelListScreen, "the warps screen reopens");
            commands.performPrefixedCommand(player.createCommandSourceStack().withPermission(2), "delwarp panelwarp");
        });
        helper.succeed();
    }

    @GameTest(template = "empty", batch = UligamesTests.BATCH)
    public static void theBindEditorAppliesAndRefusesThroughTheServer(GameTestHelper helper) {
        // The reward has to exist before the editor names it in a binding.
        ScoreData data = ScoreData.get(helper.getLevel());
        data.putReward(new Reward("panelgold", 5, List.of()));
        String key = ScoreData.bindingKey("parkour", "panelscope", "pb");
        withClient(helper, "panel-op", true, (player, client) -> {
            command(client, "uligames bindings");
            act(client, () -> client.screen.consoleClick(1, false));
            // The six fields are game, scope, metric, a number, reward and mode. This attempt,
            // with 600 in the number field, is expected to be refused. The retry below differs
            // only by -1 there and is expected to write one binding.
            act(client, () -> client.screen.consoleForm(List.of("parkour", "panelscope", "pb", "600", "panelgold", "once")));
            helper.assertTrue(data.bindings(key).isEmpty(), "a refused binding writes nothing");

            // Advances the server five ticks, so the retry happens on a later tick than the
            // refused attempt.
            for (int i = 0; i < 5; i++) player.server.tickServer(() -> true);
            command(client, "uligames bindings");
            act(client, () -> client.screen.consoleClick(1, false));
            act(client, () -> client.screen.consoleForm(List.of("parkour", "panelscope", "pb", "-1", "panelgold", "once")));
            helper.assertValueEqual(data.bindings(key).size(), 1, "bindings written by the editor");
        });
        // Cleanup runs after logout, so the reward and binding do not outlive this test.
        data.unbind(key, "panelgold");
        data.rewards.remove("panelgold");
        helper.succeed();
    }

    /** {@code *} as a game or scope, from the board's Add column form and the bind commands. */
    @GameTest(template = "empty", batch = UligamesTests.BATCH)
    public static void theBoardFormAndTheBindCommandsTakeAStar(GameTestHelper helper) {
        ScoreData data = ScoreData.get(helper.getLevel());
        data.putReward(new Reward("stargold", 5, List.of()));
        String key = ScoreData.bindingKey("parkour", "*", "pb");
        // The board is placed at fixed absolute coordinates, and every command below addresses it
        // by those same numbers.
        BlockPos pos = new BlockPos(420, 64, 400);
        helper.getLevel().setBlockAndUpdate(pos, ModBlocks.ULIGAMES_LEADERBOARD.get().defaultBlockState());
        withClient(helper, "panel-op", true, (player, client) -> {
            command(client, "uligames panel board 420 64 400");
            int add = row(PanelScreens.adminScreen(player, "board", List.of("420", "64", "400")),
                    "uligames board at 420 64 400 addcol <game> <scope> <metric> <label>");
            act(client, () -> client.screen.consoleClick(add, false));
            act(client, () -> client.screen.consoleForm(List.of("parkour", "*", "finishes", "Finishes")));
            // This command gives no label, so the expected second column has a null label.
            command(client, "uligames board at 420 64 400 addcol * * points");
            command(client, "uligames bind parkour * pb stargold repeat");
            helper.assertValueEqual(data.bindings(key).size(), 1, "bindings on every scope");
            command(client, "uligames unbind parkour * pb");
        });
        helper.assertValueEqual(((UligamesLeaderboardBlockEntity) helper.getLevel().getBlockEntity(pos)).getColumns(),
                List.of(new BoardColumn("parkour", "*", "finishes", "Finishes"), new BoardColumn("*", "*", "points", null)),
                "columns");
        helper.assertTrue(data.bindings(key).isEmpty(), "unbound");
        helper.getLevel().setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());
        data.rewards.remove("stargold");
        helper.succeed();
    }

    @GameTest(template = "empty", batch = UligamesTests.BATCH)
    public static void sneakUseOnEachBoardOpensItsConfig(GameTestHelper helper) {
        List<Block> blocks = List.of(ModBlocks.PARKOUR_LEADERBOARD.get(), ModBlocks.PVP_LEADERBOARD.get(),
                ModBlocks.ULIGAMES_LEADERBOARD.get());
        // Titles line up with blocks by index, so titles.get(i) is the screen expected for
        // blocks.get(i).
        List<String> titles = List.of("Parkour board config", "PvP board config", "Board config");
        withClient(helper, "panel-op", true, (player, client) -> {
            // Sneaking with an empty main hand means the use reaches the board's sneak action and
            // not an item's.
            player.setShiftKeyDown(true);
            player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            for (int i = 0; i < blocks.size(); i++) {
                // Each board goes one block further along x (400, 401, 402) and is cleared before
                // the next one is placed.
                BlockPos pos = new BlockPos(400 + i, 64, 400);
                helper.getLevel().setBlockAndUpdate(pos, blocks.get(i).defaultBlockState());
                // The use runs on the server side inside act, so the screen it opens has reached
                // the client before the title is read.
                act(client, () -> player.gameMode.useItemOn(player, player.level(), ItemStack.EMPTY,
                        InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false)));
                // With no wrapped screen the value is null, and the test fails by comparing null
                // with the expected title.
                helper.assertValueEqual(gui(client) == null ? null : gui(client).getTitle().getString(), titles.get(i),
                        "screen opened by sneak+use");
                helper.getLevel().setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());
            }
        });
        helper.succeed();
    }

    @GameTest(template = "empty", batch = UligamesTests.BATCH)
    public static void theJoinKeyOpensThePlayScreen(GameTestHelper helper) {
        withClient(helper, "panel-key", false, (player, client) -> {
            KeyMapping.press("key.ulicraftmod.join");
            // The tick lets the client consume the pressed mapping, and deliverAll then brings the
            // server's reply back before the check.
            client.tick();
            Minecraft.deliverAll();
            helper.assertValueEqual(gui(client) == null ? null : gui(client).getTitle().getString(), "Join a game",
                    "screen opened by the join key");
        });
        helper.succeed();
    }

    // -- plumbing -------------------------------------------------------------

    /** Logs a player in with the client, as the start's {@code @name join} does, and out again. */
    private static void withClient(GameTestHelper helper, String name, boolean op, BiConsumer<ServerPlayer, Minecraft> body) {
        PlayerList list = helper.getLevel().getServer().getPlayerList();
        Minecraft client = Minecraft.login(list.playerFor(name));
        ServerPlayer player = client.serverPlayer();
        // The finally block deops and logs out even when an assertion in the body throws, so a
        // failed test leaves no opped or logged-in player behind.
        if (op) list.op(player.getGameProfile());
        try {
            body.accept(player, client);
        } finally {
            list.deop(player.getGameProfile());
            client.logout();
        }
    }

    private static void act(Minecraft client, Runnable action) {
        client.act(action);
        // Flushing here is what lets callers assert on the resulting screen or data straight after
        // act returns.
        Minecraft.deliverAll();
    }

    private static void command(Minecraft client, String command) {
        // The command text goes without a leading slash, as sendCommand takes it.
        act(client, () -> client.player.connection.sendCommand(command));
    }

    private static BaseScreen gui(Minecraft client) {
        // Only screens wrapped in ScreenWrapper give their BaseScreen; any other screen, or none,
        // gives null.
        return client.screen instanceof ScreenWrapper wrapper ? wrapper.getGui() : null;
    }

    /** The console row number of the row running {@code command}. */
    private static int row(PanelPayload screen, String command) {
        // Header rows come before body rows and numbering starts at 1. With two header rows, for
        // example, the first body row is 3. A command that is not found gives -1.
        List<PanelPayload.Row> rows = new ArrayList<>(screen.header());
        rows.addAll(screen.rows());
        for (int i = 0; i < rows.size(); i++) if (rows.get(i).command().equals(command)) return i + 1;
        return -1;
    }
}
