/*
 * Drops the player onto each of chapter 0's five items and checks the matching counter; cells are
 * 24 pixels wide, so x 100, 196, 150 and 292 hit columns 4, 8, 6 and 12, which hold types 17, 18,
 * 19 and 11.
 */
import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Test;

/** Job 13: items and spell scrolls are collected and counted on touch. */
public class PickupTest {
    @Test
    public void touchedItemsAreCounted() throws Exception {
        Phone.start();
        Phone.load(0);
        Class<?> engine = Phone.type("GameEngine");
        Vector<?> items = (Vector<?>) Phone.get("GameEngine", "items");
        assertEquals(5, items.size());
        Phone.teleport(100, 189);
        Phone.until(Phone.type("GameCanvas"), "spellCount", 1);
        Phone.teleport(196, 189);
        Phone.until(engine, "pickupHealth", 1);
        Phone.teleport(150, 100);
        Phone.until(engine, "pickupAmmo", 1);
        Phone.teleport(292, 189);
        Phone.until(engine, "pickupBonus", 1);
        assertEquals("collected items are gone", 1, items.size());
        Phone.quitToMenu();

        Phone.load(1);
        Phone.teleport(292, 189);
        Thread.sleep(300);
        // Chapter 1's column 12 holds type 26, which touching leaves in place.
        assertEquals("type 26 is scenery and stays", 5, items.size());
    }
}
