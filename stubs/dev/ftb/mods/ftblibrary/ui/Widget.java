// Stand-in for FTB Library's Widget: a child of a panel with a title and hover text.
package dev.ftb.mods.ftblibrary.ui;

import dev.ftb.mods.ftblibrary.util.TooltipList;
import net.minecraft.network.chat.Component;

public class Widget {
    public final Panel parent;

    public Widget(Panel panel) { this.parent = panel; }

    public BaseScreen getGui() { return parent.getGui(); }

    public Component getTitle() { return Component.empty(); }

    public void addMouseOverText(TooltipList list) {}
}
