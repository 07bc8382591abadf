/*
 * Registers three block entity types through the shared Registrate, each bound to its leaderboard
 * block from ModBlocks and to its renderer. Calling the empty register method forces this class to
 * initialize, which runs the static registration chains. Reading the ModBlocks fields here also
 * initializes ModBlocks if it has not been loaded yet.
 */
package com.vallaren.ulicraftmod.registrate;

import com.vallaren.ulicraftmod.UlicraftMod;
import com.vallaren.ulicraftmod.block.ParkourLeaderboardBlockEntity;
import com.vallaren.ulicraftmod.block.PvpLeaderboardBlockEntity;
import com.vallaren.ulicraftmod.block.UligamesLeaderboardBlockEntity;
import com.vallaren.ulicraftmod.block.client.ParkourLeaderboardRenderer;
import com.vallaren.ulicraftmod.block.client.PvpLeaderboardRenderer;
import com.vallaren.ulicraftmod.block.client.UligamesLeaderboardRenderer;
import com.tterrag.registrate.util.entry.BlockEntityEntry;

public class ModBlockEntities {
    public static final BlockEntityEntry<ParkourLeaderboardBlockEntity> PARKOUR_LEADERBOARD =
            UlicraftMod.REGISTRATE.blockEntity("parkour_leaderboard", ParkourLeaderboardBlockEntity::new)
                    .validBlocks(ModBlocks.PARKOUR_LEADERBOARD)
                    .renderer(() -> ParkourLeaderboardRenderer::new)
                    .register();

    public static final BlockEntityEntry<PvpLeaderboardBlockEntity> PVP_LEADERBOARD =
            UlicraftMod.REGISTRATE.blockEntity("pvp_leaderboard", PvpLeaderboardBlockEntity::new)
                    .validBlocks(ModBlocks.PVP_LEADERBOARD)
                    .renderer(() -> PvpLeaderboardRenderer::new)
                    .register();

    public static final BlockEntityEntry<UligamesLeaderboardBlockEntity> ULIGAMES_LEADERBOARD =
            UlicraftMod.REGISTRATE.blockEntity("uligames_leaderboard", UligamesLeaderboardBlockEntity::new)
                    .validBlocks(ModBlocks.ULIGAMES_LEADERBOARD)
                    .renderer(() -> UligamesLeaderboardRenderer::new)
                    .register();

    public static void register() {}
}
