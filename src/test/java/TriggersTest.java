/*
 * Teleports the player onto trigger points and checks what each one sets. In chapter 0 these are a
 * text line at x 560, the save flag at x 588 and checkpoint 0 at x 464. In chapters 2 and 4 the
 * spell zone turns on at x 120.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 15: story texts, the save point, the checkpoint and the zones of chapters 2 and 4. */
public class TriggersTest {
    @Test
    public void storyTextsSavePointAndCheckpoint() throws Exception {
        Phone.start();
        Phone.load(0);
        Object player = Phone.player();
        Class<?> engine = Phone.type("GameEngine");
        Phone.teleport(560, 189);
        Phone.await(19);
        assertEquals("the spell line's index", 1, Phone.num(player, "lineIndex"));
        Phone.confirmUntil(4);
        assertEquals(60, Phone.num(player, "health"));

        // hasSave is 0 before the save point is reached, so the 1 below comes from reaching it.
        assertEquals(0, Phone.num(Phone.type("GameSave"), "hasSave"));
        Phone.teleport(588, 189);
        Phone.await(7);
        assertEquals("the save point saves", 1, Phone.num(Phone.type("GameSave"), "hasSave"));
        Phone.confirmUntil(4);
        Phone.until(player, "state", 0);

        Phone.teleport(464, 189);
        Phone.until(engine, "checkpointReached", 1);
        assertEquals(0, Phone.num(Phone.get("Midlet", "canvas", "session"), "checkpointIndex"));
        Phone.quitToMenu();
    }

    @Test
    public void zonesOfChaptersTwoAndFour() throws Exception {
        Phone.start();
        for (int chapter : new int[]{2, 4}) {
            Phone.load(chapter);
            Object session = Phone.get("Midlet", "canvas", "session");
            Phone.teleport(120, 189);
            // chapter / 2 gives zone 1 in chapter 2 and zone 2 in chapter 4.
            Phone.until(session, "spellZone", chapter / 2);
            // x 48 lies outside the zone, which clears it to 0.
            Phone.teleport(48, 189);
            Phone.until(session, "spellZone", 0);
            Phone.quitToMenu();
        }
    }
}
