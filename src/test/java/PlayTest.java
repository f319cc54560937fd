/*
 * Walks, jumps and climbs in chapter 0, checking the player's feet y against 24-pixel rows: 189 on
 * the floor, 165 one row up, and jumps that rise 48 pixels.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 9: walking, jumps, falls, landings, ladders and walls, with the view following. */
public class PlayTest {
    @Test
    public void walkJumpClimb() throws Exception {
        Phone.start();
        Phone.load(0);
        Object canvas = Phone.get("Midlet", "canvas");
        Object player = Phone.player();
        assertEquals("landed on the floor", 189, Phone.num(player, "y"));

        Phone.call(canvas, "keyPressed", -4);
        Phone.until(player, "x", 232);
        Thread.sleep(300);
        // A further 300 ms still at x 232 shows that the wall, not the key release, stopped the
        // walk.
        assertEquals("the wall stops the walk", 232, Phone.num(player, "x"));
        assertTrue("the view follows", Phone.num(Phone.type("MapView"), "cameraX") > 100);
        Phone.call(canvas, "keyReleased", -4);
        Phone.until(player, "state", 0);

        Phone.pressUntil(-1, player, "state", 8);
        Phone.until(player, "y", 141);
        Phone.until(player, "y", 189);

        Phone.teleport(152, 189);
        // Key 51 is pressed until state 29, the diagonal jump, begins.
        Phone.pressUntil(51, player, "state", 29);
        Phone.until(player, "state", 0);
        assertEquals("a diagonal jump lands on the wall", 165, Phone.num(player, "y"));

        Phone.teleport(492, 189);
        // On the ladder each jump lifts the feet two rows: from 189 to 141, then 93, then 45.
        for (int top : new int[]{141, 93, 45}) {
            Phone.pressUntil(-1, player, "state", 8);
            Phone.until(player, "state", 0);
            assertEquals("each jump climbs two rungs", top, Phone.num(player, "y"));
        }
        Phone.call(canvas, "keyPressed", -4);
        long end = System.currentTimeMillis() + 5000;
        // Walking right until x 530 with y still 45 shows that the ladder's top meets the ledge.
        while (Phone.num(player, "x") < 530 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        Phone.call(canvas, "keyReleased", -4);
        assertEquals("the ladder leads onto the ledge", 45, Phone.num(player, "y"));
    }
}
