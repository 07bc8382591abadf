// Stand-in for FTB Library's SimpleTextButton: a text button, usually built with create(...).
package dev.ftb.mods.ftblibrary.ui;

import dev.ftb.mods.ftblibrary.icon.Icon;
import dev.ftb.mods.ftblibrary.ui.input.MouseButton;
import dev.ftb.mods.ftblibrary.util.TooltipList;
import java.util.function.Consumer;
import net.minecraft.network.chat.Component;

public abstract class SimpleTextButton extends Button {
    public SimpleTextButton(Panel panel, Component text, Icon icon) { super(panel, text, icon); }

    public static SimpleTextButton create(Panel panel, Component text, Icon icon, Consumer<MouseButton> callback,
                                          Component... tooltip) {
        return new SimpleTextButton(panel, text, icon) {
            @Override public void onClicked(MouseButton button) { callback.accept(button); }

            @Override public void addMouseOverText(TooltipList list) {
                for (Component line : tooltip) list.add(line);
            }
        };
    }
}
