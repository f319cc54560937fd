/*
 * Casts spells by setting GameCanvas.selectedSpell and pressing 53, MIDP's KEY_NUM5, then waits
 * for the player state each spell leads to. cast always waits for state 0 first, so one cast does
 * not run into the previous one. shotAt fires a projectile at the player to test stone skin.
 * zoneSpell checks that spells 3 and 5 do nothing away from x 120, where TriggersTest shows the
 * spell zone turning on.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 11: select or 5 casts the selected spell, each by the player's states. */
public class SpellTest {
    private static void select(int spell) throws Exception {
        Phone.set(Phone.type("GameCanvas"), "selectedSpell", spell);
    }

    private static void cast(Object player, int state) throws Exception {
        Phone.until(player, "state", 0);
        // Keeps pressing key 53 until the player reaches the spell's state.
        Phone.pressUntil(53, player, "state", state);
    }

    private static void shotAt(Object player) throws Exception {
        Object session = Phone.get("Midlet", "canvas", "session");
        // Spawns a projectile 4 pixels right of the player's x, at y 160, into
        // GameEngine.playerBullets.
        Phone.call(session, "addProjectile", Phone.num(player, "x") + 4, 160, 23, true, 0, 0, 5, 5, 0, 0, 0,
                Phone.get("GameEngine", "playerBullets"));
    }

    @Test
    public void spellsOfEveryChapter() throws Exception {
        Phone.start();
        Phone.load(0);
        Object player = Phone.player();
        select(0);
        cast(player, 5);
        select(1);
        cast(player, 17);
        select(4);
        int x = Phone.num(player, "x");
        cast(player, 18);
        Phone.until(player, "state", 0);
        // The cast must end at least 90 pixels right of where it began.
        assertTrue("the teleport dash carries the player", Phone.num(player, "x") >= x + 90);

        select(2);
        cast(player, 14);
        Phone.until(player, "state", 15);
        shotAt(player);
        Thread.sleep(300);
        assertEquals("stone skin takes no harm", 60, Phone.num(player, "health"));
        Phone.press(53);
        Phone.until(player, "state", 0);
        shotAt(player);
        // After stone skin ends, the same shot costs 10 health, taking it from 60 down to 50.
        Phone.until(player, "health", 50);

        select(6);
        cast(player, 20);
        Phone.until(player, "state", 0);
        Phone.press(53);
        Thread.sleep(300);
        assertEquals("the ball is cast once a chapter", 0, Phone.num(player, "state"));
        Phone.quitToMenu();
    }

    @Test
    public void fireDashFellsAWatcher() throws Exception {
        Phone.start();
        Phone.load(1);
        Object player = Phone.player();
        Object team3 = Phone.entity("enemies", 0);
        Phone.teleport(290, 189);
        select(1);
        cast(player, 17);
        Phone.until(team3, "state", 23);
        Phone.quitToMenu();
    }

    private static void zoneSpell(int chapter, int spell, int state) throws Exception {
        Phone.load(chapter);
        Object player = Phone.player();
        select(spell);
        Phone.press(53);
        Thread.sleep(300);
        assertEquals("no effect outside the zone", 0, Phone.num(player, "state"));
        Phone.teleport(120, 189);
        cast(player, state);
        Phone.quitToMenu();
    }

    @Test
    public void flightAndPuppetOnlyInTheirZones() throws Exception {
        Phone.start();
        zoneSpell(2, 3, 6);
        // Chapter 2 pairs spell 3 with state 6, and chapter 4 pairs spell 5 with state 11.
        zoneSpell(4, 5, 11);
    }
}
