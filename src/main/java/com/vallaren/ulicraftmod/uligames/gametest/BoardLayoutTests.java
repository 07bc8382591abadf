/*
 * GameTests that build a fresh ScoreData per test, fill it through Scores.record or
 * UligamesTests.seed, and hand it to the static UligamesLeaderboardBlockEntity.rows with a layout,
 * a column list and a row limit, then check the returned strings. The LIST, HALL and MATRIX tests
 * share no state beyond the constants. The last test never calls rows: it loads a block entity
 * from a hand-built tag and checks the layout, columns and render settings it comes up with.
 */
package com.vallaren.ulicraftmod.uligames.gametest;

import com.vallaren.ulicraftmod.block.UligamesLeaderboardBlockEntity;
import com.vallaren.ulicraftmod.parkour.TimeUtil;
import com.vallaren.ulicraftmod.registrate.ModBlockEntities;
import com.vallaren.ulicraftmod.registrate.ModBlocks;
import com.vallaren.ulicraftmod.uligames.BoardColumn;
import com.vallaren.ulicraftmod.uligames.BoardLayout;
import com.vallaren.ulicraftmod.uligames.Career;
import com.vallaren.ulicraftmod.uligames.Dir;
import com.vallaren.ulicraftmod.uligames.ScoreData;
import com.vallaren.ulicraftmod.uligames.Scores;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * The board layouts, checked against the rows the leaderboard block entity
 * builds from score data.
 */
@GameTestHolder("ulicraftmod")
@PrefixGameTestTemplate(false)
public class BoardLayoutTests {

    private static final String GAME = "parkour";
    private static final String TOWER = "tower";
    /**
     * SPIRE is never recorded anywhere, so it serves as the column with no score in the HALL test.
     */
    private static final String SPIRE = "spire";

    @GameTest(template = "empty", batch = UligamesTests.BATCH)
    public static void listRanksItsOneColumn(GameTestHelper helper) {
        ScoreData data = new ScoreData();
        UUID quick = UUID.randomUUID();
        // Dir.MIN ranks lower values first, so Quick at 3000 ticks must come out ahead of Slow at
        // 5000.
        Scores.record(data, GAME, TOWER, "time_ticks", Dir.MIN, quick, "Quick", 3000L, 100L);
        Scores.record(data, GAME, TOWER, "time_ticks", Dir.MIN, UUID.randomUUID(), "Slow", 5000L, 110L);

        // The limit of 5 is above the two recorded runs, so the row count checks that both entries
        // are listed, not that the limit cuts them.
        List<String> rows = UligamesLeaderboardBlockEntity.rows(data, BoardLayout.LIST,
                List.of(new BoardColumn(GAME, TOWER, "time_ticks", null)), 5);

        helper.assertValueEqual(rows.size(), 2, "both runs are rows");
        // The whole row is compared, fixing the format: rank, a period, a space, the name, two
        // spaces, then the time as TimeUtil.format renders it.
        helper.assertTrue(rows.get(0).equals("1. Quick  " + TimeUtil.format(3000L)),
                "row 0 is the fastest, numbered and time-formatted: " + rows.get(0));
        helper.succeed();
    }

    @GameTest(template = "empty", batch = UligamesTests.BATCH)
    public static void hallShowsEachColumnsChampion(GameTestHelper helper) {
        ScoreData data = new ScoreData();
        Scores.record(data, GAME, TOWER, "time_ticks", Dir.MIN, UUID.randomUUID(), "Ada", 3000L, 100L);

        // Column order sets row order, so row 0 belongs to Tower and row 1 to the empty Spire
        // column.
        List<String> rows = UligamesLeaderboardBlockEntity.rows(data, BoardLayout.HALL,
                List.of(new BoardColumn(GAME, TOWER, "time_ticks", "Tower"),
                        new BoardColumn(GAME, SPIRE, "time_ticks", "Spire")), 5);

        helper.assertValueEqual(rows.size(), 2, "one row per column");
        helper.assertTrue(rows.get(0).startsWith("Tower"), "labelled by the column: " + rows.get(0));
        helper.assertTrue(rows.get(0).contains("Ada"), "and shows its champion: " + rows.get(0));
        helper.assertTrue(rows.get(1).contains("-"), "an unscored column is a dash: " + rows.get(1));
        helper.succeed();
    }

    @GameTest(template = "empty", batch = UligamesTests.BATCH)
    public static void matrixFillsKnownCellsAndDashesTheRest(GameTestHelper helper) {
        ScoreData data = new ScoreData();
        UUID ada = UUID.randomUUID();
        UUID boro = UUID.randomUUID();
        Scores.record(data, GAME, TOWER, "time_ticks", Dir.MIN, ada, "Ada", 3000L, 100L);
        // Career rows: Ada has five wins and a tower time, Boro two wins and
        // no tower time - so Boro's tower cell must be a dash, not missing.
        UligamesTests.seed(data, ada, "Ada", Career.namespaced("pvparena", "wins"), 5L);
        UligamesTests.seed(data, boro, "Boro", Career.namespaced("pvparena", "wins"), 2L);

        // The wins column uses scope "*" with game pvparena, and the test expects it to show the
        // seeded career counter. The limit of 50 is far above the two players, so no row is
        // dropped.
        List<String> rows = UligamesLeaderboardBlockEntity.rows(data, BoardLayout.MATRIX,
                List.of(new BoardColumn(GAME, TOWER, "time_ticks", "Tower"),
                        new BoardColumn("pvparena", "*", "wins", "Wins")), 50);

        helper.assertValueEqual(rows.size(), 2, "one row per known player");
        String adaRow = rows.get(0);
        String boroRow = rows.get(1);
        // Both players are expected in a fixed order, with Ada at index 0 and Boro at index 1.
        helper.assertTrue(adaRow.startsWith("Ada"), "Ada sorts first: " + adaRow);
        helper.assertTrue(adaRow.contains(TimeUtil.format(3000L)), "her tower time: " + adaRow);
        helper.assertTrue(adaRow.contains("5"), "her wins: " + adaRow);
        // A player who has some columns and not others still gets a row, with the missing cell
        // shown as a dash.
        helper.assertTrue(boroRow.startsWith("Boro") && boroRow.contains("-"),
                "Boro has no tower time, so a dash: " + boroRow);
        helper.assertTrue(boroRow.contains("2"), "but does have wins: " + boroRow);
        helper.succeed();
    }

    /** A board saved with only the Game/Scope/Metric tags loads as a one-column list. */
    @GameTest(template = "empty", batch = UligamesTests.BATCH)
    public static void oldBindingLoadsAsAOneColumnList(GameTestHelper helper) {
        CompoundTag tag = new CompoundTag();
        tag.putString("Game", GAME);
        tag.putString("Scope", TOWER);
        tag.putString("Metric", "time_ticks");

        // The block entity is built directly at BlockPos.ZERO with the block's default state
        // rather than placed in the level. The level is used only for its registry access when
        // loading.
        UligamesLeaderboardBlockEntity be = new UligamesLeaderboardBlockEntity(
                ModBlockEntities.ULIGAMES_LEADERBOARD.get(), BlockPos.ZERO,
                ModBlocks.ULIGAMES_LEADERBOARD.getDefaultState());
        // The tag holds only the Game, Scope and Metric strings, with no Layout tag, so everything
        // else must come from defaults.
        be.loadWithComponents(tag, helper.getLevel().registryAccess());

        helper.assertValueEqual(be.getLayout(), BoardLayout.LIST, "no Layout tag means LIST");
        helper.assertValueEqual(be.getColumns().size(), 1, "the one old triple is one column");
        BoardColumn column = be.getColumns().get(0);
        helper.assertTrue(column.game().equals(GAME) && column.scope().equals(TOWER)
                && column.metric().equals("time_ticks"), "and it is the same triple");
        // The board must be visible with a zero Y offset when the tag sets neither.
        helper.assertTrue(be.isVisibleInWorld() && be.getYOffset() == 0.0,
                "with the render defaults a board saved before them expects");
        helper.succeed();
    }
}
