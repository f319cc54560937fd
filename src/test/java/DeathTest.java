import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 17: when health runs out a life is lost; back to the checkpoint, or to the menu. */
public class DeathTest {
    private static void die(Object player) throws Exception {
        Phone.set(player, "level", 0);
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
        Phone.teleport(464, 189);
        Phone.until(Phone.type("GameEngine"), "levelCompleted", 1);
        die(player);
        Phone.until(player, "facing", 47);
        assertEquals("back at the checkpoint", 432, Phone.num(player, "maxHp"));
        assertEquals(2, Phone.num(player, "defense"));
        assertEquals(60, Phone.num(player, "level"));
        assertEquals(4, Phone.screen());
        Phone.pressUntil(-4, player, "facing", 0);

        Phone.set(player, "defense", 1);
        die(player);
        Phone.await(1);
    }
}
