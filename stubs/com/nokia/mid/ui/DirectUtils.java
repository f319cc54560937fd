/*
 * Stand-in for the Nokia UI API's DirectUtils, which no package registry serves: hands out a
 * DirectGraphics that draws through the given MIDP 2.0 Graphics.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectUtils {
    public static DirectGraphics getDirectGraphics(final Graphics g) {
        return new DirectGraphics() {
            public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
                int transform = Sprite.TRANS_NONE;
                // Only these three exact values are turned. A flip combined with a turn, which the
                // Nokia API applies, is drawn untransformed in this stub.
                if (manipulation == FLIP_HORIZONTAL) {
                    transform = Sprite.TRANS_MIRROR;
                } else if (manipulation == 90) {
                    // Nokia turns counter-clockwise; MIDP's transforms turn clockwise.
                    transform = Sprite.TRANS_ROT270;
                } else if (manipulation == 270) {
                    transform = Sprite.TRANS_ROT90;
                }
                g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
            }

            public void fillPolygon(int[] xs, int xOffset, int[] ys, int yOffset, int n, int argb) {
                int left = Integer.MAX_VALUE, top = Integer.MAX_VALUE, right = Integer.MIN_VALUE, bottom = Integer.MIN_VALUE;
                for (int i = 0; i < n; i++) {
                    left = Math.min(left, xs[i] + xOffset);
                    right = Math.max(right, xs[i] + xOffset);
                    top = Math.min(top, ys[i] + yOffset);
                    bottom = Math.max(bottom, ys[i] + yOffset);
                }
                int w = right - left, h = bottom - top;
                if (w <= 0 || h <= 0) {
                    return;
                }
                int[] rgb = new int[w * h];
                for (int y = 0; y < h; y++) {
                    for (int x = 0; x < w; x++) {
                        // Even-odd rule, sampled at the pixel's centre.
                        double px = left + x + 0.5, py = top + y + 0.5;
                        boolean inside = false;
                        for (int i = 0, j = n - 1; i < n; j = i++) {
                            double xi = xs[i] + xOffset, yi = ys[i] + yOffset;
                            double xj = xs[j] + xOffset, yj = ys[j] + yOffset;
                            if ((yi > py) != (yj > py) && px < (xj - xi) * (py - yi) / (yj - yi) + xi) {
                                inside = !inside;
                            }
                        }
                        rgb[y * w + x] = inside ? argb : 0;
                    }
                }
                g.drawRGB(rgb, 0, w, left, top, w, h, true);
            }
        };
    }
}
