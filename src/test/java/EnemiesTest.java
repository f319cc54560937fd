/*
 * Sets chapter 1 and chapter 5 enemies against the player and checks their patrol, shots, strikes
 * and defeat, plus a chapter loaded with no enemy rows. beat plays each fight through real key
 * events, so the outcome depends on the player's reach and the enemy's health.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

/** Job 10: enemies move, shoot or strike by their team's rules, hurt the player and can be beaten. */
public class EnemiesTest {
    /** Walks within reach and casts the ice arrow until the enemy is gone, as a player would. */
    private static void beat(Object enemy) throws Exception {
        Phone.set(Phone.type("GameCanvas"), "selectedSpell", 0);
        Object canvas = Phone.get("Midlet", "canvas");
        long end = System.currentTimeMillis() + 15000;
        // Stops once the enemy reaches state 23, play leaves state 4, or 15 seconds pass; on a
        // timeout, the callers' asserts fail.
        while (Phone.num(enemy, "state") != 23 && Phone.screen() == 4 && System.currentTimeMillis() < end) {
            int gap = Phone.num(enemy, "x") - Phone.num(Phone.player(), "x");
            if (Math.abs(gap) > 80) {
                // -4 walks right when the enemy lies to the right (gap > 0) and -3 walks left;
                // beyond 80 pixels the player walks, within them it casts with key 53.
                int key = gap > 0 ? -4 : -3;
                Phone.call(canvas, "keyPressed", key);
                Thread.sleep(90);
                Phone.call(canvas, "keyReleased", key);
            } else {
                Phone.press(53);
            }
            Thread.sleep(60);
        }
    }

    @Test
    public void patrollerStrikesAndIsBeaten() throws Exception {
        Phone.start();
        Phone.load(1);
        Object player = Phone.player();
        Object team4 = Phone.entity("enemies", 1);
        assertEquals(4, Phone.num(team4, "team"));
        int start = Phone.num(team4, "x");
        // Team 4 starts at column 15 (x 360), so landing at 400 puts the player within its strike,
        // which the test waits to see take health to 50.
        Phone.teleport(400, 189);
        Phone.until(player, "health", 50);
        assertTrue("the patrol moved it", Phone.num(team4, "x") != start);
        beat(team4);
        assertEquals(23, Phone.num(team4, "state"));
        Phone.quitToMenu();
    }

    @Test
    public void watcherDropsShots() throws Exception {
        Phone.start();
        Phone.load(1);
        Object team3 = Phone.entity("enemies", 0);
        assertEquals(3, Phone.num(team3, "team"));
        // Team 3 stands at column 13 (x 312), so 330 lands beside it.
        Phone.teleport(330, 189);
        Vector<?> shots = (Vector<?>) Phone.get("GameEngine", "playerBullets");
        long end = System.currentTimeMillis() + 5000;
        while (shots.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertEquals("two drops beside it", 2, shots.size());
        assertEquals(23, ((int[]) shots.elementAt(0))[2]);
        Phone.quitToMenu();
    }

    @Test
    public void chapterWithoutEnemyRowsPlays() throws Exception {
        Phone.start();
        ((short[][][]) Phone.get("LevelData", "enemyRows"))[0] = null;
        Phone.load(0);
        Phone.teleport(196, 189);
        Phone.until(Phone.type("GameEngine"), "pickupHealth", 1);
        Phone.quitToMenu();
    }

    @Test
    public void bossStrikesAndFalls() throws Exception {
        Phone.start();
        Phone.load(5);
        Object player = Phone.player();
        Object boss = Phone.entity("enemies", 1);
        assertEquals(7, Phone.num(boss, "team"));
        Phone.teleport(500, 189);
        Phone.until(player, "health", 50);
        beat(boss);
        Phone.await(20);
        assertEquals("the boss's dialog", 5, Phone.num(player, "dialogIndex"));
    }
}
