/*
 * Holds a Registrate instance from UlicraftMod.registrate(); no fluid entries are declared with
 * it.
 */
package com.vallaren.ulicraftmod.registrate;

import com.vallaren.ulicraftmod.UlicraftMod;
import com.simibubi.create.foundation.data.CreateRegistrate;

public class ModFluids {
    public static final CreateRegistrate REGISTRATE = UlicraftMod.registrate();


    public static void register() {}
}
