/**
 * Only fields are defined here. Each entity starts with three stats, and with animFrame and
 * moveDir at 0.
 */
public abstract class Sprite {
    public int frameIndex;
    public int animTimer;
    public byte facing;
    public boolean active;
    public short maxHp;
    public short hp;
    public short attackPower;
    public short speed;
    public short width;
    public short height;
    public short damage;
    public short[] stats = new short[3];
    public short level;
    public short defense;
    public short experience;
    public boolean dead;
    public byte state;
    public byte type;
    public byte animFrame = 0;
    public byte moveDir = 0;
    public short tileCol;
    public short tileRow;
    public short cooldown;
    public byte team;
    public byte layer;
}
