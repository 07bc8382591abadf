package com.vallaren.ulicraftmod.infrastructure.config;

import net.createmod.catnip.config.ConfigBase;

/** Stress impacts and capacities of the mod's kinetic blocks; it has none yet, so the section is empty. */
public class ModStress extends ConfigBase {

    @Override
    public String getName() {
        return "stressValues";
    }
}
