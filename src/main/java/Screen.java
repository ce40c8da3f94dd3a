/*
 * Base for whatever the canvas shows: execute pushes the screen, clears running and runs the
 * subclass loop, popping it in a finally so the stack stays balanced if the loop throws; the
 * canvas calls the paint, key and hide hooks.
 */
import javax.microedition.lcdui.Graphics;

public abstract class Screen {
    public boolean running;

    public final void execute() throws Exception {
        GameCanvas.pushScreen(this);

        try {
            this.running = false;
            this.runLoop();
        } finally {
            GameCanvas.popScreen();
        }
    }

    public abstract void runLoop() throws Exception;

    public abstract void paint(Graphics g, boolean fullRedraw) throws Exception;

    public abstract void handleKey(int key) throws Exception;

    public void releaseKey(int key) throws Exception {
    }

    public static void repaintAll() {
        GameCanvas.repaintNow();
    }

    public void onHide() {
    }
}
