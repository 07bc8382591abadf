// Stand-in for FTB Library's BaseScreen: a screen shown by the console client as numbered text rows.
package dev.ftb.mods.ftblibrary.ui;

import dev.ftb.mods.ftblibrary.ui.input.MouseButton;
import dev.ftb.mods.ftblibrary.util.TooltipList;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Unlike FTB Library's BaseScreen, which renders its widgets each frame, this stub shows a screen
 * only as numbered console rows.
 */
public abstract class BaseScreen extends Panel {
    private final Screen prevScreen;
    private ContextMenu contextMenu;

    public BaseScreen() {
        super(null);
        Minecraft mc = Minecraft.getInstance();
        prevScreen = mc == null ? null : mc.screen;
    }

    @Override
    public BaseScreen getGui() { return this; }

    public void openGui() {
        contextMenu = null;
        refreshWidgets();
        Minecraft.getInstance().setScreen(new ScreenWrapper(this));
        consolePrint();
    }

    public void closeGui(boolean openPrevScreen) {
        contextMenu = null;
        if (openPrevScreen && prevScreen instanceof ScreenWrapper wrapper) wrapper.getGui().openGui();
        else Minecraft.getInstance().setScreen(openPrevScreen ? prevScreen : null);
    }

    public void closeGui() { closeGui(true); }

    /**
     * FTB Library places this menu as a widget at the mouse. This stub keeps it outside the
     * screen's widget list and prints its items as numbered lines.
     */
    public ContextMenu openContextMenu(List<ContextMenuItem> items) {
        contextMenu = new ContextMenu(this, items);
        contextMenu.refreshWidgets();
        show("menu:");
        for (int i = 0; i < items.size(); i++) show("  " + (i + 1) + ". " + items.get(i).getTitle().getString());
        return contextMenu;
    }

    public void closeContextMenu() { contextMenu = null; }

    // stand-in: what the console client prints when the screen opens.
    protected void consolePrint() {
        show("screen: " + getTitle().getString());
        List<Button> rows = consoleRows();
        for (int i = 0; i < rows.size(); i++) show("  " + (i + 1) + ". " + rowText(rows.get(i)));
    }

    // stand-in: the console's `click <row> [right]` (rows from 1).
    public void consoleClick(int row, boolean right) {
        contextMenu = null;
        List<Button> rows = consoleRows();
        if (row < 1 || row > rows.size()) show("no row " + row);
        else rows.get(row - 1).onClicked(right ? MouseButton.RIGHT : MouseButton.LEFT);
    }

    // stand-in: the console's `menu <n>` (items from 1).
    public void consoleMenu(int n) {
        if (contextMenu == null) { show("no menu open"); return; }
        List<Widget> items = contextMenu.getWidgets();
        if (n < 1 || n > items.size()) show("no menu item " + n);
        else ((Button) items.get(n - 1)).onClicked(MouseButton.LEFT);
    }

    private List<Button> consoleRows() {
        List<Button> rows = new ArrayList<>();
        collect(this, rows);
        return rows;
    }

    private static void collect(Panel panel, List<Button> rows) {
        for (Widget widget : panel.getWidgets()) {
            if (widget instanceof Button button) rows.add(button);
            else if (widget instanceof Panel child) collect(child, rows);
        }
    }

    private static String rowText(Button button) {
        TooltipList tooltip = new TooltipList();
        button.addMouseOverText(tooltip);
        StringBuilder text = new StringBuilder(button.getTitle().getString());
        for (Component line : tooltip.getLines()) {
            String s = line.getString();
            if (!s.isEmpty()) text.append(" - ").append(s);
        }
        return text.toString();
    }

    static void show(String line) { Minecraft.getInstance().show(line); }
}
