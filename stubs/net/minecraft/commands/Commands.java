// Stand-in for Minecraft's Commands: the server's dispatcher, the vanilla console commands, and running a typed line.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.Message;
import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import net.minecraft.ChatFormatting;
import net.minecraft.core.HolderLookup;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.commands.ClearInventoryCommands;
import net.minecraft.server.commands.DeOpCommands;
import net.minecraft.server.commands.GameModeCommand;
import net.minecraft.server.commands.GiveCommand;
import net.minecraft.server.commands.KillCommand;
import net.minecraft.server.commands.OpCommand;
import net.minecraft.server.commands.RideCommand;
import net.minecraft.server.commands.SaveAllCommand;
import net.minecraft.server.commands.SetBlockCommand;
import net.minecraft.server.commands.StopCommand;
import net.minecraft.server.commands.TeleportCommand;
import net.minecraft.server.commands.TickCommand;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Commands {
    private static final Logger LOGGER = LoggerFactory.getLogger(Commands.class);

    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    /**
     * Registers only this handful of vanilla commands; unlike NeoForge, it posts no
     * RegisterCommandsEvent.
     */
    public Commands(CommandSelection selection, CommandBuildContext context) {
        GameModeCommand.register(dispatcher);
        ClearInventoryCommands.register(dispatcher, context);
        GiveCommand.register(dispatcher, context);
        KillCommand.register(dispatcher);
        RideCommand.register(dispatcher);
        SetBlockCommand.register(dispatcher, context);
        TeleportCommand.register(dispatcher);
        TickCommand.register(dispatcher);
        // The integrated-only flag is never read here; vanilla uses it to register the publish
        // command.
        if (selection.includeDedicated) {
            DeOpCommands.register(dispatcher);
            OpCommand.register(dispatcher);
            SaveAllCommand.register(dispatcher);
            StopCommand.register(dispatcher);
        }
    }

    public void performPrefixedCommand(CommandSourceStack source, String command) {
        command = command.startsWith("/") ? command.substring(1) : command;
        performCommand(dispatcher.parse(command, source), command);
    }

    public void performCommand(ParseResults<CommandSourceStack> parse, String command) {
        CommandSourceStack source = parse.getContext().getSource();
        // NeoForge posts a cancellable CommandEvent before executing; none is posted here.
        try {
            CommandSyntaxException parseError = getParseException(parse);
            if (parseError != null) throw parseError;
            dispatcher.execute(parse);
        } catch (CommandSyntaxException e) {
            source.sendFailure(fromMessage(e.getRawMessage()));
            if (e.getInput() != null && e.getCursor() >= 0) {
                int at = Math.min(e.getInput().length(), e.getCursor());
                MutableComponent context = Component.empty().withStyle(ChatFormatting.GRAY);
                if (at > 10) context.append(Component.literal("..."));
                context.append(Component.literal(e.getInput().substring(Math.max(0, at - 10), at)));
                if (at < e.getInput().length())
                    context.append(Component.literal(e.getInput().substring(at)).withStyle(ChatFormatting.RED, ChatFormatting.UNDERLINE));
                context.append(Component.translatableWithFallback("command.context.here", "<--[HERE]").withStyle(ChatFormatting.RED, ChatFormatting.ITALIC));
                // Vanilla makes this context line clickable to suggest the command again; here it
                // is plain text.
                source.sendFailure(context);
            }
        } catch (Exception e) {
            // Vanilla attaches the exception message to this failure as hover text; here only the
            // generic line is sent.
            LOGGER.error("Command exception: /{}", command, e);
            source.sendFailure(Component.translatableWithFallback("command.failed", "An unexpected error occurred trying to execute that command"));
        }
    }

    private static Component fromMessage(Message message) {
        return message instanceof Component component ? component : Component.literal(message.getString());
    }

    public static <S> CommandSyntaxException getParseException(ParseResults<S> parse) {
        if (!parse.getReader().canRead()) return null;
        if (parse.getExceptions().size() == 1) return parse.getExceptions().values().iterator().next();
        return parse.getContext().getRange().isEmpty()
                ? CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherUnknownCommand().createWithContext(parse.getReader())
                : CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherUnknownArgument().createWithContext(parse.getReader());
    }

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) { return LiteralArgumentBuilder.literal(name); }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() { return dispatcher; }

    /** A build context answering every lookup from the given provider. */
    public static CommandBuildContext createValidationContext(HolderLookup.Provider provider) {
        return (CommandBuildContext) Proxy.newProxyInstance(CommandBuildContext.class.getClassLoader(), new Class<?>[]{CommandBuildContext.class},
                (proxy, method, args) -> {
                    try {
                        return method.invoke(provider, args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                });
    }

    public enum CommandSelection {
        ALL(true, true), DEDICATED(false, true), INTEGRATED(true, false);

        public final boolean includeIntegrated;
        public final boolean includeDedicated;

        CommandSelection(boolean includeIntegrated, boolean includeDedicated) {
            this.includeIntegrated = includeIntegrated;
            this.includeDedicated = includeDedicated;
        }
    }
}
