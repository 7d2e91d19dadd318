import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import javax.microedition.lcdui.Image;
import org.junit.Test;

/** The human's cards: the hand from the top bar's cards icon, each card's use and effect. */
public class CardTest {
    static final int UP = GameDriver.UP, DOWN = GameDriver.DOWN, RIGHT = GameDriver.RIGHT,
            OK = GameDriver.OK, BACK = GameDriver.BACK;

    /** A new game on map 1, the human (player 0, 孙小美) at its turn menu holding the given cards. */
    static GameDriver game(int... hand) {
        GameDriver d = new GameDriver();
        d.newGame(0, 1);
        d.player(0).cards = cards(hand);
        return d;
    }

    static byte[] cards(int... hand) {
        byte[] c = new byte[5];
        for (int i = 0; i < hand.length; i++) {
            c[i] = (byte) hand[i];
        }
        return c;
    }

    /** The cards icon (right of the dice) and confirm; the finger runs, then the hand is open. */
    static void openHand(GameDriver d) {
        assertEquals(3, d.num("phase"));
        d.keys(RIGHT, OK);
        d.until("phase", 9, 40);
        assertEquals(1, d.num("actionState"));
    }

    /** Puts the player on a road cell, the canvas's cell being that of block (or -1). */
    static void standOn(GameDriver d, int p, int col, int row, int block) {
        d.player(p).col = (byte) col;
        d.player(p).row = (byte) row;
        d.set("col", col);
        d.set("curRow", row);
        d.set("cellIndex", block);
    }

    /** Frames while the finger runs and the piece rolls and walks; returns the phase it stops in. */
    static int walk(GameDriver d) {
        for (int i = 0; i < 80 && d.num("phase") >= 1 && d.num("phase") <= 3; i++) {
            d.frame();
        }
        return d.num("phase");
    }

    static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void handChosenWithLeftRightThenTargetAnnouncedAnsweredAndTakenFromTheHand() {
        GameDriver d = game(4, 1);
        openHand(d);
        d.key(RIGHT);
        d.key(OK);
        // 查税: oneself is no target, the list starts at the first other player
        assertEquals(2, d.num("actionState"));
        assertEquals(1, d.num("choice"));
        d.keys(DOWN, OK);
        assertEquals("对阿土仔用查税卡", d.text("message"));
        d.key(OK);
        assertEquals("又要交税了！", d.text("message"));
        d.key(OK);
        assertEquals(3, d.num("phase"));
        assertEquals(1, d.num("turnCommand"));
        assertEquals(7200, d.player(0).cash);
        assertEquals(7200, d.num("cash"));
        assertEquals(4800, d.player(2).cash);
        assertArrayEquals(cards(4), d.player(0).cards);

        // a second card in the same turn: 雷劈 on 钱夫人 (the list starts on oneself)
        openHand(d);
        d.key(OK);
        assertEquals(0, d.num("choice"));
        d.keys(DOWN, OK, OK);
        assertEquals("不要劈脸啊！", d.text("message"));
        d.key(OK);
        assertEquals(1, d.player(1).state);
        assertEquals(3, d.player(1).turnsLeft);
        assertArrayEquals(cards(), d.player(0).cards);

        // with the hand empty
        d.keys(RIGHT, OK);
        d.until("phase", 17, 40);
        assertEquals("没有卡片", d.text("message"));
        d.key(OK);
        assertEquals(3, d.num("phase"));
    }

    @Test
    public void landCardsTakeThenDemolishTheLotHere() {
        GameDriver d = game(11, 2);
        byte[][] grid = (byte[][]) d.get("tileGrid");
        // block 19: road (10,15), lot (10,16), 钱夫人's house
        standOn(d, 0, 10, 15, 19);
        d.board().owners[19] = 1;
        d.board().buildingTypes[19] = 2;
        grid[16][10] = 2;
        openHand(d);
        d.key(OK);
        assertEquals("是否使用征地卡", d.text("message"));
        d.key(OK);
        assertEquals(0, d.board().owners[19]);
        assertEquals(1, grid[16][10]);
        assertTrue(mapPixels(d, 0xD03030) > 0); // the lot in 孙小美's tile colour
        assertEquals(3, d.num("phase"));
        openHand(d);
        d.key(OK);
        assertEquals("是否使用怪兽卡", d.text("message"));
        d.key(OK);
        assertEquals(-1, d.board().owners[19]);
        assertEquals(0, d.board().buildingTypes[19]);
        assertEquals(0, grid[16][10]);
        assertEquals(0, mapPixels(d, 0xD03030)); // the map is drawn again without the owner
        assertArrayEquals(cards(), d.player(0).cards);
    }

    /** Pixels of one colour in the drawn map (the buffer the map's tiles are drawn into). */
    private static int mapPixels(GameDriver d, int rgb) {
        return pixels((Image) d.get("background"), rgb);
    }

    private static int pixels(Image image, int rgb) {
        int[] px = new int[image.getWidth() * image.getHeight()];
        image.getRGB(px, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        int n = 0;
        for (int p : px) {
            if ((p & 0xffffff) == rgb) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void equalWealthAndHibernationLeaveOutThePlayerInJail() {
        GameDriver d = game(3, 10);
        d.player(1).cash = 2000;
        d.player(2).cash = 500;
        d.player(2).state = 3;
        // 钱夫人 beside the human, in view
        Player2 p0 = d.player(0), p1 = d.player(1);
        p1.col = p0.col;
        p1.row = p0.row;
        p1.screenX = p0.screenX;
        p1.screenY = p0.screenY;
        openHand(d);
        d.keys(OK, OK);
        assertEquals(4000, d.player(0).cash);
        assertEquals(4000, d.player(1).cash);
        assertEquals(500, d.player(2).cash);
        assertEquals(4000, d.num("cash"));

        openHand(d);
        d.key(OK);
        assertEquals("是否使用冬眠卡", d.text("message"));
        d.key(OK);
        assertEquals(0, d.player(0).state);
        assertEquals(7, d.player(1).state);
        assertEquals(3, d.player(1).turnsLeft);
        assertEquals(3, d.player(2).state);
        // the sleeper's dongmian sprite (flat 0x80ffff) is on the screen
        Image screen = Image.createImage(176, 208);
        d.canvas.paint(screen.getGraphics());
        assertTrue(pixels(screen, 0x80ffff) > 0);
    }

    @Test
    public void stayHoldsAnotherPlayerForItsTurnAndOnOneselfRepeatsTheCell() {
        GameDriver d = game(5, 5);
        d.player(1).cards = cards();
        openHand(d);
        d.keys(OK, DOWN, OK);
        assertEquals("对钱夫人用停留卡", d.text("message"));
        d.keys(OK, OK);
        assertEquals(5, d.player(1).state);

        // on oneself on the card cell (12,14): its event again, a new card
        standOn(d, 0, 12, 14, -1);
        openHand(d);
        d.keys(OK, OK, OK, OK);
        assertEquals(12, d.num("phase"));
        assertEquals("孙小美得到一张卡片！", d.text("message"));
        int held = 0;
        for (byte c : d.player(0).cards) {
            held += c > 0 ? 1 : 0;
        }
        assertEquals(1, held);

        // 钱夫人's turn passes without a step
        for (int i = 0; i < 200 && d.num("currentPlayer") != 2; i++) {
            d.frame();
        }
        assertEquals(2, d.num("currentPlayer"));
        assertEquals(8, d.player(1).col);
        assertEquals(12, d.player(1).row);
        assertEquals(0, d.player(1).state);
    }

    @Test
    public void turnAroundThenDiceCardWalksTheChosenStepsTheOtherWay() throws Exception {
        GameDriver d = game(7, 6);
        standOn(d, 0, 10, 15, 19);
        d.player(0).direction = 2;
        openHand(d);
        d.keys(OK, OK);
        assertEquals("对孙小美用转向卡", d.text("message"));
        d.key(OK);
        assertEquals("向后~转！", d.text("message"));
        d.key(OK);
        assertEquals(3, d.player(0).direction);
        Object piece = ((Object[]) d.get("playerSprites"))[0];
        assertSame(((int[][]) field(piece, "animations"))[3], field(piece, "sequence"));

        openHand(d);
        d.keys(OK, UP, OK);
        assertEquals("孙小美使用骰子卡", d.text("message"));
        d.keys(OK, OK);
        assertEquals(7, walk(d));
        assertEquals(12, d.player(0).col);
        assertEquals(15, d.player(0).row);
    }

    @Test
    public void frameJailsTheTargetAndTurtleGivesOneStepATurn() {
        GameDriver d = game(8, 9);
        openHand(d);
        d.keys(OK, DOWN, DOWN, OK, OK);
        assertEquals("老爷我冤枉哇！", d.text("message"));
        d.key(OK);
        assertEquals(3, d.player(2).state);
        assertEquals(3, d.player(2).turnsLeft);

        openHand(d);
        d.keys(OK, OK, OK, OK);
        assertEquals(6, d.player(0).state);
        assertEquals(3, d.player(0).turnsLeft);
        // roll: one step only
        d.key(OK);
        walk(d);
        assertEquals(10, d.player(0).col);
        assertEquals(15, d.player(0).row);
        assertEquals(2, d.player(0).turnsLeft);
    }

    @Test
    public void puppetWalksAnotherPlayerTheChosenStepsAndTheTurnGoesOn() {
        GameDriver d = game(12);
        openHand(d);
        d.key(OK);
        assertEquals(1, d.num("choice"));
        d.keys(OK, UP, OK);
        assertEquals("孙小美对钱夫人使用傀儡卡", d.text("message"));
        d.key(OK);
        assertEquals("别动歪脑筋哦！", d.text("message"));
        d.key(OK);
        assertEquals(7, walk(d));
        assertEquals(8, d.player(1).col);
        assertEquals(14, d.player(1).row);
        assertEquals(11, d.player(0).col);
        assertEquals(15, d.player(0).row);
        d.until("phase", 3, 20);
        assertEquals(1, d.num("currentPlayer"));
    }

    @Test
    public void cardsWithoutAUseSayWhyAndStayInTheHand() {
        GameDriver d = game(2, 8, 12);
        // 怪兽 off any lot
        openHand(d);
        d.key(OK);
        assertEquals(7, d.num("actionState"));
        assertEquals("不能使用怪兽卡", d.text("message"));
        d.key(OK);
        assertEquals(3, d.num("phase"));
        // 陷害: the list skips 钱夫人 in hospital; back leaves the list, back again the hand
        d.player(1).state = 1;
        openHand(d);
        d.keys(RIGHT, OK, DOWN);
        assertEquals(2, d.num("choice"));
        d.key(UP);
        assertEquals(0, d.num("choice"));
        d.key(BACK);
        assertEquals(1, d.num("actionState"));
        d.key(BACK);
        assertEquals(3, d.num("phase"));
        // 傀儡 with nobody to move
        d.player(2).state = 3;
        openHand(d);
        d.keys(RIGHT, RIGHT, OK);
        assertEquals("没有使用的对象", d.text("message"));
        d.key(OK);
        assertEquals(3, d.num("phase"));
        assertArrayEquals(cards(2, 8, 12), d.player(0).cards);
    }
}
