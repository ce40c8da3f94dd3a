import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Hoja de imagenes (.is): numero de frames, rectangulo x, y, w, h de cada
// frame y a continuacion el PNG.

public final class ImageSheet {

    private Image image;
    private short[] frames; // x, y, w, h por frame

    public ImageSheet(String name) throws Exception {
        DataInputStream in = Timing.openResource(name);
        // Four shorts per frame: 3 frames give 12 entries. The PNG starts right after the last
        // short.
        frames = new short[in.readUnsignedByte() * 4];
        for (int i = 0; i < frames.length; i++) {
            frames[i] = in.readShort();
        }
        image = Image.createImage(in);
        in.close();
    }

    public void drawFrame(Graphics g, int frame, int x, int y, int anchor, int transform) {
        int f = frame * 4;
        // Only the anchor's low byte reaches drawRegion.
        g.drawRegion(image, frames[f], frames[f + 1], frames[f + 2], frames[f + 3], transform, x, y, anchor & 0xFF);
    }

    public int frameWidth(int frame) {
        return frames[frame * 4 + 2];
    }

    public int frameHeight(int frame) {
        return frames[frame * 4 + 3];
    }
}
