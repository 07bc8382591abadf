/*
 * Game tests for per-dimension-group inventories, each run against a temporary group registry
 * built from JSON by withGroups and usually a player from UligamesTests.withPlayer. They move the
 * player between dimensions with teleportTo and check the swap through inventory contents and the
 * stashes held in DimInvData, simulate a restart by saving and reloading that data, drive deaths
 * and respawns through the player list, and read admin command output from the chat packets on the
 * player's EmbeddedChannel. The server's loaded groups are put back after each withGroups body, so
 * a test depending on groups must do its work inside that body.
 */
package com.vallaren.ulicraftmod.diminv.gametest;

import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.Lifecycle;
import com.vallaren.ulicraftmod.diminv.DimInvData;
import com.vallaren.ulicraftmod.diminv.DimensionGroup;
import com.vallaren.ulicraftmod.diminv.DimensionGroups;
import com.vallaren.ulicraftmod.pvparena.PendingRestore;
import com.vallaren.ulicraftmod.uligames.gametest.UligamesTests;

import io.netty.channel.embedded.EmbeddedChannel;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Per-dimension-group inventories: groups read through the codec, the swap on a dimension change,
 * the crash window, respawns inside a group and the admin commands.
 */
@GameTestHolder("ulicraftmod")
@PrefixGameTestTemplate(false)
public class DimInvTests {

    /**
     * The default group's id as text, the key the home inventory is stashed under while the player
     * is inside another group.
     */
    private static final String DEFAULT = DimensionGroups.DEFAULT.toString();
    /**
     * A nether group with a fixed respawn point; deathInAGroupRespawnsInsideIt expects a respawn
     * at block 5, 70, -3 from it.
     */
    private static final String NETHER = "{\"dimensions\": [\"minecraft:the_nether\"],"
            + " \"respawn\": {\"dimension\": \"minecraft:the_nether\", \"x\": 5, \"y\": 70, \"z\": -3}}";

    /** Runs {@code body} with the server's dimension groups replaced by these entries (id, JSON, ...),
     *  each decoded through {@link DimensionGroup#CODEC}, then puts the loaded registry back. */
    public static void withGroups(GameTestHelper helper, Runnable body, String... entries) {
        RegistryAccess.Writable access = helper.getLevel().getServer().registryAccess();
        // The loaded registry is kept so it can be put back after the body.
        Registry<DimensionGroup> loaded = access.registryOrThrow(DimensionGroups.KEY);
        // The replacement registry starts empty, so only the groups passed in exist while the body
        // runs.
        MappedRegistry<DimensionGroup> groups = new MappedRegistry<>(DimensionGroups.KEY, Lifecycle.stable());
        // Entries come in pairs, id then JSON, so the index steps by 2; an odd count would read
        // past the end of the array.
        for (int i = 0; i < entries.length; i += 2) {
            // getOrThrow makes an entry that fails to decode throw before the body runs, rather
            // than quietly leaving that group out.
            Registry.register(groups, ResourceLocation.parse(entries[i]), DimensionGroup.CODEC
                    .parse(JsonOps.INSTANCE, JsonParser.parseString(entries[i + 1])).getOrThrow());
        }
        // add puts the new registry in place of the loaded one under the same key.
        access.add(groups);
        try {
            body.run();
        } finally {
            // In finally, so a failing assertion inside the body still restores the server's own
            // groups for the tests after it.
            access.add(loaded);
        }
    }

    /** Runs a command as {@code player} at the given permission level; returns the chat lines sent to them. */
    static List<String> command(ServerPlayer player, EmbeddedChannel channel, int permission, String command) {
        // Clearing first leaves only the packets sent in answer to this command.
        channel.outboundMessages().clear();
        // withPermission overrides the player's own level, so the same player can be tested as an
        // admin at 2 and as an ordinary player at 0.
        player.server.getCommands().performPrefixedCommand(player.createCommandSourceStack().withPermission(permission), command);
        List<String> lines = new ArrayList<>();
        for (Object sent : channel.outboundMessages()) {
            // Only system chat packets are kept; anything else in the channel is skipped.
            if (sent instanceof ClientboundSystemChatPacket chat) lines.add(chat.content().getString());
        }
        return lines;
    }

    static ServerLevel level(GameTestHelper helper, ResourceKey<Level> key) {
        return helper.getLevel().getServer().getLevel(key);
    }

    /** Valid groups are listed, an unusable one is named with its reason and a double claim is flagged;
     *  an entry of the wrong shape does not decode. */
    @GameTest(template = "empty", batch = "diminv")
    public static void groupsAreListedWithTheirProblems(GameTestHelper helper) {
        // {"dims": 3} has no dimensions field, so decoding gives an error result rather than a
        // group.
        helper.assertTrue(DimensionGroup.CODEC.parse(JsonOps.INSTANCE, JsonParser.parseString("{\"dims\": 3}"))
                .error().isPresent(), "an entry without dimensions does not decode");
        withGroups(helper, () -> UligamesTests.withPlayer(helper, (player, channel) -> {
            // All the lines are joined so each check can search the whole output at once.
            String out = String.join("\n", command(player, channel, 2, "/diminv groups"));
            helper.assertTrue(out.contains("demo:nether: minecraft:the_nether  (respawn: minecraft:the_nether)"),
                    "the nether group is listed: " + out);
            // demo:bad claims the end but puts its respawn in the overworld, outside its own
            // dimensions, and that is the reason the output gives.
            helper.assertTrue(out.contains("demo:bad - ignored: respawn dimension minecraft:overworld"),
                    "the unusable group is named with its reason: " + out);
            // demo:zdouble also lists the nether, which demo:nether already claims; the output
            // reports the clash and that demo:nether keeps it.
            helper.assertTrue(out.contains("minecraft:the_nether also claimed by demo:zdouble; kept by demo:nether"),
                    "the double claim is flagged: " + out);
        }), "demo:nether", NETHER,
                "demo:bad", "{\"dimensions\": [\"minecraft:the_end\"], \"respawn\": {\"dimension\": \"minecraft:overworld\", \"x\": 0, \"y\": 64, \"z\": 0}}",
                "demo:zdouble", "{\"dimensions\": [\"minecraft:the_nether\", \"minecraft:the_end\"]}");
        helper.succeed();
    }

    /** Into the group: the inventory is stashed under the default group and the group's (empty) one applied;
     *  back again it is restored and the group's effects are shed. With a pending restore nothing is swapped. */
    @GameTest(template = "empty", batch = "diminv")
    public static void aGroupChangeSwapsTheInventory(GameTestHelper helper) {
        withGroups(helper, () -> UligamesTests.withPlayer(helper, (player, channel) -> {
            ServerLevel nether = level(helper, Level.NETHER);
            DimInvData data = DimInvData.get(helper.getLevel());
            // Five diamonds picked up before leaving mark the home inventory so its return can be
            // counted.
            player.getInventory().add(new ItemStack(Items.DIAMOND, 5));
            // Going from the overworld into demo:nether's dimension is the group change that
            // stashes the home inventory and applies the group's one.
            player.teleportTo(nether, 0, 70, 0, 0, 0);
            helper.assertTrue(player.getInventory().isEmpty(), "the nether group starts empty");
            helper.assertTrue(data.stash(player.getUUID(), DEFAULT) != null, "the home inventory is stashed");

            player.getInventory().add(new ItemStack(Items.BREAD, 2));
            // Glowing for 600 ticks is still running at the swap back, so its absence afterwards
            // shows effects are cleared rather than run out.
            player.addEffect(new MobEffectInstance(MobEffects.GLOWING, 600));
            // Back in the overworld, the default group: the diamonds return and the bread picked
            // up in the nether is not carried home.
            player.teleportTo(helper.getLevel(), 0, 64, 0, 0, 0);
            helper.assertValueEqual(player.getInventory().countItem(Items.DIAMOND), 5, "diamonds back home");
            helper.assertValueEqual(player.getInventory().countItem(Items.BREAD), 0, "bread left in the nether");
            helper.assertTrue(player.getActiveEffects().isEmpty(), "effects are shed at home");

            // PendingRestore.stash marks the player as awaiting a restore; with that mark set, the
            // dimension change below must leave the inventory as it is.
            PendingRestore.stash(player);
            player.getInventory().add(new ItemStack(Items.STICK));
            player.teleportTo(nether, 0, 70, 0, 0, 0);
            helper.assertValueEqual(player.getInventory().countItem(Items.STICK), 1, "a pending restore is left alone");
            // The home stash taken at the first move is gone by this point, so null shows this
            // move wrote no new one.
            helper.assertTrue(data.stash(player.getUUID(), DEFAULT) == null, "and nothing is stashed");
            // Restores what PendingRestore.stash put aside, ending the pending state before the
            // player is let go.
            PendingRestore.restore(player);
        }), "demo:nether", NETHER);
        helper.succeed();
    }

    /** The server died after staging the way home: the record and the stashes come back from disk and the
     *  next login finishes the swap. */
    @GameTest(template = "empty", batch = "diminv")
    public static void aPendingSwapFinishesAtTheNextLogin(GameTestHelper helper) {
        withGroups(helper, () -> UligamesTests.withPlayer(helper, (player, channel) -> {
            UUID id = player.getUUID();
            player.getInventory().add(new ItemStack(Items.DIAMOND, 5));
            // Into the nether group first, so the home inventory with its five diamonds is in the
            // default stash.
            player.teleportTo(level(helper, Level.NETHER), 0, 70, 0, 0, 0);
            DimInvData data = DimInvData.get(helper.getLevel());
            // A staged move from demo:nether back to the default group that carries the current
            // default stash, as if the server had stopped partway through the move home.
            data.putPending(id, new DimInvData.Pending("demo:nether", DEFAULT, new CompoundTag(), data.stash(id, DEFAULT)));

            RegistryAccess access = helper.getLevel().registryAccess();
            // Saving to NBT and loading a fresh instance simulates a restart: only what the save
            // wrote survives.
            DimInvData restarted = DimInvData.load(data.save(new CompoundTag(), access), access);
            // Setting the reloaded copy under FILE_ID makes DimInvData.get return it, so the login
            // handling works on the data that came back from disk.
            helper.getLevel().getDataStorage().set(DimInvData.FILE_ID, restarted);
            helper.assertTrue(restarted.stash(id, DEFAULT) != null, "the stash survives the restart");

            // Posting the login event runs the mod's login handling without reconnecting the
            // player.
            NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
            helper.assertValueEqual(player.getInventory().countItem(Items.DIAMOND), 5, "the login applies the home inventory");
            helper.assertTrue(restarted.pending(id) == null, "and clears the record");
            // Finishing the swap stashes what the player held in the nether under demo:nether.
            helper.assertTrue(restarted.stash(id, "demo:nether") != null, "the nether inventory is stashed");
        }), "demo:nether", NETHER);
        helper.succeed();
    }

    /** Death in a group with a respawn point respawns there; in one without, at its dimension's spawn. */
    @GameTest(template = "empty", batch = "diminv")
    public static void deathInAGroupRespawnsInsideIt(GameTestHelper helper) {
        // Fetched before withGroups since the end level itself does not depend on the groups.
        ServerLevel end = level(helper, Level.END);
        withGroups(helper, () -> {
            UligamesTests.withPlayer(helper, (player, channel) -> {
                // Each death uses its own player from withPlayer, so the two respawns don't affect
                // each other.
                ServerPlayer respawned = dieIn(player, level(helper, Level.NETHER));
                helper.assertValueEqual(respawned.level().dimension(), Level.NETHER, "respawned in the nether");
                // blockPosition floors the coordinates, so this compares against block 5, 70, -3
                // from the NETHER JSON.
                helper.assertValueEqual(respawned.blockPosition(), new BlockPos(5, 70, -3), "at the group's respawn point");
            });
            UligamesTests.withPlayer(helper, (player, channel) -> {
                ServerPlayer respawned = dieIn(player, end);
                helper.assertValueEqual(respawned.level().dimension(), Level.END, "respawned in the end");
                // demo:end declares no respawn, so the expected spot is the end level's shared
                // spawn position.
                helper.assertValueEqual(respawned.blockPosition(), end.getSharedSpawnPos(), "at the end's spawn");
            });
        }, "demo:nether", NETHER, "demo:end", "{\"dimensions\": [\"minecraft:the_end\"]}");
        helper.succeed();
    }

    /** The player respawn hands back, which takes the place of the one that died. */
    private static ServerPlayer dieIn(ServerPlayer player, ServerLevel level) {
        // Moving first places the death inside the dimension, and so the group, under test.
        player.teleportTo(level, 40, 80, 40, 0, 0);
        player.kill();
        // respawn hands back a new ServerPlayer; the tests read dimension and position from it,
        // not from the one that died.
        return player.server.getPlayerList().respawn(player, false, Entity.RemovalReason.KILLED);
    }

    /** {@code stash} lists a player's stashes; {@code clearstash} drops one and refuses an absent one;
     *  neither is open to a player without rights. */
    @GameTest(template = "empty", batch = "diminv")
    public static void adminsListAndDropStashes(GameTestHelper helper) {
        UligamesTests.withPlayer(helper, (player, channel) -> {
            // The offline-mode UUID for that name, built the way Minecraft builds one from
            // "OfflinePlayer:" plus the name; the commands below find these stashes by that name
            // with no such player online.
            UUID carol = UUID.nameUUIDFromBytes("OfflinePlayer:diminv-carol".getBytes(StandardCharsets.UTF_8));
            DimInvData data = DimInvData.get(helper.getLevel());
            // An empty tag is enough, since the test only checks that the stash is listed, kept
            // and then dropped.
            data.putStash(carol, "demo:nether", new CompoundTag());

            helper.assertValueEqual(command(player, channel, 2, "/diminv stash diminv-carol"),
                    List.of("diminv-carol has stashes for: demo:nether"), "the stash list");
            // demo:end was never stashed, so clearstash refuses it and the demo:nether stash
            // stays.
            helper.assertValueEqual(command(player, channel, 2, "/diminv clearstash diminv-carol \"demo:end\""),
                    List.of("diminv-carol has no stash for demo:end"), "an absent stash is refused");
            // At permission 0 the command answers as unknown, as if it did not exist for that
            // player.
            helper.assertTrue(command(player, channel, 0, "/diminv stash diminv-carol").getFirst().startsWith("Unknown"),
                    "players without rights cannot use it");
            helper.assertValueEqual(command(player, channel, 2, "/diminv clearstash diminv-carol \"demo:nether\""),
                    List.of("Dropped diminv-carol's stash for demo:nether"), "the drop");
            // Checked on the data itself, not only through the command's message.
            helper.assertTrue(data.stash(carol, "demo:nether") == null, "the stash is gone");
        });
        helper.succeed();
    }
}
