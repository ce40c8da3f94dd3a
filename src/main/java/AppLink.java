import javax.microedition.midlet.MIDlet;

// MIDlet principal.
//
// Punto de entrada. Arranca el juego en un thread separado.
//
// Un unico booleano `running` evita arrancar un segundo thread si
// startApp se vuelve a llamar con el juego ya en marcha.

public class AppLink extends MIDlet implements Runnable {

    /**
     * Static handle set by the constructor so other classes can call MIDlet services such as
     * platformRequest and getAppProperty.
     */
    public static AppLink midlet = null;

    private boolean running = false;

    public AppLink() {
        midlet = this;
    }

    // ---- ciclo de vida MIDP -------------------------------------------

    public void startApp() {
        // The canvas is shown on every call, including a resume after pauseApp; only the thread
        // start is guarded.
        try {
            GameCanvas.show();
            // running is set here, before the thread starts, so a second startApp cannot start
            // another thread.
            if (!running) {
                running = true;
                new Thread(this).start();
            }
        } catch (Exception e) {
            notifyDestroyed();
        }
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean forced) {
    }

    // ---- thread de juego ---------------------------------------------

    public void run() {
        try {
            new GameScreen().execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The MIDlet ends whenever the game returns, whether normally or through an exception.
        notifyDestroyed();
    }
}
