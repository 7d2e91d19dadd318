import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts MicroEmulator without a window, so that Image, RecordStore (in memory), Canvas and
 * Manager work in tests. Call before any of them; again after a test ends the MIDlet
 * (Main.quitApp), since resources load through the current MIDlet.
 */
public final class EmulatorSupport {
    private EmulatorSupport() {
    }

    public static synchronized void start() {
        if (MIDletBridge.getCurrentMIDlet() == null) {
            Headless.main(new String[] {"--quiet", "--resizableDevice", "176", "208"});
        }
    }
}
