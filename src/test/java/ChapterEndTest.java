/*
 * Plays chapter 1's end and chapter 5's boss defeat, checking the closing dialog, the bests stored
 * and saved, the next chapter and the ending chosen from all totals.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 16: a chapter's end, its score panel and the next chapter; after the last, an ending. */
public class ChapterEndTest {
    @Test
    public void endTriggerSavesBestsAndLoadsTheNextChapter() throws Exception {
        Phone.start();
        Phone.load(1);
        Object player = Phone.player();
        Phone.teleport(100, 189);
        // 656 is inside chapter 1's type 5 trigger (x 648, width 24), whose data 1 picks
        // dialogs[1]; the drop at 100 took the type 18 health item at column 4, hence bests {1, 0,
        // 0}.
        Phone.teleport(656, 189);
        Phone.await(20);
        assertEquals("the chapter's closing dialog", 1, Phone.num(player, "dialogIndex"));
        assertEquals("health is untouched", 60, Phone.num(player, "health"));
        Phone.confirmUntil(24);
        short[][] bests = (short[][]) Phone.get("LevelData", "levelStats");
        assertArrayEquals(new short[]{1, 0, 0}, bests[1]);
        // Clearing the row first proves that loadGame read {1, 0, 0} back from the save.
        bests[1] = new short[3];
        assertEquals(Boolean.TRUE, Phone.call(Phone.type("GameSave"), "loadGame"));
        assertArrayEquals("saved", new short[]{1, 0, 0}, ((short[][]) Phone.get("LevelData", "levelStats"))[1]);
        Phone.press(-5);
        Phone.await(4);
        assertEquals(2, Phone.num(Phone.type("GameEngine"), "levelIndex"));
        Phone.quitToMenu();
    }

    @Test
    public void lastChapterPicksTheEndingByAllTotals() throws Exception {
        Phone.start();
        Phone.load(5);
        short[][] bests = (short[][]) Phone.get("LevelData", "levelStats");
        short[][] totals = (short[][]) Phone.get("LevelData", "solution");
        for (int chapter = 0; chapter < 5; chapter++) {
            // Cloned so that writes to bests leave solution alone; the drops at 196 and 150 then
            // take chapter 5's own two items.
            bests[chapter] = totals[chapter].clone();
        }
        Phone.teleport(196, 189);
        Phone.teleport(150, 100);
        Object boss = Phone.entity("enemies", 1);
        Phone.set(boss, "health", 0);
        Phone.set(boss, "state", 22);
        Phone.await(20);
        assertEquals("the boss's dialog", 5, Phone.num(Phone.player(), "dialogIndex"));
        Phone.confirmUntil(23);
        assertEquals("every total met: the first ending", 0, Phone.num(Phone.player(), "labelIndex"));
        Phone.confirmUntil(1);
    }
}
