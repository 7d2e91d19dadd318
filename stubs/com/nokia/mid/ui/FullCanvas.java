/*
 * Stand-in for the Nokia UI API class com.nokia.mid.ui.FullCanvas, which no package
 * registry serves. The game uses only what this gives: a Canvas that fills the whole
 * screen. Not part of the game; it lets the game build and run on MicroEmulator.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {
    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
