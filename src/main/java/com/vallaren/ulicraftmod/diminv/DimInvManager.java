package com.vallaren.ulicraftmod.diminv;

import com.vallaren.ulicraftmod.parkour.RunManager;
import com.vallaren.ulicraftmod.pvparena.MatchManager;
import com.vallaren.ulicraftmod.pvparena.PendingRestore;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerRespawnPositionEvent;

/**
 * Swaps a player's tracked inventory + curios as they move between configured
 * dimension groups, so each group keeps independent gear.
 *
 * <p>On a group change the outgoing inventory is stashed under the <em>old</em>
 * group and the incoming group's stash (or an empty group) is applied. The whole
 * handoff is staged in {@link DimInvData#putPending} and flushed to disk before
 * the live inventory is mutated, so a crash between "drop" and "apply" does not
 * lose items.
 *
 * <p>Players in a match, a parkour run or a pending restore are left alone, since
 * those systems manage their inventory.
 */
@EventBusSubscriber(modid = "ulicraftmod")
public final class DimInvManager {

    /**
     * String form, matching the group ids used as stash keys.
     */
    private static final String DEFAULT_GROUP = DimensionGroups.DEFAULT.toString();

    /** The dimension each player died in, kept until their respawn position is chosen. */
    private static final Map<UUID, ResourceKey<Level>> DEATH_DIM = new HashMap<>();

    private DimInvManager() {}

    /** True when another system owns this player's inventory right now. */
    private static boolean managed(ServerPlayer player) {
        UUID id = player.getUUID();
        // Managed players skip group swaps entirely. A pending record is still finished on login
        // regardless of this check.
        return MatchManager.isInMatch(id) || RunManager.isRunning(id) || PendingRestore.has(player);
    }

    @SubscribeEvent
    public static void onChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || managed(player)) return;

        RegistryAccess access = player.server.registryAccess();
        String fromGroup = DimensionGroups.groupOf(access, event.getFrom()).toString();
        String toGroup = DimensionGroups.groupOf(access, event.getTo()).toString();
        // Moving between dimensions of the same group changes nothing.
        if (fromGroup.equals(toGroup)) return;

        ServerLevel overworld = player.server.overworld();
        DimInvData data = DimInvData.get(overworld);
        UUID uuid = player.getUUID();

        CompoundTag capturedFrom = DimGroupInventory.capture(player);
        CompoundTag existingTo = data.stash(uuid, toGroup);
        // A group with no stash yet, such as a first visit, starts with an empty inventory.
        CompoundTag targetInv = existingTo != null ? existingTo : DimGroupInventory.emptyTag();

        // Stage, flush to disk, then apply. See the class doc for why.
        data.putPending(uuid, new DimInvData.Pending(fromGroup, toGroup, capturedFrom, targetInv));
        // This flush comes before apply, so a crash mid-swap still finds the pending record on
        // disk when the player next logs in.
        DimInvData.flush(overworld);
        apply(player, data, uuid, fromGroup, toGroup, capturedFrom, targetInv);
        // This second flush persists the new stashes and the cleared pending record.
        DimInvData.flush(overworld);
    }

    @SubscribeEvent
    public static void onLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        ServerLevel overworld = player.server.overworld();
        DimInvData data = DimInvData.get(overworld);
        DimInvData.Pending pending = data.pending(player.getUUID());
        if (pending == null) return;

        // Finish the handoff interrupted by a relog or crash.
        apply(player, data, player.getUUID(), pending.fromGroup(), pending.toGroup(),
                pending.capturedFromInv(), pending.targetInv());
        DimInvData.flush(overworld);
    }

    /** Stashes the outgoing group, applies the incoming one, and clears the pending record. */
    private static void apply(ServerPlayer player, DimInvData data, UUID uuid,
            String fromGroup, String toGroup, CompoundTag capturedFrom, CompoundTag targetInv) {
        // The outgoing inventory is stashed under its old group first. The target's stash is then
        // dropped because its items become live, so no copy exists in both places.
        data.putStash(uuid, fromGroup, capturedFrom);
        data.removeStash(uuid, toGroup);
        DimGroupInventory.apply(player, targetInv);
        // Shed all potion effects on the jump back to the default group.
        if (toGroup.equals(DEFAULT_GROUP)) {
            player.removeAllEffects();
        }
        // Cleared last, so an interruption at any earlier step leaves the record for onLoggedIn to
        // replay.
        data.clearPending(uuid);
    }

    /** Flushes the stash data when a player leaves. */
    @SubscribeEvent
    public static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            DimInvData.flush(player.server.overworld());
        }
    }

    /** Captures the pre-death dimension so we can route the respawn into the correct group. */
    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Recorded for every player who dies, including ones another system manages.
            DEATH_DIM.put(player.getUUID(), player.level().dimension());
        }
    }

    /** Keeps death respawns inside the group the player died in. */
    @SubscribeEvent
    public static void onRespawnPosition(PlayerRespawnPositionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        // The entry is removed on first use, so one death reroutes at most one respawn.
        ResourceKey<Level> deathDim = DEATH_DIM.remove(player.getUUID());
        if (deathDim == null) return;

        MinecraftServer server = player.server;
        RegistryAccess access = server.registryAccess();
        ResourceLocation deathGroup = DimensionGroups.groupOf(access, deathDim);

        // Deaths in the default group keep vanilla respawn handling.
        if (DimensionGroups.isDefault(deathGroup)) return;

        var respawn = DimensionGroups.respawnFor(access, deathGroup).orElse(null);
        // Without a configured respawn, the player respawns in the dimension they died in.
        ResourceKey<Level> targetKey = respawn != null ? respawn.dimensionKey() : deathDim;

        ServerLevel targetLevel = server.getLevel(targetKey);
        if (targetLevel == null) return; // group dim not loaded; fall through to vanilla

        Vec3 targetPos;
        float yaw;
        if (respawn != null) {
            targetPos = new Vec3(respawn.x(), respawn.y(), respawn.z());
            yaw = respawn.yaw();
        } else {
            BlockPos spawn = targetLevel.getSharedSpawnPos();
            // The 0.5 offsets put the player in the centre of the spawn block, for example block
            // (10, 64, -3) becomes (10.5, 64, -2.5).
            targetPos = new Vec3(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5);
            yaw = targetLevel.getSharedSpawnAngle();
        }

        event.setRespawnLevel(targetKey);
        // Stops the event from overriding the position chosen below with the player's original
        // spawn point.
        event.setCopyOriginalSpawnPosition(false);
        // The player arrives with zero velocity and a pitch of 0.
        event.setDimensionTransition(
                new DimensionTransition(targetLevel, targetPos, Vec3.ZERO, yaw, 0.0f,
                        DimensionTransition.DO_NOTHING));
    }
}
