/*
 * Client config section that declares no values and registers itself under the name "client".
 */
package com.vallaren.ulicraftmod.infrastructure.config;

import net.createmod.catnip.config.ConfigBase;

public class ModConfigClient extends ConfigBase{


    @Override
    public String getName() {
        return "client";
    }
}
