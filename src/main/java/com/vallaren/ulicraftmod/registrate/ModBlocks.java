/*
 * Declares three leaderboard blocks that share one Registrate chain: stone base properties with a
 * per-block map colour, pickaxe-only mining, a generated horizontally rotating blockstate, a
 * Create display source, an English name and a plain block item. Each block takes its display
 * source entry from ModDisplaySources, so initializing this class also initializes that one. The
 * empty register method exists only to force that initialization.
 */
package com.vallaren.ulicraftmod.registrate;

import com.vallaren.ulicraftmod.UlicraftMod;
import com.vallaren.ulicraftmod.block.ParkourLeaderboardBlock;
import com.vallaren.ulicraftmod.block.PvpLeaderboardBlock;
import com.vallaren.ulicraftmod.block.UligamesLeaderboardBlock;
import com.simibubi.create.api.behaviour.display.DisplaySource;
import com.simibubi.create.foundation.data.SharedProperties;
import com.simibubi.create.foundation.data.TagGen;
import com.tterrag.registrate.util.entry.BlockEntry;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.MapColor;

public class ModBlocks {
    public static final BlockEntry<ParkourLeaderboardBlock> PARKOUR_LEADERBOARD =
            UlicraftMod.REGISTRATE.block("parkour_leaderboard", ParkourLeaderboardBlock::new)
                    .initialProperties(SharedProperties::stone)
                    .properties(p -> p.mapColor(MapColor.COLOR_BLACK))
                    .transform(TagGen.pickaxeOnly())
                    .blockstate((ctx, prov) -> {
                        // Builds one cube model named after the block, with a single vanilla
                        // texture on every face, and maps it across the horizontal facing states;
                        // the block's states must carry that facing property.
                        prov.horizontalBlock(ctx.get(), prov.models().cubeAll(ctx.getName(),
                                ResourceLocation.withDefaultNamespace("block/polished_deepslate")));
                    })
                    .transform(DisplaySource.displaySource(ModDisplaySources.PARKOUR_LEADERBOARD))
                    .lang("Parkour Leaderboard")
                    .simpleItem()
                    .register();

    public static final BlockEntry<PvpLeaderboardBlock> PVP_LEADERBOARD =
            UlicraftMod.REGISTRATE.block("pvp_leaderboard", PvpLeaderboardBlock::new)
                    .initialProperties(SharedProperties::stone)
                    .properties(p -> p.mapColor(MapColor.COLOR_RED))
                    .transform(TagGen.pickaxeOnly())
                    .blockstate((ctx, prov) -> {
                        prov.horizontalBlock(ctx.get(), prov.models().cubeAll(ctx.getName(),
                                ResourceLocation.withDefaultNamespace("block/polished_blackstone")));
                    })
                    .transform(DisplaySource.displaySource(ModDisplaySources.PVP_LEADERBOARD))
                    .lang("PvP Leaderboard")
                    .simpleItem()
                    .register();

    public static final BlockEntry<UligamesLeaderboardBlock> ULIGAMES_LEADERBOARD =
            UlicraftMod.REGISTRATE.block("uligames_leaderboard", UligamesLeaderboardBlock::new)
                    .initialProperties(SharedProperties::stone)
                    .properties(p -> p.mapColor(MapColor.QUARTZ))
                    .transform(TagGen.pickaxeOnly())
                    .blockstate((ctx, prov) -> {
                        prov.horizontalBlock(ctx.get(), prov.models().cubeAll(ctx.getName(),
                                ResourceLocation.withDefaultNamespace("block/chiseled_quartz_block")));
                    })
                    .transform(DisplaySource.displaySource(ModDisplaySources.ULIGAMES_LEADERBOARD))
                    .lang("Uligames Leaderboard")
                    .simpleItem()
                    .register();

    public static void register() {}
}
