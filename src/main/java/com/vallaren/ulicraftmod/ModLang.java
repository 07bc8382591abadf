package com.vallaren.ulicraftmod;

import net.createmod.catnip.lang.LangBuilder;

/**
 * Lang helper for the mod's namespace: {@code translate("x")} is the translatable {@code ulicraftmod.x}.
 */
public class ModLang {

    public static LangBuilder translate(String key, Object... args) {
        return new LangBuilder(ModConstants.MODID).translate(key, args);
    }
}
