// Stand-in for Nokia's UI API, which no registry serves: a DirectGraphics over a MIDP 2.0
// Graphics; a manipulation of 270 turns the image a quarter turn with drawRegion.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class DirectUtils {
    public static DirectGraphics getDirectGraphics(final Graphics g) {
        return new DirectGraphics() {
            public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
                // Any other manipulation draws unturned here, unlike Nokia's API.
                int transform = manipulation == 270 ? Sprite.TRANS_ROT90 : Sprite.TRANS_NONE;
                g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
            }
        };
    }
}
