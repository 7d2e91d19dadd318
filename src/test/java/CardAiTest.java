import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** A computer player's cards: picked by its character's priority, announced, used, then its roll. */
public class CardAiTest {
    /** The human (player 0) ends its turn; 钱夫人 (player 1) holds the given cards. */
    static GameDriver aiTurn(GameDriver d, int... hand) {
        d.player(1).cards = CardTest.cards(hand);
        d.set("phase", 7);
        d.set("waitFrames", 0);
        d.frame();
        assertEquals(1, d.num("currentPlayer"));
        return d;
    }

    @Test
    public void usesTheFirstCardOfItsPriorityWithATargetAfterTheHumansConfirmThenRolls() {
        GameDriver d = CardTest.game();
        d.player(2).cash = 9000;
        // 钱夫人 ranks 怪兽 > 雷劈 > 查税; 怪兽 has no lot to act on here
        aiTurn(d, 1, 2, 4);
        d.until("phase", 9, 5);
        assertEquals(10, d.num("actionState"));
        assertEquals("钱夫人对阿土仔使用雷劈卡", d.text("message"));
        d.frames(60);
        assertEquals(9, d.num("phase"));
        assertEquals(0, d.player(2).state);
        d.key(GameDriver.OK);
        assertEquals(1, d.player(2).state);
        assertArrayEquals(CardTest.cards(1, 2), d.player(1).cards);
        d.until("phase", 2, 15);
    }

    @Test
    public void equalWealthLeavesTheTopBarOnItsOwnCash() {
        GameDriver d = CardTest.game();
        d.player(0).cash = 9000;
        d.player(1).cash = 1000;
        d.player(2).cash = 500;
        d.player(2).state = 3;
        aiTurn(d, 3);
        assertEquals(1000, d.num("cash"));
        d.until("phase", 9, 5);
        assertEquals("钱夫人使用均富卡", d.text("message"));
        d.key(GameDriver.OK);
        assertEquals(5000, d.player(0).cash);
        assertEquals(5000, d.player(1).cash);
        assertEquals(500, d.player(2).cash);
        assertEquals(5000, d.num("cash"));
    }

    @Test
    public void puppetWalksThePoorestOpponentThatCanReachItsOwnLotOntoIt() {
        GameDriver d = CardTest.game();
        // 孙小美's lot 18 (road (9,15)) lies two steps ahead of her; 阿土仔 owns nothing
        d.board().owners[18] = 0;
        d.board().buildingTypes[18] = 1;
        ((byte[][]) d.get("tileGrid"))[16][9] = 1;
        aiTurn(d, 12);
        d.until("phase", 9, 5);
        assertEquals("钱夫人对孙小美使用傀儡卡", d.text("message"));
        d.key(GameDriver.OK);
        assertEquals(7, CardTest.walk(d));
        assertEquals(9, d.player(0).col);
        assertEquals(15, d.player(0).row);
        assertEquals(6000, d.player(0).cash);
        assertEquals(8, d.player(1).col);
        assertEquals(12, d.player(1).row);
        d.until("phase", 3, 20);
        assertEquals(2, d.num("currentPlayer"));
    }
}
