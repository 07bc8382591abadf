// Stand-in for FTB Library's ContextMenuItem: a titled entry of a right-click menu.
package dev.ftb.mods.ftblibrary.ui;

import dev.ftb.mods.ftblibrary.icon.Icon;
import dev.ftb.mods.ftblibrary.ui.input.MouseButton;
import java.util.function.Consumer;
import net.minecraft.network.chat.Component;

public class ContextMenuItem {
    private final Component title;
    private final Icon icon;
    private final Consumer<Button> callback;

    public ContextMenuItem(Component title, Icon icon, Consumer<Button> callback) {
        this.title = title;
        this.icon = icon;
        this.callback = callback;
    }

    public Component getTitle() { return title; }

    public Icon getIcon() { return icon; }

    public void onClicked(Button button, Panel panel, MouseButton mouseButton) {
        panel.getGui().closeContextMenu();
        if (callback != null) callback.accept(button);
    }
}
