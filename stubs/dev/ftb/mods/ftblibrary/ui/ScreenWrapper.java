// Stand-in for FTB Library's ScreenWrapper: the vanilla screen that carries a BaseScreen.
package dev.ftb.mods.ftblibrary.ui;

import dev.ftb.mods.ftblibrary.config.ui.EditConfigScreen;
import java.util.List;
import net.minecraft.client.gui.screens.Screen;

public class ScreenWrapper extends Screen {
    private final BaseScreen wrappedGui;

    public ScreenWrapper(BaseScreen gui) {
        super(gui.getTitle());
        this.wrappedGui = gui;
    }

    public BaseScreen getGui() { return wrappedGui; }

    /**
     * FTB Library's wrapper forwards vanilla mouse and key events instead of console commands.
     */
    @Override
    public void consoleClick(int row, boolean right) { wrappedGui.consoleClick(row, right); }

    @Override
    public void consoleMenu(int n) { wrappedGui.consoleMenu(n); }

    @Override
    public void consoleForm(List<String> values) {
        if (wrappedGui instanceof EditConfigScreen form) form.consoleForm(values);
        else super.consoleForm(values);
    }
}
