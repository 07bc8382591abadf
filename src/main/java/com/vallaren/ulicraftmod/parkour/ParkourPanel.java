/*
 * Builds the server-side parkour admin screens for the uligames panel: a sorted list of courses
 * with their audit status, one course's page, and the config page for a single leaderboard block.
 * Each screen is a function from the viewing player and its string args to a PanelPayload,
 * registered under a string key at common setup. Clickable rows carry command strings, some
 * holding <value> or <confirm> tokens. Course data is read fresh from the level's CourseData on
 * every build, and the list and the course page both run CourseValidator, so they show the same
 * problems.
 */
package com.vallaren.ulicraftmod.parkour;

import com.vallaren.ulicraftmod.block.ParkourLeaderboardBlockEntity;
import com.vallaren.ulicraftmod.uligames.PanelPayload;
import com.vallaren.ulicraftmod.uligames.PanelScreens;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;

import org.jetbrains.annotations.Nullable;

/**
 * The parkour screens for the uligames control panel.
 *
 * Three views: the {@code courses} list, one course's page with its check-up
 * and its boxes, and the config page of a single leaderboard block.
 */
@EventBusSubscriber(modid = "ulicraftmod", bus = EventBusSubscriber.Bus.MOD)
public final class ParkourPanel {

	/**
	 * Screen keys for PanelScreens; the command strings "uligames panel courses" and "uligames
	 * panel course <name>" further down name these same keys, so renaming one means changing those
	 * strings too.
	 */
	public static final String COURSES = "courses";
	public static final String COURSE = "course";

	private ParkourPanel() {
	}

	@SubscribeEvent
	public static void register(FMLCommonSetupEvent event) {
		// enqueueWork defers the registration to the main thread instead of running it on the
		// parallel mod-loading thread that delivers this event.
		event.enqueueWork(() -> {
			// All three are admin screens.
			PanelScreens.registerAdmin(COURSES, ParkourPanel::courses);
			PanelScreens.registerAdmin(COURSE, ParkourPanel::course);
			PanelScreens.registerAdmin(BOARD, ParkourPanel::board);
		});
	}

	/**
	 * The args for this screen are the block's x, y and z, in that order.
	 */
	public static final String BOARD = "parkour_board";

	/**
	 * If the position cannot be parsed or the block entity there is not a leaderboard, only one
	 * red info row is returned, with an empty header. Otherwise the header holds the height and
	 * visibility rows, and the body lists every course so one can be bound.
	 */
	private static PanelPayload board(ServerPlayer player, List<String> args) {
		Component title = Component.translatableWithFallback("ulicraftmod.panel.pboard", "Parkour board config");
		BlockPos pos = parsePos(args);
		BlockEntity be = pos == null ? null : player.serverLevel().getBlockEntity(pos);
		if (!(be instanceof ParkourLeaderboardBlockEntity board)) {
			return PanelPayload.of(BOARD, title, List.of(),
					List.of(PanelPayload.Row.text("ftblibrary:icons/info",
							Component.translatableWithFallback("ulicraftmod.panel.board_gone", "That block is no longer a leaderboard")
									.withStyle(ChatFormatting.RED), Component.empty())));
		}
		// A command prefix that ends in a space; for a block at 10 64 -3 it is "parkour board at
		// 10 64 -3 ", and the course row appends "course spawn" to it.
		String root = "parkour board at " + pos.getX() + " " + pos.getY() + " " + pos.getZ() + " ";

		// The visibility row sends the negation of the current state, so each click toggles it:
		// while the text is shown, the row sends "visible false".
		List<PanelPayload.Row> header = List.of(
				PanelPayload.Row.of("ftblibrary:icons/up",
						Component.translatableWithFallback("ulicraftmod.panel.board_yoffset", "Height offset: %s", board.getYOffset()),
						Component.translatableWithFallback("ulicraftmod.panel.board_yoffset.desc", "How far up the text floats, in blocks")
								.withStyle(ChatFormatting.GRAY),
						root + "yoffset <value>"),
				PanelPayload.Row.of("ftblibrary:icons/settings",
						Component.translatableWithFallback("ulicraftmod.panel.board_visible", "Shown in world: %s", board.isVisibleInWorld()),
						Component.translatableWithFallback("ulicraftmod.panel.board_visible.desc", "Off hides the floating text; the Display Link still reads it")
								.withStyle(ChatFormatting.GRAY),
						root + "visible " + !board.isVisibleInWorld()));

		// Which course it shows, and the click that sets it.
		CourseData data = CourseData.get(player.serverLevel());
		String bound = board.getCourse();
		List<PanelPayload.Row> rows = new ArrayList<>();
		rows.add(section("ftblibrary:icons/map",
				Component.translatableWithFallback("ulicraftmod.panel.pboard_courses", "Show which course")));
		// The TreeSet copy sorts the names alphabetically, whatever order the map keeps. If the
		// bound name matches no existing course, no row is marked current.
		for (String name : new TreeSet<>(data.courses.keySet())) {
			boolean current = name.equals(bound);
			rows.add(PanelPayload.Row.of(
					current ? "ftblibrary:icons/accept" : "ftblibrary:icons/map",
					Component.literal(name).withStyle(current ? ChatFormatting.GREEN : ChatFormatting.YELLOW),
					current
							? Component.translatableWithFallback("ulicraftmod.panel.pboard_current", "shown now").withStyle(ChatFormatting.GRAY)
							: Component.empty(),
					root + "course " + name));
		}
		// The section heading is already added, so an empty world shows the heading followed by
		// this info row.
		if (data.courses.isEmpty()) {
			rows.add(PanelPayload.Row.text("ftblibrary:icons/info",
					Component.translatableWithFallback("ulicraftmod.parkour.list_empty", "No courses defined").withStyle(ChatFormatting.GRAY),
					Component.empty()));
		}
		return PanelPayload.of(BOARD, title, header, rows);
	}

	/** A gold heading row, styled on a copy of the title. */
	private static PanelPayload.Row section(String icon, Component title) {
		// withStyle needs a MutableComponent, which copy supplies from any Component.
		return PanelPayload.Row.text(icon, title.copy().withStyle(ChatFormatting.GOLD), Component.empty());
	}

	@Nullable
	private static BlockPos parsePos(List<String> args) {
		// Fewer than three args gives null, and any args after the third are ignored.
		if (args.size() < 3) {
			return null;
		}
		try {
			// Any non-integer coordinate, such as ["1","x","3"], throws here and ends as null,
			// which board treats as a missing leaderboard.
			return new BlockPos(Integer.parseInt(args.get(0)), Integer.parseInt(args.get(1)), Integer.parseInt(args.get(2)));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * Each course is validated. A clean one gets a green map icon, a broken one a red cancel icon.
	 * Clicking a row opens that course's page through the COURSE key.
	 */
	private static PanelPayload courses(ServerPlayer player, List<String> args) {
		CourseData data = CourseData.get(player.serverLevel());
		List<PanelPayload.Row> header = List.of(
				// Runs the audit; its output goes to chat.
				PanelPayload.Row.of("ftblibrary:icons/check",
						Component.translatableWithFallback("ulicraftmod.panel.course_check", "Check every course"),
						Component.translatableWithFallback("ulicraftmod.panel.course_check.desc", "Prints the audit to chat").withStyle(ChatFormatting.GRAY),
						"parkour check"));

		List<PanelPayload.Row> rows = new ArrayList<>();
		for (String name : new TreeSet<>(data.courses.keySet())) {
			Course course = data.courses.get(name);
			List<String> problems = CourseValidator.problems(data, course);
			rows.add(PanelPayload.Row.of(problems.isEmpty() ? "ftblibrary:icons/map" : "ftblibrary:icons/cancel",
					Component.literal(name).withStyle(problems.isEmpty() ? ChatFormatting.GREEN : ChatFormatting.RED),
					summary(course, problems),
					"uligames panel course " + name));
		}
		// rows is empty exactly when there are no courses, because each course adds one row.
		if (rows.isEmpty()) {
			rows.add(PanelPayload.Row.text("ftblibrary:icons/info",
					Component.translatableWithFallback("ulicraftmod.parkour.list_empty", "No courses defined").withStyle(ChatFormatting.GRAY),
					Component.empty()));
		}
		return PanelPayload.of(COURSES, Component.translatableWithFallback("ulicraftmod.panel.courses", "Courses"), header, rows);
	}

	/**
	 * A course in minecraft:the_nether with three checkpoints reads "runnable in the_nether, 3
	 * checkpoint(s)", since getPath drops the namespace. Problems are joined with "; " into one
	 * red line.
	 */
	private static Component summary(Course course, List<String> problems) {
		if (problems.isEmpty()) {
			return Component.translatableWithFallback("ulicraftmod.panel.course_ok", "runnable in %s, %s checkpoint(s)",
					course.dimension.location().getPath(), course.checkpoints.size()).withStyle(ChatFormatting.GRAY);
		}
		return Component.literal(String.join("; ", problems)).withStyle(ChatFormatting.RED);
	}

	private static PanelPayload course(ServerPlayer player, List<String> args) {
		// With no args the name is the empty string, which goes through the lookup and the
		// not-found row.
		String name = args.isEmpty() ? "" : args.get(0);
		CourseData data = CourseData.get(player.serverLevel());
		Course course = data.course(name);
		Component title = Component.translatableWithFallback("ulicraftmod.panel.course", "Course %s", name);
		if (course == null) {
			return PanelPayload.of(COURSE, title, List.of(),
					List.of(PanelPayload.Row.text("ftblibrary:icons/info",
							Component.translatableWithFallback("ulicraftmod.parkour.not_found", "No course named %s", name).withStyle(ChatFormatting.RED),
							Component.empty())))
					// Back to the course list.
					.under(courseList());
		}

		// Teleport to the start, clear the leaderboard, delete the course;
		// the two destructive actions ask for a confirm.
		List<PanelPayload.Row> header = List.of(
				PanelPayload.Row.of("ftblibrary:icons/marker",
						Component.translatableWithFallback("ulicraftmod.panel.course_tp", "Teleport to the start"),
						Component.empty(),
						"parkour tp " + name),
				PanelPayload.Row.of("ftblibrary:icons/undo",
						Component.translatableWithFallback("ulicraftmod.panel.course_resetboard", "Clear the leaderboard").withStyle(ChatFormatting.RED),
						Component.translatableWithFallback("ulicraftmod.panel.course_resetboard.desc", "Drops every time, all-time and seasonal")
								.withStyle(ChatFormatting.GRAY),
						"parkour resetboard " + name + " <confirm>"),
				PanelPayload.Row.of("ftblibrary:icons/bin",
						Component.translatableWithFallback("ulicraftmod.panel.course_delete", "Delete the course").withStyle(ChatFormatting.RED),
						Component.translatableWithFallback("ulicraftmod.panel.course_delete.desc", "Geometry only - the times survive")
								.withStyle(ChatFormatting.GRAY),
						"parkour delete " + name + " <confirm>"));

		List<PanelPayload.Row> rows = new ArrayList<>();
		// The audit first, so a broken course leads with its problems.
		List<String> problems = CourseValidator.problems(data, course);
		// The green "no problems" row appears only when the list is empty; otherwise each problem
		// gets its own red row.
		if (problems.isEmpty()) {
			rows.add(PanelPayload.Row.text("ftblibrary:icons/accept",
					Component.translatableWithFallback("ulicraftmod.parkour.check_clean", "No problems found").withStyle(ChatFormatting.GREEN),
					Component.empty()));
		}
		for (String problem : problems) {
			rows.add(PanelPayload.Row.text("ftblibrary:icons/cancel", Component.literal(problem).withStyle(ChatFormatting.RED), Component.empty()));
		}

		// The full dimension id, namespace included, unlike the path-only form in the list
		// summary.
		rows.add(PanelPayload.Row.text("ftblibrary:icons/globe",
				Component.literal(course.dimension.location().toString()).withStyle(ChatFormatting.GRAY), Component.empty()));

		// Each box as its centre column at the bottom face, then its size.
		box(rows, "start", course.start);
		// Boxes are listed in the order start, checkpoints, resets, bails, finish, with 1-based
		// labels, so the second checkpoint reads "checkpoint 2".
		for (int i = 0; i < course.checkpoints.size(); i++) {
			box(rows, "checkpoint " + (i + 1), course.checkpoints.get(i));
		}
		for (int i = 0; i < course.resets.size(); i++) {
			box(rows, "reset " + (i + 1), course.resets.get(i));
		}
		for (int i = 0; i < course.bails.size(); i++) {
			box(rows, "bail " + (i + 1), course.bails.get(i));
		}
		box(rows, "finish", course.finish);

		return PanelPayload.of(COURSE, title, header, rows).under(courseList());
	}

	/**
	 * The command that reopens the COURSES screen; both course-page returns use it as their back
	 * target.
	 */
	private static String courseList() {
		return "uligames panel courses";
	}

	/**
	 * A row to give up the player's current run, read from the live run;
	 * empty when the player is not running a course.
	 */
	public static List<PanelPayload.Row> leaveRows(ServerPlayer player) {
		// With no live run this returns an empty list, so a caller can add the result without
		// checking first.
		String course = RunManager.courseOf(player.getUUID());
		if (course == null) {
			return List.of();
		}
		return List.of(PanelPayload.Row.of("ftblibrary:icons/cancel",
				Component.translatableWithFallback("ulicraftmod.panel.play_leave_run", "Give up your run on %s", course).withStyle(ChatFormatting.RED),
				Component.translatableWithFallback("ulicraftmod.panel.play_leave_run.desc", "The time is not recorded").withStyle(ChatFormatting.GRAY),
				"parkour leave"));
	}

	/**
	 * Unset boxes, such as a missing start or finish, are skipped without adding a row.
	 */
	private static void box(List<PanelPayload.Row> rows, String label, @Nullable AABB box) {
		if (box == null) {
			return;
		}
		Vec3 centre = box.getCenter();
		// Worked example for a box from (0,64,0) to (3,66,5): the centre is x 1.5 and z 2.5, which
		// floor to 1 and 2, and minY is 64, giving "start  1 64 2  3x2x5". The (int) casts
		// truncate toward zero, so a minY of -0.5 shows as 0, and a size of 2.5 shows as 2.
		String where = label + "  " + Mth.floor(centre.x) + " " + (int) box.minY + " " + Mth.floor(centre.z)
				+ "  " + (int) box.getXsize() + "x" + (int) box.getYsize() + "x" + (int) box.getZsize();
		rows.add(PanelPayload.Row.text("ftblibrary:icons/marker", Component.literal(where), Component.empty()));
	}
}
