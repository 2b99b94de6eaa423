/*
 * Decodes the row icons that CodesImageLoader produces for Glide for a 60x40 view, one kind of
 * bitmap spec per test. Native graphics mode makes the decoded pixels real, so size, colour and
 * transparency can be checked. "@def/…" names a built-in icon, a spec starting with "*" is drawn
 * as a flag, and "..icon/…" names a file under the icon path: a vector XML, an SVG or a plain
 * image.
 */
package com.fendalia.allcodexk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.bumptech.glide.Priority;
import com.fendalia.allcodexk.images.CodesImageLoader;
import com.fendalia.allcodexk.structure.TInfoGroupCode;
import com.fendalia.allcodexk.structure.TInfoGroupObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The icon of a list row as CodesImageLoader fetches it for Glide, one kind of icon each. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoadingTest {

    /** Fetches the icon of a group with that bitmap file for a 60x40 view and decodes it. */
    static Bitmap icon(AllCodeApplication app, String bitmapFile) throws Exception {
        // The group only needs its bitmap file set for the fetcher to know what to draw.
        TInfoGroupCode code = new TInfoGroupCode(1);
        code.setBitmapFile(bitmapFile);
        // try-with-resources closes the fetched stream once it has been decoded.
        try (InputStream in = new CodesImageLoader(app.densityParam)
                .getResourceFetcher(code, 60, 40).loadData(Priority.NORMAL)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    static int centre(Bitmap b) {
        // The middle pixel lies inside the drawn shape for every icon in these tests.
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    @Test
    public void builtInIconIsDrawnIntoASquare() throws Exception {
        // In the 60x40 box the built-in icon comes out as a 40x40 square, the shorter side.
        Bitmap b = icon(TestContent.app(), "@def/folder");
        assertEquals(40, b.getWidth());
        assertEquals(40, b.getHeight());
        int drawn = 0;
        for (int y = 0; y < 40; y++)
            for (int x = 0; x < 40; x++)
                drawn += Color.alpha(b.getPixel(x, y)) > 0 ? 1 : 0;
        // More than 100 opaque pixels show the icon was drawn; the transparent corner shows the
        // background stays clear.
        assertTrue(drawn > 100);
        assertEquals(0, Color.alpha(b.getPixel(0, 0)));
    }

    @Test
    public void flagIsDrawnThreeByTwo() throws Exception {
        // A "3 2" flag fills the whole 60x40 box (3:2), with the given colour in the middle and a
        // transparent corner.
        Bitmap b = icon(TestContent.app(), "* 3 2 color #FF43A047 circle 1.5 1 0.8 ");
        assertEquals(60, b.getWidth());
        assertEquals(40, b.getHeight());
        assertEquals(0xFF43A047, centre(b));
        assertEquals(0, Color.alpha(b.getPixel(0, 0)));
    }

    @Test
    public void vectorXmlAndSvgFilesAreDrawnToTheirRatio() throws Exception {
        AllCodeApplication app = TestContent.app();
        String dir = TInfoGroupObject.getIconPath(app);
        // The icon directory may not exist yet in a fresh app, so it is created before the files
        // are written.
        new File(dir).mkdirs();
        Files.write(new File(dir, "wide.xml").toPath(), ("<vector xmlns:android=\"http://schemas.android.com/apk/res/android\""
                + " android:viewportWidth=\"24\" android:viewportHeight=\"12\">"
                + "<path android:fillColor=\"#FFE53935\" android:pathData=\"M0,0h24v12h-24z\"/></vector>")
                .getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dir, "square.svg").toPath(), ("<svg xmlns=\"http://www.w3.org/2000/svg\" viewBox=\"0 0 10 10\">"
                + "<path d=\"M0 0h10v10h-10z\" fill=\"#1E88E5\"/></svg>").getBytes(StandardCharsets.UTF_8));
        // The 24x12 viewport (2:1) fits the 60x40 box as 60x30, filled with its path colour.
        Bitmap wide = icon(app, "..icon/wide.xml");
        assertEquals(60, wide.getWidth());
        assertEquals(30, wide.getHeight());
        assertEquals(0xFFE53935, centre(wide));
        // The 10x10 SVG keeps its square ratio and comes out 40 wide.
        Bitmap square = icon(app, "..icon/square.svg");
        assertEquals(40, square.getWidth());
        assertEquals(0xFF1E88E5, centre(square));
    }

    @Test
    public void plainImageFileIsReadFromDisk() throws Exception {
        // The PNG from the restored content decodes at its own 48x48 size rather than the 60x40
        // asked for.
        Bitmap b = icon(TestContent.restored(), "..icon/def/ic_code.png");
        assertEquals(48, b.getWidth());
        assertEquals(48, b.getHeight());
        assertEquals(0xFF2E5A88, centre(b));
    }
}
