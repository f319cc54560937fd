/*
 * Places the player above stage objects and waits on their states. In chapter 0 the ledge holds
 * the player at y 138, enters state 23, lets the player fall to the floor at 189 and then returns
 * to state 0. The objects met in chapters 1 and 2 both put the player in state 36.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 14: objects that carry the player (types 8, 9, 10) and animated ones (20-22). */
public class StageObjectsTest {
    @Test
    public void crumblingLedgeAndAnimation() throws Exception {
        Phone.start();
        Phone.load(0);
        Object player = Phone.player();
        Object ledge = Phone.entity("hazards", 0);
        Phone.teleport(612, 100);
        assertEquals("standing on it", 138, Phone.num(player, "y"));
        Phone.until(ledge, "state", 23);
        Phone.until(player, "y", 189);
        Phone.until(ledge, "state", 0);

        Object lamp = Phone.entity("hazards", 1);
        assertEquals(20, Phone.num(lamp, "objectType"));
        int frame = Phone.num(lamp, "frameIndex");
        Thread.sleep(200);
        // Two reads 200 ms apart must differ, so frameIndex advances within that time.
        assertTrue("it animates", frame != Phone.num(lamp, "frameIndex"));
        Phone.quitToMenu();
    }

    @Test
    public void springAndLiftRaiseThePlayer() throws Exception {
        Phone.start();
        for (int chapter = 1; chapter <= 2; chapter++) {
            Phone.load(chapter);
            Phone.drop(612, 100);
            Phone.until(Phone.player(), "state", 36);
            if (chapter == 2) {
                // The lift rests, waits again and raises the player on the next boarding.
                Object lift = Phone.entity("hazards", 0);
                Phone.until(lift, "state", 1);
                Phone.until(lift, "state", 0);
                Phone.until(Phone.player(), "state", 36);
            }
            Phone.quitToMenu();
        }
    }
}
