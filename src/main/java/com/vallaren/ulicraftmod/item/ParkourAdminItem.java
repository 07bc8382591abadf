package com.vallaren.ulicraftmod.item;

import com.vallaren.ulicraftmod.parkour.Course;
import com.vallaren.ulicraftmod.parkour.CourseData;
import com.vallaren.ulicraftmod.parkour.CourseSelection;
import com.vallaren.ulicraftmod.parkour.CourseValidator;
import com.vallaren.ulicraftmod.parkour.ParkourBoxesPayload;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The parkour wand. It edits the course picked in {@link CourseSelection}.
 *
 *   select a course    /parkour select <name>
 *   cycle the target   shift + right click
 *   place a box        right click two blocks, one corner each
 *   erase a box        left click a block (must be your selected course)
 */
@EventBusSubscriber(modid = "ulicraftmod")
public class ParkourAdminItem extends Item {

    /** Ticks between outline re-sends. */
    private static final int OUTLINE_INTERVAL = 10;

    /**
     * How far from a course the wand still draws its outline. Only the selected
     * course draws ALWAYS; any other course is drawn while you are this near it.
     */
    private static final double OUTLINE_RANGE = 64.0;

    /**
     * Packed as 0xRRGGBB. Each box kind gets its own value so its outlines can be told apart.
     * PENDING_RGB marks a first corner that is still waiting for its second click.
     */
    private static final int START_RGB = 0x40FF40;
    private static final int FINISH_RGB = 0xFF4040;
    private static final int CHECKPOINT_RGB = 0xFFFF40;
    private static final int RESET_RGB = 0xA040FF;
    private static final int BAIL_RGB = 0xFF9020;
    private static final int PENDING_RGB = 0xFFFFFF;

    public ParkourAdminItem(Properties properties) {
        super(properties);
    }

    /**
     * Cancelled so the click does not also reach the block it was aimed at
     * (doors, workbenches, buttons).
     */
    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // Consumed on the client too, or it goes on to send an item use and use() cycles again.
        if (event.getLevel().isClientSide && event.getHand() == InteractionHand.MAIN_HAND
                && event.getItemStack().getItem() instanceof ParkourAdminItem) {
            event.setCanceled(true);
            // With SUCCESS the client takes the click as handled instead of falling through to the
            // item's use.
            event.setCancellationResult(InteractionResult.SUCCESS);
            return;
        }
        // holdingWand also requires a ServerPlayer, so the cast below cannot fail.
        if (!holdingWand(event)) return;
        // Cancelled before anything can be refused, so even a refused click never reaches the
        // block.
        event.setCanceled(true);

        ServerPlayer player = (ServerPlayer) event.getEntity();
        // Shift + right click only cycles the target.
        if (player.isShiftKeyDown()) {
            cycle(player);
            return;
        }
        place(player, event.getPos());
    }

    @SubscribeEvent
    public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        // Cancelled so the click does not also mine the block.
        if (!holdingWand(event)) return;
        event.setCanceled(true);
        // One click fires this event for several actions. Only START erases, so one click removes
        // one box. The cancel above still runs on every action, so the block is never mined.
        if (event.getAction() != PlayerInteractEvent.LeftClickBlock.Action.START) return;

        erase((ServerPlayer) event.getEntity(), event.getPos());
    }

    /**
     * Point the wand at the block you mean and take that box out.
     *
     * <p>Looks the course up by the selected NAME, not by where the player stands.
     */
    private static void erase(ServerPlayer player, BlockPos pos) {
        CourseSelection selection = CourseSelection.of(player);
        if (selection.course == null) {
            refuse(player, Component.translatableWithFallback("ulicraftmod.parkour.no_course_selected",
                    "No course selected - use /parkour select <name>"));
            return;
        }

        ServerLevel level = player.serverLevel();
        CourseData data = CourseData.get(level);
        // The selected name may no longer match a stored course.
        Course course = data.course(selection.course);
        if (course == null) {
            refuse(player, Component.translatableWithFallback("ulicraftmod.parkour.not_found",
                    "No course named %s", selection.course));
            return;
        }

        // A course lives in ONE dimension; it cannot be edited from another.
        if (!course.dimension.equals(level.dimension())) {
            refuse(player, Component.translatableWithFallback("ulicraftmod.parkour.wrong_dimension",
                    "Refused: %s is in %s, you are in %s", course.name,
                    course.dimension.location().getPath(), level.dimension().location().getPath()));
            return;
        }

        // The block's centre is tested. For block (3, 64, -2) that is (3.5, 64.5, -2.5), which
        // lies inside any box that covers the whole block.
        Course.BoxRef hit = course.boxAt(Vec3.atCenterOf(pos));
        if (hit == null) {
            refuse(player, Component.translatableWithFallback("ulicraftmod.parkour.nothing_here",
                    "Nothing of %s to erase at %s", course.name, where(pos)));
            return;
        }

        // hit keeps the index it had before removal, so the message below reports the slot that
        // was erased.
        course.removeBox(hit.target(), hit.index());
        // Marks the saved data as changed so the edit is written to disk.
        data.setDirty();
        player.displayClientMessage(Component.translatableWithFallback("ulicraftmod.parkour.erased",
                "Erased %s of %s at %s", describe(course, hit), course.name, corner(hit.box())), false);
    }

    /**
     * Shift + right-click in the air also cycles the target, so no block has to be aimed at.
     */
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The client and the off hand only report success. All real work runs on the server for
        // the main hand.
        if (level.isClientSide || hand != InteractionHand.MAIN_HAND) {
            return InteractionResultHolder.success(stack);
        }
        // A plain right click in the air changes nothing.
        if (player instanceof ServerPlayer serverPlayer && player.isShiftKeyDown()) {
            cycle(serverPlayer);
        }
        return InteractionResultHolder.success(stack);
    }

    /**
     * Rotate the target AND drop any first corner you started.
     */
    private static void cycle(ServerPlayer player) {
        CourseSelection selection = CourseSelection.of(player);
        CourseSelection.Target target = selection.cycle();
        // Cleared so that a corner picked for the old target cannot finish a box for the new one.
        selection.corner1 = null;
        player.displayClientMessage(Component.translatableWithFallback("ulicraftmod.parkour.target",
                "Target: %s", target.lower()), true);
    }

    /**
     * The first click stores corner 1, the second writes the box spanning both corners.
     */
    private static void place(ServerPlayer player, BlockPos pos) {
        CourseSelection selection = CourseSelection.of(player);
        if (selection.course == null) {
            refuse(player, Component.translatableWithFallback("ulicraftmod.parkour.no_course_selected",
                    "No course selected - use /parkour select <name>"));
            return;
        }

        // The first click only stores the corner and changes no course data.
        if (selection.corner1 == null) {
            selection.corner1 = pos;
            player.displayClientMessage(Component.translatableWithFallback("ulicraftmod.parkour.corner1",
                    "Corner 1: %s", where(pos)), true);
            return;
        }
        // Both clicked blocks are covered whole, and the corner order does not matter. Corners (2,
        // 66, 5) and (0, 64, 0) give (0, 64, 0) to (3, 67, 6), which is 3x3x6.
        AABB box = AABB.encapsulatingFullBlocks(selection.corner1, pos);
        write(player, selection, box);
    }

    /**
     * Validate, write, and report what was just set, including cross-course warnings.
     */
    private static void write(ServerPlayer player, CourseSelection selection, AABB box) {
        ServerLevel level = player.serverLevel();
        CourseData data = CourseData.get(level);
        Course existing = data.course(selection.course);
        // A course that already exists is pinned to its dimension. A new course takes the player's
        // dimension further down.
        if (existing != null && !existing.dimension.equals(level.dimension())) {
            refuse(player, Component.translatableWithFallback("ulicraftmod.parkour.wrong_dimension",
                    "Refused: %s is in %s, you are in %s", existing.name,
                    existing.dimension.location().getPath(), level.dimension().location().getPath()));
            return;
        }
        if (existing != null) {
            // Only an existing course is checked for conflicts. A course created by this write
            // holds nothing yet to conflict with.
            String refusal = CourseValidator.conflict(existing, selection.target, box);
            if (refusal != null) {
                refuse(player, Component.translatableWithFallback("ulicraftmod.parkour.refused_overlap",
                        "Refused: that box overlaps %s of %s", refusal, existing.name));
                return;
            }
        }

        Course course = data.orCreate(selection.course);
        // The dimension is taken only while start, finish, checkpoints and resets are all empty,
        // so the course's first such box fixes it.
        if (course.checkpoints.isEmpty() && course.resets.isEmpty() && course.start == null && course.finish == null) {
            course.dimension = level.dimension();
        }

        course.setBox(selection.target, box);
        data.setDirty();
        // Cleared only on success. After a refusal the first corner stays, so another second click
        // can be tried.
        selection.corner1 = null;

        // Full-block boxes have whole-number sizes, so the int casts drop nothing.
        player.displayClientMessage(Component.translatableWithFallback("ulicraftmod.parkour.placed",
                "Set %s of %s (%sx%sx%s)", describe(course, selection.target), course.name,
                (int) box.getXsize(), (int) box.getYsize(), (int) box.getZsize()), false);

        // A warning, not a refusal.
        for (String hit : CourseValidator.crossCourseOverlaps(data, course, box)) {
            player.sendSystemMessage(Component.translatableWithFallback("ulicraftmod.parkour.cross_course",
                    "Warning: this box overlaps %s", hit).withStyle(ChatFormatting.YELLOW));
        }
    }

    /** "checkpoints 3" - the target, plus how many it now holds if it is a list. */
    private static String describe(Course course, CourseSelection.Target target) {
        List<AABB> list = course.list(target);
        // A null list means a single-box target. The size is read after setBox, so it includes the
        // box just written.
        return list == null ? target.lower() : target.lower() + " " + list.size();
    }

    /** The target of a box, plus its index if the target is a list. */
    private static String describe(Course course, Course.BoxRef ref) {
        // The index is the one the box had in its list at the time of the hit.
        return course.list(ref.target()) == null ? ref.target().lower() : ref.target().lower() + " " + ref.index();
    }

    private static void refuse(ServerPlayer player, Component message) {
        // copy() keeps the caller's component from being restyled.
        player.sendSystemMessage(message.copy().withStyle(ChatFormatting.RED));
    }

    private static String where(BlockPos pos) {
        return pos.getX() + " " + pos.getY() + " " + pos.getZ();
    }

    private static String corner(AABB box) {
        // The minimum corner of a full-block box is whole, so the casts give its block
        // coordinates.
        return (int) box.minX + " " + (int) box.minY + " " + (int) box.minZ;
    }

    /** Only server-side main-hand clicks with this wand count. */
    private static boolean holdingWand(PlayerInteractEvent event) {
        // Checking for ServerPlayer also rules out client-side events.
        return event.getEntity() instanceof ServerPlayer
                && event.getHand() == InteractionHand.MAIN_HAND
                && event.getItemStack().getItem() instanceof ParkourAdminItem;
    }

    @Override
    public void inventoryTick(ItemStack stack, Level level, net.minecraft.world.entity.Entity entity, int slot, boolean selected) {
        // Runs only while the wand is the selected hotbar item, and only on the server.
        if (!selected || level.isClientSide || !(entity instanceof ServerPlayer player)) return;

        // Throttled to the outline interval instead of resending every tick.
        if (level.getGameTime() % OUTLINE_INTERVAL != 0) return;

        ServerLevel serverLevel = player.serverLevel();
        CourseSelection selection = CourseSelection.of(player);
        CourseData data = CourseData.get(serverLevel);

        List<ParkourBoxesPayload.Box> boxes = new ArrayList<>();

        // The box you are in the middle of placing, shown until the second corner is chosen.
        if (selection.corner1 != null) {
            // A one-block box at the stored corner.
            boxes.add(new ParkourBoxesPayload.Box(
                    AABB.encapsulatingFullBlocks(selection.corner1, selection.corner1), PENDING_RGB));
        }

        Vec3 pos = player.position();
        for (Course course : data.courses.values()) {
            // Courses in another dimension are skipped, including the selected one.
            if (!course.dimension.equals(serverLevel.dimension())) continue;

            // The course you selected is ALWAYS drawn, wherever it is.
            // Any other course is only drawn when you stand near enough to it.
            boolean yours = course.name.equals(selection.course);
            if (!yours && !near(course, pos)) continue;

            if (course.start != null) boxes.add(new ParkourBoxesPayload.Box(course.start, START_RGB));
            if (course.finish != null) boxes.add(new ParkourBoxesPayload.Box(course.finish, FINISH_RGB));
            for (AABB box : course.checkpoints) boxes.add(new ParkourBoxesPayload.Box(box, CHECKPOINT_RGB));
            for (AABB box : course.resets) boxes.add(new ParkourBoxesPayload.Box(box, RESET_RGB));
            for (AABB box : course.bails) boxes.add(new ParkourBoxesPayload.Box(box, BAIL_RGB));
        }

        // Sent on every interval, even when the list is empty.
        PacketDistributor.sendToPlayer(player, new ParkourBoxesPayload(boxes));

        // Actionbar so it is visible without opening anything.
        status(player, selection);
    }

    /** Course, target and placing state, shown in your actionbar. */
    private static void status(ServerPlayer player, CourseSelection selection) {
        String course = selection.course == null ? "no course" : selection.course;

        String state;
        // The hint appears only until a course is selected.
        if (selection.course == null) state = "/parkour select";
        else if (selection.corner1 == null) state = "ready";
        else state = "corner 1 set";

        player.displayClientMessage(Component.translatableWithFallback("ulicraftmod.parkour.status",
                "%s | %s | %s", course, selection.target.lower(), state), true);
    }

    /** Measured from the start box, or from the finish if there is no start. */
    private static boolean near(Course course, Vec3 pos) {
        // A course with neither start nor finish is never near, so it is drawn only while
        // selected.
        AABB box = course.start != null ? course.start : course.finish;
        if (box == null) return false;
        // Measured to the box centre, not its edge. Standing at the rim of a large box whose
        // centre is more than 64 blocks away draws nothing.
        return box.getCenter().distanceTo(pos) <= OUTLINE_RANGE;
    }
}
