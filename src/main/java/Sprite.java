/**
 * Only fields are defined here. Each entity starts with three box offsets, and with animFrame and
 * frame at 0.
 */
public abstract class Sprite {
    public int animGroup;
    public int sequence;
    public byte state;
    public boolean stopped;
    public short x;
    public short y;
    public short boxWidth;
    public short boxHeight;
    public short boxX;
    public short boxY;
    public short flippedBoxX;
    public short[] boxOffsets = new short[3];
    public short health;
    public short lives;
    public short experience;
    public boolean facingLeft;
    public byte patrolStep;
    public byte ticks;
    public byte animFrame = 0;
    public byte frame = 0;
    public short homeX;
    public short homeY;
    public short patrolRange;
    public byte team;
    public byte layer;
}
