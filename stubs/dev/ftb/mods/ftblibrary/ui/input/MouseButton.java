// Stand-in for FTB Library's MouseButton: which button clicked a widget.
package dev.ftb.mods.ftblibrary.ui.input;

public class MouseButton {
    public static final MouseButton LEFT = new MouseButton(0);
    public static final MouseButton RIGHT = new MouseButton(1);

    public final int id;

    private MouseButton(int id) { this.id = id; }

    public boolean isRight() { return this == RIGHT; }
}
