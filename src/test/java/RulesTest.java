/*
 * Exercises GameSave's box overlap test, the map's per-pixel tile probes, the fallback in
 * GameSave.getFrameData, and saveGame with loadGame, each through Phone's reflective calls. The
 * probes helper packs five probe results into one string, so a single assertion covers one kind of
 * tile.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The rules the jobs rest on: collision boxes, tile probes, frame data and the progress store. */
public class RulesTest {
    /**
     * Copies the eight ints into an Object array, one element per argument, for Phone.call.
     */
    private static boolean overlap(int... box) throws Exception {
        Object[] args = new Object[8];
        for (int i = 0; i < 8; i++) {
            args[i] = box[i];
        }
        return (Boolean) Phone.call(Phone.type("GameSave"), "rectsOverlap", args);
    }

    @Test
    public void boxesOverlapAtTouchingEdges() throws Exception {
        Phone.start();
        // Box two starts at x 10, where box one of width 10 ends, so touching edges count as
        // overlap; one pixel further, at x 11, they do not.
        assertEquals(true, overlap(0, 10, 10, 10, 10, 10, 10, 10));
        assertEquals(false, overlap(0, 10, 10, 10, 11, 10, 10, 10));
        // With y as the bottom edge, box one spans 0 to 10 and box two at y 20 spans 10 to 20, so
        // they touch; at y 21 they are a pixel apart.
        assertEquals("y is the bottom edge", true, overlap(0, 10, 10, 10, 0, 20, 10, 10));
        assertEquals(false, overlap(0, 10, 10, 10, 0, 21, 10, 10));
    }

    /**
     * Appends '1' or '0' per probe in the fixed order below, so "01110" means free, standable and
     * special but neither blocked nor solid.
     */
    private static String probes(Object map, int x, int y) throws Exception {
        String result = "";
        for (String probe : new String[]{"isBlockedAt", "isFreeAt", "canStandAt", "isSpecialAt", "isSolidAt"}) {
            result += (Boolean) Phone.call(map, probe, x, y) ? "1" : "0";
        }
        return result;
    }

    @Test
    public void tileProbesFollowTheTileFlags() throws Exception {
        Phone.start();
        Phone.load(0);
        Object map = Phone.get("GameEngine", "camera");
        assertEquals("floor", "00001", probes(map, 12, 200));
        assertEquals("ledge", "01100", probes(map, 130, 150));
        assertEquals("ladder", "01110", probes(map, 490, 100));
        assertEquals("empty", "11100", probes(map, 12, 12));
        // An x of -30 and an x of 800 both give tile -1.
        assertEquals(-1, ((Number) Phone.call(map, "tileAt", -30, 5)).intValue());
        assertEquals(-1, ((Number) Phone.call(map, "tileAt", 800, 5)).intValue());
        Phone.quitToMenu();
    }

    @Test
    public void frameDataFallsBackToFrameZero() throws Exception {
        Phone.start();
        Phone.await(1);
        Class<?> save = Phone.type("GameSave");
        short[] first = (short[]) Phone.call(save, "getFrameData", 0, 4, 0);
        assertArrayEquals(new short[]{-8, -24, 16, 24, 8}, first);
        // A step of 99 and a frame of 5 both fall back to the same data as frame 0.
        assertArrayEquals("a step past the sequence", first, (short[]) Phone.call(save, "getFrameData", 0, 4, 99));
        assertArrayEquals("a frame past the boxes", first, (short[]) Phone.call(save, "getFrameData", 0, 4, 5));
    }

    @Test
    public void progressStoreKeepsTheFurthestChapter() throws Exception {
        Phone.start();
        Class<?> save = Phone.type("GameSave");
        Class<?> engine = Phone.type("GameEngine");
        // loadGame reports false while nothing has been saved.
        assertEquals("no store yet", Boolean.FALSE, Phone.call(save, "loadGame"));
        short[][] bests = (short[][]) Phone.get("LevelData", "levelStats");
        Phone.set(engine, "levelIndex", 3);
        bests[2] = new short[]{1, 2, 3};
        Phone.call(save, "saveGame");
        Phone.set(engine, "levelIndex", 1);
        // The assertions after loadGame show that this save from chapter 1 leaves chapter 3's
        // record and its {1, 2, 3} in place.
        bests[2] = new short[]{7, 7, 7};
        Phone.call(save, "saveGame");
        // Clearing the row first means the {1, 2, 3} seen after loadGame can only come from the
        // store.
        bests[2] = new short[3];
        assertEquals(Boolean.TRUE, Phone.call(save, "loadGame"));
        assertEquals("a lower chapter leaves the record", 3, Phone.num(engine, "levelIndex"));
        assertArrayEquals(new short[]{1, 2, 3}, ((short[][]) Phone.get("LevelData", "levelStats"))[2]);
        Phone.set(engine, "levelIndex", 0);
    }
}
