/**
 * Animates one level object whose behavior depends on objectType. applyData sets position and type
 * from a level record, update advances a per-type state machine once per call, and paint draws the
 * current frame. Each update reloads the hit size from the current frame, chooses the sequence for
 * the state, and calls nextFrame, which steps through LevelData.frameSequences and calls setState
 * when a sequence ends. State 23 is a waiting state: paint skips it and update only counts through
 * it. The platform type shares GameEngine.onPlatform with other code and sets the player's state
 * directly.
 */
public class AnimatedSprite extends Sprite
{
    /**
     * Shared by all sprites; only the first constructor call stores its engine, and later ones
     * leave it unchanged.
     */
    public static GameEngine owner;
    public byte objectType;
    public byte subType;
    public short pixelX;
    public short pixelY;
    public byte frameSet;
    public byte palette;
    public byte flipMode;
    public byte speed2;
    public byte hitBox;
    public boolean enabled;
    public int animGroup;
    public int sequence;
    public int frameIndex;
    public int aniIndex;
    public short hitWidth;
    public short hitHeight;
    public boolean looping;
    /**
     * Counts update calls spent in state 23; it is reset only when a type-8 sprite leaves that
     * state.
     */
    public byte waitTicks;
    
    public AnimatedSprite(final GameEngine owner) {
        super();
        this.looping = true;
        if (AnimatedSprite.owner == null) {
            AnimatedSprite.owner = owner;
        }
    }
    
    /**
     * Needs a record of at least ten entries: type, subtype, row, column, then display fields. A
     * zero in entry 9 means enabled, and entry 0 also selects the animation group.
     */
    public void applyData(final short[] array) {
        this.objectType = (byte)array[0];
        this.subType = (byte)array[1];
        // Column 2 gives pixelX 2*24+12 = 60 and row 1 gives pixelY 1*24+24 = 48, a point midway
        // across a 24-pixel cell and on its lower edge.
        this.pixelX = (short)(array[3] * 24 + 12);
        this.pixelY = (short)(array[2] * 24 + 24);
        this.frameSet = (byte)array[4];
        this.palette = (byte)array[5];
        this.flipMode = (byte)array[6];
        this.speed2 = (byte)array[7];
        this.hitBox = (byte)array[8];
        this.enabled = (array[9] == 0);
        this.animGroup = (byte)array[0];
        // Only the listed types are reset to state 0; any other type keeps the state it already
        // had.
        switch (this.objectType) {
            case 8: {
                this.state = 0;
                break;
            }
            case 9: {
                this.state = 0;
                break;
            }
            case 10: {
                this.state = 0;
                break;
            }
            case 20:
            case 21:
            case 22: {
                this.state = 0;
                break;
            }
        }
    }
    
    public void paint() {
        // Sprites in the waiting state 23 are not drawn.
        if (this.state != 23) {
            GameSave.addSpriteFrames(this.animGroup, this.sequence, this.pixelX, this.pixelY, (byte)this.frameIndex, false, LevelData.layers[1]);
        }
    }
    
    /**
     * Past the end of the sequence, rewinds to its first entry; a nextState of -1 keeps looping,
     * otherwise switches to nextState.
     */
    public void nextFrame(final int nextState, final int nextSequence) {
        if (this.aniIndex >= LevelData.frameSequences[this.animGroup][this.sequence].length) {
            this.aniIndex = 0;
            this.frameIndex = LevelData.frameSequences[this.animGroup][this.sequence][this.aniIndex];
            if (nextState != -1) {
                this.setState(nextState, nextSequence);
            }
        }
        else {
            this.frameIndex = LevelData.frameSequences[this.animGroup][this.sequence][this.aniIndex];
        }
        // Incremented after the frame is read, so a three-entry sequence shows entries 0, 1 and 2,
        // then on the fourth call rewinds, shows entry 0 again and leaves aniIndex at 1.
        ++this.aniIndex;
    }
    
    /**
     * Resets the tick counter and frame position; a negative sequence keeps the current one.
     */
    public void setState(final int state, final int sequence) {
        this.ticks = 0;
        this.aniIndex = 0;
        this.frameIndex = 0;
        if (sequence >= 0) {
            this.sequence = sequence;
        }
        this.state = (byte)state;
    }
    
    public final void update() {
        // A type-8 sprite waits 50 update calls here, then restarts at state 0 with sequence 0;
        // other types stay in state 23.
        if (this.state == 23) {
            ++this.waitTicks;
            if (this.waitTicks == 50 && this.objectType == 8) {
                this.waitTicks = 0;
                this.setState(0, 0);
            }
            return;
        }
        // The hit size comes from the frame chosen on the previous call, before this call advances
        // it.
        this.loadFrameData();
        switch (this.objectType) {
            case 8: {
                switch (this.state) {
                    case 0: {
                        // Each case sets sequence itself, so the sequence played follows the state
                        // even when setState was given a different one.
                        this.sequence = 0;
                        ++this.ticks;
                        // Idles on sequence 0 for 100 calls, then plays sequence 1 once and
                        // returns to state 0.
                        if (this.ticks == 100) {
                            this.ticks = 0;
                            this.setState(1, 1);
                            break;
                        }
                        this.nextFrame(-1, 0);
                        break;
                    }
                    case 1: {
                        this.sequence = 1;
                        this.nextFrame(0, 0);
                        break;
                    }
                    case 21: {
                        // States 21 and 22 play sequences 2 and 3 once each, then enter the
                        // waiting state 23.
                        this.sequence = 2;
                        this.nextFrame(22, 3);
                        break;
                    }
                    case 22: {
                        this.sequence = 3;
                        this.nextFrame(23, 3);
                        break;
                    }
                }
                break;
            }
            case 9: {
                switch (this.state) {
                    case 0: {
                        // Loops sequence 1 while idle; state 21 plays sequence 0 once, then
                        // returns to idle.
                        this.sequence = 1;
                        this.nextFrame(-1, 1);
                        break;
                    }
                    case 21: {
                        this.sequence = 0;
                        this.nextFrame(0, 0);
                        break;
                    }
                }
                break;
            }
            case 10: {
                switch (this.state) {
                    case 0: {
                        this.sequence = 1;
                        // While the player is on the platform, frames stop advancing and ticks
                        // counts ticks.
                        if (!GameEngine.onPlatform) {
                            this.nextFrame(-1, 1);
                            break;
                        }
                        // ticks is not cleared when the player leaves, so the count resumes on the
                        // next landing.
                        ++this.ticks;
                        if (this.ticks >= 10) {
                            // From the tenth tick on, switches on the tick the sequence ends.
                            this.nextFrame(10, 0);
                            break;
                        }
                        break;
                    }
                    case 1: {
                        this.sequence = 2;
                        ++this.ticks;
                        if (this.ticks >= 10) {
                            // From the tenth call in state 1, the flag is cleared on every call
                            // until sequence 2 ends and the sprite returns to state 0.
                            GameEngine.onPlatform = false;
                            this.nextFrame(0, 1);
                            break;
                        }
                        this.nextFrame(-1, 2);
                        break;
                    }
                    case 10: {
                        this.sequence = 0;
                        // Sets the player's state on every call while sequence 0 plays, then moves
                        // to state 1, where setState has reset ticks.
                        GameEngine.player.setState(36, 9);
                        this.nextFrame(1, 2);
                        break;
                    }
                }
                break;
            }
            case 20:
            case 21:
            case 22: {
                switch (this.state) {
                    case 0: {
                        // Types 20 to 22 only loop sequence 0.
                        this.sequence = 0;
                        this.nextFrame(-1, 0);
                        break;
                    }
                }
                break;
            }
        }
    }
    
    private final void loadFrameData() {
        final short[] frameData = GameSave.getFrameData(this.animGroup, this.sequence, this.frameIndex);
        // Entries 2 and 3 of the frame record are kept as the hit width and height.
        this.hitWidth = frameData[2];
        this.hitHeight = frameData[3];
    }
}
