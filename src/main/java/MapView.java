/*
 * Loads one level's column-ordered tile grid from a packed resource, keeps a camera position, and
 * queues visible tiles and level objects as sprites. loadLevel reads the tiles through
 * loadMapFile, then setLevel loads the level data and images and places the camera from the level
 * start, with requestRepaint called after each step. render draws the background image first, then
 * the objects, then the tiles. Screen size, camera and tileImages are static, so every instance
 * shares them. updateCamera and the tile queries all work through that shared camera and the tiles
 * array.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MapView {
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Columns then rows, the same values as mapCols and mapRows; tileAt and the camera clamps read
     * it.
     */
    public int[] mapSize = new int[2];
    public static int cameraX;
    public static int cameraY;
    /**
     * One byte per cell, column by column: -1 for empty, otherwise a 0-based tile index.
     */
    public byte[] tiles;
    public byte levelIndex;
    public static Image[] tileImages;
    public int mapRows;
    public int mapCols;
    /**
     * Counts load steps through requestRepaint and stops at 99.
     */
    public static short loadProgress;

    public MapView(int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }

    public void loadLevel(int level) {
        // Set before setLevel runs, because setLevel places the camera from this field rather than
        // from its argument.
        this.levelIndex = (byte) level;
        this.loadMapFile("/res/mapedit.map", this.levelIndex);
        requestRepaint();
        this.setLevel(this.levelIndex);
        requestRepaint();
    }

    public void drawBackground(Graphics g) {
        drawBackgroundAt(g, cameraX, cameraY);
        this.drawObjects();
    }

    public void drawTiles() {
        // Tiles are stored column by column: index = column * mapRows + row.
        int startIdx = (cameraX / 24) * this.mapRows + cameraY / 24;
        // Two extra tiles cover partial tiles at both edges when the camera is not on a tile
        // boundary; a 176 px wide screen gives 176 / 24 + 2 = 9 columns.
        int cols = screenWidth / 24 + 2;
        int rows = screenHeight / 24 + 2;
        for (int c = 0; c < cols; c++) {
            int baseIdx = startIdx + c * this.mapRows;
            for (int r = baseIdx; r < baseIdx + rows; r++) {
                if (r < this.tiles.length && r >= 0 && this.tiles[r] >= 0) {
                    // The sprite comes from indexTable at twice the tile value, and the column and
                    // row are recovered from the flat index to give pixel positions.
                    GameSave.addSprite(LevelData.indexTable[2 * this.tiles[r]], (r / this.mapRows) * 24, (r % this.mapRows) * 24, 0, 0, 24, 24, 20, (byte) 0, 10);
                }
            }
        }
    }

    public void render(Graphics g) {
        this.drawBackground(g);
        if (this.tiles != null) {
            this.drawTiles();
        }
    }

    public void setLevel(byte levelIdx) {
        GameSave.loadLevelData("/res/mapedit.level.bin", levelIdx);
        // Allocated only once, sized by the first level's clipRects, and reused afterwards.
        if (tileImages == null) {
            tileImages = new Image[LevelData.clipRects.length];
        }
        GameSave.loadLevelImages(levelIdx);
        // Places the camera a little up and left of the level start tile: a start of (10, 15)
        // gives cameraX (10 - 2) * 24 - 5 = 187 and cameraY (15 - 6) * 24 - 20 = 196.
        cameraX = (short) ((LevelData.levelStarts[2 * this.levelIndex] - 2) * 24 - 5);
        cameraY = (short) ((LevelData.levelStarts[2 * this.levelIndex + 1] - 6) * 24 - 20);
    }

    public void drawObjects() {
        for (int i = 0; i < LevelData.levelMap.length; i++) {
            short objType = LevelData.levelMap[i][2];
            int objX = LevelData.levelMap[i][1] * 24;
            int objY = LevelData.levelMap[i][0] * 24;
            if (objType != -1) {
                int frameIdx = 0;
                // Only frame 0 is drawn; each frame is a flat list of triples (sprite id, x
                // offset, y offset).
                for (int s = 0; s < LevelData.animData[objType][frameIdx].length / 3; s++) {
                    short spriteId = LevelData.animData[objType][frameIdx][s * 3];
                    // Centres the sprite in its 24 px cell using clipRects width (index 3): a 16
                    // px wide sprite with offset 0 gets offX 12 - 8 = 4, spanning pixels 4 to 20
                    // of the cell.
                    int offX = LevelData.animData[objType][frameIdx][s * 3 + 1] + 12 - LevelData.clipRects[LevelData.animData[objType][frameIdx][s * 3]][3] / 2;
                    short spriteW = LevelData.clipRects[LevelData.animData[objType][frameIdx][s * 3]][3];
                    // Same centring vertically, using clipRects height (index 4).
                    int offY = LevelData.animData[objType][frameIdx][s * 3 + 2] + 12 - LevelData.clipRects[LevelData.animData[objType][frameIdx][s * 3]][4] / 2;
                    short spriteH = LevelData.clipRects[LevelData.animData[objType][frameIdx][s * 3]][4];
                    if (objX + offX - LevelData.clipRects[LevelData.animData[objType][frameIdx][s * 3]][3] / 2 > cameraX || objX + offX - LevelData.clipRects[LevelData.animData[objType][frameIdx][s * 3]][3] / 2 < cameraX + 176) {
                        GameSave.addSprite(spriteId, objX + offX, objY + offY, 0, 0, spriteW, spriteH, 20, (byte) 0, 11);
                    }
                }
            }
        }
    }

    public void updateCamera(int targetX, int targetY, boolean facingLeft, byte playerState) {
        int xDist = 60;
        int yDist = 170;
        if (facingLeft) {
            // Facing left keeps the target xDist px from the right edge. It snaps when within 8
            // px and otherwise moves 8 px per call.
            if (Math.abs(targetX - (cameraX + screenWidth - xDist)) <= 8) {
                cameraX = targetX - (screenWidth - xDist);
            } else {
                if (targetX - cameraX < screenWidth - xDist) {
                    cameraX -= 8;
                }
                if (targetX - cameraX > screenWidth - xDist) {
                    cameraX += 8;
                }
            }
        } else if (Math.abs(targetX - (cameraX + xDist)) <= 8) {
            cameraX = targetX - xDist;
        } else {
            if (targetX - cameraX > xDist) {
                cameraX += 8;
            }
            if (targetX - cameraX < xDist) {
                cameraX -= 8;
            }
        }
        // Clamped to 0 first and to the map width minus the screen and 8 px last, so on a map
        // narrower than the screen the upper limit wins and can go negative.
        cameraX = (short) Math.max(cameraX, 0);
        cameraX = (short) Math.min(cameraX, this.mapSize[0] * 24 - screenWidth - 8);
        // Vertically the camera steps 10 px per call toward keeping the target yDist px below the
        // top edge, then is clamped to the map height.
        if (targetY - cameraY > yDist) {
            if (Math.abs(cameraY - targetY - yDist) >= 10) {
                cameraY += 10;
            } else {
                cameraY = (short) (targetY - yDist);
            }
        }
        if (targetY - cameraY < yDist) {
            if (Math.abs(targetY - cameraY - yDist) >= 10) {
                cameraY -= 10;
            } else {
                cameraY = (short) (targetY - yDist);
            }
        }
        cameraY = (short) Math.max(cameraY, 0);
        cameraY = (short) Math.min(cameraY, this.mapSize[1] * 24 - screenHeight);
    }

    /**
     * Empty cells count as standable; a tile does when GameSave.testBit is given its flags and bit
     * number 2. With no tiles loaded this returns false.
     */
    public boolean canStandAt(int px, int py) {
        if (this.tiles != null) {
            return this.tileAt(px, py) == -1 || GameSave.testBit((short) LevelData.tileFlags[this.tileAt(px, py)], (byte) 2);
        }
        return false;
    }

    /**
     * Unlike canStandAt, empty cells give false here; tiles are tested with bit number 3.
     */
    public boolean isSpecialAt(int px, int py) {
        if (this.tiles != null) {
            return this.tileAt(px, py) != -1 && GameSave.testBit((short) LevelData.tileFlags[this.tileAt(px, py)], (byte) 3);
        }
        return false;
    }

    /**
     * Solid means a non-empty tile whose flags GameSave.isZero accepts.
     */
    public boolean isSolidAt(int px, int py) {
        if (this.tiles != null) {
            return this.tileAt(px, py) != -1 && GameSave.isZero((short) LevelData.tileFlags[this.tileAt(px, py)]);
        }
        return false;
    }

    /**
     * Empty cells count as blocked; tiles are tested with bit number 1.
     */
    public boolean isBlockedAt(int px, int py) {
        if (this.tiles != null) {
            return this.tileAt(px, py) == -1 || GameSave.testBit((short) LevelData.tileFlags[this.tileAt(px, py)], (byte) 1);
        }
        return false;
    }

    /**
     * Empty cells count as free; tiles are tested with bit number 0.
     */
    public boolean isFreeAt(int px, int py) {
        if (this.tiles != null) {
            return this.tileAt(px, py) == -1 || GameSave.testBit((short) LevelData.tileFlags[this.tileAt(px, py)], (byte) 0);
        }
        return false;
    }

    public byte tileAt(int px, int py) {
        // Pixel to tile: divide by the 24-pixel tile size, then index column by column. With 20
        // rows, pixel (50, 30) is column 2, row 1, index 41. Rows below the map and indexes
        // outside the array give -1, the same as an empty cell.
        int idx = (px / 24) * this.mapSize[1] + py / 24;
        if (idx >= 0 && idx < this.tiles.length && py / 24 < this.mapSize[1]) {
            return this.tiles[idx];
        }
        return -1;
    }

    public static void drawBackgroundAt(Graphics g, int x, int y) {
        // Chosen by GameEngine.levelIndex, not by this instance's field. Levels 0 and 1 share
        // image 2, and any other value draws nothing.
        if (GameEngine.levelIndex == 0) {
            g.drawImage(GameSave.getImage((byte) 2), x, y, 0);
        } else if (GameEngine.levelIndex == 1) {
            g.drawImage(GameSave.getImage((byte) 2), x, y, 0);
        } else if (GameEngine.levelIndex == 2) {
            g.drawImage(GameSave.getImage((byte) 3), x, y, 0);
        } else if (GameEngine.levelIndex == 3) {
            g.drawImage(GameSave.getImage((byte) 4), x, y, 0);
        } else if (GameEngine.levelIndex == 4) {
            g.drawImage(GameSave.getImage((byte) 5), x, y, 0);
        } else if (GameEngine.levelIndex == 5) {
            g.drawImage(GameSave.getImage((byte) 6), x, y, 0);
        }
    }

    public void loadMapFile(String resPath, int levelIdx) {
        long skipCount = 0;
        InputStream is = resPath.getClass().getResourceAsStream(resPath);
        // mapDims holds a (columns, rows) pair for each level.
        this.mapCols = LevelData.mapDims[2 * levelIdx];
        this.mapRows = LevelData.mapDims[2 * levelIdx + 1];
        this.mapSize[0] = this.mapCols;
        this.mapSize[1] = this.mapRows;
        this.tiles = new byte[this.mapSize[0] * this.mapSize[1]];
        // Skip the header and the tile data of all preceding levels.
        for (int prev = 1; prev <= levelIdx; prev++) {
            skipCount += LevelData.mapDims[2 * (prev - 1)] * LevelData.mapDims[2 * (prev - 1) + 1];
        }
        try {
            // Skips a header of 1 + mapDims.length bytes and the earlier levels' cells. With level
            // 0 at 20 x 10 and level 1 at 30 x 10, level 2 starts 500 bytes after the header.
            is.skip(skipCount + (1 + LevelData.mapDims.length));
        } catch (IOException e) {
            System.out.println("loadMap-1" + e);
        }
        for (int idx = 0; idx < this.tiles.length; idx++) {
            try {
                // Stored values are 1-based; 0 marks an empty cell.
                byte tileVal = (byte) is.read();
                // End of stream reads as -1 and bytes above 127 turn negative after the cast, so
                // both become empty cells.
                if (tileVal < 1) {
                    this.tiles[idx] = -1;
                } else {
                    this.tiles[idx] = (byte) (tileVal - 1);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        try {
            is.close();
        } catch (IOException e) {
        }
    }

    public static final void requestRepaint() {
        ++loadProgress;
        if (loadProgress > 99) {
            loadProgress = 99;
        }
        // Asks the shared canvas to redraw so a loading screen can show the new progress.
        Midlet.canvas.repaint();
    }
}
