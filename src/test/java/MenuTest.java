/*
 * Drives the title screen and the in-game system menu through GameDriver by pressing keys and
 * stepping frames, then checks the canvas's fields, read by name, and GameCanvas's statics. The
 * helpers build on each other. select puts the title cursor on an action code, and openRanking
 * uses it to reach the ranking page. putRanking and ranking write and read record 1 of the "rank"
 * store as twelve ints, so a test can seed the stored table and compare it after the game changes
 * it. Each test makes its own GameDriver before touching the store or the menus.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.ByteArrayInputStream;
import java.util.Vector;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import org.junit.Test;

/** The title and in-game menu jobs: help pages, ranking, cheat codes. */
public class MenuTest {
    static final int OK = GameDriver.OK, BACK = GameDriver.BACK, UP = GameDriver.UP,
            DOWN = GameDriver.DOWN, LEFT = GameDriver.LEFT, FIRE = GameDriver.FIRE;

    /** Highlights the entry with the given code in the title list. */
    static void select(GameDriver d, int code) {
        // Looks through the action codes of the list now shown and moves the cursor to the first
        // index holding the code. With [3, 5, 6], code 5 gives menuIndex 1. The test fails if the
        // list lacks the code, as 4 is absent before any save.
        byte[] codes = (byte[]) d.get("actionCodes");
        for (int i = 0; i < codes.length; i++) {
            if (codes[i] == code) {
                GameCanvas.menuIndex = (byte) i;
                return;
            }
        }
        throw new AssertionError("no code " + code);
    }

    /** From the human's turn: top bar system (turnCommand 3) and its menu (phase 10). */
    static void systemMenu(GameDriver d) {
        d.key(LEFT);
        assertEquals(3, GameCanvas.turnCommand);
        d.key(OK);
        // The menu is not open right after the key, so up to 40 frames are drawn until phase
        // reaches 10.
        d.until("phase", 10, 40);
    }

    static String firstLine(GameDriver d) {
        return (String) ((Vector) d.get("helpLines")).elementAt(0);
    }

    static void assertPage(GameDriver d, String title) {
        // The page opens with an animation: animHeight is 1 just after the key and 20 after five
        // frames. Each wrapped line must then fit within 172 pixels of the font, and joining the
        // lines must give back the current helpTexts page without its newlines, so wrapping splits
        // the text without losing or adding characters.
        assertTrue(d.bool("showingPage"));
        assertEquals(1, d.num("animHeight"));
        d.frames(5);
        assertEquals(20, d.num("animHeight"));
        Vector lines = (Vector) d.get("helpLines");
        assertEquals(title, lines.elementAt(0));
        String all = "";
        for (int i = 0; i < lines.size(); i++) {
            assertTrue(GameCanvas.font.stringWidth((String) lines.elementAt(i)) <= 172);
            all += lines.elementAt(i);
        }
        // helpPage is the index of the page now shown within helpTexts.
        String page = (String) ((Vector) d.get("helpTexts")).elementAt(d.num("helpPage"));
        assertEquals(page.replace("\n", ""), all);
    }

    @Test
    public void helpPagesFromTitleAndSystemMenu() {
        GameDriver d = new GameDriver();
        d.toTitle();
        // The first title list holds codes 0 to 2; index 1 opens the help pages, starting at the
        // first.
        d.keys(DOWN, OK);
        assertPage(d, "游戏简介");
        // FIRE turns to the next page, as OK does further on.
        d.key(FIRE);
        assertPage(d, "操作说明");
        // Key 53 and four confirms reach the 客服信息 page, and one more confirm wraps back to the
        // first page.
        d.keys(53, OK, OK, OK, OK);
        assertEquals("客服信息", firstLine(d));
        d.key(OK);
        assertEquals("游戏简介", firstLine(d));
        // Closing drops the wrapped lines and puts the cursor back on index 0 rather than on the
        // help entry.
        d.key(BACK);
        assertFalse(d.bool("showingPage"));
        assertNull(d.get("helpLines"));
        assertEquals(0, GameCanvas.menuIndex);
        d.key(BACK); // nothing open: stays on the title list
        assertEquals(2, GameCanvas.gamePhase);

        d = new GameDriver();
        d.newGame(0, 1);
        systemMenu(d);
        // In the system menu, DOWN and OK pick choice 1, the same help pages.
        d.keys(DOWN, OK);
        assertEquals(1, GameCanvas.choice);
        assertPage(d, "游戏简介");
        d.keys(DOWN, OK); // the cursor stays while help is open; confirm turns the page
        assertEquals(1, GameCanvas.choice);
        assertPage(d, "操作说明");
        // The first BACK closes only the page and stays in the menu at phase 10; the second leaves
        // the menu for phase 3 with turnCommand 1.
        d.key(BACK);
        assertEquals(10, GameCanvas.phase);
        assertFalse(d.bool("showingPage"));
        d.key(BACK);
        assertEquals(3, GameCanvas.phase);
        assertEquals(1, GameCanvas.turnCommand);
    }

    /**
     * Writes the values as big-endian ints over record 1. setRecord only replaces a record that
     * exists, so each caller makes its GameDriver first.
     */
    static void putRanking(int[] r) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(b);
        for (int v : r) {
            out.writeInt(v);
        }
        RecordStore s = RecordStore.openRecordStore("rank", true);
        s.setRecord(1, b.toByteArray(), 0, b.size());
        s.closeRecordStore();
    }

    /**
     * The tests read the twelve ints as four rows in three groups of four: values i, i + 4 and i +
     * 8 belong to row i, and a first value of -1 marks the row empty.
     */
    static int[] ranking() throws Exception {
        RecordStore s = RecordStore.openRecordStore("rank", true);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(s.getRecord(1)));
        s.closeRecordStore();
        int[] r = new int[12];
        for (int i = 0; i < 12; i++) {
            r[i] = in.readInt();
        }
        return r;
    }

    static void openRanking(GameDriver d) {
        // OK opens the game list, where code 5 is the ranking page; the five frames let its
        // opening animation finish before rows are moved.
        d.key(OK);
        select(d, 5);
        d.key(OK);
        assertTrue(d.bool("showingPage"));
        d.frames(5);
    }

    @Test
    public void rankingPageMovesDeletesAndCloses() throws Exception {
        GameDriver d = new GameDriver();
        putRanking(new int[] {2, 0, -1, -1, 5, 9, 0, 0, 15000, 8000, 0, 0});
        d.toTitle();
        openRanking(d);
        assertArrayEquals(ranking(), (int[]) d.get("scoreArray"));
        // UP from row 0 wraps to row 3, the last of the four.
        d.key(UP);
        assertEquals(3, d.num("rankIndex"));
        d.key(OK); // the empty last row: nothing changes
        assertArrayEquals(new int[] {2, 0, -1, -1, 5, 9, 0, 0, 15000, 8000, 0, 0}, ranking());
        // DOWN wraps from row 3 to 0 and then moves to 1; the UP that follows returns to row 0.
        d.keys(DOWN, DOWN);
        assertEquals(1, d.num("rankIndex"));
        d.key(UP);
        // Confirming on row 0 deletes it: each group shifts up by one and the freed last row
        // becomes -1, 0, 0, so {2,0,-1,-1, 5,9,0,0, 15000,8000,0,0} turns into {0,-1,-1,-1,
        // 9,0,0,0, 8000,0,0,0}.
        d.key(OK);
        assertArrayEquals(new int[] {0, -1, -1, -1, 9, 0, 0, 0, 8000, 0, 0, 0}, ranking());
        d.key(BACK);
        assertFalse(d.bool("showingPage"));
        assertNull(d.get("scoreArray"));
        // One more frame draws the title after scoreArray has been dropped.
        d.frame();
    }

    @Test
    public void humanWinIsRankedAndAFreedRowTakesALaterWin() throws Exception {
        EmulatorSupport.start();
        // Removes any table left by earlier tests so the game must make its default;
        // deleteRecordStore throws when there is none, and that is ignored.
        try {
            RecordStore.deleteRecordStore("rank");
        } catch (Exception e) {
        }
        GameDriver d = new GameDriver();
        // With no stored table the driver's start leaves four empty rows.
        assertArrayEquals(new int[] {-1, -1, -1, -1, 0, 0, 0, 0, 0, 0, 0, 0}, ranking());
        putRanking(new int[] {1, 2, 1, 2, 3, 4, 5, 6, 10, 20, 30, 40});
        d.toTitle();
        openRanking(d);
        d.keys(UP, OK); // delete the last of four entries
        d.key(BACK);
        // a game where 阿土仔 is already bankrupt and 钱夫人 goes bankrupt now
        select(d, 3);
        // Code 3 starts a new game, and the three confirms accept the screens that follow.
        d.keys(OK, OK, OK);
        d.until("gamePhase", 3, 5);
        // Player 2 is already in state 4, so player 1 going broke at this end of turn leaves only
        // the human, and phase 13 is followed by the win at phase 15.
        d.player(2).state = 4;
        d.player(1).cash = 0;
        d.player(1).bankBalance = 0;
        d.set("score", 8);
        d.set("currentPlayer", 1);
        GameCanvas.phase = 7;
        d.set("waitFrames", 5);
        d.until("phase", 13, 5);
        d.key(OK);
        assertEquals(15, GameCanvas.phase);
        int wealth = d.player(0).cash + d.player(0).bankBalance;
        // The human takes the freed row 3 with index 0, score 8 and cash plus savings, while rows
        // 0 to 2 keep their values.
        assertArrayEquals(new int[] {1, 2, 1, 0, 3, 4, 5, 8, 10, 20, 30, wealth}, ranking());
        d.key(OK); // 富翁排行: the title's ranking page
        assertEquals(2, GameCanvas.gamePhase);
        assertTrue(d.bool("showingPage"));
        assertEquals(5, ((byte[]) d.get("actionCodes"))[GameCanvas.menuIndex]);
        d.frames(5);
    }

    static void type(GameDriver d, String digits) {
        // Each char is passed as its character code, which is the key code of that digit, so
        // "1983" presses the keys 1, 9, 8 and 3.
        for (char c : digits.toCharArray()) {
            d.key(c);
        }
    }

    @Test
    public void cheatCodesGiveCardsAndClearMoney() {
        GameDriver d = new GameDriver();
        d.newGame(0, 1);
        Player2 me = d.player(0);
        me.cards = new byte[5];
        type(d, "198304");
        type(d, "1983093"); // card 9; the trailing 3 starts nothing
        type(d, "19831");
        type(d, "0");
        type(d, "1978304"); // a wrong digit resets the sequence
        type(d, "198301");
        assertArrayEquals(new byte[] {4, 9, 5, 10, 1}, me.cards);
        // "1983202" empties player 1's cash and savings and leaves the human's 6000. "1983201"
        // then zeroes the human's money and the canvas's own cash and bankBalance without leaving
        // phase 3.
        type(d, "1983202");
        assertEquals(0, d.player(1).cash);
        assertEquals(0, d.player(1).bankBalance);
        assertEquals(6000, me.cash);
        type(d, "1983201");
        assertEquals(0, me.cash + me.bankBalance + d.num("cash") + d.num("bankBalance"));
        assertEquals(3, GameCanvas.phase);
    }

    static int playing(GameDriver d) {
        Player p = (Player) d.get("midiPlayer");
        // Returns 0 when no player exists and otherwise the Player state constant, so the tests
        // can tell a missing player from a STARTED or PREFETCHED one.
        return p == null ? 0 : p.getState();
    }

    /** The splash up to the title, answering the sound prompt with the key (0: no key). */
    static void splash(GameDriver d, int answer) {
        // Runs at most 400 frames. While splashStep is 3, the sound prompt, the answer key is sent
        // to the canvas before every frame until the title arrives.
        for (int i = 0; i < 400 && GameCanvas.gamePhase == 0; i++) {
            if (answer != 0 && d.num("splashStep") == 3) {
                d.canvas.keyPressed(answer);
            }
            d.frame();
        }
        assertEquals(2, GameCanvas.gamePhase);
    }

    @Test
    public void soundPromptStarKeyAndTrackChoice() {
        GameDriver d = new GameDriver();
        splash(d, BACK);
        // BACK at the prompt turns sound off, so no player is made.
        assertFalse(d.bool("musicOn"));
        assertNull(d.get("midiPlayer"));
        // Key 42, the star key, toggles sound: on makes and starts a player, and off drops it.
        d.key(42);
        assertTrue(d.bool("musicOn"));
        assertEquals(Player.STARTED, playing(d));
        d.key(42);
        assertFalse(d.bool("musicOn"));
        assertNull(d.get("midiPlayer"));

        d = new GameDriver();
        splash(d, 0); // no answer: on after the wait
        assertTrue(d.bool("musicOn"));
        assertEquals(Player.STARTED, playing(d));
        // Four confirms from the title start a game, and the music stays on track 1.
        d.keys(OK, OK, OK, OK);
        d.until("gamePhase", 3, 5);
        assertEquals(1, GameCanvas.musicTrack);
        Object before = d.get("midiPlayer");
        d.keys(GameDriver.RIGHT, GameDriver.RIGHT, OK);
        d.until("phase", 11, 40);
        // DOWN stops at the last entry instead of wrapping, so confirming picks track 3.
        d.keys(DOWN, DOWN, DOWN, OK); // the list ends at 背景音乐三
        assertEquals(3, GameCanvas.phase);
        assertEquals(3, GameCanvas.musicTrack);
        // Choosing a track replaces the player with a new one that is already started.
        assertTrue(before != d.get("midiPlayer"));
        assertEquals(Player.STARTED, playing(d));
        // Star off and on again restarts the chosen track 3, not track 1.
        d.key(42);
        assertNull(d.get("midiPlayer"));
        d.key(42);
        assertEquals(Player.STARTED, playing(d));
        assertEquals(3, GameCanvas.musicTrack);
        // Hiding pauses the player back to PREFETCHED, and showing starts it again.
        d.canvas.hideNotify();
        assertEquals(Player.PREFETCHED, playing(d));
        d.canvas.showNotify();
        assertEquals(Player.STARTED, playing(d));
        d.set("midiPlayer", null); // sound on, but no player was made
        d.canvas.hideNotify();
        d.canvas.showNotify();
        assertTrue(GameCanvas.running);
    }

    /**
     * Set only by the destroyApp override below, so the test can see the call after run returns.
     */
    static boolean destroyed;

    @Test
    public void exitEndsLoopMusicAndMidletWhilePauseHoldsKeys() {
        GameDriver d = new GameDriver();
        // The test relies on the game's exit reaching this instance; only destroyApp is replaced,
        // and it records the call.
        new Main() {
            protected void destroyApp(boolean unconditional) {
                destroyed = true;
            }
        };
        d.toTitle();
        // While hidden, running is false and key presses change nothing until showNotify.
        d.canvas.hideNotify();
        assertFalse(GameCanvas.running);
        d.key(DOWN); // ignored while hidden
        assertEquals(0, GameCanvas.menuIndex);
        d.canvas.showNotify();
        assertTrue(GameCanvas.running);
        // UP wraps from index 0 to the last entry of the first title list, and confirming it
        // clears threadAlive.
        d.keys(UP, OK);
        assertFalse(GameCanvas.threadAlive);
        destroyed = false;
        // With threadAlive false, one call to run must release the music player and reach
        // destroyApp.
        d.canvas.run();
        assertNull(d.get("midiPlayer"));
        assertTrue(destroyed);
        EmulatorSupport.start();
    }
}
