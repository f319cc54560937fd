/*
 * Kills the player in chapter 0 by zeroing health and forcing setState(21, 20), then checks the
 * way back: the menu with no checkpoint, the checkpoint while lives remain.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 17: when health runs out a life is lost; back to the checkpoint, or to the menu. */
public class DeathTest {
    private static void die(Object player) throws Exception {
        Phone.set(player, "health", 0);
        Phone.call(player, "setState", 21, 20);
    }

    @Test
    public void withoutCheckpointBackToTheMenu() throws Exception {
        Phone.start();
        Phone.load(0);
        die(Phone.player());
        Phone.await(5);
        Phone.await(1);
    }

    @Test
    public void checkpointUntilTheLivesRunOut() throws Exception {
        Phone.start();
        Phone.load(0);
        Object player = Phone.player();
        // 464 lies in the type 2 trigger at x 456, whose data 0 picks spawnTable[0][0], column 18;
        // 18 times 24 is the asserted 432.
        Phone.teleport(464, 189);
        Phone.until(Phone.type("GameEngine"), "checkpointReached", 1);
        die(player);
        Phone.until(player, "state", 47);
        assertEquals("back at the checkpoint", 432, Phone.num(player, "x"));
        assertEquals(2, Phone.num(player, "lives"));
        assertEquals(60, Phone.num(player, "health"));
        assertEquals(4, Phone.screen());
        Phone.pressUntil(-4, player, "state", 0);

        Phone.set(player, "lives", 1);
        die(player);
        Phone.await(1);
    }
}
