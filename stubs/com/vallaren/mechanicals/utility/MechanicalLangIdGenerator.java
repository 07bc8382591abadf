// Stand-in for the maker's mechanicals utility library's MechanicalLangIdGenerator: lang key paths shared by the mods.
package com.vallaren.mechanicals.utility;

public class MechanicalLangIdGenerator {
    /** Key path of a creative tab's title, below the mod's namespace ({@code <modid>.itemGroup.<tab>}). */
    public static String creativeTabId(String tab) {
        return "itemGroup." + tab;
    }
}
