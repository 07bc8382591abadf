// Stand-in for FTB Library's Panel: an ordered list of child widgets.
package dev.ftb.mods.ftblibrary.ui;

import java.util.ArrayList;
import java.util.List;

public abstract class Panel extends Widget {
    public final List<Widget> widgets = new ArrayList<>();

    public Panel(Panel panel) { super(panel); }

    public abstract void addWidgets();

    public abstract void alignWidgets();

    public void add(Widget widget) {
        if (widget.parent != this) throw new IllegalArgumentException("Widget's parent is not this panel");
        widgets.add(widget);
    }

    public List<Widget> getWidgets() { return widgets; }

    public void clearWidgets() { widgets.clear(); }

    public void refreshWidgets() {
        clearWidgets();
        addWidgets();
        alignWidgets();
    }
}
