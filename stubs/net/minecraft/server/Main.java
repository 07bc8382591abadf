// Stand-in for Minecraft's dedicated-server start: loads the mod, starts the server and reads console lines.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import dev.ftb.mods.ftbessentials.commands.FTBEssentialsCommands;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.StandInLoader;

import com.simibubi.create.api.behaviour.display.DisplaySource;

/**
 * {@code <command>} runs a console command; {@code @<player> <action>} is what that player's client does;
 * everything each client receives is printed as {@code [<player>] ...}. Ends at {@code stop} or end of input.
 */
public class Main {

    public static void main(String[] args) throws IOException {
        Path world = Path.of("run/world");
        // Takes the world folder path directly. Minecraft's --world option names a world folder
        // inside the --universe directory.
        for (int i = 0; i + 1 < args.length; i++) {
            if (args[i].equals("--world")) world = Path.of(args[i + 1]);
        }
        MinecraftServer server = boot(world);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        // Runs each console line on this thread, whereas Minecraft reads console input on a
        // separate thread and queues the commands for the running server.
        while (server.isRunning() && (line = in.readLine()) != null) {
            line = line.strip();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            try {
                if (line.startsWith("@")) {
                    int space = line.indexOf(' ');
                    if (space < 0) System.out.println("Usage: @<player> <action>");
                    else player(server, line.substring(1, space), line.substring(space + 1).strip());
                } else {
                    server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), line);
                }
            } catch (RuntimeException e) {
                System.out.println("Error: " + e);
            }
            Minecraft.deliverAll();
        }
        // Stops the server when input runs out, whereas in Minecraft the end of console input
        // leaves the server running.
        if (server.isRunning()) server.halt(false);
    }

    /** Loads the mod and starts a server on {@code world}, as the start and the game-test runner do. */
    public static MinecraftServer boot(Path world) {
        StandInLoader.loadMods();
        MinecraftServer server = new MinecraftServer(world);
        StandInLoader.startServer(server);
        FTBEssentialsCommands.register(server.getCommands().getDispatcher());
        return server;
    }

    private static void player(MinecraftServer server, String name, String action) {
        Minecraft client = Minecraft.byName(name);
        if (action.equals("join")) {
            if (client != null) System.out.println(name + " is already online");
            else Minecraft.login(server.getPlayerList().playerFor(name));
            return;
        }
        if (client == null || client.player == null) {
            System.out.println(name + " is not online");
            return;
        }
        client.act(() -> act(server, client, client.serverPlayer(), action));
    }

    private static void act(MinecraftServer server, Minecraft client, ServerPlayer player, String action) {
        if (action.startsWith("/")) {
            client.player.connection.sendCommand(action.substring(1));
            return;
        }
        String[] w = action.split("\\s+");
        switch (w[0]) {
            case "leave" -> client.logout();
            case "slot" -> player.getInventory().selected = Math.clamp(Integer.parseInt(w[1]), 0, 8);
            case "sneak" -> player.setShiftKeyDown(w[1].equals("on"));
            case "look" -> player.lookAt(new Vec3(d(w[1]), d(w[2]), d(w[3])));
            case "use" -> {
                if (w.length >= 4) {
                    BlockPos pos = pos(w, 1);
                    player.gameMode.useItemOn(player, player.level(), player.getMainHandItem(), InteractionHand.MAIN_HAND,
                            new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
                } else {
                    player.gameMode.useItem(player, player.level(), player.getMainHandItem(), InteractionHand.MAIN_HAND);
                }
            }
            case "attack" -> player.gameMode.attackBlock(pos(w, 1), Direction.UP);
            case "hit" -> {
                ServerPlayer target = server.getPlayerList().getPlayerByName(w[1]);
                if (target == null) client.show("no player " + w[1]);
                else if (w.length > 2) target.hurt(player.damageSources().playerAttack(player), Float.parseFloat(w[2]));
                else player.attack(target);
            }
            case "click" -> {
                if (client.screen == null) client.show("no screen open");
                else client.screen.consoleClick(Integer.parseInt(w[1]), w.length > 2 && w[2].equals("right"));
            }
            case "menu" -> {
                if (client.screen == null) client.show("no screen open");
                else client.screen.consoleMenu(Integer.parseInt(w[1]));
            }
            case "form" -> {
                String rest = action.substring(4).strip();
                if (client.screen == null) client.show("no screen open");
                else client.screen.consoleForm(rest.equals("cancel") ? null
                        : Arrays.stream(rest.split("\\|", -1)).map(String::strip).toList());
            }
            case "key" -> {
                if (KeyMapping.press(w[1]) == null) client.show("no key " + w[1]);
                else client.tick();
            }
            case "view" -> {
                BlockEntity be = player.level().getBlockEntity(pos(w, 1));
                if (be == null) client.show("no block entity");
                else if (!BlockEntityRenderers.render(be)) client.show("no renderer");
            }
            case "link" -> {
                List<String> lines = DisplaySource.read(player.serverLevel(), pos(w, 1), w.length > 4 ? Integer.parseInt(w[4]) : 5);
                if (lines == null) client.show("no display source");
                else lines.forEach(l -> client.show("link: " + l));
            }
            default -> client.show("unknown action: " + w[0]);
        }
    }

    private static double d(String s) {
        return Double.parseDouble(s);
    }

    private static BlockPos pos(String[] w, int from) {
        return new BlockPos(Integer.parseInt(w[from]), Integer.parseInt(w[from + 1]), Integer.parseInt(w[from + 2]));
    }
}
