/*
 * Starts map 1 games with the human as player 0 and lets a forced roll carry it onto one special
 * tile at a time, then reads the message, phase and pieces. stepFrom places the piece and hands
 * the turn to the human by ending player 2's turn. It also rigs the random draws: the first gives
 * the roll and the rest feed whatever the tile draws next. The other tests set player states and
 * counters directly and end turns to watch the waiting and bonus rules.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The special tiles, the waiting states and the bonus cards of tech buildings (map 1). */
public class TileTest {
    private static final int OK = GameDriver.OK;

    private static GameDriver game() {
        GameDriver d = new GameDriver();
        d.newGame(0, 1);
        return d;
    }

    /** The human's (player 0's) turn begins at (col, row) with the heading; it rolls a 1, then rig. */
    private static void stepFrom(GameDriver d, int col, int row, int direction, int... rig) {
        d.place(0, col, row, direction);
        d.endTurnOf(2);
        // Draw 0 comes first and rolls a 1, so the draws are {0, rig...}; rig 6 gives {0, 6}.
        int[] draws = new int[rig.length + 1];
        System.arraycopy(rig, 0, draws, 1, rig.length);
        d.rig(draws);
        d.key(OK);
    }

    @Test
    public void parkGivesAnotherTurn() {
        GameDriver d = game();
        // From (8, 5) with heading 0, one step reaches the park, and after the message the turn
        // stays with player 0.
        stepFrom(d, 8, 5, 0);
        d.until("phase", 12, 200);
        assertEquals("孙小美绿地充电，继续行走！", d.text("message"));
        d.key(OK);
        d.until("phase", 3, 20);
        assertEquals(0, d.num("currentPlayer"));
    }

    @Test
    public void cardTileGivesACardWhenTheHandHasRoom() {
        GameDriver d = game();
        d.player(0).cards = new byte[] {3, 3, 3, 3, 0};
        // Draw 6 makes the card tile give card 7, which goes into the only empty slot.
        stepFrom(d, 12, 13, 1, 6);
        d.until("phase", 12, 200);
        assertEquals("孙小美得到一张卡片！", d.text("message"));
        assertEquals(7, d.player(0).cards[4]);
        d.key(OK);
        stepFrom(d, 12, 13, 1);
        // a full hand: no card and no message, the turn simply ends
        for (int i = 0; i < 300 && d.num("currentPlayer") == 0; i++) {
            assertTrue(GameCanvas.phase != 12);
            d.frame();
        }
        assertEquals(1, d.num("currentPlayer"));
    }

    @Test
    public void chanceAppliesOneOfItsEvents() {
        GameDriver d = game();
        // Draw 9 picks the event that pays 1000, so cash goes from 6000 to 7000.
        stepFrom(d, 8, 10, 1, 9);
        d.until("phase", 12, 200);
        assertEquals("投资成功，获得1000", d.text("message"));
        assertEquals(7000, d.player(0).cash);
        d.key(OK);
        d.until("currentPlayer", 1, 20);
    }

    /** The jail strike (event 0) and the hospital's discharge (event 3) put pieces on their cells. */
    @Test
    public void chanceReleasesPrisonersAndPatientsOntoTheirCellsOnScreen() {
        GameDriver d = game();
        int[][] cellX = (int[][]) d.get("cellOffsetX"), cellY = (int[][]) d.get("cellOffsetY");
        for (int event : new int[] {0, 3}) {
            Player2 p = d.player(1);
            // State 3 goes with the jail event and 1 with the hospital one, each with turns still
            // to wait, so the event must end the wait early.
            p.state = (byte) (event == 0 ? 3 : 1);
            p.turnsLeft = 5;
            stepFrom(d, 8, 10, 1, event);
            d.until("phase", 12, 200);
            assertEquals(0, p.state);
            assertEquals(event == 0 ? d.board().jailCol : d.board().hospitalCol, p.col);
            // A released piece is drawn at its cell's screen offset plus 10 across and 4 down.
            assertEquals(GameCanvas.offsetX + cellX[p.row][p.col] + 10, p.screenX);
            assertEquals(GameCanvas.offsetY + cellY[p.row][p.col] + 4, p.screenY);
            d.key(OK);
        }
    }

    @Test
    public void waitingPlayersSkipTheirTurnsThenHospitalAndJailReleaseOnTheirCells() {
        GameDriver d = game();
        int[][] cells = {{d.board().hospitalCol, d.board().hospitalRow}, {d.board().jailCol, d.board().jailRow}};
        // States 1 and 3 release onto the hospital and jail cells; 2 and 7 are only checked for
        // the skipped turn.
        for (int state : new int[] {1, 3, 2, 7}) {
            d.player(0).state = (byte) state;
            d.player(0).turnsLeft = 2;
            // With turnsLeft 2, player 0 is passed over once, going straight to player 1. After
            // the next round it plays again in state 0 at phase 3.
            d.endTurnOf(2);
            assertEquals(1, d.num("currentPlayer"));
            d.endTurnOf(2);
            assertEquals(0, d.num("currentPlayer"));
            assertEquals(0, d.player(0).state);
            assertEquals(3, GameCanvas.phase);
            if (state == 1 || state == 3) {
                int[] cell = cells[state == 1 ? 0 : 1];
                assertEquals(cell[0], d.player(0).col);
                assertEquals(cell[1], d.player(0).row);
                // GameCanvas.col following the piece shows that the view moved to the release
                // cell.
                assertEquals(cell[0], GameCanvas.col);
            }
        }
    }

    @Test
    public void techBuildingsGiveABonusCardEvery20Minus2nTurns() {
        GameDriver d = game();
        // With two tech buildings the period is 20 - 2 * 2 = 16. cardTimer 2 first counts to 1
        // with no card, then yields the card, draw 4 + 1 = 5, in the first slot, and restarts at
        // 16.
        d.player(0).cards = new byte[5];
        d.player(0).techBuildingCount = 2;
        d.player(0).cardTimer = 2;
        d.endTurnOf(2);
        assertEquals(0, d.player(0).cards[0]);
        d.rig(4);
        d.endTurnOf(2);
        assertEquals(5, d.player(0).cards[0]);
        assertEquals(16, d.player(0).cardTimer);
    }
}
