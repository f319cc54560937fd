import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * GameEngine - Core game loop and rendering controller.
 */
public class GameEngine {

    // Camera for scrolling the level view
    public static MapView camera;

    // Player instance
    public static Player2 player;

    public static byte levelIndex = 0;  // Current level index

    // Enemy management arrays
    public Character[] enemies;        // Array of enemy NPCs
    public AnimatedSprite[] hazards; // Array of animated stage objects
    
    // Level data rows, held only while the objects are created
    public short[][] heldEnemyData;
    public short[][] heldHazardData;
    
    // Random number generator for enemy behavior
    public static Random random = new Random();
    
    public GameCanvas canvas;
    
    // Item pickups placed in the level
    public static Vector items = new Vector(5);
    
    // Animation counters for item sprites
    public static byte itemFrameTimer;       // Counter for item 11 blink animation
    public static byte fireworkTimer;        // Counter for item 12 blink animation
    public static byte diamondTimer;         // Counter for item 19 frame rotation
    
    // Effect sprites list
    public static Vector effects = new Vector(20);
    
    // Frame counter of the rising effect animation
    public static byte explosionSequence;
    
    public int time = 0;
    
    // Level flags
    public byte checkpointIndex = 0;           // Spawn the player returns to after losing a life
    public static boolean checkpointReached = false;     // Has a checkpoint been reached?
    public static boolean ballSpellUsed = false;
    
    // Set by stage triggers on levels 2 and 4, cleared when the player leaves them
    public byte spellZone = 0;
    
    // Pickup counters shown in the HUD
    public static byte pickupHealth = 0;               // Health pickup count
    public static byte pickupAmmo = 0;                // Ammo pickup count
    public static byte pickupBonus = 0;                // Bonus pickup count
    
    // Enemy bullets queue
    public static Vector enemyBullets = new Vector(20);
    
    // Player bullets queue
    public static Vector playerBullets = new Vector(20);
    
    // Trigger zones for special events
    public static Vector triggers = new Vector(5);
    
    // Y position the player is held at when grabbing or standing on an object
    public short landingY;
    
    // Platform detection flag
    public static boolean onPlatform = false;
    
    /**
     * The pickup counters are static and outlive the engine, so each new engine resets them here.
     */
    public GameEngine() {
        // Pickup counters
        pickupHealth = 0;
        pickupAmmo = 0;
        pickupBonus = 0;
        
        canvas = new GameCanvas();
        // The 176x208 view size also appears as literals in the on-screen checks, the bullet
        // culling and the HUD bottom row (208 - 10). These must change together.
        camera = new MapView(176, 208);
        player = new Player2(this, false, -1);
    }
    
    public void keyReleased(int key) {
        player.onKeyRelease(key);
    }
    
    public void keyPressed(int key) {
        player.onKeyPress(key);
    }

    public void update() {
        // The player moves first so the camera follows this frame's position. Collisions run after
        // enemies and hazards move, and bullets move last, so a bullet's new position is
        // hit-tested on the next frame.
        player.update();

        // Update camera to follow player
        camera.updateCamera(GameEngine.player.x, GameEngine.player.y, 
                player.facingLeft, 
                GameEngine.player.state);

        // Update all enemy entities
        updateEntities();
        
        // Update all hazard objects
        updateHazards();
        
        // Check all entity-entity interactions
        updateObjects();
        
        // Move enemy and player projectiles
        updateBullets(enemyBullets);
        updateBullets(playerBullets);
    }
    
    /**
     * The translate comes first so everything below draws in world coordinates. The HUD adds
     * cameraX and cameraY back to stay fixed on screen.
     */
    public void paint(Graphics graphics) {
        // Translate graphics to camera position
        graphics.translate(-camera.cameraX, -camera.cameraY);
        
        // Draw background
        camera.render(graphics);
        
        // Draw player sprite
        player.draw();
        
        // Draw HUD elements
        paintHud(graphics, camera.cameraX, camera.cameraY);
        
        // Draw effects
        paintEffects(graphics);
        
        // Draw enemy entity sprites at entity world positions.
        paintEntities(graphics);
        
        // Draw item pickups
        paintItems(graphics);
        
        // Draw hazard object sprites at hazard world positions.
        paintHazards(graphics);
        
        // Draw enemy and player projectiles
        paintProjectiles();
    }
    
    private void paintProjectiles() {
        byte playerCount = (byte) playerBullets.size();
        byte enemyCount = (byte) enemyBullets.size();
        
        // Draw player bullets
        for (int i = playerCount - 1; i >= 0; i--) {
            int[] bullet = (int[]) playerBullets.elementAt(i);
            
            // Draw based on projectile behavior
            switch (bullet[9]) {
                case 0:
                    // bullet[3] == 1 means addProjectile got direction false. Behaviors 1 and 2
                    // are always drawn flipped.
                    GameSave.addSpriteFrames(bullet[2], bullet[8], bullet[0], bullet[1], (byte) 0, 
                                          bullet[3] == 1, LevelData.layers[4]);
                    break;
                case 1:
                case 2:
                    GameSave.addSpriteFrames(bullet[2], bullet[8], bullet[0], bullet[1], (byte) 0, 
                                          true, LevelData.layers[4]);
                    break;
            }
        }
        
        // Enemy bullets have no sprite to draw
        for (int i = enemyCount - 1; i >= 0; i--) {
            int[] bullet = (int[]) enemyBullets.elementAt(i);
            
            switch (bullet[9]) {
                default:
                    break;
            }
        }
    }
    
    private void paintEntities(Graphics graphics) {
        if (enemies != null) {
            // Draw visible enemy entities.
            for (int i = 0; i < enemies.length; i++) {
                // A 24-pixel margin keeps enemies drawn while they are partly off screen.
                if (enemies[i].x > camera.cameraX - 24 && 
                    enemies[i].x < camera.cameraX + camera.screenWidth + 24
                    && enemies[i].y < camera.cameraY + camera.screenHeight + 24
                    && enemies[i].y > camera.cameraY - 24
                   ) {

                    enemies[i].draw();
                }
            }
        }
    }
    
    private void paintHazards(Graphics graphics) {
        if (hazards != null) {
            // Draw visible stage hazard objects.
            for (int i = 0; i < hazards.length; i++) {
                if (hazards[i].pixelX > camera.cameraX - 24) {
                    if (hazards[i].pixelX < camera.cameraX + camera.screenWidth + 24) {
                        // Hazards get an extra 94 pixels vertically, the same band scanHazards
                        // uses.
                        if (hazards[i].pixelY < camera.cameraY + camera.screenHeight + 24
                         + 94) {
                        if (hazards[i].pixelY > camera.cameraY - 24
                         - 94) {
                            hazards[i].paint();
                        }
                        }
                    }
                }
            }
        }
    }
    
    private void paintItems(Graphics graphics) {
        for (int i = items.size() - 1; i >= 0; i--) {
            // Items get 48 pixels beyond the 24-pixel margin horizontally, but only the 24-pixel
            // margin vertically.
            short[] item = (short[]) items.elementAt(i);
            
            // Only add sprite if near the screen
            if (item[2] >= (camera.cameraX - 24 - 48)
                && item[2] <= camera.cameraX + camera.screenWidth + 24 + 48
                         && item[3] >= camera.cameraY - 24
                         && item[3] <= camera.cameraY + camera.screenHeight + 24) {
                // Draw based on item type
                switch (item[0]) {
                    case 11:
                        // The timer is shared by all visible type 11 items. With several on
                        // screen, the blink frame lands on whichever item brings the count to 10.
                        itemFrameTimer++;
                        if (itemFrameTimer == 10) {
                            GameSave.addSpriteFrames(11, 1, item[2], item[3], (byte) 0, false, LevelData.layers[2]);
                            itemFrameTimer = 0;
                        } else {
                            GameSave.addSpriteFrames(11, 0, item[2], item[3], (byte) 0, false, LevelData.layers[2]);
                        }
                        break;
                    case 12:
                        // Same shared-counter blink as type 11, but on its own timer.
                        fireworkTimer++;
                        if (fireworkTimer == 10) {
                            GameSave.addSpriteFrames(12, 1, item[2], item[3], (byte) 0, false, LevelData.layers[2]);
                            fireworkTimer = 0;
                        } else {
                            GameSave.addSpriteFrames(12, 0, item[2], item[3], (byte) 0, false, LevelData.layers[2]);
                        }
                        break;
                    case 13:
                        GameSave.addSpriteFrames(13, 0, item[2], item[3], (byte) 0, false, LevelData.layers[2]);
                        break;
                    case 14:
                        GameSave.addSpriteFrames(14, 0, item[2], item[3], (byte) 0, false, LevelData.layers[2]);
                        break;
                    case 17:
                        GameSave.addSpriteFrames(17, 0, item[2], item[3], (byte) 0, false, LevelData.layers[2]);
                        break;
                    case 18:
                        GameSave.addSpriteFrames(18, 0, item[2], item[3], (byte) 0, false, LevelData.layers[2]);
                        break;
                    case 19:
                        // The increment comes before the wrap, so the frames run 1, 2, 0, 1 and so
                        // on. One shared timer drives every on-screen type 19 item.
                        diamondTimer++;
                        if (diamondTimer == 3) {
                            diamondTimer = 0;
                        }
                        GameSave.addSpriteFrames(19, 0, item[2], item[3], diamondTimer, false, LevelData.layers[2]);
                        break;
                    case 26:
                        GameSave.addSpriteFrames(26, 0, item[2], item[3], (byte) 0, false, LevelData.layers[2]);
                        break;
                    case 27:
                        GameSave.addSpriteFrames(27, 0, item[2], item[3], (byte) 0, false, LevelData.layers[2]);
                        break;
                    case 28:
                        GameSave.addSpriteFrames(28, 0, item[2], item[3], (byte) 0, false, LevelData.layers[2]);
                        break;
                    case 29: // Drawn 24 pixels lower
                        GameSave.addSpriteFrames(29, 0, item[2], item[3] + 24, (byte) 0, false, LevelData.layers[2]);
                        break;
                    case 30:
                        GameSave.addSpriteFrames(30, 0, item[2], item[3], (byte) 0, false, LevelData.layers[2]);
                        break;
                }
            }
        }
    }
    
    private void paintEffects(Graphics graphics) {
        for (int i = effects.size() - 1; i >= 0; i--) {
            int[] effect = (int[]) effects.elementAt(i);
            
            switch (effect[3]) {
                case 1: // 10-frame animation moving upward
                    // explosionSequence is shared by all effects and advances once per drawn type
                    // 1 effect, so with two active it climbs by two per frame. Whichever effect
                    // brings it to 10 is removed and the count restarts. The sprite rises one
                    // pixel per step, 0 to 9 pixels above effect[1].
                    GameSave.addSpriteFrames(32, GameCanvas.selectedSpell,
                                          effect[0], effect[1] - explosionSequence, 
                                          (byte) 0, false, LevelData.layers[3]);
                    explosionSequence++;
                    
                    // Remove after 10 frames
                    if (explosionSequence == 10) {
                        explosionSequence = 0;
                        effects.removeElementAt(i);
                    }
                    break;
            }
        }
    }
    
    private void paintHud(Graphics graphics, int cameraX, int cameraY) {
        // Bottom row: lives and health
        GameSave.addSpriteFrames(34, 0, cameraX + 10, cameraY + 208 - 10, (byte) 0, false, LevelData.layers[7]);
        GameSave.addSpriteFrames(33, 4, cameraX + 30, cameraY + 208 - 10, (byte) 0, false, LevelData.layers[7]);
        paintNumber(graphics, player.lives, cameraX + 40, cameraY + 193);
        GameSave.addSpriteFrames(16, 0, cameraX + 60, cameraY + 208 - 10, (byte) 0, false, LevelData.layers[7]);
        paintNumber(graphics, player.health, cameraX + 75, cameraY + 193);
        
        // Draw health pickup count
        GameSave.addSpriteFrames(33, 0, cameraX + 12, cameraY + 25, (byte) 0, false, LevelData.layers[7]);
        paintNumber(graphics, pickupHealth, cameraX + 25, cameraY + 18);
        
        // Draw ammo pickup count
        GameSave.addSpriteFrames(33, 1, cameraX + 12 + 60, cameraY + 25, (byte) 0, false, LevelData.layers[7]);
        paintNumber(graphics, pickupAmmo, cameraX + 25 + 60, cameraY + 18);
        
        // Draw bonus pickup count
        GameSave.addSpriteFrames(33, 2, cameraX + 12 + 120, cameraY + 25, (byte) 0, false, LevelData.layers[7]);
        paintNumber(graphics, pickupBonus, cameraX + 25 + 120, cameraY + 18);
        
        // Draw HUD quantities for the current level.
        for (int i = 0; i < 3; i++) {
            // Three icon and number pairs are drawn 60 pixels apart, at x offsets 40, 100 and 160.
            // solution needs three entries for every level index used.
            GameSave.addSpriteFrames(33, 3, cameraX + 40 + 60 * i, 
                                  cameraY + 25, (byte) 0, false, LevelData.layers[7]);
            paintNumber(graphics, LevelData.solution[levelIndex][i], 
                              cameraX + 47 + 60 * i, cameraY + 18);
        }
    }
    
    /**
     * Draw a number using number sprite glyphs.
     */
    private final void paintNumber(Graphics g, int value, int x, int y) {
        // Anything at or below zero is drawn as a single 0, so a minus sign never reaches the
        // glyph lookup and negative health shows as 0.
        if (value <= 0) {
            value = 0;
        }
        
        // Convert to string and draw each digit glyph.
        String str = new Integer(value).toString();
        // The glyph frame is the character code minus 48, the code of '0', so '7' selects frame 7.
        // Digit i is drawn 8 pixels right of x, so 125 at x = 40 puts its digits at 40, 48 and 56.
        for (int i = str.length() - 1; i >= 0; i--) {
            GameSave.addSpriteFrames(35, 0, x + i * 8, y, 
                                  (byte) (str.charAt(i) - 48), false, LevelData.layers[7]);
        }
    }
    
    /**
     * Clear all sprite collections - called between levels.
     */
    public final void clearAll() {
        // loadLevel appends items and triggers without clearing them. This must run before the
        // next level loads, or the previous level's pickups and triggers remain.
        enemyBullets.removeAllElements();
        playerBullets.removeAllElements();
        effects.removeAllElements();
        items.removeAllElements();
        triggers.removeAllElements();
        enemies = null;
    }
    
    /**
     * Run all collision checks between the player, enemies, items, projectiles and triggers.
     */
    public void updateObjects() {
        if (enemies != null) {
            for (int i = 0; i < enemies.length; i++) { player.checkHit(player, enemies[i]); }
        }
        scanHazards();
        checkItems();
        checkEnemyShots();
        checkProjectiles();
        processTriggers();
    }

    private final void processTriggers() {

        // Skip if player is dead
        if (player.state == 22) {
            return;
        }
        
        // The loop runs backward so removeElementAt(i) only shifts triggers already visited. Every
        // overlap path returns, so at most one trigger acts per frame.
        for (int i = triggers.size() - 1; i >= 0; i--) {
            short[] trigger = (short[]) triggers.elementAt(i);
            
            // Only check triggers on screen
            if (trigger[2] >= camera.cameraX
                 && trigger[2] <= camera.cameraX + 176
                         && trigger[3] >= camera.cameraY
                         && trigger[3] <= camera.cameraY + 208) {
                // Rectangle overlap test against the player
                if (GameSave.rectsOverlap(
                        player.x + player.boxOffsets[2],
                        player.y - player.boxHeight,
                        player.boxWidth,
                        player.boxHeight,
                        trigger[2],
                        trigger[3] - trigger[5],
                        trigger[4],
                        trigger[5])) {

                    // Every overlap stores the trigger type in triggerType before the switch,
                    // including type 4 and unknown types.
                    player.triggerType =
                                (byte) trigger[0];

                    switch (trigger[0]) {
                        // Types 0, 3 and 5 copy trigger[1] into a player field, set audio state 18
                        // and consume the trigger.
                        case 0:
                        {
                            player.lineIndex = (byte) trigger[1];
                            canvas.setState((byte) 18);
                            triggers.removeElementAt(i);
                            return;
                        }
                        case 2: // Checkpoint - remember its spawn
                            checkpointReached = true;
                            checkpointIndex = (byte) trigger[1];
                            triggers.removeElementAt(i);
                            return;
                        case 3:
                        {
                            // A data value of 0 also calls saveRank(false) before textIndex is set
                            // to 0.
                            if (trigger[1] == 0) {
                                GameSave.saveRank(false);
                            }
                            
                            player.textIndex = (byte) trigger[1];
                            canvas.setState(
                                  (byte) 18);
                            triggers.removeElementAt(i);
                            return;
                        }
                        case 4:
                        {
                            // spellZone only changes on levels 2 and 4. The trigger is never
                            // removed, so it fires again each frame the player overlaps it.
                            if (levelIndex == 2) {
                                spellZone = 1;
                                return;
                            }
                            if (levelIndex == 4) {
                                spellZone = 2;
                            }
                            return;
                        }
                        case 5:
                        {
                            player.dialogIndex =
                                    (byte) trigger[1];
                            canvas.setState((byte) 18);
                            triggers.removeElementAt(i);
                            return;
                        }
                        default:
                            return;
                    }
                }
                // This is reached when a trigger is on screen but does not overlap the player, so
                // any such trigger clears spellZone. A type 4 trigger returns without being
                // removed, which sets the state again every frame the player stays inside it.
                spellZone = 0;
            }
        }
    }
    
    private final void scanHazards() {
        // Skip if no hazards loaded
        if (hazards == null) {
            return;
        }
        
        // Loop all hazard objects backward
        for (int i = hazards.length - 1; i >= 0; i--) {
            // Only check objects on screen (with vertical margin)
            if (hazards[i].pixelX > camera.cameraX
                         && hazards[i].pixelX < camera.cameraX + camera.screenWidth
                         && hazards[i].pixelY
                         < camera.cameraY + camera.screenHeight + 94) {
                if (hazards[i].pixelY > camera.cameraY - 94) {
                    byte team = hazards[i].team;
                }
            }
        }
    }
    
    private final void checkItems() {
        // Loop item pickups backward.
        for (int i = items.size() - 1; i >= 0; i--) {
            short[] item = (short[]) items.elementAt(i);
            
            // Only check items on screen
            if (item[2] >= camera.cameraX
                         && item[2] <= camera.cameraX + 176
                         && item[3] >= camera.cameraY
                         && item[3] <= camera.cameraY + 208) {
                // Check collision with player
                if (GameSave.rectsOverlap(player.x, player.y - player.boxHeight, player.boxWidth, player.boxHeight, 
                       item[2], item[3] - item[5], item[4], item[5])) {
                    
                    // Handle different item types
                    switch (item[0]) {
                        // Types 11 to 14 all count as bonus pickups. Types not listed here, such
                        // as 26 to 30, stay in the list on contact.
                        case 11:
                        case 12:
                        case 13:
                        case 14:
                            pickupBonus++;
                            items.removeElementAt(i);
                            break;
                        case 17:
                            // Item 17 raises spellCount to at most 7, the same value level 5 starts
                            // with in setDifficulty.
                            GameCanvas.spellCount++;

                            // Capped at 7
                            if (GameCanvas.spellCount >= 7) {
                                GameCanvas.spellCount = 7;
                            }
                            items.removeElementAt(i);
                            break;
                        case 18:
                            pickupHealth++;
                            items.removeElementAt(i);
                            break;
                        case 19:
                            pickupAmmo++;
                            items.removeElementAt(i);
                            break;
                    }
                }
            }
        }
    }

    private final void checkEnemyShots() {
        if (enemies == null) {
            return;
        }
        for (int e = enemies.length - 1; e >= 0; e--) {
            // Enemies in state 23 are skipped. checkHazardHit and checkEnemyHit skip state 23 as
            // well.
            if (enemies[e].direction != 23) {
                // Loop enemyBullets backward for this enemy
                for (int i = enemyBullets.size() - 1; i >= 0; i--) {
                    int[] bullet = (int[]) enemyBullets.elementAt(i);
                    
                    // Only check on-screen projectiles
                    if (bullet[0] >= camera.cameraX
                                 && bullet[0] <= camera.cameraX + 176
                                 && bullet[1] >= camera.cameraY
                                 && bullet[1] <= camera.cameraY + 208) {
                        // Check collision with current enemy
                        if (GameSave.rectsOverlap(enemies[e].x, enemies[e].y - 
                                     enemies[e].boxHeight, enemies[e].boxWidth, 
                                     enemies[e].boxHeight, bullet[0], bullet[1] - bullet[7], 
                                     bullet[6], bullet[7])) {
                            
                            if (enemies[e].direction != 23) {
                                // Handle different bullet types
                                switch (bullet[9]) {
                                    case 0:
                                        // Only team 1 enemies react to behavior 0 bullets. A
                                        // collision with any other enemy still ends its bullet
                                        // scan below.
                                        if (enemies[e].team == 1) {
                                            enemies[e].hitByShot = true;
                                            // Half of the hits do damage
                                            if (Math.abs(random.nextInt()) % 100 < 50) {
                                                // On the winning roll, the hit costs 10 health and
                                                // sets state 21. Otherwise the enemy goes to state
                                                // 24.
                                                enemies[e].health -= 10;
                                                enemies[e].direction = 21;
                                                // The bullet is consumed only if it lands within 10
                                                // pixels of the enemy's horizontal centre, x +
                                                // boxWidth / 2, and never for team 3. For x
                                                // 100 and boxWidth 20, the centre is 110 and
                                                // bullet x 101 to 119 qualifies.
                                                if (Math.abs(bullet[0] -
                                                        enemies[e].x - enemies[e].boxWidth / 2) < 10) {
                                                        if (enemies[e].team !=
                                                        3) {
                                                       enemyBullets.removeElementAt(i);
                                                   }
                                               }
                                               break;
                                           } else {
                                               enemies[e].direction = 24;
                                                if (enemies[e].facingLeft && !player.facingLeft
                                                && Math.abs(bullet[0] - enemies[e].x + 5) < 10) {
                                                            enemyBullets.removeElementAt(i);
                                                }
                                                if (!enemies[e].facingLeft && player.facingLeft) {
                                                    if (Math.abs(bullet[0] - enemies[e].x - enemies[e].boxWidth - 5) < 10) {
                                                                enemyBullets.removeElementAt(i);
                                                    }
                                                }
                                       }
                                    }
                                    break;
                                }
                                // A hit ends the bullet scan for this enemy
                                if (enemies[e].health > 0) {
                                    break;
                                }
                                // Health at zero or below after a hit sets state 22.
                                enemies[e].direction = 22;
                                break;
                            }
                        }
                    }
                }
            }
        }
    }
    
    private final void checkProjectiles() {
        for (int i1 = playerBullets.size() - 1; i1 >= 0; i1--) {
            int[] bullet = (int[]) playerBullets.elementAt(i1);
            
            // Only check on-screen projectiles
            if (bullet[0] >= camera.cameraX
                         && bullet[0] <= camera.cameraX + 176
                         && bullet[1] >= camera.cameraY
                         && bullet[1] <= camera.cameraY + 208) {
                // Check against the enemy bullets
                for (int i = enemyBullets.size() - 1; i >= 0; i--) {
                    // Only one bullet-against-bullet collision is resolved per frame. The return
                    // after it skips every remaining player bullet, including the player hit
                    // check.
                    int[] enemyBullet = (int[]) enemyBullets.elementAt(i);
                    
                    if (enemyBullet[0] >= camera.cameraX
                                 && enemyBullet[0] <= camera.cameraX + 176
                                 && enemyBullet[1] >= camera.cameraY
                                 && enemyBullet[1] <= camera.cameraY + 208) {
                        // Type 0 enemy bullets are skipped
                        if (enemyBullet[9] != 0) { if (GameSave.rectsOverlap(bullet[0], bullet[1] - bullet[7], bullet[6], bullet[7], enemyBullet[0], enemyBullet[1] - enemyBullet[7], enemyBullet[6], enemyBullet[7])) {
                                    // Remove the player bullet unless it's type 6 or 7
                                    if (bullet[9] != 6) {
                                        if (bullet[9] != 7) {
                                            playerBullets
                                        .removeElementAt(i1);
                                                 }
                                             }
                                    // Remove the enemy bullet unless it's type 1 or 2
                                    if (enemyBullet[9] != 1) {
                                        if (enemyBullet[9] != 2) {
                                            enemyBullets
                                        .removeElementAt(i);
                                                 }
                                             }
                                // Exit both loops entirely after collision
                                    return;
                                 }
                                 }
                                 }
                                 }
                                 if (GameSave.rectsOverlap(player.x, player.y - player.boxHeight, player.boxWidth, player.boxHeight, bullet[0], bullet[1] - bullet[7], bullet[6], bullet[7])) {
                    // No damage in states 21, 17, 15 and 16
                    if (player.state != 21) {
                        if (player.state != 17) {
                            if (player.state != 15) {
                                if (player.state != 16) {
                                    // Handle different bullet types
                                    switch (bullet[9]) {
                                        case 0: // Take 10 health damage
                                            // setState(21, 20) puts the player in state 21, which
                                            // the guard above excludes. Further bullets deal no
                                            // damage until that state changes.
                                            player.setState(21, 20);
                                            player.health -= 10;
                                            break;
                                        case 1: // Take 10 health damage
                                            player.setState(21, 20);
                                            player.health -= 10;
                                            break;
                                        case 2: // Take 10 health damage
                                            player.setState(21, 20);
                                            player.health -= 10;
                                            break;
                                    }
                                    // Remove bullet after hit
                                    playerBullets.removeElementAt(i1);
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Load current level - handles all level initialization.
     */
    public void loadLevel() {
        // Start level music
        canvas.playMusic(levelIndex);
        
        // Load tile map
        camera.loadLevel(levelIndex);
        
        // Reset player position and state
        player.reset(levelIndex);
        
        // Force frame redraw on next paint
        MapView.requestRepaint();
        
        // Load current level enemy data into enemies[] array
        loadEnemies();
        
        // Load item pickups for this level
        loadItems();
        
        // Initialize hazard objects
        loadHazards();
        
        // Load command triggers for this level
        loadTriggers();
        
        // Set item count for this level
        setDifficulty(levelIndex);
        
        // Reset level state
        checkpointReached = false;
        ballSpellUsed = false;
    }
    
    // Load item pickups from LevelData arrays
    private void loadItems() {
        // Level rows hold type, a pass-through value, row and column in tiles. Row 2, column 5
        // becomes x 120, y 72. The +24 puts y at the bottom of the tile, which is how the hit
        // tests read it: the top is y minus height.
        for (int i = 0; i < LevelData.itemRows[levelIndex].length; i++) {
            addItem(
                (short) LevelData.itemRows[levelIndex][i][0],   // Type
                (short) LevelData.itemRows[levelIndex][i][1],
                (short) (LevelData.itemRows[levelIndex][i][3] * 24),  // X position (* 24)
                (short) (LevelData.itemRows[levelIndex][i][2] * 24  + 24), // Y position (* 24 + 24)
                (short) LevelData.itemRows[levelIndex][i][4],   // Width
                (short) LevelData.itemRows[levelIndex][i][5]    // Height
            );
        }
    }
    
    // Load command triggers from LevelData arrays
    private void loadTriggers() {
        for (int i = 0; i < LevelData.triggerRows[levelIndex].length; i++) {
            addTrigger(
                LevelData.triggerRows[levelIndex][i][4],  // Type
                LevelData.triggerRows[levelIndex][i][5],  // Data
                LevelData.triggerRows[levelIndex][i][0],  // X
                LevelData.triggerRows[levelIndex][i][2],  // Y
                LevelData.triggerRows[levelIndex][i][1],  // Width
                LevelData.triggerRows[levelIndex][i][3]   // Height
            );
        }
    }
    
    // Set the starting item count for the level
    private void setDifficulty(byte level) {
        // Levels outside 0 to 5 leave spellCount unchanged.
        switch (level) {
            case 0: GameCanvas.spellCount = 0; break;
            case 1: GameCanvas.spellCount = 1; break;
            case 2: GameCanvas.spellCount = 3; break;
            case 3: GameCanvas.spellCount = 4; break;
            case 4: GameCanvas.spellCount = 5; break;
            case 5: GameCanvas.spellCount = 7; break;
        }
    }
    
    /**
     * Load enemy data for current level into enemies[] array.
     */
    private void loadEnemies() {
        // A null enemyRows entry leaves enemies null, which updateEntities, paintEntities,
        // updateObjects, checkEnemyShots and checkEnemyHit check for.
        enemies = null;
        heldEnemyData = null;
        
        // Load current level enemy data
        heldEnemyData = LevelData.enemyRows[levelIndex];
        
        // Create enemy array if level has enemies
        if (heldEnemyData != null) {
            enemies = new Character[heldEnemyData.length];
            
            // Create each enemy and setup its data
            for (int i = 0; i < heldEnemyData.length; i++) {
                enemies[i] = new Character(this);
                enemies[i].setup(heldEnemyData[i]);
            }
        }
        
        // Clear reference after use
        heldEnemyData = null;
    }
    
    /**
     * Load hazard data for current level and create hazard objects.
     */
    private void loadHazards() {
        hazards = null;
        heldHazardData = null;
        
        // Load current level hazard data
        heldHazardData = LevelData.hazardRows[levelIndex];
        
        // Create hazard array if level has hazards
        if (heldHazardData != null) {
            hazards = new AnimatedSprite[heldHazardData.length];
            
            // Create each hazard and setup its data
            for (int i = 0; i < heldHazardData.length; i++) {
                hazards[i] = new AnimatedSprite(this);
                hazards[i].applyData(heldHazardData[i]);
            }
        }
        
        // Clear reference after use
        heldHazardData = null;
    }
    
    /**
     * Update all active enemy entities.
     */
    private void updateEntities() {
        // Skip if no entities loaded
        if (enemies == null) {
            return;
        }
        
        // Loop all enemies
        for (int i = 0; i < enemies.length; i++) {
            enemies[i].update();
        }
    }
    
    /**
     * Update all hazard animations.
     */
    private final void updateHazards() {
        // Skip if no hazards loaded
        if (hazards == null) {
            return;
        }
        
        // Loop all hazards
        for (int i = 0; i < hazards.length; i++) {
            hazards[i].update();
        }
    }
    
    /**
     * Move and cull active projectiles.
     */
    private void updateBullets(Vector bullets) {
        // The loop runs backward so removing an off-screen bullet does not skip the next one.
        for (int i = bullets.size() - 1; i >= 0; i--) {
            int[] bullet = (int[]) bullets.elementAt(i);
            
            // Check if this is an enemy bullet list
            if (bullets.equals(enemyBullets)) {
                switch (bullet[9]) {
                    
                    case 0:
                        // bullet[3] is -1 or 1 as set by addProjectile, so speed 4 with direction
                        // true moves 4 pixels left per frame. Other enemy behaviors are not moved
                        // here.
                        bullet[0] += bullet[4] * bullet[3];      // X += speed * direction
                        break;
                    
                }
            } else {
                bullet[0] += bullet[4];
                // Player bullets drop an extra 5 pixels per frame on top of their y speed, so a
                // ySpeed of -2 still moves the bullet 3 pixels down.
                bullet[1] += bullet[5] + 5;
            }
            // Bullets within 10 pixels of the 176x208 view reach the continue and are kept. Any
            // bullet farther out falls through to removal, even one spawned this frame.
            if (bullet[0] <= camera.cameraX + 176 + 10) {
                        if (bullet[0] >= camera.cameraX - 10) {
                            if (bullet[1] <= camera.cameraY + 208 + 10) {
                                if (bullet[1] >= camera.cameraY - 10) continue;
                                }
                            }
                        }
            // Off-screen - remove bullet
            bullets.removeElementAt(i);
        }
    }
    
    /**
     * Layout read by the update, paint and hit code: [0] and [1] position, with y as the bottom
     * edge; [2] and [8] sprite and frame; [3] direction sign; [4] and [5] speed; [6] and [7]
     * hitbox width and height; [9] behavior; [10] damage.
     */
    public void addProjectile(int x, int y, int type, boolean direction, int xSpeed, int ySpeed, int offsetX, int offsetY, int spriteId, int behavior, int damage, Vector list) {
        // Create projectile data array (11 values per entity)
        int[] data = new int[11];
        data[0] = x;
        data[1] = y;
        data[2] = type;
        // true is stored as -1 and false as 1. paintProjectiles flips behavior 0 sprites when this
        // is 1, and enemy behavior 0 multiplies its speed by it.
        data[3] = direction ? -1 : 1;
        data[4] = xSpeed;
        data[5] = ySpeed;
        data[6] = offsetX;
        data[7] = offsetY;
        data[8] = spriteId;
        data[9] = behavior;
        data[10] = damage;
        
        list.addElement(data);
    }
    
    /**
     * Add item pickup.
     */
    public void addItem(short type, short data, short x, short y, short width, short height) {
        short[] item = new short[6];
        item[0] = type;  // Type
        item[1] = data;
        item[2] = x;  // World X
        item[3] = y;  // World Y
        item[4] = width;  // HitboxWidth
        item[5] = height;  // HitboxHeight
        items.addElement(item);
    }
    
    /**
     * Add trigger zone.
     */
    public void addTrigger(short type, short data, short x, short y, short width, short height) {
        // Layout read by processTriggers: [0] type, [1] data, [2] x, [3] bottom y, [4] width, [5]
        // height.
        short[] trigger = new short[6];
        trigger[0] = type;
        trigger[1] = data;
        trigger[2] = x;
        trigger[3] = y;
        trigger[4] = width;
        trigger[5] = height;
        triggers.addElement(trigger);
    }
    
    /**
     * Add a visual effect.
     */
    public void addEffect(int x, int y, byte type, int field3) {
        // Create effect entity data
        int[] effectData = new int[5];
        effectData[0] = x;  // X
        effectData[1] = y;  // Y
        // Always 0 here. paintEffects reads only [0], [1] and [3].
        effectData[2] = 0;    
        effectData[3] = type;  // Type
        effectData[4] = field3;
        effects.addElement(effectData);
    }

    /**
     * The hazard box is centred on pixelX, so its left edge is pixelX - hitWidth / 2. It starts at
     * pixelY and spans hitHeight. The first matching hazard decides the result.
     */
    public boolean checkHazardHit(int x, int y, int width, int height) {
        // Only check if hazards are loaded
        if (hazards != null) {
            for (int i = 0; i < hazards.length; i++) {
                // Check collision with this hazard (3 pixels wide probe)
                if (GameSave.rectsOverlap(x, y, 3, height,
                    hazards[i].pixelX - hazards[i].hitWidth / 2,
                    hazards[i].pixelY,
                    hazards[i].hitWidth,
                    hazards[i].hitHeight)) {
                    
                    byte state = hazards[i].state;
                    
                    if (state != 23) {
                        // Type 8
                        if (hazards[i].objectType == 8) {
                            // Types 8 and 9 hold the player half a cell above pixelY, and type 10
                            // a full cell. With pixelY 120 and hitHeight 24, that gives 108 and 96.
                            landingY = (short) (hazards[i].pixelY
                             - hazards[i].hitHeight / 2);
                            
                            // Every 10th contact switches the hazard state
                                if (++canvas.cursor
                                     == 10) {
                                    canvas.cursor = 0;
                                    hazards[i].setState(21, 2);
                                }
                            // Types 8 and 9 return true without touching onPlatform, so it keeps
                            // its previous value. Only type 10 sets it, and only a miss clears it.
                            return true;
                        }
                        // Type 9
                        else if (hazards[i].objectType == 9) {
                            landingY = (short) (hazards[i].pixelY - hazards[i].hitHeight / 2);
                            
                            hazards[i].setState(21, 0);
                            
                            player.setState(36, 9);
                            return true;
                        }
                        // Type 10: platform the player stands on
                        else if (hazards[i].objectType == 10) {
                            landingY = (short) (hazards[i].pixelY - hazards[i].hitHeight);
                            onPlatform = true;
                            return true;
                        }
                    }
                }
            }
        }
        
        // No platform collision found
        onPlatform = false;
        return false;
    }
    
    public boolean checkEnemyHit(int x, int y, int width, int height) {
        // Only check if enemies are loaded
        if (enemies != null) {
            for (int i = 0; i < enemies.length; i++) {
                // Check collision with this enemy
                if (GameSave.rectsOverlap(x, y, width, height, 
                          enemies[i].x, enemies[i].y, 
                          enemies[i].boxWidth, enemies[i].boxHeight)) {
                    
                    byte direction = enemies[i].direction;
                    
                    if (direction != 23) {
                        // Type 6: player stands on this enemy
                        if (enemies[i].team == 6) {
                            // This runs on every frame the contact lasts, not once.
                            enemies[i].setState(38, 1);
                            
                            // One and a half body heights above y: y 200 with boxHeight 20
                            // gives 170.
                            landingY = (short) (enemies[i].y
                                                     - enemies[i].boxHeight
                                                     - enemies[i].boxHeight / 2);
                            
                            // Move the player to the enemy's right edge
                            player.x = (short) (enemies[i].x
                                                 + enemies[i].boxWidth);
                            return true;
                        }
                    }
                }
            }
        }
        
        return false;
    }
    
}
