/*
 * Checks that chapters recolour their map tiles as they load, and that GameSave.recolorPng
 * rewrites one palette colour of a PNG while keeping the PLTE chunk's CRC valid. floorColour reads
 * one pixel of a loaded tile. The second test cuts image 1 out of mapedit.spg and checks the chunk
 * bytes by hand.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.zip.CRC32;

import org.junit.Test;

/** Job 19: chapters 2-5 recolour images 1 and 6 from their PNG palette as they load. */
public class RecolourTest {
    /**
     * Uses the first indexTable entry as an index into MapView.tileImages and reads that tile's
     * top-left pixel through MIDP's getRGB (offset 0, scan length 1, a 1 by 1 region at 0,0); the
     * mask drops the alpha byte.
     */
    private static int floorColour() throws Exception {
        short floorRect = ((short[]) Phone.get("LevelData", "indexTable"))[0];
        Object tile = ((Object[]) Phone.get("MapView", "tileImages"))[floorRect];
        int[] rgb = new int[1];
        Phone.call(tile, "getRGB", rgb, 0, 1, 0, 0, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    @Test
    public void chaptersShowTheirColour() throws Exception {
        Phone.start();
        Phone.load(2);
        assertEquals(0xD02A76, floorColour());
        Phone.quitToMenu();
        Phone.load(0);
        // 0x7FDB55 is RGB 127, 219, 85, the colour the second test asks recolorPng to find.
        assertEquals(0x7FDB55, floorColour());
    }

    @Test
    public void recolorPngRewritesThePaletteAndItsCrc() throws Exception {
        Phone.start();
        Class<?> save = Phone.type("GameSave");
        Phone.call(save, "buildCrcTable");
        int[] offsets = (int[]) Phone.get("LevelData", "imageOffsets");
        // Image 1 spans offsets[1] up to offsets[2] of the packed file.
        byte[] png = Arrays.copyOfRange(Files.readAllBytes(Paths.get("src/main/resources/res/mapedit.spg")), offsets[1], offsets[2]);
        byte[] noSignature = png.clone();
        // Byte 1 of a PNG signature is 'P', so zeroing it makes the data no longer read as a PNG.
        noSignature[1] = 0;
        assertNull(Phone.call(save, "recolorPng", noSignature, 127, 219, 85, 1, 2, 3));
        assertNull("colour absent", Phone.call(save, "recolorPng", png.clone(), 1, 2, 3, 4, 5, 6));

        byte[] out = (byte[]) Phone.call(save, "recolorPng", png.clone(), 127, 219, 85, 1, 2, 3);
        // The 8 signature bytes plus IHDR's 25 (length, type, 13 data bytes, CRC) put PLTE at
        // offset 33 when it follows IHDR directly.
        int plte = 33;
        int length = ((out[plte] & 0xFF) << 24) | ((out[plte + 1] & 0xFF) << 16) | ((out[plte + 2] & 0xFF) << 8) | (out[plte + 3] & 0xFF);
        assertEquals("PLTE", new String(out, plte + 4, 4, "US-ASCII"));
        // The first palette entry's red byte now holds the replacement value 1, so 127, 219, 85
        // sat at entry 0.
        assertEquals(1, out[plte + 8]);
        CRC32 crc = new CRC32();
        // A PNG chunk's CRC covers its type and data, which is length + 4 bytes starting at the
        // type.
        crc.update(out, plte + 4, length + 4);
        int stored = ((out[plte + 8 + length] & 0xFF) << 24) | ((out[plte + 9 + length] & 0xFF) << 16)
                | ((out[plte + 10 + length] & 0xFF) << 8) | (out[plte + 11 + length] & 0xFF);
        assertEquals((int) crc.getValue(), stored);
    }
}
