/*
 * Server config root that holds the stress, horn and uligames settings as nested sections and
 * registers itself under the name "server".
 */
package com.vallaren.ulicraftmod.infrastructure.config;

import net.createmod.catnip.config.ConfigBase;

public class ModConfigServer extends ConfigBase {
    public final ModStress stressValues = nested(0, ModStress::new, "Stress values");

    public final ModHorn horn = nested(0, ModHorn::new, "Horn");

    public final ModUligames uligames = nested(0, ModUligames::new, "Uligames");

    @Override
    public String getName() {
        return "server";
    }
}
