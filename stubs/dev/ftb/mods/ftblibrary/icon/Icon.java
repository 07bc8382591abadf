// Stand-in for FTB Library's Icon: an icon id kept, never drawn.
package dev.ftb.mods.ftblibrary.icon;

public abstract class Icon {
    public static Icon getIcon(String id) {
        return new Icon() {
            @Override public String toString() { return id; }
        };
    }
}
