import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;

import static org.junit.Assert.fail;

/**
 * Boots AppLink once per JVM in MicroEmulator, headless and in-process, and drives it: keys go
 * to the canvas, and a test waits, with a time limit, for what the game prints or shows.
 */
final class Game {
    static final int UP = -1, DOWN = -2, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    /**
     * Collects everything printed during the run and is never cleared, so output() checks see all
     * earlier tests too.
     */
    private static final StringBuffer output = new StringBuffer();
    private static boolean booted;

    interface Condition {
        boolean holds() throws Exception;
    }

    static synchronized void boot() {
        // The game is booted once per JVM, so tests share one running game and each starts where
        // the previous one left off.
        if (booted) {
            return;
        }
        booted = true;
        // The emulator's own class loader answers this for a MIDlet; the system one needs it set.
        System.setProperty("microedition.profiles", "MIDP-2.0");
        final PrintStream console = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            public void write(int b) {
                output.append((char) b);
                console.write(b);
            }
        }, true));
        Thread emulator = new Thread(new Runnable() {
            public void run() {
                org.microemu.app.Headless.main(new String[]{"--usesystemclassloader", "--rms", "memory",
                        "--propertiesjad", "src/main/manifest.mf", "AppLink"});
            }
        });
        // A daemon thread, so the JVM can exit after the tests while the emulator still runs.
        emulator.setDaemon(true);
        emulator.start();
    }

    /** Boots if needed and waits for the main menu, pressing a key at the blinking prompt. */
    static Menu mainMenu() throws Exception {
        boot();
        waitFor("the prompt or the main menu", new Condition() {
            public boolean holds() throws Exception {
                // State 9 is the prompt, which needs a key before the menu appears.
                return state() == 9 || shown(Menu.class) && ((Menu) top()).entries[0].equals("Jugar");
            }
        });
        if (state() == 9) {
            press(FIRE);
        }
        return menu("Jugar");
    }

    /** Waits for a running menu whose first entry is this one. */
    static Menu menu(final String firstEntry) throws Exception {
        waitFor("a menu starting with " + firstEntry, new Condition() {
            public boolean holds() throws Exception {
                return shown(Menu.class) && ((Menu) top()).entries[0].equals(firstEntry);
            }
        });
        return (Menu) top();
    }

    /** Waits for a running InfoWindow that shows this text, line breaks aside. */
    static InfoWindow window(final String text) throws Exception {
        waitFor("a window showing " + text, new Condition() {
            public boolean holds() throws Exception {
                // wrapText turns spaces into '~', so both sides are compared with breaks as
                // spaces.
                return shown(InfoWindow.class)
                        && ((String) get(top(), "text")).replace('~', ' ').equals(text.replace('~', ' '));
            }
        });
        return (InfoWindow) top();
    }

    private static boolean shown(Class type) throws Exception {
        Object top = top();
        // Requires running, so a screen that has been built but is not yet executing does not
        // count.
        return type.isInstance(top) && ((Screen) top).running;
    }

    /** The GameScreen's state, or -1 while another screen is on top. */
    static int state() throws Exception {
        Object top = top();
        return top instanceof GameScreen ? ((Integer) get(top, "state")).intValue() : -1;
    }

    /** The screen that receives the keys. */
    static Object top() throws Exception {
        Screen[] screens = (Screen[]) get(null, "screens", GameCanvas.class);
        int count = ((Integer) get(null, "screenCount", GameCanvas.class)).intValue();
        return count > 0 ? screens[count - 1] : null;
    }

    static Object get(Object target, String name) throws Exception {
        return get(target, name, target.getClass());
    }

    static Object get(Object target, String name, Class type) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    static void press(int keyCode) throws Exception {
        GameCanvas canvas = (GameCanvas) Display.getDisplay(AppLink.midlet).getCurrent();
        canvas.keyPressed(keyCode);
        // The pauses give the game time to handle each key before the next one.
        Thread.sleep(150);
        canvas.keyReleased(keyCode);
        Thread.sleep(150);
    }

    /** Moves the top menu's highlight to the entry with this text and chooses it. */
    static void choose(String entry) throws Exception {
        Menu menu = (Menu) top();
        int index = 0;
        // The entry must exist; otherwise this runs off the array.
        while (!menu.entries[index].equals(entry)) {
            index++;
        }
        int at = ((Integer) get(menu, "selected")).intValue();
        // Counts one key per row from the current highlight, matching Menu's one-step moves.
        for (; at < index; at++) {
            press(DOWN);
        }
        for (; at > index; at--) {
            press(UP);
        }
        press(FIRE);
    }

    static String output() {
        return output.toString();
    }

    static void waitFor(String what, Condition condition) throws Exception {
        // Polls every 20 ms for up to 60 s.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }
}
