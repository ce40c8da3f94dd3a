/*
 * Keeps one full-screen canvas with a stack of screens, draws them and routes keys to the topmost.
 * show builds the instance on its first call, setting the static width, height and centre fields
 * from the canvas, then makes it current; later calls only make it current again. Screens join and
 * leave through pushScreen and popScreen, and paint draws each running screen from the bottom up.
 * The shared fullRedraw flag is raised at creation and on hide, passed to every screen and cleared
 * after a frame that completes.
 */
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends FullCanvas {
    private static GameCanvas instance;
    public static int width;
    public static int height;
    public static int centerX;
    public static int centerY;
    private static Screen[] screens;
    private static int screenCount;
    private static boolean fullRedraw;
    private static Image pendingImage;
    private static int imageX;
    private static int imageY;
    private static boolean imageReady;
    private static boolean imageAllowed;
    private static boolean rotated;
    private static Image rotatedBuffer;
    private static Graphics bufferGraphics;
    private static String message;

    public static void show() {
        if (instance == null) {
            instance = new GameCanvas();
            setSize(instance.getWidth(), instance.getHeight());
            // At most ten screens may be stacked at once.
            screens = new Screen[10];
            screenCount = 0;
            fullRedraw = true;
            pendingImage = null;
            imageX = 0;
            imageY = 0;
            imageReady = false;
            imageAllowed = false;
            rotated = false;
            rotatedBuffer = null;
            bufferGraphics = null;
        }

        Display.getDisplay(AppLink.midlet).setCurrent(instance);
    }

    private static void setSize(int w, int h) {
        width = w;
        centerX = w / 2;
        height = h;
        centerY = h / 2;
    }

    public static void pushScreen(Screen screen) {
        screens[screenCount++] = screen;
    }

    public static void popScreen() {
        screens[--screenCount] = null;
    }

    public static void repaintNow() {
        // serviceRepaints blocks until paint has run, so the frame is drawn before this returns.
        instance.repaint();
        instance.serviceRepaints();
    }

    private static boolean hasPendingImage() {
        return pendingImage != null;
    }

    private static boolean consumePendingImage() {
        if (hasPendingImage() && !imageReady) {
            imageReady = true;
            return true;
        } else {
            return false;
        }
    }

    private static void resetImageFlag() {
        imageReady = false;
    }

    /**
     * Every stacked screen is told it was hidden, and the next frame redraws in full.
     */
    public final void hideNotify() {
        for (int i = 0; i < screenCount; i++) {
            screens[i].onHide();
        }

        fullRedraw = true;
    }

    public final void showNotify() {
    }

    /**
     * The banner is drawn in one synchronous repaint; message is cleared before the sleep, so the
     * banner stays on screen until the next repaint.
     */
    public static void showMessage(String text, int durationMillis) {
        message = text;
        repaintNow();
        message = null;
        Timing.sleep(durationMillis);
    }

    /**
     * Synchronized with the key handlers, so a key event never runs in the middle of a frame.
     */
    public final synchronized void paint(Graphics graphics) {
        try {
            Graphics originalGraphics = graphics;
            if (rotated) {
                graphics = bufferGraphics;
            }

            graphics.setClip(0, 0, width, height);

            // A pending image goes under the screens only while drawing is allowed, once, and its
            // offset then returns to 0,0.
            if (pendingImage != null && imageAllowed && consumePendingImage()) {
                graphics.drawImage(pendingImage, imageX, imageY, Graphics.TOP | Graphics.LEFT);
                imageX = 0;
                imageY = 0;
                resetImageFlag();
            }

            for (int i = 0; i < screenCount; i++) {
                if (screens[i].running) {
                    screens[i].paint(graphics, fullRedraw);
                }
            }

            if (rotated) {
                DirectUtils.getDirectGraphics(originalGraphics).drawImage(rotatedBuffer, 0, 0, Graphics.TOP | Graphics.LEFT, 270);
            }

            // Cleared only after every screen drew, so an exception above keeps the full redraw
            // for the next frame.
            fullRedraw = false;
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (message != null) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, width, 25);
            graphics.setColor(255);
            graphics.drawString(message, 5, 5, Graphics.TOP | Graphics.LEFT);
        }

    }

    public final synchronized void keyPressed(int keyCode) {
        try {
            // Only the top screen gets keys, and only once it is running; exceptions are printed
            // rather than thrown out of the event callback.
            if (screenCount > 0 && screens[screenCount - 1].running) {
                screens[screenCount - 1].handleKey(this.mapKey(keyCode));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final synchronized void keyReleased(int keyCode) {
        try {
            if (screenCount > 0 && screens[screenCount - 1].running) {
                screens[screenCount - 1].releaseKey(this.mapKey(keyCode));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Maps raw key codes to digit/soft keys or to direction codes from the game action
    private int mapKey(int keyCode) {
        // Negative codes are folded to positive, so -6 comes back as 6.
        int mapped = keyCode < 0 ? -keyCode : keyCode;
        switch(mapped) {
            // These codes pass through unchanged; 48 to 57 are the standard codes of the 0 to 9
            // keys and 35 and 42 those of # and *, so pressing 2 yields 50.
            case 5:
            case 6:
            case 7:
            case 8:
            case 35:
            case 42:
            case 48:
            case 49:
            case 50:
            case 51:
            case 52:
            case 53:
            case 54:
            case 55:
            case 56:
            case 57:
            case 99:
                return mapped;
            default:
                // Other keys go through the game action and become direction codes that screens
                // compare against, e.g. RIGHT gives 8192; keys with no direction give 0.
                int gameAction = this.getGameAction(keyCode);
                switch(gameAction) {
                    case UP:
                        return 12288;
                    case LEFT:
                        return 4096;
                    case 3:
                    case 4:
                    default:
                        if (keyCode == -5) {
                            return 5;
                        } else if (keyCode == -6) {
                            return 6;
                        } else if (keyCode == -7) {
                            return 7;
                        }

                        return 0;
                    case RIGHT:
                        return 8192;
                    case DOWN:
                        return 16384;
                }
        }
    }
}
