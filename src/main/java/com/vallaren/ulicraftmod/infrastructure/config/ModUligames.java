/*
 * Settings section for the uligames feature: where its export tree is written and how long repeat
 * fill announcements and join invites are held back.
 */
package com.vallaren.ulicraftmod.infrastructure.config;

import net.createmod.catnip.config.ConfigBase;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ModUligames extends ConfigBase {

    /**
     * Built directly from the raw spec builder with an empty-string default, not through an
     * integer helper like its neighbours.
     */
    public final CValue<String, ModConfigSpec.ConfigValue<String>> exportDir = new CValue<>(
            "exportDir", builder -> builder.define("exportDir", ""),
            "Directory the uligames export tree is written to.",
            "Empty writes it to <world>/uligames.");

    /**
     * The lower bound is 0, so the "announce every time" case in its description can be set.
     */
    public final ConfigInt inviteCooldownSeconds = i(120, 0,
            "inviteCooldownSeconds",
            "Seconds before the same game/scope may announce that it is filling again.",
            "Doubles as how long a join invite stays acceptable. 0 announces every time a queue opens.");

    @Override
    public String getName() {
        return "uligames";
    }
}
