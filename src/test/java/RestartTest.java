/*
 * Plays chapter 0 through the save point at x 588, which TriggersTest shows setting hasSave, then
 * quits and starts the game again. It checks that the save flag and chapter 0's best counts come
 * back after the restart.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.file.Files;

import org.junit.Test;

/** Job 20: the record stores keep the save point and the best counts across a restart. */
public class RestartTest {
    @Test
    public void progressOutlivesARestart() throws Exception {
        // Gives this test a new, empty home directory.
        System.setProperty("user.home", Files.createTempDirectory("phone").toString());
        Phone.start("file");
        Phone.load(0);
        Phone.teleport(196, 189);
        Phone.teleport(588, 189);
        Phone.await(7);
        Phone.confirmUntil(4);
        Phone.teleport(656, 189);
        Phone.await(20);
        Phone.confirmUntil(24);
        Phone.press(-5);
        Phone.await(4);
        Phone.quitToMenu();
        Phone.press(-3);
        Phone.press(-5);

        // The second start keeps the home directory set above.
        Phone.start("file");
        Phone.await(1);
        assertEquals("a saved game is found", 1, Phone.num(Phone.type("GameSave"), "hasSave"));
        Phone.press(-5);
        Phone.await(13);
        assertArrayEquals("chapter 0's bests", new short[]{1, 0, 0}, ((short[][]) Phone.get("LevelData", "levelStats"))[0]);
    }
}
