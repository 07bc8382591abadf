/*
 * Builds the /parkour command tree when commands are registered and implements each subcommand as
 * a static handler. Handlers read the course data of the command source's level, and for records
 * also its ScoreData. They check the input, change the data and mark it dirty, then report to the
 * sender. Handler-detected failures send a red message and return 0; successes return 1 or a
 * count, which becomes the command's result. Player-only handlers turn getPlayerOrException's
 * exception into a message. Leaderboard blocks are found either by the sender's look ray or by an
 * explicit block position.
 */
package com.vallaren.ulicraftmod.parkour;

import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.vallaren.ulicraftmod.block.ParkourLeaderboardBlockEntity;
import com.vallaren.ulicraftmod.uligames.Board;
import com.vallaren.ulicraftmod.uligames.Entry;
import com.vallaren.ulicraftmod.uligames.ScoreData;
import com.vallaren.ulicraftmod.uligames.Scores;

import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ClipContext;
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
 * The {@code /parkour} command tree. define, remove, undo, delete, resetboard, board and tp need permission
 * level 2; select, list, info, check, leaderboard and leave are open to all.
 */
@EventBusSubscriber(modid = "ulicraftmod")
public class ParkourCommands {

    /**
     * Upper bound on the number of ranked entries that Scores.ranked returns for the leaderboard
     * command.
     */
    private static final int LEADERBOARD_SIZE = 10;

    /** Tab completion for a course name. */
    private static final SuggestionProvider<CommandSourceStack> COURSE_NAMES =
            (ctx, builder) -> SharedSuggestionProvider.suggest(
                    CourseData.get(ctx.getSource().getLevel()).courses.keySet(), builder);

    /** How far the player's look ray reaches when binding a board. */
    private static final double BOARD_REACH = 8;

    /**
     * Every branch that works on one course uses an argument called "name", so each handler reads
     * it with the same key. Branches guarded by requires(hasPermission(2)) are filtered out by
     * Brigadier for lower-level sources, so those sources can neither see nor run them. The two
     * "value" arguments under board at have different types, and each handler reads its own with
     * the matching getter.
     */
    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        // check has two executes: the bare literal passes null to check every course, and the form
        // with a name passes that name to check one.
        event.getDispatcher().register(
            Commands.literal("parkour")

                // Course mutation: define / remove / undo boxes, delete courses, clear records.
                .then(Commands.literal("define").requires(s -> s.hasPermission(2))
                    .then(Commands.argument("name", StringArgumentType.word()).suggests(COURSE_NAMES)
                        .then(defineBranch("start", CourseSelection.Target.START))
                        .then(defineBranch("finish", CourseSelection.Target.FINISH))
                        .then(defineBranch("checkpoint", CourseSelection.Target.CHECKPOINT))
                        .then(defineBranch("reset", CourseSelection.Target.RESET))
                        .then(defineBranch("bail", CourseSelection.Target.BAIL))))
                .then(Commands.literal("remove").requires(s -> s.hasPermission(2))
                    .then(Commands.argument("name", StringArgumentType.word()).suggests(COURSE_NAMES)
                        .then(removeBranch("checkpoint", CourseSelection.Target.CHECKPOINT))
                        .then(removeBranch("reset", CourseSelection.Target.RESET))
                        .then(removeBranch("bail", CourseSelection.Target.BAIL))))
                .then(Commands.literal("undo").requires(s -> s.hasPermission(2))
                    .then(Commands.argument("name", StringArgumentType.word()).suggests(COURSE_NAMES)
                        .executes(ParkourCommands::undo)))
                .then(Commands.literal("select")
                    .then(Commands.argument("name", StringArgumentType.word()).suggests(COURSE_NAMES)
                        .executes(ParkourCommands::select)))
                .then(Commands.literal("delete").requires(s -> s.hasPermission(2))
                    .then(Commands.argument("name", StringArgumentType.word()).suggests(COURSE_NAMES)
                        .executes(ParkourCommands::delete)))
                .then(Commands.literal("resetboard").requires(s -> s.hasPermission(2))
                    .then(Commands.argument("name", StringArgumentType.word()).suggests(COURSE_NAMES)
                        .executes(ParkourCommands::resetBoard)))

                // Leaderboard blocks: bind the one you are looking at, or configure one by position.
                .then(Commands.literal("board").requires(s -> s.hasPermission(2))
                    .then(Commands.argument("name", StringArgumentType.word()).suggests(COURSE_NAMES)
                        .executes(ParkourCommands::board))
                    .then(Commands.literal("at")
                        .then(Commands.argument("pos", BlockPosArgument.blockPos())
                            .then(Commands.literal("course")
                                .then(Commands.argument("name", StringArgumentType.word())
                                    .suggests(COURSE_NAMES)
                                    .executes(ParkourCommands::boardAtCourse)))
                            .then(Commands.literal("yoffset")
                                .then(Commands.argument("value", DoubleArgumentType.doubleArg())
                                    .executes(ParkourCommands::boardAtYOffset)))
                            .then(Commands.literal("visible")
                                .then(Commands.argument("value", BoolArgumentType.bool())
                                    .executes(ParkourCommands::boardAtVisible))))))

                // Inspect courses, read records, leave a run, teleport.
                .then(Commands.literal("list").executes(ParkourCommands::list))
                .then(Commands.literal("info")
                    .then(Commands.argument("name", StringArgumentType.word()).suggests(COURSE_NAMES)
                        .executes(ParkourCommands::info)))
                .then(Commands.literal("check")
                    .executes(ctx -> ParkourCommands.check(ctx, null))
                    .then(Commands.argument("name", StringArgumentType.word()).suggests(COURSE_NAMES)
                        .executes(ctx -> ParkourCommands.check(ctx, StringArgumentType.getString(ctx, "name")))))
                .then(Commands.literal("leaderboard")
                    .then(Commands.argument("name", StringArgumentType.word()).suggests(COURSE_NAMES)
                        .executes(ParkourCommands::leaderboard)))
                .then(Commands.literal("leave").executes(ParkourCommands::leave))
                .then(Commands.literal("tp").requires(s -> s.hasPermission(2))
                    .then(Commands.argument("name", StringArgumentType.word()).suggests(COURSE_NAMES)
                        .executes(ParkourCommands::tp)))
        );
    }

    // --- Course mutation --------------------------------------------------------------------------------------

    private static LiteralArgumentBuilder<CommandSourceStack> defineBranch(String literal,
                                                                           CourseSelection.Target target) {
        // The branch's target is captured in the lambda, so one helper serves start, finish,
        // checkpoint, reset and bail. encapsulatingFullBlocks covers both blocks whole, whichever
        // order they are given in. For example, (2,65,3) and (0,64,0) give a box from 0,64,0 to
        // 3,66,4.
        return Commands.literal(literal)
                .then(Commands.argument("pos1", BlockPosArgument.blockPos())
                    .then(Commands.argument("pos2", BlockPosArgument.blockPos())
                        .executes(ctx -> define(ctx, target,
                                AABB.encapsulatingFullBlocks(
                                        BlockPosArgument.getBlockPos(ctx, "pos1"),
                                        BlockPosArgument.getBlockPos(ctx, "pos2"))))));
    }

    /**
     * Sets one box of a course and creates the course if needed. Both refusals happen before
     * anything is written, so a refused define leaves the data unchanged. Warnings about missing
     * boxes or overlaps with other courses are sent after the change and never turn the result
     * into a failure.
     */
    private static int define(CommandContext<CommandSourceStack> ctx, CourseSelection.Target target, AABB box) {
        String name = StringArgumentType.getString(ctx, "name");
        ServerLevel level = ctx.getSource().getLevel();
        CourseData data = CourseData.get(level);

        Course existing = data.course(name);
        // The dimension stored on an existing course is compared with the sender's level, so a
        // course's boxes are never added from another dimension.
        if (existing != null && !existing.dimension.equals(level.dimension())) {
            ctx.getSource().sendFailure(Component.translatableWithFallback("ulicraftmod.parkour.wrong_dimension",
                    "Refused: %s is in %s, you are in %s", name,
                    existing.dimension.location().getPath(), level.dimension().location().getPath()));
            return 0;
        }
        if (existing != null) {
            // The conflict check against a course's own boxes runs only for an existing course,
            // because a new one has no boxes yet. A non-null result names the clashing box and
            // stops the define.
            String clash = CourseValidator.conflict(existing, target, box);
            if (clash != null) {
                ctx.getSource().sendFailure(Component.translatableWithFallback("ulicraftmod.parkour.refused_overlap",
                        "Refused: that box overlaps %s of %s", clash, name));
                return 0;
            }
        }

        // The dimension is assigned only when the course did not exist. An existing course keeps
        // its stored dimension, which the earlier check has already shown to be this level's.
        Course course = data.orCreate(name);
        if (existing == null) {
            course.dimension = level.dimension();
        }
        // The box is written first and the data is then marked dirty, so the change is picked up
        // by the save.
        course.setBox(target, box);
        data.setDirty();

        // Passing true broadcasts the confirmation to other operators as an admin change; the
        // follow-up notices pass false, so only the sender sees them.
        ctx.getSource().sendSuccess(() -> Component.translatableWithFallback("ulicraftmod.parkour.defined",
                "Set %s of course %s", target.lower(), name), true);

        // Still-missing boxes are a to-do list, never a failure to define.
        if (!course.isRunnable()) {
            ctx.getSource().sendSuccess(() -> Component.translatableWithFallback(
                    "ulicraftmod.parkour.not_runnable",
                    "Course %s is not runnable yet: it needs a distinct start and finish", name)
                    .withStyle(ChatFormatting.YELLOW), false);
        }
        // Overlaps with other courses are allowed, but each one is named as a warning.
        for (String hit : CourseValidator.crossCourseOverlaps(data, course, box)) {
            // Each overlapping box of another course gets its own yellow warning line.
            ctx.getSource().sendSuccess(() -> Component.translatableWithFallback(
                    "ulicraftmod.parkour.cross_course", "Warning: this box overlaps %s", hit)
                    .withStyle(ChatFormatting.YELLOW), false);
        }
        return 1;
    }

    /** Bind the leaderboard block the player is looking at to the given course. */
    private static int board(CommandContext<CommandSourceStack> ctx) {
        // The course name is checked against the source level's data before the look ray is cast.
        String name = StringArgumentType.getString(ctx, "name");
        ServerPlayer player;
        try {
            // Sources that are not players, such as the server console, throw here; the exception
            // becomes a chat failure instead of a syntax error.
            player = ctx.getSource().getPlayerOrException();
        } catch (CommandSyntaxException e) {
            ctx.getSource().sendFailure(Component.translatableWithFallback("ulicraftmod.parkour.players_only",
                    "Only players can do that"));
            return 0;
        }
        CourseData data = CourseData.get(ctx.getSource().getLevel());
        if (data.course(name) == null) {
            ctx.getSource().sendFailure(notFound(name));
            return 0;
        }

        // The ray runs BOARD_REACH blocks from the eyes along the look direction. A player looking
        // straight down with eyes at y 65.6 gets an end point at y 57.6.
        Vec3 eyes = player.getEyePosition();
        Vec3 end = eyes.add(player.getLookAngle().scale(BOARD_REACH));
        // OUTLINE matches the block's selection shape, and Fluid.NONE lets the ray pass through
        // water and lava to a board behind them.
        BlockHitResult hit = player.level().clip(
                new ClipContext(eyes, end, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
        // A miss yields no block entity, so the instanceof test below fails and the "look at a
        // board" message is sent.
        BlockEntity be = hit.getType() == HitResult.Type.BLOCK ? player.level().getBlockEntity(hit.getBlockPos()) : null;
        if (be instanceof ParkourLeaderboardBlockEntity board) {
            board.setCourse(name);
            ctx.getSource().sendSuccess(() -> Component.translatableWithFallback("ulicraftmod.parkour.board_bound",
                    "This board now shows %s", name), true);
            return 1;
        }
        ctx.getSource().sendFailure(Component.translatableWithFallback("ulicraftmod.parkour.no_board",
                "Look at a parkour leaderboard block first"));
        return 0;
    }

    /** The parkour leaderboard block at the argument position, or a failure if there is not one. */
    @Nullable
    private static ParkourLeaderboardBlockEntity boardAt(CommandContext<CommandSourceStack> ctx)
            throws CommandSyntaxException {
        // getLoadedBlockPos throws a CommandSyntaxException for an unloaded or out-of-world
        // position, and the exception propagates to Brigadier. Any other position without a
        // leaderboard block sends a failure and returns null, so callers only need to return 0.
        BlockPos pos = BlockPosArgument.getLoadedBlockPos(ctx, "pos");
        BlockEntity be = ctx.getSource().getLevel().getBlockEntity(pos);
        if (be instanceof ParkourLeaderboardBlockEntity board) {
            return board;
        }
        ctx.getSource().sendFailure(Component.translatableWithFallback("ulicraftmod.parkour.no_board_here",
                "No parkour leaderboard at %s", pos.toShortString()));
        return null;
    }

    /**
     * Shared confirmation for the three board at setters; it is not broadcast to operators.
     */
    private static void boardUpdated(CommandContext<CommandSourceStack> ctx) {
        ctx.getSource().sendSuccess(() -> Component.translatableWithFallback("ulicraftmod.parkour.board_updated",
                "Board updated"), false);
    }

    /** Point a leaderboard block at a course by coordinates. */
    private static int boardAtCourse(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        // A null from boardAt means the failure message has already been sent.
        ParkourLeaderboardBlockEntity board = boardAt(ctx);
        if (board == null) {
            return 0;
        }
        String name = StringArgumentType.getString(ctx, "name");
        // The course must exist in the source level's data before the board is pointed at it.
        if (CourseData.get(ctx.getSource().getLevel()).course(name) == null) {
            ctx.getSource().sendFailure(notFound(name));
            return 0;
        }
        board.setCourse(name);
        boardUpdated(ctx);
        return 1;
    }

    /**
     * Writes the sender's vertical offset to the board after boardAt has found it.
     */
    private static int boardAtYOffset(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ParkourLeaderboardBlockEntity board = boardAt(ctx);
        if (board == null) {
            return 0;
        }
        // The value is passed through unchanged; the argument type places no range on it.
        board.setYOffset(DoubleArgumentType.getDouble(ctx, "value"));
        boardUpdated(ctx);
        return 1;
    }

    /**
     * Writes the in-world visibility flag to the board after boardAt has found it.
     */
    private static int boardAtVisible(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ParkourLeaderboardBlockEntity board = boardAt(ctx);
        if (board == null) {
            return 0;
        }
        board.setVisibleInWorld(BoolArgumentType.getBool(ctx, "value"));
        boardUpdated(ctx);
        return 1;
    }

    // --- Inspection -------------------------------------------------------------------------------------------

    private static int info(CommandContext<CommandSourceStack> ctx) {
        // Rows go in the order start, checkpoints, resets, bails, finish. The per-kind numbering
        // starts at 1, which matches the index that remove takes.
        String name = StringArgumentType.getString(ctx, "name");
        CourseData data = CourseData.get(ctx.getSource().getLevel());
        Course course = data.course(name);
        if (course == null) {
            ctx.getSource().sendFailure(notFound(name));
            return 0;
        }
        // The header shows the course name, whether the course is runnable and the path of its
        // dimension id.
        ctx.getSource().sendSuccess(() -> Component.translatableWithFallback(
                "ulicraftmod.parkour.info_header", "%s [%s] %s", course.name,
                course.isRunnable() ? "runnable" : "incomplete", course.dimension.location().getPath())
                .withStyle(ChatFormatting.GOLD), false);

        infoRow(ctx, "start", course.start);
        for (int i = 0; i < course.checkpoints.size(); i++) {
            infoRow(ctx, "checkpoint " + (i + 1), course.checkpoints.get(i));
        }
        for (int i = 0; i < course.resets.size(); i++) {
            infoRow(ctx, "reset " + (i + 1), course.resets.get(i));
        }
        for (int i = 0; i < course.bails.size(); i++) {
            infoRow(ctx, "bail " + (i + 1), course.bails.get(i));
        }
        infoRow(ctx, "finish", course.finish);
        return 1;
    }

    /** Centre x, bottom y, centre z and the size of one box. */
    private static void infoRow(CommandContext<CommandSourceStack> ctx, String label, @Nullable AABB box) {
        // A box that is unset, such as a missing start or finish, is skipped without a row.
        if (box == null) {
            return;
        }
        Vec3 centre = box.getCenter();
        // For a box from 0,64,0 to 3,66,4, the centre is 1.5,65,2, so the row prints x 1, bottom y
        // 64, z 2 and a size of 3x2x4.
        ctx.getSource().sendSuccess(() -> Component.translatableWithFallback(
                "ulicraftmod.parkour.info_row", "%s  %s %s %s  %sx%sx%s", label,
                Mth.floor(centre.x), (int) box.minY, Mth.floor(centre.z),
                (int) box.getXsize(), (int) box.getYsize(), (int) box.getZsize()), false);
    }

    /** Structural problems in one course ({@code only}) or in all of them. */
    private static int check(CommandContext<CommandSourceStack> ctx, @Nullable String only) {
        // An unknown course name fails early; otherwise every course is visited and the filter
        // keeps only the named one.
        CourseData data = CourseData.get(ctx.getSource().getLevel());
        if (only != null && data.course(only) == null) {
            ctx.getSource().sendFailure(notFound(only));
            return 0;
        }
        int total = 0;
        for (Course course : data.courses.values()) {
            if (only != null && !course.name.equals(only)) {
                continue;
            }
            // The count from each course is added before empty lists are skipped, so total is the
            // number of problems across all courses checked.
            List<String> problems = CourseValidator.problems(data, course);
            total += problems.size();
            if (problems.isEmpty()) {
                continue;
            }
            ctx.getSource().sendSuccess(() -> Component.translatableWithFallback(
                    "ulicraftmod.parkour.check_header", "%s:", course.name).withStyle(ChatFormatting.GOLD), false);
            for (String problem : problems) {
                ctx.getSource().sendSuccess(() -> Component.translatableWithFallback(
                        "ulicraftmod.parkour.check_row", "  %s", problem).withStyle(ChatFormatting.RED), false);
            }
        }
        // The running total is copied into a final local because the message lambda cannot capture
        // a changing variable.
        final int found = total;
        ctx.getSource().sendSuccess(() -> found == 0
                ? Component.translatableWithFallback("ulicraftmod.parkour.check_clean", "No problems found")
                        .withStyle(ChatFormatting.GREEN)
                : Component.translatableWithFallback("ulicraftmod.parkour.check_count", "%s problems", found)
                        .withStyle(ChatFormatting.RED),
                false);
        // The command result is the problem count, so 0 means no problems were found.
        return total;
    }

    /**
     * Only checkpoint, reset and bail get remove branches, so start and finish can be replaced but
     * not removed this way.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> removeBranch(String literal,
                                                                           CourseSelection.Target target) {
        // IntegerArgumentType.integer(1) makes the parser reject indexes below 1 before remove
        // runs.
        return Commands.literal(literal)
                .then(Commands.argument("index", IntegerArgumentType.integer(1))
                    .executes(ctx -> ParkourCommands.remove(ctx, target)));
    }

    /**
     * The index is 1-based, as shown by info. A false from removeBox is reported as a missing box
     * and nothing is marked dirty.
     */
    private static int remove(CommandContext<CommandSourceStack> ctx, CourseSelection.Target target) {
        String name = StringArgumentType.getString(ctx, "name");
        int index = IntegerArgumentType.getInteger(ctx, "index");
        CourseData data = CourseData.get(ctx.getSource().getLevel());
        Course course = data.course(name);
        if (course == null) {
            ctx.getSource().sendFailure(notFound(name));
            return 0;
        }
        if (!course.removeBox(target, index)) {
            ctx.getSource().sendFailure(Component.translatableWithFallback("ulicraftmod.parkour.no_such_box",
                    "%s has no %s %s", name, target.lower(), index));
            return 0;
        }
        data.setDirty();
        // A null list counts as zero remaining. Removing checkpoint 2 of 3 reports that 2 remain.
        List<AABB> boxes = course.list(target);
        int remaining = boxes == null ? 0 : boxes.size();
        ctx.getSource().sendSuccess(() -> Component.translatableWithFallback("ulicraftmod.parkour.removed",
                "Removed %s %s of %s; %s remain", target.lower(), index, name, remaining), true);
        return 1;
    }

    // --- Undo, selection, deletion, record reset ---------------------------------------------------------------

    private static int undo(CommandContext<CommandSourceStack> ctx) {
        // Removes the most recently listed checkpoint, the one with the highest number.
        String name = StringArgumentType.getString(ctx, "name");
        CourseData data = CourseData.get(ctx.getSource().getLevel());
        Course course = data.course(name);
        if (course == null) {
            ctx.getSource().sendFailure(notFound(name));
            return 0;
        }
        // An empty list is refused here, so the index passed below is always at least 1.
        if (course.checkpoints.isEmpty()) {
            ctx.getSource().sendFailure(Component.translatableWithFallback("ulicraftmod.parkour.no_checkpoints",
                    "%s has no checkpoints to undo", name));
            return 0;
        }
        // The last checkpoint's 1-based index equals the list size; with 3 checkpoints,
        // removeBox(CHECKPOINT, 3) removes the third.
        int removed = course.checkpoints.size();
        course.removeBox(CourseSelection.Target.CHECKPOINT, removed);
        data.setDirty();
        // The remaining count is read after the removal; 3 checkpoints become "2 remain".
        ctx.getSource().sendSuccess(() -> Component.translatableWithFallback("ulicraftmod.parkour.removed",
                "Removed %s %s of %s; %s remain", "checkpoint", removed, name, course.checkpoints.size()), true);
        return 1;
    }

    /**
     * Stores the name as the player's selected course and reports only to that player.
     */
    private static int select(CommandContext<CommandSourceStack> ctx) {
        String name = StringArgumentType.getString(ctx, "name");
        ServerPlayer player;
        try {
            player = ctx.getSource().getPlayerOrException();
        } catch (CommandSyntaxException e) {
            ctx.getSource().sendFailure(Component.translatableWithFallback("ulicraftmod.parkour.players_only",
                    "Only players can do that"));
            return 0;
        }
        // The name is written directly into the player's selection object.
        CourseSelection.of(player).course = name;
        ctx.getSource().sendSuccess(() -> Component.translatableWithFallback("ulicraftmod.parkour.selected",
                "Selected course %s", name), false);
        return 1;
    }

    /**
     * A false from delete is reported as an unknown course. Recorded times in ScoreData are left
     * alone; resetboard clears those.
     */
    private static int delete(CommandContext<CommandSourceStack> ctx) {
        String name = StringArgumentType.getString(ctx, "name");
        CourseData data = CourseData.get(ctx.getSource().getLevel());
        if (!data.delete(name)) {
            ctx.getSource().sendFailure(notFound(name));
            return 0;
        }
        ctx.getSource().sendSuccess(() -> Component.translatableWithFallback("ulicraftmod.parkour.deleted",
                "Deleted course %s", name), true);
        return 1;
    }

    /**
     * The course must exist in the source level's data, even though only the score records are
     * touched.
     */
    private static int resetBoard(CommandContext<CommandSourceStack> ctx) {
        String name = StringArgumentType.getString(ctx, "name");
        if (CourseData.get(ctx.getSource().getLevel()).course(name) == null) {
            ctx.getSource().sendFailure(notFound(name));
            return 0;
        }
        ScoreData scores = ScoreData.get(ctx.getSource().getLevel());
        // Records are grouped by game and then by course name; this removes the parkour game's
        // board for one course.
        Map<String, Board> boards = scores.records.get(CourseData.GAME);
        // The score data is marked dirty only when a board was actually removed. The success
        // message is still sent when no times had been recorded.
        if (boards != null && boards.remove(name) != null) {
            scores.setDirty();
        }
        ctx.getSource().sendSuccess(() -> Component.translatableWithFallback("ulicraftmod.parkour.board_reset",
                "Cleared the leaderboard of %s", name), true);
        return 1;
    }

    // --- Listing, records, leaving and teleport -------------------------------------------------------------

    private static int list(CommandContext<CommandSourceStack> ctx) {
        // With no courses the handler sends a message but returns 0, so the result equals the
        // course count in both cases.
        CourseData data = CourseData.get(ctx.getSource().getLevel());
        if (data.courses.isEmpty()) {
            ctx.getSource().sendSuccess(() -> Component.translatableWithFallback("ulicraftmod.parkour.list_empty",
                    "No courses defined"), false);
            return 0;
        }
        StringJoiner joiner = new StringJoiner(", ");
        // Sorting happens on the displayed strings, so an incomplete course sorts by its name plus
        // the " (incomplete)" suffix.
        data.courses.values().stream()
                .map(c -> c.isRunnable() ? c.name : c.name + " (incomplete)")
                .sorted()
                .forEach(joiner::add);
        ctx.getSource().sendSuccess(() -> Component.translatableWithFallback("ulicraftmod.parkour.list",
                "Courses (%s): %s", data.courses.size(), joiner.toString()), false);
        return data.courses.size();
    }

    /**
     * Lists at most LEADERBOARD_SIZE ranked times for one course; the result is the number of rows
     * shown.
     */
    private static int leaderboard(CommandContext<CommandSourceStack> ctx) {
        String name = StringArgumentType.getString(ctx, "name");
        ServerLevel level = ctx.getSource().getLevel();
        if (CourseData.get(level).course(name) == null) {
            ctx.getSource().sendFailure(notFound(name));
            return 0;
        }
        // Entries are ranked by the TIME_TICKS board of the parkour game for this course, and the
        // list holds at most LEADERBOARD_SIZE entries.
        List<Entry> board = Scores.ranked(ScoreData.get(level), CourseData.GAME, name,
                Board.TIME_TICKS, LEADERBOARD_SIZE);
        if (board.isEmpty()) {
            ctx.getSource().sendSuccess(() -> Component.translatableWithFallback(
                    "ulicraftmod.parkour.board_empty", "No times recorded for %s yet", name), false);
            return 0;
        }
        ctx.getSource().sendSuccess(() -> Component.translatableWithFallback("ulicraftmod.parkour.board_header",
                "Leaderboard - %s", name).withStyle(ChatFormatting.GOLD), false);
        // Ranks start at 1; each is copied into a final local for the message lambda.
        for (int i = 0; i < board.size(); i++) {
            Entry entry = board.get(i);
            final int rank = i + 1;
            ctx.getSource().sendSuccess(() -> Component.translatableWithFallback("ulicraftmod.parkour.board_row",
                    "%s. %s - %s", rank, entry.name(), TimeUtil.format(entry.value())), false);
        }
        return board.size();
    }

    /**
     * Ends the sender's current run without recording a time.
     */
    private static int leave(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer player;
        try {
            player = ctx.getSource().getPlayerOrException();
        } catch (CommandSyntaxException e) {
            ctx.getSource().sendFailure(Component.translatableWithFallback("ulicraftmod.parkour.players_only",
                    "Only players can do that"));
            return 0;
        }
        // cancel returns the name of the cancelled run's course, or null when the player had no
        // run.
        String course = RunManager.cancel(player);
        if (course == null) {
            ctx.getSource().sendFailure(Component.translatableWithFallback("ulicraftmod.parkour.no_run",
                    "You have no run in progress"));
            return 0;
        }
        ctx.getSource().sendSuccess(() -> Component.translatableWithFallback("ulicraftmod.parkour.left",
                "You left your run on %s - no time recorded", course), false);
        return 1;
    }

    /**
     * Course checks run before the player lookup, so a console sender hears about a missing course
     * or start box before "players only".
     */
    private static int tp(CommandContext<CommandSourceStack> ctx) {
        String name = StringArgumentType.getString(ctx, "name");
        CourseData data = CourseData.get(ctx.getSource().getLevel());
        Course course = data.course(name);
        if (course == null) {
            ctx.getSource().sendFailure(notFound(name));
            return 0;
        }
        if (course.start == null) {
            ctx.getSource().sendFailure(Component.translatableWithFallback("ulicraftmod.parkour.no_start",
                    "Course %s has no start box", name));
            return 0;
        }
        // The course's stored dimension, not the sender's, picks the target level. A null from
        // getLevel means that dimension is not loaded.
        ServerLevel level = ctx.getSource().getServer().getLevel(course.dimension);
        if (level == null) {
            ctx.getSource().sendFailure(Component.translatableWithFallback("ulicraftmod.parkour.no_dimension",
                    "The dimension of course %s is not loaded", name));
            return 0;
        }
        ServerPlayer player;
        try {
            player = ctx.getSource().getPlayerOrException();
        } catch (CommandSyntaxException e) {
            ctx.getSource().sendFailure(Component.translatableWithFallback("ulicraftmod.parkour.players_only",
                    "Only players can do that"));
            return 0;
        }
        // The player lands on the floor of the start box at its horizontal centre and keeps the
        // current facing. A start from 0,64,0 to 3,66,4 lands at 1.5,64,2.
        Vec3 centre = course.start.getCenter();
        player.teleportTo(level, centre.x, course.start.minY, centre.z,
                player.getYRot(), player.getXRot());
        // Landing inside the start box must not count as entering it, so block the run start for this course.
        RunManager.block(player, course.name);
        // The confirmation goes only to the teleported sender.
        ctx.getSource().sendSuccess(() -> Component.translatableWithFallback("ulicraftmod.parkour.teleported",
                "Teleported to the start of %s", name), false);
        return 1;
    }

    /**
     * Shared "no course named" message used by every handler that looks up a course.
     */
    private static Component notFound(String name) {
        return Component.translatableWithFallback("ulicraftmod.parkour.not_found", "No course named %s", name);
    }
}
