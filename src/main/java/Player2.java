/**
 * A sprite driven by a state machine kept in facing. maxHp and hp hold the X and Y position:
 * update copies them into drawX and drawY, and moveBy moves them. dead selects the horizontal
 * direction, animTimer selects the frame sequence, and moveDir holds the current frame value.
 */
public class Player2 extends Sprite {

    public byte fallSpeed = 0;
    public short spawnY;             // Y position taken from the spawn offsets

    public byte hitStun = 0;
    public byte attackStep = 0;

    public static byte maxHealth = 10;
    public static byte stockCount = 3;
    public boolean dying = false;
    public byte deathTimer = 0;

    public byte animDelay;
    public byte moveSpeed;
    public byte chantLength;
    public byte crouchTime;
    public byte attackDamage;
    public byte sweepDir;

    public byte lastAnimFrame = -1;

    /**
     * Seven held-key flags, each 0 or 1. onKeyPress sets a flag and onKeyRelease clears it, and
     * keyDown reads it for update.
     */
    public byte[] keyStates = {0, 0, 0, 0, 0, 0, 0};

    public static byte[] keyPairs = {0, 0};

    public short drawX;                     // X position passed to the renderer
    public short drawY;                     // Y position passed to the renderer
    public short hitboxOffset = -10;
    public static boolean debugMode = false;
    public static GameEngine game;
    public byte queuedFrame;
    public int checksum = 564356;

    /**
     * game is static, so each construction replaces the engine reference for all instances.
     * spawnPoint is stored in team.
     */
    public Player2(GameEngine gameEngine, boolean isPlayer, int spawnPoint) {
        game = gameEngine;
        this.team = (byte) spawnPoint;
        this.frameIndex = 0;
    }

    /**
     * level starts at 60, 50 or 40 for difficulty 0, 1 or 2; any other difficulty keeps the
     * previous level. Positions are cell pairs scaled by 24 pixels. For param 1, X = spawnCells[2]
     * * 24 and Y = spawnCells[3] * 24. The sprite starts in state 25.
     */
    public void reset(int param) {
        if (GameCanvas.difficulty == 0) {

            this.level = 60;
        } else if (GameCanvas.difficulty == 1) {

            this.level = 50;
        } else if (GameCanvas.difficulty == 2) {

            this.level = 40;
        }

        this.defense = 3;
        this.hitStun = 0;
        this.attackStep = 0;
        this.dead = false;
        this.active = false;
        this.facing = 25;
        this.maxHp = (short) (LevelData.levelStarts[2 * param] * 24);
        this.hp = (short) (LevelData.levelStarts[2 * param + 1] * 24);
        this.spawnY = (short) (LevelData.levelStarts[2 * param + 1] * 24);
    }

    public void update() {
        // The dying timer runs alongside any state. deathTimer counts update calls and, at 127
        // (the largest byte value), returns the sprite to state 0. It is reset before it could
        // wrap. The switch below still runs in the same tick.
        if (this.dying) {
            if (++this.deathTimer >= 127) {

                this.setState(0, 0);
                this.dying = false;
                this.deathTimer = 0;
            }

        }
        // Frame data is loaded from the values left by the previous tick, before the state acts.
        this.loadFrameData();
        // A state without a case below keeps drawX and drawY at 0 for this tick.
        this.drawX = (this.drawY = 0);
        switch (this.facing) {
            case 0: {
                this.animTimer = 0;
                this.moveBy(0, 8);
                this.drawX = (short) this.maxHp;
                this.drawY = (short) this.hp;
                this.type++;
                // type counts ticks spent in state 0, and setState zeroes it. After 50 ticks the
                // state moves to 1.
                if (this.type >= 50) {
                    this.advanceFrame(1, 0);
                    break;
                }
                // Slots 0 and 1 pick a direction: slot 0 sets dead to true, which selects the
                // negative dx in moveBy calls that branch on dead.
                if (this.keyDown(0) == 1) {
                    this.dead = true;
                    this.advanceFrame(2, 1);
                    break;
                }
                if (this.keyDown(1) == 1) {
                    this.dead = false;
                    this.advanceFrame(2, 1);
                    break;
                }
                if (this.keyDown(5) == 1) {
                    this.dead = true;
                    this.setState(29, 6);
                    break;
                }
                if (this.keyDown(6) == 1) {
                    this.dead = false;
                    this.setState(29, 6);
                    break;
                }
                this.advanceFrame(-1, 0);
                break;
            }
            case 1: {
                this.animTimer = 0;
                this.moveBy(0, 8);
                this.drawX = (short) this.maxHp;
                this.drawY = (short) this.hp;
                this.advanceFrame(0, 0);
                break;
            }
            case 2: {
                this.animTimer = 1;
                this.moveBy(this.dead ? -8 : 8, 8);
                this.drawX = (short) this.maxHp;
                this.drawY = (short) this.hp;
                // The move ends as soon as the key for the current direction is no longer held.
                if (this.keyDown(0) == 0 && this.dead || this.keyDown(1) == 0 && !this.dead) {

                    this.advanceFrame(0, 0);
                    break;
                }
                this.advanceFrame(4, 3);
                break;
            }
            case 3: {
                this.animTimer = 2;
                this.moveBy(0, 8);
                this.drawX = (short) this.maxHp;
                this.drawY = (short) this.hp;
                this.advanceFrame(0, 0);
                break;
            }
            case 4: {
                this.animTimer = 3;
                this.moveBy(this.dead ? -8 : 8, 8);
                this.drawX = (short) this.maxHp;
                this.drawY = (short) this.hp;
                if (this.keyDown(0) == 0 && this.dead || this.keyDown(1) == 0 && !this.dead) {

                    this.advanceFrame(0, 0);
                    break;
                }
                this.advanceFrame(-1, 3);
                break;
            }
            case 5: {
                this.animTimer = 4;
                this.moveBy(0, 8);
                this.drawX = (short) this.maxHp;
                this.drawY = (short) this.hp;
                this.advanceFrame(0, 0);
                break;
            }
            case 6: {
                this.animTimer = 5;
                this.moveBy(0, 0);
                this.drawX = (short) this.maxHp;
                this.drawY = (short) this.hp;
                this.advanceFrame(-1, 5);
                break;
            }
            case 7: {
                this.animTimer = (byte) 6;
                this.moveBy(0, 8);
                this.drawX = (short) this.maxHp;
                this.drawY = (short) this.hp;
                this.advanceFrame(0, 0);
                break;
            }
            case 8: {
                this.animTimer = 7;
                this.moveBy(0, 0);
                this.drawX = (short) this.maxHp;
                this.drawY = (short) this.hp;
                if (this.keyDown(0) == 1) {
                    this.dead = true;
                    this.advanceFrame(30, 6);
                    break;
                }
                if (this.keyDown(1) == 1) {
                    this.dead = false;
                    this.advanceFrame(30, 6);
                    break;
                }
                this.advanceFrame(10, 9);
                break;
            }
            case 9: {
                this.animTimer = 6;
                this.moveBy(0, 0);
                this.drawX = (short) this.maxHp;
                this.drawY = (short) this.hp;
                this.advanceFrame(0, 0);
                break;
            }
            case 10: {
                this.animTimer = 9;
                this.moveBy(0, -8);
                this.drawX = (short) this.maxHp;
                this.drawY = (short) this.hp;
                if (this.keyDown(0) == 1) {
                    this.dead = true;
                    this.advanceFrame(30, 6);
                    break;
                }
                if (this.keyDown(1) == 1) {
                    this.dead = false;
                    this.advanceFrame(30, 6);
                    break;
                }
                this.advanceFrame(7, 6);
                break;
            }
            case 11: {
                this.animTimer = 10;
                this.moveBy(0, -1);
                this.drawX = (short) this.maxHp;
                this.drawY = (short) this.hp;
                this.advanceFrame(12, 11);
                break;
            }
            case 12: {
                this.animTimer = 11;
                this.moveBy(0, -5);
                this.drawX = (short) this.maxHp;
                this.drawY = (short) this.hp;
                this.advanceFrame(-1, 11);
                break;
            }
            case 13: {
                this.animTimer = 12;
                this.moveBy(0, -1);
                this.drawX = (short) this.maxHp;
                this.drawY = (short) this.hp;
                // The effect spawns only on frames whose sequence value is 7. It is placed 35
                // pixels above the player sprite's position.
                if (this.moveDir == 7) {

                    game.addEffect(((Sprite) GameEngine.player).maxHp, ((Sprite) GameEngine.player).hp - 35, (byte) 1, 1);
                }
                this.advanceFrame(0, 0);
                break;
            }
            case 14: {
                this.animTimer = 13;
                this.moveBy(0, 8);
                this.drawX = (short) this.maxHp;
                this.drawY = (short) this.hp;
                this.advanceFrame(15, 14);
                break;
            }
            case 15: {
                this.animTimer = 14;
                this.moveBy(0, 8);
                this.drawX = (short) this.maxHp;
                this.drawY = (short) this.hp;
                this.advanceFrame(-1, 14);
                break;
            }
            case 16: {
                this.animTimer = 15;
                this.moveBy(this.dead ? 4 : -4, 8);
                this.drawX = (short) this.maxHp;
                this.drawY = (short) this.hp;
                // The key slots are swapped here compared with other states, to match the reversed
                // dx above. In state 15, slot 0 sets dead to false in onKeyPress.
                if (this.keyDown(0) == 0 && !this.dead || this.keyDown(1) == 0 && this.dead) {

                    this.advanceFrame(15, 14);
                    break;
                }
                this.advanceFrame(-1, 15);
                break;
            }
            case 17: {
                this.animTimer = (byte) 16;
                this.moveBy(this.dead ? -8 : 8, 8);
                this.drawX = (short) this.maxHp;
                this.drawY = (short) this.hp;
                this.advanceFrame(0, 0);
                break;
            }
            case 18: {
                this.animTimer = 17;
                this.moveBy(this.dead ? -16 : 16, 0);
                this.drawX = (short) this.maxHp;
                this.drawY = (short) this.hp;
                this.advanceFrame(19, 18);
                break;
            }
            case 19: {
                this.animTimer = 18;
                this.moveBy(this.dead ? -16 : 16, 0);
                this.drawX = (short) this.maxHp;
                this.drawY = (short) this.hp;
                this.advanceFrame(0, 0);
                break;
            }
            case 20: {
                this.animTimer = 19;
                this.moveBy(0, 0);
                this.drawX = (short) this.maxHp;
                this.drawY = (short) this.hp;
                this.advanceFrame(0, 0);
                break;
            }
            case 21: {
                this.animTimer = 20;
                this.moveBy(this.dead ? 8 : -8, 8);
                this.drawX = (short) this.maxHp;
                this.drawY = (short) this.hp;
                // level counts down toward 0. At 0 or below, the sprite goes to state 22, loses
                // one defense and refills level by difficulty. The breaks skip advanceFrame for
                // that tick.
                if (this.level <= 0) {
                    this.setState(22, 21);
                    --this.defense;
                    if (GameCanvas.difficulty == 0) {

                        this.level = 60;
                        break;
                    }
                    if (GameCanvas.difficulty == 1) {

                        this.level = 50;
                        break;
                    }
                    if (GameCanvas.difficulty == 2) {

                        this.level = 40;
                    }
                    break;
                }
                this.advanceFrame(0, 0);
                break;
            }
            case 22: {
                this.animTimer = (byte) 21;
                this.drawX = (short) this.maxHp;
                this.drawY = (short) this.hp;
                // With defense at 0 or below, or the level not complete, active is set and audio
                // state 5 is requested. Otherwise the sprite is placed at the pending spawn in
                // state 47. This state calls neither moveBy nor advanceFrame.
                if (this.defense <= 0) {

                    this.active = true;
                    game.audio.setState((byte) 5);
                    break;
                }
                if (!GameEngine.levelCompleted) {

                    this.active = true;
                    game.audio.setState((byte) 5);
                    break;
                }
                if (GameEngine.levelCompleted) {

                    this.placeAt(game.nextLevel);
                    break;
                }
                break;
            }
            case 25: {
                this.animTimer = (byte) 6;
                this.moveBy(0, 8);
                this.drawX = (short) this.maxHp;
                this.drawY = (short) this.hp;
                ++this.type;
                this.advanceFrame(-1, 6);
                break;
            }
            case 29: {
                this.animTimer = 9;
                this.moveBy(this.dead ? -8 : 8, -4);
                this.drawX = (short) this.maxHp;
                this.drawY = (short) this.hp;
                this.advanceFrame(30, 6);
                break;
            }
            case 30: {
                this.animTimer = 6;
                this.moveBy(this.dead ? -8 : 8, 4);
                this.drawX = (short) this.maxHp;
                this.drawY = (short) this.hp;
                if (this.keyDown(0) == 0 && this.dead || this.keyDown(1) == 0 && !this.dead) {

                    this.advanceFrame(25, 5);
                    break;
                }
                this.advanceFrame(-1, 6);
                break;
            }
            case 31: {
                this.animTimer = (byte) 5;
                this.moveBy(0, -5);
                this.drawX = (short) this.maxHp;
                this.drawY = (short) this.hp;
                this.advanceFrame(-1, 5);
                break;
            }
            case 32: {
                this.animTimer = (byte) 5;
                this.moveBy(0, 5);
                this.drawX = (short) this.maxHp;
                this.drawY = (short) this.hp;
                this.advanceFrame(-1, 5);
                break;
            }
            case 33: {
                this.animTimer = (byte) 5;
                this.moveBy(-5, 0);
                this.drawX = (short) this.maxHp;
                this.drawY = (short) this.hp;
                this.advanceFrame(-1, 5);
                break;
            }
            case 34: {
                this.animTimer = (byte) 5;
                this.moveBy(5, 0);
                this.drawX = (short) this.maxHp;
                this.drawY = (short) this.hp;
                this.advanceFrame(-1, 5);
                break;
            }
            case 36: {
                this.animTimer = 9;
                this.moveBy(0, -8);
                this.drawX = (short) this.maxHp;
                this.drawY = (short) this.hp;
                if (this.keyDown(0) == 1) {
                    this.dead = true;
                    this.advanceFrame(30, 5);
                    break;
                }
                if (this.keyDown(1) == 1) {
                    this.dead = false;
                    this.advanceFrame(30, 5);
                    break;
                }
                this.advanceFrame(25, 5);
                break;
            }
            case 37: {
                this.animTimer = 20;
                this.moveBy(0, 0);
                this.drawX = (short) this.maxHp;
                this.drawY = (short) this.hp;
                this.advanceFrame(0, 0);
                break;
            }
            case 38: {
                this.animTimer = 9;
                this.moveBy(0, -8);
                this.drawX = (short) this.maxHp;
                this.drawY = (short) this.hp;
                this.advanceFrame(-1, 9);
                break;
            }
            case 47: {
                this.animTimer = 0;
                this.drawX = (short) this.maxHp;
                this.drawY = (short) this.hp;
                this.advanceFrame(-1, 0);
            }
        }
    }

    public void draw() {
        GameSave.addSpriteFrames(this.frameIndex, this.animTimer, this.drawX, this.drawY, this.moveDir, !this.dead, LevelData.frameIds[3]);
    }

    /**
     * Steps one frame of frameSequences[frameIndex][animTimer] and copies the frame value into
     * moveDir. statpon1 is passed to setState as the action, so a negative value keeps animTimer.
     * It is ignored when nextState is -1.
     */
    public void advanceFrame(int nextState, int statpon1) {
        // These checks catch an index left over from a longer sequence after animTimer changed.
        // Any animFrame or moveDir beyond the current length restarts from frame 0.
        if (this.animFrame > LevelData.frameSequences[this.frameIndex][this.animTimer].length) {

            this.animFrame = 0;
            this.moveDir = 0;
        }
        if (this.moveDir > LevelData.frameSequences[this.frameIndex][this.animTimer].length) {

            this.moveDir = 0;
        }
        // A frame queued by moveBy overrides normal stepping. The sequence restarts and, unless
        // nextState is -1, the state changes in this same tick without storing a new frame value.
        if (this.queuedFrame != 0) {

            this.queuedFrame = 0;
            this.animFrame = 0;
            this.moveDir = 0;
            if (nextState != -1) {

                this.setState(nextState, statpon1);
            }
            return;
        }
        // Reaching the sequence length wraps to frame 0, and nextState -1 means keep looping in
        // the current state. When a state change follows, setState zeroes animFrame and moveDir
        // again, so the increment below leaves animFrame at 1. Example: with length 4, animFrame
        // runs 0, 1, 2, 3 and the fifth call wraps.
        if (this.animFrame >= LevelData.frameSequences[this.frameIndex][this.animTimer].length) {

            this.animFrame = 0;
            this.moveDir = LevelData.frameSequences[this.frameIndex][this.animTimer][this.animFrame];
            if (nextState != -1) {

                this.setState(nextState, statpon1);
            }
        } else {

            this.moveDir = LevelData.frameSequences[this.frameIndex][this.animTimer][this.animFrame];
        }
        ++this.animFrame;
    }

    public void onKeyPress(int key) {
        switch (key) {
            // Codes 53 and -5 share slot 4 and the same actions. The same pairing holds for 50 and
            // -1 (slot 2), 56 and -2 (slot 3), 52 and -3 (slot 0), and 54 and -4 (slot 1). 49 and
            // 51 have no negative twin. A change to one case must be made in its twin, and in
            // onKeyRelease.
            case 53: {
                this.setKey(4);
                switch (this.facing) {
                    case 0:
                    case 1:
                        // The action depends on GameCanvas.selectedIndex. Indices 3 and 5 also
                        // need a specific touchMode. Index 6 fires only while needsRedraw is false
                        // and then sets it, so repeat presses do nothing until it is cleared
                        // elsewhere.
                        if (GameCanvas.selectedIndex == 0) {
                            this.setState(5, 4);
                            return;
                        }
                        if (GameCanvas.selectedIndex == 1) {
                            this.setState(17, 16);
                            return;
                        }
                        if (GameCanvas.selectedIndex == 2) {
                            this.setState(14, 13);
                            return;
                        }
                        if (GameCanvas.selectedIndex == 3 && game.specialState == 1) {
                            // Entering state 6 starts the dying timer, which returns to state 0
                            // after 127 ticks. In states 6 and 31 to 34, the direction keys switch
                            // among states 31 to 34.
                            this.setState(6, 5);
                            this.dying = true;
                            return;
                        }
                        if (GameCanvas.selectedIndex == 4) {
                            this.setState(18, 17);
                            return;
                        }
                        if (GameCanvas.selectedIndex == 5 && game.specialState == 2) {
                            this.setState(11, 10);
                            return;
                        }
                        if (GameCanvas.selectedIndex == 6 && !GameEngine.needsWeaponReset) {
                            GameEngine.needsWeaponReset = true;
                            this.setState(20, 19);
                            return;
                        }
                        return;
                    case 15:
                        this.setState(0, 0);
                        return;
                }
                return;
            }
            case 56: {
                this.setKey(3);
                switch (this.facing) {
                    case 6:
                    case 31:
                    case 32:
                    case 33:
                    case 34:
                        this.setState(32, 5);
                        return;
                    case 47:
                        this.setState(0, 0);
                        return;
                }
                return;
            }
            case 51: {
                this.setKey(6);
                switch (this.facing) {
                    case 0:
                    case 36:
                        this.dead = false;
                        this.setState(29, 6);
                        return;
                    default:
                        return;
                }
            }
            case 49: {
                this.setKey(5);
                switch (this.facing) {
                    case 0:
                    case 36:
                        this.dead = true;
                        this.setState(29, 6);
                        return;
                    default:
                        return;
                }
            }
            case 50: {
                this.setKey(2);
                switch (this.facing) {
                    case 0:
                    case 1:
                    case 47:
                        this.setState(8, 7);
                        return;
                    case 6:
                    case 31:
                    case 32:
                    case 33:
                    case 34:
                        this.setState(31, 5);
                        return;
                    default:
                        return;
                }
            }
            case 54: {
                this.setKey(1);
                switch (this.facing) {
                    case 0:
                    case 1:
                        this.dead = false;
                        this.setState(2, 1);
                        return;
                    case 6:
                    case 31:
                    case 32:
                    case 33:
                    case 34:
                        this.setState(34, 5);
                        return;
                    case 12:
                    case 25:
                        this.dead = false;
                        this.setState(30, 6);
                        return;
                    case 15:
                        this.dead = true;
                        this.setState(16, 15);
                        return;
                    case 47:
                        this.setState(0, 0);
                        return;
                }
                return;
            }
            case 52: {
                this.setKey(0);
                switch (this.facing) {
                    case 0:
                    case 1:
                        this.dead = true;
                        this.setState(2, 1);
                        return;
                    case 6:
                    case 31:
                    case 32:
                    case 33:
                    case 34:
                        this.setState(33, 5);
                        return;
                    case 12:
                    case 25:
                        this.dead = true;
                        this.setState(30, 6);
                        return;
                    case 15:
                        this.dead = false;
                        this.setState(16, 15);
                        return;
                    case 47:
                        this.setState(0, 0);
                        return;
                }
                return;
            }
            case -1: {
                this.setKey(2);
                switch (this.facing) {
                    case 0:
                    case 1:
                    case 47:
                        this.setState(8, 7);
                        return;
                    case 6:
                    case 31:
                    case 32:
                    case 33:
                    case 34:
                        this.setState(31, 5);
                        return;
                    default:
                        return;
                }
            }
            case -2: {
                this.setKey(3);
                switch (this.facing) {
                    case 6:
                    case 31:
                    case 32:
                    case 33:
                    case 34:
                        this.setState(32, 5);
                        return;
                    case 47:
                        this.setState(0, 0);
                        return;
                }
                return;
            }
            case -3: {
                this.setKey(0);
                switch (this.facing) {
                    case 0:
                    case 1:
                        this.dead = true;
                        this.setState(2, 1);
                        return;
                    case 6:
                    case 31:
                    case 32:
                    case 33:
                    case 34:
                        this.setState(33, 5);
                        return;
                    case 12:
                    case 25:
                        this.dead = true;
                        this.setState(30, 6);
                        return;
                    case 15:
                        this.dead = false;
                        this.setState(16, 15);
                        return;
                    case 47:
                        this.setState(0, 0);
                        return;
                }
                return;
            }
            case -4: {
                this.setKey(1);
                switch (this.facing) {
                    case 0:
                    case 1:
                        this.dead = false;
                        this.setState(2, 1);
                        return;
                    case 6:
                    case 31:
                    case 32:
                    case 33:
                    case 34:
                        this.setState(34, 5);
                        return;
                    case 12:
                    case 25:
                        this.dead = false;
                        this.setState(30, 6);
                        return;
                    case 15:
                        this.dead = true;
                        this.setState(16, 15);
                        return;
                    case 47:
                        this.setState(0, 0);
                        return;
                }
                return;
            }
            case -5: {
                this.setKey(4);
                switch (this.facing) {
                    case 0:
                    case 1:
                        if (GameCanvas.selectedIndex == 0) {
                            this.setState(5, 4);
                            return;
                        }
                        if (GameCanvas.selectedIndex == 1) {
                            this.setState(17, 16);
                            return;
                        }
                        if (GameCanvas.selectedIndex == 2) {
                            this.setState(14, 13);
                            return;
                        }
                        if (GameCanvas.selectedIndex == 3 && game.specialState == 1) {
                            this.setState(6, 5);
                            this.dying = true;
                            return;
                        }
                        if (GameCanvas.selectedIndex == 4) {
                            this.setState(18, 17);
                            return;
                        }
                        if (GameCanvas.selectedIndex == 5 && game.specialState == 2) {
                            this.setState(11, 10);
                            return;
                        }
                        if (GameCanvas.selectedIndex == 6 && !GameEngine.needsWeaponReset) {
                            GameEngine.needsWeaponReset = true;
                            this.setState(20, 19);
                            return;
                        }
                        return;
                    case 15:
                        this.setState(0, 0);
                        return;
                }
            }
        }
    }

    public void onKeyRelease(int key) {
        switch (key) {
            case 53: {
                this.clearKey(4);
                break;
            }
            case 56: {
                this.clearKey(3);
                break;
            }
            case 51: {
                this.clearKey(6);
                break;
            }
            case 49: {
                this.clearKey(5);
                break;
            }
            case 50: {
                this.clearKey(2);
                break;
            }
            case 54: {
                this.clearKey(1);
                break;
            }
            case 52: {
                this.clearKey(0);
                break;
            }
            case -1: {
                this.clearKey(2);
                break;
            }
            case -2: {
                this.clearKey(3);
                break;
            }
            case -3: {
                this.clearKey(0);
                break;
            }
            case -4: {
                this.clearKey(1);
                break;
            }
            case -5: {
                this.clearKey(4);
                break;
            }
        }
    }

    private void setKey(int key) {
        this.keyStates[key] = 1;
    }

    private void clearKey(int key) {
        this.keyStates[key] = 0;
    }

    private short keyDown(int key) {
        return (short) this.keyStates[key];
    }

    public void clearAllKeys() {
        for (int i = 0; i < this.keyStates.length; ++i) {

            this.clearKey(i);
        }
    }

    public void moveBy(int dx, int dy) {
        // In screenState 8 while in state 4, X moves by dx with no frame reload, no collision
        // checks and no clamping.
        if (GameCanvas.screenState != 8 || this.facing != 4) {

            this.loadFrameData();
            this.onMoveEnd();
        } else {

            this.maxHp += dx;
            return;
        }
        switch (this.facing) {
            case 0: {
                if (!GameEngine.camera.isBlockedAt(this.maxHp + dx, this.hp + dy)) {

                    // Y snaps to 3 pixels above a 24-pixel row line using integer division.
                    // Example: hp 100 and dy 8 give 108 / 24 = 4, then 4 * 24 - 3 = 93. A negative
                    // sum truncates toward zero.
                    this.hp = (short) ((this.hp + dy) / 24 * 24 - 3);
                    return;
                }
                if (game.checkHazardHit(this.maxHp, this.hp, (this.attackPower / 2), (this.speed / 2))) {

                    // hp is the Y position, so it takes game.grabbedX as a Y value despite that
                    // field's name.
                    this.hp = game.grabbedX;
                    this.maxHp += dx;
                    this.resetIfIdle();
                    break;
                }
                this.setState(25, 5);
                break;
            }
            case 2:
            case 3:
            case 4:
            case 17: {
                if (!GameEngine.camera.isBlockedAt(this.maxHp + dx, this.hp + dy)) {

                    this.hp = (short) ((this.hp + dy) / 24 * 24 - 3);
                    this.resetIfIdle();
                } else if (game.checkHazardHit(this.maxHp, this.hp, (this.attackPower / 2), (this.speed / 2))) {

                    this.hp = game.grabbedX;
                    this.maxHp += dx;
                    this.resetIfIdle();
                } else {

                    this.hp += dy;
                }
                // X moves only if two probe points are free, one 5 pixels above Y and one speed
                // pixels above Y. The probe X is maxHp + stats[2] when dead is true, otherwise
                // stats[2] + attackPower. loadFrameData fills stats for the same dead value. The
                // camera scrolls by the same dx, so the offset between them is kept.
                if (GameEngine.camera.isFreeAt(this.maxHp + (this.dead ? (int) this.stats[2] : (int) (this.stats[2] + this.attackPower)), this.hp - 5) && GameEngine.camera.isFreeAt(this.maxHp + (this.dead ? (int) this.stats[2] : (int) (this.stats[2] + this.attackPower)), this.hp - this.speed)) {

                    this.maxHp += dx;
                    MapView.cameraX += dx;
                    break;
                }
                return;
            }
            case 7: {
                if (!GameEngine.camera.isBlockedAt(this.maxHp + dx, this.hp + dy)) {

                    this.hp = (short) ((this.hp + dy) / 24 * 24 - 3);
                    this.resetIfIdle();
                    return;
                }
                if (game.checkHazardHit(this.maxHp, this.hp, (this.attackPower / 2), (this.speed / 2))) {

                    this.hp = game.grabbedX;
                    this.maxHp += dx;
                    this.resetIfIdle();
                    break;
                }
                this.hp += dy;
                break;
            }
            case 12:
            case 36:
            case 38:
            case 10: {
                if (GameEngine.camera.isSpecialAt(this.maxHp + dx, this.hp - this.speed / 2) && !GameEngine.camera.isSolidAt(this.maxHp + dx, this.hp + dy)) {

                    // X snaps to the centre of the target column. Example: maxHp 50 and dx 8 give
                    // 58 / 24 = 2, then 48 + 12 = 60. This return also skips the clamps at the
                    // end.
                    this.maxHp = (short) ((this.maxHp + dx) / 24 * 24 + 12);
                    this.hp += dy;
                    return;
                }
                if (GameEngine.camera.canStandAt(this.maxHp, this.hp + dy - this.speed)) {

                    this.hp += dy;
                }
                this.maxHp += dx;
                break;
            }
            case 15: {
                // State 15 never moves X. On a hit, Y takes game.grabbedX.
                if (game.checkEnemyHit(this.maxHp, this.hp, (this.attackPower / 2), (this.speed / 2))) {
                    this.hp = game.grabbedX;
                    break;
                }
                break;
            }
            case 16: {
                if (!GameEngine.camera.isBlockedAt(this.maxHp + dx, this.hp + dy)) {

                    this.hp = (short) ((this.hp + dy) / 24 * 24 - 3);
                    this.resetIfIdle();
                } else if (game.checkHazardHit(this.maxHp, this.hp, (this.attackPower / 2), (this.speed / 2))) {

                    this.hp = game.grabbedX;
                    this.maxHp += dx;
                    this.resetIfIdle();
                } else {

                    this.hp += dy;
                    this.setState(25, 5);
                }
                // This is the same probe as in states 2, 3, 4 and 17, but with dead tested the
                // other way round. State 16 moves in the positive direction when dead is true.
                if (GameEngine.camera.isFreeAt(this.maxHp + (!this.dead ? (int) this.stats[2] : (int) (this.stats[2] + this.attackPower)), this.hp - 5) && GameEngine.camera.isFreeAt(this.maxHp + (!this.dead ? (int) this.stats[2] : (int) (this.stats[2] + this.attackPower)), this.hp - this.speed)) {

                    this.maxHp += dx;
                    MapView.cameraX += dx;
                    break;
                }
                return;
            }
            case 19:
            case 18: {
                // States 18 and 19 move with no collision checks; only the clamps below apply.
                this.hp += dy;
                this.maxHp += dx;
                break;
            }
            // Unlike most states, a true isBlockedAt result switches to state 25 here. The probe
            // below runs either way and decides whether X moves.
            case 21: {
                if (GameEngine.camera.isBlockedAt(this.maxHp + dx, this.hp + dy)) {

                    this.setState(25, 5);
                } else if (game.checkHazardHit(this.maxHp, this.hp, (this.attackPower / 2), (this.speed / 2))) {

                    this.hp = game.grabbedX;
                    this.maxHp += dx;
                    this.resetIfIdle();
                }
                if (!GameEngine.camera.isFreeAt(this.maxHp + (this.dead ? -this.attackPower / 2 : this.attackPower / 2), this.hp - 5)) {

                    this.setState(25, 5);
                    return;
                }
                this.maxHp += dx;
                MapView.cameraX += dx;
                break;
            }
            case 25: {
                if (!GameEngine.camera.isBlockedAt(this.maxHp + dx, this.hp + dy)) {

                    this.hp = (short) ((this.hp + dy) / 24 * 24 - 3);
                    this.resetIfIdle();
                    return;
                }
                if (game.checkHazardHit(this.maxHp, this.hp, (this.attackPower / 2), (this.speed / 2))) {

                    this.hp = game.grabbedX;
                    this.maxHp += dx;
                    this.resetIfIdle();
                } else {

                    this.hp += dy;
                }
                if (GameEngine.camera.isFreeAt(this.maxHp + (this.dead ? -this.attackPower / 2 : this.attackPower / 2), this.hp - 5) && GameEngine.camera.isFreeAt(this.maxHp + (this.dead ? -this.attackPower / 2 : this.attackPower / 2), this.hp - this.speed)) {

                    this.maxHp += dx;
                    break;
                }
                // Both branches add 12, so a blocked move always puts X at the centre of its
                // 24-pixel column. Example: X 75 becomes 72 + 12 = 84.
                this.maxHp = (short) (this.maxHp / 24 * 24 + (this.dead ? 12 : 12));
                return;
            }
            case 29: {
                if (GameEngine.camera.isSpecialAt(this.maxHp + dx, this.hp - this.speed / 2) && !GameEngine.camera.isSolidAt(this.maxHp + dx, this.hp + dy)) {

                    this.maxHp = (short) ((this.maxHp + dx) / 24 * 24 + 12);
                    this.hp += dy;
                } else if (GameEngine.camera.canStandAt(this.maxHp, this.hp + dy - this.speed)) {

                    this.hp += dy;
                }
                this.maxHp += dx;
                break;
            }
            case 30: {
                if (!GameEngine.camera.isBlockedAt(this.maxHp + dx, this.hp + dy)) {

                    this.hp = (short) ((this.hp + dy) / 24 * 24 - 3);
                    if (this.facing == 30) {

                        // animFrame is captured before resetIfIdle, because setState zeroes it.
                        // advanceFrame treats any nonzero queuedFrame as a request to restart and
                        // change state at once, so a captured zero queues nothing.
                        this.queuedFrame = this.animFrame;
                    }
                    this.resetIfIdle();
                } else if (!game.checkHazardHit(this.maxHp, this.hp, (this.attackPower / 2), (this.speed / 2))) {

                    this.hp += dy;
                } else {

                    this.hp = game.grabbedX;
                    if (this.facing == 30) {

                        this.queuedFrame = this.animFrame;
                    }
                    this.resetIfIdle();
                }
                if (!GameEngine.camera.isFreeAt(this.maxHp + (this.dead ? -this.attackPower / 2 : this.attackPower / 2), this.hp - 5)) {

                    // A blocked move puts X at the column's left edge when dead is true and at its
                    // centre otherwise. Example: X 75 becomes 72 or 84.
                    this.maxHp = (short) (this.maxHp / 24 * 24 + (this.dead ? 0 : 12));
                    return;
                }
                this.maxHp += dx;
                MapView.cameraX += dx;
                break;
            }
            case 31: {
                if (GameEngine.camera.isSpecialAt(this.maxHp + dx, this.hp - this.speed / 2) && !GameEngine.camera.isSolidAt(this.maxHp + dx, this.hp + dy)) {

                    this.maxHp = (short) ((this.maxHp + dx) / 24 * 24 + 12);
                    this.hp += dy;
                    this.setState(25, 5);
                    return;
                }
                if (GameEngine.camera.canStandAt(this.maxHp, this.hp + dy - this.speed)) {

                    this.hp += dy;
                    break;
                }
                break;
            }
            case 32: {
                if (!GameEngine.camera.isBlockedAt(this.maxHp + dx, this.hp + dy)) {

                    this.hp = (short) ((this.hp + dy) / 24 * 24 - 3);
                    this.setState(25, 5);
                    return;
                }
                this.hp += dy;
                break;
            }
            case 33:
            case 34: {
                // These states only move horizontally. A blocked probe ends the move in state 25
                // and skips the clamps.
                if (GameEngine.camera.isFreeAt(this.maxHp + (this.dead ? (int) this.stats[2] : (int) (this.stats[2] + this.attackPower)), this.hp - 5) && GameEngine.camera.isFreeAt(this.maxHp + (this.dead ? (int) this.stats[2] : (int) (this.stats[2] + this.attackPower)), this.hp - this.speed)) {

                    this.maxHp += dx;
                    MapView.cameraX += dx;
                    break;
                }
                this.setState(25, 5);
                return;
            }
        }
        // Returns inside the switch skip both clamps, so only paths that end in a break are
        // limited. Example: cameraX 100 and attackPower 20 cap X at 256.
        if (GameCanvas.screenState == 4) {

            this.maxHp = (short) Math.max((int) (this.attackPower / 3), (int) this.maxHp);
        }
        if (this.maxHp >= MapView.cameraX + 176 - this.attackPower) {

            this.maxHp = (short) (MapView.cameraX + 176 - this.attackPower);
        }
    }

    private void loadFrameData() {
        // The frame data array is read at indices 0 to 4.
        short[] data = GameSave.getFrameData(this.frameIndex, this.animTimer, this.moveDir);
        this.width = data[0];
        this.height = data[1];
        this.attackPower = data[2];
        this.speed = data[3];
        this.damage = (short) (-data[4]);
        // damage is the negated fifth value. When dead is true, all three stats equal width.
        // Otherwise they are damage plus half of attackPower, damage plus the full attackPower,
        // and damage alone. Example: width 30, attackPower 20 and data[4] of -5 give 30, 30, 30
        // when dead, else 15, 25, 5.
        this.stats[0] = (short) (this.dead ? (int) this.width : (this.damage + this.attackPower / 2));
        this.stats[1] = (short) (this.dead ? (int) this.width : (this.damage + this.attackPower));
        this.stats[2] = (this.dead ? this.width : this.damage);
    }

    private void onMoveEnd() {
    }

    private void placeAt(int index) {

        // Spawn cells are scaled by 24, and Y is moved one row down. Example: cell (3, 5) gives X
        // 72 and Y 144.
        this.maxHp = (short) (LevelData.spawnTable[GameEngine.levelIndex][index][0] * 24);
        this.hp = (short) (LevelData.spawnTable[GameEngine.levelIndex][index][1] * 24 + 24);
        this.setState(47, 0);
    }

    private void resetIfIdle() {
        // Only states 25, 7 and 30 return to state 0 after a snap or grab; any other state is
        // kept.
        if (this.facing == 25 || this.facing == 7 || this.facing == 30) {
            this.setState(0, 0);
        }
    }

    /**
     * Every change resets the idle counter and the frame position. A negative action keeps the
     * current animTimer.
     */
    public void setState(int state, int action) {

        this.type = 0;
        this.animFrame = 0;
        this.moveDir = 0;
        if (action >= 0) {

            this.animTimer = action;
        }
        this.facing = (byte) state;
    }


    // Applies this sprite's current attack to the target when the target is inside the view
    public final void checkHit(Sprite attacker, Sprite enemy) {
        // Targets on or outside the view edges, or in state 23, are ignored. Only this sprite's
        // states 5, 17 and 20 deal hits, and range is measured from attacker rather than from
        // this.
        if ((enemy.maxHp <= MapView.cameraX) || (enemy.maxHp >= (MapView.cameraX + MapView.screenWidth)) || (enemy.hp >= (MapView.cameraY + MapView.screenHeight)) || (enemy.hp <= MapView.cameraY) || enemy.facing == 23) {
            return;
        }
        switch (this.facing) {
            case 5:
                // State 5 hits only on frames whose sequence value is 5, within 78 pixels
                // horizontally and 30 vertically, both exclusive.
                if (this.moveDir != 5) {
                    return;
                }
                if ((Math.abs(enemy.maxHp - attacker.maxHp) < 78) && (Math.abs(enemy.hp - attacker.hp) < 30)) {
                    switch (enemy.team) {
                        case 7:
                            switch (enemy.facing) {
                                case 42:
                                case 43:
                                case 44:
                                case 45:
                                    // Team 7 takes 10 only in states 42 to 45. A level of 0 or
                                    // below sends the target to state 22, otherwise to 21.
                                    enemy.level -= 10;
                                    if (enemy.level <= 0) {
                                        enemy.facing = (byte) 22;
                                        break;
                                    } else {
                                        enemy.facing = (byte) 21;
                                        break;
                                    }
                            }
                            break;
                        case 2:
                            // Team 2 is hit only from one side. A target right of the attacker
                            // must be in state 48 or 35; one at or left of the attacker's X must
                            // be in state 0 or 35. Any other state ends the check.
                            if (enemy.maxHp > attacker.maxHp) {
                                if ((enemy.facing == 48) || (enemy.facing == 35)) {
                                    enemy.level -= 5;
                                    if (enemy.level <= 0) {
                                        enemy.facing = (byte) 22;
                                        break;
                                    } else {
                                        enemy.facing = (byte) 21;
                                        break;
                                    }
                                } else {
                                    return;
                                }
                            } else if ((enemy.facing == 0) || (enemy.facing == 35)) {
                                enemy.level -= 5;
                                if (enemy.level <= 0) {
                                    enemy.facing = (byte) 22;
                                    break;
                                } else {
                                    enemy.facing = (byte) 21;
                                    break;
                                }
                            } else {
                                return;
                            }
                        case 1:
                            enemy.level -= 5;
                            if (enemy.level <= 0) {
                                enemy.facing = (byte) 22;
                                break;
                            } else {
                                enemy.facing = (byte) 21;
                                break;
                            }
                        case 3:
                            enemy.level -= 5;
                            if (enemy.level <= 0) {
                                enemy.facing = (byte) 22;
                                break;
                            } else {
                                enemy.facing = (byte) 21;
                                break;
                            }
                        case 4:
                            enemy.level -= 5;
                            if (enemy.level <= 0) {
                                enemy.facing = (byte) 22;
                                break;
                            } else {
                                enemy.facing = (byte) 21;
                                break;
                            }
                        case 5:
                            enemy.level -= 5;
                            if (enemy.level <= 0) {
                                enemy.facing = (byte) 22;
                                break;
                            } else {
                                enemy.facing = (byte) 21;
                                break;
                            }
                    }
                }
                break;
            case 17:
                // State 17 uses a range under 24 pixels on each axis. Teams 1, 3, 4 and 5 go
                // straight to state 22 without losing level.
                if ((Math.abs(enemy.maxHp - attacker.maxHp) < 24)
                    && (Math.abs(enemy.hp - attacker.hp) < 24)) {
                    switch (enemy.team) {
                        case 7:
                            switch (enemy.facing) {
                                case 42:
                                case 43:
                                case 44:
                                case 45:
                                    enemy.level -= 10;
                                    if (enemy.level <= 0) {
                                        enemy.facing = (byte) 22;
                                        break;
                                    } else {
                                        enemy.facing = (byte) 21;
                                        break;
                                    }
                            }
                            break;
                        case 2:
                            if (enemy.maxHp > attacker.maxHp) {
                                // Team 2 goes to state 22 only when its state matches the side: 48
                                // on the right, 0 at or left of the attacker's X.
                                if (enemy.facing == 48) {
                                    enemy.facing = (byte) 22;
                                }
                                break;
                            } else if (enemy.facing == 0) {
                                enemy.facing = (byte) 22;
                            }
                            break;
                        case 1:
                        case 3:
                        case 4:
                        case 5:
                            enemy.facing = (byte) 22;
                            break;
                    }
                }
                break;
            case 20:
                // State 20 has no range check. Any on-screen team 7 target in states 42 to 45
                // loses 25, but only on frames where this sprite's own sequence value is 6.
                switch (enemy.team) {
                    case 7:
                        switch (enemy.facing) {
                            case 43:
                            case 42:
                            case 44:
                            case 45:
                                if (moveDir == 6) {
                                    enemy.level -= 25;
                                    if (enemy.level <= 0) {
                                        enemy.facing = (byte) 22;
                                        break;
                                    } else {
                                        enemy.facing = (byte) 21;
                                        break;
                                    }
                                }
                                break;
                        }
                        break;
                    default:
                        break;
                }
        }
    }
}
