/*
 * Checks that the screen right after start is the splash (state 0), and that by the menu the
 * splash image slot is freed, the cover slot is filled and no music player exists.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Array;

import org.junit.Test;

/** Job 1: the splash, then the main menu. */
public class LaunchTest {
    @Test
    public void splashThenMenu() throws Exception {
        Phone.start();
        assertEquals(0, Phone.screen());
        Phone.await(1);
        Object images = Phone.get("GameSave", "images");
        assertNull("the splash is released", Array.get(images, 0));
        assertNotNull("the cover is loaded", Array.get(images, 1));
        assertNull("music starts switched off", Phone.get("GameCanvas", "musicPlayer"));
    }
}
