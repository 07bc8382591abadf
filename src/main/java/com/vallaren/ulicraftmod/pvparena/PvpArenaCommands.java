/*
 * Registers the /pvparena command tree when the server fires its command registration event, and
 * holds every executor the tree points at. Each executor reads its arguments and looks up the
 * arena, kit or career in the per-level ArenaData or ScoreData. It then hands the change to Arena,
 * MatchManager, a leaderboard block entity or PendingRestore and reports the outcome in chat.
 * Editor commands change an Arena in place and then call setDirty on the shared ArenaData. The
 * arena() and player() helpers send their own failure message and return null, so a caller only
 * has to return 0. Operator branches carry requires(hasPermission(2)) on their own literals, not
 * on the root.
 */
package com.vallaren.ulicraftmod.pvparena;

import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.vallaren.ulicraftmod.block.PvpLeaderboardBlockEntity;
import com.vallaren.ulicraftmod.pvparena.mode.ArenaMode;
import com.vallaren.ulicraftmod.pvparena.mode.ArenaModes;
import com.vallaren.ulicraftmod.pvparena.mode.ModeType;
import com.vallaren.ulicraftmod.uligames.Career;
import com.vallaren.ulicraftmod.uligames.Entry;
import com.vallaren.ulicraftmod.uligames.ScoreData;
import com.vallaren.ulicraftmod.uligames.Scores;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.StringJoiner;
import java.util.TreeMap;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

import org.jetbrains.annotations.Nullable;

/**
 * {@code /pvparena}, operator authoring against the {@link ArenaData} library plus player verbs for
 * playing.
 */
@EventBusSubscriber(modid = "ulicraftmod")
public class PvpArenaCommands {
    /**
     * Reads the kit keys of the caller's level ArenaData each time suggestions are asked for, so a
     * kit saved a moment ago is offered at once.
     */
    private static final SuggestionProvider<CommandSourceStack> KIT_NAMES = (ctx, builder) ->
            SharedSuggestionProvider.suggest(
                    ArenaData.get(ctx.getSource().getLevel()).kits.keySet(), builder);

    /**
     * Suggests the arena names stored in the caller's level ArenaData. arenaArg attaches it, so
     * every command that takes an arena name completes from the same live set.
     */
    private static final SuggestionProvider<CommandSourceStack> ARENA_NAMES = (ctx, builder) ->
            SharedSuggestionProvider.suggest(
                    ArenaData.get(ctx.getSource().getLevel()).arenas.keySet(), builder);

    /** Names from the career book. */
    private static final SuggestionProvider<CommandSourceStack> KNOWN_PLAYERS = (ctx, builder) ->
            SharedSuggestionProvider.suggest(
                    ScoreData.get(ctx.getSource().getLevel()).career.values().stream()
                            .map(career -> career.name)
                            .filter(name -> !name.isEmpty())
                            .sorted()
                            .toList(), builder);

    /** Only the currently valid modes are suggested. */
    private static final SuggestionProvider<CommandSourceStack> MODE_IDS = (ctx, builder) ->
            SharedSuggestionProvider.suggestResource(
                    ArenaModes.valid(ctx.getSource().getServer()).keySet(), builder);

    /** Every marker key that some mode type requires, in one sorted list. */
    private static final List<String> KNOWN_MARKER_KEYS = Arrays.stream(ModeType.values())
            .flatMap(type -> type.requiredMarkers().stream())
            .distinct()
            .sorted()
            .toList();

    /**
     * Offers the union of markers required by any ModeType, computed once at class load, not the
     * markers the arena already has. The key argument is a plain word, so a key outside this list
     * is still passed on to the arena to accept or refuse.
     */
    private static final SuggestionProvider<CommandSourceStack> MARKER_KEYS = (ctx, builder) ->
            SharedSuggestionProvider.suggest(KNOWN_MARKER_KEYS, builder);

    /** The keys this arena actually has markers for, for deleting them. */
    private static final SuggestionProvider<CommandSourceStack> DEFINED_MARKER_KEYS = (ctx, builder) -> {
        // Suggestions are requested while the command is still being typed, so the arena name may
        // be missing or unknown; contextArena returns null in both cases instead of throwing.
        Arena arena = contextArena(ctx);
        // With no resolvable arena nothing is suggested. An empty map of markers also gives an
        // empty suggestion list, which is what an arena without markers should show for removal.
        return SharedSuggestionProvider.suggest(arena == null ? List.of() : arena.markers().keySet(), builder);
    };

    /**
     * The serialized name of each Team constant, built once. Suggestions do not restrict what a
     * word argument accepts, so markerAddPoint and markerAddBox still check the typed team with
     * Team.byName.
     */
    private static final List<String> TEAM_NAMES = Arrays.stream(Team.values())
            .map(Team::getSerializedName)
            .toList();

    /**
     * Completes the optional team argument of addpoint and addbox from TEAM_NAMES.
     */
    private static final SuggestionProvider<CommandSourceStack> TEAMS = (ctx, builder) ->
            SharedSuggestionProvider.suggest(TEAM_NAMES, builder);

    /**
     * Completes metric words from PvpArenaConstants.METRICS. The executors still check the typed
     * word through counterFor, because a suggestion does not limit what can be entered.
     */
    private static final SuggestionProvider<CommandSourceStack> METRICS =
            (ctx, builder) -> SharedSuggestionProvider.suggest(PvpArenaConstants.METRICS, builder);

    /** How far the aim ray for binding a looked-at board reaches. */
    private static final double BOARD_REACH = 8;

    /**
     * Runs through the EventBusSubscriber annotation whenever commands are registered, and
     * rebuilds the whole tree on each call.
     */
    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        // The player verbs modes, select, join, leave, stats and top have no requires, so any
        // source reaches them. stats with no argument reports on the caller and with a word looks
        // up another player; top with no argument ranks by "wins". The requires on "board" covers
        // both the looked-at form and the "at <pos>" form.
        event.getDispatcher().register(Commands.literal("pvparena")
                // The root is ungated; operator branches carry their own requirement.
                .then(arenaTree())
                .then(Commands.literal("modes")
                        .executes(PvpArenaCommands::modes))
                .then(Commands.literal("select")
                        .then(arenaArg().executes(PvpArenaCommands::select)))
                .then(Commands.literal("join")
                        .then(arenaArg().executes(PvpArenaCommands::join)))
                .then(Commands.literal("leave").executes(PvpArenaCommands::leave))
                // Career counters, for the caller or for a named player.
                .then(Commands.literal("stats")
                        .executes(PvpArenaCommands::ownStats)
                        .then(Commands.argument("player", StringArgumentType.word())
                                .suggests(KNOWN_PLAYERS)
                                .executes(ctx -> otherStats(ctx, StringArgumentType.getString(ctx, "player")))))
                // The leaders from the career book, by wins or kills.
                .then(Commands.literal("top")
                        .executes(ctx -> top(ctx, "wins"))
                        .then(Commands.literal("kills").executes(ctx -> top(ctx, "kills"))))
                // Bind the looked-at leaderboard block to a metric, or configure one by its position.
                .then(Commands.literal("board")
                        .requires(source -> source.hasPermission(2))
                        .then(Commands.argument("metric", StringArgumentType.word())
                                .suggests(METRICS)
                                .executes(PvpArenaCommands::board))
                        .then(Commands.literal("at")
                                .then(Commands.argument("pos", BlockPosArgument.blockPos())
                                        .then(Commands.literal("metric")
                                                .then(Commands.argument("metric", StringArgumentType.word())
                                                        .suggests(METRICS)
                                                        .executes(PvpArenaCommands::boardAtMetric)))
                                        .then(Commands.literal("yoffset")
                                                .then(Commands.argument("value", DoubleArgumentType.doubleArg())
                                                        .executes(PvpArenaCommands::boardAtYOffset)))
                                        .then(Commands.literal("visible")
                                                .then(Commands.argument("value", BoolArgumentType.bool())
                                                        .executes(PvpArenaCommands::boardAtVisible))))))
                // The kit library: capture, delete and list are for operators; anyone may pick a kit.
                .then(Commands.literal("arenakit")
                        .then(Commands.literal("create")
                                .requires(source -> source.hasPermission(2))
                                .then(Commands.argument("name", StringArgumentType.word())
                                        .executes(PvpArenaCommands::kitCreate)))
                        .then(Commands.literal("delete")
                                .requires(source -> source.hasPermission(2))
                                .then(Commands.argument("name", StringArgumentType.word())
                                        .suggests(KIT_NAMES)
                                        .executes(PvpArenaCommands::kitDelete)))
                        .then(Commands.literal("list")
                                .requires(source -> source.hasPermission(2))
                                .executes(PvpArenaCommands::kitList))
                        .then(Commands.literal("select")
                                .then(Commands.argument("name", StringArgumentType.word())
                                        .suggests(KIT_NAMES)
                                        .executes(PvpArenaCommands::kitSelect))))
                // Manual stash and restore of the caller's inventory, operators only.
                .then(Commands.literal("debug")
                        .requires(source -> source.hasPermission(2))
                        .then(Commands.literal("stash")
                                .executes(PvpArenaCommands::debugStash))
                        .then(Commands.literal("unstash")
                                .executes(PvpArenaCommands::debugUnstash))));
    }

    /**
     * Builds the operator subtree. The requires on its "arena" literal gates every sub-command
     * below it, start and info included, so none of them checks permission itself.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> arenaTree() {
        // Every arena argument in this subtree is named "name", through arenaArg or through the
        // create branch. arena() and contextArena() read that name, so the executors below depend
        // on it.
        return Commands.literal("arena")
                .requires(source -> source.hasPermission(2))
                .then(Commands.literal("create")
                        .then(Commands.argument("name", StringArgumentType.word())
                                .executes(PvpArenaCommands::arenaCreate)))
                .then(Commands.literal("remove")
                        .then(arenaArg().executes(PvpArenaCommands::arenaRemove)))
                .then(Commands.literal("list")
                        .executes(PvpArenaCommands::arenaList))
                .then(Commands.literal("start")
                        .then(arenaArg().executes(PvpArenaCommands::arenaStart)))
                // Everything set on one arena, and what keeps it from being ready.
                .then(Commands.literal("info")
                        .then(arenaArg().executes(PvpArenaCommands::arenaInfo)))
                .then(Commands.literal("setregion")
                        .then(arenaArg()
                                .then(Commands.argument("from", BlockPosArgument.blockPos())
                                        .then(Commands.argument("to", BlockPosArgument.blockPos())
                                                .executes(PvpArenaCommands::arenaSetRegion)))))
                .then(Commands.literal("setlobby")
                        .then(arenaArg().executes(PvpArenaCommands::arenaSetLobby)))
                .then(Commands.literal("setmode")
                        .then(arenaArg()
                                .then(Commands.argument("mode", ResourceLocationArgument.id())
                                        .suggests(MODE_IDS)
                                        .executes(PvpArenaCommands::arenaSetMode))))
                .then(Commands.literal("marker")
                        .then(Commands.literal("addpoint")
                                .then(arenaArg()
                                        .then(Commands.argument("key", StringArgumentType.word())
                                                .suggests(MARKER_KEYS)
                                                .executes(ctx -> markerAddPoint(ctx, null))
                                                .then(Commands.argument("team", StringArgumentType.word())
                                                        .suggests(TEAMS)
                                                        .executes(ctx -> markerAddPoint(ctx,
                                                                StringArgumentType.getString(ctx, "team")))))))
                        // A box marker between two corners.
                        .then(Commands.literal("addbox")
                                .then(arenaArg()
                                        .then(Commands.argument("key", StringArgumentType.word())
                                                .suggests(MARKER_KEYS)
                                                .then(Commands.argument("from", BlockPosArgument.blockPos())
                                                        .then(Commands.argument("to", BlockPosArgument.blockPos())
                                                                .executes(ctx -> markerAddBox(ctx, null))
                                                                .then(Commands.argument("team", StringArgumentType.word())
                                                                        .suggests(TEAMS)
                                                                        .executes(ctx -> markerAddBox(ctx,
                                                                                StringArgumentType.getString(ctx, "team")))))))))
                        .then(Commands.literal("remove")
                        // No index deletes every marker of the key; with one, only that marker.
                        .then(arenaArg()
                                .then(Commands.argument("key", StringArgumentType.word())
                                        .suggests(DEFINED_MARKER_KEYS)
                                        .executes(ctx -> markerRemove(ctx, 0))
                                        .then(Commands.argument("index", IntegerArgumentType.integer(1))
                                                .executes(ctx -> markerRemove(ctx,
                                                        IntegerArgumentType.getInteger(ctx, "index")))))))
                        .then(Commands.literal("list")
                                .then(arenaArg().executes(PvpArenaCommands::markerList))))
                // Shortcut for the "spawn" key; the spawn faces where the player looks.
                .then(Commands.literal("addspawn")
                        .then(arenaArg().executes(ctx -> markerAddPoint(ctx, null, "spawn"))))
                .then(Commands.literal("clearspawns")
                        .then(arenaArg().executes(ctx -> clearMarkers(ctx, "spawn"))))
                .then(Commands.literal("allowkit")
                        .then(arenaArg()
                                .then(Commands.argument("kit", StringArgumentType.word())
                                        .suggests(KIT_NAMES)
                                        .executes(PvpArenaCommands::allowKit))))
                .then(Commands.literal("denykit")
                        .then(arenaArg()
                                .then(Commands.argument("kit", StringArgumentType.word())
                                        .suggests(KIT_NAMES)
                                        .executes(PvpArenaCommands::denyKit))));
    }

    /**
     * Returns a new builder on each call, so the children and executors chained onto it in one
     * branch stay out of the others.
     */
    private static RequiredArgumentBuilder<CommandSourceStack, String> arenaArg() {
        // The argument must stay named "name": arena(), contextArena() and the DEFINED_MARKER_KEYS
        // suggestions all look it up under that key, and a different name would make each of them
        // fail.
        return Commands.argument("name", StringArgumentType.word()).suggests(ARENA_NAMES);
    }

    // ----- arena lifecycle -------------------------------------------------------------------------

    private static int arenaCreate(CommandContext<CommandSourceStack> ctx) {
        // arenaCreate reads the same "name" argument as the other commands, but it only hands the
        // string to createArena and does not resolve an existing arena.
        String name = StringArgumentType.getString(ctx, "name");
        // A null result is read as the name already being taken, and that is the only failure
        // reported here.
        if (ArenaData.get(ctx.getSource().getLevel()).createArena(name) == null) {
            // sendFailure answers only the caller; on failure nothing is broadcast to other
            // operators.
            ctx.getSource().sendFailure(Component.translatableWithFallback(
                    "ulicraftmod.pvparena.arena_exists", "An arena named %s already exists", name));
            // A result of 0 tells Brigadier and /execute that the command did nothing.
            return 0;
        }
        // The true flag broadcasts the success line to other operators and the admin log, as with
        // every editor change below; the player verbs and read-only listings pass false.
        ctx.getSource().sendSuccess(() -> Component.translatableWithFallback(
                "ulicraftmod.pvparena.arena_created",
                "Created arena %s - set its region, lobby, mode and spawns next", name), true);
        // Returns 1 as the success count for the single arena created.
        return 1;
    }

    /**
     * Removal is refused while a match is running and for an unknown name; only after both checks
     * pass is the queue cleared.
     */
    private static int arenaRemove(CommandContext<CommandSourceStack> ctx) {
        String name = StringArgumentType.getString(ctx, "name");
        // This check comes first, so a refused removal leaves the arena and its queue untouched.
        if (MatchManager.hasMatch(name)) {
            // Not while a match is running on it.
            ctx.getSource().sendFailure(refused("a match is running on `" + name + "`"));
            // Returns 0 without touching ArenaData or the queue.
            return 0;
        }
        // A false result means no arena had this name; the queue is then left alone as well.
        if (!ArenaData.get(ctx.getSource().getLevel()).removeArena(name)) {
            // Reuses the same not-found message as the arena() helper, so every command reports an
            // unknown arena the same way.
            ctx.getSource().sendFailure(arenaNotFound(name));
            // Returns 0 before clearQueue is reached.
            return 0;
        }
        // Its queue has nowhere to go now.
        MatchManager.clearQueue(ctx.getSource().getServer(), name);
        // Broadcast to operators, as with the other editor changes.
        ctx.getSource().sendSuccess(() -> Component.translatableWithFallback(
                "ulicraftmod.pvparena.arena_removed", "Removed arena %s", name), true);
        // Returns 1 for the one arena removed.
        return 1;
    }

    /**
     * Lists every arena on one line, sorted by display name, with the arenas that are not ready
     * marked.
     */
    private static int arenaList(CommandContext<CommandSourceStack> ctx) {
        // Reads the ArenaData of the caller's level.
        ArenaData data = ArenaData.get(ctx.getSource().getLevel());
        // With no arenas the reply is still a success message, but the count returned is 0.
        if (data.arenas.isEmpty()) {
            // The empty-library reply uses sendSuccess with false, so only the caller sees it.
            ctx.getSource().sendSuccess(() -> Component.translatableWithFallback(
                    "ulicraftmod.pvparena.arena_list_empty", "No arenas defined"), false);
            // Returns 0 because no arena was listed.
            return 0;
        }
        // Collects the display names into one comma-separated string.
        StringJoiner joiner = new StringJoiner(", ");
        // Readiness is checked per arena against the source's registry access. The " (not ready)"
        // suffix is added before sorting, so the order still follows the name: "b" and an unready
        // "a" come out as "a (not ready), b".
        data.arenas.values().stream()
                // Flag the arenas that are not ready instead of hiding them.
                .map(arena -> data.isArenaReady(arena, ctx.getSource().registryAccess())
                        ? arena.name
                        : arena.name + " (not ready)")
                .sorted()
                .forEach(joiner::add);
        // The count shown is the size of the whole map, ready or not.
        ctx.getSource().sendSuccess(() -> Component.translatableWithFallback(
                "ulicraftmod.pvparena.arena_list", "Arenas (%s): %s",
                data.arenas.size(), joiner.toString()), false);
        // Returns the number of arenas, including the ones that are not ready.
        return data.arenas.size();
    }

    /**
     * One screen answering "is this joinable, and if not, why": every setting of the arena on its own
     * line, then its problems, if any.
     */
    private static int arenaInfo(CommandContext<CommandSourceStack> ctx) {
        // Reads the ArenaData of the caller's level.
        ArenaData data = ArenaData.get(ctx.getSource().getLevel());
        // A null arena means arena() has already sent the not-found message.
        Arena arena = arena(ctx, data);
        // Null check on the arena() lookup.
        if (arena == null) {
            // Returns 0 without a message of its own, since arena() already sent one.
            return 0;
        }
        // The problem list is computed once and drives the header tag, the footer and the return
        // value, so all three always agree.
        List<String> problems = data.arenaProblems(arena, ctx.getSource().registryAccess());
        // The header tags the arena ready only when the problem list is empty.
        ctx.getSource().sendSuccess(() -> Component.translatableWithFallback(
                "ulicraftmod.pvparena.arena_info_header", "%s [%s]",
                arena.name, problems.isEmpty() ? "ready" : "not ready").withStyle(ChatFormatting.GOLD), false);
        // Each optional setting prints "-" when unset, so a fresh arena still shows every row.
        infoRow(ctx, "dimension", arena.dimension == null ? "-" : arena.dimension.location().toString());
        // describeBox prints the region's minimum corner followed by its size in blocks.
        infoRow(ctx, "region", arena.region == null ? "-" : describeBox(arena.region));
        // The lobby row shows its own dimension, which can differ from the arena's dimension row.
        infoRow(ctx, "lobby", arena.lobby == null
                ? "-"
                : arena.lobby.dimension().location() + " " + describePos(arena.lobby.pos()));
        // Shows the stored mode id as written; whether it still resolves to a loaded mode is left
        // to the problem list.
        infoRow(ctx, "mode", arena.mode == null ? "-" : arena.mode.toString());
        // An empty allowlist means every kit is allowed, so the row then shows how many kits
        // usableKits yields from the whole library instead of listing names.
        infoRow(ctx, "kits", arena.allowedKits.isEmpty()
                ? "all (" + arena.usableKits(data.kits.keySet()).size() + " in the library)"
                : String.join(", ", arena.allowedKits));
        // Only a count per key is printed here; marker list shows each marker with the number that
        // marker remove expects.
        arena.markers().forEach((key, list) -> infoRow(ctx, "marker " + key, list.size() + " defined"));
        // A ready arena ends with a green line.
        if (problems.isEmpty()) {
            // The ready line is shown only to the caller.
            ctx.getSource().sendSuccess(() -> Component.translatableWithFallback(
                    "ulicraftmod.pvparena.arena_ready", "Ready to play").withStyle(ChatFormatting.GREEN), false);
            // Returns 1 when the arena has no problems.
            return 1;
        }
        // Any problem adds a red "Not ready:" line before the problems themselves.
        ctx.getSource().sendSuccess(() -> Component.translatableWithFallback(
                "ulicraftmod.pvparena.arena_not_ready", "Not ready:").withStyle(ChatFormatting.RED), false);
        // One red line per problem, in the order arenaProblems returned them.
        for (String problem : problems) {
            // Each problem string is passed as the argument, so the text comes from arenaProblems
            // and is not translated here.
            ctx.getSource().sendSuccess(() -> Component.translatableWithFallback(
                    "ulicraftmod.pvparena.arena_info_problem", "  %s", problem).withStyle(ChatFormatting.RED), false);
        }
        // Returns the problem count, so a ready arena and an arena with one problem both give 1;
        // only the chat output tells them apart.
        return problems.size();
    }

    /**
     * Prints one indented "label: value" line, only to the caller.
     */
    private static void infoRow(CommandContext<CommandSourceStack> ctx, String label, String value) {
        // The label and value go in as plain strings; only the row layout comes from the
        // translation key.
        ctx.getSource().sendSuccess(() -> Component.translatableWithFallback(
                "ulicraftmod.pvparena.arena_info_row", "  %s: %s", label, value), false);
    }

    // ----- the editor ------------------------------------------------------------------------------

    private static int arenaSetRegion(CommandContext<CommandSourceStack> ctx) {
        // Sets the arena's region from two block corners, in the dimension of the command source.
        ArenaData data = ArenaData.get(ctx.getSource().getLevel());
        // A null arena means arena() has already reported the unknown name.
        Arena arena = arena(ctx, data);
        // Null check on the arena() lookup.
        if (arena == null) {
            // Returns 0 without touching the region.
            return 0;
        }
        // The dimension comes from the source level, not from a player, so a console or command
        // block sets the region in its own level.
        ResourceKey<Level> dimension = ctx.getSource().getLevel().dimension();
        // encapsulatingFullBlocks accepts the corners in any order and covers both blocks whole:
        // from 0 64 0 to 9 70 4 gives min 0,64,0 and max 10,71,5, reported as "0 64 0 10x7x5".
        AABB region = AABB.encapsulatingFullBlocks(
                BlockPosArgument.getBlockPos(ctx, "from"), BlockPosArgument.getBlockPos(ctx, "to"));
        // setRegion returns a reason string to refuse the region or null to accept it; the refusal
        // text is shown wrapped in refused().
        String refusal = arena.setRegion(dimension, region);
        // A non-null string is the refusal.
        if (refusal != null) {
            // The arena's own reason text is shown to the caller inside the "Refused:" wrapper.
            ctx.getSource().sendFailure(refused(refusal));
            // Returns 0 without marking the data for saving.
            return 0;
        }
        // setDirty is called only after the arena accepts the region, so a refused region does not
        // mark the data for saving.
        data.setDirty();
        // Broadcast to operators.
        ctx.getSource().sendSuccess(() -> Component.translatableWithFallback(
                "ulicraftmod.pvparena.region_set", "Set the region of %s to %s in %s",
                arena.name, describeBox(region), dimension.location().toString()), true);
        // Returns 1 for the region set.
        return 1;
    }

    /**
     * The lobby is read off the caller's position and yaw, so this needs a player source.
     */
    private static int arenaSetLobby(CommandContext<CommandSourceStack> ctx) {
        // player() sends "Only players can do that" itself when the source is not a player.
        ServerPlayer player = player(ctx);
        // Null check on the player() lookup.
        if (player == null) {
            // Returns 0 for a non-player source.
            return 0;
        }
        // Reads the ArenaData of the caller's level.
        ArenaData data = ArenaData.get(ctx.getSource().getLevel());
        // A null arena means arena() has already reported the unknown name.
        Arena arena = arena(ctx, data);
        // Null check on the arena() lookup.
        if (arena == null) {
            // Returns 0 when the arena name is unknown.
            return 0;
        }
        // Uses the player's own level and exact position and yaw. A later lobby set replaces the
        // earlier one, since the field is simply reassigned.
        arena.lobby = new Arena.Lobby(player.serverLevel().dimension(),
                player.position(), player.getYRot());
        // The field was assigned directly, so setDirty is what marks the data for saving.
        data.setDirty();
        // describePos truncates the coordinates for the message, but the lobby itself keeps the
        // exact position.
        ctx.getSource().sendSuccess(() -> Component.translatableWithFallback(
                "ulicraftmod.pvparena.lobby_set", "Set the lobby of %s to %s",
                arena.name, describePos(player.position())), true);
        // Returns 1 for the lobby set.
        return 1;
    }

    /**
     * Points the arena at a mode id, accepted only when that id resolves to a loaded mode.
     */
    private static int arenaSetMode(CommandContext<CommandSourceStack> ctx) {
        // Reads the ArenaData of the caller's level.
        ArenaData data = ArenaData.get(ctx.getSource().getLevel());
        // A null arena means arena() has already reported the unknown name.
        Arena arena = arena(ctx, data);
        // Null check on the arena() lookup.
        if (arena == null) {
            // Returns 0 when the arena name is unknown.
            return 0;
        }
        // ResourceLocationArgument only checks that the text has the shape of an id; whether the
        // mode exists is checked next.
        ResourceLocation id = ResourceLocationArgument.getId(ctx, "mode");
        // Validate against the loaded modes, not just the id's shape.
        Optional<ArenaMode> mode = ArenaModes.get(ctx.getSource().registryAccess(), id);
        // An empty Optional means no loaded mode has this id.
        if (mode.isEmpty()) {
            // The failure names the id exactly as it was typed.
            ctx.getSource().sendFailure(Component.translatableWithFallback(
                    "ulicraftmod.pvparena.mode_unknown", "No usable arena mode with id %s", id.toString()));
            // Returns 0 and leaves the current mode in place.
            return 0;
        }
        // The arena stores the id, not the resolved ArenaMode, so later readers resolve it again.
        arena.mode = id;
        // The field was assigned directly, so setDirty marks the change for saving.
        data.setDirty();
        // The message names the mode's type from the lookup just made.
        ctx.getSource().sendSuccess(() -> Component.translatableWithFallback(
                "ulicraftmod.pvparena.mode_set", "Arena %s now runs %s (%s)",
                arena.name, id.toString(), mode.get().type().getSerializedName()), true);
        // Returns 1 for the mode set.
        return 1;
    }

    // ----- markers ---------------------------------------------------------------------------------

    /** {@code marker addpoint}: the marker sits where the player stands and faces where they look. */
    private static int markerAddPoint(CommandContext<CommandSourceStack> ctx, @Nullable String rawTeam) {
        // Reads the typed key and forwards it. addspawn calls the three-argument form directly,
        // because its branch has no "key" argument and getString would throw.
        return markerAddPoint(ctx, rawTeam, StringArgumentType.getString(ctx, "key"));
    }

    /**
     * Shared by marker addpoint and addspawn. It needs a player, because the point and the
     * direction it faces come from the caller.
     */
    private static int markerAddPoint(CommandContext<CommandSourceStack> ctx, @Nullable String rawTeam, String key) {
        // player() reports a non-player source itself.
        ServerPlayer player = player(ctx);
        // Null check on the player() lookup.
        if (player == null) {
            // Returns 0 for a non-player source.
            return 0;
        }
        // A null team means a marker without a team; the team branch is optional in the tree.
        Team team = null;
        // Only a typed team word needs checking.
        if (rawTeam != null) {
            // Team.byName returns null for a word that names no team, and that is reported and
            // refused.
            team = Team.byName(rawTeam);
            // Null means the typed word matched no Team constant.
            if (team == null) {
                // badTeam names the word that was typed.
                ctx.getSource().sendFailure(badTeam(rawTeam));
                // Returns 0 before any marker is built.
                return 0;
            }
        }
        // The marker keeps the exact position and the yaw the player is facing.
        Marker marker = Marker.point(player.position(), player.getYRot(), team);
        // The dimension passed is the player's level, matching where the point was taken.
        return writeMarker(ctx, player.serverLevel().dimension(), key, marker);
    }

    /** {@code marker addbox}: two corners, like the arena's own {@code setregion}. */
    private static int markerAddBox(CommandContext<CommandSourceStack> ctx, @Nullable String rawTeam) {
        // Needs no player, so a console or command block can add a box; its dimension is the
        // source level.
        Team team = null;
        // Only a typed team word needs checking.
        if (rawTeam != null) {
            // Team.byName returns null for a word that names no team.
            team = Team.byName(rawTeam);
            // Null means the typed word matched no Team constant.
            if (team == null) {
                // badTeam names the word that was typed.
                ctx.getSource().sendFailure(badTeam(rawTeam));
                // Returns 0 before any marker is built.
                return 0;
            }
        }
        // The corners are encapsulated as in arenaSetRegion, so their order does not matter and
        // both end blocks are included.
        Marker marker = Marker.box(AABB.encapsulatingFullBlocks(
                BlockPosArgument.getBlockPos(ctx, "from"), BlockPosArgument.getBlockPos(ctx, "to")), team);
        // Passes the source level's dimension, consistent with the box's coordinates.
        return writeMarker(ctx, ctx.getSource().getLevel().dimension(),
                StringArgumentType.getString(ctx, "key"), marker);
    }

    /** The shared add: the arena may refuse the marker; otherwise it is written and reported. */
    private static int writeMarker(CommandContext<CommandSourceStack> ctx, ResourceKey<Level> dimension,
                                   String key, Marker marker) {
        // The arena is looked up only after the marker is built, so an unknown arena is reported
        // after a bad team word, not before it.
        ArenaData data = ArenaData.get(ctx.getSource().getLevel());
        // A null arena means arena() has already reported the unknown name.
        Arena arena = arena(ctx, data);
        // Null check on the arena() lookup.
        if (arena == null) {
            // Returns 0 without adding the marker.
            return 0;
        }
        // addMarker returns a reason to refuse or null to accept. The dimension goes along with
        // the marker so the arena can judge it.
        String refusal = arena.addMarker(dimension, key, marker);
        // A non-null string is the refusal.
        if (refusal != null) {
            // The arena's own reason text is shown inside the "Refused:" wrapper.
            ctx.getSource().sendFailure(refused(refusal));
            // Returns 0 without marking the data for saving.
            return 0;
        }
        // setDirty only after the arena accepted the marker.
        data.setDirty();
        // The success line reports the new marker's number under its key.
        int total = arena.markers(key).size();
        // Broadcast to operators, with the marker's own description.
        ctx.getSource().sendSuccess(() -> Component.translatableWithFallback(
                "ulicraftmod.pvparena.marker_added", "Added %s to %s as %s #%s",
                marker.describe(), arena.name, key, total), true);
        // Returns 1 for the marker added.
        return 1;
    }

    /**
     * The index is 1-based, matching the numbers marker list prints.
     */
    private static int markerRemove(CommandContext<CommandSourceStack> ctx, int index) {
        // 0 is the value the no-index branch passes; the index argument has a minimum of 1, so a
        // typed 0 is rejected by Brigadier before it reaches this method.
        if (index == 0) {
            // With no index, every marker under the key is removed.
            return clearMarkers(ctx, StringArgumentType.getString(ctx, "key"));
        }
        // Reads the ArenaData of the caller's level.
        ArenaData data = ArenaData.get(ctx.getSource().getLevel());
        // A null arena means arena() has already reported the unknown name.
        Arena arena = arena(ctx, data);
        // Null check on the arena() lookup.
        if (arena == null) {
            // Returns 0 when the arena name is unknown.
            return 0;
        }
        // The key is read from the same "key" argument that DEFINED_MARKER_KEYS completes.
        String key = StringArgumentType.getString(ctx, "key");
        // A false result covers both an unknown key and an index past the end; one message serves
        // both.
        if (!arena.removeMarker(key, index)) {
            // The failure repeats the arena, key and index as typed.
            ctx.getSource().sendFailure(Component.translatableWithFallback(
                    "ulicraftmod.pvparena.marker_none", "%s has no %s marker %s", arena.name, key, index));
            // Returns 0 without marking the data for saving.
            return 0;
        }
        // setDirty only once a marker was actually removed.
        data.setDirty();
        // The count is taken after the removal; the later markers of the key are expected to
        // renumber, so listing again before removing another avoids using stale numbers.
        int remaining = arena.markers(key).size();
        // Broadcast to operators with the number of markers left under the key.
        ctx.getSource().sendSuccess(() -> Component.translatableWithFallback(
                "ulicraftmod.pvparena.marker_removed", "Removed %s marker %s of %s; %s remain",
                key, index, arena.name, remaining), true);
        // Returns 1 for the single marker removed.
        return 1;
    }

    /**
     * Serves marker remove without an index and clearspawns with the fixed key "spawn".
     */
    private static int clearMarkers(CommandContext<CommandSourceStack> ctx, String key) {
        // Reads the ArenaData of the caller's level.
        ArenaData data = ArenaData.get(ctx.getSource().getLevel());
        // A null arena means arena() has already reported the unknown name.
        Arena arena = arena(ctx, data);
        // Null check on the arena() lookup.
        if (arena == null) {
            // Returns 0 when the arena name is unknown.
            return 0;
        }
        // removeMarkers returns how many it dropped; 0 is treated as the key having no markers.
        int removed = arena.removeMarkers(key);
        // Nothing removed means nothing to save either.
        if (removed == 0) {
            // The failure names the arena and key.
            ctx.getSource().sendFailure(Component.translatableWithFallback(
                    "ulicraftmod.pvparena.marker_none_at_all", "%s has no %s markers", arena.name, key));
            // Returns 0 without marking the data for saving.
            return 0;
        }
        // setDirty only when at least one marker was dropped.
        data.setDirty();
        // Broadcast to operators with the number removed.
        ctx.getSource().sendSuccess(() -> Component.translatableWithFallback(
                "ulicraftmod.pvparena.markers_cleared", "Removed all %s %s markers of %s",
                removed, key, arena.name), true);
        // Returns the number removed, so clearing three spawns gives 3.
        return removed;
    }

    /**
     * Prints every marker of one arena with its 1-based number under its key.
     */
    private static int markerList(CommandContext<CommandSourceStack> ctx) {
        // Reads the ArenaData of the caller's level.
        ArenaData data = ArenaData.get(ctx.getSource().getLevel());
        // A null arena means arena() has already reported the unknown name.
        Arena arena = arena(ctx, data);
        // Null check on the arena() lookup.
        if (arena == null) {
            // Returns 0 when the arena name is unknown.
            return 0;
        }
        // An arena with no markers gets a reply but returns 0.
        if (arena.markers().isEmpty()) {
            // The empty reply is shown only to the caller.
            ctx.getSource().sendSuccess(() -> Component.translatableWithFallback(
                    "ulicraftmod.pvparena.marker_list_empty", "%s has no markers", arena.name), false);
            // Returns 0 because nothing was listed.
            return 0;
        }
        // The gold header names the arena.
        ctx.getSource().sendSuccess(() -> Component.translatableWithFallback(
                "ulicraftmod.pvparena.marker_list_header", "Markers of %s", arena.name)
                .withStyle(ChatFormatting.GOLD), false);
        // Counts every row printed, across all keys.
        int total = 0;
        // Copying into a TreeMap orders the keys alphabetically, so the listing is stable whatever
        // order markers() returns.
        for (var entry : new TreeMap<>(arena.markers()).entrySet()) {
            // The markers under one key, numbered in list order.
            List<Marker> list = entry.getValue();
            // Walks the list by index so each row can carry its position.
            for (int i = 0; i < list.size(); i++) {
                // The 1-based number is the index marker remove takes for this marker.
                final int number = i + 1;
                // Built as a final local because the message supplier lambda captures it.
                final String line = entry.getKey() + " #" + number + "  " + list.get(i).describe();
                // Each row is shown only to the caller.
                ctx.getSource().sendSuccess(() -> Component.translatableWithFallback(
                        "ulicraftmod.pvparena.marker_list_row", "  %s", line), false);
                // Adds one per row printed.
                total++;
            }
        }
        // Returns the total number of markers printed.
        return total;
    }

    // ----- the kit whitelist -----------------------------------------------------------------------

    private static int allowKit(CommandContext<CommandSourceStack> ctx) {
        // Adds a library kit to the arena's allowlist.
        ArenaData data = ArenaData.get(ctx.getSource().getLevel());
        // A null arena means arena() has already reported the unknown name.
        Arena arena = arena(ctx, data);
        // Null check on the arena() lookup.
        if (arena == null) {
            // Returns 0 when the arena name is unknown.
            return 0;
        }
        // The kit name is read from the "kit" argument, not "name", which belongs to the arena.
        String kit = StringArgumentType.getString(ctx, "kit");
        // Only kits present in the library can be allowed.
        if (data.kit(kit) == null) {
            // kitNotFound names the kit as typed.
            ctx.getSource().sendFailure(kitNotFound(kit));
            // Returns 0 and leaves the allowlist unchanged.
            return 0;
        }
        // A repeated name is refused, so this command never puts the same kit on the list twice.
        if (arena.allowedKits.contains(kit)) {
            // The failure names both the arena and the kit.
            ctx.getSource().sendFailure(Component.translatableWithFallback(
                    "ulicraftmod.pvparena.kit_already_allowed", "%s already allows kit %s", arena.name, kit));
            // Returns 0 for a kit already on the list.
            return 0;
        }
        // Once the first kit is added, the arena no longer allows every kit; only the listed ones
        // apply.
        arena.allowedKits.add(kit);
        // The list was changed directly, so setDirty marks it for saving.
        data.setDirty();
        // Broadcast to operators.
        ctx.getSource().sendSuccess(() -> Component.translatableWithFallback(
                "ulicraftmod.pvparena.kit_allowed", "%s now allows kit %s", arena.name, kit), true);
        // Returns 1 for the kit added.
        return 1;
    }

    /**
     * Takes a kit off the arena's allowlist.
     */
    private static int denyKit(CommandContext<CommandSourceStack> ctx) {
        // Reads the ArenaData of the caller's level.
        ArenaData data = ArenaData.get(ctx.getSource().getLevel());
        // A null arena means arena() has already reported the unknown name.
        Arena arena = arena(ctx, data);
        // Null check on the arena() lookup.
        if (arena == null) {
            // Returns 0 when the arena name is unknown.
            return 0;
        }
        // The kit name is read from the "kit" argument.
        String kit = StringArgumentType.getString(ctx, "kit");
        // There is no library check here, so a name left behind after its kit was deleted can
        // still be removed. A false result means the name was not on the list.
        if (!arena.allowedKits.remove(kit)) {
            // The failure names both the arena and the kit.
            ctx.getSource().sendFailure(Component.translatableWithFallback(
                    "ulicraftmod.pvparena.kit_not_allowed", "%s does not list kit %s", arena.name, kit));
            // Returns 0 without marking the data for saving.
            return 0;
        }
        // setDirty only when a name was actually removed.
        data.setDirty();
        // When this empties the list, the message warns that the arena now allows every kit, the
        // same rule arenaInfo shows.
        ctx.getSource().sendSuccess(() -> Component.translatableWithFallback(
                "ulicraftmod.pvparena.kit_denied", "%s no longer allows kit %s%s",
                arena.name, kit, arena.allowedKits.isEmpty()
                        ? " (its allowlist is empty, so every kit is allowed)"
                        : ""), true);
        // Returns 1 for the kit removed.
        return 1;
    }

    // ----- player verbs ----------------------------------------------------------------------------

    private static int select(CommandContext<CommandSourceStack> ctx) {
        // Selecting needs a player, because the choice is stored per player.
        ServerPlayer player = player(ctx);
        // Null check on the player() lookup.
        if (player == null) {
            // Returns 0 for a non-player source.
            return 0;
        }
        // Reads the ArenaData of the caller's level.
        ArenaData data = ArenaData.get(ctx.getSource().getLevel());
        // The arena must exist, but it does not need to be ready.
        Arena arena = arena(ctx, data);
        // Null check on the arena() lookup.
        if (arena == null) {
            // Returns 0 when the arena name is unknown.
            return 0;
        }
        // Stores the arena's name string, not the Arena object, in the player's selection.
        ArenaSelection.of(player).arena = arena.name;
        // Readiness is not checked here.
        ctx.getSource().sendSuccess(() -> Component.translatableWithFallback(
                "ulicraftmod.pvparena.selected", "Selected arena %s", arena.name), false);
        // Returns 1 for the arena selected.
        return 1;
    }

    /**
     * Joining needs a player source.
     */
    private static int join(CommandContext<CommandSourceStack> ctx) {
        // player() reports a non-player source itself.
        ServerPlayer player = player(ctx);
        // Null check on the player() lookup.
        if (player == null) {
            // Returns 0 for a non-player source.
            return 0;
        }
        // Reads the ArenaData of the caller's level.
        ArenaData data = ArenaData.get(ctx.getSource().getLevel());
        // A null arena means arena() has already reported the unknown name.
        Arena arena = arena(ctx, data);
        // Null check on the arena() lookup.
        if (arena == null) {
            // Returns 0 when the arena name is unknown.
            return 0;
        }
        // MatchManager.join returns a reason to refuse or null; on success this method sends no
        // message of its own.
        String refusal = MatchManager.join(player, arena);
        // A non-null string is the refusal.
        if (refusal != null) {
            // The reason is shown inside the "Refused:" wrapper.
            ctx.getSource().sendFailure(refused(refusal));
            // Returns 0 when the join is refused.
            return 0;
        }
        // Returns 1 once MatchManager accepted the join.
        return 1;
    }

    /**
     * No arena argument is needed; MatchManager.leave works from the player alone.
     */
    private static int leave(CommandContext<CommandSourceStack> ctx) {
        // player() reports a non-player source itself.
        ServerPlayer player = player(ctx);
        // Null check on the player() lookup.
        if (player == null) {
            // Returns 0 for a non-player source.
            return 0;
        }
        // A null result means the leave went through; otherwise the string says why not.
        String refusal = MatchManager.leave(player);
        // A non-null string is the refusal.
        if (refusal != null) {
            // The reason is shown inside the "Refused:" wrapper.
            ctx.getSource().sendFailure(refused(refusal));
            // Returns 0 when the leave is refused.
            return 0;
        }
        // Like join, success sends no message from here.
        return 1;
    }

    /** Force the match on this arena to begin immediately, unless the match manager refuses. */
    private static int arenaStart(CommandContext<CommandSourceStack> ctx) {
        // Reads the ArenaData of the caller's level.
        ArenaData data = ArenaData.get(ctx.getSource().getLevel());
        // A null arena means arena() has already reported the unknown name.
        Arena arena = arena(ctx, data);
        // Null check on the arena() lookup.
        if (arena == null) {
            // Returns 0 when the arena name is unknown.
            return 0;
        }
        // Readiness and queue state are left to MatchManager.startNow; any refusal comes back as
        // text.
        String refusal = MatchManager.startNow(ctx.getSource().getServer(), arena);
        // A non-null string is the refusal.
        if (refusal != null) {
            // The reason is shown inside the "Refused:" wrapper.
            ctx.getSource().sendFailure(refused(refusal));
            // Returns 0 when the start is refused.
            return 0;
        }
        // Broadcast to operators, since a forced start affects everyone queued.
        ctx.getSource().sendSuccess(() -> Component.translatableWithFallback(
                "ulicraftmod.pvparena.match_start_forced", "Started the match on %s", arena.name), true);
        // Returns 1 for the match started.
        return 1;
    }

    /**
     * Uses the same ArenaModes.valid source as the MODE_IDS suggestions, so this list matches what
     * setmode completes.
     */
    private static int modes(CommandContext<CommandSourceStack> ctx) {
        // The map of usable modes, keyed by id.
        Map<ResourceLocation, ArenaMode> modes = ArenaModes.valid(ctx.getSource().getServer());
        // With no usable modes the reply is still a success message.
        if (modes.isEmpty()) {
            // The empty reply is shown only to the caller.
            ctx.getSource().sendSuccess(() -> Component.translatableWithFallback(
                    "ulicraftmod.pvparena.modes_empty", "No usable arena modes are loaded"), false);
            // Returns 0 because no mode was listed.
            return 0;
        }
        // The header shows how many modes follow.
        ctx.getSource().sendSuccess(() -> Component.translatableWithFallback(
                "ulicraftmod.pvparena.modes_header", "Arena modes (%s):", modes.size())
                .withStyle(ChatFormatting.GOLD), false);
        // Rows follow the map's own iteration order; there is no sort here, unlike the arena and
        // kit lists.
        modes.forEach((id, mode) -> ctx.getSource().sendSuccess(() -> Component.translatableWithFallback(
                "ulicraftmod.pvparena.modes_row", "  %s - %s",
                id.toString(), mode.type().getSerializedName()), false));
        // Returns the number of modes listed.
        return modes.size();
    }

    // ----- shared plumbing -------------------------------------------------------------------------

    @Nullable
    private static Arena arena(CommandContext<CommandSourceStack> ctx, ArenaData data) {
        // Every command built on arenaArg stores the arena under "name".
        String name = StringArgumentType.getString(ctx, "name");
        // An unknown name gives a null arena.
        Arena arena = data.arena(name);
        // The failure is sent here, not by the callers.
        if (arena == null) {
            // arenaNotFound names the arena as typed.
            ctx.getSource().sendFailure(arenaNotFound(name));
        }
        // Callers only test for null and return 0.
        return arena;
    }

    /** For suggestion contexts: may be called on a command without a full argument list. */
    @Nullable
    private static Arena contextArena(CommandContext<CommandSourceStack> ctx) {
        // Brigadier's getArgument throws IllegalArgumentException for an argument not parsed yet,
        // which happens while the name is still being typed.
        try {
            return ArenaData.get(ctx.getSource().getLevel()).arena(StringArgumentType.getString(ctx, "name"));
        } catch (IllegalArgumentException missing) {
            // Returns null so the suggestion provider offers nothing instead of failing.
            return null;
        }
    }

    /**
     * Shared by arena() and arenaRemove, so both report an unknown arena with the same key.
     */
    private static Component arenaNotFound(String name) {
        // The name is passed as the message argument.
        return Component.translatableWithFallback("ulicraftmod.pvparena.arena_not_found",
                "No arena named %s", name);
    }

    /**
     * The fallback text names red and blue.
     */
    private static Component badTeam(String raw) {
        // The typed word is passed as the message argument.
        return Component.translatableWithFallback("ulicraftmod.pvparena.bad_team",
                "No such team %s; use red or blue", raw);
    }

    /**
     * Wraps a plain reason string from Arena or MatchManager; the reason itself is not a
     * translation key.
     */
    private static Component refused(String reason) {
        // The reason text is passed as the message argument.
        return Component.translatableWithFallback("ulicraftmod.pvparena.refused", "Refused: %s", reason);
    }

    /**
     * Prints the minimum corner, then the width, height and depth in blocks.
     */
    static String describeBox(AABB box) {
        // The int casts truncate toward zero. They are exact for the whole-block boxes built here,
        // but a box with fractional bounds would be shown rounded toward zero.
        return (int) box.minX + " " + (int) box.minY + " " + (int) box.minZ
                + " " + (int) box.getXsize() + "x" + (int) box.getYsize() + "x" + (int) box.getZsize();
    }

    /**
     * Truncates toward zero, so a player at x -3.7 is shown as -3, not -4.
     */
    static String describePos(Vec3 pos) {
        // Only used for chat output; the stored positions keep their exact values.
        return (int) pos.x + " " + (int) pos.y + " " + (int) pos.z;
    }

    // ----- the kit library -------------------------------------------------------------------------

    /** Save the player's current gear as a kit under the given name. */
    private static int kitCreate(CommandContext<CommandSourceStack> ctx) {
        // Capturing a kit needs a player, since the gear is read off the caller.
        ServerPlayer player = player(ctx);
        // Null check on the player() lookup.
        if (player == null) {
            // Returns 0 for a non-player source.
            return 0;
        }
        // The kit takes the typed name.
        String name = StringArgumentType.getString(ctx, "name");
        // The capture happens before any name check, so an existing name is handed to putKit like
        // a new one.
        Kit kit = Kit.capture(name, player);
        // Only a kit with nothing in it is refused.
        if (kit.isEmpty()) {
            // An empty kit is refused: the gear is read off the player, so it has to be held first.
            ctx.getSource().sendFailure(Component.translatableWithFallback(
                    "ulicraftmod.pvparena.kit_empty", "Refused: hold the kit's gear first, your inventory is empty"));
            // Returns 0 and stores nothing.
            return 0;
        }
        // Unlike the arena editor, no setDirty call follows here; storing the kit is left to
        // putKit.
        ArenaData.get(ctx.getSource().getLevel()).putKit(kit);
        // Broadcast to operators.
        ctx.getSource().sendSuccess(() -> Component.translatableWithFallback(
                "ulicraftmod.pvparena.kit_created", "Saved kit %s", name), true);
        // Returns 1 for the kit saved.
        return 1;
    }

    /**
     * Deletes a kit from the library by name.
     */
    private static int kitDelete(CommandContext<CommandSourceStack> ctx) {
        // The kit name is read from the "name" argument of the arenakit branch.
        String name = StringArgumentType.getString(ctx, "name");
        // A false result means no kit had this name. Arena allowlists are not touched here, which
        // is why denyKit does not require the kit to exist.
        if (!ArenaData.get(ctx.getSource().getLevel()).deleteKit(name)) {
            // kitNotFound names the kit as typed.
            ctx.getSource().sendFailure(kitNotFound(name));
            // Returns 0 when nothing was deleted.
            return 0;
        }
        // Broadcast to operators.
        ctx.getSource().sendSuccess(() -> Component.translatableWithFallback(
                "ulicraftmod.pvparena.kit_deleted", "Deleted kit %s", name), true);
        // Returns 1 for the kit deleted.
        return 1;
    }

    /**
     * Lists every kit name on one line.
     */
    private static int kitList(CommandContext<CommandSourceStack> ctx) {
        // Reads the ArenaData of the caller's level.
        ArenaData data = ArenaData.get(ctx.getSource().getLevel());
        // An empty library gets a reply but returns 0, as arenaList does.
        if (data.kits.isEmpty()) {
            // The empty reply is shown only to the caller.
            ctx.getSource().sendSuccess(() -> Component.translatableWithFallback(
                    "ulicraftmod.pvparena.kit_list_empty", "No kits defined"), false);
            // Returns 0 because no kit was listed.
            return 0;
        }
        // Collects the kit names into one comma-separated string.
        StringJoiner joiner = new StringJoiner(", ");
        // The names are sorted alphabetically.
        data.kits.keySet().stream().sorted().forEach(joiner::add);
        // The count and the joined names are shown only to the caller.
        ctx.getSource().sendSuccess(() -> Component.translatableWithFallback(
                "ulicraftmod.pvparena.kit_list", "Kits (%s): %s", data.kits.size(), joiner.toString()), false);
        // Returns the number of kits in the library.
        return data.kits.size();
    }

    /** Store the caller's preferred kit; only an existing kit can be picked. */
    private static int kitSelect(CommandContext<CommandSourceStack> ctx) {
        // The choice is stored per player UUID, so this needs a player source.
        ServerPlayer player = player(ctx);
        // Null check on the player() lookup.
        if (player == null) {
            // Returns 0 for a non-player source.
            return 0;
        }
        // The kit name is read from the "name" argument of the arenakit branch.
        String name = StringArgumentType.getString(ctx, "name");
        // Reads the ArenaData of the caller's level.
        ArenaData data = ArenaData.get(ctx.getSource().getLevel());
        // Unlike allowKit, this ignores every arena's allowlist; it only requires that the kit
        // exists.
        if (data.kit(name) == null) {
            // kitNotFound names the kit as typed.
            ctx.getSource().sendFailure(kitNotFound(name));
            // Returns 0 and leaves the previous choice in place.
            return 0;
        }
        // Stored against the player's UUID.
        data.setPreferredKit(player.getUUID(), name);
        // The confirmation goes only to the caller.
        ctx.getSource().sendSuccess(() -> Component.translatableWithFallback(
                "ulicraftmod.pvparena.kit_selected", "Your kit is now %s", name), false);
        // Returns 1 for the kit chosen.
        return 1;
    }

    /**
     * The player's own line from the career book: match and combat counters plus their preferred kit.
     * No match is needed, this reads history.
     */
    private static int ownStats(CommandContext<CommandSourceStack> ctx) {
        // Reporting on the caller needs a player source.
        ServerPlayer player = player(ctx);
        // Null check on the player() lookup.
        if (player == null) {
            // Returns 0 for a non-player source.
            return 0;
        }
        // A null career means the player has no entry yet; a fresh Career is shown instead, so the
        // same rows appear either way.
        Career career = ScoreData.get(ctx.getSource().getLevel()).career(player.getUUID());
        // Uses the profile's current name rather than the name stored in the career.
        showStats(ctx, player.getGameProfile().getName(),
                career == null ? new Career() : career, player.getUUID());
        // Returns 1 even when the player has never played.
        return 1;
    }

    /**
     * Looks up another player's career by the typed name.
     */
    private static int otherStats(CommandContext<CommandSourceStack> ctx, String query) {
        // careerByName returns the UUID with the career, or null when no career carries that name.
        Map.Entry<UUID, Career> found = ScoreData.get(ctx.getSource().getLevel()).careerByName(query);
        // Null is read as the player never having played.
        if (found == null) {
            // The failure repeats the name as typed.
            ctx.getSource().sendFailure(Component.translatableWithFallback(
                    "ulicraftmod.pvparena.stats_unknown", "%s has never played in an arena", query));
            // Returns 0 when no career matches.
            return 0;
        }
        // A career with an empty stored name falls back to its UUID as text.
        String name = found.getValue().name.isEmpty()
                ? found.getKey().toString() : found.getValue().name;
        // The UUID from the career book is also used to look up the preferred kit.
        showStats(ctx, name, found.getValue(), found.getKey());
        // Returns 1 once the stats are shown.
        return 1;
    }

    /**
     * Every counter is read under the PvpArenaConstants.GAME namespace. Kills and deaths are read
     * into locals because the K/D line needs each of them twice.
     */
    private static void showStats(CommandContext<CommandSourceStack> ctx, String name, Career career, UUID uuid) {
        // Kills under the GAME namespace.
        long kills = career.counter(Career.namespaced(PvpArenaConstants.GAME, Career.KILLS));
        // Deaths under the GAME namespace.
        long deaths = career.counter(Career.namespaced(PvpArenaConstants.GAME, Career.DEATHS));
        // An empty string is treated as no kit chosen and shown as "-".
        String kit = ArenaData.get(ctx.getSource().getLevel()).preferredKit(uuid);
        // Each stats line goes only to the caller.
        ctx.getSource().sendSuccess(() -> Component.translatableWithFallback(
                "ulicraftmod.pvparena.stats_header", "Arena stats for %s", name)
                .withStyle(ChatFormatting.GOLD), false);
        // Wins and matches played, both under the GAME namespace.
        ctx.getSource().sendSuccess(() -> Component.translatableWithFallback(
                "ulicraftmod.pvparena.stats_record", "  %s wins in %s matches",
                career.counter(Career.namespaced(PvpArenaConstants.GAME, Career.WINS)),
                career.counter(Career.namespaced(PvpArenaConstants.GAME, Career.PLAYED))), false);
        // ratio() supplies the K/D text from the two locals.
        ctx.getSource().sendSuccess(() -> Component.translatableWithFallback(
                "ulicraftmod.pvparena.stats_combat", "  %s kills, %s deaths (K/D %s)",
                kills, deaths, ratio(kills, deaths)), false);
        // Current and best killstreak.
        ctx.getSource().sendSuccess(() -> Component.translatableWithFallback(
                "ulicraftmod.pvparena.stats_streak", "  Killstreak %s (best %s)",
                career.counter(Career.namespaced(PvpArenaConstants.GAME, Career.KILLSTREAK)),
                career.counter(Career.namespaced(PvpArenaConstants.GAME, Career.BEST_KILLSTREAK))), false);
        // Current and best win streak.
        ctx.getSource().sendSuccess(() -> Component.translatableWithFallback(
                "ulicraftmod.pvparena.stats_hold", "  Duel hold %s (best %s)",
                career.counter(Career.namespaced(PvpArenaConstants.GAME, Career.WIN_STREAK)),
                career.counter(Career.namespaced(PvpArenaConstants.GAME, Career.BEST_WIN_STREAK))), false);
        // An empty preferred kit is shown as "-".
        ctx.getSource().sendSuccess(() -> Component.translatableWithFallback(
                "ulicraftmod.pvparena.stats_kit", "  Kit: %s", kit.isEmpty() ? "-" : kit), false);
    }

    /** With no deaths the kill count itself stands in for the ratio instead of dividing by zero. */
    private static String ratio(long kills, long deaths) {
        // Locale.ROOT keeps a dot as the decimal mark. For example, 7 kills and 2 deaths give
        // "3.50", and 5 kills with 0 deaths give "5".
        return deaths == 0 ? String.valueOf(kills) : String.format(Locale.ROOT, "%.2f", (double) kills / deaths);
    }

    /** The ten best careers by the given metric. */
    private static int top(CommandContext<CommandSourceStack> ctx, String metric) {
        // Both call sites pass "wins" or "kills". The counter name is passed on unchecked, because
        // these two words are fixed in the tree rather than typed.
        String counter = PvpArenaConstants.counterFor(metric);
        // Scores.rankedCareer ranks the career book by that counter, capped at LEADERBOARD_TOP_N
        // entries.
        List<Entry> ranked = Scores.rankedCareer(
                ScoreData.get(ctx.getSource().getLevel()), counter, PvpArenaConstants.LEADERBOARD_TOP_N);
        // An empty ranking gets a reply but returns 0.
        if (ranked.isEmpty()) {
            // The empty reply is shown only to the caller.
            ctx.getSource().sendSuccess(() -> Component.translatableWithFallback(
                    "ulicraftmod.pvparena.top_empty", "Nobody has any %s yet", metric), false);
            // Returns 0 because nobody was ranked.
            return 0;
        }
        // The header shows how many were ranked, which can be fewer than the cap.
        ctx.getSource().sendSuccess(() -> Component.translatableWithFallback(
                "ulicraftmod.pvparena.top_header", "Top %s by %s", ranked.size(), metric)
                .withStyle(ChatFormatting.GOLD), false);
        // Ranks are printed in the order rankedCareer returned them.
        for (int i = 0; i < ranked.size(); i++) {
            // One ranked entry.
            Entry entry = ranked.get(i);
            // Ranks are 1-based.
            final int rank = i + 1;
            // PvpLeaderboardBlockEntity.nameOf gives the same names the in-world boards show.
            ctx.getSource().sendSuccess(() -> Component.translatableWithFallback(
                    "ulicraftmod.pvparena.top_row", "  %s. %s - %s %s",
                    rank, PvpLeaderboardBlockEntity.nameOf(entry), entry.value(), metric), false);
        }
        // Returns the number of entries printed.
        return ranked.size();
    }

    /** Bind the leaderboard block under the caller's crosshair to a metric. */
    private static int board(CommandContext<CommandSourceStack> ctx) {
        // Aiming needs a player, because the board is found along the caller's line of sight.
        ServerPlayer player = player(ctx);
        // Null check on the player() lookup.
        if (player == null) {
            // Returns 0 for a non-player source.
            return 0;
        }
        // The metric is a plain word, checked next.
        String metric = StringArgumentType.getString(ctx, "metric");
        // counterFor gives null for a word that is not a known metric; suggestions alone do not
        // stop one from being typed.
        if (PvpArenaConstants.counterFor(metric) == null) {
            // The failure names the typed metric and the two accepted words.
            ctx.getSource().sendFailure(Component.translatableWithFallback(
                    "ulicraftmod.pvparena.bad_metric", "No such metric %s; use wins or kills", metric));
            // Returns 0 before any aiming is done.
            return 0;
        }
        // The ray starts at the eyes and runs along the look direction for BOARD_REACH (8) blocks.
        Vec3 eyes = player.getEyePosition();
        // The end point of the ray, BOARD_REACH blocks out.
        Vec3 end = eyes.add(player.getLookAngle().scale(BOARD_REACH));
        // OUTLINE clips against block outline shapes, and Fluid.NONE lets the ray pass through
        // water and lava.
        BlockHitResult hit = player.level().clip(new ClipContext(
                eyes, end, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
        // A miss or an entity-free block both lead to a null block entity.
        BlockEntity be = hit.getType() == HitResult.Type.BLOCK
                ? player.level().getBlockEntity(hit.getBlockPos()) : null;
        // The pattern match also rejects null, so any miss gets the same "look at a board"
        // message.
        if (!(be instanceof PvpLeaderboardBlockEntity board)) {
            // The failure tells the caller to look at a board.
            ctx.getSource().sendFailure(Component.translatableWithFallback(
                    "ulicraftmod.pvparena.no_board", "Look at a pvp leaderboard block first"));
            // Returns 0 when no board is in sight.
            return 0;
        }
        // The metric was validated above, so only a known metric word reaches the board.
        board.setMetric(metric);
        // Broadcast to operators.
        ctx.getSource().sendSuccess(() -> Component.translatableWithFallback(
                "ulicraftmod.pvparena.board_bound", "This board now ranks by %s", metric), true);
        // Returns 1 for the board bound.
        return 1;
    }

    /** The named block, or a complaint - shared by the `at` halves so each stays one decision long. */
    @Nullable
    private static PvpLeaderboardBlockEntity boardAt(CommandContext<CommandSourceStack> ctx)
            throws CommandSyntaxException {
        // getLoadedBlockPos throws a CommandSyntaxException for an unloaded or out-of-world
        // position; it propagates to Brigadier, which shows it as the command error.
        BlockPos pos = BlockPosArgument.getLoadedBlockPos(ctx, "pos");
        // The block entity at that position, or null if there is none.
        BlockEntity be = ctx.getSource().getLevel().getBlockEntity(pos);
        // Only a leaderboard block entity is accepted.
        if (be instanceof PvpLeaderboardBlockEntity board) {
            // Returns the board for the caller to change.
            return board;
        }
        // Any other block, or none, gets this message with the position.
        ctx.getSource().sendFailure(Component.translatableWithFallback(
                "ulicraftmod.pvparena.no_board_here", "No pvp leaderboard at %s", pos.toShortString()));
        // Callers only test for null and return 0.
        return null;
    }

    /** One line for all three `at` options: they all end in "the board now looks like this". */
    private static void boardUpdated(CommandContext<CommandSourceStack> ctx) {
        // Only the caller sees it; unlike the looked-at board command, the "at" changes are not
        // broadcast.
        ctx.getSource().sendSuccess(() -> Component.translatableWithFallback(
                "ulicraftmod.pvparena.board_updated", "Board updated"), false);
    }

    /**
     * The position is checked before the metric, so a bad position is reported even when the
     * metric is also wrong.
     */
    private static int boardAtMetric(CommandContext<CommandSourceStack> ctx)
            throws CommandSyntaxException {
        // boardAt() sends its own failure message.
        PvpLeaderboardBlockEntity board = boardAt(ctx);
        // Null check on the boardAt() lookup.
        if (board == null) {
            // Returns 0 when there is no board at the position.
            return 0;
        }
        // The metric is a plain word, checked next.
        String metric = StringArgumentType.getString(ctx, "metric");
        // Same metric check as the looked-at board command.
        if (PvpArenaConstants.counterFor(metric) == null) {
            // The failure names the typed metric and the two accepted words.
            ctx.getSource().sendFailure(Component.translatableWithFallback(
                    "ulicraftmod.pvparena.bad_metric", "No such metric %s; use wins or kills", metric));
            // Returns 0 and leaves the board unchanged.
            return 0;
        }
        // Only a known metric reaches the board.
        board.setMetric(metric);
        // boardUpdated() sends the confirmation.
        boardUpdated(ctx);
        // Returns 1 for the board changed.
        return 1;
    }

    /**
     * Moves a board at a position up or down by a given offset.
     */
    private static int boardAtYOffset(CommandContext<CommandSourceStack> ctx)
            throws CommandSyntaxException {
        // boardAt() sends its own failure message.
        PvpLeaderboardBlockEntity board = boardAt(ctx);
        // Null check on the boardAt() lookup.
        if (board == null) {
            // Returns 0 when there is no board at the position.
            return 0;
        }
        // The double argument has no bounds, so any offset, negative included, is handed to the
        // board as typed.
        board.setYOffset(DoubleArgumentType.getDouble(ctx, "value"));
        // boardUpdated() sends the confirmation.
        boardUpdated(ctx);
        // Returns 1 for the board changed.
        return 1;
    }

    /**
     * Turns the in-world display of a board at a position on or off.
     */
    private static int boardAtVisible(CommandContext<CommandSourceStack> ctx)
            throws CommandSyntaxException {
        // boardAt() sends its own failure message.
        PvpLeaderboardBlockEntity board = boardAt(ctx);
        // Null check on the boardAt() lookup.
        if (board == null) {
            // Returns 0 when there is no board at the position.
            return 0;
        }
        // Passes the parsed true or false straight to the board.
        board.setVisibleInWorld(BoolArgumentType.getBool(ctx, "value"));
        // boardUpdated() sends the confirmation.
        boardUpdated(ctx);
        // Returns 1 for the board changed.
        return 1;
    }

    /** Manually stash the caller's inventory, even with no match running. */
    private static int debugStash(CommandContext<CommandSourceStack> ctx) {
        // Stashing needs a player source.
        ServerPlayer player = player(ctx);
        // Null check on the player() lookup.
        if (player == null) {
            // Returns 0 for a non-player source.
            return 0;
        }
        // stash returns false when a stash already exists, so a second stash cannot replace the
        // first.
        if (!PendingRestore.stash(player)) {
            // The refusal goes only to the caller.
            ctx.getSource().sendFailure(Component.translatableWithFallback(
                    "ulicraftmod.pvparena.already_stashed", "You already have a stashed inventory"));
            // Returns 0 when a stash already exists.
            return 0;
        }
        // The confirmation goes only to the caller.
        ctx.getSource().sendSuccess(() -> Component.translatableWithFallback(
                "ulicraftmod.pvparena.stashed", "Stashed your inventory"), false);
        // Returns 1 for the inventory stashed.
        return 1;
    }

    /** Manually restore the caller's stashed inventory through {@link PendingRestore#restoreAndReturn}. */
    private static int debugUnstash(CommandContext<CommandSourceStack> ctx) {
        // Restoring needs a player source.
        ServerPlayer player = player(ctx);
        // Null check on the player() lookup.
        if (player == null) {
            // Returns 0 for a non-player source.
            return 0;
        }
        // A false result is reported as there being nothing stashed.
        if (!PendingRestore.restoreAndReturn(player)) {
            // The refusal goes only to the caller.
            ctx.getSource().sendFailure(Component.translatableWithFallback(
                    "ulicraftmod.pvparena.no_stash", "You have nothing stashed"));
            // Returns 0 when there is nothing to restore.
            return 0;
        }
        // The confirmation goes only to the caller.
        ctx.getSource().sendSuccess(() -> Component.translatableWithFallback(
                "ulicraftmod.pvparena.unstashed", "Restored your inventory"), false);
        // Returns 1 for the inventory restored.
        return 1;
    }

    /**
     * Every player-only command goes through this helper, so a console or command block always
     * gets the same refusal.
     */
    @Nullable
    private static ServerPlayer player(CommandContext<CommandSourceStack> ctx) {
        // getPlayerOrException is wrapped so the refusal can be reported here.
        try {
            // Throws CommandSyntaxException when the source is not a player.
            return ctx.getSource().getPlayerOrException();
        } catch (CommandSyntaxException notAPlayer) {
            // The exception is replaced by this mod's own message instead of being rethrown.
            ctx.getSource().sendFailure(Component.translatableWithFallback(
                    "ulicraftmod.pvparena.players_only", "Only players can do that"));
            // Callers test for null and return 0.
            return null;
        }
    }

    /**
     * Shared by allowKit, kitDelete and kitSelect, so an unknown kit is reported the same way
     * everywhere.
     */
    private static Component kitNotFound(String name) {
        // The name is passed as the message argument.
        return Component.translatableWithFallback("ulicraftmod.pvparena.kit_not_found",
                "No kit named %s", name);
    }
}
