/*
 * Drives the spell scroll by key presses: a spell code typed on the grid selects the matching
 * spell, and the book pages through the codes. chant opens the scroll with key 55, confirms with
 * -5, waits for state 15 and types each digit. chantAndBook first checks that no chant opens
 * before any spell is known, then learns one spell and tries right, wrong and book codes.
 */
import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Test;

/** Job 12: the spell scroll: chanting a code on the grid, and the spell book. */
public class ScrollTest {
    private static void chant(String code) throws Exception {
        Phone.press(55);
        Phone.await(14);
        Phone.press(-5);
        Phone.await(15);
        for (char digit : code.toCharArray()) {
            // Each char widens to its character code, 48 to 57, which are MIDP's KEY_NUM0 to
            // KEY_NUM9.
            Phone.press(digit);
        }
    }

    @Test
    public void chantAndBook() throws Exception {
        Phone.start();
        Phone.load(0);
        Object player = Phone.player();
        Class<?> canvas = Phone.type("GameCanvas");
        Phone.press(55);
        Phone.await(14);
        Phone.press(-5);
        // Gives the game time to react, so the assertion below sees that the screen stayed at 14.
        Thread.sleep(200);
        assertEquals("no spell to chant yet", 14, Phone.screen());
        Phone.press(-7);
        Phone.await(4);

        Phone.teleport(100, 189);
        Phone.until(canvas, "spellCount", 1);
        chant("15");
        // "15" is a prefix of spell 0's full code "153585", so the screen stays on 15 until the
        // rest is typed.
        assertEquals("a prefix waits for more", 15, Phone.screen());
        for (char digit : "3585".toCharArray()) {
            Phone.press(digit);
        }
        Phone.await(21);
        assertEquals(0, Phone.num(canvas, "selectedSpell"));
        assertEquals("the right-code message", 0, Phone.num(player, "nameIndex"));
        Phone.press(-5);
        Phone.until(player, "state", 13);
        Vector<?> effects = (Vector<?>) Phone.get("GameEngine", "effects");
        long end = System.currentTimeMillis() + 5000;
        // Polls every 10 ms, for at most 5 seconds, until the spell's effect is added.
        while (effects.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertEquals("the spell's icon rises", 1, effects.size());
        Phone.await(4);

        chant("9");
        Phone.await(21);
        assertEquals("the wrong-code message", 1, Phone.num(player, "nameIndex"));
        Phone.press(-5);
        Phone.until(player, "state", 37);
        Phone.await(4);

        Phone.press(55);
        Phone.await(14);
        Phone.press(-2);
        Phone.press(-5);
        Phone.await(16);
        // Eight presses are more than the pages, and the cursor ends at 6, so paging stops at the
        // last page.
        for (int i = 0; i < 8; i++) {
            Phone.press(-2);
        }
        assertEquals("the book's last page", 6, Phone.num(Phone.get("Midlet", "canvas"), "cursor"));
        Phone.press(-7);
        Phone.await(14);
        Phone.press(-7);
        Phone.await(4);

        // With all seven spells known, each code from spellCodes must select the spell at the same
        // index.
        Phone.set(canvas, "spellCount", 7);
        String[] book = (String[]) Phone.get("GameCanvas", "spellCodes");
        for (int spell = 0; spell < 7; spell++) {
            chant(book[spell]);
            Phone.await(21);
            assertEquals("the book's code casts the spell beside it", spell, Phone.num(canvas, "selectedSpell"));
            Phone.press(-5);
            Phone.await(4);
        }
    }
}
