/*
 * Registers three Create display sources whose ids match the leaderboard blocks that attach them
 * in ModBlocks. Each entry's factory builds the source that Create display links use when reading
 * from those blocks. The empty register method only forces this class to initialize so the entries
 * are declared.
 */
package com.vallaren.ulicraftmod.registrate;

import com.vallaren.ulicraftmod.UlicraftMod;
import com.vallaren.ulicraftmod.parkour.ParkourLeaderboardDisplaySource;
import com.vallaren.ulicraftmod.pvparena.PvpLeaderboardDisplaySource;
import com.vallaren.ulicraftmod.uligames.UligamesLeaderboardDisplaySource;
import com.simibubi.create.api.behaviour.display.DisplaySource;
import com.tterrag.registrate.util.entry.RegistryEntry;

public class ModDisplaySources {
    public static final RegistryEntry<DisplaySource, ParkourLeaderboardDisplaySource> PARKOUR_LEADERBOARD =
            UlicraftMod.REGISTRATE.displaySource("parkour_leaderboard", ParkourLeaderboardDisplaySource::new).register();

    public static final RegistryEntry<DisplaySource, PvpLeaderboardDisplaySource> PVP_LEADERBOARD =
            UlicraftMod.REGISTRATE.displaySource("pvp_leaderboard", PvpLeaderboardDisplaySource::new).register();

    public static final RegistryEntry<DisplaySource, UligamesLeaderboardDisplaySource> ULIGAMES_LEADERBOARD =
            UlicraftMod.REGISTRATE.displaySource("uligames_leaderboard", UligamesLeaderboardDisplaySource::new).register();

    public static void register() {}
}
