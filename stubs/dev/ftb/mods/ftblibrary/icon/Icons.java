// Stand-in for FTB Library's Icons: the built-in icon constants the mod names.
package dev.ftb.mods.ftblibrary.icon;

public interface Icons {
    Icon ADD = Icon.getIcon("ftblibrary:icons/add");
    Icon BIN = Icon.getIcon("ftblibrary:icons/bin");
    Icon MONEY_BAG = Icon.getIcon("ftblibrary:icons/money_bag");
}
