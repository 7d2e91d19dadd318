/*
 * Starts fresh games through GameDriver and checks how the title cursor moves, and where New Game
 * puts the three pieces, with what cash, on each of the three maps.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The program's start: splash, title menu, and New Game up to a loaded board on each map. */
public class StartTest {
    @Test
    public void splashLeadsToTitleMenuWhoseFingerMoves() {
        GameDriver d = new GameDriver();
        d.toTitle();
        assertTrue(d.bool("musicOn"));
        assertEquals(3, ((byte[]) d.get("actionCodes")).length);
        d.key(GameDriver.DOWN);
        assertEquals(1, GameCanvas.menuIndex);
        // UP from index 1 goes to 0 and then wraps to the last entry, 2.
        d.keys(GameDriver.UP, GameDriver.UP);
        assertEquals(2, GameCanvas.menuIndex);
    }

    @Test
    public void newGameLoadsTheChosenMapWithPiecesOnTheirStartCells() {
        // Indexed [map - 1][player] as {col, row}.
        int[][][] starts = {
            {{11, 15}, {8, 12}, {9, 4}},
            {{10, 10}, {1, 13}, {13, 1}},
            {{7, 7}, {13, 14}, {2, 16}}};
        for (int map = 1; map <= 3; map++) {
            GameDriver d = new GameDriver();
            d.newGame(2, map);
            assertEquals(map, GameCanvas.mapNumber);
            assertEquals(2, d.num("humanPlayer"));
            for (int p = 0; p < 3; p++) {
                assertEquals(starts[map - 1][p][0], d.player(p).col);
                assertEquals(starts[map - 1][p][1], d.player(p).row);
                assertEquals(6000, d.player(p).cash);
            }
            assertTrue(d.board().count > 0);
            // The extra frames check that the loaded board draws.
            d.frames(5);
        }
    }
}
