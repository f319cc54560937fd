/*
 * Holds the game's shared static state and the helpers built on it: record-store saves, lazily
 * loaded menu images, a 300-slot sprite queue, and loaders for binary level, animation and
 * image-atlas resources. Drawing is queued first: addSprite and addSpriteFrames fill parallel slot
 * arrays, and drawSlot later renders one slot by its kind code. loadMapData must run before
 * loadLevelImages, because cutting images reads LevelData.clipRects. loadLevelImages reads each
 * packed image once, cuts it into MapView.tileImages and drops the full image; for levels 2 to 5
 * two images first get one palette colour swapped, with the PNG chunk CRC recomputed.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public class GameSave {

	//字体定义
	public static final Font fontSmall = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	/**
	 * A size of 0 is Font.SIZE_MEDIUM in MIDP.
	 */
	public static final Font fontDefault = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, 0);
	public static final Font fontLarge = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);	
    //图片路径(不含扩展名)
    private static final String[] imagePaths = new String[]{"/images/logo","/images/menu", "/images/bg00", 
			"/images/bg01", "/images/bg02", "/images/bg03", "/images/bg04","/images/help",
            "/images/number", "/images/line",
			"/images/zifu", "/images/jt", "/images/uik","/images/shuzi"}; 
	
	/**
	 * Indexes match imagePaths; an entry stays null until loadImage or getImage fills it.
	 */
	public static Image[] images = new Image[imagePaths.length];//用这个集合盛装定义好的图片
	/**
	 * Computed once at class load; saveRank sets it true after a successful write.
	 */
	public static boolean hasSave = hasSavedGame();

	/**
	 * Next slot to fill in the sprite arrays; wraps from 299 back to 0 in advanceSpriteCursor.
	 */
	public static int spriteCount = 0;
	/**
	 * Slot indexes in the order they were queued, written at spriteOrderCursor.
	 */
	public static int[] spriteOrder = new int[300];
	public static short spriteOrderCursor = 0;
	public static short[] spriteX = new short[300];
	public static short[] spriteY = new short[300];
	public static short[] spriteW = new short[300];
	public static short[] spriteH = new short[300];
	public static short[] spriteLeft = new short[300];
	public static short[] spriteTop = new short[300];
	public static short[] spriteWidth = new short[300];
	public static short[] spriteHeight = new short[300];
	public static short[] spriteArcW = new short[300];
	public static short[] spriteArcH = new short[300];
	/**
	 * The sprite arrays are parallel: index n in each describes the same queued slot n.
	 */
	public static short[] spriteLayer = new short[300];
	public static short[] spriteImageId = new short[300];
	public static int[] spriteAnchor = new int[300];
	public static byte[] spriteFlip = new byte[300];
	public static boolean[] spriteFilled = new boolean[300];
	public static int[] spriteColor = new int[300];
	public static String[] spriteText = new String[300];
	/**
	 * Selects the drawSlot branch: 0 round rect, 1 rect, 2 arc, 3 line, 4 text, 6 tile image.
	 */
	public static byte[] spriteKind = new byte[300];
	public static Player music = null;
	
	/**
	 * Shared frame set read from the head of picFile.bin: image ids and, per id, the clip-rect
	 * indexes to cut from it.
	 */
	public static short[] frameImageIds =null;
	public static short[][]frameRects=null;
	/**
	 * Per-level counterparts of frameImageIds and frameRects, replaced on each loadLevelImages
	 * call.
	 */
	public static short[] imageIds = null;
	public static short[][] imageRects=null;
	/**
	 * While true, loadLevelImages also reads and cuts the shared frame set.
	 */
	public static boolean firstLoad = true;
	/**
	 * One slot per packed image in mapedit.spg; each holds its full image only while it is being
	 * cut.
	 */
	public static Image[] levelImages = new Image[LevelData.imageOffsets.length - 1];
    /**
     * Filled by buildCrcTable; crc32 reads it.
     */
    public static int[] crcTable = new int[256];

    //保存当前关卡进度
	public static void saveRank(boolean allLevel)
	{
		// Stays null if opening fails; the null check below then skips writing while the stream is
		// still built.
		RecordStore rs = null;
		try
		{
			try
			{
				rs = RecordStore.openRecordStore("myGame", true);} 
			catch(RecordStoreFullException rfe){}
			catch(RecordStoreNotFoundException rfe){}
			catch (RecordStoreException e){e.printStackTrace();}
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			DataOutputStream output = new DataOutputStream(bo);
			// The record is a single byte: 0 when allLevel is true, otherwise the current level
			// index.
			if (allLevel)
			{
			output.writeByte(0);
			} else
			{
			output.writeByte(GameEngine.levelIndex);
			}
			byte[] data = bo.toByteArray();
			if (rs != null)
			{
			// On an empty store addRecord creates the first record, which RMS numbers 1, so later
			// calls can overwrite id 1.
			if (rs.getNumRecords() <= 0)
			{
			rs.addRecord(data, 0, data.length);
			System.out.println("save OKKKKKK!");
			}else
			{
			rs.setRecord(1, data, 0, data.length);
			System.out.println("save OKKKKKK22222");
			}
			hasSave = true;
			}
			}catch(Exception e){
			System.err.println(e);
			}
			finally
			{
			try
			{
				if (rs != null)
					rs.closeRecordStore();} 
			catch (Exception ex)
			{}
			}
			// The finally block has closed the store; dropping the reference and calling gc
			// releases it sooner.
			rs= null;
			System.gc();
	}

	public static void loadRank()
	{
		RecordStore rs = null;
		try
		{
			// Opened without creating, so with no store rs stays null and levelIndex keeps its
			// current value.
			rs = RecordStore.openRecordStore("myGame", false);} 
		catch (RecordStoreFullException rfe){}
		catch (RecordStoreNotFoundException rfe){}
		catch (RecordStoreException e){}
		try
		{
			if (rs != null)
			{
			// Only the first byte of record 1 is read, matching the one-byte record saveRank
			// writes.
			byte data[] = rs.getRecord(1);
			ByteArrayInputStream bi = new ByteArrayInputStream(data);
			DataInputStream input = new DataInputStream(bi);
			GameEngine.levelIndex = input.readByte();
			System.out.println("read OKKKKKK!");
			System.out.println("read rank:" + GameEngine.levelIndex);
			}} catch (Exception ex)
		{}
		finally
		{}
	}

	public static boolean hasSavedGame(){
		RecordStore rs = null;
		try{
			// Passing true creates the store if it is missing, so a first run ends up with an
			// empty store and returns false; any exception also gives false.
			rs = RecordStore.openRecordStore("myGame", true);
			int num = rs.getNumRecords();
			if (num<=0){
				return false;
			}
			else return true;
		}catch(Exception e){
			return false;
		}
	}

    public static void saveGame()
    {
    try{
    // Progress lives in its own store, separate from the one-byte record in myGame.
    RecordStore rs = RecordStore.openRecordStore("progressStore", true);
    int  gameId = 1;
    if (rs.getNumRecords() > 0)
    {
		// Record 1 is overwritten only when it is shorter than 2 bytes or its stored level is not
		// above the current one. For example, stored level 4 with current level 3 writes nothing,
		// so a replay of an earlier level cannot lower saved progress.
		if(rs.getRecord(gameId).length < 2 || GameEngine.levelIndex>rs.getRecord(gameId)[0])
		{
			// 19 bytes: the level index, then the three values of each of the six levelStats rows
			// in row order; loadGame reads this same layout.
			byte[] data  = new byte[]{ 
					GameEngine.levelIndex,
					(byte)LevelData.levelStats[0][0],
					(byte)LevelData.levelStats[0][1],
					(byte)LevelData.levelStats[0][2],
					(byte)LevelData.levelStats[1][0],
					(byte)LevelData.levelStats[1][1],
					(byte)LevelData.levelStats[1][2],
					(byte)LevelData.levelStats[2][0],
					(byte)LevelData.levelStats[2][1],
					(byte)LevelData.levelStats[2][2],
					(byte)LevelData.levelStats[3][0],
					(byte)LevelData.levelStats[3][1],
					(byte)LevelData.levelStats[3][2],
					(byte)LevelData.levelStats[4][0],
					(byte)LevelData.levelStats[4][1],
					(byte)LevelData.levelStats[4][2],
					(byte)LevelData.levelStats[5][0],
					(byte)LevelData.levelStats[5][1],
					(byte)LevelData.levelStats[5][2],

    		};         
    		rs.setRecord(gameId, data, 0, data.length);      
		}
		else if(GameEngine.levelIndex==rs.getRecord(gameId)[0])
		{
			byte[] data  = new byte[]{ 
					GameEngine.levelIndex,
					(byte)LevelData.levelStats[0][0],
					(byte)LevelData.levelStats[0][1],
					(byte)LevelData.levelStats[0][2],
					(byte)LevelData.levelStats[1][0],
					(byte)LevelData.levelStats[1][1],
					(byte)LevelData.levelStats[1][2],
					(byte)LevelData.levelStats[2][0],
					(byte)LevelData.levelStats[2][1],
					(byte)LevelData.levelStats[2][2],
					(byte)LevelData.levelStats[3][0],
					(byte)LevelData.levelStats[3][1],
					(byte)LevelData.levelStats[3][2],
					(byte)LevelData.levelStats[4][0],
					(byte)LevelData.levelStats[4][1],
					(byte)LevelData.levelStats[4][2],
					(byte)LevelData.levelStats[5][0],
					(byte)LevelData.levelStats[5][1],
					(byte)LevelData.levelStats[5][2],
    		};         
    		rs.setRecord(gameId, data, 0, data.length);      
		}
    }
    else
    {
    // No record yet: addRecord creates record 1 with the same 19-byte layout.
    byte[] data  = new byte[]{ 
			GameEngine.levelIndex,
			(byte)LevelData.levelStats[0][0],
			(byte)LevelData.levelStats[0][1],
			(byte)LevelData.levelStats[0][2],
			(byte)LevelData.levelStats[1][0],
			(byte)LevelData.levelStats[1][1],
			(byte)LevelData.levelStats[1][2],
			(byte)LevelData.levelStats[2][0],
			(byte)LevelData.levelStats[2][1],
			(byte)LevelData.levelStats[2][2],
			(byte)LevelData.levelStats[3][0],
			(byte)LevelData.levelStats[3][1],
			(byte)LevelData.levelStats[3][2],
			(byte)LevelData.levelStats[4][0],
			(byte)LevelData.levelStats[4][1],
			(byte)LevelData.levelStats[4][2],
			(byte)LevelData.levelStats[5][0],
			(byte)LevelData.levelStats[5][1],
			(byte)LevelData.levelStats[5][2],
    };         
    rs.addRecord(data, 0, data.length);
    }
    rs.closeRecordStore();
    rs = null;
    }
    catch(Exception e)
    {
    // Any RMS error, including one before the close below, is only logged, so the save is silently
    // skipped.
    System.out.println("erro in saveGame");
    }
    }
    public static boolean loadGame()
    {
    try
    {
    // Opening with false throws when the store does not exist; the catch then returns false.
    RecordStore rs = RecordStore.openRecordStore("progressStore", false);
    int  gameId = 1;
    if (rs.getNumRecords() <= 0)
    {
        rs.closeRecordStore();
        rs = null;
        return false;
    }

    byte[] data = rs.getRecord(gameId);
    // Bytes are read back in the order saveGame wrote them. A record shorter than 19 bytes throws
    // partway, after earlier fields are already assigned, and the method returns false.
    GameEngine.levelIndex = data[0];
    LevelData.levelStats[0][0] = data[1];
    LevelData.levelStats[0][1] = data[2];
    LevelData.levelStats[0][2] = data[3];
    LevelData.levelStats[1][0] = data[4];
    LevelData.levelStats[1][1] = data[5];
    LevelData.levelStats[1][2] = data[6];
    LevelData.levelStats[2][0] = data[7];
    LevelData.levelStats[2][1] = data[8];
    LevelData.levelStats[2][2] = data[9];
    LevelData.levelStats[3][0] = data[10];
    LevelData.levelStats[3][1] = data[11];
    LevelData.levelStats[3][2] = data[12];
    LevelData.levelStats[4][0] = data[13];
    LevelData.levelStats[4][1] = data[14];
    LevelData.levelStats[4][2] = data[15];
    LevelData.levelStats[5][0] = data[16];
    LevelData.levelStats[5][1] = data[17];
    LevelData.levelStats[5][2] = data[18];
    

    
    rs.closeRecordStore();
    rs = null;
    return true;
    }
    catch (Exception e)
    {
    System.out.println("erro in loadGame");
    return false;
    }
    }


	//使用索引加载图片
	public final static void loadImage(byte imageId)
	{
		// Loads only on first use; later calls with the same index reuse the cached image.
		if(images[imageId]==null)
		{
			try
			{
				// Paths are stored without the extension, so .png is appended here.
				images[imageId] = Image.createImage(imagePaths[imageId] + ".png");
			} catch(Exception e)
			{
			System.out.println("loadImage error ---"+imageId);
			}
		}
	}
//使用索引获取图片引用
	 public static Image getImage(byte imageId) {
		    // Same lazy load as loadImage; if loading fails the caller gets null.
		    if (images[imageId] == null) {
		      try {
		        images[imageId] = Image.createImage(imagePaths[imageId] +
		                                            ".png");
		      }
		      catch (Exception e) {
		  System.out.println("loadImage error ---"+imageId);
		      }
		    }
		    return images[imageId];
		  }
	//使用索引释放图片
	public final static void releaseImage(byte imageId)
	{
		// Clearing the cache entry lets the image be collected; a later getImage reloads it from
		// the resource.
		if (images[imageId] != null)
		{
			images[imageId] = null;
			}
			}

			public static void addSprite(int imageId, int left, int top, int x, int y, int w, int h, int anchor, byte flip, int layer)
			{
			// Off-camera sprites are never queued, so they take no slot and are never drawn.
			if(isOnScreen(left, top, w, h, anchor)){
			spriteImageId[spriteCount] = (short)imageId;
			spriteLeft[spriteCount] = (short)left;
			spriteTop[spriteCount] = (short)top;
			spriteX[spriteCount] = (short)x;
			spriteY[spriteCount] = (short)y;
			spriteW[spriteCount] = (short)w;
			spriteH[spriteCount] = (short)h;
			spriteAnchor[spriteCount] = anchor;
			spriteFlip[spriteCount] = flip;
			spriteLayer[spriteCount] = (short)layer;
			// Kind 6 makes drawSlot draw a tile from MapView.tileImages with spriteImageId as the
			// tile index.
			spriteKind[spriteCount] = 6;
			advanceSpriteCursor();
			}
			}

			public static void addSpriteFrames(int group, int action, int baseX, int baseY, byte step, boolean flip, int layer)
			{
			int count;
			    // Each step is a list of triples: clip-rect index, x offset, depth. A list of one
			    // entry still yields one sprite.
			    count = (LevelData.actionFrames[group][action][step].length / 3);
			    if(count==0)
			    {
			    	count =1;
			    }
			    for(int i = 0; i < count  ; i++)
			    {
			    int newX, width;
			    short height,depth;
				// A one-entry step is treated as a bare tile index with zero offset, size and
				// depth.
				if(LevelData.actionFrames[group][action][step].length == 1)
			{
				newX = 0;
				width = 0;
				height = 0;
				depth = 0;
			}
			else
			{//以兵的位置  baseX,baseY决定
				// Mirroring reflects the piece about baseX: with offset 10 and width 20, newX
				// becomes -10 - 20 = -30, so the piece spans -30 to -10 instead of 10 to 30.
				if(flip)
				{				
					// Clip types 1 and 3 map to quarter-turn transforms in createSubImages, so the
					// drawn width is the rect's stored height at index 4.
					if(LevelData.clipRects[LevelData.actionFrames[group][action][step][i * 3]].length==6 && (LevelData.clipRects[LevelData.actionFrames[group][action][step][i * 3]][5] == 3
							||LevelData.clipRects[LevelData.actionFrames[group][action][step][i * 3]][5] == 1
		)){
						newX = -LevelData.actionFrames[group][action][step][i * 3 + 1]-LevelData.clipRects[LevelData.actionFrames[group][action][step][i * 3]][4];
					}
					else{
                        
						newX =-LevelData.actionFrames[group][action][step][i * 3 + 1]  - LevelData.clipRects[LevelData.actionFrames[group][action][step][i * 3]][3] ;
					}
				}
				else
					newX = LevelData.actionFrames[group][action][step][i * 3 + 1] ;
				width = LevelData.clipRects[LevelData.actionFrames[group][action][step][i * 3]][3];//起始点宽高
				height = LevelData.clipRects[LevelData.actionFrames[group][action][step][i * 3]][4];//起始点宽高
				depth = LevelData.actionFrames[group][action][step][i * 3 + 2];//深度
			}
			{
			 
			// Depth is added to baseY, so the third value of each triple moves the piece down.
			addSprite(LevelData.actionFrames[group][action][step][i * 3], baseX + newX , baseY+depth, 0, 0, width, height ,
					Graphics.TOP | Graphics.LEFT, (flip ? (byte)1 : 0), layer);
								
			}
			}

							}


						public final static void drawWrappedText(Graphics g, String text, int x, int y, int width, int height, int page)
						{
						// Text is black on level 6 and white on every other level.
						if (GameEngine.levelIndex==6)
						{
							g.setColor(0x000000);
						}
						else
						{
							g.setColor(0xFFFFFF);
						}
							int offsetX=0,row=0,currentPage=0;
							Font font=Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL);
							g.setFont(font);
							int charWidth=0;
							// Text is laid out one character at a time in rows 18 pixels apart,
							// wrapping at width. When a row would pass height a new page
							// begins, and only page "page" is drawn. For example, height 54 fits three
							// rows per page.
							for(int i=0;i<text.length()-1;i++)
							{

								// Each character is measured alone, so wrapping can break in the
								// middle of a word.
								charWidth=font.stringWidth(text.substring(i,i+1));
								if(offsetX+charWidth>width)
								{
								offsetX=0;
								row++;
								}
								// Page breaks are checked after the row wrap, so a character that
								// starts a new row past the height opens a new page at row 0.
								if(((row+1)*18)>height)
								{
								currentPage++;
								offsetX=0;
								row=0;
								}if(currentPage==page)
								g.drawSubstring(text, i, 1, x+offsetX, y+row*18, 0);
								offsetX+=charWidth;
								}

								}

								private static void drawPicture(Graphics g, short tileIndex, short x, short y, int newWidth, int newHeight, int anchor, byte flip)
								{
								// A flip of 0 draws the tile as is, and 1 mirrors it
								// horizontally through Nokia DirectGraphics. Any other value draws
								// nothing.
								switch(flip){
								case 0:
								// newWidth and newHeight are not passed to drawing; the tile is
								// drawn at its cut size.
								g.drawImage(MapView.tileImages[tileIndex], x, y, anchor);
								break;
								case 1:
								// MIDP Graphics has no mirrored drawImage, so the Nokia
								// DirectGraphics extension does the horizontal flip.
								DirectGraphics dg = DirectUtils.getDirectGraphics(g);

								dg.drawImage(MapView.tileImages[tileIndex], x, y, anchor, DirectGraphics.FLIP_HORIZONTAL);
								break;
								}
								}

								public static boolean isOnScreen(int x, int y, int w, int h, int anchor) {
								// Anchors are MIDP Graphics flags: 3 is HCENTER|VCENTER, 20 is
								// TOP|LEFT, 0x24 is BOTTOM|LEFT. Any other anchor counts as off
								// screen.
								switch(anchor) {
								case 3:
								// The centred test widens the 176-by-208 camera region by w across
								// and 2h down, so a sprite partly inside is kept.
								if(x + w > MapView.cameraX && x - w < MapView.cameraX + 176 && y + h * 2 > MapView.cameraY && y - h * 2 < MapView.cameraY +208) {
								return true;
								}
								break;
								case 20:
								// For corner anchors only the anchor point is tested, with a
								// 24-pixel margin on each side of the camera region.
								if(x> MapView.cameraX - 24 && x < MapView.cameraX + 176 + 24 &&  y> MapView.cameraY - 24 && y < MapView.cameraY +208 + 24) {
								return true;
								}
								break;
								case 0x24:
								if(x> MapView.cameraX - 24 && x < MapView.cameraX + 176 + 24 &&  y> MapView.cameraY - 24 && y < MapView.cameraY +208 + 24) {
								return true;
								}
								break;
								default:
								break;
	}return false;
}

	    //返回true则会有碰撞
					public static boolean rectsOverlap(int x0, int y0, int w0, int h0, int x1, int y1, int w1, int h1)
					{
					// Both y values are bottom edges; subtracting the heights turns them into top
					// edges for the interval test.
					y0 -= h0;
					y1 -= h1;

					// Bounds are inclusive, so rectangles that only touch count as overlapping: x0
					// 0, w0 10 and x1 10 gives 0 <= 10 + w1 and 10 <= 10, which is true.
					return ((x0) <= (x1 + w1)) && ((x1) <= (x0 + w0)) && ((y0) <= (y1 + h1)) && ((y1) <= (y0 + h0));
					}

					public static void drawText(Graphics g, String text, int x, int y, int anchor, int color)
					{
					g.setColor(color);
					g.drawString(text, x, y, anchor);
					}
					public final static void drawOutlinedText(Graphics g, String str, int x, int y, int anchor, int col1, int col2)
					{
						// Face 0, style 0, size 8 are FACE_SYSTEM, STYLE_PLAIN and SIZE_SMALL.
						g.setFont(Font.getFont(0, 0, 8));
					// The outline colour is drawn first at four one-pixel offsets, then the fill
					// colour on top; drawing in the other order would hide the text.
					g.setColor(col2);
					g.drawString(str, x, y - 1, anchor);
					g.drawString(str, x - 1, y, anchor);
					g.drawString(str, x, y + 1, anchor);
					g.drawString(str, x + 1, y, anchor);
					g.setColor(col1);
					g.drawString(str, x, y, anchor);
					}

					private static void advanceSpriteCursor()
					{
						// The order list records which slot was used, so drawing can follow queue
						// order even after spriteCount wraps.
						spriteOrder[spriteOrderCursor++] =spriteCount;
						spriteCount++;
						// After slot 299 the next sprite reuses slot 0, overwriting whatever was
						// queued there.
						if (spriteCount == 300)
						{
							spriteCount = 0;
						}
					}

					public final static void drawSlot(Graphics _g, int _slot){
							int y1 = spriteTop[_slot];
							// For any anchor other than TOP|LEFT the stored top is taken as a
							// bottom edge and moved up by the height for the shape calls.
							if(spriteAnchor[_slot] != 20)
								y1 = spriteTop[_slot] - spriteHeight[_slot];
							switch(spriteKind[_slot])
							{
							case 1://矩形
								_g.setColor(spriteColor[_slot]);
								if(spriteFilled[_slot])
									_g.fillRect(spriteLeft[_slot], y1, spriteWidth[_slot], spriteHeight[_slot]);
								else
									_g.drawRect(spriteLeft[_slot], y1, spriteWidth[_slot], spriteHeight[_slot]);
								break;
							case 2://弧
								_g.setColor(spriteColor[_slot]);
								if(spriteFilled[_slot])
									_g.fillArc(spriteLeft[_slot], y1, spriteWidth[_slot], spriteHeight[_slot], spriteArcW[_slot], spriteArcH[_slot]);
								else
									_g.drawArc(spriteLeft[_slot], y1, spriteWidth[_slot], spriteHeight[_slot], spriteArcW[_slot], spriteArcH[_slot]);
								break;
							case 3://线
								_g.setColor(spriteColor[_slot]);
								// For lines, spriteWidth and spriteHeight hold the end point, not
								// a size, and the top is used without the anchor adjustment.
								_g.drawLine(spriteLeft[_slot], spriteTop[_slot], spriteWidth[_slot], spriteHeight[_slot]);
								break;

							case 0://圆角矩形
								_g.setColor(spriteColor[_slot]);
								if(spriteFilled[_slot])
									_g.fillRoundRect(spriteLeft[_slot], y1, spriteWidth[_slot],
											spriteHeight[_slot], spriteArcW[_slot], spriteArcH[_slot]);
								else
									_g.drawRoundRect(spriteLeft[_slot], y1, spriteWidth[_slot],
											spriteHeight[_slot], spriteArcW[_slot], spriteArcH[_slot]);
								break;
			case 4://文字
				// Text passes its anchor straight to drawString, so it skips the y1 adjustment.
				drawText(_g, spriteText[_slot], spriteLeft[_slot], spriteTop[_slot], spriteAnchor[_slot], spriteColor[_slot]);
				break;
			case 6://图片
				drawPicture(_g, spriteImageId[_slot], spriteLeft[_slot], spriteTop[_slot],  spriteW[_slot],spriteH[_slot], spriteAnchor[_slot], spriteFlip[_slot]);
				break;

			}
		}
	    public static boolean testBit(short flag, byte bit){
			// Shifts bit into position 0 and masks it; for flag 5 (binary 101) bit 2 is set and
			// bit 1 is not.
			return (flag >> bit & 1) == 1;
		}
		public static boolean isZero(short num){
			if(num == 0){
				return true;
			} else {
				return false;
			}
		}
		public static short[] getFrameData(int group, int index, int stepIndex) {

			// A step past the end of the sequence restarts at step 0.
			if(stepIndex >= LevelData.frameSequences[group][index].length){
				stepIndex = 0;
			}
			byte frmIndex = LevelData.frameSequences[group][index][stepIndex];
			// Each frame takes four shorts, so frame 2 reads entries 8 to 11; a frame whose block
			// starts past the end falls back to frame 0.
			if((4 * frmIndex) >= LevelData.frameBoxes[group][index].length){
				frmIndex = 0;
			}
			short[] frame = new short[5];
			frame[0] = LevelData.frameBoxes[group][index][4*frmIndex+0];
				frame[1] = LevelData.frameBoxes[group][index][4*frmIndex+1];
				frame[2] = LevelData.frameBoxes[group][index][4*frmIndex+2];
				frame[3] = LevelData.frameBoxes[group][index][4*frmIndex+3];
				// The fifth value is the first plus the third, such as 12 and 30 giving 42.
				frame[4] = (short)( frame[0] + frame[2]);
				return frame;
				}
				public static void loadMapData(String levelPath) {

			DataInputStream dis = null; 
			try {
			// Any class can locate an absolute jar resource, so the String class is used to reach
			// getResourceAsStream.
			dis = new DataInputStream("".getClass().getResourceAsStream(levelPath));


			// The five tables are read back to back with no markers, so this order must match the
			// file layout.
			LevelData.clipRects = readShortMatrix(dis);
			LevelData.indexTable = readShortArray(dis);
			LevelData.animData = readShortCube(dis);
			LevelData.frameBoxes = readShortCube(dis);
			LevelData.actionFrames = readShortQuad(dis);
			} catch (IOException e) {e.printStackTrace();} finally {
			try {
			dis.close();} catch (Exception e) {}}
						}


		//读取关卡地图数据
		public static void loadLevelData(String levelPath, byte i) {
			DataInputStream dis = null;
			long mapSkip = 0; 
			// Level 0 starts at the beginning of the file; level i starts at levelOffsets[i - 1],
			// for example level 3 at levelOffsets[2].
			if (i == 0)
			mapSkip = 0;
			else
			mapSkip = LevelData.levelOffsets[i - 1];
			try {
			dis = new DataInputStream("".getClass().getResourceAsStream(levelPath));
			dis.skip(mapSkip);
			// Only the requested level's map is read; the rest of the file is left unread.
			LevelData.levelMap = readShortMatrix(dis);
			} catch (IOException e) {
			e.printStackTrace();
			} finally {
			try {
			dis.close();} catch (Exception e) {

			}
			}
			}


		public static short[][] readShortMatrix(DataInputStream dis)
				throws IOException {
			// Every count is a big-endian short read before its elements, so rows may differ in
			// length. The stream ends right after the last element.
			short[][] targetArray = new short[dis.readShort()][];
			for (int a = 0; a < targetArray.length; a++) {
				targetArray[a] = new short[dis.readShort()];
				for (int b = 0; b < targetArray[a].length; b++) {
					targetArray[a][b] = dis.readShort();
				}
			}
			return targetArray;
		}

		public static short[] readShortArray(DataInputStream dis)
				throws IOException {
			// One short gives the length, then that many shorts follow.
			short[] targetArray = new short[dis.readShort()];
			for (int b = 0; b < targetArray.length; b++) {
				targetArray[b] = dis.readShort();
			}
			return targetArray;
		}



		public static short[][][] readShortCube(DataInputStream dis)
				throws IOException {
			// Same count-prefixed layout as readShortMatrix, nested one level deeper.
			short[][][] targetArray = new short[dis.readShort()][][];
			for (int a = 0; a < targetArray.length; a++) {
				targetArray[a] = new short[dis.readShort()][];
				for (int b = 0; b < targetArray[a].length; b++) {
					targetArray[a][b] = new short[dis.readShort()];
					for (int c = 0; c < targetArray[a][b].length; c++) {
						targetArray[a][b][c] = dis.readShort();
					}
				}
			}
			return targetArray;
		}

				public static short[][][][] readShortQuad(DataInputStream dis)
				throws IOException {
			// Four levels of count-prefixed arrays; loadMapData uses this for actionFrames.
			short[][][][] targetArray = new short[dis.readShort()][][][];
			for (int a = 0; a < targetArray.length; a++) {
				targetArray[a] = new short[dis.readShort()][][];
				for (int b = 0; b < targetArray[a].length; b++) {
					targetArray[a][b] = new short[dis.readShort()][];
					for (int c = 0; c < targetArray[a][b].length; c++) {
						targetArray[a][b][c] = new short[dis.readShort()];
						for (int d = 0; d < targetArray[a][b][c].length; d++) {
							targetArray[a][b][c][d] = dis.readShort();
						}
					}
				}
			}
			return targetArray;
				}
				/*
				 * 从图片集文件picFile.bin 读取指定索引的图片加载到内存中和将图片按切割内存中的图片按图片切割规则切割为小图片
				 * levelindex - 图片集索引  0为基本图片集合，其它值为指定关卡的图片集合
				 * */

		 public static void loadLevelImages(byte levelIndex) {

        // picFile.bin holds the shared frame set first, then a pair of id list and rect matrix for
        // each level.
        DataInputStream dis = null;
        try {
            dis = new DataInputStream("".getClass()
                    .getResourceAsStream("/res/picFile.bin"));

            // Level 0 reads the shared set and the pair that follows it directly.
            if (levelIndex == 0) {
                frameImageIds = readShortArray(dis);
                frameRects = readShortMatrix(dis);
                imageIds = readShortArray( dis);
                imageRects = readShortMatrix(dis);
            } else {
                long skip_length = 0;

                if (firstLoad) {
                    frameImageIds = readShortArray( dis);
                    frameRects = readShortMatrix( dis);
                    
                    // After the shared set has been read, the stream is assumed to stand at
                    // picOffsets[1], so only the gap up to this level's offset picOffsets[2 *
                    // levelIndex + 1] is skipped.
                    skip_length = LevelData.picOffsets[2 * levelIndex + 1]
                            - LevelData.picOffsets[1];
                    dis.skip(skip_length);
                } else {
                    // From a fresh stream the skip is the level's absolute offset.
                    skip_length = LevelData.picOffsets[2 * levelIndex + 1];
                    dis.skip(skip_length);
                }

                imageIds = readShortArray( dis);
                imageRects = readShortMatrix( dis);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                dis.close();
            } catch (IOException e) {
            }
            dis = null;
        }

	        
	        long length = 0;
	        dis = null;

            try {
                // mapedit.spg is a run of packed images; image i is imageOffsets[i + 1] -
                // imageOffsets[i] bytes long. Each image is either read or skipped below, so the
                // stream stays aligned with i.
                dis = new DataInputStream("".getClass()
                        .getResourceAsStream("/res/mapedit.spg"));
		boolean haveRelateImage = false;//切割标志
		for (int i = 0; i < levelImages.length; i++)
		{  byte[]   imageBytes=null;

		length = LevelData.imageOffsets[i + 1] - LevelData.imageOffsets[i];//获取图片大小
		 //处理公共的帧集合
		if (firstLoad)
		{
			for (int n = 0; n < frameImageIds.length; n++)
			{
				// An image listed in both sets is read only once, since the null check below skips
				// the read when it is already loaded.
				if (i == frameImageIds[n])
				{
					if (levelImages[i] == null)//没有加载图片,流程第一步
					{
			        imageBytes = new byte[(int) length];
						for (int j = 0; j < imageBytes.length; j++)
						{
							imageBytes[j] = dis.readByte();
						}
						
	                levelImages[i] = Image.createImage(imageBytes, 0, imageBytes.length);
					}

					haveRelateImage = true;
					// n picks the row of frameRects that lists the rects cut from image i.
					createSubImages(levelImages[i], n, frameRects, i);//流程二 读取该切割的信息
				}
			}
		}

		//处理非公用帧集合
		for (int k = 0; k < imageIds.length; k++)
		{
			if (i == imageIds[k])
			{
				if (levelImages[i] == null)//没有加载图片,流程第一步
				{
			        imageBytes = new byte[(int) length];
					for (int j = 0; j < imageBytes.length; j++)
					{
						imageBytes[j] = dis.readByte();
					}

					
					// On levels 2 to 5 images 1 and 6 are rebuilt with one palette colour
					// replaced; each level has its own new RGB triplet. Every other image, and all
					// images on other levels, load unchanged.
					if (levelIndex==2)
					{//两个需要改颜色的图片
    		if (i == 1)
    		{
    			try
				{
					// The table is rebuilt before each recolour so crc32 never runs on an empty
					// table.
					buildCrcTable();
					byte[] recolored = recolorPng(imageBytes, 127, 219, 85, 208, 42, 118);
                    levelImages[1] =Image.createImage(recolored, 0, recolored.length);
				}
				catch (Exception e)
				{
					System.out.println("create ChangeImage is error!");
				}
    		}
    		else if (i == 6)
    		{
    			try
				{
					buildCrcTable();
					byte[] recolored = recolorPng(imageBytes, 127, 219, 85, 208, 42, 118);
                    levelImages[6] =Image.createImage(recolored, 0, recolored.length);
				}
				catch (Exception e)
				{
					System.out.println("create ChangeImage is error!");
				}
    		}
    		else
                    levelImages[i] = Image.createImage(imageBytes, 0, imageBytes.length);
					}
					
					
					else if (levelIndex==3)
					{//两个需要改颜色的图片
		    		if (i == 1)
		    		{
		    			try
						{
							buildCrcTable();
							byte[] recolored = recolorPng(imageBytes, 127, 219, 85, 255, 172, 0);
		                    levelImages[1] =Image.createImage(recolored, 0, recolored.length);
						}
						catch (Exception e)
						{
							System.out.println("create ChangeImage is error!");
						}
		    		}
		    		else if (i == 6)
		    		{
		    			try
						{
							buildCrcTable();
							byte[] recolored = recolorPng(imageBytes, 127, 219, 85, 255, 172, 0);
		                    levelImages[6] =Image.createImage(recolored, 0, recolored.length);
						}
						catch (Exception e)
						{
							System.out.println("create ChangeImage is error!");
						}
		    		}
		    		else
		                    levelImages[i] = Image.createImage(imageBytes, 0, imageBytes.length);
					}
					else if (levelIndex==4)
					{//两个需要改颜色的图片
		    		if (i == 1)
		    		{
		    			try
						{
							buildCrcTable();
							byte[] recolored = recolorPng(imageBytes, 127, 219, 85, 47, 234, 246);
		                    levelImages[1] =Image.createImage(recolored, 0, recolored.length);
						}
						catch (Exception e)
						{
							System.out.println("create ChangeImage is error!");
						}
		    		}
		    		else if (i == 6)
		    		{
		    			try
						{
							buildCrcTable();
							byte[] recolored = recolorPng(imageBytes, 127, 219, 85, 47, 234, 246);
		                    levelImages[6] =Image.createImage(recolored, 0, recolored.length);
						}
						catch (Exception e)
						{
							System.out.println("create ChangeImage is error!");
						}
		    		}
		    		else
		                    levelImages[i] = Image.createImage(imageBytes, 0, imageBytes.length);
					}
					else if (levelIndex==5)
					{//两个需要改颜色的图片
		    		if (i == 1)
		    		{
		    			try
						{
							buildCrcTable();
							byte[] recolored = recolorPng(imageBytes, 127, 219, 85, 34, 34, 34);
		                    levelImages[1] =Image.createImage(recolored, 0, recolored.length);
						}
						catch (Exception e)
						{
							System.out.println("create ChangeImage is error!");
						}
		    		}
		    		else if (i == 6)
		    		{
		    			try
						{
							buildCrcTable();
							byte[] recolored = recolorPng(imageBytes, 127, 219, 85, 34, 34, 34);
		                    levelImages[6] =Image.createImage(recolored, 0, recolored.length);
						}
						catch (Exception e)
						{
							System.out.println("create ChangeImage is error!");
						}
		    		}
		    		else
		                    levelImages[i] = Image.createImage(imageBytes, 0, imageBytes.length);
					}
					
					
					else
						{
                    levelImages[i] = Image.createImage(imageBytes, 0, imageBytes.length);
                    }
				}
				haveRelateImage = true;
				// The break stops at the first matching id, so one image is cut with a single row
				// of imageRects.
				createSubImages(levelImages[i], k, imageRects, i);//流程二 读取该切割的信息
				break;
			}

		}

		//跳过读取的内容
		if (!haveRelateImage)
		{
			// Images that no id list names are skipped byte for byte to keep the stream aligned.
			dis.skip(length);
		}

		//流程第三步，不管是什么，都直接释放
		haveRelateImage = false;
		imageBytes = null;
		// The full image is dropped once cut, leaving only the pieces in MapView.tileImages.
		levelImages[i] = null;
		}

		} catch (Exception e)
                {
                    e.printStackTrace();
                } finally {
                    try {
                            dis.close();
                    } catch (IOException e) {
                    }
                    dis = null;
                }
				}

                        
                
                        public static byte toSignedByte(int unsignedByte)
                        {
                                // Maps 0 to 255 to the Java byte with the same bits: 219 becomes
                                // -37, and 85 stays 85.
                                return unsignedByte <= -1 ? (byte) (unsignedByte + 256)
                                    : (byte) unsignedByte;
                        }

                        public static boolean replaceColorTriplet(byte[] byteArrayToChange,
                            int plteDataLenth, int IndexOfPLTEDataOfSpecialPng, int oldR, int oldG, int oldB,
                            int newR, int newG, int newB)
                        {
						        // Steps through palette entries three bytes at a time from the
						        // first data byte; only the first matching entry is changed, and
						        // false means none matched.
						        for (int i = IndexOfPLTEDataOfSpecialPng; (i - IndexOfPLTEDataOfSpecialPng) <= plteDataLenth; i += 3)
						        {
							        if (byteArrayToChange[i] == toSignedByte(oldR) && byteArrayToChange[(i + 1)] == toSignedByte(oldG) && byteArrayToChange[(i + 2)] == toSignedByte(oldB))
							        {
								        byteArrayToChange[i] = toSignedByte(newR);
								        byteArrayToChange[(i + 1)] = toSignedByte(newG);
								        byteArrayToChange[(i + 2)] = toSignedByte(newB);
								        return true;
							        }
						        }
						        return false;
                        }
						
						public static int crc32(byte[] buf, int offset, int len)
	    				{
							// Standard reflected CRC-32 with all-ones start and final xor;
							// buildCrcTable must have run first.
							int c = 0xFFFFFFFF;
							for (int n = 0; n < len; n++) { 
								c = crcTable[(c ^ buf[offset+n]) & 0xFF] ^ (c >>> 8); 
							}
							return c^0xFFFFFFFF;
						}
						public static void buildCrcTable()
	    				{
							int n, k, c;
							for(n=0; n<256; n++){
								c = n ;
								for(k=0; k<8; k++){ 
									// 0xEDB88320 is the reflected CRC-32 polynomial; eight shifts
									// per byte value give the table entry.
									if((c&1)==1) { c = 0xEDB88320 ^ (c >>> 1); } else { c = c >>> 1; }
									crcTable[n] = c;
								}
							}
                        }
                        //替换PNG调色板中的一种颜色并重算PLTE块的CRC
                        public static byte[] recolorPng(byte[] byteArrayToChange, int oldR, int oldG, int oldB, int newR, int newG, int newB)
                        {

                                int plteDataLenth = 0;
                                // Chunk type names are matched by the lowercase hex text of each
                                // byte, so temp counts how many bytes of a name have matched in a
                                // row.
                                String [] str_IDAT = {"49", "44", "41", "54"};
                                String [] str_PLTE = {"50", "4c", "54", "45"};
                                int i = 0;
                                int temp = 0;

                                // detect head
                                if (!(byteArrayToChange[1] == 0x50 && byteArrayToChange[2] == 0x4e
                                        && byteArrayToChange[3] == 0x47 && byteArrayToChange[4] == 0x0d
                                        && byteArrayToChange[5] == 0x0a && byteArrayToChange[6] == 0x1a && byteArrayToChange[7] == 0x0a))
                                {
                                        System.out.println("INCORRECT");
                                        return null;
                                }

                                for (i = 0; i < byteArrayToChange.length; i++)
                                {

                                	if (Integer.toHexString(byteArrayToChange[i]).equals(str_PLTE[temp]))
                                	{
                                		temp++;
                                		// Once the fourth byte matches, i points at the last type
                                		// byte; the four length bytes sit at i - 7 to i - 4.
                                		if (temp >= 4)
                                		{

	                                        // The length is big-endian: j 4 is the most
	                                        // significant byte. For bytes 00 00 00 30 the length
	                                        // is 48, which is 16 palette entries.
	                                        for (int j =4;j>0;j--)
	                                        {
	                                        	System.out.println("image["+i+" - "+j+" - 3]"+byteArrayToChange[i - j - 3]);
												if(byteArrayToChange[i - j - 3] != 0){
													switch (j) {
													case 1:
														plteDataLenth += (byteArrayToChange[i - j - 3] <0 ? byteArrayToChange[i - j - 3]+256 : byteArrayToChange[i - j - 3]) * 1;
														break;
													case 2:
														plteDataLenth += (byteArrayToChange[i - j - 3] <0 ? byteArrayToChange[i - j - 3]+256 : byteArrayToChange[i - j - 3]) * 256;
														break;
													case 3:
														plteDataLenth += (byteArrayToChange[i - j - 3] <0 ? byteArrayToChange[i - j - 3]+256 : byteArrayToChange[i - j - 3]) * 256 * 256;
														break;
													case 4:
														plteDataLenth += (byteArrayToChange[i - j - 3] <0 ? byteArrayToChange[i - j - 3]+256 : byteArrayToChange[i - j - 3]) * 256 * 256 * 256;
														break;
													}
												}
	                                        }
	                                        System.out.println("lengthlengthlength=="+plteDataLenth);
	                                        // Palette data begins right after the type, at i + 1.
	                                        if (!replaceColorTriplet(byteArrayToChange, plteDataLenth, i+1, oldR, oldG, oldB, newR, newG, newB))
	                                        {
	                                        	return null;
	                                        }
	        								break;	

                                		}
                                	} else if (Integer.toHexString(byteArrayToChange[i]).equals(str_IDAT[temp]))
                                	{
                                	   	temp++;
                                	   	// Reaching the image data before a palette chunk ends the
                                	   	// scan.
                                	   	if(temp >= 4){
                                	   		System.out.println("This file do NOT contain PLTE!!!You should recreate your PNG file.");
                                	   		break;
                                	   	}
                                	} else if (temp != 0)
                                	{
                                		temp = 0;
                                	}
                                }
								// The CRC covers the four type bytes plus the data, starting at i
								// - 3, and is stored big-endian in the four bytes right after the
								// data.
								int crc = crc32(byteArrayToChange, i-3, plteDataLenth+4);
								byteArrayToChange[i+plteDataLenth+0+4] = (byte) (crc >>> 0);
								byteArrayToChange[i+plteDataLenth+0+3] = (byte) (crc >>> 8);
								byteArrayToChange[i+plteDataLenth+0+2] = (byte) (crc >>> 16);
								byteArrayToChange[i+plteDataLenth+0+1] = (byte) (crc >>> 24);
								System.out.println("CRC=="+Integer.toHexString(crc));
								return byteArrayToChange;
                        }
						
						public static void releaseSubImages()
	    {
	        // Only rects from the per-level imageRects are cleared; pieces cut from the shared
	        // frameRects stay loaded.
	        for (int i = 0; i < imageRects.length; i++)
	        {
	            for (int j = 0; j < imageRects[i].length; j++)
	            {
	                MapView.tileImages[imageRects[i][j]] = null;
	            }
	        }
    }

    private static void createSubImages(Image levelImage, int areaIndex, short[][] imageRects, int imageIndex) {
        for (int f = 0; f < imageRects[areaIndex].length; f++) {
            short rectIdx = imageRects[areaIndex][f];
            short type;
            // Rect entries hold the source x, y, width and height at 1 to 4; a sixth entry, when
            // present, is a transform code.
            if (LevelData.clipRects[rectIdx].length == 6) {
                type = LevelData.clipRects[rectIdx][5];
            } else {
                type = 0;
            }
            //转换为createImage使用的变换类型

            if (type == 1)
                type = 6;
            else if (type == 2)
                type = 3;
            else if (type == 3)
                type = 5;
            else if (type == 4)
                type = 2;
            else if (type == 5)
                type = 1;

            // Pieces already cut are kept, so shared frames cut on an earlier load are not
            // rebuilt.
            if (MapView.tileImages[rectIdx] == null) {
                try {
                        MapView.tileImages[rectIdx] = Image.createImage(levelImage, LevelData.clipRects[rectIdx][1],
                            LevelData.clipRects[rectIdx][2], LevelData.clipRects[rectIdx][3],
                            LevelData.clipRects[rectIdx][4], type);

                } catch (Exception e) {
                    System.out.println("error:split subImage" + e.toString() + rectIdx);
                }
                // A repaint is requested after each new piece so the map can show it as loading
                // goes on.
                MapView.requestRepaint();
            }
        }
    }
					}
