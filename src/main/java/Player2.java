/*
 * Runs one player sprite as a numbered state machine. onKeyPress and onKeyRelease mark held keys
 * in keyStates and may switch state at once, while each update call picks the state's sequence,
 * moves through moveBy, copies x and y into drawX and drawY and steps the animation with
 * advanceFrame. moveBy uses the camera's tile tests and the engine's hazard and enemy checks,
 * snaps positions to the 24-pixel grid, scrolls MapView.cameraX along with some horizontal moves
 * and clamps X to the view. advanceFrame applies a state change only when a sequence wraps or a
 * landing has queued one, so most transitions wait for the current animation to finish. checkHit
 * applies this sprite's attack state to another sprite, and draw hands the last computed position
 * to GameSave.
 */
import javax.microedition.lcdui.Canvas;

/**
 * A sprite driven by a state machine kept in state. x and y hold the X and Y position:
 * update copies them into drawX and drawY, and moveBy moves them. facingLeft selects the horizontal
 * direction, sequence selects the frame sequence, and frame holds the current frame value.
 */
public class Player2 extends Sprite {

    public byte fallSpeed = 0;
    public short spawnY;             // Y position taken from the spawn offsets

    public byte hitStun = 0;
    public byte attackStep = 0;

    public static byte maxHealth = 10;
    public static byte stockCount = 3;
    /**
     * Set together with state 6 by the spell keys; while true, update counts flightTimer up and
     * ends the flight in state 0.
     */
    public boolean flying = false;
    public byte flightTimer = 0;

    public byte triggerType;
    public byte textIndex;
    public byte lineIndex;
    public byte dialogIndex;
    public byte attackDamage;
    public byte labelIndex;

    public byte nameIndex = -1;

    /**
     * Seven key slots, 1 while the key is held and 0 otherwise; onKeyPress and onKeyRelease write
     * them and keyDown reads them during update.
     */
    public byte[] keyStates = {0, 0, 0, 0, 0, 0, 0};

    public static byte[] keyPairs = {0, 0};

    public short drawX;                     // X position passed to the renderer
    public short drawY;                     // Y position passed to the renderer
    public short hitboxOffset = -10;
    public static boolean debugMode = false;
    /**
     * Static, so every instance shares it, and each constructor call replaces it; all instances
     * use the engine passed last.
     */
    public static GameEngine game;
    /**
     * Set by moveBy's state 30 case on landing; a nonzero value makes the next advanceFrame
     * restart the frames and apply its nextState at once.
     */
    public byte queuedFrame;
    public int checksum = 564356;

    /**
     * team takes spawnPoint cast to a byte, so values above 127 wrap to negatives. animGroup 0
     * selects the row of LevelData.frameSequences that advanceFrame steps through, and reset sets
     * the position and state.
     */
    public Player2(GameEngine gameEngine, boolean isPlayer, int spawnPoint) {
        game = gameEngine;
        this.team = (byte) spawnPoint;
        this.animGroup = 0;
    }

    /**
     * health starts at 60, 50 or 40 for difficulty 0, 1 or 2; any other difficulty keeps the
     * previous health. Positions are cell pairs scaled by 24 pixels. For levelIndex 1, X =
     * spawnCells[2] * 24 and Y = spawnCells[3] * 24. The sprite starts in state 25.
     */
    public void reset(int levelIndex) {
        if (GameCanvas.difficulty == 0) {

            this.health = 60;
        } else if (GameCanvas.difficulty == 1) {

            this.health = 50;
        } else if (GameCanvas.difficulty == 2) {

            this.health = 40;
        }

        // lives starts at 3 on each reset; state 21 takes one each time health runs out, and state
        // 22 sets stopped once lives is 0 or below.
        this.lives = 3;
        this.hitStun = 0;
        this.attackStep = 0;
        this.facingLeft = false;
        this.stopped = false;
        this.state = 25;
        // levelStarts holds one cell pair per level, so level n reads entries 2n and 2n+1.
        // Example: a pair of 5 and 7 puts the sprite at X 120 and Y 168.
        this.x = (short) (LevelData.levelStarts[2 * levelIndex] * 24);
        this.y = (short) (LevelData.levelStarts[2 * levelIndex + 1] * 24);
        // spawnY keeps this starting Y after y itself changes.
        this.spawnY = (short) (LevelData.levelStarts[2 * levelIndex + 1] * 24);
    }

    /**
     * Runs one step: the flight timer, a box refresh, then the case for the state held at entry. A
     * case keeps running even after moveBy changes state through setState or resetIfIdle, so the
     * advanceFrame call at its end works on the new state's zeroed frame counters.
     */
    public void update() {
        // The flight timer runs alongside any state. flightTimer counts update calls and, at 127
        // (the largest byte value), returns the sprite to state 0. It is reset before it could
        // wrap. The switch below still runs in the same tick.
        if (this.flying) {
            if (++this.flightTimer >= 127) {

                this.setState(0, 0);
                this.flying = false;
                this.flightTimer = 0;
            }

        }
        // Refreshes the box from the frame shown last step so it matches the current frame; moveBy
        // reloads it again before its own probes.
        this.loadFrameData();
        // Starting from 0 means a state with no case below is drawn at 0, 0 for this step.
        this.drawX = (this.drawY = 0);
        switch (this.state) {
            case 0: {
                this.sequence = 0;
                // State 0 pulls down by 8 each step, so moveBy's state 0 case either snaps Y to a
                // row line, sets Y to landingY on a hazard hit, or switches to state 25.
                this.moveBy(0, 8);
                this.drawX = this.x;
                this.drawY = this.y;
                this.ticks++;
                // ticks counts ticks spent in state 0, and setState zeroes it. After 50 ticks the
                // state moves to 1.
                if (this.ticks >= 50) {
                    // advanceFrame holds the change to state 1 until sequence 0 wraps, and ticks
                    // keeps rising meanwhile, so this branch is taken on every step until then and
                    // the key checks below are skipped.
                    this.advanceFrame(1, 0);
                    break;
                }
                // Slots 0 and 1 pick a direction: slot 0 sets facingLeft to true, which selects the
                // negative dx in moveBy calls that branch on facingLeft.
                if (this.keyDown(0) == 1) {
                    this.facingLeft = true;
                    // This catches a direction slot still held when the sprite returns to state 0;
                    // onKeyPress already switches at once on a fresh press. Here the walk waits
                    // for the idle sequence to wrap.
                    this.advanceFrame(2, 1);
                    break;
                }
                if (this.keyDown(1) == 1) {
                    this.facingLeft = false;
                    this.advanceFrame(2, 1);
                    break;
                }
                // Slots 5 and 6 start the jump at once through setState, unlike the direction
                // slots above, which wait for the wrap.
                if (this.keyDown(5) == 1) {
                    this.facingLeft = true;
                    this.setState(29, 6);
                    break;
                }
                if (this.keyDown(6) == 1) {
                    this.facingLeft = false;
                    this.setState(29, 6);
                    break;
                }
                // nextState -1 keeps the idle sequence looping.
                this.advanceFrame(-1, 0);
                break;
            }
            case 1: {
                // State 1 plays sequence 0 for one more loop and then returns to state 0, where
                // setState has zeroed ticks so the 50-step count starts again.
                this.sequence = 0;
                this.moveBy(0, 8);
                this.drawX = this.x;
                this.drawY = this.y;
                this.advanceFrame(0, 0);
                break;
            }
            case 2: {
                // Walking moves 8 pixels a step in the facing direction while also pulling down 8
                // so moveBy can keep Y on a row line.
                this.sequence = 1;
                this.moveBy(this.facingLeft ? -8 : 8, 8);
                this.drawX = this.x;
                this.drawY = this.y;
                // Only the slot for the current facing matters: releasing it ends the walk at the
                // next wrap, and the opposite slot is ignored. A release mid-sequence keeps the
                // sprite walking until the sequence wraps.
                if (this.keyDown(0) == 0 && this.facingLeft || this.keyDown(1) == 0 && !this.facingLeft) {

                    this.advanceFrame(0, 0);
                    break;
                }
                // A full loop of sequence 1 with the key still held moves on to state 4 with
                // sequence 3.
                this.advanceFrame(4, 3);
                break;
            }
            case 3: {
                // State 3 plays sequence 2 without horizontal movement and returns to state 0 at
                // the wrap.
                this.sequence = 2;
                this.moveBy(0, 8);
                this.drawX = this.x;
                this.drawY = this.y;
                this.advanceFrame(0, 0);
                break;
            }
            case 4: {
                // State 4 continues the walk on sequence 3, looping until the facing key is
                // released.
                this.sequence = 3;
                this.moveBy(this.facingLeft ? -8 : 8, 8);
                this.drawX = this.x;
                this.drawY = this.y;
                if (this.keyDown(0) == 0 && this.facingLeft || this.keyDown(1) == 0 && !this.facingLeft) {

                    this.advanceFrame(0, 0);
                    break;
                }
                // With nextState -1 the walk keeps looping and nextSequence 3 has no effect.
                this.advanceFrame(-1, 3);
                break;
            }
            case 5: {
                // State 5 plays spell 0 in place; checkHit deals its damage while the frame value
                // is 5, and the wrap returns to state 0.
                this.sequence = 4;
                this.moveBy(0, 8);
                this.drawX = this.x;
                this.drawY = this.y;
                this.advanceFrame(0, 0);
                break;
            }
            case 6: {
                // Flight hover: moveBy(0, 0) only refreshes the box and applies the clamps, and
                // sequence 5 loops until a direction key picks one of states 31 to 34 or the
                // flight timer ends it.
                this.sequence = 5;
                this.moveBy(0, 0);
                this.drawX = this.x;
                this.drawY = this.y;
                this.advanceFrame(-1, 5);
                break;
            }
            case 7: {
                // moveBy's state 7 case calls resetIfIdle when it snaps to a row line or meets a
                // hazard, which changes the state to 0 with sequence 0.
                this.sequence = 6;
                this.moveBy(0, 8);
                this.drawX = this.x;
                this.drawY = this.y;
                this.advanceFrame(0, 0);
                break;
            }
            case 8: {
                // State 8 stands still for one loop of sequence 7. The direction slots change
                // facingLeft on every step, but only the keys held on the wrap step decide between
                // state 30 with sequence 6 and state 10 with sequence 9.
                this.sequence = 7;
                this.moveBy(0, 0);
                this.drawX = this.x;
                this.drawY = this.y;
                if (this.keyDown(0) == 1) {
                    this.facingLeft = true;
                    this.advanceFrame(30, 6);
                    break;
                }
                if (this.keyDown(1) == 1) {
                    this.facingLeft = false;
                    this.advanceFrame(30, 6);
                    break;
                }
                this.advanceFrame(10, 9);
                break;
            }
            case 9: {
                // State 9 plays sequence 6 in place and returns to state 0 at the wrap.
                this.sequence = 6;
                this.moveBy(0, 0);
                this.drawX = this.x;
                this.drawY = this.y;
                this.advanceFrame(0, 0);
                break;
            }
            case 10: {
                // Rises 8 pixels a step through moveBy's shared case for 10, 12, 36 and 38, which
                // moves Y only where canStandAt allows. At the wrap a held direction slot leads to
                // state 30, otherwise to state 7.
                this.sequence = 9;
                this.moveBy(0, -8);
                this.drawX = this.x;
                this.drawY = this.y;
                if (this.keyDown(0) == 1) {
                    this.facingLeft = true;
                    this.advanceFrame(30, 6);
                    break;
                }
                if (this.keyDown(1) == 1) {
                    this.facingLeft = false;
                    this.advanceFrame(30, 6);
                    break;
                }
                this.advanceFrame(7, 6);
                break;
            }
            case 11: {
                // moveBy has no case for state 11, so the -1 is never applied; only the box
                // refresh and clamps run. After one loop of sequence 10, state 12 begins.
                this.sequence = 10;
                this.moveBy(0, -1);
                this.drawX = this.x;
                this.drawY = this.y;
                this.advanceFrame(12, 11);
                break;
            }
            case 12: {
                this.sequence = 11;
                // Rises 5 a step through moveBy's shared case and loops sequence 11; only the
                // direction keys in onKeyPress leave it, for state 30.
                this.moveBy(0, -5);
                this.drawX = this.x;
                this.drawY = this.y;
                this.advanceFrame(-1, 11);
                break;
            }
            case 13: {
                // moveBy has no case for state 13 either, so the sprite stays where it is.
                this.sequence = 12;
                this.moveBy(0, -1);
                this.drawX = this.x;
                this.drawY = this.y;
                if (this.frame == 7) {

                    // The effect is placed from GameEngine.player's position, 35 above its Y, not
                    // from this sprite's x and y, on each update whose frame value is 7.
                    game.addEffect(GameEngine.player.x, GameEngine.player.y - 35, (byte) 1, 1);
                }
                this.advanceFrame(0, 0);
                break;
            }
            case 14: {
                // moveBy has no case for state 14, so the downward 8 is not applied; one loop of
                // sequence 13 leads to state 15.
                this.sequence = 13;
                this.moveBy(0, 8);
                this.drawX = this.x;
                this.drawY = this.y;
                this.advanceFrame(15, 14);
                break;
            }
            case 15: {
                // State 15 loops sequence 14 while moveBy's case 15 sets Y to landingY whenever
                // checkEnemyHit reports a hit. Only onKeyPress leaves it: slot 4 back to state 0,
                // a direction key to state 16.
                this.sequence = 14;
                this.moveBy(0, 8);
                this.drawX = this.x;
                this.drawY = this.y;
                this.advanceFrame(-1, 14);
                break;
            }
            case 16: {
                this.sequence = 15;
                // onKeyPress sets facingLeft to the reverse of the pressed key for this state, so
                // the net motion follows the key. Example: KEY_NUM6 sets facingLeft true, which
                // gives dx 4.
                this.moveBy(this.facingLeft ? 4 : -4, 8);
                this.drawX = this.x;
                this.drawY = this.y;
                // The key slots are swapped here compared with other states, to match the reversed
                // dx above. In state 15, slot 0 sets facingLeft to false in onKeyPress.
                if (this.keyDown(0) == 0 && !this.facingLeft || this.keyDown(1) == 0 && this.facingLeft) {

                    this.advanceFrame(15, 14);
                    break;
                }
                // Holding the key keeps sequence 15 looping.
                this.advanceFrame(-1, 15);
                break;
            }
            case 17: {
                // Spell 1 moves 8 a step forward through moveBy's shared probe; checkHit's state
                // 17 rule applies throughout, and the wrap returns to state 0.
                this.sequence = 16;
                this.moveBy(this.facingLeft ? -8 : 8, 8);
                this.drawX = this.x;
                this.drawY = this.y;
                this.advanceFrame(0, 0);
                break;
            }
            case 18: {
                // Spell 4 moves 16 pixels a step; moveBy's case for 18 and 19 adds dx with no tile
                // tests, so only the clamps limit it. Sequence 17 leads into state 19 with
                // sequence 18, which then returns to state 0.
                this.sequence = 17;
                this.moveBy(this.facingLeft ? -16 : 16, 0);
                this.drawX = this.x;
                this.drawY = this.y;
                this.advanceFrame(19, 18);
                break;
            }
            case 19: {
                this.sequence = 18;
                this.moveBy(this.facingLeft ? -16 : 16, 0);
                this.drawX = this.x;
                this.drawY = this.y;
                this.advanceFrame(0, 0);
                break;
            }
            case 20: {
                // Spell 6 stands still for one loop of sequence 19; checkHit deals its damage on
                // frame value 6.
                this.sequence = 19;
                this.moveBy(0, 0);
                this.drawX = this.x;
                this.drawY = this.y;
                this.advanceFrame(0, 0);
                break;
            }
            case 21: {
                this.sequence = 20;
                // The push goes 8 pixels against the facing direction, plus 8 down.
                this.moveBy(this.facingLeft ? 8 : -8, 8);
                this.drawX = this.x;
                this.drawY = this.y;
                // health counts down toward 0. At 0 or below, the sprite goes to state 22, loses
                // one of its lives and refills health by difficulty. The breaks skip advanceFrame
                // for that tick.
                if (this.health <= 0) {
                    // setState sets sequence 21 at once, so the next update runs case 22.
                    this.setState(22, 21);
                    // Example: lives 1 becomes 0, and case 22 then sets stopped on the next
                    // update.
                    --this.lives;
                    if (GameCanvas.difficulty == 0) {

                        this.health = 60;
                        break;
                    }
                    if (GameCanvas.difficulty == 1) {

                        this.health = 50;
                        break;
                    }
                    if (GameCanvas.difficulty == 2) {

                        this.health = 40;
                    }
                    break;
                }
                // With health above 0 the sprite stays in state 21 for one loop of sequence 20 and
                // then returns to state 0.
                this.advanceFrame(0, 0);
                break;
            }
            case 22: {
                this.sequence = 21;
                this.drawX = this.x;
                this.drawY = this.y;
                // With lives at 0 or below, or no checkpoint reached, stopped is set and audio
                // state 5 is requested. Otherwise the sprite is placed at the pending spawn in
                // state 47. This state calls neither moveBy nor advanceFrame.
                if (this.lives <= 0) {

                    this.stopped = true;
                    game.canvas.setState((byte) 5);
                    break;
                }
                if (!GameEngine.checkpointReached) {

                    this.stopped = true;
                    game.canvas.setState((byte) 5);
                    break;
                }
                if (GameEngine.checkpointReached) {

                    // placeAt picks the row of the spawn table chosen by game.checkpointIndex for
                    // the current level and switches to state 47.
                    this.placeAt(game.checkpointIndex);
                    break;
                }
                break;
            }
            case 25: {
                // State 25 loops sequence 6 while moveBy pulls down 8; moveBy's case 25 ends it
                // through resetIfIdle once Y snaps to a row line or a hazard is hit.
                this.sequence = 6;
                this.moveBy(0, 8);
                this.drawX = this.x;
                this.drawY = this.y;
                ++this.ticks;
                this.advanceFrame(-1, 6);
                break;
            }
            case 29: {
                this.sequence = 9;
                // Jump: 8 forward and 4 up each step for one loop of sequence 9, then state 30
                // with sequence 6.
                this.moveBy(this.facingLeft ? -8 : 8, -4);
                this.drawX = this.x;
                this.drawY = this.y;
                this.advanceFrame(30, 6);
                break;
            }
            case 30: {
                this.sequence = 6;
                // Descent: 8 forward and 4 down each step, looping sequence 6.
                this.moveBy(this.facingLeft ? -8 : 8, 4);
                this.drawX = this.x;
                this.drawY = this.y;
                if (this.keyDown(0) == 0 && this.facingLeft || this.keyDown(1) == 0 && !this.facingLeft) {

                    // On a landing, moveBy has stored a nonzero animFrame in queuedFrame and
                    // resetIfIdle has set state 0. A released key then makes advanceFrame(25, 5)
                    // switch to state 25 at once, while a held key makes advanceFrame(-1, 6) only
                    // restart the frames, leaving state 0.
                    this.advanceFrame(25, 5);
                    break;
                }
                this.advanceFrame(-1, 6);
                break;
            }
            case 31: {
                // States 31 to 34 move 5 pixels a step up, down, left or right with sequence 5
                // looping; flying stays true in all of them, so the flight timer keeps running.
                this.sequence = 5;
                this.moveBy(0, -5);
                this.drawX = this.x;
                this.drawY = this.y;
                this.advanceFrame(-1, 5);
                break;
            }
            case 32: {
                this.sequence = 5;
                this.moveBy(0, 5);
                this.drawX = this.x;
                this.drawY = this.y;
                this.advanceFrame(-1, 5);
                break;
            }
            case 33: {
                this.sequence = 5;
                this.moveBy(-5, 0);
                this.drawX = this.x;
                this.drawY = this.y;
                this.advanceFrame(-1, 5);
                break;
            }
            case 34: {
                this.sequence = 5;
                this.moveBy(5, 0);
                this.drawX = this.x;
                this.drawY = this.y;
                this.advanceFrame(-1, 5);
                break;
            }
            case 36: {
                // Rises 8 a step for one loop of sequence 9, then picks state 30 if a direction
                // slot is held, or state 25.
                this.sequence = 9;
                this.moveBy(0, -8);
                this.drawX = this.x;
                this.drawY = this.y;
                if (this.keyDown(0) == 1) {
                    this.facingLeft = true;
                    this.advanceFrame(30, 5);
                    break;
                }
                if (this.keyDown(1) == 1) {
                    this.facingLeft = false;
                    this.advanceFrame(30, 5);
                    break;
                }
                this.advanceFrame(25, 5);
                break;
            }
            case 37: {
                // State 37 plays sequence 20 in place without state 21's health check and returns
                // to state 0 at the wrap.
                this.sequence = 20;
                this.moveBy(0, 0);
                this.drawX = this.x;
                this.drawY = this.y;
                this.advanceFrame(0, 0);
                break;
            }
            case 38: {
                // Rises 8 a step and keeps looping sequence 9; onKeyPress has no case for state
                // 38.
                this.sequence = 9;
                this.moveBy(0, -8);
                this.drawX = this.x;
                this.drawY = this.y;
                this.advanceFrame(-1, 9);
                break;
            }
            case 47: {
                // Spawn wait: without moveBy there is no pull down and no clamp, and sequence 0
                // loops until onKeyPress moves to state 0 or 8.
                this.sequence = 0;
                this.drawX = this.x;
                this.drawY = this.y;
                this.advanceFrame(-1, 0);
            }
        }
    }

    public void draw() {
        // Passes the negation of facingLeft as the sixth argument, together with the drawX and
        // drawY left by the last update, on layer LevelData.layers[3].
        GameSave.addSpriteFrames(this.animGroup, this.sequence, this.drawX, this.drawY, this.frame, !this.facingLeft, LevelData.layers[3]);
    }

    /**
     * Steps one frame of frameSequences[animGroup][sequence] and copies the frame value into
     * frame. nextSequence is passed to setState, so a negative value keeps the sequence.
     * It is ignored when nextState is -1.
     */
    public void advanceFrame(int nextState, int nextSequence) {
        // These checks catch an index left over from a longer sequence after sequence changed.
        // Any animFrame or frame beyond the current length restarts from frame 0.
        if (this.animFrame > LevelData.frameSequences[this.animGroup][this.sequence].length) {

            this.animFrame = 0;
            this.frame = 0;
        }
        if (this.frame > LevelData.frameSequences[this.animGroup][this.sequence].length) {

            this.frame = 0;
        }
        // queuedFrame makes this call restart at frame 0 and apply nextState at once without
        // reading the sequence; the early return also skips the increment, so animFrame stays 0.
        if (this.queuedFrame != 0) {

            this.queuedFrame = 0;
            this.animFrame = 0;
            this.frame = 0;
            if (nextState != -1) {

                this.setState(nextState, nextSequence);
            }
            return;
        }
        // Reaching the sequence length wraps to frame 0, and nextState -1 means keep looping in
        // the current state. When a state change follows, setState zeroes animFrame and frame
        // again, so the increment below leaves animFrame at 1. Example: with length 4, animFrame
        // runs 0, 1, 2, 3 and the fifth call wraps.
        if (this.animFrame >= LevelData.frameSequences[this.animGroup][this.sequence].length) {

            this.animFrame = 0;
            // frame holds the value stored in the sequence, not the position; checkHit and state
            // 13 compare against these values.
            this.frame = LevelData.frameSequences[this.animGroup][this.sequence][this.animFrame];
            if (nextState != -1) {

                this.setState(nextState, nextSequence);
            }
        } else {

            this.frame = LevelData.frameSequences[this.animGroup][this.sequence][this.animFrame];
        }
        ++this.animFrame;
    }

    /**
     * Each key first marks its slot in keyStates, then may switch state at once through setState,
     * without waiting for a wrap. KEY_NUM4 and -3 share slot 0, KEY_NUM6 and -4 slot 1, KEY_NUM2
     * and -1 slot 2, KEY_NUM8 and -2 slot 3, KEY_NUM5 and -5 slot 4, with matching transitions in
     * each pair; KEY_NUM1 and KEY_NUM3 use slots 5 and 6. In a state with no listed case a press
     * only sets the slot.
     */
    public void onKeyPress(int key) {
        switch (key) {
            case Canvas.KEY_NUM5: {
                this.setKey(4);
                switch (this.state) {
                    case 0:
                    case 1:
                        // The action depends on GameCanvas.selectedSpell. Indices 3 and 5 also need
                        // a specific spellZone. Index 6 fires only while ballSpellUsed is
                        // false and then sets it, so repeat presses do nothing until it is cleared
                        // elsewhere.
                        if (GameCanvas.selectedSpell == 0) {
                            this.setState(5, 4);
                            return;
                        }
                        if (GameCanvas.selectedSpell == 1) {
                            this.setState(17, 16);
                            return;
                        }
                        if (GameCanvas.selectedSpell == 2) {
                            this.setState(14, 13);
                            return;
                        }
                        if (GameCanvas.selectedSpell == 3 && game.spellZone == 1) {
                            // Entering state 6 starts the flight timer, which returns to state 0
                            // after 127 ticks. In states 6 and 31 to 34, the direction keys switch
                            // among states 31 to 34.
                            this.setState(6, 5);
                            this.flying = true;
                            return;
                        }
                        if (GameCanvas.selectedSpell == 4) {
                            this.setState(18, 17);
                            return;
                        }
                        if (GameCanvas.selectedSpell == 5 && game.spellZone == 2) {
                            this.setState(11, 10);
                            return;
                        }
                        if (GameCanvas.selectedSpell == 6 && !GameEngine.ballSpellUsed) {
                            GameEngine.ballSpellUsed = true;
                            this.setState(20, 19);
                            return;
                        }
                        return;
                    case 15:
                        // Slot 4 also returns state 15 to state 0 with sequence 0.
                        this.setState(0, 0);
                        return;
                }
                return;
            }
            case Canvas.KEY_NUM8: {
                this.setKey(3);
                switch (this.state) {
                    case 6:
                    case 31:
                    case 32:
                    case 33:
                    case 34:
                        // During flight each direction key picks one of states 31 to 34 while
                        // flying stays set.
                        this.setState(32, 5);
                        return;
                    case 47:
                        // A direction key releases the spawn wait of state 47 into state 0;
                        // KEY_NUM2 and -1 lead to state 8 instead.
                        this.setState(0, 0);
                        return;
                }
                return;
            }
            case Canvas.KEY_NUM3: {
                this.setKey(6);
                switch (this.state) {
                    case 0:
                    case 36:
                        // KEY_NUM3 jumps with facingLeft false and KEY_NUM1 with facingLeft true,
                        // from state 0 or 36; update's state 0 case also checks slots 5 and 6
                        // while they are held.
                        this.facingLeft = false;
                        this.setState(29, 6);
                        return;
                    default:
                        return;
                }
            }
            case Canvas.KEY_NUM1: {
                this.setKey(5);
                switch (this.state) {
                    case 0:
                    case 36:
                        this.facingLeft = true;
                        this.setState(29, 6);
                        return;
                    default:
                        return;
                }
            }
            case Canvas.KEY_NUM2: {
                this.setKey(2);
                switch (this.state) {
                    case 0:
                    case 1:
                    case 47:
                        // From state 0, 1 or 47, slot 2 starts state 8 with sequence 7.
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
            case Canvas.KEY_NUM6: {
                this.setKey(1);
                switch (this.state) {
                    case 0:
                    case 1:
                        this.facingLeft = false;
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
                        this.facingLeft = false;
                        // In states 12 and 25 a direction key switches to state 30, facing the way
                        // of the key.
                        this.setState(30, 6);
                        return;
                    case 15:
                        this.facingLeft = true;
                        this.setState(16, 15);
                        return;
                    case 47:
                        this.setState(0, 0);
                        return;
                }
                return;
            }
            case Canvas.KEY_NUM4: {
                this.setKey(0);
                switch (this.state) {
                    case 0:
                    case 1:
                        this.facingLeft = true;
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
                        this.facingLeft = true;
                        this.setState(30, 6);
                        return;
                    case 15:
                        this.facingLeft = false;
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
                switch (this.state) {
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
                switch (this.state) {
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
                switch (this.state) {
                    case 0:
                    case 1:
                        this.facingLeft = true;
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
                        this.facingLeft = true;
                        this.setState(30, 6);
                        return;
                    case 15:
                        this.facingLeft = false;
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
                switch (this.state) {
                    case 0:
                    case 1:
                        this.facingLeft = false;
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
                        this.facingLeft = false;
                        this.setState(30, 6);
                        return;
                    case 15:
                        this.facingLeft = true;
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
                switch (this.state) {
                    case 0:
                    case 1:
                        if (GameCanvas.selectedSpell == 0) {
                            this.setState(5, 4);
                            return;
                        }
                        if (GameCanvas.selectedSpell == 1) {
                            this.setState(17, 16);
                            return;
                        }
                        if (GameCanvas.selectedSpell == 2) {
                            this.setState(14, 13);
                            return;
                        }
                        if (GameCanvas.selectedSpell == 3 && game.spellZone == 1) {
                            this.setState(6, 5);
                            this.flying = true;
                            return;
                        }
                        if (GameCanvas.selectedSpell == 4) {
                            this.setState(18, 17);
                            return;
                        }
                        if (GameCanvas.selectedSpell == 5 && game.spellZone == 2) {
                            this.setState(11, 10);
                            return;
                        }
                        if (GameCanvas.selectedSpell == 6 && !GameEngine.ballSpellUsed) {
                            GameEngine.ballSpellUsed = true;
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

    /**
     * Clears the slot that the matching key set in onKeyPress and never changes state; states that
     * wait for a released key see the change on their next update.
     */
    public void onKeyRelease(int key) {
        switch (key) {
            case Canvas.KEY_NUM5: {
                this.clearKey(4);
                break;
            }
            case Canvas.KEY_NUM8: {
                this.clearKey(3);
                break;
            }
            case Canvas.KEY_NUM3: {
                this.clearKey(6);
                break;
            }
            case Canvas.KEY_NUM1: {
                this.clearKey(5);
                break;
            }
            case Canvas.KEY_NUM2: {
                this.clearKey(2);
                break;
            }
            case Canvas.KEY_NUM6: {
                this.clearKey(1);
                break;
            }
            case Canvas.KEY_NUM4: {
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

    /**
     * Zeroes all seven slots, so every state that tests for a released key treats each key as up.
     */
    public void clearAllKeys() {
        for (int i = 0; i < this.keyStates.length; ++i) {

            this.clearKey(i);
        }
    }

    /**
     * Applies dx and dy by rules chosen per state: most cases test the target tile, snap Y 3
     * pixels above a 24-pixel row line or X to a column centre, and some scroll MapView.cameraX by
     * the same dx. States with no case here, such as 1, 6, 11 and 14, ignore dx and dy, and only
     * the clamps at the end run.
     */
    public void moveBy(int dx, int dy) {
        // Only in state 4 with screenState 8 is the move reduced to adding dx, with no box
        // refresh, tile tests, camera scroll or clamps.
        if (GameCanvas.screenState != 8 || this.state != 4) {

            this.loadFrameData();
            this.onMoveEnd();
        } else {

            this.x += dx;
            return;
        }
        switch (this.state) {
            case 0: {
                if (!GameEngine.camera.isBlockedAt(this.x + dx, this.y + dy)) {

                    // Y snaps to 3 pixels above a 24-pixel row line using integer division.
                    // Example: y 100 and dy 8 give 108 / 24 = 4, then 4 * 24 - 3 = 93. A negative
                    // sum truncates toward zero.
                    this.y = (short) ((this.y + dy) / 24 * 24 - 3);
                    return;
                }
                if (game.checkHazardHit(this.x, this.y, (this.boxWidth / 2), (this.boxHeight / 2))) {

                    // Y takes game.landingY, the height the hazard holds the player at.
                    this.y = game.landingY;
                    this.x += dx;
                    this.resetIfIdle();
                    break;
                }
                // Neither test passed, so state 0 gives way to state 25 with sequence 5; update's
                // case 0 still finishes the step with its own advanceFrame.
                this.setState(25, 5);
                break;
            }
            case 2:
            case 3:
            case 4:
            case 17: {
                if (!GameEngine.camera.isBlockedAt(this.x + dx, this.y + dy)) {

                    this.y = (short) ((this.y + dy) / 24 * 24 - 3);
                    // In states 2, 3, 4 and 17 resetIfIdle leaves the state as it is, since it
                    // acts only on 25, 7 and 30.
                    this.resetIfIdle();
                } else if (game.checkHazardHit(this.x, this.y, (this.boxWidth / 2), (this.boxHeight / 2))) {

                    this.y = game.landingY;
                    this.x += dx;
                    this.resetIfIdle();
                } else {

                    this.y += dy;
                }
                // X moves only if two probe points are free, one 5 pixels above Y and one boxHeight
                // pixels above Y. The probe X is x + boxOffsets[2] when facingLeft is true,
                // otherwise boxOffsets[2] + boxWidth. loadFrameData fills boxOffsets for the same
                // facingLeft value. The camera scrolls by the same dx, so the offset between them
                // is kept.
                if (GameEngine.camera.isFreeAt(this.x + (this.facingLeft ? this.boxOffsets[2] : this.boxOffsets[2] + this.boxWidth), this.y - 5) && GameEngine.camera.isFreeAt(this.x + (this.facingLeft ? this.boxOffsets[2] : this.boxOffsets[2] + this.boxWidth), this.y - this.boxHeight)) {

                    this.x += dx;
                    MapView.cameraX += dx;
                    break;
                }
                // A closed probe leaves X unchanged and, by returning, also skips the clamps.
                return;
            }
            case 7: {
                // Unlike state 0, state 7 keeps adding dy when both tests fail instead of
                // switching to state 25; the snap branch returns early and skips the clamps.
                if (!GameEngine.camera.isBlockedAt(this.x + dx, this.y + dy)) {

                    this.y = (short) ((this.y + dy) / 24 * 24 - 3);
                    this.resetIfIdle();
                    return;
                }
                if (game.checkHazardHit(this.x, this.y, (this.boxWidth / 2), (this.boxHeight / 2))) {

                    this.y = game.landingY;
                    this.x += dx;
                    this.resetIfIdle();
                    break;
                }
                this.y += dy;
                break;
            }
            case 12:
            case 36:
            case 38:
            case 10: {
                if (GameEngine.camera.isSpecialAt(this.x + dx, this.y - this.boxHeight / 2) && !GameEngine.camera.isSolidAt(this.x + dx, this.y + dy)) {

                    // X snaps to the centre of the target column. Example: x 50 and dx 8 give
                    // 58 / 24 = 2, then 48 + 12 = 60. This return also skips the clamps at the
                    // end.
                    this.x = (short) ((this.x + dx) / 24 * 24 + 12);
                    this.y += dy;
                    return;
                }
                // Otherwise Y moves only if canStandAt allows the point boxHeight above the
                // target, and X moves by dx either way.
                if (GameEngine.camera.canStandAt(this.x, this.y + dy - this.boxHeight)) {

                    this.y += dy;
                }
                this.x += dx;
                break;
            }
            case 15: {
                // State 15 never moves X. On a hit, Y takes game.landingY.
                if (game.checkEnemyHit(this.x, this.y, (this.boxWidth / 2), (this.boxHeight / 2))) {
                    this.y = game.landingY;
                    break;
                }
                break;
            }
            case 16: {
                if (!GameEngine.camera.isBlockedAt(this.x + dx, this.y + dy)) {

                    this.y = (short) ((this.y + dy) / 24 * 24 - 3);
                    this.resetIfIdle();
                } else if (game.checkHazardHit(this.x, this.y, (this.boxWidth / 2), (this.boxHeight / 2))) {

                    this.y = game.landingY;
                    this.x += dx;
                    this.resetIfIdle();
                } else {

                    this.y += dy;
                    // After a plain fall the state becomes 25, but this case still runs its probe
                    // below and may move X and the camera.
                    this.setState(25, 5);
                }
                // This is the same probe as in states 2, 3, 4 and 17, but with facingLeft tested
                // the other way round. State 16 moves in the positive direction when facingLeft is
                // true.
                if (GameEngine.camera.isFreeAt(this.x + (!this.facingLeft ? this.boxOffsets[2] : this.boxOffsets[2] + this.boxWidth), this.y - 5) && GameEngine.camera.isFreeAt(this.x + (!this.facingLeft ? this.boxOffsets[2] : this.boxOffsets[2] + this.boxWidth), this.y - this.boxHeight)) {

                    this.x += dx;
                    MapView.cameraX += dx;
                    break;
                }
                return;
            }
            case 19:
            case 18: {
                // States 18 and 19 skip all tile tests; only the clamps below limit X.
                this.y += dy;
                this.x += dx;
                break;
            }
            case 21: {
                // Here a true isBlockedAt switches to state 25 at once, the hazard check runs only
                // when it is false, and Y never moves by dy.
                if (GameEngine.camera.isBlockedAt(this.x + dx, this.y + dy)) {

                    this.setState(25, 5);
                } else if (game.checkHazardHit(this.x, this.y, (this.boxWidth / 2), (this.boxHeight / 2))) {

                    this.y = game.landingY;
                    this.x += dx;
                    this.resetIfIdle();
                }
                // The probe point is X minus half boxWidth when facingLeft is true and X plus half
                // otherwise, 5 pixels above Y; a closed probe also switches to state 25 and skips
                // the clamps.
                if (!GameEngine.camera.isFreeAt(this.x + (this.facingLeft ? -this.boxWidth / 2 : this.boxWidth / 2), this.y - 5)) {

                    this.setState(25, 5);
                    return;
                }
                this.x += dx;
                MapView.cameraX += dx;
                break;
            }
            case 25: {
                // resetIfIdle turns state 25 into state 0, and the return skips the horizontal
                // step and the clamps.
                if (!GameEngine.camera.isBlockedAt(this.x + dx, this.y + dy)) {

                    this.y = (short) ((this.y + dy) / 24 * 24 - 3);
                    this.resetIfIdle();
                    return;
                }
                if (game.checkHazardHit(this.x, this.y, (this.boxWidth / 2), (this.boxHeight / 2))) {

                    this.y = game.landingY;
                    this.x += dx;
                    this.resetIfIdle();
                } else {

                    this.y += dy;
                }
                if (GameEngine.camera.isFreeAt(this.x + (this.facingLeft ? -this.boxWidth / 2 : this.boxWidth / 2), this.y - 5) && GameEngine.camera.isFreeAt(this.x + (this.facingLeft ? -this.boxWidth / 2 : this.boxWidth / 2), this.y - this.boxHeight)) {

                    this.x += dx;
                    break;
                }
                // A closed probe snaps X to the column centre on either side. Example: X 75
                // becomes 84.
                this.x = (short) (this.x / 24 * 24 + (this.facingLeft ? 12 : 12));
                return;
            }
            case 29: {
                if (GameEngine.camera.isSpecialAt(this.x + dx, this.y - this.boxHeight / 2) && !GameEngine.camera.isSolidAt(this.x + dx, this.y + dy)) {

                    // Case 29 has no return after the snap, so X then also gets dx. Example: x 50
                    // and dx 8 snap to 60, which then becomes 68.
                    this.x = (short) ((this.x + dx) / 24 * 24 + 12);
                    this.y += dy;
                } else if (GameEngine.camera.canStandAt(this.x, this.y + dy - this.boxHeight)) {

                    this.y += dy;
                }
                this.x += dx;
                break;
            }
            case 30: {
                if (!GameEngine.camera.isBlockedAt(this.x + dx, this.y + dy)) {

                    this.y = (short) ((this.y + dy) / 24 * 24 - 3);
                    if (this.state == 30) {

                        // Storing animFrame lets advanceFrame in the same update apply its
                        // nextState at once; when animFrame is 0 nothing is queued.
                        this.queuedFrame = this.animFrame;
                    }
                    this.resetIfIdle();
                } else if (!game.checkHazardHit(this.x, this.y, (this.boxWidth / 2), (this.boxHeight / 2))) {

                    this.y += dy;
                } else {

                    this.y = game.landingY;
                    if (this.state == 30) {

                        this.queuedFrame = this.animFrame;
                    }
                    this.resetIfIdle();
                }
                if (!GameEngine.camera.isFreeAt(this.x + (this.facingLeft ? -this.boxWidth / 2 : this.boxWidth / 2), this.y - 5)) {

                    // A blocked move puts X at the column's left edge when facingLeft is true and
                    // at its centre otherwise. Example: X 75 becomes 72 or 84.
                    this.x = (short) (this.x / 24 * 24 + (this.facingLeft ? 0 : 12));
                    return;
                }
                this.x += dx;
                MapView.cameraX += dx;
                break;
            }
            case 31: {
                if (GameEngine.camera.isSpecialAt(this.x + dx, this.y - this.boxHeight / 2) && !GameEngine.camera.isSolidAt(this.x + dx, this.y + dy)) {

                    // Case 31 switches to state 25 after the column snap; otherwise only
                    // canStandAt lets Y change, and X never moves.
                    this.x = (short) ((this.x + dx) / 24 * 24 + 12);
                    this.y += dy;
                    this.setState(25, 5);
                    return;
                }
                if (GameEngine.camera.canStandAt(this.x, this.y + dy - this.boxHeight)) {

                    this.y += dy;
                    break;
                }
                break;
            }
            case 32: {
                if (!GameEngine.camera.isBlockedAt(this.x + dx, this.y + dy)) {

                    // On a row line, case 32 snaps Y and switches to state 25 rather than 0, so
                    // state 25's own case handles the landing on a later step.
                    this.y = (short) ((this.y + dy) / 24 * 24 - 3);
                    this.setState(25, 5);
                    return;
                }
                this.y += dy;
                break;
            }
            case 33:
            case 34: {
                // The probe side follows facingLeft, not the sign of dx: with facingLeft false,
                // state 33 still probes at boxOffsets[2] plus boxWidth while dx is -5.
                if (GameEngine.camera.isFreeAt(this.x + (this.facingLeft ? this.boxOffsets[2] : this.boxOffsets[2] + this.boxWidth), this.y - 5) && GameEngine.camera.isFreeAt(this.x + (this.facingLeft ? this.boxOffsets[2] : this.boxOffsets[2] + this.boxWidth), this.y - this.boxHeight)) {

                    this.x += dx;
                    MapView.cameraX += dx;
                    break;
                }
                this.setState(25, 5);
                return;
            }
        }
        // Returns inside the switch skip both clamps, so only paths that end in a break are
        // limited. Example: cameraX 100 and boxWidth 20 cap X at 256.
        if (GameCanvas.screenState == 4) {

            // Example: boxWidth 20 keeps X at 6 or more while screenState is 4.
            this.x = (short) Math.max(this.boxWidth / 3, this.x);
        }
        if (this.x >= MapView.cameraX + 176 - this.boxWidth) {

            this.x = (short) (MapView.cameraX + 176 - this.boxWidth);
        }
    }

    private void loadFrameData() {
        // The box follows the frame value set by the last advanceFrame, so the probes in update
        // and moveBy use the box of the frame being shown. The returned array needs at least five
        // entries.
        short[] data = GameSave.getFrameData(this.animGroup, this.sequence, this.frame);
        this.boxX = data[0];
        this.boxY = data[1];
        this.boxWidth = data[2];
        this.boxHeight = data[3];
        this.flippedBoxX = (short) (-data[4]);
        // flippedBoxX is the negated fifth value. When facingLeft is true, all three boxOffsets
        // equal boxX. Otherwise they are flippedBoxX plus half of boxWidth, flippedBoxX plus the
        // full boxWidth, and flippedBoxX alone. Example: boxX 30, boxWidth 20 and data[4] of -5
        // give 30, 30, 30 when facing left, else 15, 25, 5.
        this.boxOffsets[0] = (short) (this.facingLeft ? this.boxX : (this.flippedBoxX + this.boxWidth / 2));
        this.boxOffsets[1] = (short) (this.facingLeft ? this.boxX : (this.flippedBoxX + this.boxWidth));
        this.boxOffsets[2] = (this.facingLeft ? this.boxX : this.flippedBoxX);
    }

    private void onMoveEnd() {
    }

    private void placeAt(int index) {

        // Example: a table entry of 3 and 4 places the sprite at X 72 and Y 120, one row below the
        // cell's top, then waits in state 47.
        this.x = (short) (LevelData.spawnTable[GameEngine.levelIndex][index][0] * 24);
        this.y = (short) (LevelData.spawnTable[GameEngine.levelIndex][index][1] * 24 + 24);
        this.setState(47, 0);
    }

    /**
     * Called from moveBy cases after a snap to a row line or a hazard hit; returns states 25, 7
     * and 30 to state 0 with sequence 0 and leaves any other state as it is.
     */
    private void resetIfIdle() {
        if (this.state == 25 || this.state == 7 || this.state == 30) {
            this.setState(0, 0);
        }
    }

    /**
     * Every change resets the idle counter and the frame position. A negative sequence keeps the
     * current one.
     */
    public void setState(int state, int sequence) {

        this.ticks = 0;
        this.animFrame = 0;
        this.frame = 0;
        if (sequence >= 0) {

            this.sequence = sequence;
        }
        // The cast keeps only the low eight bits; every state used in this class is below 128.
        this.state = (byte) state;
    }


    // Applies this sprite's current attack to the target when the target is inside the view
    public final void checkHit(Sprite attacker, Sprite enemy) {
        // The target must lie strictly inside the view rectangle, edges excluded, and not be in
        // state 23. This sprite's state and frame pick the attack, while distances are measured
        // from attacker.
        if ((enemy.x <= MapView.cameraX) || (enemy.x >= (MapView.cameraX + MapView.screenWidth)) || (enemy.y >= (MapView.cameraY + MapView.screenHeight)) || (enemy.y <= MapView.cameraY) || enemy.state == 23) {
            return;
        }
        switch (this.state) {
            case 5:
                // Spell 0 strikes only on updates whose frame value is 5, and only within less
                // than 78 pixels on X and 30 on Y from attacker.
                if (this.frame != 5) {
                    return;
                }
                if ((Math.abs(enemy.x - attacker.x) < 78) && (Math.abs(enemy.y - attacker.y) < 30)) {
                    // Unlike setState in this class, these direct assignments leave the target's
                    // ticks, animFrame and frame as they were.
                    switch (enemy.team) {
                        case 7:
                            switch (enemy.state) {
                                case 42:
                                case 43:
                                case 44:
                                case 45:
                                    // Team 7 takes 10 only in states 42 to 45. A health of 0 or
                                    // below sends the target to state 22, otherwise to 21.
                                    enemy.health -= 10;
                                    if (enemy.health <= 0) {
                                        enemy.state = (byte) 22;
                                        break;
                                    } else {
                                        enemy.state = (byte) 21;
                                        break;
                                    }
                            }
                            break;
                        case 2:
                            // Team 2 is hit only in states 48 or 35 when its X is greater than
                            // attacker's, and only in states 0 or 35 otherwise, losing 5. Example:
                            // health 8 becomes 3 with state 21; health 5 becomes 0 with state 22.
                            if (enemy.x > attacker.x) {
                                if ((enemy.state == 48) || (enemy.state == 35)) {
                                    enemy.health -= 5;
                                    if (enemy.health <= 0) {
                                        enemy.state = (byte) 22;
                                        break;
                                    } else {
                                        enemy.state = (byte) 21;
                                        break;
                                    }
                                } else {
                                    return;
                                }
                            } else if ((enemy.state == 0) || (enemy.state == 35)) {
                                enemy.health -= 5;
                                if (enemy.health <= 0) {
                                    enemy.state = (byte) 22;
                                    break;
                                } else {
                                    enemy.state = (byte) 21;
                                    break;
                                }
                            } else {
                                return;
                            }
                        // Teams 1, 3, 4 and 5 lose 5 on every hit in range; any team without a
                        // case is left untouched.
                        case 1:
                            enemy.health -= 5;
                            if (enemy.health <= 0) {
                                enemy.state = (byte) 22;
                                break;
                            } else {
                                enemy.state = (byte) 21;
                                break;
                            }
                        case 3:
                            enemy.health -= 5;
                            if (enemy.health <= 0) {
                                enemy.state = (byte) 22;
                                break;
                            } else {
                                enemy.state = (byte) 21;
                                break;
                            }
                        case 4:
                            enemy.health -= 5;
                            if (enemy.health <= 0) {
                                enemy.state = (byte) 22;
                                break;
                            } else {
                                enemy.state = (byte) 21;
                                break;
                            }
                        case 5:
                            enemy.health -= 5;
                            if (enemy.health <= 0) {
                                enemy.state = (byte) 22;
                                break;
                            } else {
                                enemy.state = (byte) 21;
                                break;
                            }
                    }
                }
                break;
            case 17:
                // State 17 uses a range under 24 pixels on each axis. Teams 1, 3, 4 and 5 go
                // straight to state 22 without losing health.
                if ((Math.abs(enemy.x - attacker.x) < 24)
                    && (Math.abs(enemy.y - attacker.y) < 24)) {
                    switch (enemy.team) {
                        case 7:
                            switch (enemy.state) {
                                case 42:
                                case 43:
                                case 44:
                                case 45:
                                    enemy.health -= 10;
                                    if (enemy.health <= 0) {
                                        enemy.state = (byte) 22;
                                        break;
                                    } else {
                                        enemy.state = (byte) 21;
                                        break;
                                    }
                            }
                            break;
                        case 2:
                            if (enemy.x > attacker.x) {
                                // Team 2 again depends on side: greater X needs state 48,
                                // otherwise state 0, and state 35 gives no hit here.
                                if (enemy.state == 48) {
                                    enemy.state = (byte) 22;
                                }
                                break;
                            } else if (enemy.state == 0) {
                                enemy.state = (byte) 22;
                            }
                            break;
                        case 1:
                        case 3:
                        case 4:
                        case 5:
                            enemy.state = (byte) 22;
                            break;
                    }
                }
                break;
            case 20:
                // Spell 6 has no distance test, so any team 7 target in view and in states 42 to
                // 45 loses 25 while this sprite's frame value is 6. Example: health 30 becomes 5
                // with state 21.
                switch (enemy.team) {
                    case 7:
                        switch (enemy.state) {
                            case 43:
                            case 42:
                            case 44:
                            case 45:
                                if (frame == 6) {
                                    enemy.health -= 25;
                                    if (enemy.health <= 0) {
                                        enemy.state = (byte) 22;
                                        break;
                                    } else {
                                        enemy.state = (byte) 21;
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
