/*
 * Stand-in for the Nokia UI API's FullCanvas, which no package registry serves: a MIDP 2.0
 * Canvas that asks for the whole screen. Written from the game's use of it.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {
    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
