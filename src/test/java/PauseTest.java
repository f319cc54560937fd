/*
 * Opens the pause menu (state 6) with -7 from play and checks its entries: resume back to play,
 * music switched on and off, help (state 25) and quit to the menu. It then checks that the canvas
 * hiding, and the phone pausing and restarting the MIDlet, leave the game paused on the same
 * canvas.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.Vector;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/** Job 18: the pause menu: resume, music, help, quit; the phone hiding the game pauses it. */
public class PauseTest {
    @Test
    public void pauseMenu() throws Exception {
        Phone.start();
        Phone.load(0);
        Phone.press(-7);
        Phone.await(6);
        Phone.press(-5);
        Phone.await(4);

        Phone.press(-7);
        Phone.await(6);
        Phone.press(-2);
        Phone.press(-5);
        assertNotNull("music switched on", Phone.get("GameCanvas", "musicPlayer"));
        Phone.press(-2);
        Phone.press(-5);
        assertNull("and off", Phone.get("GameCanvas", "musicPlayer"));

        Phone.press(-2);
        Phone.press(-2);
        Phone.press(-5);
        Phone.await(25);
        Phone.press(-7);
        Phone.await(6);
        Phone.press(-1);
        Phone.press(-5);
        Phone.await(1);
        // An empty items list shows that quitting unloaded the chapter.
        assertEquals("the chapter is cleared", 0, ((Vector<?>) Phone.get("GameEngine", "items")).size());

        Phone.load(0);
        Object canvas = Phone.get("Midlet", "canvas");
        Phone.call(canvas, "hideNotify");
        assertEquals(6, Phone.screen());
        // MicroEmulator's MIDletAccess calls pauseApp and startApp as the phone would.
        MIDletAccess phone = MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet());
        phone.pauseApp();
        phone.startApp();
        assertSame("resuming keeps the running game", canvas, Phone.get("Midlet", "canvas"));
        assertEquals(6, Phone.screen());
    }
}
