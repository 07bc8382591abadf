/*
 * Horn settings section with two integer values, each with a minimum of 1 and vanilla goat-horn
 * defaults.
 */
package com.vallaren.ulicraftmod.infrastructure.config;

import net.createmod.catnip.config.ConfigBase;

/**
 * Server settings read by {@link com.vallaren.ulicraftmod.item.CuernoHornItem}.
 */
public class ModHorn extends ConfigBase {
    /**
     * The horn item divides this by 16 to get its sound volume, so the default 256 becomes volume
     * 16.
     */
    public final ConfigInt range = i(256, 1,
            "range",
            "Broadcast range in blocks (vanilla goat horn = 256).");

    public final ConfigInt useDuration = i(140, 1,
            "useDuration",
            "Cooldown + use animation length, in ticks (vanilla goat horn = 140 = 7s).");

    @Override
    public String getName() {
        return "horn";
    }
}
