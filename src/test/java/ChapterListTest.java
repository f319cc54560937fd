/*
 * Saves a run that reached chapter 2 with chapter 1 bests {1, 0, 2}, clears both in memory, then
 * checks that the chapter list reads them back, limits its cursor and loads the chosen chapter.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 3: the chapter list offers the chapters reached, with their best counts, and loads one. */
public class ChapterListTest {
    @Test
    public void listsReachedChaptersAndLoadsTheChosenOne() throws Exception {
        Phone.start();
        Phone.await(1);
        Class<?> engine = Phone.type("GameEngine");
        short[][] bests = (short[][]) Phone.get("LevelData", "levelStats");
        Phone.set(engine, "levelIndex", 2);
        bests[1] = new short[]{1, 0, 2};
        Phone.call(Phone.type("GameSave"), "saveGame");
        bests[1] = new short[3];
        Phone.set(engine, "levelIndex", 0);

        Phone.press(-5);
        Phone.await(13);
        assertEquals("the best counts are read back", 2, ((short[][]) Phone.get("LevelData", "levelStats"))[1][2]);
        for (int i = 0; i < 4; i++) {
            Phone.press(-2);
        }
        Object canvas = Phone.get("Midlet", "canvas");
        // Four downs stop at 2, the saved levelIndex; up then selects chapter 1, whose map is 30
        // columns wide in mapDims.
        assertEquals("only chapters reached are offered", 2, Phone.num(canvas, "cursor"));
        Phone.press(-1);
        Phone.press(-5);
        Phone.await(4);
        assertEquals(1, Phone.num(engine, "levelIndex"));
        assertEquals(30, Phone.num(Phone.get("GameEngine", "camera"), "mapCols"));
    }
}
