/*
 * Builds the `/contest` Brigadier tree when commands are registered and turns each subcommand into
 * one call on the saved `ContestData` (create, delete, set, list, info) or on `Contests` (start,
 * end, award, score, kick, join, leave). Each handler reads its arguments, does that one call,
 * then replies. A failure sends a "Refused: ..." message and returns 0. A success returns 1, or
 * the contest count for `list`. Admin successes are broadcast to other operators, while player and
 * read-only replies go only to the sender. Refusal codes from `Contests` become text through
 * `explain`. The suggestion providers read the live contest map, so tab completion follows
 * contests and rosters as they change.
 */
package com.vallaren.ulicraftmod.contest;

import static com.vallaren.ulicraftmod.contest.Contests.Refusal.NOT_A_PARTICIPANT;
import static com.vallaren.ulicraftmod.contest.Contests.Refusal.OK;
import static net.minecraft.commands.Commands.argument;
import static net.minecraft.commands.Commands.literal;

import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.vallaren.ulicraftmod.contest.Contests.Refusal;
import com.vallaren.ulicraftmod.parkour.TimeUtil;
import com.vallaren.ulicraftmod.uligames.Dir;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringJoiner;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

import org.jetbrains.annotations.Nullable;

/**
 * The {@code /contest} command tree. Managing commands require permission level 2; {@code join},
 * {@code leave}, {@code list} and {@code info} are open to everyone.
 */
@EventBusSubscriber(modid = "ulicraftmod")
public class ContestCommands {
    /**
     * Converts the seconds typed for `duration` and `countdown` into stored ticks: a value of 90
     * becomes 90 * 20 = 1800 ticks.
     */
    private static final int TICKS_PER_SECOND = 20;

    /**
     * Used both for tab completion of the field argument and for the hint in the unknown-field
     * error, so it must list the same names as the cases in `set`.
     */
    private static final List<String> FIELDS =
            List.of("name", "duration", "metric", "dir", "maxplayers", "countdown", "joinduringlive");

    /**
     * Suggests the id of every contest in the server-wide data, read afresh on each completion
     * request.
     */
    private static final SuggestionProvider<CommandSourceStack> CONTEST_IDS = (ctx, builder) ->
            SharedSuggestionProvider.suggest(ContestData.get(ctx.getSource().getLevel()).contests.keySet(), builder);

    private static final SuggestionProvider<CommandSourceStack> FIELD_NAMES = (ctx, builder) ->
            SharedSuggestionProvider.suggest(FIELDS, builder);

    /** The roster of the contest named by the command's {@code id} argument. */
    private static final SuggestionProvider<CommandSourceStack> ROSTER = (ctx, builder) -> {
        // This is null when the id argument cannot be read or names no contest, and the completion
        // then offers nothing.
        Contest contest = contextContest(ctx);
        // Suggests the display names stored as roster values, not UUIDs. A contest with no run
        // offers an empty list.
        return SharedSuggestionProvider.suggest(
                contest == null || contest.run == null ? List.<String>of() : contest.run.roster.values(), builder);
    };

    /**
     * Runs each time the command event fires. Every managing literal below carries
     * `requires(hasPermission(2))`, so lower-level sources can neither see nor run those branches.
     */
    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        // `create` and `award` take greedy strings, so their names may contain spaces and must
        // come last. `award` has two executes: a bare id passes an empty winner list, which closes
        // the run as a draw, and the winners form splits the rest of the line into words.
        event.getDispatcher()
                .register(
                        literal("contest")
                                .then(literal("create")
                                        .requires(source -> source.hasPermission(2))
                                        .then(argument("id", StringArgumentType.word())
                                                .then(argument("name", StringArgumentType.greedyString())
                                                        .executes(ContestCommands::create))))
                                .then(literal("delete")
                                        .requires(source -> source.hasPermission(2))
                                        .then(idArg().executes(ContestCommands::delete)))
                                .then(literal("set")
                                        .requires(source -> source.hasPermission(2))
                                        .then(idArg().then(argument("field", StringArgumentType.word())
                                                .suggests(FIELD_NAMES)
                                                .then(argument("value", StringArgumentType.greedyString())
                                                        .executes(ContestCommands::set)))))
                                .then(literal("start")
                                        .requires(source -> source.hasPermission(2))
                                        .then(idArg().executes(ContestCommands::start)))
                                .then(literal("end")
                                        .requires(source -> source.hasPermission(2))
                                        .then(idArg().executes(ContestCommands::end)))
                                .then(literal("award")
                                        .requires(source -> source.hasPermission(2))
                                        .then(idArg()
                                                .executes(ctx -> award(ctx, List.of()))
                                                .then(argument("winners", StringArgumentType.greedyString())
                                                        .suggests(ROSTER)
                                                        .executes(ctx -> award(
                                                                ctx,
                                                                words(StringArgumentType.getString(ctx, "winners")))))))
                                .then(literal("score")
                                        .requires(source -> source.hasPermission(2))
                                        .then(idArg().then(argument("player", StringArgumentType.word())
                                                .suggests(ROSTER)
                                                .then(argument("value", LongArgumentType.longArg())
                                                        .executes(ContestCommands::score)))))
                                .then(literal("kick")
                                        .requires(source -> source.hasPermission(2))
                                        .then(idArg().then(argument("player", StringArgumentType.word())
                                                .suggests(ROSTER)
                                                .executes(ContestCommands::kick))))
                                .then(literal("join").then(idArg().executes(ContestCommands::join)))
                                .then(literal("leave").then(idArg().executes(ContestCommands::leave)))
                                .then(literal("list").executes(ContestCommands::list))
                                .then(literal("info").then(idArg().executes(ContestCommands::info))));
    }

    /**
     * Returns a new builder on each call, so the children and executes that one subcommand
     * attaches under `id` do not carry over to another.
     */
    private static RequiredArgumentBuilder<CommandSourceStack, String> idArg() {
        return argument("id", StringArgumentType.word()).suggests(CONTEST_IDS);
    }

    /**
     * `ContestData.create` returns null when the id is taken, and the existing contest is left
     * unchanged. The id is a single word, while the display name is the rest of the line as typed.
     */
    private static int create(CommandContext<CommandSourceStack> ctx) {
        String id = StringArgumentType.getString(ctx, "id");
        String name = StringArgumentType.getString(ctx, "name");
        ContestData data = ContestData.get(ctx.getSource().getLevel());
        if (data.create(id, name) == null) {
            ctx.getSource().sendFailure(refused("a contest named `" + id + "` already exists"));
            return 0;
        }
        ctx.getSource().sendSuccess(() -> Component.translatableWithFallback(
                "ulicraftmod.contest.created", "Created contest %s (%s)", id, name), true);
        return 1;
    }

    /**
     * Deleting is refused while `run` is set. Per `state`, that covers the countdown and live
     * states and an ended run still awaiting its award, so such a run must be awarded before its
     * contest can go.
     */
    private static int delete(CommandContext<CommandSourceStack> ctx) {
        String id = StringArgumentType.getString(ctx, "id");
        ContestData data = ContestData.get(ctx.getSource().getLevel());
        Contest contest = data.contest(id);
        if (contest == null) {
            ctx.getSource().sendFailure(notFound(id));
            return 0;
        }
        if (contest.run != null) {
            ctx.getSource().sendFailure(refused("`" + id + "` has a run in progress"));
            return 0;
        }
        data.delete(id);
        ctx.getSource().sendSuccess(() -> Component.translatableWithFallback(
                "ulicraftmod.contest.deleted", "Deleted contest %s (its board is kept)", id), true);
        return 1;
    }

    /**
     * The field name is lower-cased, so `Duration` works, and the value is trimmed. Each case
     * checks its value before writing anything, so a rejected value leaves the contest unchanged.
     */
    private static int set(CommandContext<CommandSourceStack> ctx) {
        String id = StringArgumentType.getString(ctx, "id");
        String field = StringArgumentType.getString(ctx, "field").toLowerCase(Locale.ROOT);
        String value = StringArgumentType.getString(ctx, "value").trim();
        ContestData data = ContestData.get(ctx.getSource().getLevel());
        Contest contest = data.contest(id);
        if (contest == null) {
            ctx.getSource().sendFailure(notFound(id));
            return 0;
        }

        String applied;
        // Fields are written directly onto the `Contest` object, which is why the `setDirty` after
        // the switch is needed for them to be saved.
        switch (field) {
            case "name" -> {
                contest.displayName = value;
                applied = value;
            }
            case "duration" -> {
                // `nonNegativeInt` rejects both non-numbers and negatives. Zero is allowed and
                // means untimed.
                Integer seconds = nonNegativeInt(value);
                if (seconds == null) {
                    ctx.getSource().sendFailure(refused("duration must be seconds, 0 for untimed"));
                    return 0;
                }
                contest.durationTicks = seconds * TICKS_PER_SECOND;
                applied = seconds + "s";
            }
            case "metric" -> {
                contest.metric = value;
                applied = value;
            }
            case "dir" -> {
                // `Dir.byName` gives null for unknown names. The success text shows the serialized
                // name rather than what was typed.
                Dir dir = Dir.byName(value);
                if (dir == null) {
                    ctx.getSource().sendFailure(refused("dir must be `min` or `max`"));
                    return 0;
                }
                contest.dir = dir;
                applied = dir.getSerializedName();
            }
            case "maxplayers" -> {
                Integer max = nonNegativeInt(value);
                if (max == null) {
                    ctx.getSource().sendFailure(refused("maxplayers must be 0 or more"));
                    return 0;
                }
                contest.maxPlayers = max;
                // Zero means no cap. It is echoed here as "uncapped" and shown as "-" by `info`.
                applied = max == 0 ? "uncapped" : String.valueOf(max);
            }
            case "countdown" -> {
                Integer seconds = nonNegativeInt(value);
                if (seconds == null) {
                    ctx.getSource().sendFailure(refused("countdown must be seconds, 0 for none"));
                    return 0;
                }
                contest.countdownTicks = seconds * TICKS_PER_SECOND;
                applied = seconds + "s";
            }
            case "joinduringlive" -> {
                // `Boolean.parseBoolean` yields true only for "true" in any case. Every other
                // value is accepted and stored as false.
                contest.joinDuringLive = Boolean.parseBoolean(value);
                applied = String.valueOf(contest.joinDuringLive);
            }
            default -> {
                ctx.getSource().sendFailure(refused("unknown field `" + field + "`; try " + String.join(", ", FIELDS)));
                return 0;
            }
        }

        // Reached only on success, because every failing case returns first. This also flags the
        // export through `ContestData.setDirty`.
        data.setDirty();
        ctx.getSource().sendSuccess(() -> Component.translatableWithFallback(
                "ulicraftmod.contest.set", "Set %s of %s to %s", field, id, applied), true);
        return 1;
    }

    private static int start(CommandContext<CommandSourceStack> ctx) {
        String id = StringArgumentType.getString(ctx, "id");
        // `Contests.start` decides what is allowed. Any result other than OK is turned into text
        // by `explain`.
        Refusal refusal = Contests.start(ctx.getSource().getLevel(), id);
        if (refusal != OK) {
            ctx.getSource().sendFailure(explain(refusal, id));
            return 0;
        }
        ctx.getSource().sendSuccess(() -> Component.translatableWithFallback(
                "ulicraftmod.contest.started", "Started %s", id), true);
        return 1;
    }

    private static int end(CommandContext<CommandSourceStack> ctx) {
        String id = StringArgumentType.getString(ctx, "id");
        Refusal refusal = Contests.end(ctx.getSource().getLevel(), id);
        if (refusal != OK) {
            ctx.getSource().sendFailure(explain(refusal, id));
            return 0;
        }
        ctx.getSource().sendSuccess(() -> Component.translatableWithFallback(
                "ulicraftmod.contest.ended", "Ended %s - award it when the winners are decided", id), true);
        return 1;
    }

    /**
     * `winners` is empty for the bare form, and the success message then reports a draw.
     */
    private static int award(CommandContext<CommandSourceStack> ctx, List<String> winners) {
        String id = StringArgumentType.getString(ctx, "id");
        Refusal refusal = Contests.award(ctx.getSource().getLevel(), id, winners);
        if (refusal != OK) {
            // `NOT_A_PARTICIPANT` gets a fuller message listing the current roster names, read
            // after the refused call, so the operator can correct the spelling. Every other
            // refusal uses the generic text.
            ctx.getSource().sendFailure(refusal == NOT_A_PARTICIPANT
                    ? refused("one of those players is not on the roster of `" + id + "`: "
                            + roster(ctx.getSource(), id))
                    : explain(refusal, id));
            return 0;
        }
        ctx.getSource().sendSuccess(() -> winners.isEmpty()
                ? Component.translatableWithFallback("ulicraftmod.contest.awarded_draw", "Closed %s as a draw", id)
                : Component.translatableWithFallback(
                        "ulicraftmod.contest.awarded", "Awarded %s to %s", id, String.join(", ", winners)), true);
        return 1;
    }

    private static int score(CommandContext<CommandSourceStack> ctx) {
        String id = StringArgumentType.getString(ctx, "id");
        String player = StringArgumentType.getString(ctx, "player");
        // `longArg` has no bounds, so negative scores pass through to `Contests.score`.
        long value = LongArgumentType.getLong(ctx, "value");
        Refusal refusal = Contests.score(ctx.getSource().getLevel(), id, player, value);
        if (refusal != OK) {
            ctx.getSource().sendFailure(explain(refusal, id));
            return 0;
        }
        ctx.getSource().sendSuccess(() -> Component.translatableWithFallback(
                "ulicraftmod.contest.scored", "%s scored %s in %s", player, value, id), true);
        return 1;
    }

    private static int kick(CommandContext<CommandSourceStack> ctx) {
        String id = StringArgumentType.getString(ctx, "id");
        String player = StringArgumentType.getString(ctx, "player");
        Refusal refusal = Contests.kick(ctx.getSource().getLevel(), id, player);
        if (refusal != OK) {
            ctx.getSource().sendFailure(explain(refusal, id));
            return 0;
        }
        ctx.getSource().sendSuccess(() -> Component.translatableWithFallback(
                "ulicraftmod.contest.kicked", "Removed %s from %s", player, id), true);
        return 1;
    }

    private static int join(CommandContext<CommandSourceStack> ctx) {
        // `getPlayer` is null when the source is not a player, such as the console or a command
        // block, so those sources are refused before the id is read.
        ServerPlayer player = ctx.getSource().getPlayer();
        if (player == null) {
            ctx.getSource().sendFailure(refused("only players can join"));
            return 0;
        }
        String id = StringArgumentType.getString(ctx, "id");
        Refusal refusal = Contests.join(player, id);
        if (refusal != OK) {
            ctx.getSource().sendFailure(explain(refusal, id));
            return 0;
        }
        // `false` keeps the confirmation to the player rather than broadcasting it to operators.
        ctx.getSource().sendSuccess(() -> Component.translatableWithFallback(
                "ulicraftmod.contest.joined", "You joined %s", id), false);
        return 1;
    }

    private static int leave(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer player = ctx.getSource().getPlayer();
        if (player == null) {
            ctx.getSource().sendFailure(refused("only players can leave"));
            return 0;
        }
        String id = StringArgumentType.getString(ctx, "id");
        Refusal refusal = Contests.leave(player, id);
        if (refusal != OK) {
            ctx.getSource().sendFailure(explain(refusal, id));
            return 0;
        }
        ctx.getSource().sendSuccess(() -> Component.translatableWithFallback(
                "ulicraftmod.contest.left", "You left %s - you cannot rejoin this run", id), false);
        return 1;
    }

    /**
     * Lists contests in map order, which is creation order, or saved order after a load. The
     * command result is the number of contests, and 0 when there are none even though a message is
     * still sent.
     */
    private static int list(CommandContext<CommandSourceStack> ctx) {
        Map<String, Contest> contests = ContestData.get(ctx.getSource().getLevel()).contests;
        if (contests.isEmpty()) {
            ctx.getSource().sendSuccess(() -> Component.translatableWithFallback(
                    "ulicraftmod.contest.list_empty", "No contests defined"), false);
            return 0;
        }

        StringJoiner joiner = new StringJoiner(", ");
        // Each entry reads like "race (live, 3 in)", using the labels from `state`.
        contests.values().forEach(contest -> joiner.add(contest.id + " (" + state(contest) + ")"));
        ctx.getSource().sendSuccess(() -> Component.translatableWithFallback(
                "ulicraftmod.contest.list", "Contests (%s): %s", contests.size(), joiner.toString()), false);
        return contests.size();
    }

    /**
     * Sends a header line and a config line, and a roster line only while the contest has a run.
     */
    private static int info(CommandContext<CommandSourceStack> ctx) {
        String id = StringArgumentType.getString(ctx, "id");
        Contest contest = ContestData.get(ctx.getSource().getLevel()).contest(id);
        if (contest == null) {
            ctx.getSource().sendFailure(notFound(id));
            return 0;
        }

        ctx.getSource().sendSuccess(() -> Component.translatableWithFallback(
                        "ulicraftmod.contest.info", "%s - %s", contest.label(), state(contest))
                .withStyle(ChatFormatting.GOLD), false);
        // Zero values for max players and countdown are shown as "-" rather than as zero.
        ctx.getSource().sendSuccess(() -> Component.translatableWithFallback(
                "ulicraftmod.contest.info_config", "%s %s | max %s | countdown %s | join live: %s",
                contest.metric, contest.dir.getSerializedName(),
                contest.maxPlayers == 0 ? "-" : contest.maxPlayers,
                contest.countdownTicks == 0 ? "-" : TimeUtil.format(contest.countdownTicks),
                contest.joinDuringLive), false);

        Run run = contest.run;
        if (run == null) {
            return 1;
        }

        // One entry per roster member: the name, then the score if one is recorded, then "(left)"
        // for players in `run.left`. For example "Alex 12 (left)", or just "Sam" with no score.
        StringJoiner joiner = new StringJoiner(", ");
        run.roster.forEach((uuid, name) -> {
            Long value = run.scores.get(uuid);
            String row = value == null ? name : name + " " + value;
            joiner.add(run.left.contains(uuid) ? row + " (left)" : row);
        });
        ctx.getSource().sendSuccess(() -> Component.translatableWithFallback(
                "ulicraftmod.contest.info_roster", "Roster (%s): %s",
                run.roster.size(), run.roster.isEmpty() ? "-" : joiner.toString()), false);
        return 1;
    }

    /**
     * Maps a missing run to "idle" and each run state to a short label. `LIVE` also includes the
     * roster size.
     */
    private static String state(Contest contest) {
        if (contest.run == null) {
            return "idle";
        }
        return switch (contest.run.state) {
            case COUNTDOWN -> "starting";
            case LIVE -> "live, " + contest.run.roster.size() + " in";
            case ENDED -> "awaiting award";
        };
    }

    /** The roster names of the contest's current run, or {@code nobody}. */
    private static String roster(CommandSourceStack source, String id) {
        Contest contest = ContestData.get(source.getLevel()).contest(id);
        if (contest == null || contest.run == null || contest.run.roster.isEmpty()) {
            return "nobody";
        }
        return String.join(", ", contest.run.roster.values());
    }

    /**
     * Splits on whitespace runs and drops blank tokens. A leading space makes `split` produce an
     * empty first element, so " a  b" gives ["a", "b"].
     */
    private static List<String> words(String raw) {
        List<String> words = new ArrayList<>();
        for (String word : raw.split("\\s+")) {
            if (!word.isBlank()) {
                words.add(word);
            }
        }
        return words;
    }

    @Nullable
    private static Integer nonNegativeInt(String raw) {
        try {
            int value = Integer.parseInt(raw);
            return value < 0 ? null : value;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Nullable
    private static Contest contextContest(CommandContext<CommandSourceStack> ctx) {
        try {
            return ContestData.get(ctx.getSource().getLevel())
                    .contest(StringArgumentType.getString(ctx, "id"));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Every caller checks for OK before calling this, so the empty OK text is not shown.
     * `NOT_A_PARTICIPANT` uses the short text here when it comes from `score` or `kick`.
     */
    private static Component explain(Refusal refusal, String id) {
        return refused(switch (refusal) {
            case NO_SUCH_CONTEST -> "no contest named `" + id + "`";
            case ALREADY_RUNNING -> "`" + id + "` is already running";
            case AWAITING_AWARD -> "`" + id + "` ended and has not been awarded yet - run `/contest award "
                    + id + "` first (no names closes it as a draw)";
            case NOT_RUNNING -> "`" + id + "` is not running";
            case JOINS_CLOSED -> "`" + id + "` is not taking joins";
            case FULL -> "`" + id + "` is full";
            case ALREADY_JOINED -> "you are already in `" + id + "`";
            case ALREADY_LEFT -> "you left `" + id + "` - leaving is final for this run";
            case WINNER_LEFT -> "one of those players left `" + id
                    + "` - leaving forfeits, so they cannot be awarded it";
            case NOT_A_PARTICIPANT -> "not on the roster of `" + id + "`";
            case OK -> "";
        });
    }

    /**
     * Uses the same wording as `NO_SUCH_CONTEST`, for lookups done here rather than in `Contests`.
     */
    private static Component notFound(String id) {
        return refused("no contest named `" + id + "`");
    }

    /**
     * Wraps every failure reason in one translatable key, whose English fallback is "Refused: %s".
     */
    private static Component refused(String reason) {
        return Component.translatableWithFallback("ulicraftmod.contest.refused", "Refused: %s", reason);
    }
}
