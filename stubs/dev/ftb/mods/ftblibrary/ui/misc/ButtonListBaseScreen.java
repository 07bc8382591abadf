// Stand-in for FTB Library's ButtonListBaseScreen: a titled screen listing the buttons of addButtons.
package dev.ftb.mods.ftblibrary.ui.misc;

import dev.ftb.mods.ftblibrary.ui.BaseScreen;
import dev.ftb.mods.ftblibrary.ui.Panel;
import net.minecraft.network.chat.Component;

public abstract class ButtonListBaseScreen extends BaseScreen {
    private final Panel panelButtons;
    private Component title = Component.empty();
    private boolean hasSearchBox;

    public ButtonListBaseScreen() {
        panelButtons = new Panel(this) {
            @Override public void addWidgets() { addButtons(this); }
            @Override public void alignWidgets() {}
        };
    }

    public abstract void addButtons(Panel panel);

    public void setTitle(Component title) { this.title = title; }

    @Override
    public Component getTitle() { return title; }

    /**
     * Only stored here; FTB Library's screen adds a search box that filters the buttons.
     */
    public void setHasSearchBox(boolean hasSearchBox) { this.hasSearchBox = hasSearchBox; }

    @Override
    public void addWidgets() {
        panelButtons.refreshWidgets();
        add(panelButtons);
    }

    @Override
    public void alignWidgets() {}
}
