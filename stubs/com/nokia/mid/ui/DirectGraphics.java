/*
 * Stand-in for the Nokia UI API's DirectGraphics, which no package registry serves: the two
 * calls the game makes, drawn by DirectUtils over MIDP 2.0. Manipulations are FLIP_HORIZONTAL
 * or a counter-clockwise turn of 90 or 270 degrees.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {
    int FLIP_HORIZONTAL = 0x2000;

    void drawImage(Image img, int x, int y, int anchor, int manipulation);

    void fillPolygon(int[] xs, int xOffset, int[] ys, int yOffset, int n, int argb);
}
