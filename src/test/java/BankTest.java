/*
 * Checks the bank by pressing keys and drawing frames through GameDriver, then reading the
 * canvas's and players' fields. In the first test the human owns a bank on lot 19 and the periodic
 * counter is already at 20, so one turn brings both the own-bank deposit and the periodic
 * withdrawal. In the second test the computer player starts at phase 7 and reaches the periodic
 * service after one frame.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The bank: one's own bank's service and the periodic service every 20 own turns. */
public class BankTest {
    private static final int OK = GameDriver.OK, UP = GameDriver.UP, DOWN = GameDriver.DOWN,
            LEFT = GameDriver.LEFT, RIGHT = GameDriver.RIGHT;

    @Test
    public void ownBankDepositsThePickedAmountThenThePeriodicServiceWithdraws() {
        GameDriver d = new GameDriver();
        d.newGame(0, 1);
        d.board().owners[19] = 0;
        d.board().buildingTypes[19] = 7;
        // At 20 own turns, the periodic bank service is due in this turn.
        d.player(0).turnsPlayed = 20;
        // Fixes the canvas's next random draw at 0, so the roll is the same on every run.
        d.rig(0);
        d.key(OK);
        d.until("phase", 8, 200);
        assertEquals("银行服务", ((String[]) d.get("menuItems"))[0]);
        assertEquals(1, GameCanvas.choice);
        d.key(OK);
        d.keys(LEFT, LEFT, LEFT, LEFT, RIGHT);
        d.key(UP); // 7000 is more than the cash: refused
        d.key(DOWN);
        // Deposits 5000 of the 6000 cash: the bank holds 6000 + 5000 = 11000 and the cash is 1000.
        d.key(OK);
        assertEquals("孙小美存入了现金5000", d.text("message"));
        assertEquals(1000, d.player(0).cash);
        assertEquals(11000, d.player(0).bankBalance);
        d.key(OK);
        d.until("phase", 14, 20);
        assertEquals(1, GameCanvas.menuState);
        assertEquals(2, GameCanvas.choice);
        d.key(OK);
        d.keys(LEFT, LEFT, LEFT, DOWN);
        // Withdraws 10000: the cash is 1000 + 10000 = 11000 and the bank keeps 1000.
        d.key(OK);
        assertEquals(3, GameCanvas.menuState);
        assertEquals("孙小美取出了现金10000", d.text("message"));
        assertEquals(11000, d.player(0).cash);
        assertEquals(1000, d.player(0).bankBalance);
        d.key(OK);
        d.until("currentPlayer", 1, 20);
        assertEquals(1, d.player(0).turnsPlayed);
    }

    @Test
    public void computersPeriodicServiceTakesHalfOfALargeDepositByItself() {
        GameDriver d = new GameDriver();
        d.newGame(0, 1);
        d.player(1).turnsPlayed = 20;
        d.set("currentPlayer", 1);
        d.set("waitFrames", 5);
        GameCanvas.phase = 7;
        d.frame();
        assertEquals(14, GameCanvas.phase);
        assertEquals(3, GameCanvas.menuState);
        // Half of the 6000 savings: the cash is 6000 + 3000 = 9000 and the bank keeps 3000.
        assertEquals("钱夫人从银行取出3000", d.text("message"));
        assertEquals(9000, d.player(1).cash);
        assertEquals(3000, d.player(1).bankBalance);
        d.until("currentPlayer", 2, 60);
    }
}
