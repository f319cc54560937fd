/*
 * Creates the game canvas on the first start and keeps static handles to the MIDlet and canvas;
 * quit ends the application.
 */
import javax.microedition.midlet.MIDlet;

public class Midlet extends MIDlet
{
    public static Midlet instance;
    public static GameCanvas canvas;

    public Midlet() {
        Midlet.instance = this;
    }

    @Override
    public void startApp() {
        // Called again when the phone resumes the game: the running canvas stays.
        if (Midlet.canvas == null) {
            Midlet.canvas = new GameCanvas(this);
        }
    }

    @Override
    public void pauseApp() {
    }

    @Override
    public void destroyApp(final boolean b) {
    }

    /**
     * After the platform is told the MIDlet is finished, instance is null, so quit can run only
     * once.
     */
    public static void quit() {
        Midlet.instance.destroyApp(true);
        Midlet.instance.notifyDestroyed();
        Midlet.instance = null;
    }
}
