/*
 * From the menu, -3 wraps the cursor to the last of six entries, and select ends the MIDlet,
 * clearing instance and leaving running false.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** Job 8: the last menu entry ends the MIDlet. */
public class ExitTest {
    @Test
    public void exitEndsTheMidlet() throws Exception {
        Phone.start();
        Phone.await(1);
        Object canvas = Phone.get("Midlet", "canvas");
        Phone.press(-3);
        Phone.press(-5);
        assertNull(Phone.get("Midlet", "instance"));
        assertEquals(0, Phone.num(canvas, "running"));
    }
}
