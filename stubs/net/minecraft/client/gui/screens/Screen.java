// Stand-in for Minecraft's Screen: an open GUI, shown as text, with console hooks for clicks, menus and forms.
package net.minecraft.client.gui.screens;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

public abstract class Screen {
    protected final Component title;
    @Nullable protected Minecraft minecraft;
    public int width;
    public int height;

    protected Screen(Component title) {
        this.title = title;
    }

    public Component getTitle() { return title; }

    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.width = width;
        this.height = height;
        init();
    }

    protected void init() {
    }

    public void removed() {
    }

    private Minecraft client() {
        return minecraft != null ? minecraft : Minecraft.getInstance();
    }

    // stand-in: the console's "click <row> [right]" (rows numbered from 1)
    public void consoleClick(int row, boolean right) {
        client().show("screen: " + title.getString() + " takes no clicks");
    }

    // stand-in: the console's "menu <n>" (the n-th item of the open context menu)
    public void consoleMenu(int n) {
        client().show("screen: " + title.getString() + " has no menu");
    }

    // stand-in: the console's "form <v> | <v> ..." in field order; null is "form cancel"
    public void consoleForm(@Nullable List<String> values) {
        client().show("screen: " + title.getString() + " has no form");
    }
}
