// Stand-in for the maker's mechanicals utility library's RegistrateLangBuilder: fluent raw lang entries for a Registrate.
package com.vallaren.mechanicals.utility;

import com.tterrag.registrate.AbstractRegistrate;

public class RegistrateLangBuilder {
    private final String modid;
    private final AbstractRegistrate<?> registrate;

    public RegistrateLangBuilder(String modid, AbstractRegistrate<?> registrate) {
        this.modid = modid;
        this.registrate = registrate;
    }

    public RegistrateLangBuilder addRaw(String key, String text) {
        registrate.addRawLang(key, text);
        return this;
    }

    /** Title of the mod's main tab: the key ModLang.translate(creativeTabId("main")) reads. */
    public RegistrateLangBuilder addCreativeTab(String text) {
        return addRaw(modid + "." + MechanicalLangIdGenerator.creativeTabId("main"), text);
    }
}
