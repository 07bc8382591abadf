/*
 * Game tests of the mod as loaded: registry lookups for its items, board blocks and block entities
 * and its command roots; a posted login event checked through the chat packets a player's
 * EmbeddedChannel receives; and the horn's reach and cooldown checked by counting sound packets at
 * three logged-in players spread along x. The horn test logs its own players in through
 * UligamesTests.login and removes them from the player list at the end.
 */
package com.vallaren.ulicraftmod.gametest;

import com.mojang.authlib.GameProfile;
import com.vallaren.ulicraftmod.ModConstants;
import com.vallaren.ulicraftmod.registrate.ModItems;
import com.vallaren.ulicraftmod.uligames.gametest.UligamesTests;

import io.netty.channel.embedded.EmbeddedChannel;

import java.util.List;
import java.util.UUID;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSoundEntityPacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * What the mod does on its own once loaded: its content and commands are registered, players are
 * welcomed, and the Cuerno de Uli sounds as far as the server config says.
 */
@GameTestHolder("ulicraftmod")
@PrefixGameTestTemplate(false)
public class ModTests {

    @GameTest(template = "empty", batch = "ulicraftmod")
    public static void theModRegistersItsContentAndCommands(GameTestHelper helper) {
        // Each name goes through ModConstants.asResource, so it is looked up in the mod's
        // namespace.
        for (String item : List.of("cuerno_de_uli", "parkour_admin", "pvparena_admin")) {
            helper.assertTrue(BuiltInRegistries.ITEM.containsKey(ModConstants.asResource(item)), "no item " + item);
        }
        // Each board must exist as both a block and a block entity type under the same id.
        for (String board : List.of("parkour_leaderboard", "pvp_leaderboard", "uligames_leaderboard")) {
            helper.assertTrue(BuiltInRegistries.BLOCK.containsKey(ModConstants.asResource(board)), "no block " + board);
            helper.assertTrue(BuiltInRegistries.BLOCK_ENTITY_TYPE.containsKey(ModConstants.asResource(board)),
                    "no block entity " + board);
        }
        var dispatcher = helper.getLevel().getServer().getCommands().getDispatcher();
        for (String command : List.of("parkour", "pvparena", "uligames", "contest", "diminv")) {
            // A one-element path to findNode looks for a root literal, so each name must be a
            // top-level command.
            helper.assertTrue(dispatcher.findNode(List.of(command)) != null, "no /" + command);
        }
        helper.succeed();
    }

    /** One rainbow line: one coloured letter each, not all of one colour. */
    @GameTest(template = "empty", batch = "ulicraftmod")
    public static void aPlayerIsWelcomedInRainbowOnLogin(GameTestHelper helper) {
        UligamesTests.withPlayer(helper, (player, channel) -> {
            // Posting the event runs the login handling directly; the welcome is read back from
            // the channel's outbound packets.
            NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
            List<Component> lines = channel.outboundMessages().stream()
                    .filter(ClientboundSystemChatPacket.class::isInstance)
                    .map(p -> ((ClientboundSystemChatPacket) p).content()).toList();
            helper.assertValueEqual(lines.size(), 1, "welcome lines");
            helper.assertValueEqual(lines.get(0).getString(), "Ongi etorri Ulicraft-era!", "the welcome");
            // The colours are read from the message's siblings, its parts; more than one distinct
            // colour among them shows a multicoloured line.
            helper.assertTrue(lines.get(0).getSiblings().stream().map(c -> c.getStyle().getColor()).distinct().count() > 1,
                    "the welcome is one colour");
        });
        helper.succeed();
    }

    /** Heard within the configured 256 blocks, not beyond; a second blow during the cooldown is silent. */
    @GameTest(template = "empty", batch = "ulicraftmod")
    public static void theHornSoundsInRangeAndCoolsDown(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        EmbeddedChannel[] channels = new EmbeddedChannel[3];
        ServerPlayer[] players = new ServerPlayer[3];
        for (int i = 0; i < 3; i++) {
            // Each player gets a random UUID so the three never share an identity.
            players[i] = new ServerPlayer(level.getServer(), level, new GameProfile(UUID.randomUUID(), "horn-" + i),
                    ClientInformation.createDefault());
            channels[i] = UligamesTests.login(players[i]);
            // x = 3000 + 200·i²: 3000, 3200 and 3800, so the second player is 200 blocks from the
            // blower and the third 800.
            players[i].teleportTo(3000 + 200 * i * i, 64, 3000);
        }
        ServerPlayer blower = players[0];
        ItemStack horn = new ItemStack(ModItems.CUERNO_DE_ULI.get());
        // The horn goes in the main hand because useItem below is called for MAIN_HAND.
        blower.setItemInHand(InteractionHand.MAIN_HAND, horn);

        // useItem through the player's server game mode, the path a real right click takes on the
        // server.
        blower.gameMode.useItem(blower, level, horn, InteractionHand.MAIN_HAND);
        helper.assertValueEqual(UligamesTests.sent(channels[1], ClientboundSoundEntityPacket.class), 1L, "sounds 200 blocks away");
        helper.assertValueEqual(UligamesTests.sent(channels[2], ClientboundSoundEntityPacket.class), 0L, "sounds 800 blocks away");
        // The assertion requires the horn to be on cooldown right after the first blow.
        helper.assertTrue(blower.getCooldowns().isOnCooldown(horn.getItem()), "the horn is not cooling down");

        blower.gameMode.useItem(blower, level, horn, InteractionHand.MAIN_HAND);
        // The count is cumulative on the channel, so still 1 means the second blow sent nothing.
        helper.assertValueEqual(UligamesTests.sent(channels[1], ClientboundSoundEntityPacket.class), 1L, "sounds during the cooldown");
        for (ServerPlayer player : players) {
            // These players were logged in by this test, so it takes them off the player list
            // itself.
            level.getServer().getPlayerList().remove(player);
        }
        helper.succeed();
    }
}
