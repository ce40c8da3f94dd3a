import java.io.DataInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

// Timing.java — tiempo de frame, recursos, propiedades y musica
//
// El tiempo de frame lo lleva un FrameTimer: markFrame/markTime marcan el
// inicio, waitFrame duerme lo que falta y elapsed da los ms desde la marca.

public final class Timing {

    private static FrameTimer timer;
    private static boolean soundEnabled;
    static Player player; // el unico reproductor de musica

    public static void init() {
        timer = new FrameTimer();
    }

    public static void markFrame() {
        // markFrame and markTime do the same thing: both set the start mark.
        timer.markStart();
    }

    public static void markTime() {
        timer.markStart();
    }

    public static void waitFrame(int ms) {
        timer.waitRemaining(ms);
    }

    public static int elapsed() {
        return timer.elapsedMillis();
    }

    public static void sleep(long ms) {
        try {
            // An interrupt is ignored, so the sleep may end early.
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }

    public static String getProfile() {
        return System.getProperty("microedition.profiles");
    }

    public static String getProperty(String key) {
        return AppLink.midlet.getAppProperty(key);
    }

    public static DataInputStream openResource(String name) {
        // The leading "/" makes the name absolute from the jar root. For a missing resource,
        // getResourceAsStream returns null, and the first read fails.
        return new DataInputStream(Timing.class.getResourceAsStream("/" + name));
    }

    public static void setSoundEnabled(boolean enabled) {
        soundEnabled = enabled;
    }

    public static void playMusic(String name, boolean loop) throws Exception {
        // With sound off, any tune already playing keeps playing.
        if (!soundEnabled) {
            return;
        }
        // Only one player exists at a time, so the previous one is closed first.
        stopMusic();
        player = Manager.createPlayer(openResource(name), "audio/midi");
        // A loop count of -1 repeats the tune until it is stopped.
        player.setLoopCount(loop ? -1 : 1);
        player.start();
    }

    public static void stopMusic() {
        if (player != null) {
            player.close();
            player = null;
        }
    }
}
