package com.vallaren.ulicraftmod.uligames.client;

import com.vallaren.ulicraftmod.uligames.PanelPayload;

import dev.ftb.mods.ftblibrary.icon.Icon;
import dev.ftb.mods.ftblibrary.ui.ContextMenuItem;
import dev.ftb.mods.ftblibrary.ui.Panel;
import dev.ftb.mods.ftblibrary.ui.SimpleTextButton;
import dev.ftb.mods.ftblibrary.ui.input.MouseButton;
import dev.ftb.mods.ftblibrary.ui.misc.ButtonListBaseScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/**
 * Renders a {@link PanelPayload}: header rows, then the other rows.
 *
 * <p>Left click sends the row's command as an ordinary chat command, after
 * a form if it has placeholders. Right click, or left click on a row without
 * a command, opens a context menu of the row's extra actions.
 */
public class PanelListScreen extends ButtonListBaseScreen {

    /** Row count above which the search box is shown. */
    private static final int SEARCH_AT = 12;

    private final PanelPayload data;

    public PanelListScreen(final PanelPayload data) {
        this.data = data;
        setTitle(data.title());
        // The search box is shown only past 12 rows, and header rows are not counted.
        setHasSearchBox(data.rows().size() > SEARCH_AT);
    }

    @Override
    public void addButtons(final Panel panel) {
        data.header().forEach(row -> add(panel, row));
        data.rows().forEach(row -> add(panel, row));
    }

    private void add(final Panel panel, final PanelPayload.Row row) {
        panel.add(SimpleTextButton.create(
                panel, row.title(), Icon.getIcon(row.icon()), button -> click(row, button), tooltip(row)));
    }

    /** The row's subtitle as hover text, or none if it is empty. */
    private static Component[] tooltip(final PanelPayload.Row row) {
        // Tests the rendered text, so a subtitle that renders empty adds no tooltip.
        return row.subtitle().getString().isEmpty() ? new Component[0] : new Component[] { row.subtitle() };
    }

    private void click(final PanelPayload.Row row, final MouseButton button) {
        // The menu opens only if the row has actions. A right click on a row without actions runs
        // its command like a left click.
        if (!row.actions().isEmpty() && (button.isRight() || row.command().isBlank())) {
            openContextMenu(row.actions().stream().map(this::item).toList());
            return;
        }
        run(row.command());
    }

    private ContextMenuItem item(final PanelPayload.Row action) {
        return new ContextMenuItem(
                action.title(), Icon.getIcon(action.icon()), ignored -> run(action.command()));
    }

    private void run(final String command) {
        // Also covers a click on a row with neither a command nor actions.
        if (command.isBlank()) return; // nothing to run

        // Placeholders are filled in a config dialog before sending.
        if (PanelForms.needsForm(command)) {
            PanelForms.prompt(command, this, this::dispatch);
            return;
        }
        dispatch(command);
    }

    /** Closes the GUI and sends through the ordinary chat path. */
    private void dispatch(final String command) {
        final Minecraft minecraft = Minecraft.getInstance();
        // The GUI is closed before the player check, so it closes even when nothing can be sent.
        closeGui(false);
        if (minecraft.player == null) return;
        minecraft.player.connection.sendCommand(command);
        // Reopen this panel afterwards, unless the command already opens one.
        if (!opensAPanel(command) && !data.selfCommand().isBlank()) {
            minecraft.player.connection.sendCommand(data.selfCommand());
        }
    }

    /** Whether a dispatched command opens a panel or menu page itself. */
    private static boolean opensAPanel(final String command) {
        return command.startsWith("uligames panel") || command.startsWith("uligames menu")
                || command.startsWith("uligames bindings");
    }
}
