// Stand-in for FTB Library's ContextMenu: the open menu of a screen, one button per item.
package dev.ftb.mods.ftblibrary.ui;

import dev.ftb.mods.ftblibrary.ui.input.MouseButton;
import java.util.List;

public class ContextMenu extends Panel {
    private final List<ContextMenuItem> items;

    public ContextMenu(Panel panel, List<ContextMenuItem> items) {
        super(panel);
        this.items = List.copyOf(items);
    }

    public List<ContextMenuItem> getItems() { return items; }

    @Override
    public void addWidgets() {
        for (ContextMenuItem item : items) add(new CButton(this, item));
    }

    /**
     * There is no layout here; FTB Library's context menu sizes and stacks its item buttons.
     */
    @Override
    public void alignWidgets() {}

    public static class CButton extends Button {
        public final ContextMenuItem item;

        public CButton(ContextMenu menu, ContextMenuItem item) {
            super(menu, item.getTitle(), item.getIcon());
            this.item = item;
        }

        @Override
        public void onClicked(MouseButton button) { item.onClicked(this, parent, button); }
    }
}
