/*
 * Each test reuses the running game, waits for the menu in atMenu and works its screens by key: -4
 * and -3 move the menu cursor, select opens an entry, and pages walks the help and about screens
 * through the same cursor field.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Before;
import org.junit.Test;

/** Jobs 2, 5, 6 and 7: the main menu and the screens it opens. Each test starts and ends at the menu. */
public class MenuTest {
    private Object canvas;

    @Before
    public void atMenu() throws Exception {
        Phone.start();
        Phone.await(1);
        canvas = Phone.get("Midlet", "canvas");
    }

    private int cursor() throws Exception {
        return Phone.num(canvas, "cursor");
    }

    @Test
    public void leftAndRightCycleTheSixEntries() throws Exception {
        for (int i = 1; i <= 6; i++) {
            Phone.press(-4);
            // i % 6 makes the sixth press wrap back to entry 0.
            assertEquals(i % 6, cursor());
        }
        Phone.press(-3);
        assertEquals(5, cursor());
        Phone.press(-4);
        assertEquals(0, cursor());
    }

    @Test
    public void settingsApplyDifficultyAndMusicOnSelect() throws Exception {
        Phone.press(-4);
        Phone.press(-4);
        Phone.press(-5);
        // Entry 2 opens settings (state 10); there -4 steps the current row's value from easy
        // toward hard, and -1 moves to the music row.
        Phone.await(10);
        Phone.press(-4);
        Phone.press(-4);
        assertEquals("hard", 2, Phone.num(Phone.type("GameCanvas"), "difficulty"));
        Phone.press(-1);
        Phone.press(-4);
        Phone.press(-5);
        Phone.await(1);
        Object music = Phone.get("GameCanvas", "musicPlayer");
        assertNotNull("music on plays the menu's tune", music);
        // A getState of 400 matches the media API's started state.
        assertEquals(400, ((Number) Phone.call(music, "getState")).intValue());
        Phone.load(0);
        assertEquals("hard starts with 40", 40, Phone.num(Phone.player(), "health"));
        Phone.quitToMenu();

        Phone.press(-4);
        Phone.press(-4);
        Phone.press(-5);
        Phone.await(10);
        // One -4 from hard wraps difficulty to easy, and -4 on the music row switches music off.
        Phone.press(-4);
        Phone.press(-1);
        Phone.press(-4);
        Phone.press(-5);
        Phone.await(1);
        assertNull("music off stops it", Phone.get("GameCanvas", "musicPlayer"));
        assertEquals("hard wraps round to easy", 0, Phone.num(Phone.type("GameCanvas"), "difficulty"));
    }

    private void pages(int entry, int state, int pages) throws Exception {
        Phone.set(canvas, "cursor", entry);
        Phone.press(-5);
        Phone.await(state);
        Thread.sleep(300);
        // Two extra downs show that the cursor stops at the last page: help's 5 pages stop at 4,
        // and up then gives 3.
        for (int i = 0; i < pages + 2; i++) {
            Phone.press(-2);
        }
        assertEquals("down stops at the last page", pages - 1, cursor());
        Phone.press(-1);
        assertEquals(pages - 2, cursor());
        Phone.press(-7);
        Phone.await(1);
    }

    @Test
    public void helpHasFivePages() throws Exception {
        pages(3, 11, 5);
    }

    @Test
    public void aboutHasTwoPages() throws Exception {
        pages(4, 12, 2);
    }
}
