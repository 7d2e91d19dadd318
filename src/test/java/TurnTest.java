/*
 * Plays turns on real maps through GameDriver, rigging the random draws so each roll and choice is
 * known: a draw of n rolls n + 1. landOnBlock19 and computerBeforeBlock19 move the human or player
 * 1 one cell onto block 19 of map 1, with a chosen owner, building and money. confirm presses OK
 * until the menu's delayed confirm has gone through. goBroke makes the end-of-turn check find a
 * player with no money. The tests chain these into purchases, tolls, bankruptcies and whole
 * unattended games.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Turns: roll and walk, the order, buying and building, paying, the map view, the game's end. */
public class TurnTest {
    private static final int OK = GameDriver.OK, BACK = GameDriver.BACK, DOWN = GameDriver.DOWN;

    /** Map 1: the human (player 0, first) rolls a 1 onto the road cell of block 19 (lot 10,16; base 250). */
    private static GameDriver landOnBlock19(int owner, int building, int cash) {
        GameDriver d = new GameDriver();
        d.newGame(0, 1);
        // Owner -1 leaves the lot free, which brings the purchase offer; 0 is the human and 1 is
        // player 1.
        d.board().owners[19] = (byte) owner;
        d.board().buildingTypes[19] = (byte) building;
        d.player(0).cash = cash;
        d.set("cash", cash);
        d.rig(0);
        d.key(OK);
        // Phase 8 is where the block's offer or charge appears, and 200 frames cover the roll and
        // the walk.
        for (int i = 0; i < 200 && GameCanvas.phase != 8; i++) {
            d.frame();
        }
        return d;
    }

    private static String[] menu(GameDriver d) {
        return (String[]) d.get("menuItems");
    }

    /** Confirms and draws frames until the finger animation has let the choice through. */
    private static void confirm(GameDriver d) {
        d.key(OK);
        // confirmPending stays true while the finger animation runs, and at most 20 frames are
        // drawn for it.
        for (int i = 0; i < 20 && d.bool("confirmPending"); i++) {
            d.frame();
        }
    }

    @Test
    public void rollWalksThatManyRoadCellsWithTheViewThenTheComputersPlayInOrder() {
        GameDriver d = new GameDriver();
        d.newGame(0, 1);
        d.player(1).cards = new byte[5];
        d.player(2).cards = new byte[5];
        // Draw 3 rolls a 4.
        d.rig(3);
        d.key(OK);
        d.until("phase", 2, 20);
        while (GameCanvas.phase == 2) {
            int face = d.num("diceFace");
            assertTrue(face >= 1 && face <= 6);
            d.frame();
        }
        byte[][] tiles = (byte[][]) d.get("tileGrid");
        // (11, 15) is player 0's start on map 1. Each change of cell must be one orthogonal step
        // onto a tile value of 4, 5, 6 or 10 and up.
        int col = 11, row = 15, steps = 0;
        while (GameCanvas.phase == 1) {
            Player2 me = d.player(0);
            if (me.col != col || me.row != row) {
                assertEquals(1, Math.abs(me.col - col) + Math.abs(me.row - row));
                int t = tiles[me.row][me.col];
                assertTrue(t == 4 || t == 5 || t == 6 || t >= 10);
                col = me.col;
                row = me.row;
                steps++;
            }
            d.frame();
        }
        assertEquals(4, steps);
        assertEquals(4, d.num("diceFace"));
        int[][] cx = (int[][]) d.get("cellOffsetX");
        int[][] cy = (int[][]) d.get("cellOffsetY");
        // After four steps the landing cell lies at screen position (68, 100).
        assertEquals(68, GameCanvas.offsetX + cx[row][col]);
        assertEquals(100, GameCanvas.offsetY + cy[row][col]);
        // landed beside the free lot of block 9
        assertEquals(8, GameCanvas.phase);
        assertEquals("是否购买?", menu(d)[0]);
        // BACK declines the purchase. The turn passes to player 1, whose move is checked, then to
        // player 2 and back to the human.
        d.key(BACK);
        d.until("currentPlayer", 1, 20);
        int[] start = {d.player(1).col, d.player(1).row};
        d.until("currentPlayer", 2, 1500);
        assertTrue(start[0] != d.player(1).col || start[1] != d.player(1).row);
        d.until("currentPlayer", 0, 1500);
        // With player 1 in state 4, ending the human's turn skips straight to player 2.
        d.player(1).state = 4;
        d.endTurnOf(0);
        assertEquals(2, d.num("currentPlayer"));
    }

    @Test
    public void buyAZoneThenBuildTechOnIt() {
        // Buying the free lot as a zone costs 550 and sets type 6 and tile 1. Returning to block
        // 19 and upgrading the zone to tech, type 4, costs 800 more and counts one tech building.
        GameDriver d = landOnBlock19(-1, 0, 6000);
        assertEquals("是否购买?", menu(d)[0]);
        confirm(d);
        assertEquals("开发区", menu(d)[1]);
        d.key(DOWN);
        confirm(d);
        assertEquals(0, d.board().owners[19]);
        assertEquals(6, d.board().buildingTypes[19]);
        assertEquals(1, ((byte[][]) d.get("tileGrid"))[16][10]);
        assertEquals(6000 - 550, d.player(0).cash);
        assertEquals("孙小美购买土地作为开发区", d.text("message"));
        d.key(OK);
        // place puts the piece back one cell before block 19, so the next roll of 1 lands there
        // again.
        d.place(0, 11, 15, 1);
        d.endTurnOf(2);
        d.rig(0);
        d.key(OK);
        d.until("phase", 8, 200);
        assertEquals("升级开发区", menu(d)[0]);
        confirm(d);
        assertEquals("科技", menu(d)[0]);
        confirm(d);
        assertEquals(4, d.board().buildingTypes[19]);
        assertEquals(6000 - 550 - 800, d.player(0).cash);
        assertEquals(1, d.player(0).techBuildingCount);
    }

    @Test
    public void ownHouseUpgradesAtBasePlus300ThenPlus500AndBackDeclines() {
        // A house upgrade costs base + 300 = 550 the first time (type 1 to 2, cash 6000 to 5450)
        // and base + 500 = 750 the next. BACK declines the second without any charge.
        GameDriver d = landOnBlock19(0, 1, 6000);
        assertEquals("升级住宅", menu(d)[0]);
        confirm(d);
        assertEquals("升级住宅：550", menu(d)[0]);
        confirm(d);
        assertEquals(2, d.board().buildingTypes[19]);
        assertEquals(5450, d.player(0).cash);
        d.key(OK);
        d.place(0, 11, 15, 1);
        d.endTurnOf(2);
        d.rig(0);
        d.key(OK);
        d.until("phase", 8, 200);
        confirm(d);
        assertEquals("升级住宅：750", menu(d)[0]);
        d.key(BACK);
        d.until("currentPlayer", 1, 20);
        assertEquals(2, d.board().buildingTypes[19]);
        assertEquals(5450, d.player(0).cash);
    }

    /** Player 1 (reserve 10 % of its money) one cell before block 19, no cards. */
    private static void computerBeforeBlock19(GameDriver d, int cash, int... rig) {
        // Player 1 starts one cell before block 19 and gets the turn when player 0's ends; rig
        // supplies its roll and later choices.
        d.player(1).cards = new byte[5];
        d.player(1).cash = cash;
        d.player(1).bankBalance = 0;
        d.place(1, 11, 15, 1);
        d.endTurnOf(0);
        d.rig(rig);
        d.until("phase", 8, 300);
        d.frame();
    }

    @Test
    public void computerPlayersDecideByTheirReserve() {
        GameDriver d = new GameDriver();
        d.newGame(0, 1);
        // With cash 6000 the reserve is 600. The 350 house leaves 5650, so it buys: type 1 and
        // tile 2.
        computerBeforeBlock19(d, 6000, 0, 1);
        assertEquals(1, d.board().owners[19]);
        assertEquals(1, d.board().buildingTypes[19]);
        assertEquals(2, ((byte[][]) d.get("tileGrid"))[16][10]);
        assertEquals(6000 - 350, d.player(1).cash);
        // a house beyond the reserve is bought only on a coin flip: tails keeps the money
        d.board().owners[19] = -1;
        // With cash 380, buying would leave 30, below the reserve of 38, so draw 1 on the coin
        // flip keeps the money.
        computerBeforeBlock19(d, 380, 0, 1);
        assertEquals(-1, d.board().owners[19]);
        assertEquals(380, d.player(1).cash);
        // on its zone, cash 700 keeps the bank (600) but not the hotel (700) within the reserve
        d.board().owners[19] = 1;
        d.board().buildingTypes[19] = 6;
        // On its own zone with cash 700 the reserve is 70. The bank at 600 leaves 100 and the
        // hotel at 700 leaves 0, so it builds the bank, type 7.
        computerBeforeBlock19(d, 700, 0, 1, 1);
        assertEquals(7, d.board().buildingTypes[19]);
        assertEquals(100, d.player(1).cash);
    }

    @Test
    public void tollSumsTheOwnersNeighbouringHousesAndAShortfallComesTwiceFromSavings() {
        // Player 1 owns blocks 18 (type 2) and 19 (type 1), and landing on 19 charges 180 for
        // both. With 100 cash the 80 short is taken twice from savings, so savings drop by 160.
        // Either way the owner's savings rise by the full 180.
        for (int cash : new int[] {6000, 100}) {
            GameDriver d = new GameDriver();
            d.newGame(0, 1);
            d.board().owners[18] = 1;
            d.board().buildingTypes[18] = 2;
            d.player(0).cash = cash;
            d.set("cash", cash);
            d.board().owners[19] = 1;
            d.board().buildingTypes[19] = 1;
            d.rig(0);
            d.key(OK);
            d.until("phase", 8, 200);
            assertEquals("孙小美付过路费180", d.text("message"));
            assertEquals(Math.max(cash - 180, 0), d.player(0).cash);
            assertEquals(cash > 180 ? 6000 : 6000 - 160, d.player(0).bankBalance);
            assertEquals(6180, d.player(1).bankBalance);
            d.key(OK);
            d.until("currentPlayer", 1, 20);
        }
    }

    @Test
    public void anothersHotelRestsAndChargesAndAnothersBankForcesADeposit() {
        // Another's hotel, type 5, makes the piece wait 3 turns in state 2 and pay the owner 140
        // in cash.
        GameDriver d = landOnBlock19(1, 5, 6000);
        assertEquals("孙小美入住休息3天", d.text("message"));
        d.key(OK);
        assertEquals("支付钱夫人现金140", d.text("message"));
        d.key(OK);
        assertEquals(2, d.player(0).state);
        assertEquals(3, d.player(0).turnsLeft);
        assertEquals(5860, d.player(0).cash);
        assertEquals(6140, d.player(1).cash);
        // Another's bank, type 7, moves 1200 of cash into savings and sends 600 more to the
        // owner's savings: 6000 - 1200 - 600 = 4200.
        d = landOnBlock19(1, 7, 6000);
        assertEquals("孙小美存入现金1200", d.text("message"));
        d.key(OK);
        assertEquals(4200, d.player(0).cash);
        assertEquals(7200, d.player(0).bankBalance);
        assertEquals(6600, d.player(1).bankBalance);
    }

    @Test
    public void hashShowsTheWholeMapWhichArrowsScrollAndBackReturnsWhereItWas() {
        GameDriver d = new GameDriver();
        d.newGame(0, 2);
        int x = GameCanvas.offsetX, y = GameCanvas.offsetY;
        // Key 35, '#', opens the map view at gamePhase 5. RIGHT moves the offsets by (-20, -10)
        // over three frames and DOWN by (+20, -10). BACK restores the offsets from before the
        // view.
        d.key(35);
        assertEquals(5, GameCanvas.gamePhase);
        d.key(GameDriver.RIGHT);
        d.frames(3);
        assertEquals(x - 20, GameCanvas.offsetX);
        assertEquals(y - 10, GameCanvas.offsetY);
        d.key(DOWN);
        assertEquals(x, GameCanvas.offsetX);
        assertEquals(y - 20, GameCanvas.offsetY);
        d.key(BACK);
        d.frames(3);
        assertEquals(3, GameCanvas.gamePhase);
        assertEquals(x, GameCanvas.offsetX);
        assertEquals(y, GameCanvas.offsetY);
        d.key(OK);
        // Play resumes from the same turn: OK rolls the dice.
        d.until("phase", 2, 20);
    }

    /** Ends player p's turn with p holding nothing: the countdown finds it bankrupt. */
    private static void goBroke(GameDriver d, int p) {
        // Phase 7 with waitFrames 5 is the end-of-turn countdown. One frame already finds the
        // player with no money, sets state 4 and shows phase 13.
        d.player(p).cash = 0;
        d.player(p).bankBalance = 0;
        d.set("currentPlayer", p);
        d.set("waitFrames", 5);
        GameCanvas.phase = 7;
        d.frame();
        assertEquals(13, GameCanvas.phase);
        assertEquals(4, d.player(p).state);
    }

    @Test
    public void theLastComputerGoingBrokeWinsTheGameAndRanksTheHuman() {
        GameDriver d = new GameDriver();
        d.newGame(0, 3);
        d.endTurnOf(2);
        d.endTurnOf(2);
        // Player 1's house on lot 3 must go back to the bank after its bankruptcy: owner -1, type
        // 0.
        d.board().owners[3] = 1;
        d.board().buildingTypes[3] = 2;
        goBroke(d, 1);
        assertEquals("钱夫人破产", d.text("message"));
        d.key(OK);
        assertEquals(-1, d.board().owners[3]);
        assertEquals(0, d.board().buildingTypes[3]);
        d.until("currentPlayer", 2, 5);
        goBroke(d, 2);
        d.key(OK);
        // The last computer's bankruptcy wins the game for the human, ranked in row 0 with index
        // 0, score 2 and money 12000.
        assertEquals(15, GameCanvas.phase);
        assertEquals("游戏胜利", menu(d)[0]);
        int[] ranking = (int[]) d.get("scoreArray");
        assertEquals(0, ranking[0]);
        assertEquals(2, ranking[4]);
        assertEquals(12000, ranking[8]);
        // OK from the win leads, after the frames, to the title's ranking page.
        d.key(OK);
        d.frames(6);
        assertEquals(2, GameCanvas.gamePhase);
        assertTrue(d.bool("showingPage"));
    }

    @Test
    public void theHumanGoingBrokeLosesTheGame() {
        GameDriver d = new GameDriver();
        d.newGame(0, 1);
        goBroke(d, 0);
        d.key(OK);
        // The human's own bankruptcy ends at phase 16, and DOWN with OK leaves for the title in
        // screenState 2.
        assertEquals(16, GameCanvas.phase);
        assertEquals("游戏失败", menu(d)[0]);
        d.key(DOWN);
        d.key(OK);
        assertEquals(2, GameCanvas.gamePhase);
        assertEquals(2, d.num("screenState"));
    }

    @Test
    public void wholeGamesPlayOnEveryMapWithoutAFault() {
        for (int map = 1; map <= 3; map++) {
            GameDriver d = new GameDriver();
            // The human is player 1. Every ninth step presses OK or FIRE in turn and the others
            // draw frames, for up to 6000 steps while gamePhase stays 3.
            d.newGame(1, map);
            int[] turns = new int[3];
            int last = -1;
            for (int f = 0; f < 6000 && GameCanvas.gamePhase == 3; f++) {
                if (f % 9 == 0) {
                    d.key(f % 18 == 0 ? OK : GameDriver.FIRE);
                } else {
                    d.frame();
                }
                // A turn is counted each time currentPlayer changes, so at least ten per player
                // shows that no one is stuck.
                int p = d.num("currentPlayer");
                if (p != last) {
                    turns[p]++;
                    last = p;
                }
            }
            for (int p = 0; p < 3; p++) {
                assertTrue("map " + map + " player " + p, turns[p] >= 10);
            }
        }
    }
}
