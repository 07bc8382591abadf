package com.vallaren.ulicraftmod.item;

import com.vallaren.ulicraftmod.parkour.ParkourBoxesPayload;
import com.vallaren.ulicraftmod.pvparena.Arena;
import com.vallaren.ulicraftmod.pvparena.ArenaData;
import com.vallaren.ulicraftmod.pvparena.ArenaSelection;
import com.vallaren.ulicraftmod.pvparena.Marker;
import com.vallaren.ulicraftmod.pvparena.Team;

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
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * The arena wand. {@link ArenaSelection} holds what is being edited, so this class is
 * left with nothing but the clicks:
 *
 *   select an arena    /pvparena select <name>
 *   cycle the kind     shift + right click
 *   switch the team    left click                  (only team-tagged kinds)
 *   place              right click a block  (box kinds take TWO clicks - one corner
 *                      each - point kinds place on one)
 *   erase what you aim at   shift + left click a block   (must be the selected arena)
 */
@EventBusSubscriber(modid = "ulicraftmod")
public class PvpArenaAdminItem extends Item {

    /** Ticks between outline re-sends, the same rate the parkour wand uses. */
    private static final int OUTLINE_INTERVAL = 10;

    /**
     * Packed as 0xRRGGBB. Each marker kind gets its own value, and OTHER_RGB covers any key not
     * listed in rgb(). PENDING_RGB marks a first corner still waiting for its second click.
     */
    private static final int REGION_RGB = 0x40C0FF;
    private static final int SPAWN_RGB = 0x40FF40;
    private static final int HILL_RGB = 0xFFFF40;
    private static final int FLAG_STAND_RGB = 0xFF40FF;
    private static final int CART_SPAWN_RGB = 0xFF9020;
    private static final int CART_PATH_RGB = 0xA040FF;
    private static final int OTHER_RGB = 0xC0C0C0;
    /** Team-tagged markers take the team's own colour. */
    private static final int RED_RGB = 0xFF4040;
    private static final int BLUE_RGB = 0x4080FF;
    private static final int PENDING_RGB = 0xFFFFFF;

    public PvpArenaAdminItem(Properties properties) {
        super(properties);
    }

    /** Cancelled like the parkour wand's: the click must not also reach the clicked block. */
    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // Consumed on the client too, or it goes on to send an item use and use() cycles again.
        if (event.getLevel().isClientSide && event.getHand() == InteractionHand.MAIN_HAND
                && event.getItemStack().getItem() instanceof PvpArenaAdminItem) {
            // SUCCESS makes the client take the click as handled instead of falling through to the
            // item's use.
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
            return;
        }
        if (!holdingWand(event)) return;
        // Cancelled before any refusal, so the clicked block never sees the click.
        event.setCanceled(true);

        ServerPlayer player = (ServerPlayer) event.getEntity();
        if (player.isShiftKeyDown()) {
            cycle(player);
            return;
        }
        place(player, event.getPos());
    }

    @SubscribeEvent
    public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        if (!holdingWand(event)) return;
        event.setCanceled(true);
        // Only the START action acts. The other actions of the same click are still cancelled, so
        // nothing is mined and one click does one thing.
        if (event.getAction() != PlayerInteractEvent.LeftClickBlock.Action.START) return;

        ServerPlayer player = (ServerPlayer) event.getEntity();
        // Shift erases. A plain left click only switches the team.
        if (player.isShiftKeyDown()) {
            erase(player, event.getPos());
            return;
        }
        cycleTeam(player);
    }

    /** Shift + right-click in the air also cycles the kind, so no block has to be aimed at. */
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (level.isClientSide || hand != InteractionHand.MAIN_HAND) {
            return InteractionResultHolder.success(stack);
        }
        if (player instanceof ServerPlayer serverPlayer && player.isShiftKeyDown()) {
            cycle(serverPlayer);
        }
        return InteractionResultHolder.success(stack);
    }

    /** Rotates the kind and drops any first corner, like the parkour wand. */
    private static void cycle(ServerPlayer player) {
        ArenaSelection selection = ArenaSelection.of(player);
        ArenaSelection.Target target = selection.cycle();
        // Cleared so that a corner picked for one kind cannot finish a box of another.
        selection.corner1 = null;
        player.displayClientMessage(Component.translatableWithFallback(
                "ulicraftmod.pvparena.wand_target", "Target: %s", target.lower()), true);
    }

    /** Switches the team the NEXT marker is tagged with; refused for kinds that take no team. */
    private static void cycleTeam(ServerPlayer player) {
        ArenaSelection selection = ArenaSelection.of(player);
        // Refused here rather than silently ignored, since teamFor would drop the team anyway.
        if (!selection.target.isTeamTaggable()) {
            refuse(player, Component.translatableWithFallback(
                    "ulicraftmod.pvparena.wand_no_team",
                    "Refused: %s markers are not team-tagged", selection.target.lower()));
            return;
        }
        // The result may be null, which means markers are placed with no team.
        Team team = selection.cycleTeam();
        player.displayClientMessage(Component.translatableWithFallback(
                "ulicraftmod.pvparena.wand_team", "Team: %s",
                team == null ? "none" : team.getSerializedName()), true);
    }

    /**
     * Point markers are stored at the bottom centre of the block above the clicked one,
     * facing the player's yaw. Box kinds take two corners.
     */
    private static void place(ServerPlayer player, BlockPos pos) {
        ArenaSelection selection = ArenaSelection.of(player);
        if (selection.arena == null) {
            refuse(player, Component.translatableWithFallback("ulicraftmod.pvparena.wand_no_arena",
                    "No arena selected - use /pvparena select <name>"));
            return;
        }

        // Point kinds place on a single click and ignore corner1. A leftover corner is cleared by
        // write once the marker is added.
        if (!selection.target.isBox()) {
            // The marker stands on the clicked block. Clicking block (10, 64, -3) stores (10.5,
            // 65, -2.5), facing the player's current yaw.
            Marker marker = Marker.point(Vec3.atBottomCenterOf(pos.above()),
                    player.getYRot(), teamFor(selection));
            write(player, selection, marker);
            return;
        }

        if (selection.corner1 == null) {
            selection.corner1 = pos;
            player.displayClientMessage(Component.translatableWithFallback(
                    "ulicraftmod.pvparena.wand_corner1", "Corner 1: %s", where(pos)), true);
            return;
        }

        // Both clicked blocks are covered whole, whatever order they were clicked in.
        AABB box = AABB.encapsulatingFullBlocks(selection.corner1, pos);
        // The region is not stored as a marker. It goes through setRegion, which is also why erase
        // cannot remove it.
        if (selection.target == ArenaSelection.Target.REGION) {
            writeRegion(player, selection, box);
            return;
        }
        write(player, selection, Marker.box(box, teamFor(selection)));
    }

    private static void writeRegion(ServerPlayer player, ArenaSelection selection, AABB box) {
        ServerLevel level = player.serverLevel();
        ArenaData data = ArenaData.get(level);
        Arena arena = arena(player, data, selection);
        if (arena == null) return;

        // The player's dimension is passed in, and the arena returns refusal text or null.
        String refusal = arena.setRegion(level.dimension(), box);
        if (refusal != null) {
            refuse(player, refused(refusal));
            return;
        }
        data.setDirty();
        // Cleared only on success, so after a refusal the same first corner can be tried again.
        selection.corner1 = null;

        player.displayClientMessage(Component.translatableWithFallback(
                "ulicraftmod.pvparena.wand_region_set", "Set the region of %s (%sx%sx%s)",
                arena.name, (int) box.getXsize(), (int) box.getYsize(), (int) box.getZsize()), false);
    }

    private static void write(ServerPlayer player, ArenaSelection selection, Marker marker) {
        ServerLevel level = player.serverLevel();
        ArenaData data = ArenaData.get(level);
        Arena arena = arena(player, data, selection);
        if (arena == null) return;

        String key = selection.target.key();
        // The arena decides whether the marker is accepted in this dimension. A non-null result is
        // the reason shown to the player.
        String refusal = arena.addMarker(level.dimension(), key, marker);
        if (refusal != null) {
            refuse(player, refused(refusal));
            return;
        }
        data.setDirty();
        selection.corner1 = null;

        // The number shown is the list size after adding, while the erase message shows the stored
        // index.
        player.displayClientMessage(Component.translatableWithFallback(
                "ulicraftmod.pvparena.wand_marker_added", "Added %s to %s as %s #%s",
                marker.describe(), arena.name, key, arena.markers(key).size()), false);
    }

    private static void erase(ServerPlayer player, BlockPos pos) {
        ArenaSelection selection = ArenaSelection.of(player);
        if (selection.arena == null) {
            refuse(player, Component.translatableWithFallback("ulicraftmod.pvparena.wand_no_arena",
                    "No arena selected - use /pvparena select <name>"));
            return;
        }

        ServerLevel level = player.serverLevel();
        ArenaData data = ArenaData.get(level);
        Arena arena = arena(player, data, selection);
        if (arena == null) return;

        // Erasing is refused from another dimension than the arena's.
        if (arena.dimension != null && !arena.dimension.equals(level.dimension())) {
            refuse(player, Component.translatableWithFallback(
                    "ulicraftmod.pvparena.wand_wrong_dimension", "Refused: %s is in %s, you are in %s",
                    arena.name, arena.dimension.location().getPath(), level.dimension().location().getPath()));
            return;
        }

        // Looked up by block position, unlike the parkour wand, which tests the block's centre.
        Arena.MarkerRef hit = arena.markerAt(pos);
        if (hit == null) {
            // The region is not a marker and cannot be erased by clicking; say so.
            refuse(player, arena.containsPos(level.dimension(), Vec3.atCenterOf(pos))
                    ? Component.translatableWithFallback("ulicraftmod.pvparena.wand_region_only",
                            "Only the region of %s is here - it cannot be erased, re-place it with two clicks",
                            arena.name)
                    : Component.translatableWithFallback("ulicraftmod.pvparena.wand_nothing_here",
                            "Nothing of %s to erase at %s", arena.name, where(pos)));
            return;
        }

        // hit keeps the index and marker it had before removal, so the message below reports what
        // was erased.
        arena.removeMarker(hit.key(), hit.index());
        data.setDirty();
        player.displayClientMessage(Component.translatableWithFallback(
                "ulicraftmod.pvparena.wand_marker_erased", "Erased %s #%s of %s (%s)",
                hit.key(), hit.index(), arena.name, hit.marker().describe()), false);
    }

    @Nullable
    private static Arena arena(ServerPlayer player, ArenaData data, ArenaSelection selection) {
        // Refuses on its own. Callers only need to return on null.
        Arena arena = data.arena(selection.arena);
        if (arena == null) {
            // The selected name may no longer exist.
            refuse(player, Component.translatableWithFallback("ulicraftmod.pvparena.arena_not_found",
                    "No arena named %s", selection.arena));
        }
        return arena;
    }

    /** Markers of kinds that cannot be team-owned carry no team, even if the wand holds one. */
    @Nullable
    private static Team teamFor(ArenaSelection selection) {
        // The wand's team is kept while other kinds are cycled through, and it is simply not
        // applied to them.
        return selection.target.isTeamTaggable() ? selection.team : null;
    }

    private static Component refused(String reason) {
        return Component.translatableWithFallback("ulicraftmod.pvparena.refused", "Refused: %s", reason);
    }

    private static void refuse(ServerPlayer player, Component message) {
        player.sendSystemMessage(message.copy().withStyle(ChatFormatting.RED));
    }

    private static String where(BlockPos pos) {
        return pos.getX() + " " + pos.getY() + " " + pos.getZ();
    }

    private static boolean holdingWand(PlayerInteractEvent event) {
        return event.getEntity() instanceof ServerPlayer
                && event.getHand() == InteractionHand.MAIN_HAND
                && event.getItemStack().getItem() instanceof PvpArenaAdminItem;
    }

    /** Drops the wand selection of a player who leaves. */
    @SubscribeEvent
    public static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // The player's selection is dropped on logout.
        ArenaSelection.clear(event.getEntity().getUUID());
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // Every selection is dropped when the server stops.
        ArenaSelection.clearAll();
    }

    @Override
    public void inventoryTick(ItemStack stack, Level level, net.minecraft.world.entity.Entity entity,
                              int slot, boolean selected) {
        if (!selected || level.isClientSide || !(entity instanceof ServerPlayer player)) return;
        if (level.getGameTime() % OUTLINE_INTERVAL != 0) return;

        ServerLevel serverLevel = player.serverLevel();
        ArenaSelection selection = ArenaSelection.of(player);
        List<ParkourBoxesPayload.Box> boxes = new ArrayList<>();

        // The first corner, shown until the second click.
        if (selection.corner1 != null) {
            boxes.add(new ParkourBoxesPayload.Box(
                    AABB.encapsulatingFullBlocks(selection.corner1, selection.corner1), PENDING_RGB));
        }

        // Only the selected arena is drawn, with no range check. Unlike the parkour wand, this
        // never draws other arenas nearby.
        Arena arena = selection.arena == null ? null : ArenaData.get(serverLevel).arena(selection.arena);
        // An arena with no dimension yet, or in another dimension, draws no outlines.
        if (arena != null && arena.dimension != null && arena.dimension.equals(serverLevel.dimension())) {
            if (arena.region != null) boxes.add(new ParkourBoxesPayload.Box(arena.region, REGION_RGB));

            arena.markers().forEach((key, list) -> {
                for (Marker marker : list) {
                    boxes.add(new ParkourBoxesPayload.Box(outline(marker), rgb(key, marker.team())));
                }
            });
        }

        PacketDistributor.sendToPlayer(player, new ParkourBoxesPayload(boxes));
        status(player, selection);
    }

    /** The outline to draw for one marker: its own box if it has one, a small block around
     *  its point otherwise, so a spawn still has a visible extent. */
    private static AABB outline(Marker marker) {
        if (marker.isBox()) return marker.box();
        Vec3 at = marker.pos();
        // A one-block box standing on the point. (10.5, 65, -2.5) gives (10, 65, -3) to (11, 66,
        // -2).
        return new AABB(at.x - 0.5, at.y, at.z - 0.5, at.x + 0.5, at.y + 1.0, at.z + 0.5);
    }

    private static int rgb(String key, @Nullable Team team) {
        // A team colour overrides the kind colour, and any team other than RED is drawn with
        // BLUE_RGB.
        if (team != null) return team == Team.RED ? RED_RGB : BLUE_RGB;
        return switch (key) {
            case "spawn" -> SPAWN_RGB;
            case "hill" -> HILL_RGB;
            case "flag_stand" -> FLAG_STAND_RGB;
            case "cart_spawn" -> CART_SPAWN_RGB;
            case "cart_path" -> CART_PATH_RGB;
            default -> OTHER_RGB;
        };
    }

    /** Arena, kind, team and placing state, shown in your actionbar. */
    private static void status(ServerPlayer player, ArenaSelection selection) {
        String arena = selection.arena == null ? "no arena" : selection.arena;

        String state;
        // Point kinds have no corner state, so they always show the click hint.
        if (selection.arena == null) state = "/pvparena select";
        else if (!selection.target.isBox()) state = "click to place";
        else if (selection.corner1 == null) state = "ready";
        else state = "corner 1 set";

        player.displayClientMessage(Component.translatableWithFallback(
                "ulicraftmod.pvparena.wand_status", "%s | %s | %s | %s", arena,
                selection.target.lower(), selection.team == null ? "no team" : selection.team.getSerializedName(),
                state), true);
    }
}
