/*
 * Pins three rules of MyTools under Robolectric: bitmaps keep their aspect ratio when scaled into
 * a box, TryParseBool falls back to its default on an empty string, and GetUrlData returns nothing
 * for a page shorter than its marker.
 */
package my.card.lib.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/** The shared helpers' rules that the screens and the config fetch rest on. */
@RunWith(RobolectricTestRunner.class)
public class MyToolsTest {

    @Test
    public void aPictureFitsInsideItsBoxWhateverItsShape() {
        // The tighter ratio wins. 400x100 into 200x100 gives min(200/400, 100/100) = 0.5, so
        // 200x50; 100x400 gives min(2, 0.25) = 0.25, so 25x100.
        Bitmap wide = MyTools.resizeBitmap(Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888), 200, 100);
        assertEquals(200, wide.getWidth());
        assertEquals(50, wide.getHeight());
        Bitmap tall = MyTools.resizeBitmap(Bitmap.createBitmap(100, 400, Bitmap.Config.ARGB_8888), 200, 100);
        assertEquals(25, tall.getWidth());
        assertEquals(100, tall.getHeight());
    }

    @Test
    public void anEmptyFlagKeepsItsDefault() {
        assertFalse(MyTools.TryParseBool("", false));
        assertTrue(MyTools.TryParseBool("", true));
        // A non-empty "Y" parses as true even when the default is false.
        assertTrue(MyTools.TryParseBool("Y", false));
    }

    @Test
    public void aPageShorterThanTheMarkWindowIsRefused() throws Exception {
        File page = File.createTempFile("short", ".txt");
        page.deleteOnExit();
        Files.write(page.toPath(), "ok".getBytes());
        String url = page.toURI().toString();
        // A file: URI lets GetUrlData read a temp file without a network. The two-character body
        // "ok" is shorter than the ten-character marker and yields an empty string; a body equal
        // to the marker comes back with the "\n" separator appended.
        assertEquals("", MyTools.GetUrlData(url, url, "\n", "/*config*/"));
        Files.write(page.toPath(), "/*config*/".getBytes());
        assertEquals("/*config*/\n", MyTools.GetUrlData(url, url, "\n", "/*config*/"));
    }
}
