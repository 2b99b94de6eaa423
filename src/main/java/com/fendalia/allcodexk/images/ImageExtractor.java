/*
 * Produces images for built-in names without loading files: flag bitmaps are rendered by the
 * shared TInfoGroupObject.flagDrawer, and "@def/" names map to fixed icon drawables.
 */
package com.fendalia.allcodexk.images;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.fendalia.allcodexk.drawables.IconAnotherFileDrawable;
import com.fendalia.allcodexk.drawables.IconArchiveDrawable;
import com.fendalia.allcodexk.drawables.IconFileDrawable;
import com.fendalia.allcodexk.drawables.IconFilesDrawable;
import com.fendalia.allcodexk.drawables.IconFolderDrawable;
import com.fendalia.allcodexk.drawables.IconHelpDrawable;
import com.fendalia.allcodexk.drawables.IconNoteDrawable;
import com.fendalia.allcodexk.drawables.IconNoteFolderDrawable;
import com.fendalia.allcodexk.structure.TInfoGroupObject;

public class ImageExtractor {
    public static Bitmap extractFlagBitmap(String res, int height) {
        // Flags use a 3:2 aspect ratio, e.g. height 20 gives a 30 by 20 bitmap; the false result
        // Draw returns for a string with no space is ignored, leaving the bitmap unpainted.
        Bitmap bmp = Bitmap.createBitmap(height * 3 / 2, height, Bitmap.Config.ARGB_4444);
        final Canvas c = new Canvas(bmp);
        TInfoGroupObject.flagDrawer.Draw(c, res, height * 3 / 2, height);
        return bmp;
    }

    /**
     * Eight fixed names map to icons of the given size; any other name returns null, and a null
     * res throws NullPointerException from the string switch.
     */
    public static Drawable extractDrawable(String res, int size) {
        switch (res) {
            case "@def/file":
                return new IconFileDrawable(size);
            case "@def/folder":
                return new IconFolderDrawable(size);
            case "@def/files":
                return new IconFilesDrawable(size);
            case "@def/help":
                return new IconHelpDrawable(size);
            case "@def/note":
                return new IconNoteDrawable(size);
            case "@def/notes":
                return new IconNoteFolderDrawable(size);
            case "@def/archive":
                return new IconArchiveDrawable(size);
            case "@def/another":
                return new IconAnotherFileDrawable(size);
            default:
                return null;
        }
    }
}
