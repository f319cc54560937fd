/*
 * Saves chapter 3 through saveRank and resets levelIndex, then opens Continue (state 9) from the
 * second menu entry, backs out once and confirms on the second visit.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 4: Continue offers the chapter saved last; cancel goes back, confirm loads it. */
public class ContinueTest {
    @Test
    public void confirmLoadsTheSavedChapter() throws Exception {
        Phone.start();
        Phone.await(1);
        Class<?> engine = Phone.type("GameEngine");
        Phone.set(engine, "levelIndex", 3);
        Phone.call(Phone.type("GameSave"), "saveRank", false);
        Phone.set(engine, "levelIndex", 0);

        Phone.press(-4);
        Phone.press(-5);
        Phone.await(9);
        // Inside Continue, -4 then select takes the cancel path back to the menu.
        Phone.press(-4);
        Phone.press(-5);
        Phone.await(1);

        Phone.press(-4);
        Phone.press(-5);
        Phone.await(9);
        assertEquals("the saved chapter is offered", 3, Phone.num(engine, "levelIndex"));
        Phone.press(-5);
        Phone.await(4);
        assertEquals(3, Phone.num(engine, "levelIndex"));
    }
}
