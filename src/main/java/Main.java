import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/** The MIDlet: shows the game's canvas and starts its loop. */
public class Main extends MIDlet {
    private static Main instance;
    private GameCanvas canvas;

    public Main() {
        instance = this;
    }

    protected void startApp() {
        // made once; a resume after pauseApp shows the same canvas again
        if (canvas == null) {
            canvas = new GameCanvas();
            Display.getDisplay(this).setCurrent(canvas);
            canvas.start();
        } else {
            Display.getDisplay(this).setCurrent(canvas);
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    /** Ends the MIDlet; the game calls this when the player picks Exit. */
    public static void quitApp() {
        if (instance != null) {
            instance.destroyApp(true);
            instance.notifyDestroyed();
        }
    }
}
