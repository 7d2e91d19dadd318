/*
 * Checks that quitting from the in-game system menu stores the game and that the title's load
 * entry restores it in a new GameDriver. game turns everything a resumed game reads into one
 * string. It uses fields, which prints every declared field of an object, with byte and int arrays
 * shown by content. Comparing the string taken before the save with the one taken after the load
 * checks the restore field by field. saveAndQuit is the shared way out of a game: it picks the
 * third entry of the system menu and checks that the title music is back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Random;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import org.junit.Test;

/** Saving from the in-game system menu and loading from the game list. */
public class SaveTest {
    static final int OK = GameDriver.OK, BACK = GameDriver.BACK, DOWN = GameDriver.DOWN,
            UP = GameDriver.UP;

    /** Every field of the object, as text. */
    static String fields(Object o) throws Exception {
        StringBuilder s = new StringBuilder();
        for (Field f : o.getClass().getDeclaredFields()) {
            // setAccessible lets private fields be read. Arrays.toString is needed because an
            // array's own toString shows only its type and hash, which differ between two equal
            // games.
            f.setAccessible(true);
            Object v = f.get(o);
            s.append(f.getName()).append('=').append(v instanceof byte[] ? Arrays.toString((byte[]) v)
                    : v instanceof int[] ? Arrays.toString((int[]) v) : String.valueOf(v)).append(' ');
        }
        return s.toString();
    }

    /**
     * What a resumed game reads: map, board, pieces, money, cards, the human, whose turn, and the
     * block beside the human (cellIndex, which the monster and land cards act on).
     */
    static String game(GameDriver d) throws Exception {
        StringBuilder s = new StringBuilder();
        for (String n : new String[] {"tileGrid", "heightGrid"}) {
            // deepToString walks the nested rows, so the grids compare by content.
            s.append(Arrays.deepToString((Object[]) d.get(n)));
        }
        for (String n : new String[] {"roadCols", "roadRows"}) {
            s.append(Arrays.toString((byte[]) d.get(n)));
        }
        for (String n : new String[] {"mapCols", "mapRows", "boardType", "boardDirection",
                "humanPlayer", "currentPlayer", "score", "cash", "bankBalance", "cellIndex"}) {
            s.append(n).append('=').append(d.get(n)).append(' ');
        }
        s.append(GameCanvas.mapNumber + " " + GameCanvas.col + " " + GameCanvas.curRow + " "
                + GameCanvas.offsetX + " " + GameCanvas.offsetY + " " + GameCanvas.phase + "\n");
        s.append(fields(d.board())).append('\n');
        for (int i = 0; i < 3; i++) {
            s.append(fields(d.player(i))).append('\n');
        }
        return s.toString();
    }

    /** From the human's turn: system, 退出游戏. */
    static void saveAndQuit(GameDriver d) {
        MenuTest.systemMenu(d);
        Object track = d.get("midiPlayer");
        // The third entry stores the game and returns to the title in screenState 1.
        d.keys(DOWN, DOWN, OK);
        assertEquals(2, GameCanvas.gamePhase);
        assertEquals(1, d.num("screenState"));
        // title.mid again
        assertTrue(track != d.get("midiPlayer"));
        assertEquals(Player.STARTED, MenuTest.playing(d));
    }

    static String codes(GameDriver d) {
        return Arrays.toString((byte[]) d.get("actionCodes"));
    }

    @Test
    public void saveThenLoadInANewRunRestoresTheGameAndPlayGoesOn() throws Exception {
        EmulatorSupport.start();
        try {
            // Starts from no saved game; deleteRecordStore throws when the store is absent, and
            // that is ignored.
            RecordStore.deleteRecordStore("RichManIII");
        } catch (Exception e) {
        }
        GameDriver d = new GameDriver();
        d.toTitle();
        d.key(OK);
        assertEquals("[3, 5, 6]", codes(d)); // nothing saved: no load
        d.keys(OK, GameDriver.RIGHT, OK, GameDriver.RIGHT, OK);
        d.until("gamePhase", 3, 5);
        // A seeded Random makes the computer's opening moves repeat from run to run.
        d.set("random", new Random(7));
        // 孙小美 moves first; on 钱夫人's (the human's) turn, set up lots, cards and states
        for (int i = 0; i < 400 && d.num("currentPlayer") != 1; i++) {
            d.frame();
        }
        // The changes below are made once turnCommand is 1 on the human's turn, before any input.
        d.until("turnCommand", 1, 100);
        d.board().owners[0] = 1;
        d.board().buildingTypes[0] = 3;
        d.board().owners[2] = 2;
        d.board().buildingTypes[2] = 5;
        d.player(1).cards = new byte[] {7, 0, 12, 0, 0};
        d.player(1).techBuildingCount = 2;
        d.player(1).cardTimer = 9;
        d.player(2).state = 2;
        d.player(2).turnsLeft = 2;
        d.player(0).cash = 4321;
        d.set("score", 6);
        MenuTest.systemMenu(d);
        d.keys(UP, BACK); // already at the top; back out without saving
        assertEquals(3, GameCanvas.phase);
        // The snapshot is taken after backing out, so it holds the state that the save in the next
        // step writes.
        String saved = game(d);
        saveAndQuit(d);
        assertEquals("[0, 1, 2]", codes(d));
        d.key(OK);
        // After a save, the first title list shows codes 0 to 2, and its first entry now lists
        // code 4, the load.
        assertEquals("[3, 4, 5, 6]", codes(d));

        // a new run: look at map 3, step back, then Load
        d = new GameDriver();
        d.toTitle();
        // Opening the new-game screens, moving to map 3 and backing out leaves mapNumber at 3, so
        // the load below must replace it with the saved map.
        d.keys(OK, OK, OK, GameDriver.LEFT, BACK, BACK);
        assertEquals(3, GameCanvas.mapNumber);
        MenuTest.select(d, 4);
        d.key(OK);
        assertTrue(GameCanvas.isLoaded);
        d.until("gamePhase", 3, 3);
        assertEquals(saved, game(d));
        int row = d.player(1).row, col = d.player(1).col;
        // The human is player 1 here; its roll must move its piece within 100 frames, so play goes
        // on from the restored state.
        d.key(OK); // roll
        for (int i = 0; i < 100 && d.player(1).row == row && d.player(1).col == col; i++) {
            d.frame();
        }
        assertTrue(d.player(1).row != row || d.player(1).col != col);
    }

    @Test
    public void newGameAfterLoadStartsTheChosenMap() {
        GameDriver d = new GameDriver();
        d.newGame(0, 1);
        saveAndQuit(d);
        d.key(OK);
        MenuTest.select(d, 4);
        d.key(OK);
        d.until("gamePhase", 3, 3);
        assertEquals(1, GameCanvas.mapNumber);
        saveAndQuit(d);
        // A new game on map 3 after a load must not keep the loaded data: isLoaded is cleared, and
        // the pieces and savings come from map 3's start, with col 7 for player 0 and row 16 for
        // player 2.
        d.keys(OK, OK, OK, GameDriver.LEFT, OK);
        d.until("gamePhase", 3, 3);
        assertFalse(GameCanvas.isLoaded);
        assertEquals(3, GameCanvas.mapNumber);
        assertEquals(7, d.player(0).col);
        assertEquals(16, d.player(2).row);
        assertEquals(6000, d.player(1).bankBalance);
    }
}
