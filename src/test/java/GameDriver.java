import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Drives a GameCanvas as the running program does: keys through keyPressed, frames through
 * paint on a 176x208 image. Reads and sets the canvas's fields by name for set-up and checks.
 */
public class GameDriver {
    private static Map<Field, Object> statics;

    public final GameCanvas canvas;
    public final Graphics g;

    /** A new canvas with every static field back at its value from before the first canvas. */
    public GameDriver() {
        EmulatorSupport.start();
        try {
            if (statics == null) {
                statics = new HashMap<Field, Object>();
                for (Field f : GameCanvas.class.getDeclaredFields()) {
                    if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                        f.setAccessible(true);
                        statics.put(f, f.get(null));
                    }
                }
            }
            for (Map.Entry<Field, Object> e : statics.entrySet()) {
                e.getKey().set(null, e.getValue());
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        canvas = new GameCanvas();
        // as start() does, without its thread: the test draws the frames
        GameCanvas.running = true;
        GameCanvas.threadAlive = true;
        g = Image.createImage(176, 208).getGraphics();
    }

    public void frame() {
        canvas.paint(g);
    }

    public void frames(int n) {
        for (int i = 0; i < n; i++) {
            frame();
        }
    }

    /** Presses a key and draws the frame that handles it. */
    public void key(int code) {
        canvas.keyPressed(code);
        frame();
        canvas.keyReleased(code);
    }

    public void keys(int... codes) {
        for (int c : codes) {
            key(c);
        }
    }

    /** Draws frames until the named field holds the value; fails after max frames. */
    public void until(String field, int value, int max) {
        for (int i = 0; i < max; i++) {
            if (num(field) == value) {
                return;
            }
            frame();
        }
        throw new AssertionError(field + " never became " + value + ", is " + num(field));
    }

    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, OK = -6, BACK = -7;

    /** Splash, sound prompt (left soft key: on) and title intro, up to the title menu. */
    public void toTitle() {
        for (int i = 0; i < 400 && num("gamePhase") == 0; i++) {
            if (bool("musicOn") == false) {
                canvas.keyPressed(OK);
            }
            frame();
        }
        if (num("gamePhase") != 2) {
            throw new AssertionError("no title menu");
        }
    }

    /** From the title menu: start, new game, the role, the map, and the loaded board. */
    public void newGame(int role, int map) {
        toTitle();
        keys(FIRE, FIRE);
        for (int i = 0; i < role; i++) {
            key(RIGHT);
        }
        key(FIRE);
        for (int i = 1; i < map; i++) {
            key(RIGHT);
        }
        key(FIRE);
        until("gamePhase", 3, 5);
    }

    /** Makes the canvas's next random draws return these values, then random ones again. */
    public void rig(final int... values) {
        set("random", new java.util.Random() {
            private int next;

            @Override
            public int nextInt() {
                return next < values.length ? values[next++] : super.nextInt();
            }
        });
    }

    /** Ends player p's turn as the program does (phase 7, countdown over): the next turn begins. */
    public void endTurnOf(int p) {
        set("currentPlayer", p);
        set("puppeteer", -1);
        set("waitFrames", 0);
        GameCanvas.phase = 7;
        frame();
    }

    /** Puts player p's piece on a road cell with a heading (before its turn begins). */
    public void place(int p, int col, int row, int direction) {
        player(p).col = (byte) col;
        player(p).row = (byte) row;
        player(p).direction = (byte) direction;
    }

    public Player2 player(int i) {
        return ((Player2[]) get("players"))[i];
    }

    public Board board() {
        return (Board) get("board");
    }

    public Object get(String name) {
        try {
            return field(name).get(canvas);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public int num(String name) {
        return ((Number) get(name)).intValue();
    }

    public boolean bool(String name) {
        return ((Boolean) get(name)).booleanValue();
    }

    public String text(String name) {
        return (String) get(name);
    }

    public void set(String name, Object value) {
        try {
            Field f = field(name);
            if (f.getType() == byte.class && value instanceof Integer) {
                value = Byte.valueOf(((Integer) value).byteValue());
            }
            f.set(canvas, value);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static Field field(String name) {
        try {
            Field f = GameCanvas.class.getDeclaredField(name);
            f.setAccessible(true);
            return f;
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        }
    }
}
