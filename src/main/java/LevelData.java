/**
 * The game's data tables. The tables read from /res/mapedit.init.bin and /res/mapedit.level.bin
 * are filled by GameSave; the rest are the six chapters. Offsets must match the files that
 * tools/make_resources.py writes.
 */
public class LevelData {
    public static final int levelCount = 6;

    // Loaded by GameSave.loadMapData: clip rects (image, x, y, w, h), two entries per tile, map
    // objects' sprites, frame boxes (x, y, w, h) and each group's action steps (rect, x, y).
    public static short[][] clipRects;
    public static short[] indexTable;
    public static short[][][] animData;
    public static short[][][] frameBoxes;
    public static short[][][][] actionFrames;
    // Loaded by GameSave.loadLevelData: the chapter's map objects, rows of row, column, type.
    public static short[][] levelMap;

    // File positions in /res/picFile.bin, /res/mapedit.spg and /res/mapedit.level.bin.
    public static final int[] picOffsets = {0, 142, 164, 164, 186, 186, 208, 208, 230, 230, 252, 252};
    public static final int[] imageOffsets = {0, 156, 279, 496, 598, 734, 874, 959};
    public static final int[] levelOffsets = {10, 20, 30, 40, 50};

    // Columns and rows of each chapter's map.
    public static final short[] mapDims = {30, 9, 30, 9, 30, 9, 30, 9, 30, 9, 30, 9};
    // Each chapter's start cell, column then row.
    public static final short[] levelStarts = {2, 7, 2, 7, 2, 7, 2, 7, 2, 7, 2, 7};
    // Per chapter, the cells a type 2 trigger's data selects: column, row.
    public static final short[][][] spawnTable = {{{18, 7}}, {{18, 7}}, {{18, 7}}, {{18, 7}}, {{18, 7}}, {{18, 7}}};

    // Tile rules by bit: 0 free to walk through, 1 free to fall through, 2 free for the head,
    // 3 ladder. Tiles: floor, wall, ledge, ladder.
    public static final byte[] tileFlags = {0, 0, 5, 13};

    // Draw order keys, lowest first: 1 stage objects, 2 items, 3 characters and effects,
    // 4 projectiles, 7 the HUD. Tiles use 10 and map objects 11.
    public static final short[] layers = {12, 12, 13, 14, 15, 16, 17, 18};

    // Frame order per group and action: the player, teams 1-7 and the stage objects.
    public static final byte[][][] frameSequences = {
            {steps(4), steps(2), steps(2), steps(4), steps(6), steps(4), steps(4), steps(2), steps(1), steps(6), steps(4),
                    steps(4), steps(8), steps(4), steps(4), steps(4), steps(6), steps(3), steps(3), steps(7), steps(4), steps(1)},
            team(4), team(4), team(4), team(4), team(4), team(5), {steps(4), steps(7), steps(4), steps(4), steps(6), steps(4), steps(4)},
            stage(), stage(), stage(), {}, {}, {}, {}, {}, {}, {}, {}, {}, stage(), stage(), stage()};

    // Per team: team, 0 to face left at the start, health, patrol step, experience.
    public static final short[][] tableData = {
            {1, 0, 5, 2, 1}, {2, 0, 5, 2, 1}, {3, 0, 5, 2, 1}, {4, 0, 5, 2, 1}, {5, 0, 5, 2, 1}, {6, 0, 5, 2, 1}, {7, 0, 20, 2, 5}};

    // Per chapter, enemies: team, layer, row, column, patrol range.
    public static final short[][][] enemyRows = {
            {{1, 0, 7, 13, 24}, {2, 0, 7, 15, 24}},
            {{3, 0, 7, 13, 24}, {4, 0, 7, 15, 24}},
            {{5, 0, 7, 13, 24}, {2, 0, 7, 15, 24}},
            {{6, 0, 7, 13, 24}, {1, 0, 7, 15, 24}},
            {{5, 0, 7, 13, 24}, {3, 0, 7, 15, 24}},
            {{4, 0, 7, 13, 24}, {7, 0, 7, 22, 24}}};

    // Per chapter, stage objects: type, subtype, row, column, then six settings.
    public static final short[][][] hazardRows = {
            {{8, 0, 5, 25, 0, 0, 0, 0, 0, 0}, {20, 0, 7, 3, 0, 0, 0, 0, 0, 0}},
            {{9, 0, 5, 25, 0, 0, 0, 0, 0, 0}, {21, 0, 7, 3, 0, 0, 0, 0, 0, 0}},
            {{10, 0, 5, 25, 0, 0, 0, 0, 0, 0}, {22, 0, 7, 3, 0, 0, 0, 0, 0, 0}},
            {{8, 0, 5, 25, 0, 0, 0, 0, 0, 0}, {20, 0, 7, 3, 0, 0, 0, 0, 0, 0}},
            {{9, 0, 5, 25, 0, 0, 0, 0, 0, 0}, {21, 0, 7, 3, 0, 0, 0, 0, 0, 0}},
            {{10, 0, 5, 25, 0, 0, 0, 0, 0, 0}, {22, 0, 7, 3, 0, 0, 0, 0, 0, 0}}};

    // Per chapter, items: type, unused, row, column, width, height.
    public static final short[][][] itemRows = {
            {{17, 0, 7, 4, 12, 24}, {18, 0, 7, 8, 12, 24}, {19, 0, 5, 6, 12, 24}, {11, 0, 7, 12, 12, 24}, {12, 0, 1, 22, 12, 24}},
            {{18, 0, 7, 4, 12, 24}, {13, 0, 7, 8, 12, 24}, {14, 0, 5, 6, 12, 24}, {26, 0, 7, 12, 12, 24}, {27, 0, 1, 22, 12, 24}},
            {{17, 0, 7, 4, 12, 24}, {19, 0, 7, 8, 12, 24}, {11, 0, 5, 6, 12, 24}, {28, 0, 7, 12, 12, 24}, {29, 0, 1, 22, 12, 24}},
            {{18, 0, 7, 8, 12, 24}, {12, 0, 5, 6, 12, 24}, {30, 0, 7, 12, 12, 24}},
            {{17, 0, 7, 4, 12, 24}, {19, 0, 7, 8, 12, 24}, {13, 0, 5, 6, 12, 24}},
            {{18, 0, 7, 8, 12, 24}, {14, 0, 5, 6, 12, 24}}};

    // Per chapter, triggers in pixels: x, width, bottom y, height, type, data.
    public static final short[][][] triggerRows = {
            {{552, 24, 192, 24, 0, 1}, {576, 24, 192, 24, 3, 0}, {456, 24, 192, 24, 2, 0}, {648, 24, 192, 24, 5, 0}},
            {{552, 24, 192, 24, 3, 1}, {456, 24, 192, 24, 2, 0}, {648, 24, 192, 24, 5, 1}},
            {{72, 120, 192, 24, 4, 0}, {552, 24, 192, 24, 0, 0}, {456, 24, 192, 24, 2, 0}, {648, 24, 192, 24, 5, 2}},
            {{552, 24, 192, 24, 3, 0}, {456, 24, 192, 24, 2, 0}, {648, 24, 192, 24, 5, 3}},
            {{72, 120, 192, 24, 4, 0}, {552, 24, 192, 24, 0, 0}, {456, 24, 192, 24, 2, 0}, {648, 24, 192, 24, 5, 4}},
            {{96, 24, 192, 24, 3, 0}, {456, 24, 192, 24, 2, 0}}};

    // Per chapter, the totals of health, ammo and bonus items that can be picked up.
    public static final short[][] solution = {{1, 1, 2}, {1, 0, 2}, {0, 1, 1}, {1, 0, 1}, {0, 1, 1}, {1, 0, 1}};
    // Per chapter, the best counts reached, and the counts of the chapter just played.
    public static short[][] levelStats = new short[6][3];
    public static short[][] lastCounts = new short[6][3];

    // Story texts of type 3 triggers and spell lines of type 0 triggers, per chapter.
    public static final String[][] texts = {
            {"这里是存档点。", "森林的深处。"}, {"春天来了。", "花开了。"}, {"夏日炎炎。", "热风吹过。"},
            {"秋叶飘落。", "果实成熟。"}, {"冬雪覆盖。", "寒风刺骨。"}, {"夜色降临。", "最后的战斗。"}};
    public static final String[][] lines = {
            {"按七键可以吟唱魔法。", "吟唱口诀写在魔法书里。"}, {"魔法之力。"}, {"在此处可以飞翔。"}, {"魔法之力。"}, {"在此处可以操纵木偶。"}, {"魔法之力。"}};
    // Texts before the score panel: chapter ends (type 5 data) and the boss's defeat (5).
    public static final String[] dialogs = {"序章结束了。", "春之章结束了。", "夏之章结束了。", "秋之章结束了。", "冬之章结束了。", "魔王被打败了！"};
    // The right and the wrong chant.
    public static final String[] names = {"咒语正确！", "咒语错误。"};
    // The two endings.
    public static final String[] labels = {"完美的结局。", "普通的结局。"};

    private static byte[] steps(int count) {
        byte[] sequence = new byte[count];
        for (int i = 0; i < count; i++) {
            sequence[i] = (byte) i;
        }
        return sequence;
    }

    private static byte[][] team(int strikeSteps) {
        return new byte[][]{steps(4), steps(4), steps(4), steps(strikeSteps), steps(4), steps(4), steps(4)};
    }

    private static byte[][] stage() {
        return new byte[][]{steps(4), steps(4), steps(4), steps(4)};
    }
}
