/*
 * Stores a bitmap as a PNG file under a given name in the context's cache directory and reads it
 * back as a drawable; a name written by the export method is found by the lookup method under the
 * same name.
 */
package com.dralatix.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import com.dralatix.core.QMContext;
import com.dralatix.core.tools.log.QL;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Keeps bitmaps as PNG files in the app's cache directory.
 */
public final class BitmapDrawableUtility {

    private BitmapDrawableUtility() {
    }

    /** the cached bitmap of that name, or null when none is cached */
    public static BitmapDrawable getDrawableFromCacheDirector(Context context, String name) {
        File file = new File(context.getCacheDir(), name);
        // A missing file and a file that cannot be decoded both end in null, so callers only have
        // to handle one case.
        Bitmap bitmap = file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
        return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
    }

    public static void exportBitmapToCacheDirectory(Context context, QMContext qmContext, Bitmap bitmap, String name) {
        try (FileOutputStream out = new FileOutputStream(new File(context.getCacheDir(), name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // Write failures are only logged: the caller gets no signal, and a later lookup under
            // that name may find nothing.
            QL.tag(qmContext, "BitmapDrawableUtility").e("Unable to cache " + name, e);
        }
    }
}
